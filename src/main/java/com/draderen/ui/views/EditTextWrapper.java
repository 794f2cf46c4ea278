/*
 * Adds a clear button and a timed alert icon to an existing EditText. The clear image is shown
 * only while the field has focus and holds text, kept in step by a text watcher and a focus
 * listener, and tapping it empties the field. alert() swaps the clear image for the alert image
 * for three seconds and then restores the clear image by the same rule. The constructor also
 * chooses normal and selected icon drawables from the field's tag and sizes them, but nothing in
 * this class draws them.
 */
package com.draderen.ui.views;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;

public class EditTextWrapper {

	protected EditText mEditText;
	protected ImageView mClearImage;
	protected ImageView mAlertImage;
	
	protected Drawable normalIcon;
	protected Drawable selectedIcon;
	
	public EditTextWrapper(EditText mEditText, ImageView mClearImage,
			ImageView mAlertImage) {
		this.mEditText = mEditText;
		this.mClearImage = mClearImage;
		this.mAlertImage = mAlertImage;
		// The tag must be a String or null; an unknown tag leaves both icons null.
		final String tag = (String) this.mEditText.getTag();
		final Resources mResources = mEditText.getResources();
		if (tag != null) {
			if (tag.equals("username_old")) {
				normalIcon = mResources.getDrawable(R.drawable.draderen_icon_username_normal);
				selectedIcon = mResources.getDrawable(R.drawable.draderen_icon_username_selected);
			} else if (tag.equals("password")) {
				normalIcon = mResources.getDrawable(R.drawable.draderen_icon_password_normal);
				selectedIcon = mResources.getDrawable(R.drawable.draderen_icon_password_selected);
			} else if (tag.equals("email")) {
				normalIcon = mResources.getDrawable(R.drawable.draderen_icon_mail_normal);
				selectedIcon = mResources.getDrawable(R.drawable.draderen_icon_mail_selected);
			} else if (tag.equals("guest")) {
				normalIcon = mResources.getDrawable(R.drawable.guest_icon);
				selectedIcon = mResources.getDrawable(R.drawable.guest_icon);
			} else if (tag.equals("username")) {
				normalIcon = mResources.getDrawable(R.drawable.draderen_icon_s);
				selectedIcon = mResources.getDrawable(R.drawable.draderen_icon_s);
			}
		}
		// Both icons get square bounds of 24dp converted to pixels by the controller.
		int dip24 = DraderenController.getInstance().dp2px(24);
		if (normalIcon != null) {
			normalIcon.setBounds(0, 0, dip24, dip24);
		}
		if (selectedIcon != null) {
			selectedIcon.setBounds(0, 0, dip24, dip24);
		}
		this.mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Typing the first character while focused shows the clear image, and deleting the
				// last one hides it.
				if (s.length() > 0
						&& EditTextWrapper.this.mEditText.hasFocus()) {
					EditTextWrapper.this.mClearImage.setVisibility(View.VISIBLE);
				} else {
					EditTextWrapper.this.mClearImage.setVisibility(View.GONE);
				}
			}
		});
		
		this.mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// The same rule runs on focus changes, so leaving the field hides the clear image
				// even when it holds text.
				if (hasFocus
						&& EditTextWrapper.this.mEditText.getText().length() > 0) {
					EditTextWrapper.this.mClearImage.setVisibility(View.VISIBLE);
				} else {
					EditTextWrapper.this.mClearImage.setVisibility(View.GONE);
				}
			}
		});

		this.mClearImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with length 0, which then hides the
				// clear image.
				EditTextWrapper.this.mEditText.post(new Runnable() {
					
					@Override
					public void run() {
						EditTextWrapper.this.mEditText.setText("");
					}
				});
			}
		});
	}

	public void alert() {
		// The clear image is hidden while the alert shows, but typing during the alert makes the
		// watcher show it again.
		mClearImage.setVisibility(View.GONE);
		mAlertImage.setVisibility(View.VISIBLE);
		// Each call posts its own hide after 3000 ms, so the first to fire hides the alert even if
		// a later call made it visible again.
		mAlertImage.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mAlertImage.setVisibility(View.GONE);
				// Visibility of the clear image is rebuilt from the field's current focus and
				// text.
				if (mEditText.hasFocus() && mEditText.getText().length() > 0) {
					mClearImage.setVisibility(View.VISIBLE);
				} else {
					mClearImage.setVisibility(View.GONE);
				}
			}
		}, 3000);
	}

	public String getText() {
		return this.mEditText.getText().toString();
	}

	public void setText(String s) {
		this.mEditText.setText(s);
	}

	public void setInputType(int inputType) {
		this.mEditText.setInputType(inputType);
	}

	/**
	 * Changes only the EditText itself, not the clear or alert images.
	 */
	public void setVisible(int visibility) {
		this.mEditText.setVisibility(visibility);
	}

	public void postInvalidate() {
		this.mEditText.postInvalidate();
	}
}
