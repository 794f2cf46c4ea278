/*
 * Robolectric tests that drive OriginalLoginActivity's account screens through UnityHost, as a
 * player would. Commands run on the host stand for the player ("tap", "type", "back") or for Unity
 * ("login", "switchLogin"). The results are read from the shown views, the latest toast, the
 * messages the host records toward Unity, the controller's user session and the GameServer's
 * records. toTouristScreen and register bring the screens to a known stage. Views with an id name
 * are found through view and text. Views built at run time are found by their text and clicked
 * through tap, which waits out the tap guard and the stage flip.
 */
package com.draderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.draderen.engine.DraderenPlatform;
import com.draderen.engine.controller.DraderenController;
import com.draderen.entity.User;
import com.draderen.event.Handle;
import com.draderen.event.UserLoginEvent;
import com.draderen.event.handler.BindEmailHandler;
import com.draderen.event.handler.EventHandler;
import com.draderen.example.UnityHost;
import com.draderen.manager.PaymentManager;
import com.draderen.ui.origin.OriginalLoginActivity;
import com.draderen.ui.payment.PaymentActivity;
import com.facebook.login.LoginManager;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The account screens of OriginalLoginActivity, played as the player does. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Set by each test through UnityHost.start; view, text, last and tap all read its window or
     * messages, so they need a started host.
     */
    private UnityHost host;

    /** Unity logs in (a guest), then asks to switch: the tourist screen opens. */
    private void toTouristScreen() {
        // null is the argument BridgeAccountTest passes when the verbose property is off.
        host = UnityHost.start(null);
        // Per BridgeAccountTest, a first login with nothing saved makes a guest account, so the
        // tourist screen below shows that guest.
        host.run("login");
        host.run("switchLogin");
    }

    /** Registration as a player does it, from the tourist screen: register, then log in now. */
    private void register(String name, String email) {
        // From the tourist screen this goes to the account login stage and then to registration.
        host.run("tap touristlogin_draderen_login");
        host.run("tap login_to_register_btn");
        host.run("type register_username_edittext " + name);
        // Every registered account gets this same password; later tests log in or check the
        // password with it.
        host.run("type register_password_edittext secret1");
        host.run("type register_email_edittext " + email);
        // The terms row must be ticked before the register button is tapped; the caller then taps
        // "login now" or checks the outcome.
        host.run("tap guest_register_rules_layout");
        host.run("tap register_register_btn");
    }

    @Test
    public void guestLogsInOnTheChooseScreen() throws InterruptedException {
        host = UnityHost.start(null);
        // a first start with nothing saved: the login request opens the choose-login screen
        DraderenController.getInstance().getActivityManager().requestLogin(host.game());
        host.settle();
        // Back closes the choose screen without a login: no login activity is left on top and no
        // user is active.
        host.run("back");
        assertFalse(host.top() instanceof OriginalLoginActivity);
        assertNull(DraderenController.getInstance().getUserSession().getActiveUser());

        DraderenController.getInstance().getActivityManager().requestLogin(host.game());
        // A second request opens the choose screen again, because nothing was saved by the
        // cancelled one.
        host.settle();
        // The guest button is found by its shown text, since it has no id name that view could
        // look up.
        tap(viewWithText(getString(R.string.draderen_guestlogin_text)));
        User user = DraderenController.getInstance().getUserSession().getActiveUser();
        assertEquals("movga_guest", user.getUserType());
        // The guest's display name is also written to the database as its latest login account.
        assertEquals(user.getDisplayName(), DraderenController.getInstance().getDBHelper().queryLastestLoginAccount());
        assertFalse(host.top() instanceof OriginalLoginActivity);
    }

    @Test
    public void savedAccountsListOnTheTouristScreen() {
        toTouristScreen();
        // The guest's name is read before registering, while it is still the account the tourist
        // screen shows.
        String guest = text("touris_login_username_edittext");
        register("saved1", "s1@example.com");
        host.run("tap registersuccess_loginnow_btn");
        // After "login now", switchLogin shows the tourist screen again, now with the newly
        // registered account in the username field.
        host.run("switchLogin");
        assertEquals("saved1", text("touris_login_username_edittext"));
        host.run("tap tourist_login_username_clear");
        // With the field cleared, the dropdown fills it with the earlier guest account.
        host.run("tap dropdown_textview");
        assertEquals(guest, text("touris_login_username_edittext"));
        // Tapping the tourist screen logs in the shown account, and Unity gets a switch-user
        // success naming the guest.
        host.run("tap draderen_fragment_tourist_login");
        assertTrue(last().startsWith("ServiceManager CALLBACK_SWITCH_USER_SUCESS {\"userId\":\"")
                && last().contains("\"displayName\":\"" + guest + "\""));
    }

    @Test
    public void accountLoginChecksFieldsAndPassword() {
        toTouristScreen();
        register("player2", "p2@example.com");
        host.run("tap registersuccess_loginnow_btn");
        host.run("switchLogin");
        host.run("tap touristlogin_draderen_login");
        // Both fields are still empty, so only the username-blank toast appears and nothing is
        // sent.
        host.run("tap login_login_btn");
        assertEquals(getString(R.string.draderen_username_blank), ShadowToast.getTextOfLatestToast());
        host.run("type login_username_edittext player2");
        host.run("type login_password_edittext wrong1");
        host.run("tap login_login_btn");
        // A wrong password gets a toast ending in the server's code in brackets.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(-104)"));
        host.run("type login_password_edittext secret1");
        // The message count is taken here to show that the correct login sends exactly one message
        // to Unity.
        int before = host.messages().size();
        host.run("tap login_login_btn");
        assertEquals(before + 1, host.messages().size());
        assertTrue(last().startsWith("ServiceManager CALLBACK_SWITCH_USER_SUCESS")
                && last().contains("\"displayName\":\"player2\",") && last().contains("\"userType\":\"movga\""));
    }

    @Test
    public void registerThenLogInNow() {
        toTouristScreen();
        String guest = text("touris_login_username_edittext");
        // Registering under the guest's own name gets a toast ending in (-107). The other fields
        // keep their values, so only the username is retyped below.
        register(guest, "p3@example.com");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(-107)"));
        host.run("type register_username_edittext player3");
        host.run("tap register_register_btn");
        // The success stage names the account that was just created.
        assertTrue(text("registersuccess_message").contains("player3"));
        host.run("tap registersuccess_loginnow_btn");
        assertTrue(last().startsWith("ServiceManager CALLBACK_SWITCH_USER_SUCESS")
                && last().contains("\"displayName\":\"player3\",") && last().contains("email_binding\\\":true"));
    }

    @Test
    public void restorePassword() {
        toTouristScreen();
        register("player4", "p4@example.com");
        host.run("tap registersuccess_loginnow_btn");
        host.run("switchLogin");
        host.run("tap touristlogin_draderen_login");
        host.run("tap login_to_restorepassword_btn");
        // An address that no account uses gets a toast ending in (-118), and the screen stays open
        // for another try.
        host.run("type restorepassword_username_edittext nobody@example.com");
        host.run("tap restorepassword_sure_btn");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(-118)"));
        host.run("type restorepassword_username_edittext p4@example.com");
        host.run("tap restorepassword_sure_btn");
        // GameServer.start() is read again, as elsewhere in these tests, to see the server's list
        // of password resets.
        assertTrue(GameServer.start().passwordResets.contains("p4@example.com"));
        assertEquals("p4@example.com", text("restorepasswordsuccess_message"));
    }

    @Test
    public void bindEmail() {
        host = UnityHost.start(null);
        host.run("login");
        // The handler records 0 on success, 1 on cancel and 2 on failure, so the list shows each
        // callback and its order.
        final List<Integer> results = new ArrayList<Integer>();
        // a guest has no account to bind to: UserManager.bindEmail opens the upgrade screen first
        DraderenPlatform.getInstance().getUserManager().bindEmail(host.game(), new BindEmailHandler() {
            @Override
            protected void onSuccess(String data) {
                results.add(0);
            }

            @Override
            protected void onFailed() {
                results.add(2);
            }

            @Override
            protected void onCancel() {
                results.add(1);
            }
        });
        host.settle();
        // The email field is left empty on purpose, to test the blank check first.
        host.run("type guest_upgrade_username_edittext player5");
        host.run("type guest_upgrade_password_edittext secret1");
        host.run("tap guest_upgrade_rules_layout");
        host.run("tap guest_upgrade_upgrade_btn");
        // The blank email is caught on screen with a toast, and no callback has fired yet.
        assertEquals(getString(R.string.draderen_email_blank), ShadowToast.getTextOfLatestToast());
        host.run("type guest_upgrade_email_edittext p5@example.com");
        host.run("tap guest_upgrade_upgrade_btn");
        // "[0]" means exactly one success and no failure or cancel, so the blank attempt did not
        // end the request.
        assertEquals("[0]", results.toString());
        assertFalse(host.top() instanceof OriginalLoginActivity);

        // the bind screen from the login screen checks the account first
        host.run("switchLogin");
        host.run("tap touristlogin_draderen_login");
        host.run("tap login_to_bindemail_btn");
        host.run("type bindemail_username_edittext player5");
        host.run("type bindemail_password_edittext wrong1");
        host.run("type bindemail_email_edittext q5@example.com");
        host.run("tap bindemail_sure_btn");
        // A wrong password is refused with the same (-104) ending as a wrong account login.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(-104)"));
    }

    @Test
    public void thirdPartyLoginButtons() throws InterruptedException {
        toTouristScreen();
        // tapIcon counts on the row ending in these icons, in this order.
        List<String> names = DraderenController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
        // Google with no account on the device: the sign-in is cancelled, the screen stays
        int before = host.messages().size();
        tapIcon(names.indexOf("GoogleGame"), names.size());
        host.run("tap swicht_sure_btn");
        assertEquals(before, host.messages().size());
        // The confirm button is still shown, so the switch screen stayed open after the cancel.
        assertTrue(view("swicht_sure_btn").isShown());

        LoginManager.setAccount("fb77", "Fay Book", "fay@example.com", "fbtoken77");
        // Return leaves the reminder that is still open from the Google attempt before the next
        // icon is tapped.
        host.run("tap swicht_reminding_return");
        tapIcon(names.indexOf("Facebook"), names.size());
        host.run("tap swicht_sure_btn");
        // The message itself is passed as the failure text, so a failed run shows what was sent.
        assertTrue(last(), last().startsWith("ServiceManager CALLBACK_SWITCH_USER_SUCESS")
                && last().contains("\"userType\":\"facebook\""));
    }

    @Test
    public void termsPageFromRegister() {
        toTouristScreen();
        host.run("tap touristlogin_draderen_login");
        host.run("tap login_to_register_btn");
        host.run("type register_username_edittext player6");
        host.run("tap guest_register_rules_tv");
        // The terms text opens a popup WebView, and its loaded URL is checked.
        WebView page = (WebView) view("popupwindow_webView");
        assertEquals("https://api.gamesdk.example/privacy", page.getUrl());
        host.run("back");
        // Back closes only the popup; the register stage and its typed username survive.
        assertEquals("player6", text("register_username_edittext"));
    }

    @Test
    public void guestButtonLogsInOnceAndSendsNoCancel() throws InterruptedException {
        host = UnityHost.start(null);
        final List<String> heard = new ArrayList<String>();
        DraderenPlatform.getInstance().registerEventHandler(new EventHandler() {
            @Handle(UserLoginEvent.class)
            private void onLogin(UserLoginEvent e) {
                // Each login event is recorded as its result and the user id, or null when no user
                // came with it.
                heard.add(e.getResult() + " " + (e.getUser() == null ? null : e.getUser().getUserId()));
            }
        });
        DraderenController.getInstance().getActivityManager().requestLogin(host.game());
        host.settle();
        tap(viewWithText(getString(R.string.draderen_guestlogin_text)));
        String guest = DraderenController.getInstance().getUserSession().getActiveUser().getUserId();
        // the account stays cached without its user type: the choose screen opens again and logs it in
        DraderenController.getInstance().getUserInfoCache().saveUsertype("");
        DraderenController.getInstance().getActivityManager().requestLogin(host.game());
        host.settle();
        tap(viewWithText(getString(R.string.draderen_guestlogin_text)));
        // Two taps gave two events with result 0 and the same guest id, so no event came from a
        // cancel or from a second login.
        assertEquals(Arrays.asList("0 " + guest, "0 " + guest), heard);
    }

    @Test
    public void stageFlipEndingWhileTheScreenIsCoveredShowsTheStageOnReturn() {
        toTouristScreen();
        host.run("tap touristlogin_draderen_login");
        host.run("tap login_to_register_btn");
        host.run("type register_username_edittext player10");
        host.run("type register_password_edittext secret1");
        host.run("type register_email_edittext p10@example.com");
        host.run("tap guest_register_rules_layout");
        // While this test holds the server's monitor, the server holds back its answer, so the
        // register answer can only arrive after the payment screen is up.
        GameServer server = GameServer.start();
        synchronized (server) { // the server answers only after another screen covers this one
            view("register_register_btn").performClick();
            // The payment screen is given a request before it is started over the login screen.
            PaymentActivity.requestHolder = new PaymentManager.PaymentRequest();
            host.game().startActivity(new Intent(host.game(), PaymentActivity.class).putExtra("order_id", "DR2001"));
            // One step lets the payment activity start while the answer is still held.
            host.step();
        }
        // Leaving the block releases the server, and settle lets the register answer arrive while
        // the screen is covered.
        host.settle();
        host.run("back");
        // Back uncovers the login screen, which must now show the success stage the answer led to.
        assertTrue(text("registersuccess_message").contains("player10"));
    }

    @Test
    public void restoreAnswerAfterTheScreenClosedIsDropped() {
        toTouristScreen();
        register("player11", "p11@example.com");
        host.run("tap registersuccess_loginnow_btn");
        host.run("switchLogin");
        host.run("tap touristlogin_draderen_login");
        host.run("tap login_to_restorepassword_btn");
        host.run("type restorepassword_username_edittext p11@example.com");
        GameServer server = GameServer.start();
        // The error report count is taken before the click, so any report raised by the late
        // answer would show.
        int reports = server.errorReports.size();
        synchronized (server) { // the server answers only after the screen has closed
            view("restorepassword_sure_btn").performClick();
            // The screen is closed while the server still holds its reset answer.
            host.top().finish();
            host.step();
        }
        host.settle();
        assertTrue(server.passwordResets.contains("p11@example.com"));
        // The reset still reaches the server, but the answer that comes back to the closed screen
        // adds no error report.
        assertEquals(reports, server.errorReports.size());
    }

    /**
     * The most recent message to Unity; an empty list makes get throw.
     */
    private String last() {
        List<String> m = host.messages();
        return m.get(m.size() - 1);
    }

    private static String getString(int id) {
        // Strings come from the controller's context, so they match the text the screens show.
        return DraderenController.getInstance().getContext().getString(id);
    }

    private View view(String idName) {
        // The id is resolved by name in the game's package. A missing name resolves to no view,
        // and the assertion then fails.
        int id = host.game().getResources().getIdentifier(idName, "id", host.game().getPackageName());
        View v = host.window().findViewById(id);
        // A view that exists but is hidden also fails, so each lookup checks the current stage as
        // well.
        assertTrue("no view " + idName, v != null && v.isShown());
        return v;
    }

    private String text(String idName) {
        // Fails with a cast error if the view is not a TextView.
        return ((TextView) view(idName)).getText().toString();
    }

    private View viewWithText(String text) {
        ArrayList<View> found = new ArrayList<View>();
        // The first of the views that findViewsWithText matches is taken, so a text shown twice
        // gives the first one found.
        host.window().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view shows " + text, found.isEmpty());
        return found.get(0);
    }

    /** Taps the i-th of n third-party icons at the end of the tourist screen's row. */
    private void tapIcon(int i, int n) throws InterruptedException {
        ViewGroup row = (ViewGroup) view("touristlogin_tplogin_layout");
        // The row may start with other children, so the index counts from its end: with 5 children
        // and n = 2, icon i = 1 is child 5 - 2 + 1 = 4.
        tap(row.getChildAt(row.getChildCount() - n + i));
    }

    /** Taps a view without an id name (built at run time): its own or its parent's click. */
    private void tap(View v) throws InterruptedException {
        Thread.sleep(1000); // OnMultiClickListener drops a tap within 1 s of the last one
        // The main looper's clock is also moved on by 1 s, besides the real sleep above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The climb stops at the first view with a click listener, or at the top of the view tree.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.settle();
        host.settle(); // the stage's flip animation runs on past the first quiet moment
    }
}
