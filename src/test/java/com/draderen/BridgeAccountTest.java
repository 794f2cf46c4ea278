/*
 * Robolectric tests of the Unity bridge commands, played through UnityHost as Unity and the player
 * would. Each test starts a host and runs bridge commands and screen taps. It then checks the
 * messages the host records toward Unity ("ServiceManager <method> <json>"), the controller's
 * events and cache, and what GameServer recorded. Before each test, noAccounts clears the Facebook
 * and Google test accounts, so a third-platform sign-in only succeeds where a test sets an
 * account. sent picks the last message of a method, and json parses it.
 */
package com.draderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draderen.engine.DraderenPlatform;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.manager.impl.ExceptionManagerImpl;
import com.draderen.event.Handle;
import com.draderen.event.UserLoginEvent;
import com.draderen.event.handler.EventHandler;
import com.draderen.example.UnityHost;
import com.draderen.ui.origin.OriginalLoginActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Unity bridge (MainActivity): init, login, updateUser, switchLogin, logout and binddingGameUser,
 * played as Unity and the player do.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeAccountTest {
    /**
     * Set by start in each test; sent and json read its message list.
     */
    private UnityHost host;

    @Before
    public void noAccounts() {
        // Both test accounts are cleared and Facebook is logged out, so earlier tests leave no
        // sign-in behind.
        LoginManager.setAccount(null, null, null, null);
        LoginManager.getInstance().logOut();
        GoogleSignIn.setAccount(null, null, null, null);
    }

    private void start() {
        // With the system property verbose set to true, the host's log goes to standard output.
        host = UnityHost.start(Boolean.getBoolean("verbose") ? System.out : null);
    }

    /** The message of the last Unity call of that name, or null. */
    private String sent(String method) {
        // The loop keeps overwriting, so the result is the last matching line, or null when none
        // matched.
        String message = null;
        for (String line : host.messages()) {
            // The prefix ends with a space, so a method whose name only begins with another's is
            // not matched by it.
            if (line.startsWith("ServiceManager " + method + " ")) {
                message = line.substring(("ServiceManager " + method + " ").length());
            }
        }
        return message;
    }

    private JsonObject json(String method) {
        // The method must have sent a message; with none, parsing the null from sent throws.
        return JsonParser.parseString(sent(method)).getAsJsonObject();
    }

    @Test
    public void initSendsOpenPingbackAndCatchesExceptions() {
        // The default handler is cleared first, so the check below shows that init installed a
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Pingbacks are counted before start, so this index points at the first one this start
        // sent.
        int pingbacks = GameServer.start().pingbacks.size();
        start();
        JsonObject open = GameServer.start().pingbacks.get(pingbacks);
        assertEquals("1001", open.get("app_id").getAsString());
        assertEquals("2019052000100110", open.get("sdk_version").getAsString());
        // A prefix check lets nested and anonymous classes of ExceptionManagerImpl pass too, since
        // their names start with its name.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName()
                .startsWith(ExceptionManagerImpl.class.getName()));
    }

    @Test
    public void loginMakesAGuestThenLogsInByTokenWithPrices() {
        start();
        host.run("login");
        String userId = json("CALLBACK_LOGIN_SUC").get("userId").getAsString();
        // A first login with nothing saved makes a guest, and the store price formats are sent to
        // Unity with it.
        assertEquals("movga_guest", json("CALLBACK_LOGIN_SUC").get("userType").getAsString());
        assertEquals(10, json("OnStorePriceFormatSuccess").getAsJsonArray("shopPriceFormatItems").size());
        // The list is cleared so that json reads the messages of the second login only.
        host.messages().clear();
        // Dialogs are counted first, so the one at this index is the first shown during the second
        // login.
        int dialogs = ShadowDialog.getShownDialogs().size();
        host.run("login");
        assertEquals(userId, json("CALLBACK_LOGIN_SUC").get("userId").getAsString());
        // the token login's loading dialog, with its switch button, is shown during the wait
        Dialog loading = ShadowDialog.getShownDialogs().get(dialogs);
        assertTrue(loading.findViewById(R.id.draderen_loginloading_switch_btn) != null);
    }

    @Test
    public void loginWithTheSavedGuestAccountButNoUserTypeLogsInOnce() {
        start();
        host.run("login");
        // The empty user type is set after the first login, so the second login has saved login
        // info but no type.
        DraderenController.getInstance().getUserInfoCache().saveUsertype("");
        final List<UserLoginEvent> logins = new ArrayList<UserLoginEvent>();
        // The handler is registered after the first login, so only events from the second are
        // counted.
        DraderenController.getInstance().getEventManager().registerEventHandler(new EventHandler() {
            @Handle(UserLoginEvent.class)
            private void onLogin(UserLoginEvent event) {
                logins.add(event);
            }
        });
        host.run("login");
        // One event shows the account is logged in once, not twice.
        assertEquals(1, logins.size());
        assertEquals(json("CALLBACK_LOGIN_SUC").get("userId").getAsString(), logins.get(0).getUser().getUserId());
    }

    @Test
    public void loginWithAStaleTokenShowsTheLoginScreenAndBackCancels() {
        start();
        host.run("login");
        String userId = json("CALLBACK_LOGIN_SUC").get("userId").getAsString();
        // The saved user keeps its id, but "stale" replaces the token that the next login sends.
        DraderenController.getInstance().getUserInfoCache().saveLoginInfo(userId, "guest", "stale");
        host.messages().clear();
        host.run("login");
        // The token login does not succeed, so the login screen opens instead.
        assertTrue(host.top() instanceof OriginalLoginActivity);
        host.run("back");
        assertEquals("{}", sent("CALLBACK_LOGIN_CANCLE"));
        // Back reports a cancel with an empty object, and no success follows.
        assertNull(sent("CALLBACK_LOGIN_SUC"));
    }

    @Test
    public void updateUserBindsFacebookOrCancels() {
        start();
        host.run("login");
        host.run("updateUser");
        // No Facebook account is set yet, so back from the upgrade screen reports a cancel.
        host.run("back");
        assertEquals("{}", sent("CALLBACK_UPDATE_USER_CANCLE"));
        // The host command sets the Facebook test account, as LoginManager.setAccount does.
        host.run("account facebook fb7 Fay fay@example.com fbtoken7");
        host.run("updateUser");
        host.run("tap draderen_bind_facebook");
        host.run("tap upgrade_sure_btn");
        JsonObject user = json("CALLBACK_UPDATE_USER_SUCESS");
        assertEquals("facebook", user.get("thirdPlatformName").getAsString());
        // Binding keeps the same user: the upgrade reports the userId from the login.
        assertEquals(json("CALLBACK_LOGIN_SUC").get("userId"), user.get("userId"));
    }

    @Test
    public void switchLoginLogsInTheSavedAccountOrCancels() {
        start();
        host.run("login");
        host.run("switchLogin");
        host.run("back");
        // Back from the switch screen reports a cancel with an empty object.
        assertEquals("{}", sent("CALLBACK_SWITCH_USER_CANCLE"));
        host.run("switchLogin");
        host.run("tap draderen_fragment_tourist_login");
        assertEquals(json("CALLBACK_LOGIN_SUC").get("userId"), json("CALLBACK_SWITCH_USER_SUCESS").get("userId"));
    }

    @Test
    public void logoutReportsTheUserThenNobody() {
        start();
        host.run("login");
        host.run("logout");
        // Logging out reports the same user JSON the login reported.
        assertEquals(json("CALLBACK_LOGIN_SUC"), json("CALLBACK_LOGINOUUT_SUCESS"));
        host.run("logout");
        // With nobody logged in, a second logout gets its own message with an empty object.
        assertEquals("{}", sent("CALLBACK_LOGINOUT_NOTLOGIN"));
    }

    @Test
    public void binddingGameUserSendsTheGameUserOnlyWhenLoggedIn() {
        start();
        int infos = GameServer.start().gameInfos.size();
        // Before any login the command adds nothing to the server's game info records.
        host.run("binddingGameUser s0 nobody 40");
        assertEquals(infos, GameServer.start().gameInfos.size());
        host.run("login");
        host.run("binddingGameUser s9 hero 42");
        JsonObject info = GameServer.start().gameInfos.get(infos);
        assertEquals(json("CALLBACK_LOGIN_SUC").get("userId"), info.get("user_id"));
        // The three command words arrive as the server id, the role name and the role id, in that
        // order.
        assertEquals("s9 hero 42", info.get("game_server_id").getAsString() + " "
                + info.get("game_user_name").getAsString() + " " + info.get("game_user_id").getAsString());
    }

    @Test
    public void updateUserReportsAFailedFacebookBind() {
        start();
        host.run("login");
        // the Facebook sign-in fails
        LoginManager.setAccount("fb5", "Fay", "fay@example.com", null);
        host.run("updateUser");
        host.run("tap draderen_bind_facebook");
        host.run("tap upgrade_sure_btn");
        assertEquals("{}", sent("CALLBACK_UPDATE_USER_FAILED"));
        // the server refuses the Facebook account
        host.messages().clear();
        // An empty token gets as far as the server, which refuses it; both cases report the same
        // failure.
        host.run("account facebook fb5 Fay fay@example.com \"\"");
        host.run("updateUser");
        host.run("tap draderen_bind_facebook");
        host.run("tap upgrade_sure_btn");
        assertEquals("{}", sent("CALLBACK_UPDATE_USER_FAILED"));
    }

    @Test
    public void updateUserBindingGoogleWithoutAnAccountFailsAndKeepsTheUser() {
        start();
        host.run("login");
        // The token is kept to show that the failed bind leaves the logged-in user as it was.
        String token = json("CALLBACK_LOGIN_SUC").get("token").getAsString();
        host.run("updateUser");
        host.run("tap draderen_bind_googlegame");
        host.run("tap upgrade_sure_btn");
        assertEquals("{}", sent("CALLBACK_UPDATE_USER_FAILED"));
        assertEquals(token, DraderenPlatform.getInstance().getUserManager().getActiveUser().getToken());
    }

    @Test
    public void switchLoginToAFacebookAccountTheServerRefusesFailsOnceAfterItsRetries() {
        start();
        host.run("login");
        final List<UserLoginEvent> failures = new ArrayList<UserLoginEvent>();
        DraderenController.getInstance().getEventManager().registerEventHandler(new EventHandler() {
            @Handle(UserLoginEvent.class)
            private void onLogin(UserLoginEvent event) {
                // Only events with result 2 are counted.
                if (event.getResult() == 2) {
                    failures.add(event);
                }
            }
        });
        // The monitor records each activity start that asks for the register stage. It returns
        // null, so every start still goes ahead.
        final List<Intent> registers = new ArrayList<Intent>();
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().addMonitor(
                new Instrumentation.ActivityMonitor() {
                    @Override
                    public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                        if ("MOVGA_REGISTER_STAGE".equals(intent.getStringExtra("IK_REQUEST_STAGE"))) {
                            registers.add(intent);
                        }
                        return null;
                    }
                });
        host.run("account facebook fb6 Fay fay@example.com \"\"");
        host.run("switchLogin");
        // "/1" picks child 1 of the third-platform row, where this test expects the Facebook icon.
        host.run("tap touristlogin_tplogin_layout/1");
        host.run("tap swicht_sure_btn");
        assertEquals("{}", sent("CALLBACK_SWITCH_USER_FAILED"));
        assertEquals(1, failures.size());
        // After the refusal, one failure event and one register-stage start are recorded, each
        // exactly once.
        assertEquals(1, registers.size());
    }
}
