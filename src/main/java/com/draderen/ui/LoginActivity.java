package com.draderen.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.draderen.engine.DraderenPlatform;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.manager.impl.ActivityManager;

/**
 * Base of the login activities: holds the fragment manager the stages are shown with, registers
 * itself with ActivityManager as the login activity while it lives, and hands its results, start
 * and stop to the platform (third-platform logins started on it answer through onActivityResult).
 */
public class LoginActivity extends FragmentActivity {

	protected FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		DraderenController.getInstance().getActivityManager().notifyLoginActivityCreate(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager activityManager = DraderenController.getInstance().getActivityManager();
		// A newer login activity may already have registered itself; keep that one.
		if (activityManager.getLoginActivity() == this) {
			activityManager.notifyLoginActivityDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DraderenPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		DraderenPlatform.getInstance().onActivityStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		DraderenPlatform.getInstance().onActivityStop();
		super.onStop();
	}
}
