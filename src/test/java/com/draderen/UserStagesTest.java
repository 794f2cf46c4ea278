/*
 * Drives the SDK through UnityHost under Robolectric, each test starting its own host. The first
 * test logs in, opens the update-user flow, fills the guest upgrade form and taps upgrade twice:
 * the first tap, without the terms ticked, must only show a toast and send Unity nothing, and the
 * second must send exactly one success callback that names the upgraded user type. The second test
 * calls preLogin directly with an empty type and expects only onFailed to have run once the host
 * settles. upgradeMessages narrows the host's recorded messages to those naming
 * CALLBACK_UPDATE_USER.
 */
package com.draderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draderen.engine.DraderenPlatform;
import com.draderen.event.handler.PreLoginHandler;
import com.draderen.example.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Guest upgrade's terms check and a failed pre-login, through MainActivity and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserStagesTest {

    /**
     * Joins only the recorded messages containing CALLBACK_UPDATE_USER, each followed by a
     * newline, so an empty string means no upgrade answer reached Unity and one line means exactly
     * one did.
     */
    private static String upgradeMessages(UnityHost host) {
        StringBuilder s = new StringBuilder();
        for (String m : host.messages()) {
            if (m.contains("CALLBACK_UPDATE_USER")) {
                s.append(m).append('\n');
            }
        }
        return s.toString();
    }

    @Test
    public void guestUpgradeIsRefusedUntilTheTermsAreTickedThenReachesTheServer() {
        UnityHost host = UnityHost.start(null);
        host.run("login");
        host.run("updateUser");
        host.run("tap draderen_bind_draderen");
        host.run("type guest_upgrade_username_edittext upgraded7");
        host.run("type guest_upgrade_password_edittext secret77");
        host.run("type guest_upgrade_email_edittext upgraded7@draderen.com");
        host.run("tap guest_upgrade_upgrade_btn");
        assertEquals("Please accept the terms of service.", ShadowToast.getTextOfLatestToast());
        // An empty string proves the refused tap sent Unity neither a success nor a failure
        // callback.
        assertEquals("", upgradeMessages(host));

        host.run("tap guest_upgrade_rules_layout");
        host.run("tap guest_upgrade_upgrade_btn");
        String answer = upgradeMessages(host);
        // Splitting "x\n" on newlines gives one element, so length 1 holds only when a single
        // matching message was recorded, and the prefix makes it the success one.
        assertTrue(answer, answer.startsWith("ServiceManager CALLBACK_UPDATE_USER_SUCESS ") && answer.split("\n").length == 1);
        // Unity hears of the upgraded account, not of the guest it was
        assertTrue(answer, answer.contains("\"userType\":\"movga\""));
    }

    @Test
    public void aFailedPreLoginReachesOnFailed() {
        UnityHost host = UnityHost.start(null);
        final List<String> calls = new ArrayList<String>();
        // no type: the server answers -5
        DraderenPlatform.getInstance().getUserManager().preLogin(host.game(), "", "code=1", new PreLoginHandler() {
            protected void onSuccess(String data) {
                calls.add("success " + data);
            }

            protected void onFailed() {
                calls.add("failed");
            }

            protected void onCancel() {
                calls.add("cancel");
            }
        });
        // The list is read only after settle, and it must hold "failed" alone, so a success or
        // cancel call also fails the test.
        host.settle();
        assertEquals(Collections.singletonList("failed"), calls);
    }
}
