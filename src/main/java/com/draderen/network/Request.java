/*
 * Mutable description of one HTTP call: method, address, parameters and response handler, plus
 * lifecycle flags. The setters return the same object so calls can be chained.
 */
package com.draderen.network;

import com.draderen.engine.controller.DraderenController;

import java.util.HashMap;
import java.util.Map;

public class Request {
	protected String requestMethod;
	protected String requestAddress;
	protected Map<String, String> paramMap;
	protected Response response;
	/**
	 * The three flags are volatile so that a client thread and the caller see each other's writes.
	 */
	protected volatile boolean interrupted; // 是否被中断
	protected volatile boolean finished; // 是否已经运行结束
	protected volatile boolean processing; // 是否正在运行

	public Request() {
		interrupted = false;
		processing = false;
		finished = false;
		paramMap = new HashMap<String, String>();
		// POST is the default unless setRequestMethod changes it.
		requestMethod = RequestMethod.POST;
	}

	public Request setRequestAddress(String address) {
		requestAddress = address;
		return this;
	}

	/**
	 * A repeated name replaces the earlier value.
	 */
	public Request addParam(String name, String value) {
		paramMap.put(name, value);
		return this;
	}

	public Request setResponse(Response response) {
		this.response = response;
		return this;
	}

	public Request setRequestMethod(String method) {
		this.requestMethod = method;
		return this;
	}

	public boolean isInterrupted() {
		return interrupted;
	}	

	public boolean isFinished() {
		return finished;
	}

	public boolean isProcessing() {
		return processing;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public String getRequestAddress() {
		return requestAddress;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public Response getResponse() {
		return response;
	}

	/**
	 * Hands this request to the controller's shared client in whatever async mode that client
	 * currently has.
	 */
	public void connect() {
		DraderenController.getInstance().getClient().connect(this);
	}

	/**
	 * Clears all three flags so the same request object can be sent again.
	 */
	public void reset() {
		interrupted = false;
		finished = false;
		processing = false;
	}

	/**
	 * Only sets the flag; stopping the work is left to the code that checks isInterrupted.
	 */
	public void interrupt() {
		interrupted = true;
	}

	protected void onConnectStart() {
		processing = true;
	}

	/**
	 * Marks the request as no longer running and as finished, so isFinished stays true until
	 * reset.
	 */
	protected void onConnectStop() {
		processing = false;
		finished = true;
	}
}
