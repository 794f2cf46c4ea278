/*
 * Sends an order status update to the pay host's update_order endpoint and passes the server's
 * answer to two abstract hooks. A subclass is created with an order id and one of the status
 * codes. The constructor sets the address and parameters, adds session and app details, and
 * registers a response handler. When the request completes, a result code of zero calls
 * onUpdateOrderSuccess with the result data, and any other code calls onUpdateOrderFailed.
 */
package com.draderen.network;

import com.draderen.engine.controller.DraderenController;
import com.draderen.entity.User;
import com.draderen.utils.DraderenString;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

public abstract class UpdateOrderRequest extends DraderenRequest {
	/**
	 * Status codes are sent as a decimal string in the status parameter, so SUCCESS travels as
	 * "3".
	 */
	public static final int FAILED = 1;
	public static final int CANCEL = 2;
	public static final int SUCCESS = 3;

	public UpdateOrderRequest(String activeMovgaOrderId, int tradeStatus) {
		this(activeMovgaOrderId, tradeStatus, null);
	}

	public UpdateOrderRequest(String activeMovgaOrderId, int tradeStatus,
			Map<String, String> data) {
		setRequestAddress(NetworkUtil.getHostAddress("pay")
				+ "/api/pay/update_order");
		logUtil.inputText("UpdateOrderRequest-----" + getRequestAddress());
		addParam("movga_order_id", activeMovgaOrderId);
		addParam("status", "" + tradeStatus);
		// Extra parameters are optional, and a null map adds nothing. Each entry is added after
		// the order id and status and before the session and app fields.
		if (data != null) {
			Set<Entry<String, String>> ets = data.entrySet();
			Iterator<Entry<String, String>> iterator = ets.iterator();
			while (iterator.hasNext()) {
				Entry<String, String> item = iterator.next();
				addParam(item.getKey(), item.getValue());
			}
		}
		showProgressDialog = false; // 不显示转菊花

		logUtil.inputText("UpdateOrderRequest---active user--"
				+ DraderenController.getInstance() + "---"
				+ DraderenController.getInstance().getUserSession() + "---"
				+ DraderenController.getInstance().getUserSession().getActiveUser());

		User activeUser = DraderenController.getInstance().getUserSession()
				.getActiveUser();
		addParam("sdk_version", DraderenController.configVerison);
		// With no active user the server gets "-1" as the user id.
		addParam("user_id", activeUser == null ? "-1" : activeUser.getUserId());
		addParam("app_id", DraderenController.getInstance().getAppId());
		addParam("channel_id", DraderenController.getInstance().getChannelId());

		logUtil.inputText("UpdateOrderRequest----sdk_version some-"
				+ (activeUser == null ? "-1" : activeUser.getUserId())
				+ "--------");

		loadingString = DraderenString.network_loading_pay;

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				// Zero is the only success code. Every other value goes to the failure hook, along
				// with the common message looked up for that code.
				int errorCode = result.getCode();
				if (errorCode == 0) {
					logUtil.inputText("UpdateOrderRequest--class---update order  sucess");

					onUpdateOrderSuccess(result.getData());

				} else {
					logUtil.inputText("UpdateOrderRequest--class---update order  error"
							+ result.getCode());
					onUpdateOrderFailed(errorCode,
							NetworkUtil.getCommonErrorMessage(errorCode));
				}
			}
		});
	}

	/**
	 * Called with the data part of a result whose code is zero.
	 */
	protected abstract void onUpdateOrderSuccess(JSONObject data);

	protected abstract void onUpdateOrderFailed(int errorCode, String msg);
}
