/*
 * Sends each Request synchronously through one shared OkHttpClient and hands the outcome to the
 * request's Response listener. _connect checks connectivity and builds either a GET with a query
 * string or a form-encoded POST. It executes the call, then passes the reply to resultResponse or
 * any IOException to catchControl. catchControl turns a failure into a NetworkCode and escalates
 * in a fixed order: a GET fallback for certain addresses, then retries at the same address, then
 * retries after rewriting the host to the backup one. Each stage calls _connect again on the same
 * thread, and the failure is delivered only when every stage is used up.
 */
package com.draderen.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.draderen.engine.controller.Constants;
import com.draderen.engine.controller.DraderenController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class NetworkClientOkHttp extends NetworkClient {
	
	private final static String TAG = NetworkClientOkHttp.class.getSimpleName();
	/**
	 * The form-urlencoded type used for every POST body.
	 */
	public static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded; charset="+ Charset.defaultCharset()); 
	/**
	 * Sent as the User-agent header on both GET and POST requests.
	 */
	private String head = "DraderenSDK - Android - Version : " + DraderenController.configVerison;
	private OkHttpClient mOkHttpClient;
	/**
	 * Retry counters used by catchControl: getFallbacks counts GET fallbacks, sameAddressRetries
	 * counts same-address retries and backupHostRetries counts backup-host retries. Each stage stops at 3.
	 */
	int sameAddressRetries=0;
	int backupHostRetries=0;
	int getFallbacks=0;
	/**
	 * Builds the single client that every call reuses, with limits of 10 s to connect, 20 s to
	 * write and 30 s to read. A read stalled past 30 s surfaces as SocketTimeoutException and so
	 * as NETWORK_TIMED_OUT.
	 */
	protected NetworkClientOkHttp() {
        OkHttpClient.Builder builder=new OkHttpClient.Builder();
		builder.connectTimeout(10L, TimeUnit.SECONDS);
		builder.writeTimeout(20L,TimeUnit.SECONDS);
		builder.readTimeout(30L,TimeUnit.SECONDS);
	    mOkHttpClient =builder.build();
	}

	/**
	 * Blocks the calling thread until a reply or failure arrives, so callers must run it off
	 * Android's main thread, which rejects network I/O. With no connectivity nothing is built, and
	 * catchControl gets a null exception, which it maps to NETWORK_NOT_AVAILABLE while still
	 * running the retry stages.
	 */
	@Override
	protected void _connect(final Request request) {
		okhttp3.Request okhttpRequest;
		if(isNetworkAvailable()) {
			// Only an exact "GET" takes the query-string path; any other method is sent as a form
			// POST.
			if(request.getRequestMethod().equals("GET")) {
				okhttpRequest=getRequest(getParamPre(request));
			}else{
				okhttpRequest=postRequest(request,postParamPre(request));
			}
			try {
				okhttp3.Response response = mOkHttpClient.newCall(okhttpRequest).execute();//同步请求
				resultResponse(request,response);
			} catch (IOException e) {
				catchControl(request,e);
			}
		} else {
			catchControl(request,null);
		}
	}
	/**
	 * Drops the result when no listener is set or the request was interrupted, so a cancelled
	 * request gets no callback at all.
	 */
	private void deliverResult(Request request, Response.Result result) {

		if(request.getResponse() != null && !request.interrupted) {
			request.getResponse().onResponse(result);
		}
	}
	/**
	 * 网络异常控制
	 * @param request
	 * @param e
	 */
	private void catchControl(final Request request,IOException e){
		Response.Result result;
		if(e==null){
    result=new Response.Result(NetworkCode.NETWORK_NOT_AVAILABLE, null);
		}else if(SocketTimeoutException.class.equals(e.getClass())) {
	result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
		}else{
     result = new Response.Result(NetworkCode.UNKNOWN_SERVER_ERROR, null);
		}
		if(request.getRequestMethod()=="POST" && (request.getRequestAddress().contains("api/pingback/open") ||request.getRequestAddress().contains("api/pay/update_order"))) {
			if(getFallbacks < 3) {
				request.setRequestMethod("GET");
				getFallbacks++;
				// setRequestMethod changes the caller's Request, so this retry and every later
				// stage send GET.
				_connect(request);
				return;
			}
		}
		// Reached once the GET stage is used up or does not apply; the same request is sent
		// unchanged.
		if (sameAddressRetries < 3) {
			sameAddressRetries++;
			_connect(request);
			return;
		}
		if(backupHostRetries<3){
			backupHostRetries++;
			// String.replace swaps the text from NetworkUtil.getHostAddress for
			// NetworkUtil.getHostBAddress; if the address lacks that text it stays as is and the
			// retry reaches the same host. USE_B_HOST is set as a global flag.
			String oldAddress=request.getRequestAddress().replace(NetworkUtil.getHostAddress(""), NetworkUtil.getHostBAddress());
			Constants.USE_B_HOST=true;
			request.setRequestAddress(oldAddress);
			_connect(request);
		}else{
			// With every counter at zero, a request that always times out is tried seven times
			// (one attempt, three same-address, three backup-host) before NETWORK_TIMED_OUT is
			// delivered.
			deliverResult(request,result);
		}
	}
	/**
	 * A 2xx reply delivers the body's "ret" as the code and its "data" object as the payload, so
	 * {"ret":-16,"data":null} delivers TOKEN_INVALID with null json. Non-JSON or a missing "ret"
	 * gives PARSE_JSON_ERROR. Any other status closes the body and enters the retry stages as
	 * UNKNOWN_SERVER_ERROR.
	 */
	private void resultResponse(final Request request,okhttp3.Response response){
		JSONObject json=null;
		int code=NetworkCode.NO_ERROR;
		if(response.isSuccessful()) {
			try {
				if(response.body()==null){
					code=NetworkCode.RESPONSE_ERROR;
				}else{
					JSONObject body=new JSONObject(response.body().string());
					Log.i("tag","NetworkClientOkHttp ==>"+body);
					code=body.getInt("ret");
					json=body.optJSONObject("data");
				}
			} catch (Exception e) {
				code=NetworkCode.PARSE_JSON_ERROR;
			}
			deliverResult(request,new Response.Result(code, json));
		} else {
			response.body().close();
			catchControl(request,new IOException(""+response));
		}
	}
	private okhttp3.Request postRequest(final Request request,RequestBody formBody){
		return new okhttp3.Request.Builder().url(request.getRequestAddress())
				.addHeader("User-agent", head).post(formBody).build();
	}
	private okhttp3.Request getRequest(StringBuilder uri){
		return new okhttp3.Request.Builder()
				.addHeader("User-agent", head).url(uri.toString()).build();
	}
	/**
	 * Only values are URL-encoded, and pairs follow the map's iteration order. {a:"x y", b:"&"}
	 * gives "a=x+y&b=%26". An empty map gives an empty body, because the trim is guarded.
	 */
	private RequestBody postParamPre(final Request request) {
		StringBuilder paramBuilder = new StringBuilder();
		for(Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
			paramBuilder.append(entry.getKey());
			paramBuilder.append("=");
			try {
				paramBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			paramBuilder.append("&");
		}
		if(paramBuilder.length() > 0)
			paramBuilder.deleteCharAt(paramBuilder.length() - 1);
		return  RequestBody.create(FORM_URLENCODED, paramBuilder.toString().getBytes());
	}
	/**
	 * The unguarded trim drops either the trailing & or, with no parameters, the lone ?, so addr
	 * with {a:"1"} gives addr?a=1 and an empty map gives plain addr.
	 */
	private StringBuilder getParamPre(final Request request ) {
		StringBuilder requestAddress = new StringBuilder();
		requestAddress.append(request.getRequestAddress());
		requestAddress.append("?");
		for(Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
			requestAddress.append(entry.getKey());
			requestAddress.append("=");
			try {
				requestAddress.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			requestAddress.append("&");
		}
		requestAddress.deleteCharAt(requestAddress.length() - 1);
		return  requestAddress;
	}
	/**
	 * A missing ConnectivityManager, no active network, or an active network that is not available
	 * all count as offline.
	 */
	@Override
	public boolean isNetworkAvailable() {// 判断网络连通性
		ConnectivityManager cm = (ConnectivityManager) DraderenController.getInstance().getContext().
		getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm == null) {
				return false;
			}
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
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
