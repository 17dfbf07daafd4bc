/*
 * Dialog base that removes the title bar when constructed. Its InitBaseWindow gives the window a
 * transparent background, a width of 85% of the screen, and a height that wraps the content.
 */
package com.alvirel.comdialog.v2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框基类：无标题
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before any content view is set, which is why it sits in
        // the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 透明背景，宽度为屏幕宽度的 85%
     */
    protected void InitBaseWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = window.getAttributes();
            // On a 1080 px wide screen this gives (int)(1080 × 0.85) = 918 px.
            params.width = (int) (dm.widthPixels * 0.85f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }
}
