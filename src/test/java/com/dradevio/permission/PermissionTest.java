/*
 * Checks the permission library's flows from request to callback, covering runtime permissions,
 * notifications, battery optimisation and overlay, both one kind at a time and several at once.
 * Each request opens a screen of the library; the test finds that screen among the started
 * activities, builds it as the system would, and answers it by a runtime result, a button click or
 * an activity result. System state is changed through Robolectric shadows before a screen returns,
 * because the library checks that state again rather than trusting the answer, and some answers
 * come only after the main looper has advanced half a second.
 */
package com.dradevio.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import com.dradevio.permission.impl.normal.PermissionNormalActivity;
import com.dradevio.permission.impl.normal.PermissionNormalUtils;
import com.dradevio.permission.impl.notification.PermissionNotificationActivity;
import com.dradevio.permission.impl.notification.PermissionNotificationUtils;
import com.dradevio.permission.impl.overlay.PermissionOverlayActivity;
import com.dradevio.permission.impl.overlay.PermissionOverlayUtils;
import com.dradevio.permission.impl.power.PermissionPowerIgnoreActivity;
import com.dradevio.permission.impl.power.PermissionPowerIgnoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    static final String CAMERA = Manifest.permission.CAMERA;
    static final String POWER = Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;
    static final String OVERLAY = Manifest.permission.SYSTEM_ALERT_WINDOW;
    static final String NOTIFY = PermissionUtils.REQUEST_NOTIFICATION;

    Application app;
    Activity caller;
    /**
     * Every callback adds the asked permissions and their results, in the same order, so index n
     * in both lists is the n-th answer.
     */
    final List<String[]> asked = new ArrayList<>();
    final List<boolean[]> answers = new ArrayList<>();
    final PermissionBaseUtils.OnPermissionCallback callback = (permissions, result) -> {
        asked.add(permissions);
        answers.add(result);
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Notifications start disabled, so the notification screen opens unless a test enables
        // them.
        setNotifications(false);
    }

    void setNotifications(boolean enabled) {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(enabled);
    }

    void setIgnoringBattery(boolean ignoring) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), ignoring);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app opened, started as the system would if it is of this type; the system's own requests are passed over. */
    <T extends Activity> T next(Class<T> type) {
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                return type.getName().equals(intent.getComponent().getClassName()) ? Robolectric.buildActivity(type, intent).setup().get() : null;
            }
        }
        return null;
    }

    /** Answers the runtime request that PermissionNormalActivity made. */
    static void answerNormal(PermissionNormalActivity activity, boolean grant) {
        // Uses exactly the permissions the screen asked for, so the answer matches the request.
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granting in the shadow application as well makes the library's recheck see the grant.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Request code 1 is used here.
        activity.onRequestPermissionsResult(1, permissions, results);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void multipleRequestRunsEachGroupInTurnThenReportsRechecked() {
        // Results must come back in input order, even though the screens below open in a different
        // order.
        PermissionUtils utils = new PermissionUtils(caller);
        utils.setCallback(callback);
        String[] all = {OVERLAY, CAMERA, POWER, NOTIFY};
        utils.requestMultiplePermission(all);
        // The runtime group is asked first, then notifications, battery and overlay last.
        answerNormal(next(PermissionNormalActivity.class), true);
        click(next(PermissionNotificationActivity.class), R.id.tv_negative);
        PermissionPowerIgnoreActivity power = next(PermissionPowerIgnoreActivity.class);
        setIgnoringBattery(true);
        // The battery screen returns before overlay has been answered.
        shadowOf(power).receiveResult(shadowOf(power).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // No answer yet: the combined callback waits until every group is done, even after the 500
        // ms the battery answer takes.
        assertTrue(answers.isEmpty());
        click(next(PermissionOverlayActivity.class), R.id.tv_negative);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertArrayEquals(all, asked.get(0));
        // Input order is overlay, camera, battery, notifications: overlay and notifications were
        // refused, camera and battery granted.
        assertArrayEquals(new boolean[]{false, true, true, false}, answers.get(0));

        // a group missing from the input is skipped; all granted opens no screen
        ShadowSettings.setCanDrawOverlays(true);
        setNotifications(true);
        shadowOf(app).clearNextStartedActivities();
        // Camera is left out, so no runtime screen opens; battery is still ignored from above and
        // overlay and notifications are now allowed.
        utils.requestMultiplePermission(new String[]{NOTIFY, OVERLAY, POWER});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Every kind was already granted, so the answer comes with no screen at all.
        assertArrayEquals(new boolean[]{true, true, true}, answers.get(1));
    }

    @Test
    public void normalPermissionAnswerReachesCallback() {
        PermissionNormalUtils utils = new PermissionNormalUtils(caller);
        utils.requestPermission(new String[]{CAMERA}, callback);
        // A refusal reaches the callback as false and a second request of the same permission
        // opens the screen again.
        answerNormal(next(PermissionNormalActivity.class), false);
        assertArrayEquals(new boolean[]{false}, answers.get(0));
        utils.requestPermission(new String[]{CAMERA}, callback);
        answerNormal(next(PermissionNormalActivity.class), true);
        assertArrayEquals(new boolean[]{true}, answers.get(1));
        assertArrayEquals(new String[]{CAMERA}, asked.get(1));
    }

    @Test
    public void notificationScreenOpensSettingsAndRechecksOnReturn() {
        PermissionNotificationUtils utils = new PermissionNotificationUtils(caller);
        utils.requestPermission(new String[]{NOTIFY}, callback);
        PermissionNotificationActivity screen = next(PermissionNotificationActivity.class);
        assertEquals("APP申请开启通知权限", ((TextView) screen.findViewById(R.id.tv_dialog_msg)).getText().toString());
        click(screen, R.id.tv_positive);
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        setNotifications(true);
        // A cancelled result still gives true, because the library checks the notification state
        // again on return.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertArrayEquals(new boolean[]{true}, answers.get(0));
        // The screen finishes itself after answering.
        assertTrue(screen.isFinishing());

        setNotifications(false);
        utils.requestPermission(new String[]{NOTIFY}, callback);
        // Refusing on the screen answers false without opening settings.
        click(next(PermissionNotificationActivity.class), R.id.tv_negative);
        assertArrayEquals(new boolean[]{false}, answers.get(1));
    }

    @Test
    public void batteryAnswerComesAfterHalfASecondUnlessReleased() {
        PermissionPowerIgnoreUtils utils = new PermissionPowerIgnoreUtils(caller);
        utils.requestPermission(new String[]{POWER}, callback);
        PermissionPowerIgnoreActivity screen = next(PermissionPowerIgnoreActivity.class);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());
        setIgnoringBattery(true);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        // The answer is held for 500 ms after the result: at 499 ms none has come, at 500 ms it
        // has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertArrayEquals(new boolean[]{true}, answers.get(0));

        setIgnoringBattery(false);
        utils.requestPermission(new String[]{POWER}, callback);
        screen = next(PermissionPowerIgnoreActivity.class);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        // Releasing while the delayed answer is pending drops it, so a full second later only the
        // first answer exists.
        utils.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, answers.size());
    }

    @Test
    public void overlayScreenOpensSettingsOrAnswersRefusal() {
        PermissionOverlayUtils utils = new PermissionOverlayUtils(caller);
        utils.requestPermission(new String[]{OVERLAY}, callback);
        PermissionOverlayActivity screen = next(PermissionOverlayActivity.class);
        assertEquals("APP申请开启悬浮窗权限", ((TextView) screen.findViewById(R.id.tv_dialog_msg)).getText().toString());
        assertEquals("拒绝", ((TextView) screen.findViewById(R.id.tv_negative)).getText().toString());
        assertEquals("去开启", ((TextView) screen.findViewById(R.id.tv_positive)).getText().toString());
        // The positive button opens the overlay settings for this package; the test then refuses
        // on the screen without a result from settings.
        click(screen, R.id.tv_positive);
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        click(screen, R.id.tv_negative);
        // The refusal also comes after the 500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertArrayEquals(new boolean[]{false}, answers.get(0));
    }

    @Test
    public void checksGiveSystemStateOfEachKind() {
        String[] all = {CAMERA, NOTIFY, POWER, OVERLAY};
        // In fresh state every kind reads false; new boolean[4] is four false values.
        assertArrayEquals(new boolean[4], PermissionUtils.checkMultiplePermission(app, all));
        shadowOf(app).grantPermissions(CAMERA);
        setNotifications(true);
        setIgnoringBattery(true);
        ShadowSettings.setCanDrawOverlays(true);
        assertArrayEquals(new boolean[]{true, true, true, true}, PermissionUtils.checkMultiplePermission(app, all));
        assertTrue(PermissionUtils.checkSinglePermission(app, OVERLAY));
        // A runtime permission never granted in the shadow reads false even after the other
        // grants.
        assertFalse(PermissionUtils.checkSinglePermission(app, Manifest.permission.READ_PHONE_STATE));
    }
}
