/*
 * Holds the SDK settings: app identifiers, flags, screen orientation, free-form extra attributes,
 * and the enabled third-party platform and tracker entries. Instances come either from the public
 * constructor or from initFromXML, which fills them by pull-parsing an XML asset. The constructors
 * set different defaults for switchuser: the parser's private one leaves it false unless the XML
 * sets it, while the public one sets it to true. DraderenPlatform reads extraSDK and billingModule
 * through getExtraAttribute.
 */
package com.draderen.engine;

import android.content.Context;

import com.draderen.engine.thirdplatform.ThirdPlatformConfig;
import com.draderen.engine.track.TrackerConfig;
import com.draderen.utils.Debug;
import com.draderen.utils.NotProguard;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class DraderenRunConfig implements NotProguard, Serializable {
    private static final long serialVersionUID = 1L;

    private String appId;
    private String appKey;
    private String channelId;
    private String sdk_version;
    private boolean debug;
    private boolean switchuser;
    private boolean register;
    private Locale locale;
    private boolean checkVersion;

    /**
     * initFromXML maps LANDSCAPE and PORTRAIT to these in any letter case; any other value becomes
     * AUTO.
     */
    public static final int SCREEN_ORIENTATION_AUTO         = 0x00;
    public static final int SCREEN_ORIENTATION_PORTRAIT     = 0x01;
    public static final int SCREEN_ORIENTATION_LANDSCAPE    = 0x02;

    private int screenOrientation = SCREEN_ORIENTATION_AUTO;

    /**
     * Transient, so a deserialised config has a null context.
     */
    private transient Context context;
    /**
     * Receives every RunConfig attribute that initFromXML does not map to a field, keyed by
     * attribute name.
     */
    private Map<String,String> extraAttrMap;
    private List<ThirdPlatformConfig> thirdPlatformList;
    private List<TrackerConfig> trackerList;

    /**
     * Used by initFromXML; every boolean starts false, including switchuser.
     */
    private DraderenRunConfig(Context context) {
        this.context = context;
        this.thirdPlatformList = new ArrayList<ThirdPlatformConfig>();
        this.trackerList = new ArrayList<TrackerConfig>();
        this.extraAttrMap = new HashMap<String, String>();
    }

    /**
     * checkVersion and register are left false here; only debug and switchuser are set explicitly.
     */
    public DraderenRunConfig(Context context, String appId, String appKey, String channelId) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.channelId = channelId;
        this.thirdPlatformList = new ArrayList<ThirdPlatformConfig>();
        this.trackerList = new ArrayList<TrackerConfig>();
        this.extraAttrMap = new HashMap<String, String>();
        this.debug = false;
        this.switchuser = true;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public boolean isSwitchuser() {
        return this.switchuser;
    }

    public void setSwitchuser(boolean switchuser) {
        this.switchuser = switchuser;
    }

    public boolean isRegister() {
        return this.register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setExtraAttribute(String key, String value) {
        // A second put with the same key replaces the earlier value.
        extraAttrMap.put(key, value);
    }

    public String getExtraAttribute(String key) {
        return extraAttrMap.get(key);
    }

    /**
     * The live map is returned, so changes made by the caller change this config.
     */
    public Map<String,String> getExtraAttributeMap() {
        return extraAttrMap;
    }

    public void addThirdPlatformSupport(String platformId) {
        addThirdPlatformSupport(platformId, null);
    }

    public void addThirdPlatformSupport(String platformId, Map<String,String> info) {
        // info is null when the one-argument overload is used.
        thirdPlatformList.add(new ThirdPlatformConfig(platformId, info));
    }

    /**
     * Like the tracker list below, this is the live list, not a copy.
     */
    public List<ThirdPlatformConfig> getThirdPlatformList() {
        return this.thirdPlatformList;
    }

    public List<TrackerConfig> getTrackerList() {
        return trackerList;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean enableCheckVersion() {
        return checkVersion;
    }

    public void setCheckVersion(boolean checkVersion) {
        this.checkVersion = checkVersion;
    }

    public Context getContext() {
        return context;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public static DraderenRunConfig initFromXML(Context context) {
        return initFromXML(context, "DraderenSDK.xml");
    }

    /**
     * filename is a path inside the app's assets; the stream is always closed in the finally block
     * below.
     */
    public static DraderenRunConfig initFromXML(Context context, String filename) {
        InputStream is = null;
        try {
            DraderenRunConfig runConfig = new DraderenRunConfig(context);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            is = context.getAssets().open(filename);
            xpp.setInput(is, "UTF-8");
            int eventType = xpp.getEventType();
            boolean isThirdPlatformElement = false;
            boolean isTrackerList = false;

            // Each pass re-reads the current event type at the top and advances the parser at the
            // bottom.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = xpp.getEventType();
                if (eventType == XmlPullParser.START_TAG) {
                    // Known attributes go to fields and the rest go to extraAttrMap; e.g.
                    // extraSDK="Foo" billingModule="Bar" become two extra entries.
                    if (xpp.getName().equals("RunConfig")) {
                        int count = xpp.getAttributeCount();
                        for (int i = 0 ; i < count; i++) {
                            String name = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            if ("appId".equals(name)) {
                                runConfig.appId = value;
                            } else if ("appKey".equals(name)) {
                                runConfig.appKey = value;
                            } else if ("channelId".equals(name)) {
                                runConfig.channelId = value;
                            } else if ("sdkversion".equals(name)) {
                                runConfig.sdk_version = value;
                            } else if("checkVersion".equals(name)) {
                                // Boolean.parseBoolean yields true only for "true" in any letter
                                // case, so "yes", "1" or a missing value all give false.
                                runConfig.checkVersion = Boolean.parseBoolean(value);
                            } else if ("debug".equals(name)) {
                                runConfig.debug = Boolean.parseBoolean(value);
                            } else if ("switchuser".equals(name)) {
                                runConfig.switchuser = Boolean.parseBoolean(value);
                            } else if ("screenOrientation".equals(name)) {
                                if ("LANDSCAPE".equalsIgnoreCase(value)) {
                                    runConfig.screenOrientation = SCREEN_ORIENTATION_LANDSCAPE;
                                } else if ("PORTRAIT".equalsIgnoreCase(value)) {
                                    runConfig.screenOrientation = SCREEN_ORIENTATION_PORTRAIT;
                                } else {
                                    runConfig.screenOrientation = SCREEN_ORIENTATION_AUTO;
                                }
                            } else {
                                // Values are stored as raw strings with no trimming or validation.
                                runConfig.extraAttrMap.put(name, value);
                            }
                        }
                    } else if ("ThirdPlatform".equals(xpp.getName())) {
                        // Marks that the following start tags are platform entries until the
                        // matching end tag clears the flag.
                        isThirdPlatformElement = true;
                    } else if ("Tracker".equals(xpp.getName())) {
                        isTrackerList = true;
                    } else {
                        // Any start tag other than the three container names lands here and is
                        // treated as an entry if a container flag is set.
                        if (isThirdPlatformElement) {
                            Map<String,String> map = new HashMap<String, String>();
                            int count = xpp.getAttributeCount();
                            boolean enabled = false;

                            for (int i = 0 ; i < count; i++) {
                                String name = xpp.getAttributeName(i);
                                String value = xpp.getAttributeValue(i);

                                if ("enabled".equals(name)) {
                                    enabled = Boolean.parseBoolean(value);
                                } else {
                                    map.put(name, value);
                                }
                            }

                            // Entries without enabled="true" are dropped, and the enabled
                            // attribute is never copied into the map; e.g. <Foo enabled="true"
                            // key="x"/> becomes ("Foo", {key=x}).
                            if (enabled) {
                                runConfig.addThirdPlatformSupport(xpp.getName(), map);
                            }
                        }

                        // This check is independent of the platform flag, so an element nested
                        // inside both containers would be added to both lists.
                        if (isTrackerList) {
                            Map<String,String> map = new HashMap<String, String>();
                            int count = xpp.getAttributeCount();
                            boolean enabled = false;

                            for (int i = 0 ; i < count; i++) {
                                String name = xpp.getAttributeName(i);
                                String value = xpp.getAttributeValue(i);
                                if ("enabled".equals(name)) {
                                    enabled = Boolean.parseBoolean(value);
                                } else {
                                    map.put(name, value);
                                }
                            }

                            if (enabled) {
                                runConfig.getTrackerList().add( new TrackerConfig(xpp.getName(), map));
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The flags are cleared on the container's end tag, not on the entry's, so
                    // every sibling entry inside one container is processed.
                    if ("ThirdPlatform".equals(xpp.getName())) {
                        isThirdPlatformElement = false;
                    }

                    if ("Tracker".equals(xpp.getName())) {
                        isTrackerList = false;
                    }
                }

                xpp.next();
            }

            return runConfig;
        } catch(Exception e) {
            Debug.w(e);
            throw new RuntimeException("Cannot init RunConfig from XML.");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
