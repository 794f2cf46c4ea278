package com.draderen.network;

import android.util.Log;

import com.draderen.engine.controller.DraderenController;

import java.util.Map;

public class CrashUploadRequest extends PingBackBaseRequstUtil {
    private String url = NetworkUtil.getHostAddress("") + "/api/pingback/error_report";
    private Request request;
    Map<String, String> _paramMap;
    private String makeDataString;
    public CrashUploadRequest(Map<String,String> map){
        request = new Request();
        request.setRequestAddress(url);
        _paramMap = map;
    }


    public void connect(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                Log.i("CrashUploadRequest ","CrashUploadRequest======");

                _paramMap = makeParamMap(_paramMap, false);
                makeDataString = NetworkUtil.makeDataString(request.getRequestAddress(), _paramMap);
                request.addParam("a",makeDataString);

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
