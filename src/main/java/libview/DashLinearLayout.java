/*
 * LinearLayout that overlays the DashDrawHelper strip on its content. The helper is built in the
 * attribute constructor with the drawable from getDefaultFadeDrawableResId as fallback, and draw
 * paints it after the children. setShowDash toggles the strip, and it is drawn only when its XDash
 * height is above zero.
 */
package libview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.alvirel.commonlib.R;

public class DashLinearLayout extends LinearLayout {
    DashDrawHelper mDashDrawHelper = null;

    public DashLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context, attrs);
    }

    private void InitView(Context context, AttributeSet attrs) {
        mDashDrawHelper = new DashDrawHelper(this);
        mDashDrawHelper.InitView(context, attrs,getDefaultFadeDrawableResId());
    }

    @Override
    public void draw(Canvas canvas) {
        // Runs after the children are drawn, so the strip sits on top of them.
        super.draw(canvas);
        if(mDashDrawHelper!=null){
            mDashDrawHelper.DrawLine(canvas,this);
        }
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
