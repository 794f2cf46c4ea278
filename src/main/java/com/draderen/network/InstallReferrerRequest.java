/*
 * Reports install-referrer data to the pingback endpoint from a new thread. It loads run config
 * from XML at construction, makes sure the controller exists before building parameters, then
 * sends the encoded map as parameter "a" through a fresh OkHttp client and only logs the reply.
 */
package com.draderen.network;

import android.content.Context;
import android.util.Log;

import com.draderen.engine.DraderenApplication;
import com.draderen.engine.DraderenRunConfig;
import com.draderen.engine.controller.DraderenController;

import java.util.Map;

public class InstallReferrerRequest extends PingBackBaseRequstUtil {
    private String url = NetworkUtil.getHostAddress("") + "/api/pingback/install_referrer";
    private Request request;
    private Map<String, String> paramMap;
    private String dataString;
    DraderenRunConfig config;
    public InstallReferrerRequest(Map<String,String> map, Context context){
        request = new Request();
        request.setRequestAddress(url);
        paramMap = map;
        config = DraderenRunConfig.initFromXML(context);
    }


    public void connect(){
        new Thread(){
            @Override
            public void run() {
                super.run();

                //startInit
                if(((DraderenApplication)config.getContext().getApplicationContext()).getDraderenControllerInstance() == null){
                    DraderenController.init(config, null);
                }

                paramMap = makeParamMap(paramMap, false);
                dataString = NetworkUtil.makeDataString(request.getRequestAddress(), paramMap);
                request.addParam("a",dataString);

                request.setResponse(new Response() {
                    @Override
                    public void onResponse(Result result) {

                        Log.e("Install Referrer ", result.getCode() + "--" + result.getData());
                    }
                });

                // A new client for each call, rather than the controller's shared client.
                NetworkClient client = NetworkClientFactory.newOkHttp();
                client.connect(request);
            }
        }.start();
    }
}
