/*
 * Asks the server whether the installed app build is current. The constructor reads this package's
 * version name and version code from the PackageManager and sends them as parameters. The reply
 * goes to one of three callbacks: code 0 means the latest version, NEED_UPDATE means a newer one
 * exists, and any other code is a failure with the shared error text.
 */
package com.draderen.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.draderen.engine.controller.DraderenController;
import com.draderen.utils.Debug;

import org.json.JSONObject;

public abstract class CheckVersionRequest extends DraderenRequest {

    /**
     * Server result code meaning an update is available; the data object of that reply is passed
     * to onNewVersion.
     */
    protected static final int NEED_UPDATE = 1;

    public CheckVersionRequest() {
        this.setRequestAddress(NetworkUtil.getHostAddress("server") + "/api/server/check_update");

        Context context = DraderenController.getInstance().getContext();
        String packageName = context.getPackageName();
        PackageInfo pack = null;
        // Looks up this app's own package with no extra flags; a lookup failure is only logged
        // here.
        try {
            pack = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Debug.w("CheckVersionRequest", "Cannot get PackageInfo.");
            Debug.w(e);
        }
        addParam("version_name", pack.versionName);
        addParam("version_code", pack.versionCode + "");
        this.setResponse(new Response() {
            @Override
            public void onResponse(final Result result) {
                final int code = result.getCode();
                if (code == 0) {
                    // 已是最新版本
                    onLastestVersion();
                } else if (code == NEED_UPDATE) {
                    // 有新版本
                    onNewVersion(result.getData());
                } else {
                    onCheckVersionFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }

        });
    }

    /**
     * 已是最新版本
     */
    protected abstract void onLastestVersion();

    /**
     * 有新版本
     */
    protected abstract void onNewVersion(JSONObject data);

    protected abstract void onCheckVersionFailed(int errCode, String errMsg);

}
