/*
 * Draws a ring-shaped seek bar and recomputes its geometry from the view size in every onDraw, so
 * it follows layout changes without extra state. The constructor turns XML attributes into six
 * paints, and mProgress and mMax drive the arc, the pointer and the percentage text. Touch input
 * and outside callers both go through setProgress, which clamps and invalidates, so drawing never
 * sees a value outside 0 to mMax.
 */
package com.dz.financing.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dz.financing.R;

/**
 * 圆形进度条：灰色圆环轨道，从12点方向顺时针画进度弧，弧的末端画一个带光晕的指针圆点，
 * 可选在中心画百分比文字（文字不透明时先画一个进度色的实心圆垫底）；允许触摸时按手指角度设置进度
 */
public class CircularSeekBar extends View {

    private Paint mCirclePaint; //轨道

    private Paint mProgressPaint; //进度弧

    private Paint mPointerPaint; //指针

    private Paint mHaloPaint; //指针光晕

    private Paint mTextPaint; //百分比文字

    private Paint mDiscPaint; //文字底下的实心圆

    /**
     * Reused on each onDraw so that drawing allocates no rectangle.
     */
    private RectF mRect = new RectF();

    private int mMax;

    private int mProgress;

    private float mPointerRadius;

    private boolean mIsTouchEnabled = true;

    private boolean mIsDrawText;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSeekBar);
        mProgress = a.getInt(R.styleable.CircularSeekBar_progress, 0);
        mMax = a.getInt(R.styleable.CircularSeekBar_max1, 100);
        float stroke = a.getDimension(R.styleable.CircularSeekBar_circle_stroke_width, 5 * density);
        mPointerRadius = a.getDimension(R.styleable.CircularSeekBar_pointer_radius, 6 * density);
        int circleColor = a.getColor(R.styleable.CircularSeekBar_circle_color, 0xffdfdfdf);
        int progressColor = a.getColor(R.styleable.CircularSeekBar_circle_progress_color, 0xffff2d08);
        // The pointer falls back to the progress color, so an unset pointer_color matches the arc.
        int pointerColor = a.getColor(R.styleable.CircularSeekBar_pointer_color, progressColor);
        int haloColor = a.getColor(R.styleable.CircularSeekBar_pointer_halo_color, 0x60ff2d08);
        a.recycle();

        mCirclePaint = newPaint(circleColor, Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(stroke);
        mProgressPaint = newPaint(progressColor, Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mPointerPaint = newPaint(pointerColor, Paint.Style.FILL);
        mHaloPaint = newPaint(haloColor, Paint.Style.FILL);
        mTextPaint = newPaint(0xff333333, Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mDiscPaint = newPaint(progressColor, Paint.Style.FILL);
    }

    private Paint newPaint(int color, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(style);
        return paint;
    }

    // 光晕半径为指针半径的1.5倍，圆环留出光晕的位置
    private float getRadius() {
        // Example: a 200x300 view with a 6px pointer gives 100 - 9 = 91px, so the 9px halo at the
        // ring edge still fits inside the shorter side.
        return Math.min(getWidth(), getHeight()) / 2f - mPointerRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = getRadius();
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, mCirclePaint);

        // A mMax of 0 or less gives no arc and avoids dividing by zero. Example: progress 25 of
        // 100 gives 90 degrees.
        float sweep = mMax > 0 ? 360f * mProgress / mMax : 0;
        canvas.drawArc(mRect, -90, sweep, false, mProgressPaint);

        // Canvas angles start at 3 o'clock, so subtracting 90 matches the arc's start at 12
        // o'clock; a 90 degree sweep gives angle 0 and puts the pointer at (cx + r, cy).
        double angle = Math.toRadians(sweep - 90);
        float px = cx + (float) (r * Math.cos(angle));
        float py = cy + (float) (r * Math.sin(angle));
        // The halo goes first so the solid pointer is drawn on top of it.
        canvas.drawCircle(px, py, mPointerRadius * 1.5f, mHaloPaint);
        canvas.drawCircle(px, py, mPointerRadius, mPointerPaint);

        if (mIsDrawText) {
            if (mTextPaint.getAlpha() != 0) {
                canvas.drawCircle(cx, cy, r * 0.75f, mDiscPaint);
            }
            // Text size scales with the ring: a 91px radius gives 45.5px text.
            mTextPaint.setTextSize(r / 2);
            // Integer division truncates: progress 1 of 3 shows 33%.
            String text = (mMax > 0 ? mProgress * 100 / mMax : 0) + "%";
            // Ascent is negative, so subtracting the mean of ascent and descent centers the glyphs
            // on cy instead of resting the baseline there.
            canvas.drawText(text, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsTouchEnabled || !isEnabled()) {
            // Returning false lets the gesture go to other views while touch is off or the view is
            // disabled.
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // 从12点方向顺时针的角度换算成进度
            double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                    event.getX() - getWidth() / 2f)) + 90;
            // atan2 measures from 3 o'clock in the range -180 to 180, so after adding 90 the
            // upper-left quadrant comes out negative, e.g. -135 + 90 = -45, which wraps to 315.
            if (degrees < 0) {
                degrees += 360;
            }
            // Example: 315 degrees with max 100 gives round(87.5) = 88; angles just under 360
            // round up to mMax.
            setProgress((int) Math.round(degrees / 360 * mMax));
            // Keeps a scrolling parent from taking over the gesture while the finger circles the
            // ring.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        // Other actions such as ACTION_UP are still consumed, so the gesture stays with this view.
        return true;
    }

    public void setIsTouchEnabled(boolean isTouchEnabled) {
        mIsTouchEnabled = isTouchEnabled;
    }

    public void setIsDrawText(boolean isDrawText) {
        mIsDrawText = isDrawText;
        invalidate();
    }

    public void setPointerColor(int color) {
        mPointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        mHaloPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * 超出0到max的值按边界处理；ObjectAnimator的"progress"属性也走这里
     */
    public void setProgress(int progress) {
        // Clamping uses the current mMax; with a mMax of 0 or less every value becomes 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }
}
