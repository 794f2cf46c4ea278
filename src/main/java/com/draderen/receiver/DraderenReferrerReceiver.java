/*
 * Handles the install referrer broadcast. It URL-decodes the referrer extra and tries to send it
 * to the server through InstallReferrerRequest. If creating or connecting that request throws, it
 * stores the referrer in private shared preferences instead. It then reads the run configuration
 * and, for each tracker named "Adjust", passes the same intent to that library's receiver through
 * reflection, so that receiver sees the broadcast without being registered itself.
 */
package com.draderen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.draderen.engine.DraderenRunConfig;
import com.draderen.engine.track.TrackerConfig;
import com.draderen.network.InstallReferrerRequest;
import com.draderen.utils.Debug;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DraderenReferrerReceiver extends BroadcastReceiver {
	/**
	 * Preference file and key under which an unsent referrer is kept; they are written only when
	 * sending throws.
	 */
	public static final String REFERRER_KEY = "Referrer";
	public static final String SP_KEY = "DraderenReferrer";
	public static final int REFERRER_SP_MODE = Context.MODE_PRIVATE;

	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.i("DraderenReferrerReceiver",
				"Receive Intent : " + intent.getAction());
		// 验证REFERRER状态
		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			// Broadcasts without a referrer extra are ignored entirely, including the forwarding
			// to trackers.
			if (intent.getStringExtra("referrer") != null) {
				String referrer = null;
				// 保存REFERRER信息，URL解码
				try {
					// A malformed percent sequence such as "%zz" makes decoding throw
					// IllegalArgumentException, and then the raw extra is kept as it arrived.
					referrer = URLDecoder.decode(intent.getStringExtra("referrer"));
				} catch (IllegalArgumentException e) {
					// 无法解码时保留原文
					referrer = intent.getStringExtra("referrer");
				}
				// An empty decoded referrer is still sent; this check only changes the log line.
				if (referrer == null || referrer.length() == 0) {
					Debug.i("DraderenReferrerReceiver", "Have No Referrer.");
				} else {
					Debug.i("DraderenReferrerReceiver", "Referrer:" + referrer);
				}
				// 发送给融合平台
				try {
					Map<String, String> info = new HashMap<String, String>();
					info.put("referrer", referrer);
					InstallReferrerRequest request = new InstallReferrerRequest(
							info, context);
					request.connect();
				} catch (Exception e) {
					Debug.w("DraderenReferrerReceiver",
							"Send Referrer throw Exceptions.Try save it.");
					Debug.w(e);
					// 发送失败时保存下来
					SharedPreferences.Editor spEditor = context.getSharedPreferences(SP_KEY,
							REFERRER_SP_MODE).edit();
					spEditor.putString(REFERRER_KEY, referrer);
					// commit writes synchronously, so the value is stored before onReceive goes on
					// to the trackers.
					spEditor.commit();
				}
				// 给adjust发送referrer
				checkTrackReferrer(context, intent);
				Debug.e("-------" + "checkTrackReferrer" + "-------------");
			}
		}
	}

	// 确认是否集成adjust
	private void checkTrackReferrer(Context context, Intent intent) {
		// The configuration is read again from XML on each broadcast, and a null tracker list
		// skips forwarding altogether.
		DraderenRunConfig config = DraderenRunConfig.initFromXML(context);
		List<TrackerConfig> trackers = config.getTrackerList();
		if (trackers != null) {
			Iterator<TrackerConfig> iterator = trackers.iterator();
			while (iterator.hasNext()) {
				TrackerConfig trackerConfig = iterator.next();
				String name = trackerConfig.getName();
				Debug.e("-------" + "checkTrackReferrer" + "-------name-----"
						+ name);
				// The intent is forwarded once per matching entry, so a list that holds the name
				// twice forwards it twice.
				if ("Adjust".equals(name)) {
					receiverInvoke(context, intent);
					Debug.e("-------" + "checkTrackReferrer"
							+ "-------receiverInvoke-----");
				}
			}
		}
	}

	// 给adjust发送referrer
	private void receiverInvoke(Context context, Intent intent) {
		try {
			Class<?> receiverClass = Class
					.forName("com.adjust.sdk.ReferrerReceiver");
			// newInstance needs an accessible no-argument constructor. A missing class,
			// constructor or method, or an exception thrown inside the target onReceive, is caught
			// and only logged, so the referrer handling above is unaffected.
			Object receiver = receiverClass.newInstance();
			Method method = receiverClass.getDeclaredMethod("onReceive",
					Context.class, Intent.class);
			method.invoke(receiver, context, intent);
		} catch (Exception e) {
			Debug.w("Error when calling adjust's ReferrerReceiver");
			Debug.w(e);
		}
	}
}
