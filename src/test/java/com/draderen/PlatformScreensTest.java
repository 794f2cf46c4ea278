/*
 * Robolectric tests that drive a game host through text commands and user-manager calls, then
 * check what the platform's screens and handlers send back. Each test starts a UnityHost, triggers
 * a friend-list, pre-login, payment, share or login flow, and calls settle so queued work finishes
 * before it asserts. The assertions read strings that the anonymous handlers record in order, and
 * check which activity ends up on top. Facebook sign-in lives in static state, so it is cleared
 * after every test to keep one test's account out of the next.
 */
package com.draderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;

import com.draderen.engine.DraderenPlatform;
import com.draderen.event.Handle;
import com.draderen.event.PaymentEvent;
import com.draderen.event.UserLoginEvent;
import com.draderen.event.UserLogoutEvent;
import com.draderen.event.handler.EventHandler;
import com.draderen.event.handler.OnceEventHandler;
import com.draderen.event.handler.PaymentHandler;
import com.draderen.event.handler.PreLoginHandler;
import com.draderen.event.handler.ThiredPlatFormHandler;
import com.draderen.example.UnityHost;
import com.draderen.manager.PaymentManager;
import com.draderen.ui.payment.PaymentActivity;
import com.draderen.ui.share.ShareActivity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Friend list, pre-login, web payment page, share screen, the game's event handlers. */
@RunWith(RobolectricTestRunner.class)
public class PlatformScreensTest {
    /**
     * Every callback of platformHandler and of the pre-login handler appends one string here, so
     * assertions index by call order: the first flow's result is at 0 and the second's at 1. JUnit
     * makes a new test instance per test, so the list starts empty each time.
     */
    private final List<String> heard = new ArrayList<String>();

    /**
     * LoginManager and AccessToken hold the signed-in account statically, so a test that never
     * calls startSignedInToFacebook would otherwise inherit the token from an earlier test.
     */
    @After
    public void signOutOfFacebook() {
        LoginManager.setAccount(null, null, null, null);
        AccessToken.setCurrentAccessToken(null);
    }

    /** What a game's ThiredPlatFormHandler hears. */
    private ThiredPlatFormHandler platformHandler() {
        // Maps each outcome to a fixed string. onSuccess prefixes "success " (8 characters), which
        // the friend-list test strips off with substring(8) to reach the JSON data.
        return new ThiredPlatFormHandler() {
            protected void onSuccess(String data) {
                heard.add("success " + data);
            }

            protected void onFailed() {
                heard.add("failed");
            }

            protected void onPlatformDisabled() {
                heard.add("disabled");
            }

            protected void onPlatformNotSupport() {
                heard.add("not supported");
            }

            protected void onCancel() {
                heard.add("cancel");
            }
        };
    }

    /**
     * Signs the host into Facebook with a fixed account and token through the host's account
     * command, without going through an SDK login.
     */
    private UnityHost startSignedInToFacebook() {
        UnityHost host = UnityHost.start(null);
        host.run("account facebook 9001 Ann ann@example.com fbtoken9001");
        return host;
    }

    @Test
    public void friendListComesFromTheServerWithTheFacebookToken() throws Exception {
        UnityHost host = startSignedInToFacebook();
        // Asks for the Facebook friend list. settle lets the server round trip complete, so heard
        // holds exactly one result when it is read.
        DraderenPlatform.getInstance().getUserManager().getPlatFormFriendList(host.game(), "Facebook", 1, 10, platformHandler());
        host.settle();
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("success "));
        // heard[0] is "success " followed by the server's JSON; dropping those 8 characters leaves
        // an object whose total is 0.
        assertEquals(0, new JSONObject(heard.get(0).substring(8)).getInt("total"));
        // Facebook was asked only for the token: nobody was logged in on the way
        assertNull(DraderenPlatform.getInstance().getUserManager().getActiveUser());

