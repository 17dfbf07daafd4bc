/*
 * Shows an indeterminate progress dialog with a custom layout and a line of text, placing it at a
 * fixed fraction of the screen height. Each call to show inflates the content anew after
 * super.show. The text view and animation view therefore exist only after a show. Before that,
 * UpdateText only stores the text and setShowText has no effect. A style of 1 picks a layout
 * without the animation view; any other value picks one whose AnimView starts on show and stops on
 * cancel or dismiss. Exceptions in show and dismiss are printed instead of thrown.
 */
package com.alvirel.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvirel.common.DensityUtil;
import com.alvirel.common.view.AnimView;
import com.alvirel.commonlib.R;

public class BaseProgressDialog extends ProgressDialog {

    String text;
    TextView mTextView = null;
    int style;

    public BaseProgressDialog(Context context, String text, int style) {
        super(context);
        this.text = text;
        this.style = style;
        InitView();
    }

    /**
     * Set only by getView for styles other than 1, so for style 1 it stays null and the start and
     * stop calls are skipped.
     */
    private AnimView mAnimView;

    private void InitView() {
        setIndeterminate(true);
    }

    @Override
    public void show() {
        try {
            super.show();
            // Content is set after super.show, and the view is inflated fresh on every show, so
            // text stored by UpdateText before showing appears here.
            setContentView(getView());
            if(mAnimView!=null){
                mAnimView.StartAnim();
            }
            Window window = getWindow();
            // Without a window the placement step is skipped, though the content and animation are
            // already in place.
            if (window == null)
                return;

            window.setBackgroundDrawableResource(R.color.transparent);

            WindowManager.LayoutParams params = window.getAttributes();
            WindowManager mWindow = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            mWindow.getDefaultDisplay().getMetrics(dm);
            // All offsets below come from the display height.
            int heightPixels = dm.heightPixels;
            // Worked example: height 1920 and density 3 give baseD ≈ 754.18, halfHeight = 960,
            // halfSize = 105 (70dp = 210px), centeredTop = 855, so baseY = (int)(-100.82) = -100.
            double baseD = 0.3928036*heightPixels;
            int baseY;
            try{
                int halfHeight = heightPixels/2;
                int halfSize = DensityUtil.dip2px(getContext(),70)/2;
                int centeredTop = halfHeight - halfSize;
                // With CENTER gravity, y shifts the window from its centred spot, so centeredTop
                // plus baseY equals baseD: a content 70dp tall gets its top edge at about 39% of
                // the screen height.
                baseY = (int)(baseD-centeredTop);
            }catch (Exception e){
                e.printStackTrace();
                // On failure the dialog stays at the default centred position.
                return;
            }
            try {
                params.gravity = Gravity.CENTER;
                params.y =baseY;
                // Zero dim leaves whatever is behind the dialog undarkened.
                params.dimAmount=0.f;
                window.setAttributes(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both layouts need a loading_text view, since setText is called on the lookup result without
     * a null check; an exception here is caught by show.
     */
    private View getView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;
        if (style == 1) {
            view = inflater.inflate(R.layout.layout_basedialog2, null);
        } else {
            view = inflater.inflate(R.layout.layout_basedialog, null);
            mAnimView = view.findViewById(R.id.animview);
        }
        mTextView = view.findViewById(R.id.loading_text);
        mTextView.setText(text);
        return view;
    }

    /**
     * Stores the text for the next show and, once a view exists, shows it at once; before the
     * first show only the stored value changes and a log line is written.
     */
    public void UpdateText(String text){
        this.text = text;
        if(mTextView!=null){
            if(TextUtils.isEmpty(text)){
                this.text="";
            }
            mTextView.setText(text);
        }else{
            Log.i("BaseProgressDialog","UpdateText 里面 mTextView =null");
        }
    }

    /**
     * Acts only after show has created the text view, and the visibility is not kept for the next
     * show, which inflates a new view.
     */
    public void setShowText(boolean show){
        if(show){
            if(mTextView!=null){
                mTextView.setVisibility(View.VISIBLE);
            }
        }else{
            if(mTextView!=null){
                mTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the animation before the platform cancel; an error while stopping is printed so the
     * cancel still runs.
     */
    @Override
    public void cancel() {
        try{
            if(mAnimView!=null){
                mAnimView.StopAnim();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.cancel();

    }

    @Override
    public void dismiss() {
        // Dismisses before stopping the animation; both steps share one catch, so errors are
        // printed rather than thrown.
        try {
            super.dismiss();
            if(mAnimView!=null){
                mAnimView.StopAnim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
