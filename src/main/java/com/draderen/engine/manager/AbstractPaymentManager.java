package com.draderen.engine.manager;

import android.app.Activity;

import com.draderen.engine.controller.DraderenController;
import com.draderen.event.PaymentEvent;
import com.draderen.event.handler.PaymentHandler;
import com.draderen.manager.PaymentManager;

import java.lang.ref.SoftReference;

/**
 * Shared payment flow for the billing modules. requestPay registers the optional handler, keeps
 * the activity and calls doPay; the module reports the outcome through the notify methods, which
 * dispatch a PaymentEvent.
 */
public abstract class AbstractPaymentManager implements PaymentManager {

    protected SoftReference<Activity> activityRef;

    /**
     * The activity given to requestPay: it forwards onActivityResult, so purchase flows start from
     * it. Falls back to the controller's context like AbstractUserManager.
     */
    protected Activity getActivityContext() {
        if(activityRef == null || activityRef.get() == null) {
            return (Activity) DraderenController.getInstance().getContext();
        }
        return activityRef.get();
    }

    @Override
    public void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler) {
        activityRef = new SoftReference<>(activity);
        if(handler != null){
            DraderenController.getInstance().getEventManager().registerEventHandler(handler);
        }
        doPay(request);
    }

    protected abstract void doPay(PaymentManager.PaymentRequest request);

    protected void notifyPaySuccess(String orderId, String productId, String gameExtra) {
        dispatch(new PaymentEvent(PaymentEvent.SUCCESS, orderId, productId, gameExtra));
    }

    protected void notifyCancelPay() {
        dispatch(new PaymentEvent(PaymentEvent.USER_CANCEL, null, null, null));
    }

    protected void notifyUserTokenUnavailable() {
        dispatch(new PaymentEvent(PaymentEvent.USER_TOKEN_UNAVAILABLE, null, null, null));
    }

    protected void notifyPayFailed() {
        dispatch(new PaymentEvent(PaymentEvent.FAILED, null, null, null));
    }

    private void dispatch(PaymentEvent event) {
        DraderenController.getInstance().getEventManager().dispatchEvent(event);
    }
}
