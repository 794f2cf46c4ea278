/*
 * Builds a horizontal login choice button, an icon followed by a label, entirely in code. Callers
 * set the icon and text first and then call creatView, which styles this layout, sets its own
 * layout params and adds the icon and then the text. Values set after creatView are not shown,
 * because the child views copy them only at creation.
 */
package com.draderen.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderen.R;
import com.draderen.ui.views.interfac.CreatBtnIn;

public class ChooseLoginButtonView extends LinearLayout implements
		CreatBtnIn {

	private Context context;
	private CharSequence buttonText;
	private Drawable imageIcon;

	public ChooseLoginButtonView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void setImageIcon(Drawable imageIcon) {
		this.imageIcon = imageIcon;
	}

	@Override
	public void setText(CharSequence text) {
		this.buttonText = text;
	}

	@Override
	public void creatView() {
		setStyle();
		Resources resources = getResources();
		// setParams must run first, since it sets this view's params and returns the horizontal
		// margin that becomes the icon's size; adding the icon before the text puts it on the
		// left.
		createImageView(resources, setParams(resources));
		addView(createTextView());
	}

	// 设置ImafeView及整个布局的参数
	private float setParams(Resources resources) {
		// 获取布局高度与边距
		float singleHeight = resources
				.getDimension(R.dimen.draderen_layout_value_60);
		float padding = resources
				.getDimension(R.dimen.draderen_layout_value_45);

		// 支持Padding
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				(int) singleHeight);
		params.rightMargin = params.leftMargin = (int) padding;
		params.bottomMargin = params.topMargin = (int) singleHeight / 6;
		this.setLayoutParams(params);
		// The same horizontal margin is reused as the icon's width and height.
		return padding;
	}

	// 创建TextView
	private TextView createTextView() {
		TextView textView = new TextView(context);
		textView.setText(buttonText);
		// Text is 13sp black; it is added without params, so the LinearLayout default wrap-content
		// params apply.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		textView.setTextColor(context.getResources().getColor(
				android.R.color.black));
		return textView;
	}

	// 创建图标及参数设置
	private void createImageView(Resources resources, float padding) {
		ImageView imageView = new ImageView(context);
		float imagePadding = resources
				.getDimension(R.dimen.draderen_layout_value_20);
		// A square icon of side padding, with value_20 margins on both sides and value_8 inner
		// padding; FIT_CENTER scales the drawable into the remaining space.
		LayoutParams params = new LayoutParams((int) padding, (int) padding);
		params.leftMargin = params.rightMargin = (int) imagePadding;
		imageView.setLayoutParams(params);
		imageView.setImageDrawable(imageIcon);
		int imageViewPadding = (int) resources.getDimension(R.dimen.draderen_layout_value_8);
		imageView.setPadding(imageViewPadding, imageViewPadding,
				imageViewPadding, imageViewPadding);

		imageView.setScaleType(ScaleType.FIT_CENTER);

		addView(imageView);
	}

	private void setStyle() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBackgroundResource(R.drawable.draderen_choose_login_bg_select);
		// Made clickable as part of styling, before any caller attaches a listener.
		this.setClickable(true);
		this.setPadding(0, 0, 0, 0);
		this.setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	public View getView() {
		// Callers reach the real view through the interface and add it to parents with this.
		return this;
	}

}
