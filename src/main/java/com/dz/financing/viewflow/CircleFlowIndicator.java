/*
 * Draws one outlined circle for each page of the attached ViewFlow and one filled circle that
 * follows the ViewFlow's horizontal scroll. ViewFlow calls setViewFlow when it is attached or
 * refilled, and that re-measures the row. It calls onScrolled on every scroll change, which stores
 * the offset and redraws. onDraw turns that offset into a fractional page index, so the filled dot
 * slides between the outlines instead of jumping.
 */
package com.dz.financing.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dz.financing.R;

/**
 * 圆点页码指示器：每页一个空心圆，实心圆随ViewFlow的滚动位置移动，停在当前页上
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

    private ViewFlow mViewFlow;

    /**
     * Raw pixel offset from ViewFlow; onDraw divides it by the ViewFlow's width to get a page
     * position.
     */
    private int mScrollX; //ViewFlow的横向滚动位置

    private float mRadius;

    private Paint mActivePaint;

    private Paint mInactivePaint;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
        mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mActivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xffffffff));
        mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInactivePaint.setStyle(Paint.Style.STROKE);
        mInactivePaint.setStrokeWidth(density);
        mInactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0xffffffff));
        a.recycle();
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        mViewFlow = view;
        // A layout pass is needed and not just a redraw, because the measured width depends on the
        // page count.
        requestLayout();
        invalidate();
    }

    @Override
    public void onScrolled(int h) {
        mScrollX = h;
        invalidate();
    }

    private int getCount() {
        // It is zero before a ViewFlow is attached, so the measured width is padding only and
        // onDraw draws nothing.
        return mViewFlow == null ? 0 : mViewFlow.getChildCount();
    }

    // 圆心间距为4倍半径
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * mRadius * 4);
        int height = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2 + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Example: radius 4px gives spacing 16; with 3 pages in a 100px wide view with no padding,
        // left = (100 - 48) / 2 + 8 = 34, so the centres are 34, 50 and 66.
        float spacing = mRadius * 4;
        // 一排圆点在控件内水平居中
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * spacing) / 2
                + spacing / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, mRadius, mInactivePaint);
        }
        // Example: scroll 540 with a 360px wide ViewFlow gives 1.5, so the dot sits midway between
        // the second and third outlines; a zero width gives page 0. mViewFlow is non-null here
        // because count was above zero.
        float page = mViewFlow.getWidth() > 0 ? mScrollX / (float) mViewFlow.getWidth() : 0;
        canvas.drawCircle(left + page * spacing, cy, mRadius, mActivePaint);
    }
}
