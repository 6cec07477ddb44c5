package com.brarerio.example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the example host on a calls file: mvn -q test-compile exec:exec -Dcalls=FILE
 * (-Dembedding=v1 attaches the plugins through registerWith, as the old embedding does).
 * It runs under Robolectric, which plays the Android device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleHost {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(ExampleHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host("v1".equals(System.getProperty("embedding")));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            try {
                host.run(line);
            } catch (Exception | AssertionError e) {
                System.out.println("failed: " + line.trim() + ": " + e);
                throw e;
            }
        }
    }
}
