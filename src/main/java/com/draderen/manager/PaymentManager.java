/*
 * Defines what a billing module offers the game and the order data it takes. The game fills a
 * PaymentRequest through its setters and passes it to requestPay. Because requestPay returns
 * nothing, the outcome reaches the game only as a PaymentEvent on the handler, while getSkuDetails
 * returns its answer directly. The request is a plain mutable holder that does no checks on its
 * values.
 */
package com.draderen.manager;

import android.app.Activity;

import com.draderen.event.handler.PaymentHandler;
import com.draderen.utils.NotProguard;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Purchases. requestPay registers the handler (if not null), which then receives the PaymentEvent.
 */
public interface PaymentManager extends NotProguard {

	/**
	 * 支付
	 */
	void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler);

	/**
	 * 商品价格信息, 每个商品一个JSONObject; 查询失败返回null
	 */
	ArrayList<JSONObject> getSkuDetails(ArrayList<String> productIdList);

	/**
	 * One order as the game asks for it. CreateOrderRequest sends every field; it reads extraMap by
	 * reflection and sends it as extra_data when it is not null.
	 */
	public static class PaymentRequest {
		private String productId;
		private String productName;
		private String productDescription;
		/**
		 * The price is a float, so it is not exact: 0.99f widened to double reads
		 * 0.9900000095367432, and exact cents come only after rounding.
		 */
		private float amount;
		private int gameCoinAmount;
		/**
		 * Starts at 1, and this class has no setter for it, so getCount returns 1 for every
		 * request.
		 */
		private int count = 1;
		private String currency;
		private String serverId;
		private String gameUsername;
		private String gameUserId;
		private String gameExtra;
		private HashMap<String, Object> extraMap;

		public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getProductDescription() {
			return productDescription;
		}

		public float getAmount() {
			return amount;
		}

		/**
		 * Keeps the value as given, with no range check, so a zero or negative price passes
		 * through to the module unchanged.
		 */
		public void setAmount(float amount) {
			this.amount = amount;
		}

		public int getGameCoinAmount() {
			return gameCoinAmount;
		}

		public void setGameCoinAmount(int gameCoinAmount) {
			this.gameCoinAmount = gameCoinAmount;
		}

		public int getCount() {
			return count;
		}

		public String getCurrency() {
			return currency;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public String getServerId() {
			return serverId;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public String getGameUsername() {
			return gameUsername;
		}

		public void setGameUsername(String gameUsername) {
			this.gameUsername = gameUsername;
		}

		public String getGameUserId() {
			return gameUserId;
		}

		public void setGameUserId(String gameUserId) {
			this.gameUserId = gameUserId;
		}

		public String getGameExtra() {
			return gameExtra;
		}

		public void setGameExtra(String gameExtra) {
			this.gameExtra = gameExtra;
		}
	}
}
