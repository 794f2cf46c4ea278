package com.draderen.ui.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.draderen.R;

/**
 * A check box made of a click area and an image: each click on the area flips the state, shows it
 * in the image and tells the listener (there is no CompoundButton, so its first argument is null).
 */
public class CheckBoxWrapper {

	protected ImageView mCheckImage;
	protected boolean mChecked;
	protected CompoundButton.OnCheckedChangeListener mListener;

	public CheckBoxWrapper(View clickArea, ImageView checkImage, boolean checked) {
		this.mCheckImage = checkImage;
		this.mChecked = checked;
		showState();
		clickArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChecked = !mChecked;
				showState();
				if (mListener != null) {
					mListener.onCheckedChanged(null, mChecked);
				}
			}
		});
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.mListener = listener;
	}

	private void showState() {
		mCheckImage.setImageResource(mChecked ? R.drawable.draderen_checkbox_checked
				: R.drawable.draderen_checkbox_normal);
	}
}
