package com.draderen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the server's maintenance text, passed under System_Maintain_Content_Key
 * (PingbackOpenRequest starts it when the open pingback reports maintenance).
 */
public class SystemMaintenanceActivity extends Activity {

	public static final String System_Maintain_Content_Key = "System_Maintain_Content_Key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText(getIntent().getStringExtra(System_Maintain_Content_Key));
		setContentView(textView);
	}
}
