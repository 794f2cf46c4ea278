/*
 * Gives one purchase a single callback: AbstractPaymentManager.requestPay registers the handler,
 * and the billing module's notify calls dispatch PaymentEvents to it. As a OnceEventHandler it is
 * removed by EventManagerImpl before onPayment runs for the first PaymentEvent, so even a code
 * this switch ignores uses up the registration.
 */
package com.draderen.event.handler;

import com.draderen.engine.controller.DraderenController;
import com.draderen.event.Handle;
import com.draderen.event.PaymentEvent;

public abstract class PaymentHandler implements OnceEventHandler {

	/**
	 * Kept private: EventManagerImpl finds it through the Handle annotation on this superclass and
	 * makes it accessible, so subclasses only implement the abstract callbacks.
	 */
	@Handle(PaymentEvent.class)
	private void onPayment(PaymentEvent event) {
		// Codes are the constants of PaymentEvent, 0 to 4. The progress dialog closes before
		// every callback; other codes are ignored.
		switch (event.getResult()) {
		case PaymentEvent.SUCCESS:
			DraderenController.getInstance().closeProgressDialog();
			onPaymentSuccess(event);
			break;
		case PaymentEvent.USER_CANCEL:
			DraderenController.getInstance().closeProgressDialog();
			onUserCancel();
			break;
		case PaymentEvent.USER_TOKEN_UNAVAILABLE:
			DraderenController.getInstance().closeProgressDialog();
			onUserTokenUnavailable();
			break;
		case PaymentEvent.FAILED:
			DraderenController.getInstance().closeProgressDialog();
			onPaymentFailed();
			break;
		case PaymentEvent.SERVER_ERROR:
			DraderenController.getInstance().closeProgressDialog();
			onServerError();
			break;
		}
	}

	/**
	 * 用户登录凭证失效
	 */
	protected abstract void onUserTokenUnavailable();

	/**
	 * 用户取消支付
	 */
	protected abstract void onUserCancel();

	/**
	 * 服务器错误
	 */
	protected abstract void onServerError();

	/**
	 * 支付成功
	 */
	protected abstract void onPaymentSuccess(PaymentEvent paymentEvent);

	/**
	 * 支付失败
	 */
	protected abstract void onPaymentFailed();
}
