/*
 * Draws a rounded track with two stacked bars, secondary progress first so primary progress covers
 * it where they overlap. Both bars use drawBar, which turns a value into a width inside the
 * padding and reuses the track's rectangle.
 */
package com.dz.financing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dz.financing.R;

/**
 * 圆角横向进度条：依次画圆角背景、第二进度和进度，进度条在背景内缩进rcBackgroundPadding
 */
public class RoundCornerProgressBar extends View {

    private Paint mBgPaint;

    private Paint mSecondaryPaint;

    private Paint mProgressPaint;

    private RectF mRect = new RectF();

    private float mMax;

    private float mProgress;

    private float mSecondaryProgress;

    private float mRadius; //圆角半径，小于0时取高度的一半

    private float mPadding;

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerProgress);
        mMax = a.getFloat(R.styleable.RoundCornerProgress_rcMax, 100);
        mProgress = a.getFloat(R.styleable.RoundCornerProgress_rcProgress, 0);
        mSecondaryProgress = a.getFloat(R.styleable.RoundCornerProgress_rcSecondaryProgress, 0);
        mRadius = a.getDimension(R.styleable.RoundCornerProgress_rcRadius, -1);
        mPadding = a.getDimension(R.styleable.RoundCornerProgress_rcBackgroundPadding, 0);
        mBgPaint = newPaint(a.getColor(R.styleable.RoundCornerProgress_rcBackgroundColor, 0xffdfdfdf));
        mSecondaryPaint = newPaint(a.getColor(R.styleable.RoundCornerProgress_rcSecondaryProgressColor, 0xffc0c0c0));
        mProgressPaint = newPaint(a.getColor(R.styleable.RoundCornerProgress_rcProgressColor, 0xffff2d08));
        a.recycle();
    }

    private Paint newPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    public void setProgress(float progress) {
        // No clamping happens here; drawBar limits the drawn ratio at draw time.
        mProgress = progress;
        invalidate();
    }

    public void setSecondaryProgress(float secondaryProgress) {
        mSecondaryProgress = secondaryProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A negative radius, the default when rcRadius is unset, gives a pill shape: a 20px tall
        // bar gets a 10px radius.
        float radius = mRadius < 0 ? getHeight() / 2f : mRadius;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mBgPaint);
        // Bar corners shrink by the padding so they follow the track's curve: radius 10 with
        // padding 2 gives 8.
        drawBar(canvas, mSecondaryProgress, radius - mPadding, mSecondaryPaint);
        drawBar(canvas, mProgress, radius - mPadding, mProgressPaint);
    }

    // 按value/max的比例画一段圆角条，超出0到max的值按边界处理
    private void drawBar(Canvas canvas, float value, float radius, Paint paint) {
        // A max of 0 or less draws nothing instead of dividing by zero.
        float ratio = mMax > 0 ? Math.max(0, Math.min(value / mMax, 1)) : 0;
        if (ratio == 0) {
            return;
        }
        float width = getWidth() - mPadding * 2;
        // Example: a 200px view with padding 4 and ratio 0.5 gives an inner width of 192 and a bar
        // from 4 to 100.
        mRect.set(mPadding, mPadding, mPadding + width * ratio, getHeight() - mPadding);
        canvas.drawRoundRect(mRect, radius, radius, paint);
    }
}
