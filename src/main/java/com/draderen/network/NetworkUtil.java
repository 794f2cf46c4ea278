package com.draderen.network;

import android.util.Base64;
import android.util.Log;

import com.draderen.engine.controller.Constants;
import com.draderen.engine.controller.DraderenController;
import com.draderen.utils.EncryptUtil;
import com.draderen.utils.DraderenString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

	public static String getHostAddress(String host){
		if(Constants.USE_B_HOST){
			return getHostBAddress();
		}
		
		if(DraderenController.GAME_DEBUG){
			return "https://test."+Constants.TEST_ADDRESS;
			
		}else{

			return "https://api."+Constants.HOST_ADDRESS;
		
		}
	}
	
	public static String getHostBAddress(){
		if(DraderenController.GAME_DEBUG){
			return "https://testb."+Constants.TEST_ADDRESS;
		}else{

			return "https://apib."+Constants.HOST_ADDRESS;
		
		}
		
	}
	
	public static String getCommonErrorMessage(int code){
		StringBuilder stringBuilder = new StringBuilder();
		switch(code){
			// AppInit模块
			
			case -17:
				stringBuilder.append(DraderenString.request_notrecognized);
				break;
			case -16:
				stringBuilder.append(DraderenString.token_invalid);
				break;

			case -10:
				stringBuilder.append(DraderenString.client_error);
				break;
			case -8:
				stringBuilder.append(DraderenString.unauthorized_access);
				break;
			case -6:
				stringBuilder.append(DraderenString.client_request_appid_error);
				break;
			case -5:
				stringBuilder.append(DraderenString.request_parameter_error);
				break;
			case -15:
				stringBuilder.append(DraderenString.interfece_unauthorized_access);
				break;
			case -8001:

				stringBuilder.append(DraderenString.alreay_upgrade);
				break;
				
			//pay
			case -19032:
				stringBuilder.append(DraderenString.pay_orderid_not_exists);
				break;
			case -19033:
				stringBuilder.append(DraderenString.pay_verify_order_failed);
				break;
			case -19034:
				stringBuilder.append(DraderenString.pay_verify_order_timed_out);
				break;
			case -23002:
				stringBuilder.append(DraderenString.pay_timed_out);
				break;
			//thired module
			case -28001:
				stringBuilder.append(DraderenString.tp_token_invalid);
				break;
			case -28002:
				stringBuilder.append(DraderenString.vertify_thiredplatform_error);
				break;
				
			case -28003:
				return DraderenString.tp_number_already_bind;
			
			case -30000:
				stringBuilder.append(DraderenString.notset_twitter_conf);
				break;
			case -30002:
				stringBuilder.append(DraderenString.bind_muchaccount);
				break;
			
				
				//forbidden
			case -50001:
				stringBuilder.append(DraderenString.forbidden_regist);
				break;
			case -50002:
				stringBuilder.append(DraderenString.forbidden_login);
				break;
				
				
			// 用户登录注册模块
			case -100:
				stringBuilder.append(DraderenString.account_f_n_legal);	
				break;
			case -101:
				stringBuilder.append(DraderenString.pass_f_n_legal);	
				break;
			case -103:
				stringBuilder.append(DraderenString.account_dispear);
				break;
			case -104:
				stringBuilder.append(DraderenString.network_login_password_incorrect);
				break;
			case -105:
				stringBuilder.append(DraderenString.canot_regist);
				break;
			case -106:
				stringBuilder.append(DraderenString.reigst_error);
				break;
			case -107:
				stringBuilder.append(DraderenString.network_register_username_exists);
				break;
			case -108:
				stringBuilder.append(DraderenString.account_vertify_error);
				break;
				
			case -116:
				stringBuilder.append(DraderenString.email_format_incorrect);
				break;
				case -117:
				stringBuilder.append(DraderenString.network_email_has_been_bound);
				break;
				case -118:
					stringBuilder.append(DraderenString.email_not_registered);
					break;
			case -120:
				stringBuilder.append(DraderenString.bound_email_already );
				break;

			case 1:
				stringBuilder.append(DraderenString.network_not_available);
				break;
			case 2:
				stringBuilder.append(DraderenString.network_timed_out);
				break;
			default:
				stringBuilder.append(DraderenString.network_unknown_error);
				break;
		}
		stringBuilder.append(" (" + code + ")");
		return stringBuilder.toString();
	}
	
	
	public static String makeDataString(String address, Map<String, String> params){
		if(Constants.DEBUG||DraderenController.GAME_DEBUG)
			params.put("testing", "1");//测试mod开启

		JSONObject jsonObject = new JSONObject(params);
        String d = URLEncoder.encode(jsonObject.toString());

        String md5 = d+DraderenController.getInstance().getAppKey();

        String sign = EncryptUtil.encryptString(md5);
		JSONObject jsonObject2 = new JSONObject();
        try {
			jsonObject2.put("sign", sign);
			jsonObject2.put("data", d);
		} catch (JSONException e) {
		}
        Log.i("networkUtil", jsonObject.toString());
        return encodeAES(jsonObject2);
	}
	public static String encodeAES(JSONObject jsonObject){
		byte[] encode = Base64.encode(EncryptUtil.nativeAES(jsonObject.toString()),Base64.DEFAULT);
		String string2 = null;
		try {
			string2 = new String(encode,"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return string2;
	}
}
