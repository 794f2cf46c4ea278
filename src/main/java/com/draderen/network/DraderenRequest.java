/*
 * Base for the app's API requests. Its constructor adds app id, language and channel id and
 * installs a wrapper handler; a subclass's setResponse call only stores its handler, which the
 * wrapper calls unless it retries. Around each attempt it shows and closes the progress dialog,
 * and on the first attempt it encodes all parameters into one POST field. A failed first attempt
 * is retried once for transport-type errors.
 */
package com.draderen.network;

import android.util.Log;

import com.draderen.engine.controller.DraderenController;
import com.draderen.test.LogUtil;
import com.draderen.utils.DraderenString;

public class DraderenRequest extends Request {
    protected static final String TAG = "mummutrequest";
    protected String POST_DATA_KEY = "a";
    private Response realResponse;
    /**
     * True until a retry is scheduled; it both limits retries to one and stops onConnectStart from
     * encoding the already-encoded map again.
     */
    private boolean firstConnect = true;
    protected LogUtil logUtil = new LogUtil();
    protected boolean showProgressDialog = true;
    protected String loadingString = DraderenString.network_loading_loading;

    public DraderenRequest() {
        addParam("app_id", DraderenController.getInstance().getAppId());
        addParam("lang", DraderenController.getInstance().getAppLanguage());
        addParam("channel_id", DraderenController.getInstance().getChannelId());
        logUtil.inputText("DraderenRequest() init------");
        super.setResponse(new Response() {
            @Override
                public void onResponse(Result result) {
                    logUtil.inputText("DraderenRequest-----response---" +needRetry(result)+"--"+firstConnect);
                // firstConnect is cleared before connect() so the second attempt keeps the encoded
                // map as it is and any later error goes straight to the real handler. Example:
                // timeout, retry, timeout again delivers the second timeout.
                if (needRetry(result) && firstConnect) {
                    firstConnect = false;
                    setRequestAddress(fixHostAddress(requestAddress));
                    connect();
                    logUtil.inputText("DraderenRequest-----response---retry");
                } else {
                    Log.e("", "realResponse = "+realResponse);
                    logUtil.inputText("DraderenRequest-----response--else---" +realResponse);
                    realResponse.onResponse(result);
                }
            }
        });
    }

    private boolean needRetry(Response.Result result) {
        // Only addresses containing the fixed host substring are ever retried; for any other host
        // this returns false whatever the code.
        int index = requestAddress.indexOf("draderen.com");

        boolean retry = false;
		if(index == -1){
			return false;
		}

        logUtil.inputText("DraderenRequest----check----needRetry---"+ result.getCode());
        if (result.getCode() == NetworkCode.NETWORK_TIMED_OUT || result.getCode() == NetworkCode.UNKNOWN_SERVER_ERROR
                || result.getCode() == NetworkCode.UNKNOWN_HOST_ERROR || result.getCode() == NetworkCode.PARSE_JSON_ERROR) {

            retry = true;
        }
        return retry;
    }

    private String fixHostAddress(final String address){
        return address;
    }

    @Override
    public Request setResponse(final Response response) {
        this.realResponse = response;
        return this;
    }

    public Request setLoadingString(String loadingString) {
        this.loadingString = loadingString;
        return this;
    }

    public void enableProgressDialog(boolean show) {
        showProgressDialog = show;
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    public String getLoadingString() {
        return loadingString;
    }

    @Override
    protected void onConnectStart() {
        super.onConnectStart();
        if (showProgressDialog) {
            DraderenController.getInstance().showProgressDialog(loadingString);
        }
        if (firstConnect) {
            // A udid already present in the map is kept; otherwise the device's udid is added
            // before encoding.
            if(paramMap.get("udid") == null) {
                addParam("udid", DraderenController.getInstance().getSystemInfo().getUdid());
            }
            String data = NetworkUtil.makeDataString(getRequestAddress(), paramMap);
            paramMap.clear();
            paramMap.put(POST_DATA_KEY, data);
        }
    }

    @Override
    protected void onConnectStop() {
        super.onConnectStop();
        if (showProgressDialog) {
            DraderenController.getInstance().closeProgressDialog();
        }
    }
}
