package com.oblabex.cryptocyrrency.start;

import backend.BackendStandIn;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * main() for the start path: starts the backend stand-in on a free loopback port, points the app at it
 * ("app.backend", read where the app builds its clients), then runs StartApp, which starts the app.
 * Robolectric needs its sandbox (a JUnit runner) and reads the class path from java.class.path, so this must run
 * in a fresh JVM whose class path is the test class path (exec:exec with %classpath, not exec:java).
 */
public final class Start {
    public static void main(String[] args) throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        System.setProperty("app.backend", backend.url());
        System.out.println("[start] backend stand-in: " + backend.url());
        Result r = new JUnitCore().run(StartApp.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        backend.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
