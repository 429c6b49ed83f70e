/*
 * Turns a TextView into a diagonal ribbon. onDraw rotates the canvas about the center and paints a
 * band as tall as one text line plus vertical padding. TextView then draws its text inside the
 * same rotation before the canvas is restored.
 */
package com.dz.financing.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dz.financing.R;

/**
 * 角标文字：画布绕中心旋转degree度，先画一条穿过中心的背景色斜带，再在带上画文字
 */
public class RotateTextView extends TextView {

    private float mDegree;

    private Paint mBgPaint;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
        mDegree = a.getFloat(R.styleable.RotateTextView_degree, -45);
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(a.getColor(R.styleable.RotateTextView_background_color, 0xffff2d08));
        a.recycle();
    }

    /**
     * color为Color.parseColor能识别的文字，如"#ff2d08"或"red"
     */
    public void setColor(String color) {
        // parseColor throws IllegalArgumentException for text it does not recognize, and the old
        // color stays.
        mBgPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // 斜带高度：一行文字加上下内边距
        float half = (getLineHeight() + getPaddingTop() + getPaddingBottom()) / 2f;
        // save and restore keep the rotation from leaking into later drawing on this canvas.
        canvas.save();
        canvas.rotate(mDegree, cx, cy);
        // 斜带两端画到控件外，旋转后仍能盖满角落
        canvas.drawRect(-getWidth(), cy - half, getWidth() * 2, cy + half, mBgPaint);
        super.onDraw(canvas);
        canvas.restore();
    }
}
