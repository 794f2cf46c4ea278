/*
 * Base fragment for the login activity's screens: it assumes the host is an OriginalLoginActivity,
 * casting to it for shaking, stage changes and the default last stage. It gives subclasses a
 * common way to exit, with or without clearing the session, and validators that show an error
 * toast and shake before returning false. onBack and the other hooks do nothing here; subclasses
 * override the ones they need.
 */
package com.draderen.ui.origin;

import androidx.fragment.app.Fragment;

import com.draderen.engine.controller.DraderenController;
import com.draderen.event.UserLoginEvent;
import com.draderen.event.UserUpgradeEvent;
import com.draderen.utils.VerifyUtil;

public abstract class Stage extends Fragment {

    protected void shake() {
        if(getActivity() != null){
        	((OriginalLoginActivity)getActivity()).shake();
        }
    }

    /**
     * Reads the activity's lastStage field; subclasses that keep their own last stage override
     * this.
     */
    protected Stage getLastStage() {
        return ((OriginalLoginActivity)getActivity()).lastStage;
    }

    /**
     * With clearSession true it dispatches a login event and an upgrade event, both built with
     * code 1 and null data, before closing the dialog and finishing the activity.
     */
    protected void requestExit(boolean clearSession) {
    	
        if (clearSession) {
            DraderenController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
            DraderenController.getInstance().getEventManager().dispatchEvent(new UserUpgradeEvent(1, null));
        }
        
        DraderenController.getInstance().closeProgressDialog();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void onBack() {
    	
    }

    protected void onChooseBack() {
    	
    }

    public  void onDropDown(){
    	
    }
    /**
     * 校验用户名
     */
    protected boolean validUsername(String username) {
        // VerifyUtil returns null for valid input and an error message otherwise; the same pattern
        // is used by every validator below.
        String errorMsg = VerifyUtil.verifyUsername(username);
        if (errorMsg != null) {
            showErrorMessage(errorMsg);
            return false;
        }
        return true;
    }
    /**
     * 校验密码
     */
    protected boolean validPassword(String password) {
        String errorMsg = VerifyUtil.verifyPassword(password);
        if (errorMsg != null) {
            showErrorMessage(errorMsg);
            return false;
        }
        return true;
    }
    /** 昵称验证 */
    protected boolean validDisplayName(String display_name) {
        String errorMsg = VerifyUtil.verifyDisplayName(display_name);
        if (errorMsg != null) {
            showErrorMessage(errorMsg);
            return false;
        }
        return true;
    }
    /**
     * 邮箱 验证
     */
    protected boolean validEmail(String email) {
        String errorMsg = VerifyUtil.verifyEmail(email);
        if (errorMsg != null) {
            showErrorMessage(errorMsg);
            return false;
        }
        return true;
    }

    /**
     * Each error both toasts the message and shakes the activity, so callers only need to flag the
     * field.
     */
    protected void showErrorMessage(String msg) {
        DraderenController.getInstance().showToast(msg);
        shake();
    }

}
