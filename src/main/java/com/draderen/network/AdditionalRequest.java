/*
 * Fetches extra profile data for one user from the user service, with the progress dialog turned
 * off. The constructor installs a handler that turns the result code into a success or failure
 * callback; callers then invoke connect(userId), which adds the id, puts the encoded data under
 * POST_DATA_KEY and starts the request.
 */
package com.draderen.network;

import org.json.JSONObject;

public abstract class AdditionalRequest extends DraderenRequest {
    public AdditionalRequest() {
        this.setRequestAddress(NetworkUtil.getHostAddress("user")
                + "/api/usercenter/get_additional_userinfos");
        this.showProgressDialog = false;
        this.setResponse(new Response() {
            @Override
            public void onResponse(final Result result) {
                final int code = result.getCode();
                JSONObject data = result.getData();
                if (code == 0) {
                    // Code 0 hands subclasses the whole data object, serialized back to a JSON
                    // string.
                    getAdditionalSuccess(data.toString());
                } else {
                    getAdditionalFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }

        });
    }

    public void connect(final String userId) {
        addParam("user_id", userId);
        String data = NetworkUtil.makeDataString(
                getRequestAddress(), paramMap
        );
        paramMap.put(POST_DATA_KEY, data);
        connect();
    }

    protected abstract void getAdditionalSuccess(String additional);

    protected abstract void getAdditionalFailed(int errorCode, String errorMsg);
}
