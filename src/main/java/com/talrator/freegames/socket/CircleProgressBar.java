/*
 * Custom view that draws a circular progress ring: a faint full circle as the track and an arc for
 * the current value, scaled between min and max. init reads stroke width, progress, color and
 * range from XML attributes. onMeasure forces a square and fits the drawing bounds inside it, and
 * onDraw uses those bounds. Setters update state and redraw, and setProgressWithAnimation animates
 * through setProgress.
 */
package com.talrator.freegames.socket;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.talrator.freegames.R;

public class CircleProgressBar extends View {

    /**
     * These defaults apply when the XML omits an attribute. strokeWidth is in pixels once read
     * through getDimension.
     */
    private float strokeWidth = 4;
    private float progress = 0;
    private int min = 0;
    private int max = 100;
    /**
     * -90 starts the arc at the top, because Canvas measures angles clockwise from the 3 o'clock
     * position.
     */
    private int startAngle = -90;
    private int color = Color.DKGRAY;
    private Paint trackPaint;
    private Paint progressPaint;
    /**
     * Square inset by half the stroke width so the stroke stays inside the view. It is set in
     * onMeasure, which must run before onDraw.
     */
    private RectF bounds;

    public CircleProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attrs) {
        bounds = new RectF();

        // Recycled in finally so the TypedArray is released even if a read throws.
        TypedArray ta =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);

        try {
            strokeWidth = ta.getDimension(R.styleable.CircleProgressBar_cpb_stroke_width, strokeWidth);
            progress = ta.getFloat(R.styleable.CircleProgressBar_cpb_progress, progress);
            color = ta.getInt(R.styleable.CircleProgressBar_cpb_color, color);
            min = ta.getInt(R.styleable.CircleProgressBar_cpb_min, min);
            max = ta.getInt(R.styleable.CircleProgressBar_cpb_max, max);
        } finally {
            ta.recycle();
        }

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The track uses the same color at 30% of its alpha, via withAlpha.
        trackPaint.setColor(withAlpha(color, 0.3f));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Scales the color's existing alpha rather than replacing it. E.g. opaque DKGRAY (alpha 255)
     * with 0.3 gives round(76.5) = 77, and a color with alpha 100 gives 30.
     */
    public int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(alpha * Color.alpha(color)),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    public int getColor() {
        return color;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(bounds, trackPaint);
        // Angle is scaled over the range from min to max. E.g. progress 25, min 0, max 100 gives
        // 90 degrees. A max equal to min gives an infinite or NaN angle.
        float angle = 360 * (progress - min) / (max - min);
        // With useCenter false, only the stroked arc is drawn, not a wedge to the center. Progress
        // beyond max gives an angle over 360, which draws a full ring.
        canvas.drawArc(bounds, startAngle, angle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller of the two default sizes, so the view is always square. E.g. exact
        // specs of 300 wide and 200 high with stroke 4 give a 200x200 view and bounds from 2 to
        // 198.
        int dimension =
                Math.min(
                        getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec),
                        getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec)
                );
        setMeasuredDimension(dimension, dimension);
        bounds.set(
                0 + strokeWidth / 2f,
                0 + strokeWidth / 2f,
                dimension - strokeWidth / 2f,
                dimension - strokeWidth / 2f
        );
    }

    /**
     * Keeps the track at 30% of the new color's alpha, matching init.
     */
    public void setColor(int color) {
        this.color = color;
        trackPaint.setColor(withAlpha(color, 0.3f));
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    /**
     * Only redraws. Setting max equal to min leads to the infinite or NaN angle described in
     * onDraw.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * ObjectAnimator finds setProgress and getProgress by the name "progress" through reflection,
     * so renaming them breaks the animation. It animates from the current value to the target over
     * 1.5 s, slowing toward the end.
     */
    public void setProgressWithAnimation(float progress) {
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, "progress", progress);
        progressAnimator.setDuration(1500);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    /**
     * A new width changes the bounds inset, so requestLayout reruns onMeasure to recompute them.
     */
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        trackPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
        requestLayout();
    }
}
