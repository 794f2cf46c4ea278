/*
 * Exercises EventManagerImpl directly, without Robolectric. Anonymous handlers with annotated
 * private methods append to a shared log, events are dispatched and the log is compared. JUnit
 * builds a new instance for each test method, so each test gets a new manager and an empty log.
 * The cases cover finding @Handle methods up the class chain and by event supertype, one-shot
 * handlers, registering and dispatching from inside a handler, and keeping a throwing handler from
 * stopping the others.
 */
package com.draderen;

import static org.junit.Assert.assertEquals;

import com.draderen.engine.manager.impl.EventManagerImpl;
import com.draderen.event.Event;
import com.draderen.event.Handle;
import com.draderen.event.PaymentEvent;
import com.draderen.event.UserLogoutEvent;
import com.draderen.event.handler.EventHandler;
import com.draderen.event.handler.OnceEventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** EventManagerImpl: which @Handle methods an event reaches, once-handlers, re-entrance, failures. */
public class EventDispatchTest {
    private final EventManagerImpl events = new EventManagerImpl();
    private final List<String> log = new ArrayList<String>();

    private static PaymentEvent payment() {
        // The game extra is empty; only the event's type matters here.
        return new PaymentEvent(PaymentEvent.SUCCESS, "order-1", "gold_01", "");
    }

    /** Like the SDK's abstract handlers: the @Handle method is private in the superclass. */
    private abstract class PaymentListener implements EventHandler {
        @Handle(PaymentEvent.class)
        private void onPayment(PaymentEvent event) {
            log.add("payment");
        }
    }

    @Test
    public void privateHandleMethodsOfTheHandlerAndItsSuperclassGetTheEventsTheirTypeAccepts() {
        events.registerEventHandler(new PaymentListener() {
            // Event.class as the annotation's type matches any event, so both dispatches reach
            // onAny.
            @Handle(Event.class)
            private void onAny(Event event) {
                log.add("any " + event.getClass().getSimpleName());
            }
        });
        events.dispatchEvent(payment());
        events.dispatchEvent(new UserLogoutEvent(0, null));
        // Sorting removes any dependence on the order in which the two methods are called.
        Collections.sort(log);
        assertEquals(Arrays.asList("any PaymentEvent", "any UserLogoutEvent", "payment"), log);
    }

    @Test
    public void aOnceHandlerIsRemovedAfterTheFirstEventItHandlesOnly() {
        events.registerEventHandler(new OnceEventHandler() {
            @Handle(PaymentEvent.class)
            private void onPayment(PaymentEvent event) {
                log.add("once");
            }
        });
        events.registerEventHandler(new PaymentListener() {
        });
        // The logout event does not match the once-handler's method, so the handler stays
        // registered for the first payment.
        events.dispatchEvent(new UserLogoutEvent(0, null));
        events.dispatchEvent(payment());
        events.dispatchEvent(payment());
        // once appears a single time, while the plain listener logs both payments.
        assertEquals(Arrays.asList("once", "payment", "payment"), log);
    }

    @Test
    public void aHandlerMayRegisterAndDispatchWhileItIsCalled() {
        final EventHandler logout = new EventHandler() {
            @Handle(UserLogoutEvent.class)
            private void onLogout(UserLogoutEvent event) {
                log.add("logout");
            }
        };
        events.registerEventHandler(new OnceEventHandler() {
            @Handle(PaymentEvent.class)
            private void onPayment(PaymentEvent event) {
                log.add("payment");
                // Inside a dispatch: the handler registered here still gets the nested logout, and
                // the nested payment reaches no one, so the log ends with a single logout.
                events.registerEventHandler(logout);
                events.dispatchEvent(new UserLogoutEvent(0, null));
                events.dispatchEvent(payment());
            }
        });
        events.dispatchEvent(payment());
        assertEquals(Arrays.asList("payment", "logout"), log);
    }

    @Test
    public void aThrowingHandlerOrANullRegistrationDoesNotStopTheOthers() {
        // A null registration has to be ignored and must not break the dispatch below.
        events.registerEventHandler(null);
        events.registerEventHandler(new EventHandler() {
            @Handle(PaymentEvent.class)
            private void onPayment(PaymentEvent event) {
                throw new IllegalStateException("game bug");
            }
        });
        events.registerEventHandler(new PaymentListener() {
        });
        events.dispatchEvent(payment());
        // The listener still logs its payment although another handler threw.
        assertEquals(Collections.singletonList("payment"), log);
    }
}
