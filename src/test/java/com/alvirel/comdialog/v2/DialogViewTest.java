/*
 * Robolectric tests that build real dialogs and views in an Activity and check their layout, text,
 * click results and drawn pixels. The dialog tests share one click listener, which records each
 * dialog and its which value in clicked and clicks. The network image tests serve PNGs from
 * MockWebServer and poll the main looper until the image loader posts its result. Small helpers
 * read TextView text, render a view into a fixed 100×60 bitmap, and call boolean setters by
 * reflection.
 */
package com.alvirel.comdialog.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvirel.common.dialog.BaseProgressDialog;
import com.alvirel.common.span.ColorSpanUtils;
import com.alvirel.common.span.TextClickSpanUtils;
import com.alvirel.common.view.AnimView;
import com.alvirel.common.view.MaxHeightScrollView;
import com.alvirel.util.FImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libview.DashFrameLayout;
import libview.DashLinearLayout;
import libview.DashRelativeLayout;
import libview.DashScrollView;
import libview.UBaseEditText;
import libview.UBaseScrollView;
import libview.XEditTextView;
import libview.XFrameLayout;
import libview.XLinearLayout;
import libview.XRelativeLayout;
import libview.XTextView;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * NATIVE graphics mode gives real bitmap pixels, which the PNG encoding and the render-based
 * assertions rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogViewTest {
    Activity activity;
    final List<Integer> clicks = new ArrayList<>();
    final List<BaseDialog> clicked = new ArrayList<>();
    /**
     * JUnit makes a new test instance per test method, so each test starts with empty clicks and
     * clicked lists.
     */
    final CommonDialog.onCommonDialogClickListener listener = (dialog, which) -> {
        clicked.add(dialog);
        clicks.add(which);
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs have a live
        // window to show in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void await(boolean[] done) throws InterruptedException {
        // Waits at most 250 × 20 ms = 5 s, idling the main looper each pass so results posted
        // there can run. It stops early once done[0] is true and does not itself fail on timeout.
        for (int i = 0; i < 250 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void commonDialogStylesTypesAndButtons() {
        // With arguments 0, 0 the dialog has no never-show tip and hides its logo and title; a
        // first argument of 5 shows the logo.
        CommonDialog plain = new CommonDialog(activity, 0, 0);
        assertNull(plain.findViewById(R.id.tip_never_show_view));
        assertEquals(View.GONE, plain.findViewById(R.id.logo).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.dialog_title).getVisibility());
        assertEquals(View.VISIBLE, new CommonDialog(activity, 5, 0).findViewById(R.id.logo).getVisibility());
        plain.getDialogProcess().setTitleText("标题");
        plain.getDialogProcess().setContentText("内容");
        assertEquals(View.VISIBLE, plain.findViewById(R.id.dialog_title).getVisibility());
        assertEquals("标题", text(plain.getWindow().getDecorView(), R.id.dialog_title));
        assertEquals("内容", text(plain.getWindow().getDecorView(), R.id.content));
        plain.setOnCommonDialogClickListener(listener);
        plain.show();
        // sure reports 1 and cancel reports 0, and by default either button dismisses the dialog.
        plain.findViewById(R.id.sure).performClick();
        assertEquals(Arrays.asList(1), clicks);
        assertSame(plain, clicked.get(0));
        assertFalse(plain.isShowing());
        plain.show();
        plain.findViewById(R.id.cancel).performClick();
        assertEquals(Integer.valueOf(0), clicks.get(1));
        assertFalse(plain.isShowing());
        SureCancelView buttons = (SureCancelView) plain.findViewById(R.id.sure_cancel);
        // Switching to type 1 and back to 0 must restore the cancel button.
        buttons.setType(1);
        buttons.setType(0);
        assertNotNull(buttons.findViewById(R.id.cancel));

        // Arguments 1, 1 give a sure button only.
        CommonDialog sureOnly = new CommonDialog(activity, 1, 1);
        assertNotNull(sureOnly.findViewById(R.id.sure));
        assertNull(sureOnly.findViewById(R.id.cancel));
        sureOnly.setCanCloseOnButton(false);
        sureOnly.setOnCommonDialogClickListener(listener);
        sureOnly.show();
        sureOnly.findViewById(R.id.sure).performClick();
        // With closing on buttons turned off, the dialog stays up after sure is clicked.
        assertTrue(sureOnly.isShowing());
        CommonDialogProcess process = sureOnly.getDialogProcess();
        process.setNeverShowTipView(true);
        View tip = sureOnly.findViewById(R.id.tip_never_show_view);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Each tap on the tip toggles canShowDialogNext: false after the first tap, true after the
        // second.
        tip.performClick();
        assertFalse(process.canShowDialogNext());
        tip.performClick();
        assertTrue(process.canShowDialogNext());

        // The subclass sets a 50 px scroll cap while the process is initialised, before any
        // content is added.
        CommonDialog capped = new CommonDialog(activity, 0, 0) {
            @Override
            protected void InitProcess(android.content.Context context, int Type) {
                super.InitProcess(context, Type);
                dialogProcess.setMaxScrollHeight(50);
            }
        };
        // 200 newlines make the text far taller than 50 px, so the measured height can only come
        // from the cap, even with an unspecified height spec.
        char[] lines = new char[200];
        Arrays.fill(lines, '\n');
        capped.getDialogProcess().setContentText(new String(lines));
        View scroll = capped.findViewById(R.id.max_scrollview);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(50, scroll.getMeasuredHeight());
    }

    @Test
    public void editDialogShowsHintAndContentAndDropsSpaces() {
        CommonEditDialog dialog = new CommonEditDialog(activity, 0, 0);
        CommonDialogEditProcess process = dialog.getDialogProcess();
        process.setDialogEditHint("请输入");
        // The selection sits at 3, the end of 'a b', yet getEditContent returns 'ab' with the
        // space removed.
        process.setDialogEditContent("a b");
        assertEquals("请输入", process.getEditText().getHint().toString());
        assertEquals(3, process.getEditText().getSelectionStart());
        assertEquals("ab", process.getEditContent());
    }

    /**
     * An 8×8 PNG of one solid colour, used as the body of a mock image response.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void shareDialogLaysItemsInRowsAndReportsType() throws Exception {
        CommonShareDialog dialog = new CommonShareDialog(activity);
        // The share dialog is anchored to the bottom of the window.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        List<ShareThreeDialogItemView.ShareThreeItem> items = new ArrayList<>();
        // Six items fill rows of four: 4 in the first row and 2 in the second.
        for (int type : new int[]{1, 2, 0, 3, 9, 5}) items.add(CommonShareDialog.getShareThreeItem(type));
        dialog.UpdateData(items);
        ViewGroup panel = dialog.findViewById(R.id.share_panel);
        assertEquals(2, panel.getChildCount());
        LinearLayout first = (LinearLayout) panel.getChildAt(0), second = (LinearLayout) panel.getChildAt(1);
        assertEquals(4, first.getChildCount());
        assertEquals(2, second.getChildCount());
        // A weight sum of 4 on the short row keeps its two items as wide as those in a full row.
        assertEquals(4f, second.getWeightSum(), 0);
        // The first item, type 1, is titled 微信 and the fifth, type 9, is titled QQ. Clicking the
        // fifth dismisses the dialog and reports its type 9 as which.
        assertEquals("微信", text(first.getChildAt(0), R.id.share_title));
        assertEquals("QQ", text(second.getChildAt(0), R.id.share_title));
        dialog.setOnCommonDialogClickListener(listener);
        dialog.show();
        second.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(9), clicks);

        // MockWebServer serves queued responses in order, whatever path is requested.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(Color.RED))));
        server.start();
        try {
            CommonShareDialog withImages = new CommonShareDialog(activity);
            withImages.setImageLoader(new FImageLoader(activity));
            withImages.UpdateData(Arrays.asList(new ShareThreeDialogItemView.ShareThreeItem(0, server.url("/i.png").toString(), "图", 8)));
            ImageView icon = withImages.findViewById(R.id.icon);
            // Polls for up to 5 s, idling the main looper, until the loader sets the icon.
            for (int i = 0; i < 250 && icon.getDrawable() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(icon.getDrawable());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void imageLoaderFillsViewAndReportsOutcome() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(Color.BLUE))));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(Color.GREEN))));
        // Served in order: /a.png gets blue, /b.png green and /c.png a 404.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        try {
            FImageLoader loader = new FImageLoader(activity);
            ImageView image = new ImageView(activity);
            loader.display(image, server.url("/a.png").toString());
            for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Color.BLUE, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));

            final List<String> events = new ArrayList<>();
            final boolean[] done = {false};
            FImageLoader.BitmapLoadCallBack<View> callBack = new FImageLoader.BitmapLoadCallBack<View>() {
                public void onLoadStarted(View container, String uri) { events.add("started"); }
                public void onLoadCompleted(View container, String uri, Bitmap bitmap) { events.add("completed " + Integer.toHexString(bitmap.getPixel(0, 0))); done[0] = true; }
                public void onLoadFailed(View container, String uri, Drawable drawable) { events.add("failed"); done[0] = true; }
            };
            View view = new View(activity);
            loader.display(view, server.url("/b.png").toString(), callBack);
            await(done);
            // Reset so the second await waits for the next outcome instead of returning at once.
            done[0] = false;
            loader.display(view, server.url("/c.png").toString(), callBack);
            await(done);
            // ff00ff00 is opaque green in ARGB. Each load reports started first, then either
            // completed or failed.
            assertEquals(Arrays.asList("started", "completed ff00ff00", "started", "failed"), events);
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void progressDialogShowsTextAndSpinner() {
        // Type 0 shows an animated spinner that runs while shown and stops on dismiss; type 1 has
        // no spinner view at all.
        BaseProgressDialog spinner = new BaseProgressDialog(activity, "加载中", 0);
        spinner.show();
        AnimView anim = spinner.findViewById(com.alvirel.commonlib.R.id.animview);
        assertTrue(anim.isAnimRunning());
        assertEquals("加载中", text(spinner.getWindow().getDecorView(), com.alvirel.commonlib.R.id.loading_text));
        spinner.UpdateText("快好了");
        assertEquals("快好了", text(spinner.getWindow().getDecorView(), com.alvirel.commonlib.R.id.loading_text));
        spinner.setShowText(false);
        assertEquals(View.GONE, spinner.findViewById(com.alvirel.commonlib.R.id.loading_text).getVisibility());
        spinner.dismiss();
        assertFalse(anim.isAnimRunning());

        BaseProgressDialog plain = new BaseProgressDialog(activity, "请稍候", 1);
        plain.show();
        assertNull(plain.findViewById(com.alvirel.commonlib.R.id.animview));
        assertEquals("请稍候", text(plain.getWindow().getDecorView(), com.alvirel.commonlib.R.id.loading_text));
    }

    @Test
    public void scrollViewsCapHeightAndReportScrolls() {
        // fviewHeight caps the scroll view's height at 100 px.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(com.alvirel.commonlib.R.attr.fviewHeight, "100px").build();
        MaxHeightScrollView scroll = new MaxHeightScrollView(activity, attrs);
        View content = new View(activity);
        content.setMinimumHeight(500);
        scroll.addView(content);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // Content 500 px tall inside an AT_MOST 1000 spec is cut to the 100 px cap.
        assertEquals(100, scroll.getMeasuredHeight());
        content.setMinimumHeight(40);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // Shorter content, 40 px, measures at its own height.
        assertEquals(40, scroll.getMeasuredHeight());

        UBaseScrollView reporting = new UBaseScrollView(activity);
        final int[] seen = new int[1];
        reporting.setOnFScrollListener((view, l, t, oldl, oldt) -> seen[0] = t);
        View tall = new View(activity);
        tall.setMinimumHeight(500);
        reporting.addView(tall);
        reporting.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Layout gives the view its 100 px height, so 500 px of content leaves 400 px of scroll
        // range and scrollTo(0, 30) reaches the listener as top 30.
        reporting.layout(0, 0, 100, 100);
        reporting.scrollTo(0, 30);
        assertEquals(30, seen[0]);
    }

    static Bitmap render(View view) {
        // Exact 100×60 size on a white background, so any pixel left unpainted stays Color.WHITE.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 60);
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void lineAndDashViewsDrawFromTheirAttributes() {
        // Draws a 4 px red line on the left and a 4 px blue line at the bottom.
        AttributeSet lines = Robolectric.buildAttributeSet()
                .addAttribute(com.alvirel.commonlib.R.attr.leftSize, "4px").addAttribute(com.alvirel.commonlib.R.attr.leftColor, "#ff0000")
                .addAttribute(com.alvirel.commonlib.R.attr.bottomSize, "4px").addAttribute(com.alvirel.commonlib.R.attr.bottomColor, "#0000ff").build();
        View[] lineViews = {new XLinearLayout(activity, lines), new XFrameLayout(activity, lines), new XRelativeLayout(activity, lines),
                new XTextView(activity, lines), new XEditTextView(activity, lines)};
        for (View view : lineViews) {
            Bitmap bitmap = render(view);
            // x = 1 lies inside the 4 px left strip, and y = 58 lies inside the bottom strip,
            // which covers rows 56 to 59.
            assertEquals(view.getClass().getSimpleName(), Color.RED, bitmap.getPixel(1, 20));
            assertEquals(view.getClass().getSimpleName(), Color.BLUE, bitmap.getPixel(50, 58));
            invoke(view, "showDrawLine", false);
            bitmap = render(view);
            // After showDrawLine(false), neither colour may remain at those pixels.
            assertTrue(view.getClass().getSimpleName(), bitmap.getPixel(1, 20) != Color.RED && bitmap.getPixel(50, 58) != Color.BLUE);
        }
        View grey = new XTextView(activity, Robolectric.buildAttributeSet().addAttribute(com.alvirel.commonlib.R.attr.topSize, "4px").build());
        // A top line given a size but no colour draws in 0xFF444444.
        assertEquals(0xFF444444, render(grey).getPixel(50, 1));
        AttributeSet dash = Robolectric.buildAttributeSet().addAttribute(com.alvirel.commonlib.R.attr.height, "10px").build();
        View[] dashViews = {new DashLinearLayout(activity, dash), new DashFrameLayout(activity, dash), new DashRelativeLayout(activity, dash), new DashScrollView(activity, dash)};
        for (View view : dashViews) {
            Bitmap bitmap = render(view);
            // A dash height of 10 px paints 0xFFBBBBBB at y = 5 and leaves y = 15 white.
            assertEquals(view.getClass().getSimpleName(), 0xFFBBBBBB, bitmap.getPixel(50, 5));
            assertEquals(view.getClass().getSimpleName(), Color.WHITE, bitmap.getPixel(50, 15));
            invoke(view, "setShowDash", false);
            assertEquals(view.getClass().getSimpleName(), Color.WHITE, render(view).getPixel(50, 5));
        }
    }

    /**
     * Reflection lets one loop call a same-named boolean setter on several classes; a missing
     * method fails the test as an AssertionError.
     */
    static void invoke(View view, String method, boolean value) {
        try {
            view.getClass().getMethod(method, boolean.class).invoke(view, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void editTextPastesPhoneNumberUnlessListenerConsumes() {
        // Fixes the clipboard number so the paste result does not depend on the real clipboard.
        UBaseEditText edit = new UBaseEditText(activity) {
            @Override
            public String getClipBoardPhoneNum() {
                return "13800138000";
            }
        };
        edit.setInputType(InputType.TYPE_CLASS_PHONE);
        edit.setText("old");
        // With a phone input type, paste replaces 'old' with the number and puts the cursor at its
        // end, index 11.
        assertTrue(edit.onTextContextMenuItem(android.R.id.paste));
        assertEquals("13800138000", edit.getText().toString());
        assertEquals(11, edit.getSelectionStart());
        edit.setText("kept");
        // A listener that returns true for paste consumes it, leaving 'kept' unchanged.
        edit.setTextContextMenuItemListener((view, id) -> id == android.R.id.paste);
        assertTrue(edit.onTextContextMenuItem(android.R.id.paste));
        assertEquals("kept", edit.getText().toString());
        assertEquals(com.alvirel.commonlib.R.drawable.custom_cursor_drawable, edit.getCursorDrawableResId());
    }

    @Test
    public void spansStyleMarkedRangesAndReportClicks() {
        // Braces mark ranges and are removed, so 'a{bc}d{}e' gives 'abcde' with one range [1, 3],
        // start inclusive and end exclusive. The empty pair produces no range.
        ColorSpanUtils.SpanResult result = ColorSpanUtils.getSpanResult("a{bc}d{}e");
        assertEquals("abcde", result.getText());
        assertEquals(1, result.getSpanList().size());
        assertEquals("[1, 3]", Arrays.toString(result.getSpanList().get(0)));
        // Text with no braces comes back as the same plain String.
        assertEquals("plain", ColorSpanUtils.getSpanString("plain", new int[]{20}, Color.RED, 0));

        // '{a}b{c}' yields one TextAppearanceSpan per marked range.
        Spanned sized = (Spanned) ColorSpanUtils.getSpanString("{a}b{c}", new int[]{30}, Color.RED, 1);
        TextAppearanceSpan[] appearance = sized.getSpans(0, sized.length(), TextAppearanceSpan.class);
        assertEquals(2, appearance.length);
        assertEquals(30, appearance[1].getTextSize());
        assertEquals(Color.RED, appearance[0].getTextColor().getDefaultColor());

        Spanned colored = (Spanned) ColorSpanUtils.getColorSizeText("abcdef", 2, 4,
                new ColorSpanUtils.Builder().setColor(Color.BLUE).setTextSize(18).setStyle(1));
        ForegroundColorSpan color = colored.getSpans(0, 6, ForegroundColorSpan.class)[0];
        assertEquals(Color.BLUE, color.getForegroundColor());
        assertEquals(2, colored.getSpanStart(color));
        assertEquals(4, colored.getSpanEnd(color));
        // A start of -1 leaves the text unstyled.
        assertEquals("abcdef", ColorSpanUtils.getColorSizeText("abcdef", -1, 4, new ColorSpanUtils.Builder()).toString());

        final List<Integer> indexes = new ArrayList<>();
        // Underline and bold each give one span per non-empty range, two here. Clicking 'f' at
        // index 5 reports 1, the second non-empty range counting from 0.
        Spanned links = (Spanned) TextClickSpanUtils.getUnderLineSpan("a{bc}d{}e{f}", new TextClickSpanUtils.Builder()
                .setUnderLine(true).setBold(true).setClick(true).setTextColor(Color.GREEN).setOnItemClick(indexes::add));
        assertEquals("abcdef", links.toString());
        assertEquals(2, links.getSpans(0, 6, UnderlineSpan.class).length);
        assertEquals(2, links.getSpans(0, 6, StyleSpan.class).length);
        assertEquals(Color.GREEN, links.getSpans(0, 6, ForegroundColorSpan.class)[0].getForegroundColor());
        ClickableSpan[] clickable = links.getSpans(5, 6, ClickableSpan.class);
        clickable[0].onClick(new FrameLayout(activity));
        assertEquals(Arrays.asList(1), indexes);
    }
}
