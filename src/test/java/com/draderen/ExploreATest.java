package com.draderen;

import com.draderen.example.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreATest {
    @Test
    public void explore() {
        UnityHost host = UnityHost.start(System.out);
        for (String line : System.getProperty("cmds", "getDeviceOS").split(";")) {
            System.out.println("> " + line);
            try {
                host.run(line);
            } catch (RuntimeException e) {
                System.out.println("# error: " + e);
                e.printStackTrace(System.out);
            }
        }
    }
}
