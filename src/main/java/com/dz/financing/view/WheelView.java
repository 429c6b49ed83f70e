/*
 * Shows a window of adapter items around mCurrentItem as child views and changes the current item
 * in whole steps while the finger drags. setCurrentItem is the one path for changing the
 * selection: it checks the range, rebuilds the visible children through updateItems, then notifies
 * change listeners. During a drag the leftover distance stays in mOffset and is shown with
 * scrollTo, then reset on release, and scroll listeners mark the start and end of the gesture.
 */
package com.dz.financing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dz.financing.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮：纵向排列visibleItems个条目，当前项居中，上下拖动逐项切换当前项
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter mAdapter;

    private int mVisibleItems = 5; //可见条目数

    private int mCurrentItem;

    private float mLastY;

    private float mOffset; //拖动中尚未换算成条目的位移

    private boolean mScrolling;

    private Paint mLinePaint; //当前项上下的分隔线

    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLinePaint = new Paint();
        mLinePaint.setColor(0xffdfdfdf);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // Clearing first keeps views from the previous adapter from being handed back for reuse.
        removeAllViews();
        // 新数据条目变少时，当前项收到末项
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, adapter.getItemsCount() - 1));
        // With an empty adapter the clamp still gives 0, and every slot is then filled with an
        // empty item.
        updateItems();
    }

    public void setVisibleItems(int count) {
        if (count == mVisibleItems) {
            return;
        }
        mVisibleItems = count;
        // The row count changed, so the existing children no longer line up with the new slots.
        removeAllViews();
        updateItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 当前项变化时通知changingListeners
     */
    public void setCurrentItem(int index) {
        // Out-of-range or unchanged indices are ignored without notifying listeners.
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()
                || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        // Rows are refreshed before listeners run, so a listener reading the wheel sees the new
        // rows.
        updateItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    // 第i格显示第 current - visible/2 + i 项，超出范围的格子显示空项；原有子控件交给适配器复用
    private void updateItems() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemsCount();
        for (int i = 0; i < mVisibleItems; i++) {
            // Example: 5 visible rows with current 0 map to indices -2 to 2, so the top two rows
            // are empty items.
            int index = mCurrentItem - mVisibleItems / 2 + i;
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = index >= 0 && index < count ? mAdapter.getItem(index, old, this)
                    : mAdapter.getEmptyItem(old, this);
            // A view that the adapter returns unchanged stays in place; only a different view
            // replaces the old child in that slot.
            if (view != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(view, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0 || getChildCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = event.getY();
            // Keeps an enclosing scroll container from taking the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mScrolling) {
                mScrolling = true;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
            }
            mOffset += event.getY() - mLastY;
            mLastY = event.getY();
            // 位移超过半个条目高度就切换一项，手指下移看到的是前面的项
            int h = getChildAt(0).getHeight();
            // Example with 40px rows: an offset of 50 exceeds 20, becomes 10 and selects the
            // previous item; each step goes through setCurrentItem, so listeners fire once for
            // every item passed.
            while (mOffset > h / 2f && mCurrentItem > 0) {
                mOffset -= h;
                setCurrentItem(mCurrentItem - 1);
            }
            while (mOffset < -h / 2f && mCurrentItem < mAdapter.getItemsCount() - 1) {
                mOffset += h;
                setCurrentItem(mCurrentItem + 1);
            }
            // At the first or last item the loops stop, and this clamp keeps the leftover shift
            // within half a row.
            mOffset = Math.max(-h / 2f, Math.min(mOffset, h / 2f));
            // A negative scrollY shifts the rows down, so the content follows the finger by the
            // leftover distance.
            scrollTo(0, (int) -mOffset);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Release snaps back to the centered current item without animation; the item chosen
            // during the drag stays selected.
            mOffset = 0;
            scrollTo(0, 0);
            if (mScrolling) {
                mScrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            }
            return true;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // 画布随scrollY平移，加回去使分隔线固定在中间一格的上下边
        View center = getChildAt(mVisibleItems / 2 < getChildCount() ? mVisibleItems / 2 : 0);
        float top = getHeight() / 2f - center.getHeight() / 2f + getScrollY();
        float bottom = top + center.getHeight();
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
    }
}
