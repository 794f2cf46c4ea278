/*
 * Logs in or binds through a third-party platform token. It sends the platform name, app id,
 * language, token and channel, plus optional extra data and, when binding, the current account's
 * id and token. Code 0 stores binding_arr on the controller and hands user, token and third-party
 * fields to onLoginSuccess. Every read uses opt methods, so missing reply fields become empty
 * strings or null rather than failures.
 */
package com.draderen.network;

import android.text.TextUtils;

import com.draderen.engine.controller.DraderenController;
import com.draderen.utils.DraderenString;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TPLoginRequest extends DraderenRequest{
	public TPLoginRequest(final String platformName,String accessToken, Map<String, String> bindMap, boolean isBind) {
		
		setRequestAddress(NetworkUtil.getHostAddress("user")+"/api/usercenter/logintp")
		.addParam("tp_name", platformName)
		.addParam("app_id", DraderenController.getInstance().getAppId())
		.addParam("lang",DraderenController.getInstance().getAppLanguage())
		.addParam("access_token", accessToken);
		// bindMap is sent as one JSON string under extra_data, not as separate parameters.
		if(bindMap!=null){
			JSONObject jsonObject = new JSONObject(bindMap);
			addParam("extra_data",jsonObject.toString());
		}
		if(isBind){
            String loginToken = DraderenController.getInstance().getUserInfoCache().getLoginToken();
            String userId = DraderenController.getInstance().getUserInfoCache().getUserId();
            // The tourist pair replaces the cached pair only when both the token and the id are
            // empty; if just one is empty, the cached pair is sent as it is.
            if (TextUtils.isEmpty(loginToken) && TextUtils.isEmpty(userId)) {
                loginToken = DraderenController.getInstance().getUserInfoCache().getTouristLoginToken();
                userId = DraderenController.getInstance().getUserInfoCache().getTouristUserId();
            }
			addParam("user_id",userId);
			addParam("login_token", loginToken);
		}
		addParam("channel_id", DraderenController.getInstance().getChannelId());


        // The later check overrides this one: the dialog ends up off only when click-none-login is
        // set and the user type is the guest string. Any other user type turns it on with the
        // login text.
        if (DraderenController.getInstance().getUserInfoCache().getClickNoneLogin())
            enableProgressDialog(false);

        //如果是游客模式的话不显示等等
        if (!"movga_guest".equals(DraderenController.getInstance().getUserInfoCache().getUsertype())){
            enableProgressDialog(true);
            loadingString = DraderenString.network_loading_login;
        }

		setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject jsonObject = result.getData();
				if(code==0){
					String userId = jsonObject.optString("user_id");
					String displayName = jsonObject.optString("display_name");
					String loginToken = jsonObject.optString("login_token");
					JSONArray binding_arr = jsonObject.optJSONArray("binding_arr");
					DraderenController.getInstance().setBinding_arr(binding_arr);
					
					JSONObject extraDataObject = jsonObject.optJSONObject("extra_data");
					String tpUserId = null;
					String tpName = null;
					if(extraDataObject!=null){
						// optString with a null fallback gives null for an absent key but keeps an
						// empty string, since these values are not checked for emptiness.
						tpName = extraDataObject.optString("tp_name", null);
						tpUserId = extraDataObject.optString("tp_uid",null);
					}
					
					// Returns the extra_data object's JSON text, or an empty string when the key
					// is absent.
					String extraData = jsonObject.optString("extra_data");
					onLoginSuccess(userId,displayName,loginToken,tpName,tpUserId,extraData);
				}else{
					onLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		});
	}
	
	protected abstract void onLoginSuccess(String userId, String displayName, String loginToken,String tpName,String tpUserId, String extraData);
	
	protected abstract void onLoginFailed(int errorCode, String errorMessage);
}
