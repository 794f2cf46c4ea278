/*
 * Sends game tracking events to the Adjust SDK. The constructor decrypts every config value with
 * EncryptConfig and builds a table from engine event names to Adjust event tokens. It then starts
 * the SDK through initAdjust, which also hooks activity resume and pause. trackEvent looks up each
 * event's name in that table, builds an AdjustEvent with optional revenue and partner parameters,
 * and sends it. TrackManagerImpl creates the instance by reflection, so the single Map constructor
 * must stay.
 */
package com.draderen.engine.track;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.draderen.engine.DraderenApplication;
import com.draderen.engine.controller.DraderenController;
import com.draderen.manager.TrackManager;
import com.draderen.utils.Debug;
import com.draderen.utils.EncryptConfig;
import com.draderen.utils.VerifyUtil;

import java.util.HashMap;
import java.util.Map;

public class AdjustTracker implements Tracker {
	private Map<String, String> adjustList = new HashMap<>();
	/**
	 * Keys must equal TrackEvent.getEventName() exactly, including case, because trackEvent looks
	 * them up with no conversion.
	 */
	private Map<String, String> adjustTagMap;
	private String appToken;
	/**
	 * secretId and info1 to info4 are the five values handed to AdjustConfig.setAppSecret, in this
	 * order.
	 */
	private long secretId;
	private long info1;
	private long info2;
	private long info3;
	private long info4;
	private String pushNotificationsToken;
	/**
	 * Holds the last event built on the tag path of trackEvent; each such call replaces it.
	 */
	private AdjustEvent mEvent;
	/**
	 * The numeric entries must decrypt to text that Long.parseLong accepts; otherwise
	 * NumberFormatException escapes, and TrackManagerImpl turns it into a RuntimeException naming
	 * this tracker.
	 */
	public AdjustTracker(Map<String, String> paramMap) {
		super();
		adjustList.clear();
		appToken = EncryptConfig.decrypt(paramMap.get("appToken"));
		Debug.i(" adjust ===>"+EncryptConfig.encrypt("1"));
		secretId = Long.parseLong(EncryptConfig.decrypt(paramMap.get("secretId")));
		info1 = Long.parseLong(EncryptConfig.decrypt(paramMap.get("info1")));
		info2 = Long.parseLong(EncryptConfig.decrypt(paramMap.get("info2")));
		info3 = Long.parseLong(EncryptConfig.decrypt(paramMap.get("info3")));
		info4 = Long.parseLong(EncryptConfig.decrypt(paramMap.get("info4")));
		Log.i("tag", " adjust ==secretId=>"+secretId);
		adjustTagMap = new HashMap<String, String>();
		adjustTagMap.put("OPEN", EncryptConfig.decrypt(paramMap.get("open_tag")));
		adjustTagMap.put("LOGIN", EncryptConfig.decrypt(paramMap.get("login_tag")));
		adjustTagMap.put("LOGIN_TP", EncryptConfig.decrypt(paramMap.get("tp_login_tag")));
		adjustTagMap.put("REGISTER", EncryptConfig.decrypt(paramMap.get("register_tag")));
		adjustTagMap.put("CREATE_ORDER", EncryptConfig.decrypt(paramMap.get("create_order_tag")));
		adjustTagMap.put("COMPLETED_TUTORIAL", EncryptConfig.decrypt(paramMap.get("completed_tutorial_tag")));
		adjustTagMap.put("FIRST_PURCHASE_USERINFO", EncryptConfig.decrypt(paramMap.get("first_purchase_userInfo_tag")));
		adjustTagMap.put("FIRST_PURCHASE_TIME", EncryptConfig.decrypt(paramMap.get("first_purchase_time_tag")));
		adjustTagMap.put("USER_LEVEL_SEVEN", EncryptConfig.decrypt(paramMap.get("user_level_seven")));
		adjustTagMap.put("USER_LEVEL_ELEVEN", EncryptConfig.decrypt(paramMap.get("user_level_eleven")));
		adjustTagMap.put("COMMAND_LEVEL_EIGHT", EncryptConfig.decrypt(paramMap.get("command_level_eight")));
		adjustTagMap.put("ACHIEVED_LEVEL_EIGHTY", EncryptConfig.decrypt(paramMap.get("achieved_level_eighty")));
		adjustTagMap.put("user_level_tag", EncryptConfig.decrypt(paramMap.get("user_level_tag")));
		adjustTagMap.put("completed_story_tag", EncryptConfig.decrypt(paramMap.get("completed_story_tag")));
		adjustTagMap.put("user_level_three", EncryptConfig.decrypt(paramMap.get("user_level_three")));
		adjustTagMap.put("user_level_ten", EncryptConfig.decrypt(paramMap.get("user_level_ten")));
		adjustTagMap.put("user_level_fifteen", EncryptConfig.decrypt(paramMap.get("user_level_fifteen")));
		adjustTagMap.put("user_group_mission_times_tag", EncryptConfig.decrypt(paramMap.get("user_group_mission_times_tag")));
		adjustTagMap.put("user_first_group_mission_tag", EncryptConfig.decrypt(paramMap.get("user_first_group_mission_tag")));
		// Runs last so that appToken and the secret fields are already set, which means creating a
		// tracker starts the SDK.
		initAdjust();

	}

