// Stand-in for the Facebook SDK's com.facebook.GraphRequest: "me" and "my friends" requests answered
// from the account set with LoginManager.setAccount, when the request's token is that account's;
// the friend list is empty. Callbacks run on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private AccessToken accessToken;
    private GraphJSONObjectCallback meCallback;
    private GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    public GraphRequest() {
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest();
        request.accessToken = accessToken;
        request.meCallback = callback;
        return request;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        GraphRequest request = new GraphRequest();
        request.accessToken = accessToken;
        request.friendsCallback = callback;
        return request;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Here nothing is returned and no network call is made: the answer is built in-process on a
     * later main-looper turn, whereas the SDK returns a GraphRequestAsyncTask and queries the
     * Graph API.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        String[] account = LoginManager.getAccount();
        if (accessToken == null || accessToken.isExpired() || account == null
                || !account[3].equals(accessToken.getToken())) {
            GraphResponse error = new GraphResponse(null, "Invalid OAuth access token.");
            if (meCallback != null) {
                meCallback.onCompleted(null, error);
            } else if (friendsCallback != null) {
                friendsCallback.onCompleted(null, error);
            }
            return;
        }
        if (meCallback != null) {
            String fields = parameters.getString("fields");
            List<String> asked = Arrays.asList((fields != null ? fields : "id,name").split(","));
            JSONObject me = new JSONObject();
            try {
                String[] keys = {"id", "name", "email"};
                for (int i = 0; i < keys.length; i++) {
                    if (asked.contains(keys[i]) && account[i] != null) {
                        me.put(keys[i], account[i]);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            meCallback.onCompleted(me, new GraphResponse(me.toString(), null));
        } else if (friendsCallback != null) {
            JSONArray list = new JSONArray();
            friendsCallback.onCompleted(list, new GraphResponse(list.toString(), null));
        }
    }
}
