/*
 * Scroll view that keeps the DashDrawHelper strip pinned to the visible top edge while the content
 * scrolls. Only the attribute constructor creates the helper. A view built with the Context-only
 * constructor has none, so draw skips it and setShowDash only logs.
 */
package libview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.alvirel.commonlib.R;

public class DashScrollView extends UBaseScrollView {


    public DashScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context, attrs);
    }

    public DashScrollView(Context context) {
        super(context);
    }

    private void InitView(Context context, AttributeSet attrs) {
        mDashDrawHelper = new DashDrawHelper(this);
        mDashDrawHelper.InitView(context, attrs,getDefaultFadeDrawableResId());
    }

    DashDrawHelper mDashDrawHelper = null;



    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);
        // Save and restore undo the translation so the shift does not leak into later drawing.
        canvas.save();
        // The canvas is in content coordinates, so shifting by the scroll offset pins the strip:
        // at scrollY 300 it is drawn at content y 300, which is screen y 0.
        canvas.translate(0, getScrollY());

        if(mDashDrawHelper!=null){
            mDashDrawHelper.DrawLine(canvas,this);
        }
        canvas.restore();
    }

    public void setShowDash(boolean isShow) {
        if(mDashDrawHelper!=null){
            mDashDrawHelper.setShowDash(isShow);
        }else{
            Log.i("Finals","mDashDrawHelper== NULL");
        }
    }

    public int getDefaultFadeDrawableResId(){
        return R.drawable.fgb_down_fade;
    }
}
