/*
 * Draws a drawable strip across the top of a host view, at full view width and at a height in
 * pixels from XDash layout attributes. A fallback drawable resource is used when the layout gives
 * none. Host layouts call DrawLine after their own drawing and toggle the strip with setShowDash,
 * which requests a redraw.
 */
package libview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.alvirel.commonlib.R;

public class DashDrawHelper {
    int height = 0;
    boolean isShow = true;
    Drawable mDrawable;
    View view;
    public DashDrawHelper(View view){
        this.view = view;
    }

    public void InitView(Context context, AttributeSet attrs, int id) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.XDash);
            try {
                mDrawable = ta.getDrawable(R.styleable.XDash_background);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                height = ta.getDimensionPixelSize(
                        R.styleable.XDash_height, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ta.recycle();
        }
        // The fallback applies when the attribute is absent or could not be read.
        if(mDrawable == null) {
            mDrawable = context.getResources().getDrawable(id);
        }
    }

    public void DrawLine(Canvas canvas,View view) {
        if (!isShow) {
            return;
        }
        // Height defaults to 0, so nothing is drawn unless XDash_height is above zero, even when
        // the fallback drawable is present.
        if ((null == mDrawable) || (height <= 0)) {
            return;
        }
        // Bounds are reset on every draw, so a change in width after layout is picked up.
        mDrawable.setBounds(0, 0, view.getWidth(), height);
        mDrawable.draw(canvas);
    }

    public void setShowDash(boolean isShow) {
        this.isShow = isShow;
        // postInvalidate allows this to be called from a non-UI thread.
        view.postInvalidate();
    }
}