	/**
	 * Starts Adjust with the decrypted token and secret, then hooks the activity lifecycle. It
	 * needs the controller's context and top activity to exist. The application must be a
	 * DraderenApplication, or the cast throws.
	 */
	public void initAdjust() {
		// With GAME_DEBUG set, events go to the sandbox environment; otherwise they go to
		// production.
		String environment = DraderenController.GAME_DEBUG ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
		AdjustConfig config = new AdjustConfig(DraderenController.getInstance().getContext().getApplicationContext(), appToken, environment);
		config.setAppSecret(secretId, info1, info2, info3, info4);
		config.setLogLevel(LogLevel.VERBOSE);
		config.setSendInBackground(true);
		// The SDK is created before the lifecycle callbacks are registered, so any onResume or
		// onPause they forward comes after onCreate.
		Adjust.onCreate(config);

		// get application
		DraderenApplication app = (DraderenApplication)
				DraderenController.getInstance().getTopActivity().getApplication();
// register callbacks
		if (app != null) {
			app.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
		}

	}

	@Override
	public void trackEvent(TrackManager.TrackEvent event) {
		// A non-empty event tag takes this path; without one, the event is matched by name only.
		if (VerifyUtil.notEmpty(event.getEventTag())) {
			Debug.i("Adjust Track Event by Tag : " + event.getEventTag());
			String adjustTag = adjustTagMap.get(event.getEventName());
			mEvent = new AdjustEvent(adjustTag);
			// Zero means no revenue; any non-zero amount, negative included, is attached with the
			// event tag passed as the currency argument.
			if (event.getRevenue() != 0) {
				mEvent.setRevenue(event.getRevenue(),event.getEventTag());
                setPartnerParam(mEvent, event);
				Adjust.trackEvent(mEvent);
			} else {
                setPartnerParam(mEvent, event);
				Adjust.trackEvent(mEvent);
			}
		} else {
			Debug.i("Adjust Track Event by Name : " + event.getEventName());
			// For example, an event named LOGIN uses the token decrypted from login_tag, while a
			// name not among the keys gives null and is only logged.
			String adjustTag = adjustTagMap.get(event.getEventName());
			if (VerifyUtil.notEmpty(adjustTag)) {
				// On this path, revenue is reported in USD.
				if (event.getRevenue() != 0) {
					AdjustEvent adjustEvent = new AdjustEvent(adjustTag);
					adjustEvent.setRevenue(event.getRevenue(), "USD");
                    setPartnerParam(adjustEvent, event);
					Adjust.trackEvent(adjustEvent);
				} else {
                    AdjustEvent adjustEvent = new AdjustEvent(adjustTag);
                    setPartnerParam(adjustEvent, event);
					Adjust.trackEvent(adjustEvent);
				}

			} else {
				Debug.i("Cannot find Adjust tag by Name : " + event.getEventName());
			}
		}
	}

    /**
     * A null or empty extra map adds nothing, and entries whose value is null are skipped.
     */
    private void setPartnerParam(AdjustEvent mEvent,TrackManager.TrackEvent event){
        Map<String, String> paramsMap =event.getExtraParamMap();
        if(paramsMap!=null&&paramsMap.size()>0){
            for (String key : paramsMap.keySet()) {
                if(paramsMap.get(key)!=null) {
                    Log.i("adjust tracking param ", paramsMap.get(key));
                    mEvent.addPartnerParameter(key, paramsMap.get(key));
                }
            }
        }
    }

	/**
	 * Only resume and pause reach the SDK; the other lifecycle calls do nothing.
	 */
	private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	}
}
