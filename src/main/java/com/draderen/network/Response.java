package com.draderen.network;

import org.json.JSONObject;

/**
 * Callback of a Request. It runs on the network worker thread.
 */
public abstract class Response {

	public abstract void onResponse(Result result);

	/**
	 * The outcome of a request: code is the server's "ret" (0 success, negative errors) or a client
	 * code of NetworkCode; data is the server's "data" object, or null.
	 */
	public static class Result {
		private int code;
		private JSONObject data;

		public Result(int code, JSONObject data) {
			this.code = code;
			this.data = data;
		}

		public int getCode() {
			return code;
		}

		public JSONObject getData() {
			return data;
		}
	}
}
