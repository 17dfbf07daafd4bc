/*
 * Draws up to four border lines on a host view from Xcolor layout attributes. Each side has a
 * width in pixels and a color, and margins shorten the lines at their ends. The host calls
 * DrawLine from its own draw, and one Paint is recolored and resized for each side. showDrawLine
 * turns all the lines off or on and requests a redraw.
 */
package libview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alvirel.commonlib.R;

public class LineDrawHelper {
    /**
     * These defaults hold only when no attributes are given; InitView falls back to the opaque
     * 0xff444444 instead.
     */
    int leftColor = 0x444444;
    int rightColor = 0x444444;
    int topColor = 0x4444444;
    int bottomColor = 0x444444;
    int leftSize = 0;
    /**
     * A float, unlike the other sizes, but it is set only from a whole pixel size.
     */
    float rightSize = 0;
    int topSize = 0;
    int bottomSize = 0;
    View view;
    Paint mPaint = null;

    /**
     * Only compared with zero: a nonzero value makes the right line use its top and bottom
     * margins, and zero makes it span the full height.
     */
    float rightHeight = 0;
    /**
     * Each side's margins do double duty. The left ones inset the left line vertically and start
     * the top and bottom lines, and the right ones do the same on the right.
     */
    float leftTopMargin = 0;
    float rightTopMargin = 0;
    float leftBottomMargin = 0;
    float rightBottomMargin = 0;
    private boolean drawLine = true;

    public LineDrawHelper(View view){
        this.view = view;
        mPaint = new Paint();
        // The thickness of each line comes from the stroke width that DrawLine sets per side.
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void InitView(Context context, AttributeSet attrs){
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.Xcolor);
            leftSize = ta.getDimensionPixelSize(
                    R.styleable.Xcolor_leftSize, 0);
            rightSize = ta.getDimensionPixelSize(
                    R.styleable.Xcolor_rightSize, 0);
            rightHeight = ta.getDimensionPixelSize(
                    R.styleable.Xcolor_rightHeight, 0);
            topSize = ta.getDimensionPixelSize(
                    R.styleable.Xcolor_topSize, 0);
            bottomSize = ta.getDimensionPixelSize(
                    R.styleable.Xcolor_bottomSize, 0);
            leftColor = ta.getColor(
                    R.styleable.Xcolor_leftColor, 0xff444444);
            rightColor = ta.getColor(
                    R.styleable.Xcolor_rightColor, 0xff444444);
            topColor = ta.getColor(
                    R.styleable.Xcolor_topColor, 0xff444444);
            bottomColor = ta.getColor(
                    R.styleable.Xcolor_bottomColor, 0xff444444);
            leftTopMargin = ta.getDimensionPixelSize(
                    R.styleable.Xcolor_topMarginLeft, 0);
            rightTopMargin = ta.getDimensionPixelSize(
                    R.styleable.Xcolor_rightTopMargin, 0);
            leftBottomMargin = ta.getDimensionPixelSize(
                    R.styleable.Xcolor_leftBottomMargin, 0);
            rightBottomMargin = ta.getDimensionPixelSize(
                    R.styleable.Xcolor_rightBottomMargin, 0);
            ta.recycle();
        }
    }

    public void DrawLine(Canvas canvas,View v) {
        if (!drawLine) {
            return;
        }
        int width = v.getWidth();
        int height = v.getHeight();
        float margin = 0;
        // Each line is centered half its width in from the edge so the whole stroke stays inside
        // the view; leftSize 4 puts the line at x 2, covering x 0 to 4.
        if (leftSize > 0) {
            margin = getOffset(leftSize);
            if(mPaint!=null) {
                mPaint.setColor(leftColor);
                mPaint.setStrokeWidth(leftSize);
                canvas.drawLine(margin, leftTopMargin, margin, height-leftBottomMargin, mPaint);
            }
        }
        if (rightSize > 0) {
            margin = getOffset(rightSize);
            if(mPaint!=null) {
                mPaint.setColor(rightColor);
                mPaint.setStrokeWidth(rightSize);
                if(rightHeight == 0) {
                    // For example, width 100 and rightSize 3 give a margin of 1.5 and a line at x
                    // 98.5, spanning 97 to 100.
                    canvas.drawLine(width - margin, 0, width - margin, height, mPaint);
                }else{
                    canvas.drawLine(width - margin, rightTopMargin, width - margin, height-rightBottomMargin, mPaint);
                }
            }
        }
        if (topSize > 0) {
            margin = getOffset(topSize);
            if(mPaint!=null) {
                mPaint.setColor(topColor);
                mPaint.setStrokeWidth(topSize);
                // The top line runs from the left top margin to the width minus the right top
                // margin.
                canvas.drawLine(leftTopMargin, margin, width - rightTopMargin, margin, mPaint);
            }
        }

        if (bottomSize > 0) {
            margin = getOffset(bottomSize);
            if(mPaint!=null) {
                mPaint.setColor(bottomColor);
                mPaint.setStrokeWidth(bottomSize);
                // The bottom line is inset from both ends by the bottom margins and sits half its
                // width above the bottom edge.
                canvas.drawLine(leftBottomMargin, height - margin, width - rightBottomMargin, height - margin, mPaint);
            }
        }
    }

    public void showDrawLine(boolean isShow) {
        this.drawLine = isShow;
        view.postInvalidate();
    }

    /**
     * Returns half the size so the outer edge of the stroke meets the view edge; a size at or
     * below zero gives 1.
     */
    private float getOffset(float size){
        float margin = size / 2;
        if (margin <= 0) {
            margin = 1;
        }
        return margin;
    }
}
