/*
 * Draws a grey regular pentagon with a dot on each vertex, then paints over it in red the share of
 * the outline that matches the current progress, going clockwise from the top vertex. onDraw
 * recomputes the center and radius from the current size on every frame, draws the grey shape, and
 * then calls drawLines. drawLines reads those same fields, so it must run after them. Progress is
 * read on a fixed 0–100 scale in bands of 20, one edge per band. setProgress stores the value and
 * posts a redraw.
 */
package com.dz.financing.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dz.financing.R;

public class PentagonProgressView extends View {
    //进度条
    private Paint LinePaint;
    //正5边形
    private Paint mainPaint;
    public static final int FILL = 1;
    public static final int STROKE = 0;
    //顶点的个数
    private int count = 5;
    //角度
    private float angle = (float) (Math.PI * 2 / count);
    //半径
    private float radius;
    //最大值
    private float max;
    //当前进度
    private float progress;
    //圆心x坐标
    private int centerX;
    //圆心y坐标
    private int centerY;

    public PentagonProgressView(Context context) {
        super(context);
        init(context);
    }


    public PentagonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both stroke paints take their width from home_wu_jiao_xing_stroke_size, read with
     * getDimensionPixelOffset, which truncates to whole pixels.
     */
    private void init(Context context) {
        mainPaint = new Paint();
        mainPaint.setColor(Color.parseColor("#dfdfdf"));
        mainPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_stroke_size));
        mainPaint.setAntiAlias(true);
        mainPaint.setStyle(Paint.Style.STROKE);


        LinePaint = new Paint();
        LinePaint.setColor(Color.parseColor("#ff2d08"));
        LinePaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_stroke_size));
        LinePaint.setAntiAlias(true);
        LinePaint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //获取圆心坐标
        centerX = getWidth() / 2;
        // The center and radius are worked out anew on each draw, so size changes need no handling
        // in onSizeChanged. The radius uses only the width: radius = width / tan(72°), so a width
        // of 300 gives about 300 / 3.078 ≈ 97.5.
        centerY = getHeight() / 2;
        //获取半径
        radius = (float) (getWidth() / Math.tan(angle));


        // A new Paint keeps the default FILL style, so the vertex circles come out as solid grey
        // dots while the lines use the stroke width.
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#dfdfdf"));
        paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_stroke_size));
        Path path = new Path();
        // r = radius * 5 / 4 is the distance from the center to each vertex, e.g. 97.5 gives about
        // 121.9; vertex 1 sits straight above the center at (centerX, centerY - r).
        float r = radius / (count - 1) * 5;
        // Vertex 2, upper right, lies 72° clockwise from the top: x = centerX + 0.951r, y =
        // centerY - 0.309r.
        float x2 = (float) (centerX + r * Math.sin(angle));
        float y2 = (float) (centerY - r * Math.cos(angle));
        path.moveTo(x2, y2);//移动到正五边形右上角所在的点的位置
        // Both bottom vertices lie 36° (half the step angle) off the downward axis: x = centerX ±
        // 0.588r, y = centerY + 0.809r.
        float x3 = (float) (centerX + r * Math.sin(angle / 2));
        float y3 = (float) (centerY + r * Math.cos(angle / 2));
        path.lineTo(x3, y3);//画线到正五边形右下角所在的点的位置
        float x4 = (float) (centerX - r * Math.sin(angle / 2));
        float y4 = (float) (centerY + r * Math.cos(angle / 2));
        path.lineTo(x4, y4);
        float x5 = (float) (centerX - r * Math.sin(angle));
        float y5 = (float) (centerY - r * Math.cos(angle));
        path.lineTo(x5, y5);
        //画顶点
        float x1 = centerX;
        float y1 = centerY - r;
        // The dot radius comes from home_wu_jiao_xing_circle_size; the same size is used for every
        // dot, grey and red.
        canvas.drawCircle(x1, y1, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
        canvas.drawCircle(x2, y2, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
        canvas.drawCircle(x3, y3, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
        canvas.drawCircle(x4, y4, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
        canvas.drawCircle(x5, y5, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
        //画直线
        canvas.drawLine(x1, y1, x2, y2, paint);
        canvas.drawLine(x2, y2, x3, y3, paint);
        canvas.drawLine(x3, y3, x4, y4, paint);
        canvas.drawLine(x4, y4, x5, y5, paint);
        canvas.drawLine(x5, y5, x1, y1, paint);

        //动态画线
        drawLines(canvas);
    }


    /**
     * 按进度动态画线
     *
     * @param canvas 画布
     */
    private void drawLines(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ff2d08"));
        paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_stroke_size));


        Path path = new Path();
        path.reset();

        // These vertices are computed the same way as in onDraw and rely on centerX, centerY and
        // radius, which onDraw has just set.
        float r = radius / (count - 1) * 5;

        float x2 = (float) (centerX + r * Math.sin(angle));
        float y2 = (float) (centerY - r * Math.cos(angle));

        float x3 = (float) (centerX + r * Math.sin(angle / 2));
        float y3 = (float) (centerY + r * Math.cos(angle / 2));

        float x4 = (float) (centerX - r * Math.sin(angle / 2));
        float y4 = (float) (centerY + r * Math.cos(angle / 2));

        float x5 = (float) (centerX - r * Math.sin(angle));
        float y5 = (float) (centerY - r * Math.cos(angle));

        float x1 = centerX;
        float y1 = centerY - r;

        path.moveTo(x1, y1);// 起始坐标
        // Each band of 20 covers one edge, with t = (progress - bandStart) / 20 running from 0 up
        // to 1. Full edges are drawn up to the band's start vertex, then a partial edge runs to a
        // moving tip. Progress at 0 or below, or above 100, matches no branch, so only the grey
        // shape shows.
        if (progress > 0 && progress <= 20) {
            //起始坐标
            canvas.drawCircle(x1, y1, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            // This interpolates linearly from vertex 1 to vertex 2. For progress 10, t = 0.5 and
            // the tip sits halfway along the top-right edge; at 20 it reaches (centerX + 0.951r,
            // centerY - 0.309r), which is vertex 2.
            float sx = (float) (centerX + Math.sin(Math.PI * 2 / 5) * r * (progress / 20));
            float sy = (float) (centerY - r + (r - Math.cos(Math.PI * 2 / 5) * r) * (progress / 20));
            canvas.drawLine(x1, y1, sx, sy, paint);
            canvas.drawCircle(sx, sy, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
        } else if (progress > 20 && progress <= 40) {
            //起始坐标
            canvas.drawCircle(x1, y1, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            canvas.drawCircle(x2, y2, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            canvas.drawLine(x1, y1, x2, y2, paint);


            // cos(π/10) equals sin(72°) and cos(3π/10) equals sin(36°), so the tip starts on
            // vertex 2 and at t = 1 lands on vertex 3.
            float sx = (float) ((centerX + Math.cos(Math.PI / 10) * r) - ((Math.cos(Math.PI / 10) * r - Math.cos(Math.PI * 3 / 10) * r) * ((progress - 20) / 20)));
            float sy = (float) ((centerY - Math.sin(Math.PI / 10) * r) + ((Math.sin(Math.PI / 10) * r + Math.sin(Math.PI * 3 / 10) * r) * ((progress - 20) / 20)));
            canvas.drawLine(x2, y2, sx, sy, paint);
            canvas.drawCircle(sx, sy, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
        } else if (progress > 40 && progress <= 60) {
            //起始坐标
            canvas.drawCircle(x1, y1, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            canvas.drawCircle(x2, y2, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            canvas.drawCircle(x3, y3, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);

            canvas.drawLine(x1, y1, x2, y2, paint);
            canvas.drawLine(x2, y2, x3, y3, paint);

            //绘制坐标点
            float sx = (float) ((centerX + Math.cos(Math.PI * 3 / 10) * r) - Math.cos(Math.PI * 3 / 10) * r * 2 * ((progress - 40) / 20));
            // Vertices 3 and 4 share a y value, so only x moves, by 2 × 0.588r over the band. At
            // progress 50 the tip is at centerX, the middle of the bottom edge.
            float sy = (float) (centerY + Math.sin(Math.PI * 3 / 10) * r);

            canvas.drawLine(x3, y3, sx, sy, paint);
            canvas.drawCircle(sx, sy, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
        } else if (progress > 60 && progress <= 80) {
            //起始坐标
            canvas.drawCircle(x1, y1, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            canvas.drawCircle(x2, y2, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            canvas.drawCircle(x3, y3, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            canvas.drawCircle(x4, y4, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);

            canvas.drawLine(x1, y1, x2, y2, paint);
            canvas.drawLine(x2, y2, x3, y3, paint);
            canvas.drawLine(x3, y3, x4, y4, paint);


            // The tip runs from vertex 4 (centerX - 0.588r, centerY + 0.809r) to vertex 5 (centerX
            // - 0.951r, centerY - 0.309r).
            float sx = (float) ((centerX - Math.cos(Math.PI * 3 / 10) * r) - ((Math.cos(Math.PI / 10) * r - Math.cos(Math.PI * 3 / 10) * r) * ((progress - 60) / 20)));
            float sy = (float) ((centerY + Math.sin(Math.PI * 3 / 10) * r) - ((Math.sin(Math.PI / 10) * r + Math.sin(Math.PI * 3 / 10) * r) * ((progress - 60) / 20)));

            canvas.drawLine(x4, y4, sx, sy, paint);
            canvas.drawCircle(sx, sy, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
        } else if (progress > 80 && progress <= 100) {
            //起始坐标
            canvas.drawCircle(x1, y1, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            canvas.drawCircle(x2, y2, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            canvas.drawCircle(x3, y3, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            canvas.drawCircle(x4, y4, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            canvas.drawCircle(x5, y5, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);

            canvas.drawLine(x1, y1, x2, y2, paint);
            canvas.drawLine(x2, y2, x3, y3, paint);
            canvas.drawLine(x3, y3, x4, y4, paint);
            canvas.drawLine(x4, y4, x5, y5, paint);


            // The tip runs from vertex 5 back to the top vertex: at t = 1, x = centerX and y =
            // centerY - r.
            float sx = (float) ((centerX - Math.cos(Math.PI / 10) * r) + ((Math.cos(Math.PI / 10) * r) * ((progress - 80) / 20)));
            float sy = (float) ((centerY - Math.sin(Math.PI / 10) * r) - ((r - Math.sin(Math.PI / 10) * r) * ((progress - 80) / 20)));
            canvas.drawLine(x5, y5, sx, sy, paint);
            canvas.drawCircle(sx, sy, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
            //绘制坐标点
            if (progress == 100) {
                // At exactly 100 the tip already sits on vertex 1; this block adds the closing
                // edge from vertex 5 to vertex 1 and redraws every dot.
                canvas.drawCircle(x1, y1, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
                canvas.drawCircle(x2, y2, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
                canvas.drawCircle(x3, y3, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
                canvas.drawCircle(x4, y4, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);
                canvas.drawCircle(x5, y5, getResources().getDimensionPixelOffset(R.dimen.home_wu_jiao_xing_circle_size), paint);

                canvas.drawLine(x1, y1, x2, y2, paint);
                canvas.drawLine(x2, y2, x3, y3, paint);
                canvas.drawLine(x3, y3, x4, y4, paint);
                canvas.drawLine(x4, y4, x5, y5, paint);
                canvas.drawLine(x5, y5, x1, y1, paint);
            }

        }


        //绘制线
        canvas.drawPath(path, LinePaint);
    }

    /**
     * 获取最大值
     */
    public synchronized float getMax() {
        return max;
    }

    /**
     * 设置最大值
     */
    public synchronized void setMax(float max) {
        // Zero is accepted; only negative values throw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取当前进度值
     */
    public synchronized float getProgress() {
        return progress;
    }

    /**
     * 设置当前进度值
     */
    public synchronized void setProgress(float progress) {
        // Negative values throw. Values above 100 are stored, but drawLines then draws no red
        // segment.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        this.progress = progress;
        // postInvalidate queues the redraw on the UI thread, so this setter may be called from
        // other threads.
        postInvalidate();
    }
}
