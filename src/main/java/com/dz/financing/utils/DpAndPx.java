/*
 * Converts dp to whole pixels using a static density that stays 1 until an instance is created
 * with a Context.
 */
package com.dz.financing.utils;

import android.content.Context;

/**
 * dp与px转换，需先用Context创建一次以取得屏幕密度
 */
public class DpAndPx {

	private static float density = 1;// 屏幕密度

	public DpAndPx(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(float dpValue) {
		return (int) (dpValue * density + 0.5f);
	}

}
