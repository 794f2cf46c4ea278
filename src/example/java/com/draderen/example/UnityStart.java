package com.draderen.example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays a Unity game around the SDK, reading one command a line from standard input and
 * printing every Unity message (README.md, "Start the program"). Robolectric runs the game's side in
 * Game, run here through JUnit; it ends when the game closes (quit, or the end of the input).
 */
public class UnityStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Game.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pictures for screen <file.png>
    public static class Game {
        private static final String END = "quit";

        @Test
        public void play() throws InterruptedException {
            final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
            Thread reader = new Thread("stdin") {
                @Override
                public void run() {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                        for (String line = in.readLine(); line != null; line = in.readLine()) {
                            lines.put(line);
                        }
                    } catch (IOException | InterruptedException e) {
                        System.err.println(e);
                    }
                    lines.add(END);
                }
            };
            reader.setDaemon(true);
            reader.start();
            UnityHost host = UnityHost.start(System.out);
            while (true) {
                String line = lines.poll(50, TimeUnit.MILLISECONDS);
                try {
                    if (line == null) {
                        host.step();
                    } else {
                        host.run(line);
                    }
                } catch (RuntimeException e) {
                    System.out.println("# error: " + e);
                }
                if (line != null && line.trim().equals(END)) {
                    return;
                }
            }
        }
    }
}
