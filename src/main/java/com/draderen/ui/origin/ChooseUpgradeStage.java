/*
 * Lets a guest choose how to upgrade. A platform button opens the upgrade reminder stage with its
 * name under "tpName", and the Draderen button opens the guest upgrade stage. onCreateView first
 * collects the tp_name of each entry in the controller's binding array. initThirdPlatformLayout
 * then sets the starting visibility and hides entries that are already bound. When every entry
 * ends up hidden, the explanatory text replaces the title, and close exits the stage.
 */
package com.draderen.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.thirdplatform.ThirdPlatform;
import com.draderen.utils.OnMultiClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择第三方升级类的游客账号的方式 第三方登陆， 游客帐号
 * 
 */
public class ChooseUpgradeStage extends Stage {
	private ImageView mGoogleGame, mFacebook, mTwitter, mDraderen, mVK, mGooglePlus, mClose;
	private TextView mText, mTitle;
	/**
	 * Rebuilt on each onCreateView, and empty when the controller has no binding array.
	 */
	private ArrayList<String> boundTpNames;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.draderen_fragment_choose_upgrade, null);
		boundTpNames = new ArrayList<String>();
		JSONArray binding_arr = DraderenController.getInstance()
				.getBinding_arr();
		if (binding_arr != null) {
			for (int i = 0; i < binding_arr.length(); i++) {
				// optString gives an empty string when tp_name is missing, and an empty name
				// matches none of the checks in initThirdPlatformLayout.
				JSONObject jsonObject = binding_arr.optJSONObject(i);
				boundTpNames.add(jsonObject.optString("tp_name"));
			}
		}
		mClose = (ImageView) rootView
				.findViewById(R.id.choose_upgrade_stage_close_btn);
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		initThirdPlatformLayout(rootView);
		return rootView;
	}

	private void initThirdPlatformLayout(View rootView) {

		// Null when no platform is registered under "GoogleGame"; the null case is handled where
		// isSupportGoogle is computed.
		ThirdPlatform googleGame = DraderenController.getInstance()
				.getThirdPlatformManager()
				.getThirdPlatformByName("GoogleGame");

		// Only the size of this list is used: zero enabled platforms hides the whole third-party
		// area.
		List<String> names = DraderenController.getInstance()
				.getThirdPlatformManager().getEnabledThirdPlatformNames();

		LinearLayout tpLoginLayout = (LinearLayout) rootView
				.findViewById(R.id.login_tplogin_layout);
		mFacebook = (ImageView) rootView.findViewById(R.id.draderen_bind_facebook);
		mTwitter = (ImageView) rootView.findViewById(R.id.draderen_bind_twitter);
		mGoogleGame = (ImageView) rootView
				.findViewById(R.id.draderen_bind_googlegame);
		mGooglePlus = (ImageView) rootView
				.findViewById(R.id.draderen_bind_googleplus);
		mDraderen = (ImageView) rootView.findViewById(R.id.draderen_bind_draderen);
		mVK = (ImageView) rootView.findViewById(R.id.draderen_bind_vk);
		mText = (TextView) rootView.findViewById(R.id.draderen_choose_upgrade_text);
		mText.setVisibility(View.GONE);
		mTitle = (TextView) rootView.findViewById(R.id.draderen_choose_upgrade);
		mTitle.setVisibility(View.VISIBLE);

		mGoogleGame.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "GoogleGame");
				((OriginalLoginActivity) getActivity()).toUpgradeRemindingStage(bundle);
			}
		});
		// Starting visibility: Facebook shown; Twitter, Google Plus and VK hidden; Google Game
		// depends on isSupportGoogle; Draderen keeps its layout value.
		mFacebook.setVisibility(View.VISIBLE);
		mFacebook.setOnClickListener(new OnMultiClickListener() {

			@Override
			public void onMultiClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "Facebook");
				((OriginalLoginActivity) getActivity()).toUpgradeRemindingStage(bundle);
			}
		});
		mTwitter.setVisibility(View.GONE);
		mTwitter.setOnClickListener(new OnMultiClickListener() {

			@Override
			public void onMultiClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "Twitter");
				((OriginalLoginActivity) getActivity()).toUpgradeRemindingStage(bundle);
			}
		});
        // Google Plus is hidden and gets no click listener, so it only counts toward the
        // all-hidden check below.
        mGooglePlus.setVisibility(View.GONE);
		mVK.setVisibility(View.GONE);
		mVK.setOnClickListener(new OnMultiClickListener() {

			@Override
			public void onMultiClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "VK");
				((OriginalLoginActivity) getActivity()).toUpgradeRemindingStage(bundle);
			}
		});
		mDraderen.setOnClickListener(new OnMultiClickListener() {

			@Override
			public void onMultiClick(View v) {
				((OriginalLoginActivity) getActivity()).toGuestUpgradeStage();
			}
		});

		// A missing GoogleGame platform counts as unsupported, so its button is hidden.
		boolean isSupportGoogle = googleGame == null ? false : googleGame.isSupportGoogle();
		mGoogleGame.setVisibility(isSupportGoogle ? View.VISIBLE : View.GONE);
		
		// With no enabled platforms the layout and divider are hidden and the bound list is
		// skipped, so mText stays hidden in that case.
		if (names.size() == 0) {
            tpLoginLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.login_tplogin_divider).setVisibility(
                    View.GONE);
        }else if(boundTpNames.size()>0){   //按照服务器返回的绑定列表隐藏对应入口
        	for (String tpName : boundTpNames) {
        		// Matching ignores case. Any of Facebook, Twitter or Google hides all three of
        		// those entries together. "movga" hides the Draderen entry, and other names change
        		// nothing.
        		if(tpName.equalsIgnoreCase("VK")){
        			mVK.setVisibility(View.GONE);
        		}else if(tpName.equalsIgnoreCase("Facebook") || tpName.equalsIgnoreCase("Twitter")
        				|| tpName.equalsIgnoreCase("Google")){
        			mFacebook.setVisibility(View.GONE);
        			mTwitter.setVisibility(View.GONE);
        			mGoogleGame.setVisibility(View.GONE);
        		}else if(tpName.equalsIgnoreCase("movga")){
        			mDraderen.setVisibility(View.GONE);
        		}
			}
        	// Example: bound names ["Facebook", "movga"] hide Facebook, Twitter, Google Game and
        	// Draderen. VK and Google Plus are already hidden, so the text replaces the title.
        	if(mVK.getVisibility()==View.GONE && mFacebook.getVisibility() ==View.GONE
        			&& mTwitter.getVisibility()== View.GONE && mGoogleGame.getVisibility() == View.GONE
        			&&mDraderen.getVisibility()==View.GONE && mGooglePlus.getVisibility() == View.GONE){
        		mText.setVisibility(View.VISIBLE);
        		mTitle.setVisibility(View.GONE);
        	}
        }
	}

	@Override
	protected void onBack() {
		requestExit(true);
	}
}
