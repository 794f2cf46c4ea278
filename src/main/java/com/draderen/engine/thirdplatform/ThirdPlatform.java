/*
 * Contract that each third-party login platform implements so that ThirdPlatformManager can create
 * it, list it and look it up by name, with LoginCallback reporting how requestLogin ended.
 */
package com.draderen.engine.thirdplatform;

import com.draderen.utils.NotProguard;

/**
 * Third Platform Interface
 * 第三方平台接口，如:Facebook，twitter，等
 */

public interface ThirdPlatform extends NotProguard{
    
    /**
     * 第三方平台登录
     */
    void requestLogin(ThirdPlatform.LoginCallback callback);
    
    /**
     * 第三方平台绑定
     */
    void requestBind();
    
    /**
     * 第三方平台注销
     */
    void requestLogout();
    
    /**
     * 获取UI显示文字
     */
    int getResourceLoginText();
    
    /**
     * 获取相关平台参数
     */
    String getParam(String key);
    
    /**
     * 获取相关平台名称
     */
    String getName();
    
    /**
     * 获取相关平台登录按钮的icon图标
     */
    int getIconResource();
    
    /**
     * 判断Google Game是否支持
     */
    boolean isSupportGoogle();

    /**
     * GoogleGame keeps the callback passed to requestLogin and calls onLoginFailed on it from its
     * asynchronous failure paths.
     */
    interface LoginCallback {
        void onLoginSuccess();

        void onLoginFailed();
    }
}
