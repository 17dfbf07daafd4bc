/*
 * Runs the app's launch flow once as a Robolectric test started from main. main stores the
 * arguments as system properties, runs this class with JUnit and exits with 0 or 1. start may
 * serve the config on port 443, then calls run. run opens the launcher activity and keeps
 * following the activities the app starts. It stops at the first showing dialog, at MainActivity,
 * or after 20 seconds. open and print share the screens counter, which numbers both the printed
 * headings and the PNG files.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ConfigServer;

/**
 * Starts the app the way Android's launcher does, under Robolectric as its host, and plays the
 * part of the person holding the phone: it grants each permission asked for, starts each activity
 * that the app starts, lets the main looper run, and prints every screen reached (its texts, a
 * dialog's texts, the URL the WebView loads), saving a PNG of each under target/screens.
 * Usage: StartApp [AbridgedUrl] [--no-server]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) throws Exception {
        // Robolectric loads this class again in its sandbox, so the arguments go as properties.
        System.setProperty("start.url", args.length > 0 ? args[0] : "https://www.delivery.example/start");
        // Any second argument other than --no-server leaves serving on; further arguments are
        // ignored.
        System.setProperty("start.serve", String.valueOf(!(args.length > 1 && "--no-server".equals(args[1]))));
        Result result = JUnitCore.runClasses(StartApp.class);
        // Each failure's stack trace is printed, and the exit status is 0 only when the run
        // passed.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Incremented in print before use, so the first screen is numbered 1.
     */
    int screens = 0;

    @Test
    public void start() throws Exception {
        // Made in the sandbox, so that its TLS uses the same provider as the app's client.
        String url = System.getProperty("start.url");
        // The trust store path is passed as read, so it is null when the JVM property is unset.
        ConfigServer server = new ConfigServer("config.delivery.example", 443, url,
                System.getProperty("javax.net.ssl.trustStore"));
        if (Boolean.parseBoolean(System.getProperty("start.serve"))) {
            server.start();
            System.out.println("config server: https://config.delivery.example" + ConfigServer.PATH + " -> " + url);
        } else {
            System.out.println("config server: not started");
        }
        try {
            run();
        } finally {
            // The same property decides stopping, so a server that was never started is not
            // stopped.
            if (Boolean.parseBoolean(System.getProperty("start.serve"))) server.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity answering the launcher intent in this package; get(0) throws if
        // none is declared.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        Activity current = open(launch);
        Dialog shown = null;
        // A 20-second real-time limit; each round sleeps 50 ms but advances the looper's clock by
        // 100 ms, so delayed posts run about twice as fast as real time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            // Drains every activity the app started this round; intents with no component or
            // naming another package are only reported.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                    System.out.println("  (the system answers: " + next.getAction() + ")");
                    continue;
                }
                // Only the most recently opened activity is kept as current.
                current = open(next);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Compared with the last shown dialog so the same one is not printed twice; the run
            // ends after the first one printed.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                print("Dialog", dialog.getWindow().getDecorView());
                return;
            }
            // MainActivity's screen was already printed by open, so reaching it ends the run.
            if (current.getClass().getSimpleName().equals("MainActivity")) {
                return;
            }
        }
        System.out.println("no further screen within 20 s");
    }

    /** Starts an activity as the system would; a permission request is granted. */
    private Activity open(Intent intent) throws Exception {
        // The component must name a class on this classpath that extends Activity, or forName or
        // asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(type.getSimpleName(), activity.getWindow().getDecorView());
        // The last permission request the activity made during setup, or null if it made none.
        String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] results = new int[asked.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            System.out.println("  granted: " + String.join(", ", asked));
            // The request code is taken from the recorded request so that the activity can match
            // it against its own.
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
        }
        return activity;
    }

    private void print(String name, View root) throws Exception {
        System.out.println("== Screen " + (++screens) + ": " + name);
        List<String> lines = new ArrayList<>();
        collect(root, lines);
        for (String line : lines) System.out.println("  " + line);
        File dir = new File("target/screens");
        dir.mkdirs();
        // A view not yet laid out has zero size, so each side is at least 1 to keep createBitmap
        // from throwing.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Screen number, dash, and the name with spaces turned into underscores, for example
        // 2-Dialog.png.
        File png = new File(dir, screens + "-" + name.replace(' ', '_') + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getPath());
    }

    private void collect(View view, List<String> lines) {
        // Hidden views and their whole subtrees are skipped.
        if (!view.isShown()) return;
        // A WebView is reported by its last loaded URL, and its children are not visited.
        if (view instanceof WebView) {
            lines.add("WebView loads: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), lines);
        }
    }
}
