/*
 * Tests three groups of utilities under Robolectric with native graphics. The first is a crash
 * handler that writes a report file under external storage and then passes the throwable to the
 * handler that was the default before it. The second is APK detection and bitmap decoding of
 * files. The third is support wrappers for local broadcasts, colors and drawables. The tests share
 * only the application object, and the crash test restores the default uncaught exception handler
 * it replaces.
 */
package com.dradevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;

import com.dradevio.support.lib.ContextCompat;
import com.dradevio.support.lib.LocalBroadCastUtils;
import com.dradevio.support.lib.ResourcesCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DradevioUtilsTest {
    /**
     * JUnit makes a new instance for each test method, so this is read inside that test's
     * Robolectric environment.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void crashHandlerWritesReportThenHandsCrashOn() throws Exception {
        // Marks external storage as mounted before the handler is installed, since the report is
        // expected under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The runner's handler is kept aside for the finally block, because the recorder set next
        // is what CrashHandler should find as its predecessor.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            // init must replace the default handler, so the next call through
            // getDefaultUncaughtExceptionHandler reaches CrashHandler and not the recorder
            // directly.
            new CrashHandler(app, "crash").init();
            IllegalStateException crash = new IllegalStateException("boom", new RuntimeException("cause"));
            // Calls the handler directly instead of throwing, so this thread survives and the
            // assertions can run.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The very same throwable object, not a wrapper, must reach the previous handler.
            assertSame(crash, handedOn.get(0));
            // listFiles returns null if the folder was never made, which would fail here with a
            // NullPointerException instead of a count mismatch.
            File[] reports = new File(Environment.getExternalStorageDirectory(), "crash").listFiles();
            assertEquals(1, reports.length);
            assertTrue(reports[0].getName().startsWith("1.0.0.0_"));
            String report = new String(Files.readAllBytes(reports[0].toPath()));
            // The report must carry the SDK level line, the top throwable's class and message, and
            // its cause.
            assertTrue(report.contains("SDK_INT=35"));
            assertTrue(report.contains("IllegalStateException: boom"));
            assertTrue(report.contains("RuntimeException: cause"));
        } finally {
            // Without this, the recorder would swallow crashes from later tests in the same JVM.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void apkCheckAndBitmapDecode() throws Exception {
        // A packaged resources archive from the build output counts as an APK, while a readable
        // text file is rejected.
        assertTrue(InstallAppUtils.checkFileIsApk(app, new File("target/resources.ap_")));
        File text = new File(app.getFilesDir(), "a.txt");
        Files.write(text.toPath(), "not an apk".getBytes());
        assertFalse(InstallAppUtils.checkFileIsApk(app, text));

        File png = new File(app.getFilesDir(), "a.png");
        // A 4x3 solid red bitmap; PNG is lossless whatever the quality argument, so the decoded
        // pixel must equal Color.RED exactly.
        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap decoded = BitmapConvertUtils.convertFileToBitmap(png.getPath());
        assertEquals(4, decoded.getWidth());
        assertEquals(Color.RED, decoded.getPixel(1, 1));
        // A path that does not exist decodes to null rather than throwing.
        assertNull(BitmapConvertUtils.convertFileToBitmap(new File(app.getFilesDir(), "none.png").getPath()));
    }

    @Test
    public void supportWrappersDeliverAndResolve() {
        final List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        LocalBroadCastUtils.registerLocalReceiver(app, receiver, new IntentFilter("local.test"));
        LocalBroadCastUtils.sendLocalBroadcast(app, new Intent("local.test"));
        // Idling the main looper runs any delivery posted to it, so onReceive has run before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadCastUtils.unRegisterLocalReceiver(app, receiver);
        // Sent after unregistering, so it must not arrive; exactly one action is recorded in all.
        LocalBroadCastUtils.sendLocalBroadcast(app, new Intent("local.test"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());

        // Both the plain color and the default of its state list must resolve to the same ARGB
        // value.
        assertEquals(0xFFFF8B03, ContextCompat.getColor(app, com.dradevio.uusmart.R.color.color_ff8b03));
        assertEquals(0xFFFF8B03, ContextCompat.getColorStateList(app, com.dradevio.uusmart.R.color.color_ff8b03).getDefaultColor());
        // A null theme is passed, and the drawable must still inflate.
        Drawable fade = ResourcesCompat.getDrawable(app.getResources(), com.dradevio.uusmart.R.drawable.fgb_down_fade, null);
        assertNotNull(fade);
    }
}
