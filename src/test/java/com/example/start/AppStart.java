package com.example.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start (README): the server stand-in, then the app from its launcher, driven by one command a
 * line on standard input; the foreground screen is printed after each. Run by start.sh, not by the
 * test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        Device.startServer();
        Device device = new Device().launch();
        System.out.println(device.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                if (!device.command(line)) {
                    System.out.println("? commands: tap <id or text>, press <id or text> [seconds], type <id> <text>, enter <id>, item <list id> <n>, "
                            + "swipe <pager id> left|right, pull <list id>, scroll <list id>, turn <picker id> <row>, back, home, launcher, notification <n>, network off|on, wait [seconds], screen");
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            System.out.println(device.screen());
        }
    }
}
