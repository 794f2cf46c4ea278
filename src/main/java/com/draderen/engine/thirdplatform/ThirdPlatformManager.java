/*
 * Creates the configured third-party platforms at startup and serves them by name. init walks the
 * run config's list in order and hands each entry to initThirdPlatform. That method loads the
 * class named by the entry from this package and calls its Map constructor with the entry's
 * parameters. The instances are kept in one list, which the lookup methods scan.
 */
package com.draderen.engine.thirdplatform;

import com.draderen.engine.DraderenRunConfig;
import com.draderen.engine.manager.Manager;
import com.draderen.utils.Debug;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ThirdPlatformManager 第三方平台管理器
 */
public class ThirdPlatformManager implements Manager{
    private List<ThirdPlatform> paltformList = new ArrayList<ThirdPlatform>();
    
    @Override
    public void init(DraderenRunConfig config) {
        for(ThirdPlatformConfig ttp : config.getThirdPlatformList()) {
            Debug.e("third platform ",ttp.getName());
            initThirdPlatform(ttp);
        }
    }
    
    @Override
    public void release() {
        
    }
    
    /**
     * 根据第三方名称来实例化.
     */
    public void initThirdPlatform(ThirdPlatformConfig config) {
        
        Class<?> c;
        try {
            // The name is joined to this package, so only classes in
            // com.draderen.engine.thirdplatform can be loaded this way.
            c = Class.forName("com.draderen.engine.thirdplatform." + config.getName()); 
            // The config name is the simple class name.
            Constructor<?> constructor = c.getDeclaredConstructor(new Class[]{Map.class});
            ThirdPlatform third = (ThirdPlatform)constructor.newInstance(new Object[]{
                    config.getParamMap()});
            paltformList.add(third);
            Debug.e(c.toString());
        } catch (Exception e) {
             e.printStackTrace();
             Debug.e(e.getLocalizedMessage());
             // Any failure, such as a missing class, a missing Map constructor, an exception
             // thrown by the constructor or a class that is not a ThirdPlatform, becomes a
             // RuntimeException. init stops at that entry, and platforms added before it stay in
             // the list.
             throw new RuntimeException("Cannot init this Platform : " + config.getName());
        }
    
    }
    
    /**
     * 检查是否支持第三方平台
     */
    public boolean isThirdPlatformEnabled(String name) {
        return getThirdPlatformByName(name) != null;
    }
    
    /**
     * 根据第三方平台名称获取实例
     */
    public ThirdPlatform getThirdPlatformByName(String name) {
        // Scans in config order and returns the first match, so with duplicate names later
        // instances are never found; a null or unknown name gives null.
        for(ThirdPlatform p : paltformList) {
            if(p.getName() != null && p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }
    
    /**
     * 获取所有启用的第三方平台
     */
    public List<String> getEnabledThirdPlatformNames() {
        List<String> names = new ArrayList<String>();
        for(ThirdPlatform p : paltformList) {
            names.add(p.getName());
        }
        
        return names;
    }
    
    
    public interface TokenListener {
        void getToken(String respond, String userId, String tp);
    }
}
