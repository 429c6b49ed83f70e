package com.dz.financing.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.account.AccountCenterActivity;
import com.dz.financing.account.PayPwdActivity;
import com.dz.financing.home.MainActivity;
import com.dz.financing.mine.AccountBalanceActivity;
import com.dz.financing.mine.RecordActivity;
import com.dz.financing.utils.CommonMethod;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.State;

public class RechargeActivityTest extends ScreenTest {

	/** RechargeActivity as the balance screen starts it. */
	static RechargeActivity recharge() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class);
		intent.putExtra("CLASSNAME", AccountBalanceActivity.class.getName());
		return start(intent);
	}

	static void pay(RechargeActivity a, String pwd) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(a.findViewById(R.id.btnSubmit));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etPayPwd)).setText(pwd);
		tap(dialog.findViewById(R.id.btnOK));
	}

	@Test
	public void rechargesFromTheCardIntoTheBalanceAfterThePayPassword() {
		State.User u = payer("13300000801");
		RechargeActivity a = recharge();
		until(() -> text(a, R.id.tvLimit).length() > 0);
		assertEquals("中国工商银行（尾号5678）", text(a, R.id.tvBankName));
		assertEquals("单笔充值限额50000元", text(a, R.id.tvLimit));
		assertEquals("《快捷支付协议》", text(a, R.id.tvProtocol));

		EditText amount = a.findViewById(R.id.etAmount);
		amount.setText("100.456");
		assertEquals("100.45", amount.getText().toString());
		assertFalse(a.findViewById(R.id.btnSubmit).isEnabled());
		((CheckBox) a.findViewById(R.id.cbProtocol)).setChecked(true);
		assertTrue(a.findViewById(R.id.btnSubmit).isEnabled());

		WebView wv = a.findViewById(R.id.wv);
		tap(a.findViewById(R.id.tvProtocol));
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(server.address + "/page/deposit.html", shadowOf(wv).getLastLoadedUrl());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, wv.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.svContent).getVisibility());
		assertNull(next(a));

		pay(a, "111111");
		until(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, u.balance, 0);
		assertEquals(0, u.moves.size());

		pay(a, "135790");
		until(() -> wv.getVisibility() == View.VISIBLE);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(wv).getLastLoadDataWithBaseURL();
		assertEquals(server.address, page.baseUrl);
		assertTrue(page.data.contains("充值成功") && page.data.contains("账户余额：100.45元"));
		assertFalse(wv.getSettings().getJavaScriptEnabled());
		assertEquals(100.45, u.balance, 0.001);
		assertEquals("RECHARGE", u.moves.get(0).kind);
		assertTrue(u.messages.get(0).content.contains("充值100.45元"));

		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, server.address + "/front/balanceTransPage.do");
		assertEquals(AccountBalanceActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void forgotPayPasswordAndTheRecordsOpenTheirScreens() {
		payer("13300000802");
		RechargeActivity a = recharge();
		until(() -> text(a, R.id.tvLimit).length() > 0);
		tap(a.findViewById(R.id.tvRechargeRecord));
		Intent records = next(a);
		assertEquals(RecordActivity.class.getName(), records.getComponent().getClassName());
		assertEquals(1, records.getIntExtra("flag", 0));

		((EditText) a.findViewById(R.id.etAmount)).setText("10");
		((CheckBox) a.findViewById(R.id.cbProtocol)).setChecked(true);
		tap(a.findViewById(R.id.btnSubmit));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvForgotPwd));
		Intent forgot = next(a);
		assertEquals(PayPwdActivity.class.getName(), forgot.getComponent().getClassName());
		assertEquals(3, forgot.getIntExtra("flag", 0));
	}

	@Test
	public void aUserLoggedOutElsewhereIsLoggedOutWhenTheCardIsFetched() {
		State.User u = payer("13300000803");
		synchronized (state) {
			state.users.remove(u.userId);
		}
		RechargeActivity a = recharge();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_title_two_button_right) != null);
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_title_two_button_right));
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
		assertNull(CommonMethod.getUserModel(a));
	}

	@Test
	public void theSuccessScreenGoesToTheAccountCentre() {
		RechargeSuccessActivity a = start(RechargeSuccessActivity.class);
		tap(a.findViewById(R.id.btnBack));
		assertEquals(AccountCenterActivity.class.getName(), next(a).getComponent().getClassName());
	}
}
