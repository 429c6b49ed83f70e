/*
 * Drops clicks that arrive within one second of the last accepted one; each listener instance
 * keeps its own timestamp.
 */
package com.dz.financing.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击的监听
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

	public static final int MIN_CLICK_DELAY_TIME = 1000;// 两次点击的最短间隔(毫秒)
	/**
	 * Starting one interval in the past lets the first click through even just after boot.
	 */
	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	@Override
	public void onClick(View v) {
		long currentTime = SystemClock.elapsedRealtime();
		if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);

}
