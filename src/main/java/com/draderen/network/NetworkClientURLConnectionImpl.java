/*
 * Sends a Request over HttpURLConnection on the calling thread and reports one Response.Result to
 * the request's listener. _connect URL-encodes the parameters and appends them as a query string
 * for GET or writes them as the body otherwise. It then reads the whole reply and maps the HTTP
 * status and the JSON "ret" and "data" fields to a result. Timeouts, other I/O failures and
 * missing connectivity become NetworkCode values. Requests that pass the pingback/update_order
 * address check are instead switched to GET and sent again after a one-second wait. Progress goes
 * both to Debug and to a LogUtil created at the start of each _connect.
 */
package com.draderen.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draderen.engine.controller.DraderenController;
import com.draderen.test.LogUtil;
import com.draderen.utils.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkClientURLConnectionImpl extends NetworkClient {
	
	private final static String TAG = NetworkClientURLConnectionImpl.class.getSimpleName();
	/**
	 * Replaced at the start of every _connect. isNetworkAvailable writes to it, so _connect must
	 * have run before isNetworkAvailable is called.
	 */
	private LogUtil logUtil;
	protected NetworkClientURLConnectionImpl() {
	}
	
	@Override
	protected void _connect(final Request request) {

		logUtil=new LogUtil();
		logUtil.inputText("NetworkClientURLConnectionImpl   NetworkClientURLConnectionImpl   _connect");
		Debug.i(TAG, "NetworkClientURLConnectionImpl   _connect");
		// Connectivity is queried twice, once for this log line and once for the branch below, and
		// the two answers can differ.
		logUtil.inputText("NetworkClientURLConnectionImpl   isNetworkAvailable  "+isNetworkAvailable());
		Response.Result result = null;
		if(isNetworkAvailable()) {
			logUtil.inputText("NetworkClientURLConnectionImpl   ---------------Send Http Request---------------  ");
			Debug.i(TAG, "---------------Send Http Request---------------");
			Debug.i(TAG, "RequestURL : " + request.getRequestAddress());
			logUtil.inputText("NetworkClientURLConnectionImpl   ------------RequestURL--------  " + request.getRequestAddress());
			
			HttpURLConnection conn = null;
            try {
            	// Parameters go in the request body, or in the query string for a GET.
            	StringBuilder paramBuilder = new StringBuilder();
            	for(Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
            		paramBuilder.append(entry.getKey());
            		paramBuilder.append("=");
            		paramBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            		paramBuilder.append("&");
            	}
				
        		// Drops the trailing &; an empty map leaves the builder empty.
        		if(paramBuilder.length() > 0)
        			paramBuilder.deleteCharAt(paramBuilder.length() - 1);
        			
        		boolean get = "GET".equals(request.getRequestMethod());
                // The parameters are appended only for GET with at least one parameter, so addr
                // with {a:"1 2"} opens addr?a=1+2 and an empty map opens addr unchanged.
                conn = (HttpURLConnection) new URL(request.getRequestAddress()
                		+ (get && paramBuilder.length() > 0 ? "?" + paramBuilder : "")).openConnection();
				Debug.i(TAG, "---------------request.getRequestAddress()---------------" + request.getRequestAddress());
				// The same REQUEST_TIMEDOUT limit from NetworkClient bounds both connecting and
				// each read.
				conn.setReadTimeout(REQUEST_TIMEDOUT);
				conn.setConnectTimeout(REQUEST_TIMEDOUT);
				conn.setRequestMethod(request.getRequestMethod());

				conn.setRequestProperty("User-agent", "DraderenSDK - Android - Version : "
					+ DraderenController.configVerison);
				// setDoOutput must precede getOutputStream, or HttpURLConnection refuses to give a
				// stream. Writing here also opens the connection.
				if(!get) {
					conn.setDoOutput(true);
					conn.getOutputStream().write(paramBuilder.toString().getBytes());
				}

				Debug.i("NetworkClientURLConnectionImpl   ------------request.interrupted--------  " + request.interrupted);
				logUtil.inputText("NetworkClientURLConnectionImpl   ------------request.interrupted--------  "+request.interrupted);
				// Returning here skips the listener entirely; the finally block still disconnects.
				if(request.interrupted) return;
				Debug.i("NetworkClientURLConnectionImpl   ------------conn--------  " );
				// getInputStream throws for HTTP status 400 and above, so those replies reach the
				// IOException branch rather than the status check below.
				InputStream input = conn.getInputStream();


				Debug.i("NetworkClientURLConnectionImpl   ------------input--------  " + request.interrupted);
				if(request.interrupted) return;

					int code = conn.getResponseCode();
					Debug.i("NetworkClientURLConnectionImpl   ------------code--------  " + code);
					JSONObject json = null;
					StringBuilder stringBuilder = new StringBuilder();
					// The 1 MB buffer is reused for each read, and all bytes collect in the output
					// stream. toString decodes them with the platform default charset.
					byte[] buffer = new byte[1024 * 1024];
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					for (int length=input.read(buffer);length!=-1;length=input.read(buffer)){
						bytes.write(buffer, 0, length);
					}
					stringBuilder.append(bytes.toString());

					logUtil.inputText("NetworkClientURLConnectionImpl   ------------Response----code---  "+code);
					Debug. i(TAG, "---------------Response---------------");
					Debug. i(TAG, "Code : " + code);
					Debug. i(TAG, "Json : " + stringBuilder.toString());
					logUtil.inputText("NetworkClientURLConnectionImpl   ------------Response----Json---  "+stringBuilder.toString());

					// Only 200 is accepted, so even a 201 with a valid body becomes
					// UNKNOWN_SERVER_ERROR.
					if(code != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						logUtil.inputText("NetworkClientURLConnectionImpl   ------------UNKNOWN_SERVER_ERROR----  ");
						result = new Response.Result(NetworkCode.UNKNOWN_SERVER_ERROR, null);
					} else {
						// {"ret":0,"data":{...}} gives NO_ERROR and the data object. A body that
						// is not JSON or lacks an integer "ret" gives PARSE_JSON_ERROR with null
						// json.
						int resultCode = NetworkCode.NO_ERROR;
						try {
							json = new JSONObject(stringBuilder.toString());
							resultCode = json.getInt("ret");
							json = json.optJSONObject("data");
						} catch (JSONException e) {
							logUtil.inputText("NetworkClientURLConnectionImpl   ------------jsonexception----Json---  "+e.getMessage());
							resultCode = NetworkCode.PARSE_JSON_ERROR;
							json = null;
						}
						result = new Response.Result(resultCode, json);
					}
                
            } catch (ProtocolException e) {
				// ProtocolException and SocketTimeoutException extend IOException, so their
				// catches must come before the general one. This branch maps to UNKNOWN_HOST_ERROR
				// and never retries.
				logUtil.inputText("NetworkClientURLConnectionImpl   ------------ProtocolException----  "+e.getMessage());
				Debug.i(TAG, "_connect throw ProtocolException");
                Debug.w(e);
                result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
            } catch (SocketTimeoutException e) {
				logUtil.inputText("NetworkClientURLConnectionImpl   ------------SocketTimeoutException----  "+e.getMessage());
				Debug.i(TAG, "_connect throw SocketTimeoutException");
	             result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
	             logUtil.inputText("NetworkClientURLConnectionImpl   ------------SocketTimeoutException---check  retry-  "+request.getRequestMethod()+"--"+request.getRequestAddress());

				if(request.getRequestMethod()=="POST"&& (request.getRequestAddress().contains("api/pingback/open") || request.getRequestAddress().contains("api/pay/update_order"))) {
						logUtil.inputText("NetworkClientURLConnectionImpl----------Retry by GET-");
						Debug.w(TAG, "Retry by GET");
						request.setRequestMethod("GET");
						// The nested _connect sends the mutated Request and delivers its own
						// result, so this call returns without delivering anything.
						sleep();
						_connect(request);
						return;
					}
					result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
					logUtil.inputText("NetworkClientURLConnectionImpl----------NETWORK_TIMED_OUT  else-");
					
	         } catch (IOException e) {
	        	 e.printStackTrace();
				 logUtil.inputText("NetworkClientURLConnectionImpl----------IOException  ---"+e.getMessage());
				 Debug.i(TAG, "_connect throw IOException");
	             Debug.w(e);
	             // Also reached when getInputStream rejects an error status.
	             result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
	             logUtil.inputText("NetworkClientURLConnectionImpl----------IOException  - check--"+request.getRequestMethod()+"--"+request.getRequestAddress());

				 if(request.getRequestMethod() == "POST"&& (request.getRequestAddress().contains("api/pingback/open") || request.getRequestAddress().contains("api/pay/update_order"))) {
					 Debug.w(TAG, "Retry by GET");
					 logUtil.inputText("NetworkClientURLConnectionImpl---------Retry by GET--");
					 request.setRequestMethod("GET");
					 sleep();
					 _connect(request);
					 return;
				 }
	             // Overwrites UNKNOWN_HOST_ERROR, so an IOException that is not retried is
	             // delivered as NETWORK_TIMED_OUT.
	             result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
	        } finally {
	        	// Runs on every exit, including the early returns and after a nested retry has
	        	// finished, so this call's connection is always released.
	        	if(conn != null)  {
        			conn.disconnect();
	        	}
	        }
		} else {
			logUtil.inputText("NetworkClientURLConnectionImpl---------NETWORK_NOT_AVAILABLE--");
			result = new Response.Result(NetworkCode.NETWORK_NOT_AVAILABLE, null);
			logUtil.inputText("NetworkClientURLConnectionImpl----------NETWORK_NOT_AVAILABLE  - check--"+request.getRequestMethod()+"--"+request.getRequestAddress());
			if(request.getRequestMethod() == "POST" && (request.getRequestAddress().contains("api/pingback/open") || request.getRequestAddress().contains("api/pay/update_order"))) {
					Debug.w(TAG, "Retry by GET");
					logUtil.inputText("NetworkClientURLConnectionImpl---------Retry by GET--");
		           request.setRequestMethod("GET");
		           sleep();
		           _connect(request);
		           return;
			     }
		     // Overwrites NETWORK_NOT_AVAILABLE, so an offline request that is not retried is
		     // delivered as NETWORK_TIMED_OUT.
		     result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
		}

		logUtil.inputText("NetworkClientURLConnectionImpl-----request.getResponse()--------"+request.getResponse()+"----"+!request.interrupted);
		// An interrupted request or one without a listener gets no callback.
		if(request.getResponse() != null && !request.interrupted) {
    		request.getResponse().onResponse(result);
    	}
	}

	/**
	 * Blocks the calling thread for 1000 ms before a GET retry. An interrupt ends the wait early
	 * and is only printed.
	 */
	private void sleep(){
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same checks as the OkHttp client, plus logging of the manager and, when present, the active
	 * network.
	 */
	@Override
	public boolean isNetworkAvailable() {// 判断网络连通性
		ConnectivityManager cm = (ConnectivityManager) DraderenController.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		logUtil.inputText("-----NetworkClientURLConnectionImpl-----"+cm);
		if (cm == null) {
			return false;
		}
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		if(networkinfo!=null) {
			logUtil.inputText("-----NetworkClientURLConnectionImpl--- networkinfo--" + networkinfo+"------"+networkinfo.isAvailable());
		}
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		} else {
			return true;
		}
	}

     /**
      * No setup or teardown happens around a connection in this client.
      */
     @Override
     protected void onConnectStart(final Request request) {

     }

     @Override
     protected void onConnectStop(final Request request) {
    	 
     }

}
