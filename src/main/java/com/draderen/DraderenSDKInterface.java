/*
 * Declares the SDK operations that the Unity bridge calls; instances come from the singleton
 * factory in the implementation. init comes first because the implementation keeps the Activity
 * passed to it for later requests. Most methods report results asynchronously through a handler
 * argument, share takes no handler, and getDeviceADID and getDeviceOS return their values
 * directly.
 */
package com.draderen;

import android.app.Activity;

import com.draderen.event.handler.AdditionalHandler;
import com.draderen.event.handler.InviteHandler;
import com.draderen.event.handler.PaymentHandler;
import com.draderen.event.handler.SwitchUserHandler;
import com.draderen.event.handler.UserLoginHandler;
import com.draderen.event.handler.UserLogoutHandler;
import com.draderen.event.handler.UserUpgradeHandler;

/**
 * DraderenSDK的接口, 通过{@link DraderenSDKImp#getDraderenSDKInterface()}获取实例。
 */
public interface DraderenSDKInterface {

    /**
     * The listener is called only when platform init succeeds.
     */
    public void init(Activity context, InitFinishListener initFinishListener);

    public void login(UserLoginHandler userLoginHandler);

    public void updateUser(UserUpgradeHandler userUpgradeHandler);

    public void switchLogin(SwitchUserHandler switchUserHandler);

    public void logout(UserLogoutHandler userLogoutHandler);

    public void getCurrency(AdditionalHandler additionalHandler);

    /**
     * Sends the invite through Facebook; the outcome arrives on inviteHandler.
     */
    public void invite(String linkCaption, String inviteMessage, String targetLink, InviteHandler inviteHandler);

    public void share(String appName, String caption, String data, String message, String description,
                      String secondMessage, String pictureLink, String targetLink);

    /**
     * Records the player's server, name and id with the user manager; no result is reported.
     */
    public void binddingGameUser(String servierId, String gameUserName, String gameUserId);

    /**
     * 启动支付流程
     *
     * @param productId 商品ID，同时用作商品名
     * @param amount 购买价格
     * @param coinAmount 游戏币数量
     * @param currency 货币
     * @param serverId 服务器ID
     * @param gameUsername 游戏用户名
     * @param gameUserId 游戏用户ID
     * @param gameExtra 额外信息
     * @param paymentHandler 支付结果回调
     */
    public void doPay(String productId, Float amount, int coinAmount, String currency, String serverId,
                      String gameUsername, String gameUserId, String gameExtra, PaymentHandler paymentHandler);

    /**
     * 获取设备的ADID。
     */
    public String getDeviceADID();

    /**
     * 获取Android系统的版本号。
     */
    public String getDeviceOS();
}
