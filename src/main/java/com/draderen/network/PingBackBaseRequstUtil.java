/*
 * Base for pingback requests that fills a parameter map with the common fields each pingback
 * sends: user, language, channel, timestamp, device information and SDK version.
 */
package com.draderen.network;

import com.draderen.engine.controller.DraderenController;
import com.draderen.entity.User;

import java.util.HashMap;
import java.util.Map;

public abstract class PingBackBaseRequstUtil {

	/**
	 * Caller-supplied values for user_id, app_lang, channel_id, timestamp and sdk_version are
	 * kept, and defaults are added only for absent keys. The system-info maps are merged with
	 * putAll, so they overwrite any keys of the same name. isOpenReuest chooses the full system
	 * info over the short one. With no controller instance, user_id is forced to an empty string.
	 */
	protected Map<String, String> makeParamMap(Map<String, String> paramMap,boolean isOpenReuest){
		if (paramMap == null) {
			paramMap = new HashMap<String, String>();
		}
		if (DraderenController.getInstance() != null) {
			User user = DraderenController.getInstance().getUserSession()
					.getActiveUser();
			if (!paramMap.containsKey("user_id")) {
				paramMap.put("user_id", user == null ? "" : user.getUserId());
			}

			if (!paramMap.containsKey("app_lang")) {
				paramMap.put("app_lang", DraderenController.getInstance()
						.getAppLanguage());
			}
			if (!paramMap.containsKey("channel_id")) {
				paramMap.put("channel_id", DraderenController.getInstance()
						.getChannelId());
			}
			if (!paramMap.containsKey("timestamp")) {
				paramMap.put("timestamp", getUTCTime());
			}

			if (DraderenController.getInstance().getSystemInfo() != null) {
					if(isOpenReuest){
						paramMap.putAll(DraderenController.getInstance()
								.getSystemInfo().getTotalSystemInfo());
					}else
						paramMap.putAll(DraderenController.getInstance()
								.getSystemInfo().getSimpleSystemInfo());
				
			}
		} else {
			paramMap.put("user_id", "");
		}

		if (!paramMap.containsKey("sdk_version")) {
			paramMap.put("sdk_version", DraderenController.configVerison);
		}
		return paramMap;
	}

	/**
	 * Unix time in whole seconds, as text; for example, 1700000000999 ms becomes "1700000000".
	 */
	public String getUTCTime() {
		return System.currentTimeMillis() / 1000 + "";
	}
}
