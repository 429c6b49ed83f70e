/*
 * Draws a small round gauge of fixed 25dp size. An outer red disk shows as a 4px ring around an
 * inset grey disk, and a coloured pie wedge sweeps percent × 3.6 degrees. A tinted band reaches
 * 50dp to the right behind it. Thin lines run from the top of the circle to its center and from
 * the center to a point that moves with percent. onSizeChanged builds the ovals and path that
 * onDraw uses, so drawing depends on a size change having happened first. The colour, angle and
 * percent setters update state and then request a redraw and a layout pass.
 */
package com.dz.financing.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dz.financing.R;

public class SectorProgressView extends View {

    private int bgColor;

    private int textBgColor;

    private int fgColor;

    private int height;

    private Paint bgPaint;

    private Paint fgPaint;

    private Paint textBgPaint; //路由背景色

    private Paint circlePaint; //路由圆圈

    private Paint linePaint; //路由路径

    private RectF oval;

    private RectF oval2;

    private float startAngle; //起始的角度位置

    private float percent; //值所占进度百分比

    private int width;

    private Path path;


    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SectorProgressView, 0, 0);
        try {
            bgColor = a.getColor(R.styleable.SectorProgressView_bgColor, 0xffe5e5e5);
            fgColor = a.getColor(R.styleable.SectorProgressView_fgColor, 0xffff765c);
            percent = a.getFloat(R.styleable.SectorProgressView_percent, 0);
            // Adding 270 moves the zero point from three o'clock, where Canvas arcs measure from,
            // to twelve o'clock. An attribute value of 0 makes the wedge start at the top and
            // sweep clockwise.
            startAngle = a.getFloat(R.styleable.SectorProgressView_startAngle, 0) + 270;
        } finally {
            a.recycle();
        }
        init();
    }

    private void init() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        fgPaint = new Paint();
        fgPaint.setAntiAlias(true);
        fgPaint.setColor(fgColor);

        textBgPaint = new Paint();
        textBgPaint.setAntiAlias(true);
        textBgPaint.setColor(Color.parseColor("#ffc0b4"));
        textBgPaint.setStyle(Paint.Style.FILL);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#C40505"));
        linePaint = new Paint();
        linePaint.setStrokeWidth(DpAndPx.dip2px(0.5f));
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#C40505"));

    }

    public void setTextBgColor(int texColor) {
        this.textBgColor = texColor;
        textBgPaint.setColor(texColor);
        refreshTheLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The gauge size does not come from w and h; it is a fixed 25dp square, whatever the size
        // the view is given.
        width = DpAndPx.dip2px(25f);

        height = DpAndPx.dip2px(25f);

        // oval is inset 4px on each side, so the red disk drawn on oval2 stays visible as a ring
        // around the grey one.
        oval = new RectF(4, 4, width - 4, height - 4);
        oval2 = new RectF(0, 0, width, height);

        path = new Path();
        //创建Path
        path.moveTo(width / 2, 0);
        // The band starts at the circle's vertical midline and ends 50dp past the circle's right
        // edge. The circle is drawn over its left end.
        path.lineTo(width + DpAndPx.dip2px(50f), 0);
        path.lineTo(width + DpAndPx.dip2px(50f), height);
        path.lineTo(width / 2, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(path, textBgPaint);

        canvas.drawArc(oval2, 0, 360.0f, true, circlePaint); //绘制外圈

        canvas.drawArc(oval, 0, 360.0f, true, bgPaint); //绘制背景色

        // The sweep is percent × 3.6, so percent 25 gives a 90° wedge starting at startAngle.
        canvas.drawArc(oval, startAngle, percent * 3.6f, true, fgPaint); //绘制前景色

        canvas.drawLine(width / 2, 0, width / 2, height / 2, linePaint); //绘制路由


        // The end point moves along a diamond through the circle's top, right, bottom and left
        // points, one edge per 25 percent. At percent 12.5 it is at (0.75w, 0.25h). This pointer
        // ignores startAngle. Percent of exactly 100, above 100 or below 0 matches no branch, and
        // no pointer line is drawn.
        if (percent >= 0 && percent <= 25) {
            canvas.drawLine(width / 2.0f + (percent / 25.0f * width / 2.0f), percent / 25.0f * height / 2.0f, width / 2.0f, height / 2.0f, linePaint); //绘制路由
        } else if (percent > 25 && percent <= 50) {
            canvas.drawLine(width - ((percent - 25) / 25) * width / 2.0f, height / 2.0f + ((percent - 25) / 25) * height / 2.0f, width / 2.0f, height / 2.0f, linePaint); //绘制路由
        } else if (percent > 50 && percent <= 75) {
            canvas.drawLine(width / 2.0f - (percent - 50) / 25 * width / 2.0f, height - (percent - 50) / 25 * height / 2.0f,  width / 2.0f, height / 2.0f, linePaint); //绘制路由


        } else if (percent > 75 && percent < 100) {
            canvas.drawLine((percent - 75) / 25 * width / 2.0f, height / 2.0f - (percent - 75) / 25 * height / 2.0f, width / 2.0f, height / 2.0f, linePaint); //绘制路由
        }


    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        bgPaint.setColor(bgColor);
        refreshTheLayout();
    }

    public int getFgColor() {
        return fgColor;
    }

    public void setFgColor(int fgColor) {
        this.fgColor = fgColor;
        fgPaint.setColor(fgColor);
        refreshTheLayout();
    }

    private void refreshTheLayout() {
        invalidate();
        requestLayout();
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        // The 270 offset is stored with the value, so getStartAngle returns the argument plus 270.
        this.startAngle = 270 + startAngle;
        invalidate();
        requestLayout();
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
        requestLayout();
    }
}
