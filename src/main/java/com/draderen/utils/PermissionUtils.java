/*
 * Checks and requests Android runtime permissions for one activity and reports success through a
 * callback. A caller sets the permissions and activity, optionally a listener, then calls
 * requestPermissions; the activity must forward the system's answer to requestPermissionsResult,
 * which reports success, asks again, or shows a dialog sending the user to the app's system
 * settings. Up to Android 5.1 no check is made and success is reported at once. checkPermission
 * answers the same question synchronously without requesting anything.
 */
package com.draderen.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draderen.R;
import com.draderen.engine.DraderenApplication;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private Activity _activity;
    private String[] _permissions;
    private PermissionCallbackListener _permissionCallbackListener;

    /**
     * Must run before the other methods, since the checks, request and dialog use the stored
     * activity.
     */
    public void setPermissions (String[] permissions, Activity activity) {
        _activity = activity;
        _permissions = permissions;
    }

    public void setListener (PermissionCallbackListener permissionCallbackListener) {
        _permissionCallbackListener = permissionCallbackListener;
    }

    public void requestPermissions() {
        // Runtime permissions apply only above API 22, that is Android 6.0 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            // Rebuilt on every call so that a retry from requestPermissionsResult lists only what
            // is still missing; a null permission array returns without calling the listener.
            permissionsNeeded = new ArrayList<>();
            if (null == _permissions) {
                return;
            } else {
                for (int i = 0; i < _permissions.length; i++) {
                    try {
                        int result = ContextCompat.checkSelfPermission(_activity, _permissions[i]);
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            permissionsNeeded.add(_permissions[i]);
                        }
                    } catch (RuntimeException e) {
                        // A RuntimeException from the check stops the whole request: the user sees
                        // a toast and the listener is not called.
                        Toast.makeText(_activity, "please open this permission !", Toast.LENGTH_SHORT).show();
                        Log.e("tag", "RuntimeException:" + e.getMessage());
                        return;
                    }
                }
            }
            // Nothing missing: success is reported with no system prompt. Otherwise only the
            // missing permissions are requested, tagged with PERMISSIONS_REQUEST so the answer can
            // be recognised.
            if (permissionsNeeded.size() == 0) {
                if (null != _permissionCallbackListener) {
                    _permissionCallbackListener.permissionCallBackSucess();
                }
                Log.e("tag", "sendPinback:  ok");
            } else {
                Log.e("tag", "requestPermissions:  " + permissionsNeeded.toArray(new String[permissionsNeeded.size()]));
                ActivityCompat.requestPermissions(_activity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), CommonValues.PERMISSIONS_REQUEST);
            }
        } else {
            if (null != _permissionCallbackListener) {
                _permissionCallbackListener.permissionCallBackSucess();
            }
        }
    }

    /**
     * Expects the arrays the activity receives from the system, with grantResults aligned index by
     * index with permissions. Example: three permissions all granted fire the listener when the
     * third is counted; an empty array fires nothing.
     */
    public void requestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        if (requestCode ==  CommonValues.PERMISSIONS_REQUEST) {
            if(permissions==null){
                return;
            }
            ArrayList<String> deniedPers = new ArrayList<String>();
            ArrayList<String> grantPers = new ArrayList<String>();
            int index = 0;
            for (String permission : permissions) {
                // The first denial ends the loop: when a rationale should be shown the request is
                // repeated, otherwise the settings dialog is the only route offered.
                if (grantResults[index] ==  PackageManager.PERMISSION_DENIED) {
                    deniedPers.add(permission);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(_activity,permissions[index])) {
                        requestPermissions();
                    } else {
                        showExplanToRequestPermission();
                    }
                    Log.e("tag", "requestPermissionsResult:  PERMISSION_DENIED " + permission);
                    break;
                } else if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    grantPers.add(permission);
                    // Success needs every entry granted, so the listener fires at most once per
                    // result.
                    if (grantPers.size() == permissions.length) {
                        if (null != _permissionCallbackListener) {
                            _permissionCallbackListener.permissionCallBackSucess();
                        }
                    }
                }
                index++;
            }
        } else {
            return;
        }
    }

    List<String> permissionsNeeded;
    /**
     * Keeps the last shown dialog so the caller can dismiss it.
     */
    public AlertDialog alertDialog;

    public void showExplanToRequestPermission() {
        alertDialog = createPermissionDialog().show();
    }

    public AlertDialog.Builder createPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

        // The placeholder appname in the text is replaced by the app label, found by looking up
        // the string resource named app_name in this package. The dialog cannot be dismissed by
        // back or outside taps, so the user must pick a button.
        String permission_content = _activity.getResources().getString(R.string.permission_content);
        String packageName =  _activity.getPackageName();
        int appNameId = _activity.getResources().getIdentifier("app_name", "string", packageName);
        String appName =  _activity.getResources().getString(appNameId);
        builder.setMessage(permission_content.replace("appname",appName)).setCancelable(false).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            // Cancelling closes the dialog and then calls exit on the application's instance.
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((DraderenApplication)_activity.getApplicationContext()).getInstance().exit();
            }
        });

        return builder;
    }

    public void openAppSettings() {
        // Opens this app's details page in system settings; the request code comes back to the
        // activity when the user returns, so it can check again.
        Intent intentToSetting = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        Uri uri = Uri.fromParts("package", _activity.getPackageName(), null);
        intentToSetting.setData(uri);
        _activity.startActivityForResult(intentToSetting, CommonValues.START_ACTIVITY_RESULT);
    }


    /**
     * Called once every requested permission is granted, or at once on releases without runtime
     * permissions.
     */
    public interface PermissionCallbackListener {
        void permissionCallBackSucess ();
    }

    /**
     * Returns true for null input or below API 23; otherwise true only when every permission is
     * granted. Example: two of three granted leaves pes at 2, not 3, so false. Any
     * RuntimeException from the check also gives false.
     */
    public Boolean checkPermission (String[] permissions) {
        if (null== permissions) {
            return true;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int pes = 0;
            int index = 0;
            for (String permission : permissions) {
                try {
                    int result = ContextCompat.checkSelfPermission(_activity, permissions[index++]);
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        pes++;
                    }
                } catch (RuntimeException e) {
                    return false;
                }
            }
            if (permissions.length == pes) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
}
