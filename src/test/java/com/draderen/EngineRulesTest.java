/*
 * Checks the engine's rules against a Robolectric activity: reading DraderenRunConfig from the
 * shipped asset and from a hand-built asset package, routing PaymentEvent codes through the
 * controller's event manager, the account table in DBHelper, and the SharedPreferences user cache.
 * setUp runs DraderenController.init with the shipped config before each test. The later tests
 * reach the event manager, the database and the login notification through
 * DraderenController.getInstance, so init has to come first.
 */
package com.draderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.draderen.engine.DraderenRunConfig;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.manager.impl.SharedPreferencesUserInfoCache;
import com.draderen.engine.thirdplatform.ThirdPlatformConfig;
import com.draderen.event.PaymentEvent;
import com.draderen.event.handler.PaymentHandler;
import com.draderen.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** DraderenRunConfig's XML, PaymentEvent codes to PaymentHandler, DBHelper's account list, the user info cache. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // The null second argument is passed as is; every test below goes through
        // DraderenController.getInstance.
        DraderenController.init(DraderenRunConfig.initFromXML(activity), null);
    }

    @Test
    public void shippedConfigIsReadWithItsPlatformsAndTrackers() throws Exception {
        DraderenRunConfig c = DraderenRunConfig.initFromXML(activity);
        // The ids are compared as strings, so every digit and the length must match exactly.
        assertEquals(Arrays.asList("1001", "10011", "2019052000100110"), Arrays.asList(c.getAppId(), c.getChannelId(), c.getSdk_version()));
        assertTrue(c.enableCheckVersion() && c.isSwitchuser() && !c.isDebug());
        assertEquals("Google", c.getExtraAttribute("billingModule"));
        List<String> platforms = new ArrayList<String>();
        for (ThirdPlatformConfig p : c.getThirdPlatformList()) {
            platforms.add(p.getName() + p.getParamMap());
        }
        // Platforms keep their order in the document; each name is joined to its parameter map's
        // toString.
        assertEquals(Arrays.asList("Facebook{appId=100000000000001}", "GoogleGame{}"), platforms);
        assertEquals(1, c.getTrackerList().size());
        assertEquals("Adjust", c.getTrackerList().get(0).getName());
        assertEquals("8HniEa+47O+2nJT04RS7sQ==", c.getTrackerList().get(0).getParamMap().get("appToken"));
        // The enabled attribute only decides whether an entry is kept and is not copied into its
        // parameters.
        assertFalse(c.getTrackerList().get(0).getParamMap().containsKey("enabled"));
        // the config is Serializable: it goes into an Intent or Bundle without its Context
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(c);
    }

    @Test
    public void partialConfigKeepsDefaultsAndDropsDisabledEntriesAndMalformedOneFails() throws Exception {
        // Builds a temporary zip with assets/ entries so an AssetManager can serve test XML as if
        // it came from a packaged app.
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/partial.xml"));
            // Facebook is disabled, GoogleGame is enabled with an upper-case TRUE, and the tracker
            // has no enabled attribute.
            zip.write(("<RunConfig appId=\"7\" checkVersion=\"yes\" screenOrientation=\"landscape\" locale=\"fr\">"
                    + "<ThirdPlatform><Facebook enabled=\"false\"/><GoogleGame enabled=\"TRUE\" k=\"v\"/></ThirdPlatform>"
                    + "<Tracker><Adjust appToken=\"t\"/></Tracker></RunConfig>").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("assets/malformed.xml"));
            // The Tracker element is never closed, so the parse has to fail.
            zip.write("<RunConfig appId=\"7\"><Tracker></RunConfig>".getBytes("UTF-8"));
        }
        // addAssetPath is not public API, so it is called by reflection on a new AssetManager
        // pointed at the zip.
        final AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only getAssets is replaced; everything else still comes from the activity.
        ContextWrapper context = new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };

        DraderenRunConfig c = DraderenRunConfig.initFromXML(context, "partial.xml");
        assertEquals("7", c.getAppId());
        assertNull(c.getAppKey());
        // checkVersion="yes" does not count as true, and the absent switchuser and debug default
        // to false.
        assertFalse(c.enableCheckVersion() || c.isSwitchuser() || c.isDebug());
        assertEquals(DraderenRunConfig.SCREEN_ORIENTATION_LANDSCAPE, c.getScreenOrientation());
        // Attributes the config has no field for, such as locale, can still be read through
        // getExtraAttribute.
        assertEquals("fr", c.getExtraAttribute("locale"));
        assertEquals(1, c.getThirdPlatformList().size());
        // The disabled Facebook entry is dropped, TRUE counts as enabled whatever its case, and
        // k=v passes through into the map.
        assertEquals("GoogleGame{k=v}", c.getThirdPlatformList().get(0).getName() + c.getThirdPlatformList().get(0).getParamMap());
        // The tracker has no enabled attribute and is not kept.
        assertTrue(c.getTrackerList().isEmpty());
        try {
            DraderenRunConfig.initFromXML(context, "malformed.xml");
            fail("a malformed config was read");
        } catch (RuntimeException e) {
            // A parse failure comes out as a RuntimeException with this exact message.
            assertEquals("Cannot init RunConfig from XML.", e.getMessage());
        }
    }

    @Test
    public void eachPaymentCodeReachesItsOwnCallback() {
        final List<String> calls = new ArrayList<String>();
        // Walks every code from SUCCESS to SERVER_ERROR and relies on them being consecutive ints;
        // the five callbacks expected below mean five codes.
        for (int code = PaymentEvent.SUCCESS; code <= PaymentEvent.SERVER_ERROR; code++) {
            // A new handler is registered each round, yet the expected list has one entry per
            // code, so handlers from earlier rounds must not answer later events.
            DraderenController.getInstance().getEventManager().registerEventHandler(new PaymentHandler() {
                protected void onPaymentSuccess(PaymentEvent e) {
                    calls.add("success " + e.getOrderId() + " " + e.getProductId() + " " + e.getGameExtr());
                }

                protected void onUserCancel() {
                    calls.add("cancel");
                }

                protected void onUserTokenUnavailable() {
                    calls.add("token unavailable");
                }

                protected void onPaymentFailed() {
                    calls.add("failed");
                }

                protected void onServerError() {
                    calls.add("server error");
                }
            });
            DraderenController.getInstance().getEventManager().dispatchEvent(new PaymentEvent(code, "order-1", "gold_01", "x"));
        }
        assertEquals(Arrays.asList("success order-1 gold_01 x", "cancel", "token unavailable", "failed", "server error"), calls);
    }

    @Test
    public void accountListKeepsTheFiveNewestAndALoginRefreshesAnAccount() {
        DBHelper db = DraderenController.getInstance().getDBHelper();
        // The times are a minute in the past and step by one millisecond, so t+1 is the oldest
        // login.
        long t = System.currentTimeMillis() - 60000;
        for (int i = 1; i <= 5; i++) {
            db.insertOrUpdate("player" + i, "pw" + i, "10" + i, "P" + i, "token" + i, "movga", t + i, 1);
        }
        // Logging player1 in again updates its row with a newer time and token and does not add a
        // duplicate.
        db.insertOrUpdate("player1", "pw1", "101", "P1", "token1b", "movga", t + 6, 1);
        // The sixth account goes past five, so the oldest by time is dropped: player2 at t+2,
        // since player1 moved to t+6.
        db.insertOrUpdate("player6", "pw6", "106", "P6", "token6", "movga", t + 7, 1);
        List<String> names = Arrays.asList(db.queryAllUserName());
        assertEquals(Arrays.asList("player1", "player3", "player4", "player5", "player6"), names);
        // player6 has the newest time, t+7.
        assertEquals("player6", db.queryLastestLoginAccount());
        // Logging player4 in again at t+8 makes it the newest login.
        db.insertOrUpdate("player4", "pw4", "104", "P4", "token4", "movga", t + 8, 1);
        assertEquals("player4", db.queryLastestLoginAccount());
        // Rows that were not updated keep their other fields.
        assertEquals("pw3", db.queryPasswordByName("player3"));
    }

    @Test
    public void accountsAreDeletedByNameAndGuestsByType() {
        DBHelper db = DraderenController.getInstance().getDBHelper();
        long t = System.currentTimeMillis() - 60000;
        db.insertOrUpdate("guest1", "g", "201", "G", "tg", "movga_guest", t, 1);
        db.insertOrUpdate("player1", "p", "202", "P", "tp", "movga", t + 1, 1);
        db.insertOrUpdate("player2", "q", "203", "Q", "tq", "movga", t + 2, 1);
        // deleteType removes every row of that type and deleteName removes one by name, which
        // leaves only player1, now also the latest login.
        db.deleteType("movga_guest");
        db.deleteName("player2");
        assertEquals(Arrays.asList("player1"), Arrays.asList(db.queryAllUserName()));
        assertEquals("player1", db.queryLastestLoginAccount());
    }

    @Test
    public void aGuestLoginIsCachedForTheNextLaunch() {
        // as ActivityManager's fast login hands it on: (username, password, userId, displayName, token, type, extra)
        DraderenController.getInstance().notifyNormalLoginSuccess("guest7", "gpw", "100007", "Guest 7", "tok7", "movga_guest", "{}");
        // A new cache over the application context reads what the login stored, as the next launch
        // would.
        SharedPreferencesUserInfoCache next = new SharedPreferencesUserInfoCache(activity.getApplicationContext());
        // For a guest login, the tourist id and token repeat the user id and login token.
        assertEquals(Arrays.asList("guest7", "gpw", "100007", "Guest 7", "tok7", "movga_guest", "100007", "tok7"),
                Arrays.asList(next.getUsername(), next.getPassword(), next.getUserId(), next.getDisplayName(),
                        next.getLoginToken(), next.getUsertype(), next.getTouristUserId(), next.getTouristLoginToken()));
    }
}
