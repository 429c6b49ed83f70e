package com.dz.financing.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.home.MainActivity;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.LoadDialog;
import com.dz.financing.utils.NoDoubleClickListener;

/**
 * 所有页面的基类：加载框、退出框、注销
 */
public class BaseActivity extends Activity {

	private LoadDialog mLoadDialog;

	/**
	 * 显示加载框
	 */
	public void showLoadingDialog(int resId, Context context) {
		mLoadDialog = LoadDialog.getInstance(context);
		mLoadDialog.setContentView(R.layout.loading_dialog);
		((TextView) mLoadDialog.findViewById(R.id.tvMessage)).setText(resId);
		mLoadDialog.show();
	}

	/**
	 * 隐藏加载框
	 */
	public void hideLoadingDialog() {
		if (mLoadDialog != null) {
			mLoadDialog.dismiss();
			mLoadDialog = null;
		}
	}

	/**
	 * 退出程序的弹出框
	 */
	public void showExitDialog(Context context) {
		DialogHelper.showTitleAndTwoButtonDialog(context, context.getString(R.string.exit_dialog_content),
				context.getString(R.string.dialog_cancel), new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View view) {
						DialogHelper.dismissTitleAndTwoButtonDialog();
					}
				}, context.getString(R.string.dialog_confim), new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View view) {
						DialogHelper.dismissTitleAndTwoButtonDialog();
						finish();
					}
				});
	}

	/**
	 * 注销：清除保存的用户信息
	 */
	public void logout(Context context) {
		CommonMethod.removeData(Const.USERMODEL, context);
		Const.userModel = null;
	}

	/**
	 * 注销并跳转到首页
	 */
	public void logoutAndToHome(Context context) {
		logout(context);
		startActivity(new Intent(context, MainActivity.class));
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}

}
