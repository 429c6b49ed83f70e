/*
 * Shows the recharge success screen and sends both the hardware back key and the on-screen back
 * button through one exit path that opens the account center and closes this screen.
 */
package com.dz.financing.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dz.financing.R;
import com.dz.financing.account.AccountCenterActivity;
import com.dz.financing.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RechargeSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_success);
		// This runs after setContentView so the xUtils injector can find btnBack in the inflated
		// layout and bind clickEvent to it.
		ViewUtils.inject(this);
	}
	
	private void backEvent() {
		startActivity(new Intent(this, AccountCenterActivity.class));
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backEvent();
			// Returning true consumes the back press, so the default handling is skipped.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@OnClick({R.id.btnBack})
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			backEvent();
			break;

		default:
			break;
		}
	}

}
