/*
 * A RelativeLayout that owns a LineDrawHelper, created in every constructor from the context and
 * attributes. onDraw passes the canvas to the helper after its own drawing, and showDrawLine
 * forwards the on/off switch.
 */
package libview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

@SuppressLint("AppCompatCustomView")
public class XRelativeLayout extends RelativeLayout {

	LineDrawHelper mDrawHelper = null;

	public XRelativeLayout(Context context) {
		super(context);

		// 初始化helper和Paint对象
		InitView(context, null);
	}

	public XRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 初始化helper和Paint对象
		InitView(context, attrs);
	}

	public XRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 初始化helper和Paint对象
		InitView(context, attrs);
	}

	/**
	 * A group's onDraw runs before its children are drawn, so children cover anything the helper
	 * paints here.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 画线
		DrawLine(canvas);
	}

	/**
	 * 初始化helper和Paint对象
	 * 
	 * @param context
	 * @param attrs
	 */
	public void InitView(Context context, AttributeSet attrs) {
		// This method is public, so calling it again replaces the helper with a new one. Anything
		// set earlier through showDrawLine stays with the old instance.
		mDrawHelper = new LineDrawHelper(this);
		mDrawHelper.InitView(context, attrs);
	}

	/**
	 * 画线
	 * 
	 * @param canvas
	 */
	private void DrawLine(Canvas canvas) {
		if (null != mDrawHelper) {
			mDrawHelper.DrawLine(canvas, this);
		}
	}

	/**
	 * 显示和不显示画线
	 * 
	 * @param bShow
	 */
	public void showDrawLine(boolean bShow) {
		if (null != mDrawHelper) {
			mDrawHelper.showDrawLine(bShow);
		}
	}
}
