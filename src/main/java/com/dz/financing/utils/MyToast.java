/*
 * Shows a top-aligned, full-width custom toast with a long duration. The Toast is built once with
 * the first context and reused, so each call swaps in a new view and shows it again.
 */
package com.dz.financing.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dz.financing.R;

public class MyToast {

	private static MyToast mToast;
	private static Toast toast;

	private MyToast() {
	}

	public static MyToast createToast(Context context) {
		if (mToast == null) {
			mToast = new MyToast();
		}
		return mToast;
	}

	public void toastShow(Context context, ViewGroup root,String tvString) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a non-null root, inflate attaches the layout to root and returns root, so the toast
		// then shows root. With a null root it returns the new layout.
		View layout = inflater.inflate(R.layout.toast_dialog, root);
		if (toast == null) {
			toast = new Toast(context);
			toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0,
					DpAndPx.dip2px(50));
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.setView(layout);
		toast.show();
	}

}
