/*
 * Drives the splash screen against a local HTTPS server that answers for the config host. The
 * splash asks for storage permission through a permission activity and fetches a JSON config. The
 * AbridgedUrl field of that config decides the Url extra MainActivity gets, about two looper
 * seconds later. A failed fetch shows a dialog; one button fetches again and the other finishes
 * the splash. Each test gets a fresh server, and tearDown shuts it and clears the dialog record.
 * The helpers poll by sleeping for real and idling the main looper, because the server answers in
 * real time.
 */
package com.dradevio.uusmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dradevio.permission.impl.normal.PermissionNormalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Bound to port 443 by ConfigHost; the server-down test shuts it before the splash starts.
     */
    MockWebServer config;

    @Before
    public void setUp() throws Exception {
        config = ConfigHost.start();
    }

    @After
    public void tearDown() throws Exception {
        config.shutdown();
        // Clears the latest-dialog record so that awaitDialog in the next test cannot return this
        // test's dialog.
        ShadowDialog.reset();
    }

    /** Starts the splash as the launcher does and answers its storage permission request. */
    static SplashActivity startSplash(boolean grant) {
        // setup runs create, start and resume; by then the splash must have started the permission
        // activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionNormalActivity.class.getName(), request.getComponent().getClassName());
        // Built from the splash's own intent, so the permission activity sees whatever extras the
        // splash put in it.
        ActivityController<PermissionNormalActivity> asked = Robolectric.buildActivity(PermissionNormalActivity.class, request).setup();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Granting in the shadow application makes later permission checks agree with the result
        // handed over below; a refusal leaves the permission ungranted.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        asked.get().onRequestPermissionsResult(1, permissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Runs the callbacks that the permission result posted to the main looper before the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** Lets the main looper run until the activity starts one of the given class or the time is up. */
    static Intent awaitStarted(Activity activity, Class<?> started, long millis) throws InterruptedException {
        // Each round drains every started intent, so intents of other classes are consumed and
        // lost; null means none matched in time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each intent is looked at
            // only once.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && started.getName().equals(intent.getComponent().getClassName())) return intent;
            }
        }
        return null;
    }

    @Test
    public void splashOpensMainWithConfigUrlAfterTwoSeconds() throws Exception {
        config.enqueue(new MockResponse().setBody("{\"AbridgedUrl\":\"https://page.delivery.example/a\"}"));
        SplashActivity splash = startSplash(true);
        // takeRequest waits without a limit here, unlike the five-second wait in the next test.
        assertEquals("/DriverAPP/AbridgedUrl.json", config.takeRequest().getPath());
        // Looper time has not been advanced yet, so MainActivity must not start within this real
        // second.
        assertNull(awaitStarted(splash, MainActivity.class, 1000));
        // Advancing the looper's own clock releases the delayed start; real time alone would not,
        // since the paused looper runs only tasks due at its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = awaitStarted(splash, MainActivity.class, 1000);
        assertEquals("https://page.delivery.example/a", main.getStringExtra("Url"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emptyUrlOpensDefaultPageEvenWhenPermissionRefused() throws Exception {
        // An empty AbridgedUrl together with a refused permission must still lead to the fixed
        // default page.
        config.enqueue(new MockResponse().setBody("{\"AbridgedUrl\":\"\"}"));
        SplashActivity splash = startSplash(false);
        assertEquals("/DriverAPP/AbridgedUrl.json", config.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The result is ignored; this only lets the response be handled and drains intents before
        // looper time is advanced.
        awaitStarted(splash, MainActivity.class, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("https://www.delivery.example", awaitStarted(splash, MainActivity.class, 1000).getStringExtra("Url"));
    }

    /**
     * Polls like awaitStarted, but for the most recent dialog that is showing; returns null if
     * none appears in time.
     */
    static Dialog awaitDialog(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) return dialog;
        }
        return null;
    }

    static String text(Dialog dialog, int id) {
        // The id must name a TextView in the dialog's layout; a missing view throws
        // NullPointerException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void failedFetchShowsDialogWhoseRetryFetchesAgain() throws Exception {
        // A body that is not JSON makes the first fetch fail, and the second queued answer serves
        // the retry.
        config.enqueue(new MockResponse().setBody("not json"));
        config.enqueue(new MockResponse().setBody("{\"AbridgedUrl\":\"https://page.delivery.example/b\"}"));
        SplashActivity splash = startSplash(true);
        Dialog dialog = awaitDialog(5000);
        // The ids come from the dialog library's layout: content holds the message, sure the retry
        // label and cancel the exit label.
        assertEquals("数据格式错误", text(dialog, com.alvirel.comdialog.v2.R.id.content));
        assertEquals("重试", text(dialog, com.alvirel.comdialog.v2.R.id.sure));
        assertEquals("退出", text(dialog, com.alvirel.comdialog.v2.R.id.cancel));
        dialog.findViewById(com.alvirel.comdialog.v2.R.id.sure).performClick();
        // Clicking retry dismisses the dialog at once, before the second fetch completes.
        assertFalse(dialog.isShowing());
        awaitStarted(splash, MainActivity.class, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("https://page.delivery.example/b", awaitStarted(splash, MainActivity.class, 1000).getStringExtra("Url"));
        // Exactly two requests: the failed one and the retry, with no further fetch afterwards.
        assertEquals(2, config.getRequestCount());
    }

    @Test
    public void serverDownShowsDialogWhoseExitFinishesSplash() throws Exception {
        // With the server stopped, the connection itself fails, which must give the network
        // message rather than the format one.
        config.shutdown();
        SplashActivity splash = startSplash(true);
        Dialog dialog = awaitDialog(5000);
        assertEquals("网络连接失败，请检查网络", text(dialog, com.alvirel.comdialog.v2.R.id.content));
        dialog.findViewById(com.alvirel.comdialog.v2.R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
    }
}
