/*
 * Robolectric tests for game event tracking to Adjust and Facebook app events, the
 * runtime-permission request with its settings dialog, the native "cpp" login, switch and logout
 * path, and the toolbar commands. Adjust's tracked events and the Facebook logger's events are
 * global lists that grow across tests, so each test records their sizes first and examines only
 * the entries added after that. The permission test passes the request result back through
 * onRequestPermissionsResult itself, standing in for the game's activity.
 */
package com.draderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.draderen.engine.DraderenPlatform;
import com.draderen.event.Handle;
import com.draderen.event.UserLoginEvent;
import com.draderen.event.UserLogoutEvent;
import com.draderen.event.handler.EventHandler;
import com.draderen.example.UnityHost;
import com.draderen.manager.TrackManager;
import com.draderen.ui.origin.OriginalLoginActivity;
import com.draderen.utils.Debug;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Tracking, permissions, native callers, toolbar. */
@RunWith(RobolectricTestRunner.class)
public class TrackingPermissionNativeTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * Returns the event tokens of the Adjust events tracked from index from onward. For example,
     * if three events were already tracked, from is 3 and those three are skipped.
     */
    private static List<String> tokensFrom(int from) {
        List<String> tokens = new ArrayList<String>();
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        for (AdjustEvent e : events.subList(from, events.size())) {
            tokens.add(e.getEventToken());
        }
        return tokens;
    }

    @Test
    public void gameEventsReachAdjustAndFacebook() {
        // The sizes are taken before the host starts, because starting it already tracks the open
        // event, open01.
        int adjust = Adjust.getTrackedEvents().size(), facebook = AppEventsLogger.getLoggedEvents().size();
        UnityHost host = UnityHost.start(null);
        host.run("login");
        host.run("tutorial");
        host.run("firstPurchase time first=1700000000");
        host.run("trackLevel 7");
        // open, login (RegisterUserHandler), tutorial and first purchase, by their tags in DraderenSDK.xml
        assertEquals(Arrays.asList("open01", "login1", "tutor1", "fptime"), tokensFrom(adjust));
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        // The first=1700000000 argument of the firstPurchase command ends up as the only partner
        // parameter of the last Adjust event.
        assertEquals(Collections.singletonMap("first", "1700000000"), events.get(events.size() - 1).getPartnerParameters());
        List<Bundle> fb = AppEventsLogger.getLoggedEvents().subList(facebook, AppEventsLogger.getLoggedEvents().size());
        // Only the tutorial and the level reach Facebook, so the four Adjust events give two
        // Facebook entries.
        assertEquals(2, fb.size());
        assertEquals("fb_mobile_tutorial_completion", fb.get(0).getString("_eventName"));
        assertEquals(1, fb.get(0).getInt("fb_success"));
        assertEquals("fb_mobile_level_achieved", fb.get(1).getString("_eventName"));
        assertEquals("7", fb.get(1).getString("fb_level"));

        // no first-purchase map, and an event Adjust has no tag for: nothing is tracked
        int tracked = Adjust.getTrackedEvents().size();
        DraderenPlatform.getInstance().getAdditionalManager().firstPurchaseUserInfo(host.game(), null);
        // LEVEL_UNKNOWN has no Adjust tag, so tracking it adds no event.
        DraderenPlatform.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent("LEVEL_UNKNOWN"));
        assertEquals(tracked, Adjust.getTrackedEvents().size());
    }

    @Test
    public void deniedPermissionLeadsThroughTheSettingsBackToTheRequest() {
        UnityHost host = UnityHost.start(null);
        // a game that needs the camera passes it to init; the request goes to its activity
        DraderenPlatform.init(host.game(), new String[]{CAMERA}, null);
        host.settle();
        ShadowActivity game = shadowOf(host.game());
        ShadowActivity.PermissionsRequest asked = game.getLastRequestedPermission();
        // The request carries the code 9999 and names the camera permission that was passed to
        // init.
        assertEquals(9999, asked.requestCode);
        assertEquals(CAMERA, asked.requestedPermissions[0]);
        // The shadow application has not granted the camera yet, so the check fails.
        assertFalse(DraderenPlatform.getInstance().checkPermission(new String[]{CAMERA}));

        // the player denies: the game's activity hands the result on; the settings dialog shows
        DraderenPlatform.getInstance().onRequestPermissionsResult(9999, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        // A dialog window now sits above the game's decor view.
        assertNotSame(host.game().getWindow().getDecorView(), host.window());
        String message = ((TextView) host.window().findViewById(android.R.id.message)).getText().toString();
        // The dialog text names the app, taken from R.string.app_name.
        assertTrue(message, message.contains(host.game().getString(R.string.app_name)));
        host.run("tap button1"); // "Setting": the app settings open and come back
        assertSame(host.game().getWindow().getDecorView(), host.window());
        // Returning from the settings makes a new request object, which again asks for the camera.
        assertNotSame(asked, game.getLastRequestedPermission());
        assertEquals(CAMERA, game.getLastRequestedPermission().requestedPermissions[0]);

        // Once the shadow application grants the camera, checkPermission reports it as held.
        shadowOf(host.game().getApplication()).grantPermissions(CAMERA);
        assertTrue(DraderenPlatform.getInstance().checkPermission(new String[]{CAMERA}));
    }

    @Test
    public void nativeCallersLogInSwitchAndLogOutWithoutHandlers() {
        UnityHost host = UnityHost.start(null);
        final List<Object> events = new ArrayList<Object>();
        DraderenPlatform.getInstance().registerEventHandler(new EventHandler() {
            @Handle(UserLoginEvent.class)
            private void onLogin(UserLoginEvent e) {
                // The user is null-checked because a failed login event may arrive without one.
                events.add("login " + e.getResult() + " " + (e.getUser() == null ? null : e.getUser().getUserType()));
            }

            @Handle(UserLogoutEvent.class)
            private void onLogout(UserLogoutEvent e) {
                events.add("logout " + e.getResult());
            }
        });
        // Logging out with nobody logged in gives result 1, the first entry below.
        host.run("cpp logout"); // nobody logged in yet
        host.run("cpp login");
        host.run("cpp logout");
        // The trace runs: a failed logout (1), a guest login of type movga_guest (0), then a
        // successful logout (0).
        assertEquals(Arrays.asList("logout 1", "login 0 movga_guest", "logout 0"), events);
        host.run("cpp switch");
        assertTrue(host.top() instanceof OriginalLoginActivity);
        // The native path sends no messages to the game.
        assertTrue(host.messages().toString(), host.messages().isEmpty());
    }

    @Test
    public void toolbarShowAndHideOnlyLogThatThereIsNone() {
        UnityHost host = UnityHost.start(null);
        // LOG_FLAG is static and turns on SDK logging, so the toolbar messages reach ShadowLog
        // under the DraderenSDK tag.
        Debug.LOG_FLAG = true;
        host.run("toolbar hide");
        host.run("toolbar show");
        int said = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DraderenSDK")) {
            said += item.msg.equals("Do Not Support ToolBar.") ? 1 : 0;
        }
        // One log line for hide and one for show gives 2, and no window is added above the game.
        assertEquals(2, said);
        assertSame(host.game().getWindow().getDecorView(), host.window());
    }
}
