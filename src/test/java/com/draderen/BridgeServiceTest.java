/*
 * Drives the bridge through UnityHost, which takes text commands through run and records each
 * outgoing callback as a line in messages(). The tests check those lines and the Facebook screens
 * the SDK launches. Before each test, start clears the Facebook and Google accounts, resets
 * StandInBillingService and adds an ActivityMonitor that captures intents aimed at
 * FacebookActivity, so every test begins signed out and unpaid. Because sent returns the last
 * matching line, a test can run the same command twice and read the newer answer.
 */
package com.draderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.android.vending.billing.StandInBillingService;
import com.draderen.example.UnityHost;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Unity bridge (MainActivity): getCurrency, share, invite, doPay, device ids and getSkuDetails,
 * played as Unity and the player do.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeServiceTest {
    /**
     * Started last in start, after the sign-in and billing state has been cleared.
     */
    private UnityHost host;
    /** The Facebook screens (share, game request, login) the SDK asked for, in order. */
    private final List<Intent> facebook = new ArrayList<Intent>();

    @Before
    public void start() {
        // Clears any Facebook or Google account left by an earlier test; the account and login
        // commands in the tests set them again.
        LoginManager.setAccount(null, null, null, null);
        LoginManager.getInstance().logOut();
        GoogleSignIn.setAccount(null, null, null, null);
        // Billing starts unpaid, so doPay is cancelled unless a test sets paid; unpaid resets it
        // again so the flag does not leak into later tests.
        StandInBillingService.reset();
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().addMonitor(
                new Instrumentation.ActivityMonitor() {
                    @Override
                    public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                        // Keeps only launches of FacebookActivity; an intent with no explicit
                        // component is skipped, which also keeps getClassName from being called on
                        // null.
                        if (intent.getComponent() != null
                                && intent.getComponent().getClassName().equals(FacebookActivity.class.getName())) {
                            facebook.add(intent);
                        }
                        // Returning null lets the launch go on as usual instead of supplying a
                        // result.
                        return null;
                    }
                });
        // The host gets System.out only when the JVM runs with -Dverbose=true, and null otherwise.
        host = UnityHost.start(Boolean.getBoolean("verbose") ? System.out : null);
    }

    @After
    public void unpaid() {
        StandInBillingService.reset();
    }

    /** The message of the last Unity call of that name, or null. */
    private String sent(String method) {
        // Every line is scanned and a later match overwrites an earlier one, so after two
        // getCurrency calls the second reply is returned.
        String message = null;
        for (String line : host.messages()) {
            // The trailing space in the prefix stops a callback name from matching a longer name
            // that begins the same way.
            if (line.startsWith("ServiceManager " + method + " ")) {
                message = line.substring(("ServiceManager " + method + " ").length());
            }
        }
        return message;
    }

    private JsonObject json(String method) {
        // If the callback was never sent, parseString gets null and throws, so callers use this
        // only where a reply is expected.
        return JsonParser.parseString(sent(method)).getAsJsonObject();
    }

    private String lastFacebook(String extra) {
        // Reads from the newest captured intent; with none captured it throws, which is why
        // callers that expect no screen check isEmpty first.
        return facebook.get(facebook.size() - 1).getStringExtra(extra);
    }

    @Test
    public void getCurrencyFailsForNobodyThenGivesTheUsersInfo() {
        host.run("getCurrency");
        // With nobody logged in, the bridge answers on the failure callback with an empty JSON
        // object.
        assertEquals("{}", sent("CALLBACK_CURRENCY_FAILED"));
        host.run("login");
        // Binds game user 43 on server s3 to the logged-in account; the next reply lists it first
        // under game_infos.
        host.run("binddingGameUser s3 hero 43");
        host.run("getCurrency");
        JsonObject info = json("CALLBACK_CURRENCY_SUCESS");
        // The currency info's user_id must equal the userId from the login callback.
        assertEquals(json("CALLBACK_LOGIN_SUC").get("userId"), info.get("user_id"));
        assertEquals("43", info.getAsJsonArray("game_infos").get(0).getAsJsonObject().get("game_user_id").getAsString());
    }

    @Test
    public void shareSharesTheLinkOnlyWithAFacebookUser() {
        host.run("share App Caption Data Message Description Second https://example.com/p.png https://example.com/x");
        // Nobody is signed in to Facebook yet, so either no screen opened or it carried no link.
        assertTrue(facebook.isEmpty() || lastFacebook("link") == null);
        // signed in to Facebook on the way: the share goes on with the given link
        host.run("account facebook fb8 Fay fay@example.com fbtoken8");
        host.run("share App Caption Data Message Description Second https://example.com/p.png https://example.com/x");
        assertEquals("https://example.com/x", lastFacebook("link"));
    }

    @Test
    public void inviteSendsTheGameRequestOrIsCancelled() {
        host.run("account facebook fb9 Fay fay@example.com fbtoken9");
        host.run("invite Title Text extra");
        // The success callback carries an empty string, not "{}".
        assertEquals("", sent("CALLBACK_INVITE_SUCESS"));
        assertEquals("Title", lastFacebook("title"));
        assertEquals("Text", lastFacebook("message"));
        // the player signed out of Facebook: the game request screen is left without sending
        LoginManager.getInstance().logOut();
        host.run("invite Title Text extra");
        // CANCLE is the bridge's own spelling and has to match exactly.
        assertEquals("{}", sent("CALLBACK_INVITE_CANCLE"));
    }

    @Test
    public void doPayUnpaidIsCancelledAndNeedsALogin() {
        host.run("doPay idleexpress_gold_01 0.99 100 USD s1 hero 42 extra");
        // Without a login, doPay stops before billing and reports the user as unavailable.
        assertEquals("{}", sent("CALLBACK_PAY_USERUNAVAILABLE"));
        host.run("login");
        host.run("doPay idleexpress_gold_01 0.99 100 USD s1 hero 42 extra");
        assertEquals("{}", sent("CALLBACK_PAY_CANCLE"));
        // An unpaid purchase must produce no success callback at all.
        assertNull(sent("CALLBACK_PAY_SUCESS"));
    }

    @Test
    public void doPayPaidIsVerifiedByTheServer() {
        host.run("login");
        // Makes the billing service report a completed purchase for the next doPay.
        StandInBillingService.paid = true;
        host.run("doPay idleexpress_gold_04 4.99 500 USD s1 hero 42 paid-extra");
        // The success message holds only the product id and the game extra, in that key order.
        assertEquals("{\"ProductId\":\"idleexpress_gold_04\",\"GameExtra\":\"paid-extra\"}", sent("CALLBACK_PAY_SUCESS"));
        boolean paidOrder = false;
        // The order id is not known here, so every order on the game server is scanned; the unique
        // extra picks out this purchase, and its status must be paid.
        for (JsonObject order : GameServer.start().orders.values()) {
            paidOrder |= order.toString().contains("paid-extra") && "paid".equals(order.get("status").getAsString());
        }
        assertTrue(paidOrder);
    }

    @Test
    public void getDeviceAdidAndOs() {
        host.run("getDeviceADID");
        // 36 characters of lowercase hex and dashes, the text form of a UUID.
        assertTrue(sent("CALLBACK_DIVICE_ADID_SUCESS").matches("[0-9a-f-]{36}"));
        host.run("getDeviceOS");
        assertEquals(Build.VERSION.RELEASE, sent("CALLBACK_DIVICE_ANDROIDOS_SUCESS"));
    }

    @Test
    public void getSkuDetailsGivesStorePricesAndSkipsUnknownIds() {
        // no_such_product is unknown to the store, so it is left out and only one item comes back.
        host.run("getSkuDetails idleexpress_gold_03 no_such_product");
        JsonArray items = json("OnStorePriceFormatSuccess").getAsJsonArray("shopPriceFormatItems");
        assertEquals(1, items.size());
        assertEquals("{\"ShopPriceCurrencyCode\":\"USD\",\"ShopPriceValue\":2.99,\"ShopPriceFormatter\":\"$2.99\","
                + "\"ShopPriceProductId\":\"idleexpress_gold_03\"}", items.get(0).toString());
    }
}
