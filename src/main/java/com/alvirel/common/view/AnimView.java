/*
 * Draws a loading indicator: a stroked arc over the lower half of an inset circle, plus two filled
 * dots placed symmetrically near the top of that circle. StartAnim runs an AnimatorSet of two
 * looping ObjectAnimators. They drive setBigDegrees and setSmallDegrees, each setter posts a
 * redraw, and draw rotates the arc and the dots by those angles. Over 2000 ms the arc turns 720
 * degrees while the dots turn 360, so the arc laps the dots twice per cycle. The mIndeterminate
 * flag lets onAttachedToWindow restart the animation after a detach.
 */
package com.alvirel.common.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.alvirel.common.DensityUtil;
import com.alvirel.commonlib.R;

public class AnimView extends View {

    Paint mPaint;
    boolean mIndeterminate = false;
    AnimatorSet animSet;
    /**
     * Stroke width of the arc in pixels, which also sizes the dots; 12 applies only without
     * attributes, and with attributes the fallback is 4.
     */
    int CircleWidth = 12;
    /**
     * Inset of the arc's bounding oval from every edge. With attributes it is
     * DensityUtil.dip2px(context, 22f) plus half the stroke, so the stroke's outer edge, not its
     * centre line, sits at that first inset.
     */
    int padding = 35;
    int bigDegrees = 0;
    int smallDegrees = 0;

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context, attrs);
    }

    private void InitView(Context context, AttributeSet attrs) {
        int circleColor = 0xFFFF8B03;

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
            circleColor = a.getColor(R.styleable.CircleImageView_border_color, 0xFFFF8B03);
            CircleWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 4);
            padding = DensityUtil.dip2px(context, 22f) + CircleWidth / 2;
            a.recycle();
        }

        mPaint = new Paint();
        mPaint.setColor(circleColor);
        mPaint.setDither(true);
    }

    public void StartAnim() {
        mIndeterminate = true;
        startInnerAnim();
    }

    public void StopAnim() {
        mIndeterminate = false;
        stopInnerAnim();
    }

    private void startInnerAnim() {
        // Cancels any earlier set first, because animSet is overwritten below and the old set
        // would otherwise keep driving the setters.
        stopInnerAnim();
        // ofInt finds setBigDegrees by reflection from the property name "bigDegrees", so renaming
        // that setter stops the animation from reaching this view.
        ObjectAnimator bigObjectAnimator = ObjectAnimator.ofInt(this, "bigDegrees", 0, 720);
        bigObjectAnimator.setDuration(2000);
        bigObjectAnimator.setInterpolator(new AccelerateInterpolator());
        bigObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bigObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator smallObjectAnimator = ObjectAnimator.ofInt(this, "smallDegrees", 0, 360);
        smallObjectAnimator.setDuration(2000);
        smallObjectAnimator.setInterpolator(new AccelerateInterpolator());
        smallObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        smallObjectAnimator.setRepeatMode(ValueAnimator.RESTART);

        animSet = new AnimatorSet();
        animSet.play(bigObjectAnimator).with(smallObjectAnimator);
        animSet.start();
    }

    private void stopInnerAnim() {
        Log.d("Finals", "AnimView StopAnim 销毁");
        if (animSet != null) {
            animSet.cancel();
            animSet.removeAllListeners();
            animSet = null;
        }
        // Resets both angles so the next draw shows the dots and arc in their rest pose.
        bigDegrees = 0;
        smallDegrees = 0;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(CircleWidth);

        // The save/restore pair limits the big rotation to the arc; the dots get their own
        // rotation in the second save block.
        canvas.save();
        if (bigDegrees != 0)
            canvas.rotate(bigDegrees, getWidth() / 2, getHeight() / 2);
        RectF oval = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        // Angles run clockwise from three o'clock, so a start of 10 and a sweep of 160 cover the
        // lower half of the circle.
        canvas.drawArc(oval, 10, 160, false, mPaint);
        canvas.restore();
        canvas.save();

        mPaint.setStyle(Paint.Style.FILL);
        // Both dots sit on the arc's own circle of radius width/2 − padding, at a fixed angle
        // either side of the top. For example, width 200 and padding 35 give radius 65, and
        // circleLeft is 100 − 65·sin of that angle.
        float circleLeft = getWidth() / 2 - (float) ((getWidth() / 2 - padding) * Math.sin(0.7417649320975901));
        float circleTop = getWidth() / 2 - (float) ((getWidth() / 2 - padding) * Math.cos(0.7417649320975901));
        if (smallDegrees != 0)
            canvas.rotate(smallDegrees, getWidth() / 2, getHeight() / 2);
        // At rest the dots are 0.6 × stroke in radius (7.2 px for 12); while animating they shrink
        // to half the stroke (6 px) and match the arc thickness.
        if (!isAnimRunning()) {
            canvas.drawCircle(circleLeft, circleTop, (float) (CircleWidth * 0.6), mPaint);
            canvas.drawCircle(getWidth() - circleLeft, circleTop, (float) (CircleWidth * 0.6), mPaint);
        } else {
            canvas.drawCircle(circleLeft, circleTop, CircleWidth / 2, mPaint);
            canvas.drawCircle(getWidth() - circleLeft, circleTop, CircleWidth / 2, mPaint);
        }
        canvas.restore();
    }

    /**
     * The animator calls this on every frame. postInvalidate schedules the redraw that draw uses
     * to read the new angle.
     */
    public void setBigDegrees(int bigDegrees) {
        this.bigDegrees = bigDegrees;
        postInvalidate();
    }

    public void setSmallDegrees(int smallDegrees) {
        this.smallDegrees = smallDegrees;
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only if StartAnim was called and StopAnim has not been called since.
        if (mIndeterminate) {
            startInnerAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animators but leaves mIndeterminate set, so a later reattach restarts them.
        if (mIndeterminate) {
            stopInnerAnim();
        }
    }

    /**
     * Reports false when no set exists, which is the case before StartAnim and after any stop.
     */
    public boolean isAnimRunning() {
        if (animSet != null)
            return animSet.isRunning();
        return false;
    }
}
