/*
 * Starts the local server on port 8090 and runs ExampleRun through JUnit, printing each failure's
 * trace. It then stops the server and exits with 0 when every test passed or 1 otherwise.
 */
package com.pelberen.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.SdkServer;

/**
 * The start: runs the server stand-in on localhost:8090, the port of the SDK's default addresses,
 * then boots the app under Robolectric (ExampleRun) and exits with its result.
 */
public class ExampleMain {
    public static void main(String[] args) throws Exception {
        SdkServer server = new SdkServer(8090);
        server.start();
        Result result = JUnitCore.runClasses(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
