package com.draderen.engine.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.draderen.engine.DraderenRunConfig;
import com.draderen.utils.Debug;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device and app facts sent with the pingbacks, and the device ids.
 */
public class SystemInfo {

	private static final String SP_NAME = "DraderenSystemInfo";

	private static final String UDID_KEY = "udid";

	private Context context;

	private String udid;

	private Map<String, String> simpleInfo = new HashMap<String, String>();

	private Map<String, String> totalInfo = new HashMap<String, String>();

	public SystemInfo(DraderenRunConfig config) {
		context = config.getContext().getApplicationContext() != null ? config.getContext().getApplicationContext()
				: config.getContext();
		udid = loadUdid();

		String versionName = "";
		String versionCode = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName == null ? "" : info.versionName;
			versionCode = String.valueOf(info.versionCode);
		} catch (Exception e) {
			Debug.w(e);
		}
		simpleInfo.put("app_id", config.getAppId());
		simpleInfo.put("udid", udid);
		simpleInfo.put("os", "android");
		simpleInfo.put("os_version", Build.VERSION.RELEASE);
		simpleInfo.put("device_model", Build.MODEL);
		simpleInfo.put("app_version_name", versionName);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		totalInfo.putAll(simpleInfo);
		totalInfo.put("app_version_code", versionCode);
		totalInfo.put("package_name", context.getPackageName());
		totalInfo.put("api_level", String.valueOf(Build.VERSION.SDK_INT));
		totalInfo.put("device_brand", Build.BRAND);
		totalInfo.put("device_manufacturer", Build.MANUFACTURER);
		totalInfo.put("screen_size", dm.widthPixels + "x" + dm.heightPixels);
		totalInfo.put("device_lang", context.getResources().getConfiguration().locale.toString());
	}

	/**
	 * The first id this install got (ANDROID_ID, or a random UUID where there is none), kept in
	 * SharedPreferences so it stays the same.
	 */
	private String loadUdid() {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String id = sp.getString(UDID_KEY, null);
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id == null || id.trim().equals("")) {
				id = UUID.randomUUID().toString();
			}
			sp.edit().putString(UDID_KEY, id).commit();
		}
		return id;
	}

	public String getUdid() {
		return udid;
	}

	/**
	 * The Google advertising id, or "" when Google Play services cannot give it. It blocks, so call
	 * it off the main thread.
	 */
	public String getadid() {
		try {
			String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
			return id == null ? "" : id;
		} catch (Exception e) {
			Debug.w(e);
			return "";
		}
	}

	/**
	 * Device and app facts for the open pingback.
	 */
	public Map<String, String> getTotalSystemInfo() {
		return new HashMap<String, String>(totalInfo);
	}

	/**
	 * The short set of facts for the other pingbacks.
	 */
	public Map<String, String> getSimpleSystemInfo() {
		return new HashMap<String, String>(simpleInfo);
	}
}
