/*
 * Caches one transparent loading dialog per context in a static field and creates a new one when
 * the context changes. Showing is skipped while the activity is finishing. The cache is cleared on
 * dismiss or when the window detaches.
 */
package com.dz.financing.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.dz.financing.R;

public class LoadDialog extends Dialog {

	private Context context;
	private static LoadDialog instance;
	
	private LoadDialog(Context cxt){
		super(cxt);
	}
	
	public LoadDialog(final Context context, final int theme) {
		super(context, theme);
		this.context = context;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);//点外部是否可取消
	}
	
	public static LoadDialog getInstance(Context context){
		if (instance == null || instance.context != context) {
			instance = new LoadDialog(context, R.style.mydialog);
		}
		return instance;
	}

	@Override
	public void show() {
		// The context must be an Activity, because any other Context type fails this cast.
		if (!((Activity) context).isFinishing()) {
			super.show();
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// The identity check stops an older dialog from clearing a newer cached one.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (instance == this) {// 窗口移除（含页面关闭）时释放
			instance = null;
		}
	}

}
