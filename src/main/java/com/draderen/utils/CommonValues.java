/*
 * Shared constants: two request codes that PermissionUtils uses for activity and permission
 * requests, and a set of string constants whose values equal their own names, grouped by the stage
 * or screen named in the comments beside them.
 */
package com.draderen.utils;

public class CommonValues {

    /**
     * Passed by PermissionUtils.openAppSettings when it opens the system settings page, so the
     * activity's result callback can recognise the return.
     */
    public static final int START_ACTIVITY_RESULT = 9998;
    /**
     * Both sent with the permission request and checked in
     * PermissionUtils.requestPermissionsResult, which ignores results carrying any other code.
     */
    public static final int PERMISSIONS_REQUEST = 9999;

    public static final String CHOOSW_LOGIN_STATE = "CHOOSW_LOGIN_STATE";

    //GUEST 升级的flag
    public static final String GUEST_UPGRADE_STAGE = "GUEST_UPGRADE_STAGE";
    public static final String IK_REQUEST_STAGE = "IK_REQUEST_STAGE";
    //guest转换 flag
    public static final String GUEST_2MOVGA_STAGE = "GUEST_2MOVGA_STAGE";
    //注册flag
    public static final String MOVGA_REGISTER_STAGE = "MOVGA_REGISTER_STAGE";
    //选择登录方式Flag
    public static final String SELECT_LOGIN_TYPE_STAGE = "SELECT_LOGIN_TYPE_STAGE";
    // 登录界面切换标志
    public static final String LOGIN_STAGE = "LOGIN_STAGE";
    public static final String LOGIN_SWITCH_IS_LOGIN_STAGE = "LOGIN_SWITCH_IS_LOGIN_STAGE";
    public static final String LOGIN_SWITCH_ACTIVITY = "LOGIN_SWITCH_ACTIVITY";


    public static final String SWITCH_ACTIVITY = "SWITCH_ACTIVITY";


    public static final String BINDEMAIL_ACTIVITY = "BINDEMAIL_ACTIVITY";
    public static final String BINDEMAIL_SINGLE_ACTIVITY = "BINDEMAIL_SINGLE_ACTIVITY";

    /*for set screen orientation */
    public final static String SCREEN_ORIENTATION = "screen_orientation";
}
