/*
 * Persists login and account state in one private SharedPreferences file, each value under its own
 * fixed key. Every save opens an editor, writes one or a few values and commits synchronously.
 * Every getter reads back with a default: "" for strings and a per-key boolean, so callers never
 * get null for a missing string entry. The preferences handle is opened by the constructor or by
 * init and cleared by release; after release, any save or get throws NullPointerException until
 * init runs again.
 */
package com.draderen.engine.manager.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.draderen.engine.DraderenRunConfig;
import com.draderen.engine.manager.UserInfoCache;
import com.draderen.utils.Debug;

public final class SharedPreferencesUserInfoCache implements UserInfoCache {
    
    private static final int CONTEXT_MODE = Context.MODE_PRIVATE;
    private static final String SP_KEY = "SEVENGA_USERINFO";
    private static final String IS_SAVED_KEY = "SEVENGA_SAVED";
    private static final String USERNAME_KEY = "SEVENGA_USERNAME_";
    private static final String PASSWORD_KEY = "SEVENGA_PASSWORD_";
    private static final String DISPLAYNAME_KEY = "SEVENGA_DISPLAY_NAME"; 
    private static final String USERID_KEY = "SEVENGA_USER_ID";
    private static final String LOGIN_TOKEN_KEY = "SEVENGA_LOGIN_TOKEN";
    private static final String TOURIST_USERID_KEY = "SEVENGA_TOURIST_USERID_KEY";
    private static final String TOURIST_LOGIN_TOKEN_KEY = "SEVENGA_TOURIST_LOGIN_TOKEN_KEY";
    private static final String LAST_TIME_LOGIN_KEY = "LAST_TIME_LOGIN_KEY";
    private static final String USERTYPE_KEY = "SEVENGA_USERTYPE";
    private static final String LASTSTAGE = "LAST_STAGE";
    private static final String MOVGA_EMAIL = "SEVENGA_EMAIL";
    private static final String FIRST_LOGIN = "FIRST_LOGIN";
    private static final String ISSUPORT_GOOGLE = "ISSUPORT_GOOGLE";
    private static final String CLICKNONELOGIN = "CLICKNONELOGIN";
    private static final String PRIVACEAGREE = "PRIVACEAGREE";
    /**
     * Shared by all methods; null only after release.
     */
    private SharedPreferences sp;
    
    /**
     * Re-opens the same preferences file the constructor opened, this time from the run config's
     * context.
     */
    @Override
    public void init(DraderenRunConfig config) {
        sp = config.getContext().getSharedPreferences(SP_KEY, CONTEXT_MODE);
    }
    
    public SharedPreferencesUserInfoCache(Context context) {
        sp = context.getSharedPreferences(SP_KEY, CONTEXT_MODE);
    } 
    
    @Override
    public void release() {
        sp = null;
    }
    
    @Override
    public void saveUsername(String username) {
        // commit() writes to disk before returning; its result is ignored here and in every other
        // save except saveLoginInfo.
        SharedPreferences.Editor e = sp.edit();
        e.putString(USERNAME_KEY, username);
        e.commit();
    } 
    
    @Override
    public void savePassword(String password) {
        SharedPreferences.Editor e = sp.edit();
        e.putString(PASSWORD_KEY, password);
        e.commit();
    } 
    
    @Override
    public void saveLoginInfo(String userId, String displayName, String loginToken) {
        // The three values go through one editor and one commit, so they are stored together or
        // the commit reports false.
        SharedPreferences.Editor e = sp.edit();
        e.putString(USERID_KEY, userId);
        e.putString(DISPLAYNAME_KEY, displayName);
        e.putString(LOGIN_TOKEN_KEY, loginToken);
        // The commit result is only logged; callers get no signal of failure.
        boolean flag=e.commit();
        if(flag){
        	Debug.e("from sp  logintoken save sucess "); 
        }else{
        	Debug.e("from sp  logintoken save Error ");
        }
    }
    
    @Override
    public void saveTouristUpgade(String touristUserId, String touristLoginToken) {
        SharedPreferences.Editor e = sp.edit();
        e.putString(TOURIST_USERID_KEY, touristUserId);
        e.putString(TOURIST_LOGIN_TOKEN_KEY, touristLoginToken);
        e.commit();
    }
    
