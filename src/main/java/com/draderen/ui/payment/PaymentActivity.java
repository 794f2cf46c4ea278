/*
 * Shows a payment page in a WebView and turns its outcome into a single PaymentEvent for the
 * controller's event manager. onCreate marks a payment as pending, builds the view and loads the
 * selection page for the order id passed in the intent. The close button, the back key, special
 * scheme links caught by the WebViewClient and page load errors all end in one of the three notify
 * methods. Those methods dispatch at most once per screen, clear the static requestHolder and
 * finish the activity, so the caller must set requestHolder before starting this activity to carry
 * the product id and extra.
 */
package com.draderen.ui.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draderen.R;
import com.draderen.engine.controller.Constants;
import com.draderen.engine.controller.DraderenController;
import com.draderen.event.PaymentEvent;
import com.draderen.manager.PaymentManager;
import com.draderen.utils.Debug;

@SuppressLint("SetJavaScriptEnabled")
public class PaymentActivity extends Activity {

	// 仅在生命周期内有效
	public static PaymentManager.PaymentRequest requestHolder;

	private WebView webView;

	/**
	 * Taken from the "order_id" intent extra, sent as the sid query parameter and returned in the
	 * success event.
	 */
	private String orderIdHolder;

	private String productIdHolder;

	private String gameExtra;
	/** 是否有payment callback回调需要执行 */
	private boolean pendingPayment = false;

	// 根据当前地址获取支付页面地址
	private String getPaymentHostAddress() {
		String address;
		// Debug builds use the "test." subdomain of HOST_ADDRESS, and all other builds use "pay.".
		if (DraderenController.GAME_DEBUG) {
			address = "https://" + "test." + Constants.HOST_ADDRESS;
		} else {
			address = "https://" + "pay." + Constants.HOST_ADDRESS;
		}
		return address;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 竖屏启动 */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Set before initWebView so that an error during the first page load can still dispatch a
		// failure.
		pendingPayment = true;
		initWebView();
	}

	/** 支付成功回调 */
	private void notifyPaymentSuccess() {
		// Only the first outcome is reported, e.g. a load error arriving after a success link
		// dispatches nothing more.
		if (pendingPayment) {
			pendingPayment = false;
			DraderenController
					.getInstance()
					.getEventManager()
					.dispatchEvent(
							new PaymentEvent(PaymentEvent.SUCCESS,
									orderIdHolder, productIdHolder,gameExtra));
		}
		// Cleared and finished even when no event was dispatched.
		requestHolder = null;
		finish();
	}

	/** 支付失败回调 */
	private void notifyPaymentFailed() {
		if (pendingPayment) {
			pendingPayment = false;
			DraderenController
					.getInstance()
					.getEventManager()
					.dispatchEvent(
							new PaymentEvent(PaymentEvent.FAILED, null,
									null,null));
		}
		requestHolder = null;
		finish();
	}

	/** 支付取消回调 */
	private void notifyPaymentCancel() {
		if (pendingPayment) {
			pendingPayment = false;
			DraderenController
					.getInstance()
					.getEventManager()
					.dispatchEvent(
							new PaymentEvent(PaymentEvent.USER_CANCEL, null,
									null,null));
		}
		requestHolder = null;
		finish();
	}

	// 初始化webview
	private void initWebView() {
		setContentView(R.layout.draderen_payment_view);
		webView = (WebView) findViewById(R.id.draderen_payment_webview);
		findViewById(R.id.draderen_payment_closebtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notifyPaymentCancel();
					}
				});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(false);
		// The initial scale depends on screen density and is applied before the first load.
		adapteInitialScale();
		webView.setFocusable(true);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Scheme links end the payment, and every other URL is loaded in this same
				// WebView; returning true tells the WebView the client handled it.
				if (handleSevengaScheme(url)) {
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			private boolean handleSevengaScheme(String url) {
				// An empty URL is not a scheme link, so it falls through to loadUrl.
				if (TextUtils.isEmpty(url)) {
					return false;
				}
				if (url.startsWith("mummutsdk://back_to_app")) {
					notifyPaymentCancel();
					return true;
				} else if (url.startsWith("mummutsdk://pay_success")) {
					notifyPaymentSuccess();
					return true;
				} else if (url.startsWith("mummutsdk://pay_fail")) {
					notifyPaymentFailed();
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Debug.w("onReceivedError");
				Debug.w("errorCode = " + errorCode);
				Debug.w("description = " + description);
				Debug.w("failingUrl = " + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any reported load error ends the payment as failed.
				notifyPaymentFailed();
			}

		});
		Intent intent = getIntent();
		orderIdHolder = intent.getStringExtra("order_id");
		// Without a request, the product id and extra stay null and the success event carries
		// nulls for them.
		if (requestHolder != null) {
			productIdHolder = requestHolder.getProductId();
			gameExtra = requestHolder.getGameExtra();
		}
		webView.setVisibility(View.VISIBLE);
		String url = getPaymentHostAddress() + "/mobile/pay/select" + "?"
				+ "sid=" + orderIdHolder;
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// The back key counts as a user cancel; super is not called, so finishing comes from
		// notifyPaymentCancel.
		notifyPaymentCancel();
	}

	@SuppressWarnings("deprecation")
	private void adapteInitialScale() {
		// For example, densityDpi 320 (xhigh) gives scale 150, 240 (high) gives 100, and 160 gives
		// 75.
		int density = getResources().getDisplayMetrics().densityDpi;
		if (density >= DisplayMetrics.DENSITY_XHIGH) {
			webView.setInitialScale(150);
		} else if (density >= DisplayMetrics.DENSITY_HIGH) {
			webView.setInitialScale(100);
		} else {
			webView.setInitialScale(75);
		}
	}
}
