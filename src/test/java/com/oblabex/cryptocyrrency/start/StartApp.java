package com.oblabex.cryptocyrrency.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way a launcher does, under Robolectric: the sandbox creates the Application named in the
 * manifest (its onCreate runs the whole start-up chain), then the MAIN/LAUNCHER activity is looked up through the
 * PackageManager and launched with ActivityScenario. Prints the view tree and writes a PNG of the window.
 * Not a test by name (surefire skips it); Start.main runs it (`mvn -q test-compile exec:exec@start`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The app's servers: the backend stand-in on a free loopback port, with the app pointed at it before it starts. */
    @BeforeClass
    public static void startBackend() throws Exception {
        String url = backend.BackendStandIn.start().url();
        System.setProperty(unnamed.ApiHosts.SETTING, url);
        System.out.println("[start] backend stand-in: " + url);
    }
    @Test
    public void start() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        System.out.println("[start] application: " + app.getClass().getName() + " (onCreate completed)");
        long seconds = Long.getLong("start.seconds", 1);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("[start] launcher activity: not yet built (MainActivity is still pending)");
            idle(seconds);
            return;
        }
        System.out.println("[start] launcher activity: " + launch.getComponent().getClassName());
        ActivityScenario<Activity> first = ActivityScenario.launch(launch);
        // An activity that finishes at once and starts another (a first launch goes on to onboarding) hands on to it.
        while (first.getState() == Lifecycle.State.DESTROYED) {
            launch = Shadows.shadowOf(app).getNextStartedActivity();
            System.out.println("[start] handed on to: " + launch.getComponent().getClassName());
            first = ActivityScenario.launch(launch);
        }
        try (ActivityScenario<Activity> scenario = first) {
            scenario.onActivity(a -> {
                System.out.println("[start] state: " + scenario.getState());
                dump(a.getWindow().getDecorView(), "  ");
            });
            idle(seconds);
            scenario.onActivity(a -> screenshot(a.getWindow().getDecorView(), System.getProperty("start.png", "target/start.png")));
        }
    }

    /** Lets the app's main looper run (simulated clock) for the given seconds. */
    private static void idle(long seconds) {
        long end = SystemClock.uptimeMillis() + seconds * 1000;
        while (SystemClock.uptimeMillis() < end) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    private static void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = v.getId() != View.NO_ID && v.getId() > 0 ? " #" + safeName(v) : "";
        System.out.println("[start]" + indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return Integer.toHexString(v.getId()); }
    }

    private static void screenshot(View root, String path) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("[start] screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + path);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
