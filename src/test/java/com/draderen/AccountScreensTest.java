package com.draderen;

import com.draderen.example.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Test
    public void explore() {
        UnityHost host = UnityHost.start(System.out);
        String[] cmds = System.getProperty("cmds", "login|screen").split("\\|");
        for (String c : cmds) {
            System.out.println("> " + c);
            try {
                host.run(c);
            } catch (RuntimeException e) {
                System.out.println("# error: " + e);
            }
        }
    }
}
