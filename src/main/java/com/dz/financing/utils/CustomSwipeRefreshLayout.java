/*
 * Implements pull-to-refresh by moving a header and the last child with translation instead of a
 * new layout. Touch handling moves from idle to dragging once the content is at its top and the
 * finger has passed touch slop. A release past the header height switches to refreshing, which
 * blocks touches until refreshComplete runs. Every visible movement, whether from the finger or
 * from animateTo, goes through setOffset, the only place mOffset changes.
 */
package com.dz.financing.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：包住一个可滚动的子控件，子控件在顶部时下拉超过头部高度松手即触发onRefresh，
 * 刷新结束后调用refreshComplete收回头部
 */
public class CustomSwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mListener;

    private TextView mHeader; //头部提示文字

    private int mHeaderHeight; //头部高度，也是触发刷新的下拉距离

    private int mTouchSlop;

    /**
     * The Y that the drag is measured from; startDrag moves it to the point where dragging begins.
     */
    private float mDownY;

    private float mOffset; //当前下拉距离

    private boolean mDragging;

    private boolean mRefreshing;

    private ValueAnimator mAnimator;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Example: at density 2 the header is 120px, and because movement is halved the finger
        // must travel 240px past the drag start.
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextColor(Color.GRAY);
        // Starts fully above the top edge and stays hidden until an offset brings it down.
        mHeader.setTranslationY(-mHeaderHeight);
        // 头部先加入，布局里的内容控件排在它后面
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 结束刷新状态并收回头部；不在刷新时什么也不做
     */
    public void refreshComplete() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        mHeader.setText("刷新完成");
        animateTo(0);
    }

    private View getContent() {
        // Null until a content view follows the header, which is added first.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    // 内容或其中任一子控件还能向上滚动时，不拦截下拉
    private boolean canScrollUp(View view) {
        // A hidden view cannot scroll, so it never blocks the pull.
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    // 下移距离超过touchSlop且内容已在顶部时开始下拉
    private boolean startDrag(float y) {
        if (!mDragging && y - mDownY > mTouchSlop && getContent() != null
                && !canScrollUp(getContent())) {
            mDragging = true;
            // Measuring from here keeps the slop distance out of the offset, so the header does
            // not jump when dragging begins.
            mDownY = y;
            if (mAnimator != null) {
                // Stops a running settle animation so it does not fight the finger.
                mAnimator.cancel();
            }
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing || !isEnabled()) {
            // While refreshing, no gesture is taken over and the content scrolls normally.
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            return startDrag(ev.getY());
        }
        // Once dragging starts, later events go to onTouchEvent instead of the child.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mDragging = false;
            // Claiming ACTION_DOWN is what lets the MOVE events arrive when no child took the
            // touch.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (startDrag(ev.getY())) {
                // 阻尼：手指移动距离的一半
                setOffset(Math.max(0, (ev.getY() - mDownY) / 2));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                // With a 120px header, an offset of 130 at release starts a refresh and an offset
                // of 100 springs back to 0.
                if (mOffset >= mHeaderHeight) {
                    mRefreshing = true;
                    mHeader.setText("正在刷新…");
                    // Holds the header fully visible while the listener works; refreshComplete
                    // later animates it away.
                    animateTo(mHeaderHeight);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    animateTo(0);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    // 内容和头部一起下移offset
    private void setOffset(float offset) {
        mOffset = offset;
        if (getContent() != null) {
            getContent().setTranslationY(offset);
        }
        // Offset 0 keeps the header hidden, and an offset equal to the header height shows it
        // flush with the top.
        mHeader.setTranslationY(offset - mHeaderHeight);
        // Only the finger updates the prompt, so animations do not overwrite the refreshing or
        // finished text.
        if (!mRefreshing && mDragging) {
            mHeader.setText(offset >= mHeaderHeight ? "松开刷新" : "下拉刷新");
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starting from the current offset lets an interrupted animation continue without a jump.
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
