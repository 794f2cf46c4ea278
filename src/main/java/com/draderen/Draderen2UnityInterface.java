package com.draderen;

import java.util.ArrayList;

/**
 * <p>
 * 此接口的类围绕Mummut的功能提供了和Unity交互的API， 主要包括用户的登录，登出，切换，升级，充值等功能。
 * 绝大部分接口的参数为String类型的， 如果有需要转化的类型建议使用json数据， 使用{@code Gson}进行转为json数据，
 * </p>
 * <p>
 * 所有的回调都发送给Unity的ServiceManager对象，可以在MainActivity里找到相应的常量定义。
 * </p>
 */
public interface Draderen2UnityInterface {
    /**
     * 初始化Mummut SDK。
     */
    void init();

    /**
     * 登录的回调注册：success -> "CALLBACK_LOGIN_SUC" failed ->
     * "CALLBACK_LOGIN_FAILED" cancel -> "CALLBACK_LOGIN_CANCLE"
     */
    void login();

    /**
     * 完成用户升级的流程，回调注册：success -> "CALLBACK_UPDATE_USER_SUCESS" failed ->
     * "CALLBACK_UPDATE_USER_FAILED" cancel -> "CALLBACK_UPDATE_USER_CANCLE"
     */
    void updateUser();

    /**
     * 登出的回调注册：success -> "CALLBACK_LOGINOUUT_SUCESS" not login ->
     * "CALLBACK_LOGINOUT_NOTLOGIN"
     */
    void logout();

    /**
     * 切换用户的回调注册：success -> "CALLBACK_SWITCH_USER_SUCESS" failed ->
     * "CALLBACK_SWITCH_USER_FAILED" cancel -> "CALLBACK_SWITCH_USER_CANCLE"
     */
    void switchLogin();

    /**
     * 请求服务器返回所需要的特殊数据，如虚拟货币等。注册的回调为：success -> "CALLBACK_CURRENCY_SUCESS" failed ->
     * "CALLBACK_CURRENCY_FAILED"
     */
    void getCurrency();

    /**
     * 调用此接口，会启动facebook分享的流程。
     */
    void share(String appName, String caption, String data, String message, String description, String secondMessage,
               String pictureLink, String targetLink);

    /**
     * 调用此接口，会启动facebook邀请的流程，注册的回调为：success -> "CALLBACK_INVITE_SUCESS" failed ->
     * "CALLBACK_INVITE_FAILED" cancel -> "CALLBACK_INVITE_CANCLE"
     */
    void invite(String title, String inviteText, String targetLink);

    /**
     * 此接口用于保存用户的当前游戏信息。
     */
    void binddingGameUser(String serverId, String userName, String userId);

    /**
     * 此接口用于启动充值流程，注册的回调为：success -> "CALLBACK_PAY_SUCESS", failed ->
     * "CALLBACK_PAY_FAILED", cancel -> "CALLBACK_PAY_CANCLE", server error ->
     * "CALLBACK_PAY_SERVERERROR", user unavailable -> "CALLBACK_PAY_USERUNAVAILABLE"
     */
    void doPay(String productId, String amount, String coinAmount, String currency, String serverId,
               String gameUserName, String gameUserId, String extraData);


    /**
     * The result comes back asynchronously as CALLBACK_DIVICE_ADID_SUCESS with the ID, or an empty
     * string when the ID cannot be read.
     */
    void getDeviceADID();


    /**
     * The result comes back as CALLBACK_DIVICE_ANDROIDOS_SUCESS, carrying the Android release
     * string.
     */
    void getDeviceOS();


    /**
     * Prices come back as OnStorePriceFormatSuccess with a JSON list. Nothing is sent if the store
     * lookup yields null.
     */
    void getSkuDetails(ArrayList<String> skuList);
}
