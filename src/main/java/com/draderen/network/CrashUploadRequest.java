/*
 * Sends an error report to the pingback endpoint on a new background thread. It wraps a plain
 * Request rather than a DraderenRequest, so the retry, progress dialog and shared app parameters
 * of that class do not apply, and the reply is only logged.
 */
package com.draderen.network;

import android.util.Log;

import com.draderen.engine.controller.DraderenController;

import java.util.Map;

public class CrashUploadRequest extends PingBackBaseRequstUtil {
    private String url = NetworkUtil.getHostAddress("") + "/api/pingback/error_report";
    private Request request;
    Map<String, String> paramMap;
    private String dataString;
    public CrashUploadRequest(Map<String,String> map){
        request = new Request();
        request.setRequestAddress(url);
        paramMap = map;
    }


    public void connect(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                Log.i("CrashUploadRequest ","CrashUploadRequest======");

                // Runs the caller's map through the inherited makeParamMap, encodes it with the
                // request address, and sends the result as the single "a" parameter through the
                // controller's shared client.
                paramMap = makeParamMap(paramMap, false);
                dataString = NetworkUtil.makeDataString(request.getRequestAddress(), paramMap);
                request.addParam("a",dataString);

                Log.i("CrashUploadRequest ","makeDataString======");

                request.setResponse(new Response() {
                    @Override
                    public void onResponse(Result result) {
                        Log.i("CrashUploadRequest", result.getCode() + "--" + result.getData());
                    }
                });

                DraderenController.getInstance().getClient().connect(request);
                Log.i("CrashUploadRequest ","connect======");
            }
        }.start();
    }
}
