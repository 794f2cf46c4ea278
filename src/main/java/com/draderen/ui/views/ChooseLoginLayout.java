/*
 * Fills a LinearLayout with login choice buttons: native login first, then one per enabled
 * third-party platform, then guest login last. setRootView builds them all in that order, and the
 * first and last buttons get doubled outer margins so the list has extra space at its top and
 * bottom. The context must be an OriginalLoginActivity, because the native button casts it.
 * setGuestListener must be called before the guest button is tapped, since the listener is used
 * without a null check.
 */
package com.draderen.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.thirdplatform.ThirdPlatform;
import com.draderen.ui.origin.ChooseLoginStage;
import com.draderen.ui.origin.OriginalLoginActivity;
import com.draderen.ui.views.interfac.CreatBtnIn;
import com.draderen.utils.OnMultiClickListener;

import java.util.List;

public class ChooseLoginLayout{
	
	private LinearLayout rootLayout;
	
	private Context context;
	
	private ChooseLoginStage.RequestGuestListener guestListener;
	
	public void setRootView(View view,Context context){
		// The root is kept from the first call only, so a later call with a different view still
		// adds to the first root, and each call adds a full new set of buttons.
		if(rootLayout == null){
			rootLayout = (LinearLayout)view;
		}
		this.context = context;
		createDraderenLoginView();
		createThirdLoginView();
		createGuestLoginView();
	}
	
	//创建原生登陆布局
	private void createDraderenLoginView(){
		final CreatBtnIn loginButton  = new ChooseLoginButtonView(context);
		loginButton.setImageIcon(context.getResources().getDrawable(R.drawable.draderen_icon_red));
		loginButton.setText(context.getResources().getText(R.string.draderen_mummutlogin_text));
		loginButton.creatView();
		rootLayout.addView(loginButton.getView());

		//添加顶部间距
		setDraderenLoginLayoutTopParams(loginButton);
		
		//设置点击事件
		loginButton.setOnClickListener(new OnMultiClickListener() {
			
			@Override
			public void onMultiClick(View v) {
				((OriginalLoginActivity)context).toLogin();
			}
		});
		
	}
	
	//设置原生登陆按钮上的距离
	private void setDraderenLoginLayoutTopParams(CreatBtnIn loginButton){
		LinearLayout.LayoutParams loginParams = (LinearLayout.LayoutParams) loginButton.getView().getLayoutParams();
		loginParams.topMargin = 2 * loginParams.topMargin;
		loginButton.getView().setLayoutParams(loginParams);
	}
	
	//创建三方登陆布局并设置点击事件  
	private void createThirdLoginView(){
				final List<String> platformNames = DraderenController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
				// With no enabled platforms, no third-party buttons are added, but the guest
				// button still is.
				if(platformNames.size() == 0){
					return;
				}
				for(int i = 0;i < platformNames.size(); i++){
					String platformName = platformNames.get(i);
					final ThirdPlatform thirdPlatform = DraderenController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName);
					// Skipped by the platform object's own name, not by the name from the list.
					if("GoogleGame".equals(thirdPlatform.getName())){
						continue;
					}
					final CreatBtnIn loginButton = new ChooseLoginButtonView(context);
					loginButton.setImageIcon(context.getResources().getDrawable(thirdPlatform.getIconResource()));
					loginButton.setText(context.getResources().getText(thirdPlatform.getResourceLoginText()));
					loginButton.creatView();
					rootLayout.addView(loginButton.getView());
					
					//设置点击事件
					loginButton.setOnClickListener(new OnMultiClickListener() {
						
						@Override
						public void onMultiClick(View v) {
							// Each platform starts its own login with a null argument.
							thirdPlatform.requestLogin(null);
						}
					});
				}
		
	}

	//创建游客登陆布局并设置点击事件
	private void createGuestLoginView(){
		final CreatBtnIn loginButton  = new ChooseLoginButtonView(context);
		loginButton.setImageIcon(context.getResources().getDrawable(R.drawable.guest_icon));
		loginButton.setText(context.getResources().getText(R.string.draderen_guestlogin_text));
		loginButton.creatView();
		rootLayout.addView(loginButton.getView());
		//设置点击事件
		loginButton.setOnClickListener(new OnMultiClickListener() {
			
			@Override
			public void onMultiClick(View v) {
				// Throws if no guest listener was set before the tap.
				guestListener.requestGuest();
			}
		});
		
		// Doubles the bottom margin of the last button, e.g. 10px becomes 20px.
		setGuestLayoutBottom(loginButton);
	}
	
	//设置游客登陆按钮下的距离
	private void setGuestLayoutBottom(CreatBtnIn loginButton){
		LinearLayout.LayoutParams guestParams = (LinearLayout.LayoutParams) loginButton.getView().getLayoutParams();
		guestParams.bottomMargin = 2 * guestParams.bottomMargin;
		loginButton.getView().setLayoutParams(guestParams);
	}
	
	public void setGuestListener(ChooseLoginStage.RequestGuestListener guestListener){
		this.guestListener = guestListener;
	}
	
}
