/*
 * Runs a Robolectric-hosted app as if a game engine, a player and a device surrounded it. start()
 * launches the main activity, hooks the message receiver and an activity monitor, and then
 * settles. run() splits a command line into words. It calls the interface method of that name on
 * the game activity, or else one of the built-in commands, and then settles. settle() repeats
 * step(), which idles the main looper by real elapsed time, launches recorded activity starts,
 * starts services, pops finished activities and notes toasts and top-window changes. The back
 * stack, the intent-to-caller map and the set of answered requests are shared by every path, so
 * start() must run before any other call.
 */
package com.draderen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.vending.billing.StandInBillingService;
import com.draderen.Draderen2UnityInterface;
import com.draderen.MainActivity;
import com.draderen.engine.DraderenPlatform;
import com.draderen.engine.thirdplatform.CppSupport;
import com.draderen.event.Event;
import com.draderen.event.Handle;
import com.draderen.event.handler.EventHandler;
import com.draderen.manager.PaymentManager;
import com.draderen.manager.ShareManager;
import com.draderen.ui.payment.PaymentActivity;
import com.draderen.ui.share.ShareActivity;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays everything around the SDK inside a Robolectric test: the Unity game (calls into MainActivity,
 * receives UnitySendMessage), the player (tap, type, back on the window on top) and the device (launches
 * the activities and services that get started, hands activity results back, answers permission
 * requests), with the server stand-in running. Commands: see README.md, "Start the program".
 */
public class UnityHost {
    /**
     * settle() returns after 500 ms of real time with no change, and gives up after 20 s even if
     * work is still running.
     */
    private static final long QUIET_MS = 500, MAX_SETTLE_MS = 20000;
    /**
     * Lifecycle states are ordered, so a comparison such as state > STOPPED means paused or
     * resumed.
     */
    private static final int CREATED = 0, STOPPED = 1, PAUSED = 2, RESUMED = 3;
    /**
     * A token is a double-quoted run without its quotes, or a run of non-spaces; for example, type
     * name "a b" gives the three words type, name and a b.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    /** One activity on the device's back stack, with who started it for a result. */
    private static class Screen {
        /**
         * Drives this activity's lifecycle callbacks.
         */
        ActivityController<? extends Activity> controller;
        Activity activity;
        /**
         * The activity that started this one for a result, or null when no result is owed.
         */
        Activity caller;
        /**
         * Stays -1 when no result is expected; finish() queues a result only for a code of 0 or
         * more.
         */
        int requestCode = -1;
        /**
         * Tracks the lifecycle state, so pause, stop and restart are each called only from a state
         * where they apply.
         */
        int state = CREATED;
        /**
         * Results waiting as {requestCode, resultCode, Intent}; resume() hands them to
         * onActivityResult and empties the list.
         */
        final List<Object[]> results = new ArrayList<Object[]>();
    }

    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The receiver appends while settle() reads the size, and the copy-on-write list allows both
     * without locking.
     */
    private final List<String> messages = new CopyOnWriteArrayList<String>();
    /**
     * Index 0 is the game's activity and the last entry is the top.
     */
    private final List<Screen> stack = new ArrayList<Screen>();
    /**
     * Keyed by the Intent instance, which is the same object Robolectric records, so step() can
     * take back the caller of each recorded start.
     */
    private final Map<Intent, Activity> callers = Collections.synchronizedMap(new IdentityHashMap<Intent, Activity>());
    /**
     * Compared by identity, so an activity's latest permission or IntentSender request is answered
     * or matched once, even though later steps see the same object again.
     */
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private MainActivity game;
    private View shown;
    /**
     * toasts holds the toast count last seen; services hands out start ids 1, 2, 3 and so on.
     */
    private int toasts, services;
    /**
     * Makes sure the finished-game note is printed only once.
     */
    private boolean gameFinished;
    /**
     * clock is the real time the main looper was last idled to; lastTap is the real time of the
     * last tap, and 0 before the first one.
     */
    private long clock = now(), lastTap;

    /**
     * Registered only by the events command; it prints each event's type and fields.
     */
    private final EventHandler eventPrinter = new EventHandler() {
        @Handle(Event.class)
        private void onEvent(Event event) {
            note("event " + event.getClass().getSimpleName() + " " + fields(event));
        }
    };

    private UnityHost(PrintStream out) {
        this.out = out;
    }

