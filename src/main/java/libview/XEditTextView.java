/*
 * An edit field built on UBaseEditText that also owns a LineDrawHelper. Each constructor creates
 * the helper after the base setup, including the cursor reflection, has finished. onDraw hands the
 * canvas to the helper after normal text drawing, and showDrawLine passes the on/off switch to it.
 */
package libview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

@SuppressLint("AppCompatCustomView")
public class XEditTextView extends UBaseEditText {

	LineDrawHelper mDrawHelper = null;

	public XEditTextView(Context context) {
		super(context);

		// 初始化helper和Paint对象
		InitView(context, null);
	}

	public XEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 初始化helper和Paint对象
		InitView(context, attrs);
	}

	public XEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 初始化helper和Paint对象
		InitView(context, attrs);
	}

	/**
	 * This runs after the text and cursor have been drawn, so whatever the helper paints lands on
	 * top of them.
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
	private void InitView(Context context, AttributeSet attrs) {
		mDrawHelper = new LineDrawHelper(this);
		mDrawHelper.InitView(context, attrs);
	}

	/**
	 * 画线
	 * 
	 * @param canvas
	 */
	private void DrawLine(Canvas canvas) {
		// The helper is only created after the superclass constructor returns, so this check skips
		// delegation until then.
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
