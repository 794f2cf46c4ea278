/*
 * Lets the user review and edit a share before it is handed to a third-party platform. onCreate
 * matches the controller's screen orientation and fills the form from the static ShareRequest
 * holder. The share button writes the edited message back into the request and asks the platform
 * named by the "platform_name" intent extra to share it. Activity results and start/stop are
 * forwarded to DraderenPlatform. The holder must be set before this activity starts, because
 * onCreate reads it without a null check.
 */
package com.draderen.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderen.R;
import com.draderen.engine.DraderenPlatform;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.thirdplatform.BaseThirdPlatform;
import com.draderen.event.ThiredPlatFormEvent;
import com.draderen.manager.ShareManager;
import com.draderen.utils.OnMultiClickListener;

public class ShareActivity extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only landscape and portrait are matched; any other value leaves the requested
		// orientation unchanged, and each request is skipped when it is already in effect.
		if (DraderenController.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) 
		{
	        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) 
	        {
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }
	    }
	    else if (DraderenController.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) 
	    {
	        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 
	        {
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
	    }
		setContentView(R.layout.draderen_origin_share_view);
		Intent intent = getIntent();
		// Still set after the screen is recreated, because onDestroy releases it only when the
		// activity is finishing.
		final ShareManager.ShareRequest request = ShareManager.ShareRequest.Holder.sRequest;
		final String platformName = intent.getStringExtra("platform_name");
		final EditText shareMessage = ((EditText) findViewById(R.id.draderen_share_edittext));
		shareMessage.setText(request.getMessage());
		((TextView) findViewById(R.id.draderen_share_appname)).setText(request.getAppName());
		((TextView) findViewById(R.id.draderen_share_description)).setText(request.getDescription());
		((TextView) findViewById(R.id.draderen_share_caption)).setText(request.getCaption());
		findViewById(R.id.draderen_share_sharebtn).setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				// The edited text replaces the request's message before it is handed on, and the
				// screen closes right after the request.
				request.setMessage(shareMessage.getText().toString());
				((BaseThirdPlatform)(DraderenController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName))).requestShare(request);
				finish();
			}
		});
		// Without a picture the image view is hidden rather than left empty.
		if (request.getPictureSource() != null) {
			((ImageView) findViewById(R.id.draderen_share_image)).setImageBitmap(request.getPictureSource());
		} else {
			findViewById(R.id.draderen_share_image).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the platform singleton first, then to the default handling.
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

	@Override
	protected void onDestroy() {
		// The request stays held while the screen is only recreated, and is released when it closes.
		if (isFinishing()) {
			ShareManager.ShareRequest.Holder.sRequest = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back sends a ThiredPlatFormEvent with code 4 and no data instead of sharing, then closes
		// without calling super.
		DraderenController.getInstance().getEventManager().dispatchEvent(new ThiredPlatFormEvent(4,null));
		finish();
	}
}
