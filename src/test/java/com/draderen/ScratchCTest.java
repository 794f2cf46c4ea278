package com.draderen;

import com.draderen.example.UnityHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchCTest {
    @Test
    public void explore() throws Exception {
        if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        long t0=System.currentTimeMillis();
        final Thread main = Thread.currentThread();
        if (Boolean.getBoolean("dump")) { Thread d = new Thread() { public void run() { while (true) { try { Thread.sleep(3000);} catch (Exception e) {return;}
            StringBuilder b = new StringBuilder("DUMP\n"); int n=0; for (StackTraceElement f : main.getStackTrace()) { if (n++>14) break; b.append("   ").append(f).append("\n"); } System.out.println(b); } } }; d.setDaemon(true); d.start(); }
        UnityHost host = UnityHost.start(System.out);
        System.out.println("start ms " + (System.currentTimeMillis()-t0));
        String[] cmds = System.getProperty("cmds", "").split(";");
        for (String c : cmds) {
            System.out.println("> " + c + " @" + (System.currentTimeMillis()-t0));
            try { host.run(c); } catch (RuntimeException e) { System.out.println("# error: " + e); }
        }
    }
}
