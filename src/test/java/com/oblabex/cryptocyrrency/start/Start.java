package com.oblabex.cryptocyrrency.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * main() for the start path. Robolectric needs its sandbox (a JUnit runner) and reads the class path from
 * java.class.path, so this must run in a fresh JVM whose class path is the test class path
 * (exec:exec with %classpath, not exec:java inside Maven's JVM).
 */
public final class Start {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(StartApp.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
