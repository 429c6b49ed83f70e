/*
 * Places every adapter view side by side, each as wide as this view, and scrolls horizontally
 * between them. A drag moves the scroll offset directly. On release, snapTo starts a Scroller
 * animation that computeScroll advances one frame at a time. A self-reposting Runnable calls
 * snapTo on a timer while no finger is down. Each scroll change, whether from dragging, snapping
 * or layout, reaches the FlowIndicator through onScrollChanged. mCurrent is the page the last snap
 * aimed at, and layout, the timer and the release logic all read it.
 */
package com.dz.financing.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * 横向翻页控件：适配器的每一项并排成一页，左右滑动翻页，可按时间间隔自动翻到下一页（末页后回到首页）；
 * 滚动位置通过FlowIndicator.onScrolled通知指示器
 */
public class ViewFlow extends ViewGroup {

    private FlowIndicator mIndicator;

    private Scroller mScroller;

    private int mCurrent; //当前页

    private long mTimeSpan = 3000; //自动翻页间隔，毫秒

    private int mTouchSlop;

    private float mDownX;

    private float mLastX;

    private boolean mDragging;

    private boolean mTouching; //手指按下期间不自动翻页

    /**
     * The runnable reposts itself on every run, so once started it repeats until
     * onDetachedFromWindow removes it; with 0 or 1 pages it only reposts. Wrap example: with 3
     * pages on page 2, (2 + 1) % 3 = 0 goes back to the first page.
     */
    private Runnable mAutoFlow = new Runnable() {
        @Override
        public void run() {
            if (!mTouching && getChildCount() > 1) {
                snapTo((mCurrent + 1) % getChildCount());
            }
            postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 一次性取出适配器的全部项作为各页，回到第一页
     */
    public void setAdapter(Adapter adapter) {
        // Each view is built up front with no view to reuse; null views are skipped, so a page
        // index can differ from its adapter position.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, this);
            if (view != null) {
                addView(view);
            }
        }
        // Stopping a running snap keeps it from scrolling through the new pages after the reset to
        // page 0.
        mScroller.abortAnimation();
        mCurrent = 0;
        scrollTo(0, 0);
        if (mIndicator != null) {
            // Calling this again lets the indicator re-measure for the new page count.
            mIndicator.setViewFlow(this);
        }
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        mIndicator = indicator;
        indicator.setViewFlow(this);
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    public void startAutoFlowTimer() {
        // Removing the callback first keeps repeated calls from stacking several timers that would
        // each flip pages.
        removeCallbacks(mAutoFlow);
        postDelayed(mAutoFlow, mTimeSpan);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mAutoFlow);
    }

    // 每页宽度等于本控件宽度；高度取各页中最高的，受父控件限制
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An EXACTLY spec forces every page to the full width; the parent's height spec is passed
        // on unchanged.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i spans i*width to (i+1)*width; for example, with width 360, page 2 covers 720
            // to 1080.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        if (changed) {
            // When the size changes, the scroll is re-aligned to the current page in the new width
            // so no page is shown half off screen.
            scrollTo(mCurrent * width, 0);
        }
    }

    private void snapTo(int page) {
        mCurrent = page;
        // The distance is measured from the current offset; for example, scroll 400, page 1 and
        // width 360 give dx = -40, animated over 500 ms.
        int dx = page * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, 500);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs, and postInvalidate asks for
        // another frame until it ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mIndicator != null) {
            mIndicator.onScrolled(l);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event passes through here, even those a child consumes, so mTouching follows the
        // finger whoever handles the touch, and the timer skips flips while it is down.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    // 横向移动超过touchSlop时从子控件手中接管触摸
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = ev.getX();
            // A down that lands while a snap is still animating is intercepted at once, so the
            // finger catches the moving page.
            mDragging = !mScroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                mDragging = true;
                mLastX = ev.getX();
                // Stops ancestors from taking the gesture once it is a horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragging = false;
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The scroll stays wherever the aborted animation left it, and the drag continues from
            // there.
            mScroller.abortAnimation();
            mDownX = mLastX = ev.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            // A finger moving left raises scrollX. The result is clamped to 0 through (pages - 1)
            // * width, so the drag never shows space past the first or last page.
            int x = getScrollX() + (int) (mLastX - ev.getX());
            mLastX = ev.getX();
            scrollTo(Math.max(0, Math.min(x, (getChildCount() - 1) * getWidth())), 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // 从当前页最近的一页出发，滑过五分之一页宽就翻到相邻页
            int page = Math.round(getScrollX() / (float) getWidth());
            float moved = mDownX - ev.getX();
            // Example: width 360, mCurrent 1, release at scrollX 400 gives round(1.11) = 1, and a
            // 100px leftward move exceeds 72, so page 2 is chosen. A release at scrollX 560
            // already rounds to 2 and is not stepped again.
            if (page == mCurrent && moved > getWidth() / 5f) {
                page++;
            } else if (page == mCurrent && moved < -getWidth() / 5f) {
                page--;
            }
            snapTo(Math.max(0, Math.min(page, getChildCount() - 1)));
            mDragging = false;
            break;
        }
        // Returning true keeps the move and up events coming to this view.
        return true;
    }
}
