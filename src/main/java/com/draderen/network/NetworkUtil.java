/*
 * Builds server base URLs, packs request parameters into the single encrypted string the server
 * expects, and turns server result codes into user-facing messages. makeDataString serializes the
 * parameter map to JSON and URL-encodes it. It then signs that encoded text together with the app
 * key, wraps the sign and the data in an envelope, and passes the envelope to encodeAES for native
 * encryption and Base64. Request classes call getHostAddress to build their addresses and
 * getCommonErrorMessage to turn a non-zero code into text.
 */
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

	/**
	 * The B-host flag is checked before the debug flag, so when it is on, the debug or release
	 * choice is made inside getHostBAddress instead. Otherwise GAME_DEBUG selects the test.
	 * subdomain of the test domain, and release selects api. on the main domain.
	 */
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
	
	/**
	 * Same debug/release split as getHostAddress, but with the testb. and apib. subdomains.
	 */
	public static String getHostBAddress(){
		if(DraderenController.GAME_DEBUG){
			return "https://testb."+Constants.TEST_ADDRESS;
		}else{

			return "https://apib."+Constants.HOST_ADDRESS;
		
		}
		
	}
	
	/**
	 * Appends the localized text for a known code, or the unknown-error text for any other code,
	 * and then the code itself in parentheses. For example, an unmapped code 12345 yields the
	 * unknown-error text followed by " (12345)".
	 */
	public static String getCommonErrorMessage(int code){
		StringBuilder stringBuilder = new StringBuilder();
		switch(code){
			// AppInit模块
			
			case NetworkCode.REQUEST_NOTRECOGNIZED:
				stringBuilder.append(DraderenString.request_notrecognized);
				break;
			case NetworkCode.TOKEN_INVALID:
				stringBuilder.append(DraderenString.token_invalid);
				break;

			case NetworkCode.CLIENT_ERROR:
				stringBuilder.append(DraderenString.client_error);
				break;
			case NetworkCode.UNAUTHORIZED_ACCESS:
				stringBuilder.append(DraderenString.unauthorized_access);
				break;
			case NetworkCode.CLIENT_REQUEST_APPID_ERROR:
				stringBuilder.append(DraderenString.client_request_appid_error);
				break;
			case NetworkCode.REQUEST_PARAMETER_ERROR:
				stringBuilder.append(DraderenString.request_parameter_error);
				break;
			case NetworkCode.INTERFECE_UNAUTHORIZED_ACCESS:
				stringBuilder.append(DraderenString.interfece_unauthorized_access);
				break;
			case NetworkCode.SEVENGA_ERROR_ALREADY_IS_FORMAL_USER:

				stringBuilder.append(DraderenString.alreay_upgrade);
				break;
				
			//pay
			case NetworkCode.PAY_ORDERID_NOT_EXISTS:
				stringBuilder.append(DraderenString.pay_orderid_not_exists);
				break;
			case NetworkCode.PAY_VERIFY_ORDER_FAILED:
				stringBuilder.append(DraderenString.pay_verify_order_failed);
				break;
			case NetworkCode.PAY_VERIFY_ORDER_TIMED_OUT:
				stringBuilder.append(DraderenString.pay_verify_order_timed_out);
				break;
			case NetworkCode.PAY_TIMED_OUT:
				stringBuilder.append(DraderenString.pay_timed_out);
				break;
			//thired module
			case NetworkCode.TP_TOKEN_INVALID:
				stringBuilder.append(DraderenString.tp_token_invalid);
				break;
			case NetworkCode.VERTIFY_THIREDPLATFORM_ERROR:
				stringBuilder.append(DraderenString.vertify_thiredplatform_error);
				break;
				
			// This case returns directly, so unlike the other cases its message carries no code
			// suffix.
			case NetworkCode.TP_NUMBER_ALREADY_BIND:
				return DraderenString.tp_number_already_bind;
			
			case NetworkCode.NOTSET_TWITTER_CONF:
				stringBuilder.append(DraderenString.notset_twitter_conf);
				break;
			case NetworkCode.BIND_MUCHACCOUNT:
				stringBuilder.append(DraderenString.bind_muchaccount);
				break;
			
				
				//forbidden
			case NetworkCode.FORBIDDEN_REGIST:
				stringBuilder.append(DraderenString.forbidden_regist);
				break;
			case NetworkCode.FORBIDDEN_LOGIN:
				stringBuilder.append(DraderenString.forbidden_login);
				break;
				
				
			// 用户登录注册模块
			case NetworkCode.ACCOUNT_F_N_LEGAL:
				stringBuilder.append(DraderenString.account_f_n_legal);	
				break;
			case NetworkCode.PASS_F_N_LEGAL:
				stringBuilder.append(DraderenString.pass_f_n_legal);	
				break;
			case NetworkCode.ACCOUNT_DISPEAR:
				stringBuilder.append(DraderenString.account_dispear);
				break;
			case NetworkCode.USERNAME_PASSWORD_ERROR:
				stringBuilder.append(DraderenString.network_login_password_incorrect);
				break;
			case NetworkCode.CANOT_REGIST:
				stringBuilder.append(DraderenString.canot_regist);
				break;
			case NetworkCode.REIGST_ERROR:
				stringBuilder.append(DraderenString.reigst_error);
				break;
			case NetworkCode.USERNAME_EXISTS:
				stringBuilder.append(DraderenString.network_register_username_exists);
				break;
			case NetworkCode.ACCOUNT_VERTIFY_ERROR:
				stringBuilder.append(DraderenString.account_vertify_error);
				break;
				
			case NetworkCode.EMAIL_FORMAT_INCORRECT:
				stringBuilder.append(DraderenString.email_format_incorrect);
				break;
				case NetworkCode.EMAIL_HAS_BEEN_BOUND:
				stringBuilder.append(DraderenString.network_email_has_been_bound);
				break;
				case NetworkCode.EMAIL_NOT_REGISTERED:
					stringBuilder.append(DraderenString.email_not_registered);
					break;
			case NetworkCode.BOUND_EMAIL_ALREADY:
				stringBuilder.append(DraderenString.bound_email_already );
				break;

			case NetworkCode.NETWORK_NOT_AVAILABLE:
				stringBuilder.append(DraderenString.network_not_available);
				break;
			case NetworkCode.NETWORK_TIMED_OUT:
				stringBuilder.append(DraderenString.network_timed_out);
				break;
			default:
				stringBuilder.append(DraderenString.network_unknown_error);
				break;
		}
		stringBuilder.append(" (" + code + ")");
		return stringBuilder.toString();
	}
	
	
	/**
	 * In debug mode testing=1 is put into the caller's own map, so the entry stays in that map
	 * after the call returns.
	 */
	public static String makeDataString(String address, Map<String, String> params){
		if(Constants.DEBUG||DraderenController.GAME_DEBUG)
			params.put("testing", "1");//测试mod开启

		// The map is serialized once here. The same JSON text is URL-encoded for the payload and
		// is also logged below in plain form.
		JSONObject jsonObject = new JSONObject(params);
        String data = URLEncoder.encode(jsonObject.toString());

        // The signature covers the URL-encoded text with the app key appended, not the raw JSON.
        // The server can only check it against exactly the same encoded string, so changing the
        // encoding step changes every signature.
        String signSource = data+DraderenController.getInstance().getAppKey();

        String sign = EncryptUtil.encryptString(signSource);
		// The envelope holds just two keys, sign and data, and it is this object that gets
		// encrypted.
		JSONObject envelope = new JSONObject();
        try {
			envelope.put("sign", sign);
			envelope.put("data", data);
		} catch (JSONException e) {
		}
        Log.i("networkUtil", jsonObject.toString());
        return encodeAES(envelope);
	}
	/**
	 * Encrypts the object's JSON text natively and Base64-encodes the bytes with the DEFAULT flag,
	 * which breaks long output into lines and ends it with a newline. The result is returned as a
	 * UTF-8 string.
	 */
	public static String encodeAES(JSONObject jsonObject){
		byte[] base64 = Base64.encode(EncryptUtil.nativeAES(jsonObject.toString()),Base64.DEFAULT);
		String encoded = null;
		try {
			encoded = new String(base64,"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return encoded;
	}
}
