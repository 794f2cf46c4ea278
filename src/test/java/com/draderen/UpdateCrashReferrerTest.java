/*
 * Robolectric tests for the update download service, the crash handler, install-referrer handling
 * and the maintenance screen, each run against a local GameServer started for the test instance.
 * setUp installs a recording default uncaught-exception handler before the host starts, so the
 * handler the SDK sets up later hands exceptions on to it; tearDown restores the previous handler
 * and clears the server's maintenance text and newer version. assertStopsWithoutInstall is shared
 * by the download tests: it runs DownloadService on an intent and waits for the service to stop
 * itself without starting an install.
 */
package com.draderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draderen.example.UnityHost;
import com.draderen.service.DownloadService;
import com.draderen.ui.SystemMaintenanceActivity;
import com.google.gson.JsonObject;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Update download, crash report, install referrer, maintenance screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCrashReferrerTest {
    /**
     * A new server for each test instance; tests change its public fields and read the reports,
     * referrers and pingbacks it collects.
     */
    private final GameServer server = GameServer.start();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects what the host prints, such as the intents it would open in another app.
     */
    private final ByteArrayOutputStream notes = new ByteArrayOutputStream();
    private final List<Throwable> handedOn = new ArrayList<Throwable>();
    /**
     * Saved in setUp and restored in tearDown, so the recorder does not outlive the test.
     */
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void setUp() {
        original = Thread.getDefaultUncaughtExceptionHandler();
        // the handler the SDK hands on to: records instead of ending the JVM
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        // The maintenance text and the newer version are reset, so the next test starts with no
        // maintenance screen and no update dialog.
        server.maintenanceText = null;
        server.setNewerVersion(0, null, null, null);
    }

    private UnityHost start() {
        return UnityHost.start(new PrintStream(notes, true));
    }

    @Test
    public void newerVersionIsDownloadedWithItsNotificationThenOfferedForInstall() throws Exception {
        // The server advertises version 2, named "2.0", with these bytes as the apk, so starting
        // the host brings up the new-version dialog.
        server.setNewerVersion(2, "2.0", "draderen-2.0.apk", "the new game".getBytes("UTF-8"));
        UnityHost host = start();
        host.run("tap button1"); // "Update" on the new-version dialog

        // The apk is saved under Download on external storage, using the file name the server
        // gave.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/draderen-2.0.apk");
        assertEquals("the new game", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // The progress notification is fetched by id 777, and its RemoteViews are inflated so the
        // file name shown on it can be read.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(777);
        View bar = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("draderen-2.0.apk", ((TextView) bar.findViewById(R.id.draderen_download_text)).getText().toString());
        // The install intent shows up in the host's printed notes instead of opening an installer.
        assertTrue(notes.toString(), notes.toString().contains("opens another app: Intent { act=android.intent.action.VIEW "
                + "dat=file:///... typ=application/vnd.android.package-archive"));
        assertTrue(host.game().isFinishing());
    }

    /**
     * The download runs off the main thread, so this polls up to 200 times at 50 ms, about 10 s,
     * for stopSelf. It then idles the main looper to run posted work and checks that no activity,
     * such as an installer, was started.
     */
    private void assertStopsWithoutInstall(Intent intent) throws InterruptedException {
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create();
        service.startCommand(0, 1);
        for (int i = 0; i < 200 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadOfAMissingFileStopsWithoutInstall() throws Exception {
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra("download_url", "https://api." + System.getProperty("draderen.host") + "/download/none.apk");
        assertStopsWithoutInstall(intent);
    }

    @Test
    public void downloadBrokenOffIsNotOfferedForInstall() throws Exception {
        // a server that sends the start of the file, then drops the connection
        final ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            @Override
            public void run() {
                try {
                    Socket s = dropping.accept();
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    // Reads the request headers up to the blank line that ends them.
                    while (!request.readLine().isEmpty()) {
                    }
                    // The chunk header 400 announces 0x400 = 1024 bytes, but only the 21 bytes of
                    // "the start of the game" follow before the socket closes, so the body is cut
                    // short.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + "400\r\nthe start of the game").getBytes("UTF-8"));
                    s.close();
                    dropping.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra("download_url", "http://127.0.0.1:" + dropping.getLocalPort() + "/download/broken.apk");
        assertStopsWithoutInstall(intent);
    }

    @Test
    public void downloadServiceRestartedWithoutItsIntentStops() {
        // Built without an intent, as for a sticky service restarted by the system.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // the system restarts the killed sticky service with no intent
        service.get().onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void uncaughtExceptionIsReportedAndHandedOn() {
        UnityHost host = start();
        // After start, the default handler is the SDK's, which wraps the recorder installed in
        // setUp.
        Thread.UncaughtExceptionHandler sdk = Thread.getDefaultUncaughtExceptionHandler();
        int before = server.errorReports.size();
        IllegalStateException crash = new IllegalStateException("the game crashed");
        // Called directly on this thread with a named Thread object, so the report's thread field
        // reads "game".
        sdk.uncaughtException(new Thread("game"), crash);
        host.settle();
        assertEquals(before + 1, server.errorReports.size());
        JsonObject report = server.errorReports.get(before);
        assertEquals("game", report.get("thread").getAsString());
        assertEquals(crash.toString(), report.get("error").getAsString());
        // The exception is created inside this test method, so its stack trace names the method.
        assertTrue(report.get("stack").getAsString().contains("uncaughtExceptionIsReportedAndHandedOn"));
        // The crash is both reported and handed on to the recorder exactly once.
        assertEquals(1, handedOn.size());

        // a failure of the upload itself is handed on but not reported again
        IllegalStateException uploadFailure = new IllegalStateException("upload failed");
        // The only frame is set to CrashUploadRequest$1.run, so the exception looks as if it came
        // from the upload itself.
        uploadFailure.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("com.draderen.network.CrashUploadRequest$1", "run", "CrashUploadRequest.java", 41)});
        sdk.uncaughtException(new Thread("upload"), uploadFailure);
        host.settle();
        assertEquals(before + 1, server.errorReports.size());
        assertSame(uploadFailure, handedOn.get(1));
    }

    @Test
    public void installReferrerIsSentToTheServer() {
        UnityHost host = start();
        // The referrer arrives URL-encoded: %3D decodes to = and %26 to &, and the server receives
        // the decoded form.
        host.run("referrer utm_source%3Dads%26utm_medium%3Dcpc");
        assertTrue(server.referrers.contains("utm_source=ads&utm_medium=cpc"));

        // a broadcast without a referrer sends and keeps nothing
        int sent = server.referrers.size();
        // A broadcast without a referrer extra, sent to this app's package.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
        host.settle();
        assertEquals(sent, server.referrers.size());
        // Nothing is kept under the Referrer key in the DraderenReferrer preferences.
        assertFalse(app.getSharedPreferences("DraderenReferrer", Context.MODE_PRIVATE).contains("Referrer"));
    }

    @Test
    public void referrerThatCannotBeDecodedIsSentAsItCame() {
        UnityHost host = start();
        // %zz is not a valid escape, so decoding fails and the string is sent exactly as received.
        host.run("referrer utm_source%3Dads%zz");
        assertTrue(server.referrers.toString(), server.referrers.contains("utm_source%3Dads%zz"));
    }

    @Test
    public void keptReferrerGoesWithTheNextOpenPingback() {
        // A referrer kept before start is sent with the first pingback after the host opens, and
        // its key is removed afterwards.
        SharedPreferences kept = app.getSharedPreferences("DraderenReferrer", Context.MODE_PRIVATE);
        kept.edit().putString("Referrer", "utm_source=kept").commit();
        int before = server.pingbacks.size();
        UnityHost host = start();
        assertEquals("utm_source=kept", server.pingbacks.get(before).get("android_referrer").getAsString());
        assertFalse(kept.contains("Referrer"));
        // no maintenance: the game stays on top
        assertSame(host.game(), host.top());
    }

    @Test
    public void maintenanceTextIsShown() {
        // Set before start, so the maintenance screen opens on top of the game.
        server.maintenanceText = "Back at noon";
        UnityHost host = start();
        assertTrue(host.top() instanceof SystemMaintenanceActivity);
        // The maintenance text is the first child of the activity's content frame.
        TextView text = (TextView) ((FrameLayout) host.top().findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(text);
        assertEquals("Back at noon", text.getText().toString());
    }
}
