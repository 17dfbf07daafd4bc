package com.dradevio.uusmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dradevio.permission.impl.normal.PermissionNormalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    MockWebServer config;

    @Before
    public void setUp() throws Exception {
        config = ConfigHost.start();
    }

    @After
    public void tearDown() throws Exception {
        config.shutdown();
    }

    /** Starts the splash as the launcher does and answers its storage permission request. */
    static SplashActivity startSplash(boolean grant) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionNormalActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<PermissionNormalActivity> asked = Robolectric.buildActivity(PermissionNormalActivity.class, request).setup();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        asked.get().onRequestPermissionsResult(1, permissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** Lets the main looper run until the activity starts one of the given class or the time is up. */
    static Intent awaitStarted(Activity activity, Class<?> started, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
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
        assertEquals("/DriverAPP/AbridgedUrl.json", config.takeRequest().getPath());
        assertNull(awaitStarted(splash, MainActivity.class, 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = awaitStarted(splash, MainActivity.class, 1000);
        assertEquals("https://page.delivery.example/a", main.getStringExtra("Url"));
        assertTrue(splash.isFinishing());
    }
}
