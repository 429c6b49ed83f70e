/*
 * Runs a 60 second countdown after a click. performClick starts it, mTick repeats itself once a
 * second through postDelayed, and the setEnabled override keeps the button disabled until mLeft
 * returns to 0.
 */
package com.dz.financing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：点击后（先执行调用方的点击监听）禁用并每秒显示剩余秒数，倒数结束恢复原文字并重新可用
 */
public class TimeButton extends Button {

    private static final int LENGTH = 60; //倒计时秒数

    private int mLeft; //剩余秒数，0表示未在倒计时

    private CharSequence mTextBefore; //倒计时前的文字

    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Counting from 60, the 60th tick reaches 0; the original text returns, and
            // setEnabled(true) takes effect because mLeft is 0.
            mLeft--;
            if (mLeft > 0) {
                setText(mLeft + "秒");
                postDelayed(this, 1000);
            } else {
                setText(mTextBefore);
                setEnabled(true);
            }
        }
    };

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // The click listener runs first, while the button still shows its original text.
        boolean handled = super.performClick();
        // Only an idle button starts a new countdown.
        if (mLeft == 0) {
            mTextBefore = getText();
            mLeft = LENGTH;
            setEnabled(false);
            setText(mLeft + "秒");
            postDelayed(mTick, 1000);
        }
        return handled;
    }

    /**
     * 倒计时期间保持禁用，调用方（如手机号输入变化时）的启用请求被忽略
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled && mLeft == 0);
    }
}