    @Override
    public void updateSaved(boolean isSaved) {
        // Writes only when the value differs from the stored one, taking true when nothing is
        // stored; for example, on a fresh file updateSaved(true) writes nothing and
        // updateSaved(false) writes false.
        if(isSaved != sp.getBoolean(IS_SAVED_KEY, true)) {
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean(IS_SAVED_KEY, isSaved);
            e.commit();
        }
    }
    
    @Override
    public boolean checkSaved() {
        // Defaults to true, matching the default used in updateSaved.
        return sp.getBoolean(IS_SAVED_KEY,true);
    }
    
    @Override
    public String getUsername() {
        // Missing entries come back as the empty string, not null; the other string getters follow
        // the same rule.
        return sp.getString(USERNAME_KEY, "");
    }
    
    @Override    
    public String getPassword() {
        return sp.getString(PASSWORD_KEY, "");
    }
    
    @Override
    public String getDisplayName() {
        return sp.getString(DISPLAYNAME_KEY,"");
    }
    
    @Override    
    public String getUserId() {
        return sp.getString(USERID_KEY,"");
    }
    
    @Override    
    public String getLoginToken() {
        return sp.getString(LOGIN_TOKEN_KEY,"");
    }
    
    @Override
    public String getTouristUserId() {
        return sp.getString(TOURIST_USERID_KEY,"");
    }
    
    @Override
    public String getTouristLoginToken() {
        return sp.getString(TOURIST_LOGIN_TOKEN_KEY,"");
    }

    @Override
    public void saveLastTimeLogin(String lastTimeLogin) {
        SharedPreferences.Editor e = sp.edit();
        e.putString(LAST_TIME_LOGIN_KEY, lastTimeLogin);
        e.commit();
    }

    @Override
    public String getLastTimeLogin() {
        return sp.getString(LAST_TIME_LOGIN_KEY,"");
    }

    @Override
    public void saveUsertype(String usertype) {
        SharedPreferences.Editor e = sp.edit();
        e.putString(USERTYPE_KEY, usertype);
        e.commit();
    }

    @Override
    public String getUsertype() {
        return sp.getString(USERTYPE_KEY,"");
    }
    @Override
    public void saveLastStage(String stage) {
        SharedPreferences.Editor e = sp.edit();
        e.putString(LASTSTAGE, stage);
        e.commit();
    }
    @Override
    public String getLastStage() {
        return sp.getString(LASTSTAGE,"");
    }
    @Override
    public void saveEmail(String email) {
        SharedPreferences.Editor e = sp.edit();
        e.putString(MOVGA_EMAIL, email);
        e.commit();
    }
    @Override
    public String getEmail() {
        return sp.getString(MOVGA_EMAIL,"");
    }

    @Override
    public void saveMark(Boolean mark) {
        SharedPreferences.Editor e = sp.edit();
        // Stored under the first-login key, which getMark reads with a default of false; a null
        // mark throws NullPointerException when unboxed for putBoolean.
        e.putBoolean(FIRST_LOGIN, mark);
        e.commit();

    }

    @Override
    public Boolean getMark() {
        return sp.getBoolean(FIRST_LOGIN, false);
    }

    @Override
    public void saveIsSuportGoogle(Boolean isSupport) {
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(ISSUPORT_GOOGLE, isSupport);
        e.commit();
    }

    @Override
    public Boolean getIsSuportGoogle() {
        // Unlike the other flags, this one defaults to true when never saved.
        return sp.getBoolean(ISSUPORT_GOOGLE, true);
    }

	@Override
	public void saveClickNoneLogin(Boolean isClick) {
		  SharedPreferences.Editor e = sp.edit();
	      e.putBoolean(CLICKNONELOGIN, isClick);
	      e.commit();
	}

	@Override
	public Boolean getClickNoneLogin() {
		return sp.getBoolean(CLICKNONELOGIN, false);
	}

	@Override
	public Boolean getIsAgreePrivace() {
		return sp.getBoolean(PRIVACEAGREE, false);
		
	}

	@Override
	public void setAgreePrivace() {
		SharedPreferences.Editor e = sp.edit();
	      // Only ever stores true; nothing in this class clears the agreement once set.
	      e.putBoolean(PRIVACEAGREE, true);
	      e.commit();
	}
}
