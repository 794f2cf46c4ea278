package com.draderen;

/**
 * 该接口用于Mummut SDK的初始化的回调
 * @see DraderenSDKInterface#init(android.app.Activity, InitFinishListener)
 */
public interface InitFinishListener {
    /**
     * 当MummutSDK初始化成功后调用这个方法
     */
    public void initFinish();
}
