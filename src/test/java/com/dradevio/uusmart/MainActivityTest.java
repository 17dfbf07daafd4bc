/*
 * Checks MainActivity's WebView wiring under Robolectric. It covers which links stay in the page
 * and which leave as VIEW intents, and how SSL and load errors are handled. It also covers a page
 * file chooser answered through an activity result, and an APK download that sends progress
 * broadcasts and ends in an install intent through a FileProvider. The rest covers the back-press
 * rule and lifecycle forwarding. Each test starts the activity with a Url extra and finds the
 * WebView by its layout id. Tests that wait on real network work poll by sleeping and idling the
 * main looper.
 */
package com.dradevio.uusmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dradevio.uusmart.util.FileTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup drives create, start and resume, so the WebView has already been asked to load the Url
     * extra when this returns.
     */
    static ActivityController<MainActivity> start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Url", url);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static WebView web(Activity activity) {
        return activity.findViewById(R.id.web);
    }

    @Test
    public void webViewKeepsWebLinksAndSendsOtherSchemesOut() {
        MainActivity main = start("https://www.delivery.example").get();
        WebView web = web(main);
        assertEquals("https://www.delivery.example", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        // http, https and javascript URLs are claimed by the client and loaded in the same
        // WebView, so each becomes the last loaded URL.
        for (String url : new String[]{"http://a.example/", "https://b.example/", "javascript:void(0)"}) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
        }
        // Any other scheme leaves the page and goes to the system as an ACTION_VIEW intent on the
        // raw URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business");
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("weixin://dl/business", out.getDataString());
        // no app handles the scheme: the link is dropped without a crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities makes an unresolved start throw ActivityNotFoundException, so returning
        // here shows the client catches it; the last loaded URL stays the javascript one.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nohandler://x");
        assertEquals("javascript:void(0)", shadowOf(web).getLastLoadedUrl());

        // newInstanceOf builds the handler without its hidden constructor; the client must cancel
        // even with a null error object.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());

        // A load error is answered by evaluating script that empties the document body.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.delivery.example");
        assertEquals("document.body.innerHTML=\"\"", shadowOf(web).getLastEvaluatedJavascript());
    }

    /** The WebView provider's part, which Robolectric lacks: the picked Uri of a chooser result. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Only RESULT_OK with a non-null data Uri yields a one-element array; every other case
         * yields null.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserAnswersPageWithPickedUriOrNull() {
        MainActivity main = start("https://www.delivery.example").get();
        WebView web = web(main);
        final List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = answers::add;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // createIntent supplies the chooser intent that the activity is expected to start for
            // a result.
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // Returning true tells the WebView that the client kept the callback and will answer it
        // later.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, params));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The activity must match request code 3 when the result comes back.
        assertEquals(3, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        // receiveResult routes this to the activity's onActivityResult as if the chooser returned;
        // the page gets the picked Uri in a one-element array.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        // A second, cancelled result still reaches the same callback, now with null, so answers
        // holds both in order.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
    }

    /** FileProvider keeps each authority's roots in a static cache; every test has its own files folder. */
    public static void clearFileProviderCache() throws Exception {
        // Reads the private static field by reflection; once cleared, the next URI is built from
        // roots resolved against this test's folders.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void downloadSavesApkReportsProgressAndStartsInstaller() throws Exception {
        // Cleared before the activity starts, so the install URI below is built from this test's
        // files folder.
        clearFileProviderCache();
        MainActivity main = start("https://www.delivery.example").get();
        final List<Integer> progress = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a progress broadcast that lacks the extra.
                progress.add(intent.getIntExtra("Progress", -1));
            }
        }, new IntentFilter("com.dradevio.smart.update.progress"));
        MockWebServer server = new MockWebServer();
        // A 64 KiB body; the saved file's length must equal it exactly.
        byte[] apk = new byte[64 * 1024];
        apk[0] = 'P';
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(apk)));
        // The second queued answer is the 404 for the failing download further down.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        try {
            // Arguments are URL, user agent, content disposition, mime type and content length, in
            // DownloadListener order.
            shadowOf(web(main)).getDownloadListener().onDownloadStart(server.url("/app.apk").toString(), "ua", "", "application/vnd.android.package-archive", apk.length);
            // The saved file's length is checked only after the install intent has been seen.
            Intent install = awaitView(main);
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme());
            assertEquals("com.dradevio.uusmart.fileprovider", install.getData().getAuthority());
            // The installer can read the content URI only through this grant.
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals(apk.length, new File(FileTools.getDownloadFile(main), "apk.apk").length());
            assertTrue(ShadowToast.showedToast("开始下载"));
            assertTrue(ShadowToast.showedToast("下载完成100"));
            // Only the last progress value is checked, and it must be 100.
            assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

            shadowOf(web(main)).getDownloadListener().onDownloadStart(server.url("/missing.apk").toString(), "ua", "", "", 0);
            // Up to 100 rounds of 20 ms, about two seconds, waiting for the failure toast.
            for (int i = 0; i < 100 && !ShadowToast.showedToast("网络请求失败"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(ShadowToast.showedToast("网络请求失败"));
            // awaitView already took the install intent, so anything here would have come from the
            // failed download.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            server.shutdown();
        }
    }

    /**
     * Up to 250 rounds of 20 ms, about five seconds; intents that are not ACTION_VIEW are consumed
     * and skipped.
     */
    static Intent awaitView(Activity activity) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) return intent;
        }
        return null;
    }

    @Test
    public void backGoesBackInPageThenNeedsTwoPressesWithinTwoSeconds() throws Exception {
        ActivityController<MainActivity> controller = start("https://www.delivery.example");
        MainActivity main = controller.get();
        WebView web = web(main);
        // With history present, back goes back in the page instead of counting toward exit.
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Waiting past two seconds makes the next press count as a first press again, so a second
        // toast shows and nothing finishes.
        Thread.sleep(2300);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // A press within two seconds of the previous one finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void lifecycleReachesWebView() {
        ActivityController<MainActivity> controller = start("https://www.delivery.example");
        WebView web = web(controller.get());
        // pause and resume on the controller must reach the WebView's own onPause and onResume.
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
        // destroy also detaches the WebView from its parent.
        assertNull(web.getParent());
    }
}
