/*
 * Sends the open pingback and, when the server reports maintenance, shows the maintenance screen.
 * The constructor builds a plain Request with its response handler. connect then completes the
 * parameters through makeParamMap and packs them with NetworkUtil.makeDataString into one
 * parameter named a. It sends that through the controller's shared client in non-async mode. A
 * maintain value of 1 is sent to the server and turns off reply handling; 0 makes the handler
 * inspect the reply.
 */
package com.draderen.network;

import android.content.Context;
import android.content.Intent;

import com.draderen.engine.controller.DraderenController;
import com.draderen.ui.SystemMaintenanceActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PingbackOpenRequest extends PingBackBaseRequstUtil {
	private Map<String, String> paramMap;
	public  Request request;
	public  PingbackOpenRequest(final Context context,Map<String, String> paramMap,int maintain) {
		String address = NetworkUtil.getHostAddress("user")
				+ "/api/pingback/open";
		if (paramMap == null) {
			paramMap = new HashMap<String, String>();
		}
		// Only maintain == 1 is added as a parameter; any other value leaves it out.
		if(maintain == 1)
		paramMap.put("maintain",String.valueOf(maintain));
		this.paramMap = paramMap;
		request = new Request();
		request.setRequestAddress(address)
				.setResponse(new Response() {
					@Override
					public void onResponse(Result result) {
						
						if(maintain == 0){
							JSONObject  jsonObject = result.getData();
								if(jsonObject != null)
								parserData(context,jsonObject);
						}
						
					}
						
				});

	}
	
	/**
	 * Reads data.maintain.vacation and data.maintain.text, and only vacation == 1 opens the
	 * maintenance screen. A missing key throws JSONException, which is printed and otherwise
	 * ignored.
	 */
	private void parserData(Context context,JSONObject jsonObject){
		
		try {
			JSONObject maintainJsonObject =jsonObject.getJSONObject("maintain");
			if(maintainJsonObject!=null){
				int vacation = maintainJsonObject.getInt("vacation");
				String text = maintainJsonObject.getString("text");
				if(vacation == 1){
					toMaintainAt(context, text);
				}	
			}
		} catch (JSONException e) {
		e.printStackTrace();
		}
		
	}
	
	
	private void toMaintainAt(Context context,String text){
		Intent intent = new Intent(context, SystemMaintenanceActivity.class);
    	intent.putExtra(SystemMaintenanceActivity.System_Maintain_Content_Key, text);
    	context.startActivity(intent);
	}
	
	
	/**
	 * Relies on request and paramMap set by the constructor. gps_adid and udid are filled from
	 * system info only when the map holds no value for them, so caller-supplied ids win.
	 */
	public void connect() {
		paramMap = makeParamMap(paramMap,true);
        if (paramMap.get("gps_adid") ==null){
        	if(DraderenController.getInstance().getSystemInfo()!=null){
        		String adid = DraderenController.getInstance().getSystemInfo().getadid();
        		paramMap.put("gps_adid", adid);
        	}
        }
        
        if (paramMap.get("udid") ==null){

        	if (DraderenController.getInstance().getSystemInfo()!=null){
        		String udidString = DraderenController.getInstance().getSystemInfo().getUdid();
        		paramMap.put("udid", udidString);
        	}
        }
		
		 // The whole parameter set travels encrypted in the single field a rather than as separate
		 // parameters.
		 String dataString = NetworkUtil.makeDataString(request.getRequestAddress(), paramMap);
        request.addParam("a", dataString);
		NetworkClient client = DraderenController.getInstance().getClient();
		// The shared client is taken out of async mode for this call and then set to async
		// afterwards, whatever its setting was before.
		client.setAsync(false);
		client.connect(request);
		client.setAsync(true);
	}
	 

}