        // A platform name other than Facebook goes to onPlatformNotSupport, which lands in
        // heard[1].
        DraderenPlatform.getInstance().getUserManager().getPlatFormFriendList(host.game(), "Twitter", 1, 10, platformHandler());
        host.settle();
        assertEquals("not supported", heard.get(1));
    }

    @Test
    public void preLoginPassesTheScannedCodeToTheServer() throws Exception {
        UnityHost host = UnityHost.start(null);
        PreLoginHandler handler = new PreLoginHandler() {
            protected void onSuccess(String data) {
                heard.add(data);
            }

            protected void onFailed() {
                heard.add("failed");
            }

            protected void onCancel() {
                heard.add("cancel");
            }
        };
        // The server answer echoes the user type and the value parsed from the scanned code, so
        // "session=a1b2" comes back as session "a1b2".
        DraderenPlatform.getInstance().getUserManager().preLogin(host.game(), "movga", "session=a1b2", handler);
        host.settle();
        JSONObject answer = new JSONObject(heard.get(0));
        assertEquals("movga", answer.getString("type"));
        assertEquals("a1b2", answer.getString("session"));

        // no user type: the server refuses it
        DraderenPlatform.getInstance().getUserManager().preLogin(host.game(), "", "session=a1b2", handler);
        host.settle();
        assertEquals("failed", heard.get(1));
    }

    @Test
    public void paymentPageResultLinksBecomePaymentEvents() {
        UnityHost host = UnityHost.start(null);
        final List<Object> results = new ArrayList<Object>();
        PaymentHandler handler = new PaymentHandler() {
            protected void onUserTokenUnavailable() {
                results.add("token unavailable");
            }

            protected void onUserCancel() {
                results.add("cancel");
            }

            protected void onServerError() {
                results.add("server error");
            }

            protected void onPaymentSuccess(PaymentEvent event) {
                results.add(event.getOrderId() + " " + event.getProductId());
            }

            protected void onPaymentFailed() {
                results.add("failed");
            }
        };
        // Registered before the page opens, so the result link raised later has a handler to
        // reach.
        DraderenPlatform.getInstance().registerEventHandler(handler);
        host.run("paypage DR1001 gems_100");
        assertTrue(host.top() instanceof PaymentActivity);
        WebView page = (WebView) host.top().findViewById(R.id.draderen_payment_webview);
        // The page address is built from the draderen.host system property, and the order id from
        // the paypage command is passed as sid.
        assertEquals("https://pay." + System.getProperty("draderen.host") + "/mobile/pay/select?sid=DR1001", page.getUrl());
        // A mummutsdk link loaded in the page is taken as the result. pay_success produces one
        // PaymentEvent carrying the order and product ids given to paypage, and the page closes
        // back to the game.
        host.run("link mummutsdk://pay_success");
        assertEquals(Arrays.asList("DR1001 gems_100"), results);
        assertSame(host.game(), host.top());

        // The second flow registers the handler again before opening its own page.
        DraderenPlatform.getInstance().registerEventHandler(handler);
        host.run("paypage DR1002 gems_100");
        // pay_fail reaches onPaymentFailed, recorded at index 1 after the first success.
        host.run("link mummutsdk://pay_fail");
        assertEquals("failed", results.get(1));
        assertSame(host.game(), host.top());
    }

    @Test
    public void shareScreenSharesTheLinkOnFacebookAndBackCancels() {
        UnityHost host = startSignedInToFacebook();
        DraderenPlatform.getInstance().registerEventHandler(platformHandler());
        // The quoted text is a single argument and becomes the message prefilled in the share
        // screen's edit text.
        host.run("sharescreen https://draderen.com/idle-express \"Play with me\"");
        assertTrue(host.top() instanceof ShareActivity);
        assertEquals("Play with me", ((EditText) host.top().findViewById(R.id.draderen_share_edittext)).getText().toString());
        // Tapping share reports onSuccess with null data, which the handler records as "success
        // null", and the share screen closes.
        host.run("tap draderen_share_sharebtn");
        assertEquals(Arrays.asList("success null"), heard);
        assertSame(host.game(), host.top());

        DraderenPlatform.getInstance().registerEventHandler(platformHandler());
        host.run("sharescreen https://draderen.com/idle-express \"Play with me\"");
        // Back on the share screen reports onCancel and returns to the game.
        host.run("back");
        assertEquals("cancel", heard.get(1));
        assertSame(host.game(), host.top());
    }

    @Test
    public void paymentPageCarriesTheGameExtraAndOpensWithoutItsRequest() {
        UnityHost host = UnityHost.start(null);
        final List<PaymentEvent> paid = new ArrayList<PaymentEvent>();
        PaymentHandler handler = new PaymentHandler() {
            protected void onUserTokenUnavailable() {
            }

            protected void onUserCancel() {
            }

            protected void onServerError() {
            }

            protected void onPaymentSuccess(PaymentEvent event) {
                paid.add(event);
            }

            protected void onPaymentFailed() {
            }
        };
        DraderenPlatform.getInstance().registerEventHandler(handler);
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId("gems_100");
        request.setGameExtra("chest=7");
        // The request, with its game extra, is set in the static holder before the activity
        // starts; the intent itself carries only the order id.
        PaymentActivity.requestHolder = request;
        host.game().startActivity(new Intent(host.game(), PaymentActivity.class).putExtra("order_id", "DR3001"));
        host.settle();
        host.run("link mummutsdk://pay_success");
        // The game extra set on the request comes back on the success event.
        assertEquals("chest=7", paid.get(0).getGameExtr());

        // opened again from its intent alone, as Android restores it in a new process
        DraderenPlatform.getInstance().registerEventHandler(handler);
        // This start carries only a new intent extra; the order id asserted below is the one from
        // this intent, DR3002.
        host.game().startActivity(new Intent(host.game(), PaymentActivity.class).putExtra("order_id", "DR3002"));
        host.settle();
        host.run("link mummutsdk://pay_success");
        assertEquals("DR3002", paid.get(1).getOrderId());
        assertSame(host.game(), host.top());
    }

    @Test
    public void shareScreenKeepsItsRequestWhenRecreated() {
        UnityHost host = startSignedInToFacebook();
        host.run("sharescreen https://draderen.com/idle-express \"Play with me\"");
        // recreate tears the activity down and builds a new instance, so the message must come
        // from state the activity keeps across recreation.
        host.top().recreate(); // a configuration change
        host.settle();
        // The message is read from the window attached last, the one belonging to the recreated
        // screen.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        EditText message = windows.get(windows.size() - 1).findViewById(R.id.draderen_share_edittext);
        assertEquals("Play with me", message.getText().toString());
    }

    @Test
    public void gameHandlersHearTheEventsOfTheirHandleMethods() {
        UnityHost host = UnityHost.start(null);
        final List<String> game = new ArrayList<String>();
        // The handler methods are private and tied to their events only by @Handle, and the test
        // shows they are called.
        EventHandler handler = new EventHandler() {
            @Handle(UserLoginEvent.class)
            private void onLogin(UserLoginEvent e) {
                game.add("login " + e.getResult() + " " + e.getUser().getUserId());
            }

            @Handle(UserLogoutEvent.class)
            private void onLogout(UserLogoutEvent e) {
                game.add("logout " + e.getResult());
            }
        };
        // A once-handler hears the first login and is then used up, so a later login does not
        // reach it.
        OnceEventHandler once = new OnceEventHandler() {
            @Handle(UserLoginEvent.class)
            private void onLogin(UserLoginEvent e) {
                game.add("once");
            }
        };
        DraderenPlatform.getInstance().registerEventHandler(handler);
        DraderenPlatform.getInstance().registerEventHandler(once);
        host.run("login");
        String userId = DraderenPlatform.getInstance().getUserManager().getActiveUser().getUserId();
        // The active user's id also appears in the messages the host passes to the game.
        assertTrue(host.messages().toString().contains(userId));
        host.run("logout");
        // Login reaches the plain handler first and then the once-handler, and logout follows;
        // both results are 0.
        assertEquals(Arrays.asList("login 0 " + userId, "once", "logout 0"), game);

        // unregistered, and the once-handler used up: the game hears nothing more
        DraderenPlatform.getInstance().unRegisterEventHandler(handler);
        // The plain handler is unregistered and the once-handler is spent, so this login adds
        // nothing and the size stays at 3.
        host.run("login");
        assertEquals(3, game.size());
    }
}
