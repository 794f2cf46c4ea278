/*
 * Registration screen: it collects a username, password and email, checks each locally, and sends
 * them in a RegisterRequest only while the terms checkbox is ticked. On success it tells
 * DraderenController, records the last-login key and hands the three values in a Bundle to the
 * host activity's register-success screen. Two checkbox wrappers keep the field flags in step: one
 * switches the password between hidden and visible input, the other gates the register button.
 * Back goes to the stage set through setLastStage, or closes the activity and clears the session
 * when none was set.
 */
package com.draderen.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.network.RegisterRequest;
import com.draderen.ui.views.CheckBoxWrapper;
import com.draderen.ui.views.EditTextWrapper;
import com.draderen.utils.DraderenString;

public class RegisterStage extends Stage{
	
	/**
	 * Tracks the terms checkbox; it starts false, so the register button only toasts and shakes
	 * until the user ticks the box.
	 */
	protected boolean isCheked= false;	//是否选中
	protected Boolean isChecked_key=true;	//默认选中true
	/**
	 * Key passed to sendLastTimeLoginKey after a successful registration; the name and the string
	 * differ, so search by the string value.
	 */
	protected static final String SEVENGA_LOGIN = "MOVGA_LOGIN";
	
    private EditTextWrapper usernameText;
    private EditTextWrapper passwordText;
    private EditTextWrapper emailText;
    private CheckBoxWrapper showPasswordCheckBox;
    /**
     * True means the password is masked; it seeds both the initial input type and the checkbox
     * state.
     */
    private Boolean  isCheked_password=true;
    private CheckBoxWrapper showRulesCheckBox;
    private TextView rulesTextView;
    /**
     * Set by the caller before the stage is shown; it overrides Stage.getLastStage, which would
     * otherwise read the activity's field.
     */
    private Stage lastStage;
    
    
	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.draderen_fragment_register, null);
		v.findViewById(R.id.register_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Validation runs in order (username, password, email) and stops at the first
            	// failure, so only one field is flagged per tap.
            	if(isCheked){
            		String username = usernameText.getText().toString();
                    String password = passwordText.getText().toString();
                    final String emailHolder = emailText.getText().toString();

                    if (!validUsername(username)) {
                        usernameText.alert();
                        return;
                    }
                    if (!validPassword(password)) {
                        passwordText.alert();
                        return;
                    }
                    if (!validEmail(emailHolder)) {
                        emailText.alert();
                        return;
                    }

                    // The anonymous subclass supplies the result callbacks; connect() starts the
                    // request, and each callback runs later, after the network reply.
                    new RegisterRequest(username, password,emailHolder) {
                        @Override
                        protected void onRegisterSuccess(String username, String password,  String loginToken,
                                                         String userId) {
                            // The progress dialog opened here is closed by Stage.requestExit,
                            // which later screens call when they finish.
                            DraderenController.getInstance().showProgressDialog(DraderenString.network_loading_login);
                            DraderenController.getInstance().notifyRegisterSuccess(username, password, username);
                          
                        	// These keys must match the ones RegisterSuccessStage.onStart reads
                        	// back; the email is taken from the captured form value, not from the
                        	// callback.
                        	Bundle bundle = new Bundle();
                            bundle.putString("username", username);
                            bundle.putString("password", password);
                            bundle.putString("email", emailHolder);
        					DraderenController.getInstance().sendLastTimeLoginKey(SEVENGA_LOGIN);
        					
        					// The fragment may have been detached while the request was in flight,
        					// so a null activity just skips navigation.
        					OriginalLoginActivity activity = (OriginalLoginActivity) getActivity();
        					if (activity != null) {
        						activity.toRegisterSuccess(bundle);
        					}
                        	
                        }
                        @Override
                        protected void onRegisterFailed(int errorCode, String msg) {
                            showErrorMessage(msg);
                        }
                    }.connect();
            		
            	}else{	//请阅读接受条款
            		DraderenController.getInstance().showToast(DraderenString.please_accept_agreement);
            		shake();
            	}
            }
        });
		
        v.findViewById(R.id.register_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        
        usernameText = new EditTextWrapper((EditText)v.findViewById(R.id.register_username_edittext),
                (ImageView)v.findViewById(R.id.register_username_clear),
                (ImageView)v.findViewById(R.id.register_username_alert));
        passwordText = new EditTextWrapper((EditText)v.findViewById(R.id.register_password_edittext),
                (ImageView)v.findViewById(R.id.register_password_clear),
                (ImageView)v.findViewById(R.id.register_password_alert));
        emailText=new EditTextWrapper((EditText)v.findViewById(R.id.register_email_edittext),
        		(ImageView)v.findViewById(R.id.register_email_clear),
        		(ImageView)v.findViewById(R.id.register_email_alert));
        // Applied at creation so the field starts masked; without it the layout's own input type
        // would show until the first toggle.
        if(isCheked_password){
        	passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);//隐藏密码
        	}
        
        //显示密码
        showPasswordCheckBox = new CheckBoxWrapper(v.findViewById(R.id.register_show_password_layout),
                                (ImageView)v.findViewById(R.id.register_show_password_checkbox),
                                isCheked_password);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            	// The listener ignores isChecked and flips the field itself, so the flag and the
            	// input type stay paired only if every change goes through this listener.
            	isCheked_password = !isCheked_password;//取相反，起switch 开关作用
				if (isCheked_password) {
					passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);//隐藏密码
				} else {
					passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);//显示密码
				}		
            }
        });
        //接受条款
        rulesTextView = (TextView)v.findViewById(R.id.guest_register_rules_tv);
      //	getPaint() 得到画笔对象 ，设置添加下划线
		rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);	
        rulesTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				((OriginalLoginActivity)getActivity()).toPopupwindowStage();
			}
		});
        
        // The checkbox is seeded from isCheked, and its listener mirrors each change back so the
        // register handler sees the current state.
        showRulesCheckBox = new CheckBoxWrapper(v.findViewById(R.id.guest_register_rules_layout),
                (ImageView)v.findViewById(R.id.guest_register_rules_checkbox),
                isCheked);
        showRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            	if(isChecked){
            		isCheked =true;
            	}else{
            		isCheked =false;
            	}
            }
        });
		
		return v;
	}

	 /**
	  * changeStage runs first even with a null last stage; then requestExit(true) fires the
	  * session-clearing events and finishes the activity.
	  */
	 @Override
	    protected void onBack() {
	        ((OriginalLoginActivity)getActivity()).changeStage(getLastStage(), false);
	        if(getLastStage() == null){
	            requestExit(true);
	        }
	    }
}
