/*
 * A ScrollView that caps its own height. onMeasure measures the first child with an unspecified
 * height to get its natural height. If that height exceeds MaxHeight, it replaces the parent's
 * height spec with an exact MaxHeight, so the content scrolls inside that box. Otherwise the
 * parent's spec passes through unchanged.
 */
package com.alvirel.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.alvirel.commonlib.R;

public class MaxHeightScrollView extends ScrollView {

    /**
     * Height cap in pixels; 160 is used both without attributes and as the attribute's fallback.
     */
    int MaxHeight = 160;

    public MaxHeightScrollView(Context context) {
        super(context);
        InitView(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        InitView(context, attrs);
    }

    private void InitView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.maxheightScrollView);
            MaxHeight = a.getDimensionPixelSize(
                    R.styleable.maxheightScrollView_fviewHeight, 160);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child.getVisibility() != GONE) {
                // An UNSPECIFIED height lets the child report its full content height rather than
                // one clipped by the parent.
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // With MaxHeight 160, a 300 px child forces an exact 160; a 100 px child leaves
                // the original spec in place.
                if (child.getMeasuredHeight() > MaxHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(MaxHeight, MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes effect on the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        MaxHeight = maxHeight;
    }
}
