/*
 * Runs the app's start-up under Robolectric from a plain main method and writes a screenshot. main
 * passes its arguments on through system properties, because JUnit builds the Start class itself
 * and hands it nothing; Start reads them back, builds the activity, lets queued work run and draws
 * the window into a PNG. The exit status tells a calling script whether Start passed.
 */
package org.lansaza.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the program as Android would, under Robolectric: the Application, then the launcher
 * activity, and saves a screenshot of the activity to the file named by the first argument. An
 * intent action (and a data URI) after it starts, instead, the activity that the manifest resolves
 * for that intent.
 */
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // With no arguments the screenshot goes to loader.png in the working directory.
        System.setProperty("launcher.screenshot", args.length > 0 ? args[0] : "loader.png");
        // An empty action means the launcher activity, and an empty data means no URI.
        System.setProperty("launcher.action", args.length > 1 ? args[1] : "");
        System.setProperty("launcher.data", args.length > 2 ? args[2] : "");
        // The test runs in this JVM, so it sees the properties set above.
        Result result = JUnitCore.runClasses(Start.class);
        // Each failure prints its stack trace to stderr before the summary line.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(result.wasSuccessful()
                ? "Screenshot saved to " + System.getProperty("launcher.screenshot") : "Start failed");
        // 0 on success, 1 otherwise; exiting also ends any threads the app left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Plays Android's part: builds the launcher activity, or the activity that the manifest
     * resolves for the given action, lets its work on other threads land, and draws its window.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void start() throws Exception {
            String action = System.getProperty("launcher.action", "");
            Activity activity;
            if (action.isEmpty()) {
                // setup() takes the activity through create, start, resume and making it visible.
                activity = Robolectric.buildActivity(LoaderListActivity.class).setup().get();
            } else {
                Context context = RuntimeEnvironment.getApplication();
                // setPackage limits resolving to this app's own activities.
                Intent intent = new Intent(action).setPackage(context.getPackageName());
                String data = System.getProperty("launcher.data", "");
                if (!data.isEmpty()) {
                    intent.setData(Uri.parse(data));
                }
                ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                // No activity in this package answers the intent: stop with the intent in the
                // message.
                if (info == null) {
                    throw new IllegalArgumentException("No activity for " + intent);
                }
                // Loads the resolved class by name; asSubclass fails if it is not an Activity.
                activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                        .setup().get();
            }
            // About two seconds of real time: each of 40 rounds runs the main looper's ready work
            // and sleeps 50 ms, so results posted from background threads get run.
            for (int i = 0; i < 40; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            // The window must be laid out by now, since createBitmap rejects a zero width or
            // height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(System.getProperty("launcher.screenshot"))) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
