/*
 * A LinearLayout that owns a LineDrawHelper, created in every constructor and switched by
 * showDrawLine. It also forwards each size change to one optional listener.
 */
package libview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class XLinearLayout extends LinearLayout {

	LineDrawHelper mDrawHelper = null;

	public XLinearLayout(Context context) {
		super(context);

		// 初始化helper和Paint对象
		InitView(context, null);
	}

	public XLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 初始化helper和Paint对象
		InitView(context, attrs);
	}

	public XLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 初始化helper和Paint对象
		InitView(context, attrs);
	}

	/**
	 * This overrides draw rather than onDraw. Because super.draw also draws the children, the
	 * helper paints on top of them.
	 */
	public void draw(Canvas canvas) {
		super.draw(canvas);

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
		// Calling this again replaces the helper, so settings made through showDrawLine on the old
		// one no longer apply.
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
	
	
	onSizeChangedListener onSizeChangedListener;

	public void setOnSizeChangedListener(
			XLinearLayout.onSizeChangedListener onSizeChangedListener) {
		// Only one listener is kept, and null stops the callbacks.
		this.onSizeChangedListener = onSizeChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// This is called after the view gets a new size. On the first sizing, oldw and oldh are 0.
		if (onSizeChangedListener != null)
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
	}

	public interface onSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

}
