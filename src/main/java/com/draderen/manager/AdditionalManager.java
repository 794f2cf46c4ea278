package com.draderen.manager;

import android.app.Activity;

import com.draderen.event.handler.AdditionalHandler;
import com.draderen.utils.NotProguard;

import java.util.Map;

/**
 * requestAdditional takes an AdditionalHandler, which maps result codes 0, 1 and 2 to success,
 * cancel and failure. The tracking methods take string key-value maps.
 */
public interface AdditionalManager extends NotProguard{

	/**
	 * 请求数据
	 * @param activity
	 * @param handler
	 */
	void requestAdditional(Activity activity, AdditionalHandler handler);

	/**
	 * 完成新手教程
	 * @param activity
	 */
	void completedTutorial(Activity activity);

	/**
	 * 达到等级
	 * @param activity
	 * @param infoList
	 */
	void achievedLevelTrack(Activity activity, Map<String,String> infoList);

	/**
	 * 用户等级
	 * @param activity
	 * @param infoList
	 */
	void userLevelTrack(Activity activity,Map<String,String> infoList);

	/**
	 * 指挥官等级
	 * @param activity
	 * @param infoList
	 */
	void commandLevelTrack(Activity activity, Map<String,String> infoList);

    /**
     * 首次购买用户信息
     * @param activity
     * @param infoList
     */
    void firstPurchaseUserInfo(Activity activity, Map<String,String> infoList);

    /**
     * 首次购买时间
     * @param activity
     * @param infoList
     */
    void firstPurchaseTime(Activity activity, Map<String,String> infoList);
}