    /**
     * Starts the server stand-in and the game (MainActivity, launched as Android launches an app, so its
     * init() runs), and waits until the SDK settles. Every Unity message and note goes to out (null: quiet).
     */
    public static UnityHost start(PrintStream out) {
        final UnityHost host = new UnityHost(out);
        GameServer.start();
        // the Play Store's billing service, bound by GooglePaymentManagerImpl
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", StandInBillingService.class.getName()),
                new StandInBillingService(host.app));
        // Each message is kept in messages and printed as one line.
        UnityPlayer.setReceiver(new UnityPlayer.Receiver() {
            @Override
            public void onMessage(String gameObject, String method, String message) {
                String line = gameObject + " " + method + " " + message;
                host.messages.add(line);
                host.print(line);
            }
        });
        // remembers which activity started each intent, so its result goes back there
        Instrumentation.ActivityMonitor callers = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                // Only starts from an activity context get a caller, so a start from the
                // application context owes no result.
                if (who instanceof Activity) {
                    host.callers.put(intent, (Activity) who);
                }
                // Returning null lets the start go ahead unchanged; the monitor only records the
                // caller.
                return null;
            }
        };
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().addMonitor(callers);
        // The stack is empty here, so the game's activity becomes index 0, with no caller and no
        // result.
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, MainActivity.class), null, -1);
        host.game = (MainActivity) host.stack.get(0).activity;
        host.settle();
        return host;
    }

    /** Every UnitySendMessage so far, as "gameObject method message". */
    public List<String> messages() {
        return messages;
    }

    public MainActivity game() {
        return game;
    }

    /** The activity on top of the back stack. */
    public Activity top() {
        // The stack must not be empty.
        return stack.get(stack.size() - 1).activity;
    }

    /** The window shown on top: the top activity's, or a dialog or popup over it. */
    public View window() {
        // Windows are scanned from the last added to the first, so a dialog or popup over the
        // activity is found before the activity's own decor view.
        Activity top = top();
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            // A window counts only if its context unwraps to the top activity, so windows left
            // over from activities lower in the stack are skipped.
            if (v.getVisibility() == View.VISIBLE && activityOf(v.getContext()) == top) {
                return v;
            }
        }
        return top.getWindow().getDecorView();
    }

    /** Runs one command line (see README.md) and settles; IllegalArgumentException when it cannot. */
    public void run(String line) {
        List<String> a = new ArrayList<String>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) {
            a.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        // A blank line does nothing, and does not settle.
        if (a.isEmpty()) {
            return;
        }
        String cmd = a.get(0);
        List<String> args = a.subList(1, a.size());
        // An interface method of the same name wins over a built-in command.
        if (!unity(cmd, args)) {
            command(cmd, args);
        }
        settle();
    }

    /** Calls the Draderen2UnityInterface method of that name, as Unity does; false if there is none. */
    private boolean unity(String name, List<String> args) {
        // The first public method with that name is used, and further overloads are not tried.
        for (Method method : Draderen2UnityInterface.class.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = args.toArray();
            // A method with one ArrayList parameter takes every word as a list; for example, name
            // a b c passes [a, b, c].
            if (types.length == 1 && types[0] == ArrayList.class) {
                values = new Object[]{new ArrayList<String>(args)};
            } else if (types.length != args.size()) {
                throw new IllegalArgumentException(name + " takes " + types.length + " arguments");
            }
            try {
                method.invoke(game, values);
            } catch (InvocationTargetException e) {
                // The method's own runtime exception is rethrown as it is, and checked exceptions
                // and errors are wrapped.
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                        : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        return false;
    }

    private void command(String cmd, List<String> a) {
        // An optional index picks among views with the same name; tap ok 1 taps the second view
        // named ok.
        if (cmd.equals("tap") && (a.size() == 1 || a.size() == 2)) {
            tap(find(a.get(0), a.size() == 2 ? Integer.parseInt(a.get(1)) : 0));
        } else if (cmd.equals("type") && a.size() >= 1) {
            View v = find(a.get(0), 0);
            // When the named view is a container, the first shown EditText inside it receives the
            // text.
            TextView field = v instanceof TextView ? (TextView) v : first(v, EditText.class);
            if (field == null) {
                throw new IllegalArgumentException(a.get(0) + " takes no text");
            }
            // The remaining words are joined by single spaces; with no words the field is cleared.
            field.setText(join(a.subList(1, a.size())));
        } else if (cmd.equals("back") && a.isEmpty()) {
            View w = window();
            // A down and an up go to the top window, so a dialog over the activity gets the key
            // first.
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (cmd.equals("screen") && a.size() <= 1) {
            screen(a.isEmpty() ? null : a.get(0));
        } else if (cmd.equals("link") && a.size() == 1) {
            WebView web = first(window(), WebView.class);
            if (web == null) {
                throw new IllegalArgumentException("no web page shown");
            }
            WebViewClient client = shadowOf(web).getWebViewClient();
            // The page's client may claim the link; the URL is loaded only when no client exists
            // or the client does not claim it.
            if (client == null || !client.shouldOverrideUrlLoading(web, a.get(0))) {
                web.loadUrl(a.get(0));
            }
        } else if (cmd.equals("account") && (a.size() == 5 || a.size() == 2 && a.get(1).equals("none"))
                && (a.get(0).equals("facebook") || a.get(0).equals("google"))) {
            // With five words, the last four are the account values; with none, the four values
            // are all null.
            String[] v = a.size() == 5 ? a.subList(1, 5).toArray(new String[4]) : new String[4];
            if (a.get(0).equals("facebook")) {
                LoginManager.setAccount(v[0], v[1], v[2], v[3]);
            } else {
                GoogleSignIn.setAccount(v[0], v[1], v[2], v[3]);
            }
        } else if (cmd.equals("permission") && a.size() >= 2 && a.get(0).matches("grant|deny")) {
            String[] names = a.subList(1, a.size()).toArray(new String[0]);
            if (a.get(0).equals("grant")) {
                // The grant state changes first, so the pending requests below are answered by it.
                shadowOf(app).grantPermissions(names);
            } else {
                shadowOf(app).denyPermissions(names);
            }
            answerPermissionRequests();
        } else if (cmd.equals("referrer") && a.size() == 1) {
            // Sent to this app's own package, with the word as the referrer extra.
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                    .putExtra("referrer", a.get(0)));
        } else if (cmd.equals("server") && a.isEmpty()) {
            GameServer server = GameServer.start();
            note("server pingbacks " + server.pingbacks + " errorReports " + server.errorReports + " referrers "
                    + server.referrers + " gameInfos " + server.gameInfos + " passwordResets " + server.passwordResets
                    + " orders " + server.orders);
        } else if (cmd.equals("server") && a.size() >= 1 && a.get(0).equals("maintenance")) {
            // Any words after maintenance become the text, and maintenance alone clears it to
            // null.
            GameServer.start().maintenanceText = a.size() > 1 ? join(a.subList(1, a.size())) : null;
        } else if (cmd.equals("server") && a.size() == 3 && a.get(0).equals("update")) {
            // The file name and content come from the version name; for example, server update 7
            // 1.2 gives draderen-1.2.apk holding the bytes of update 1.2.
            GameServer.start().setNewerVersion(Integer.parseInt(a.get(1)), a.get(2), "draderen-" + a.get(2) + ".apk",
                    ("update " + a.get(2)).getBytes());
        } else if (cmd.equals("events") && a.isEmpty()) {
            DraderenPlatform.getInstance().registerEventHandler(eventPrinter);
        } else if (cmd.equals("crash") && a.size() <= 1) {
            final String text = a.isEmpty() ? "the game crashed" : a.get(0);
            // The exception is thrown on a fresh thread, so it reaches that thread's
            // uncaught-exception handling rather than this caller.
            new Thread("game") {
                @Override
                public void run() {
                    throw new IllegalStateException(text);
                }
            }.start();
        } else if (cmd.equals("friends") && a.size() == 3) {
            DraderenPlatform.getInstance().getUserManager().getPlatFormFriendList(game, a.get(0),
                    Integer.parseInt(a.get(1)), Integer.parseInt(a.get(2)), null);
        } else if (cmd.equals("prelogin") && a.size() == 2) {
            DraderenPlatform.getInstance().getUserManager().preLogin(game, a.get(0), a.get(1), null);
        } else if (cmd.equals("bindEmail") && a.isEmpty()) {
            DraderenPlatform.getInstance().getUserManager().bindEmail(game, null);
        } else if (cmd.equals("trackLevel") && a.size() == 1) {
            DraderenPlatform.getInstance().trackLevelFinished(game, a.get(0));
        } else if (cmd.equals("tutorial") && a.isEmpty()) {
            DraderenPlatform.getInstance().trackCompletedTutorial(game);
            DraderenPlatform.getInstance().getAdditionalManager().completedTutorial(game);
        } else if (cmd.equals("firstPurchase") && a.size() >= 1 && a.get(0).matches("time|userinfo")) {
            Map<String, String> info = new HashMap<String, String>();
            for (String pair : a.subList(1, a.size())) {
                // The key is the text before the first '=' and the value is everything after it;
                // a=b=c gives key a and value b=c, and a word without '=' gives key "" with the
                // whole word as value.
                info.put(pair.substring(0, Math.max(0, pair.indexOf('='))), pair.substring(pair.indexOf('=') + 1));
            }
            if (a.get(0).equals("time")) {
                DraderenPlatform.getInstance().getAdditionalManager().firstPurchaseTime(game, info);
            } else {
                DraderenPlatform.getInstance().getAdditionalManager().firstPurchaseUserInfo(game, info);
            }
        } else if (cmd.equals("tracked") && a.isEmpty()) {
            for (AdjustEvent e : Adjust.getTrackedEvents()) {
                note("adjust " + e.getEventToken() + " " + e.getRevenue() + " " + e.getCurrency() + " "
                        + e.getPartnerParameters());
            }
            for (Bundle e : AppEventsLogger.getLoggedEvents()) {
                note("facebook " + e);
            }
        } else if (cmd.equals("checkPermission") && a.size() >= 1) {
            // Every word is passed as a permission name.
            note("checkPermission " + DraderenPlatform.getInstance().checkPermission(a.toArray(new String[0])));
        } else if (cmd.equals("cpp") && a.size() == 1 && a.get(0).matches("login|switch|logout")) {
            CppSupport cpp = new CppSupport();
            if (a.get(0).equals("login")) {
                cpp.requestLogin(game);
            } else if (a.get(0).equals("switch")) {
                cpp.requestSwitchUser(game);
            } else {
                cpp.requestLogout();
            }
        } else if (cmd.equals("toolbar") && a.size() == 1 && a.get(0).matches("show|hide")) {
            if (a.get(0).equals("show")) {
                DraderenPlatform.getInstance().getToolbarManager().show();
            } else {
                DraderenPlatform.getInstance().getToolbarManager().hide();
            }
        } else if (cmd.equals("paypage") && a.size() == 2) {
            // The request is passed through the static holder before the start; the start is
            // recorded here and launched by the next step().
            PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
            request.setProductId(a.get(1));
            PaymentActivity.requestHolder = request;
            game.startActivity(new Intent(game, PaymentActivity.class).putExtra("order_id", a.get(0)));
        } else if (cmd.equals("sharescreen") && a.size() == 2) {
            // The first word is the target link and the second is the message.
            ShareManager.ShareRequest.Holder.sRequest = new ShareManager.ShareRequest().setAppName("Idle Express")
                    .setMessage(a.get(1)).setTargetLink(a.get(0));
            game.startActivity(new Intent(game, ShareActivity.class).putExtra("platform_name", "Facebook"));
        } else if (cmd.equals("quit") && a.isEmpty()) {
            // the game closes: Android pauses, stops and destroys its activity
            game.finish();
            // finish() is called directly because step() never pops index 0.
            finish(stack.get(0));
        } else {
            // Unknown commands and known commands with the wrong words both end here.
            throw new IllegalArgumentException("cannot read: " + cmd + " " + join(a));
        }
    }

    /**
     * Lets the device run until nothing new happens for a moment (bounded): the main looper, with its
     * clock following real time, the SDK's worker threads, started activities and services, results.
     */
    public void settle() {
        long start = now(), quiet = start;
        int seen = -1;
        while (true) {
            // The non-short-circuit | makes step() and busy() both run every round; a new Unity
            // message also counts as a change.
            boolean changed = step() | busy() | seen != messages.size();
            seen = messages.size();
            long t = now();
            if (changed) {
                quiet = t;
            } else if (t - quiet >= QUIET_MS) {
                return;
            }
            if (t - start > MAX_SETTLE_MS) {
                note("still busy after " + MAX_SETTLE_MS / 1000 + " s");
                return;
            }
            try {
                // Sleeping gives worker threads time to run and moves real time on for the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and settling stops early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** One round of the device; true if something changed. */
    public boolean step() {
        long t = now();
        // The looper clock follows real time; if 37 ms passed since the last step, it advances 37
        // ms. The 1 ms minimum still runs tasks posted with no delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, t - clock)));
        clock = t;
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        List<ShadowActivity.IntentForResult> all = new ArrayList<ShadowActivity.IntentForResult>();
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            // Adding at the front reverses the order in which the starts are handed out.
            all.add(0, started);
        }
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : all) {
            // Removing the entry keeps the map from growing; a start that the monitor did not
            // record comes back null.
            Activity caller = callers.remove(s.intent);
            int code = s.requestCode;
            if (caller == null) {
                // a PendingIntent sent by startIntentSenderForResult: the result goes to that activity
                for (Screen screen : stack) {
                    ShadowActivity.IntentSenderRequest r = shadowOf(screen.activity).getLastIntentSenderRequest();
                    if (r != null && answered.add(r)) {
                        caller = screen.activity;
                        code = r.requestCode;
                    }
                }
            }
            launch(s.intent, caller, caller == null ? -1 : code);
            changed = true;
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent() != null) { // not a bindService (the billing service is bound)
                startService(service);
                changed = true;
            }
        }
        // Screens are checked from the top down and index 0 is skipped, so the game's activity
        // stays until quit. The size check is there because finishing one screen shrinks the
        // stack.
        for (int i = stack.size() - 1; i > 0; i--) {
            if (i < stack.size() && stack.get(i).activity.isFinishing()) {
                finish(stack.get(i));
                changed = true;
            }
        }
        if (game != null && game.isFinishing() && !gameFinished) {
            gameFinished = true;
            note("the game's activity finished; it stays until quit");
        }
        // Only the latest text is noted, even if several toasts appeared since the last step.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            note("toast " + ShadowToast.getTextOfLatestToast());
            changed = true;
        }
        // Compares by identity, so opening or closing a dialog also counts as a change.
        View w = window();
        if (w != shown) {
            shown = w;
            note("on top: " + (w == top().getWindow().getDecorView() ? "" : "a window over ")
                    + top().getClass().getSimpleName());
            changed = true;
        }
        return changed;
    }

    /** Starts the activity of intent on top, as Android does; caller gets its result if requestCode >= 0. */
    private void launch(Intent intent, Activity caller, int requestCode) {
        ComponentName name = intent.getComponent();
        // An implicit intent is resolved through the package manager; an explicit component is
        // used as it is.
        ResolveInfo info = name == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (info != null) {
            name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            // An unresolved name (null) or a class missing from this process lands in the catch,
            // where the start is treated as leaving the app.
            type = Class.forName(name.getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            note("opens another app: " + intent + (requestCode >= 0 ? ", back at once" : ""));
            // A start for a result gets RESULT_CANCELED at once; it is delivered now only if the
            // caller is on top, and otherwise when the caller next resumes.
            if (requestCode >= 0) {
                screenOf(caller).results.add(new Object[]{requestCode, Activity.RESULT_CANCELED, null});
                if (screenOf(caller) == stack.get(stack.size() - 1)) {
                    resume(screenOf(caller));
                }
            }
            return;
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The screen below is paused before the new activity is created, and it is stopped only
        // once the new one is visible, as Android orders it.
        if (below != null && below.state == RESUMED) {
            below.controller.pause();
            below.state = PAUSED;
        }
        Screen screen = new Screen();
        screen.caller = caller;
        screen.requestCode = requestCode;
        screen.controller = Robolectric.buildActivity(type, intent);
        screen.activity = screen.controller.get();
        // The screen is pushed before onCreate, so an activity that finishes in onCreate is still
        // on the stack, and step() pops it later.
        stack.add(screen);
        screen.controller.create();
        // An activity that finished during onCreate is never started, and the screen below stays
        // paused rather than stopped.
        if (!screen.activity.isFinishing()) {
            screen.controller.start().postCreate(null).resume().visible();
            screen.state = RESUMED;
            if (below != null && below.state == PAUSED) {
                below.controller.stop();
                below.state = STOPPED;
            }
        }
    }

    /** Ends a finished activity; its result goes to its caller, delivered when the caller is on top. */
    private void finish(Screen screen) {
        // This is checked before removal, because only removing the top resumes the screen below.
        boolean onTop = screen == stack.get(stack.size() - 1);
        stack.remove(screen);
        if (screen.state == RESUMED) {
            screen.controller.pause();
        }
        // The result is queued only if the caller is still on the stack; it is read from what the
        // activity set with setResult.
        if (screen.caller != null && screen.requestCode >= 0 && screenOf(screen.caller) != null) {
            ShadowActivity shadow = shadowOf(screen.activity);
            screenOf(screen.caller).results.add(new Object[]{screen.requestCode, shadow.getResultCode(),
                    shadow.getResultIntent()});
        }
        // The caller is resumed, getting its queued results, before the finished activity is
        // stopped and destroyed.
        if (onTop && !stack.isEmpty()) {
            resume(stack.get(stack.size() - 1));
        }
        // A screen that was never started (CREATED) is not stopped; a paused or resumed one is.
        if (screen.state > STOPPED) {
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    private void resume(Screen screen) {
        // A stopped screen is restarted first, so it is started again before it resumes.
        if (screen.state == STOPPED) {
            screen.controller.restart();
        }
        // Results are delivered before onResume, in the order they were queued.
        for (Object[] r : screen.results) {
            shadowOf(screen.activity).callOnActivityResult((Integer) r[0], (Integer) r[1], (Intent) r[2]);
        }
        screen.results.clear();
        if (screen.state != RESUMED) {
            screen.controller.resume();
            screen.state = RESUMED;
        }
    }

    /**
     * Returns null when the activity is not on the stack.
     */
    private Screen screenOf(Activity activity) {
        for (Screen screen : stack) {
            if (screen.activity == activity) {
                return screen;
            }
        }
        return null;
    }

    private void startService(Intent intent) {
        try {
            Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            // Each start builds a new service instance and passes the next start id with flags 0.
            Robolectric.buildService(type, intent).create().startCommand(0, ++services);
        } catch (ClassNotFoundException e) {
            note("no service for " + intent);
        }
    }

    /** Answers the permission requests not yet answered, by what is granted now. */
    private void answerPermissionRequests() {
        for (Screen screen : new ArrayList<Screen>(stack)) {
            // Only the latest request of each activity is looked at, and it is answered once.
            ShadowActivity.PermissionsRequest r = shadowOf(screen.activity).getLastRequestedPermission();
            if (r != null && answered.add(r)) {
                int[] results = new int[r.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    // Each permission is answered by whether the app holds it now.
                    results[i] = app.checkSelfPermission(r.requestedPermissions[i]) == PackageManager.PERMISSION_GRANTED
                            ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                screen.activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
            }
        }
    }

    /** A finger taps the middle of the view: the touch goes to it, or up to the first parent that takes it. */
    private void tap(View v) {
        // A disabled view cannot be tapped, and an exception is thrown instead.
        if (!v.isEnabled()) {
            throw new IllegalArgumentException("that view is disabled");
        }
        // a player taps about once a second at most (OnMultiClickListener drops taps within 1 s)
        try {
            // Waits until 1.2 s after the previous tap; a last tap at 10000 ms and now 10300 ms
            // sleeps 900 ms, and the first tap does not wait.
            Thread.sleep(Math.max(0, lastTap + 1200 - now()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        lastTap = now();
        // Event times use Robolectric's uptime, which is the clock the views see.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // Walks up the parents until one consumes the down; only that view gets the up, 50 ms
        // later.
        for (View at = v; ; at = (View) at.getParent()) {
            if (at.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))) {
                at.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
            if (!(at.getParent() instanceof View)) {
                return;
            }
            // Moves the point into the parent's coordinates; the centre (40, 20) of a child at
            // left 10 and top 100 in an unscrolled parent becomes (50, 120).
            x += at.getLeft() - ((View) at.getParent()).getScrollX();
            y += at.getTop() - ((View) at.getParent()).getScrollY();
        }
    }

    /** The n-th shown view of that name (see views()) in the window on top. */
    private View find(String name, int n) {
        for (Map.Entry<View, String> e : views(window()).entrySet()) {
            // n counts down over matches; with n = 1 the first match makes it 0, and the second
            // match is returned.
            if (e.getValue().equals(name) && n-- == 0) {
                return e.getKey();
            }
        }
        throw new IllegalArgumentException("no view " + name + " shown on top");
    }

    private void screen(String png) {
        View root = window();
        note("screen " + top().getClass().getSimpleName()
                + (root == top().getWindow().getDecorView() ? "" : " (a window over it)"));
        for (Map.Entry<View, String> e : views(root).entrySet()) {
            View v = e.getKey();
            String text = v instanceof TextView ? ((TextView) v).getText().toString()
                    : v instanceof WebView ? ((WebView) v).getUrl() : null;
            // Only views with a real id (NO_ID is -1), clickable views, or views with text are
            // listed.
            if (v.getId() > 0 || v.isClickable() || text != null && !text.isEmpty()) {
                note("  " + e.getValue() + " " + v.getClass().getSimpleName()
                        + (text != null ? " \"" + text.replace("\n", "\\n") + "\"" : "")
                        + (v.isEnabled() ? "" : " (disabled)"));
            }
        }
        if (png != null) {
            // A window with no size cannot be drawn into a bitmap.
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                throw new IllegalArgumentException("the window has no size to draw");
            }
            // The window is drawn in software into a full-size bitmap and written as PNG; the
            // quality value does not affect PNG output.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream file = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            } catch (IOException e) {
                // A write failure is reported like any other bad command.
                throw new IllegalArgumentException("cannot write " + png + ": " + e.getMessage());
            }
            note("saved " + png);
        }
    }

    /** The shown views of the tree in drawing order, each named by its id, or else by parent-name/index. */
    private static Map<View, String> views(View root) {
        Map<View, String> names = new LinkedHashMap<View, String>();
        name(root, "", names);
        return names;
    }

    /**
     * A view that is not visible is skipped together with its whole subtree.
     */
    private static void name(View v, String name, Map<View, String> into) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A resource id name replaces the path name, and the children build on it; a child of root
        // gets /0, and if it has id ok, its first shown child becomes ok/0.
        if (v.getId() > 0) {
            try {
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                // a generated id: keep the path name
            }
        }
        into.put(v, name);
        if (v instanceof ViewGroup) {
            // k counts only visible children, so indexes match what is shown; names can repeat,
            // which is why find() takes an index.
            for (int i = 0, k = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) {
                    name(((ViewGroup) v).getChildAt(i), name + "/" + k++, into);
                }
            }
        }
    }

    private static <T extends View> T first(View root, Class<T> type) {
        // The first match in drawing order among shown views, or null.
        for (View v : views(root).keySet()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** True while an SDK worker thread runs (the request watchdog that only sleeps aside). */
    private static boolean busy() {
        // Every other thread's stack is checked; a frame of an SDK class outside this package,
        // other than the one excluded class, means work is still running.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                String c = frame.getClassName();
                if (c.startsWith("com.draderen.") && !c.startsWith("com.draderen.example.")
                        && !c.equals("com.draderen.network.NetworkClient$2")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Activity activityOf(Context context) {
        // Unwraps wrapper contexts until an Activity or a non-wrapper is reached; an application
        // context gives null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The fields of an event, SDK objects as JSON. */
    private static String fields(Object event) {
        StringBuilder s = new StringBuilder();
        // Walks the class and its superclasses up to Object, including private and static fields.
        for (Class<?> c = event.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                try {
                    f.setAccessible(true);
                    Object v = f.get(event);
                    // Values from the SDK's own package are written as JSON, and others with
                    // String.valueOf.
                    boolean sdk = v != null && v.getClass().getName().startsWith("com.draderen.");
                    s.append(f.getName()).append('=').append(sdk ? new Gson().toJson(v) : String.valueOf(v))
                            .append(' ');
                } catch (Exception | StackOverflowError e) {
                    s.append(f.getName()).append("=? ");
                }
            }
        }
        // Trimming drops the trailing space left after the last field.
        return s.toString().trim();
    }

    private static String join(List<String> words) {
        StringBuilder s = new StringBuilder();
        for (String w : words) {
            // Words are separated by single spaces; an empty list gives "".
            s.append(s.length() > 0 ? " " : "").append(w);
        }
        return s.toString();
    }

    /** Real time (the device's SystemClock is Robolectric's: it moves when the looper is idled). */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private void note(String text) {
        // The # prefix sets host notes apart from Unity message lines.
        print("# " + text);
    }

    private void print(String line) {
        if (out != null) {
            // Locking on the stream keeps a line printed from one thread from mixing with one
            // printed from another.
            synchronized (out) {
                out.println(line);
                out.flush();
            }
        }
    }
}
