/*
 * Tests the cashier that takes payment for an order. cashier() reaches it as a user would, through
 * InvestActivity and the intent it starts, then ticks the protocol. pay() taps pay, types the
 * password into the dialog and confirms. The tests check that a wrong password changes nothing,
 * and that the accepted one pays from the balance or the card and records the investment. They
 * also check that the result page links to holdings, and that a user removed from state.users is
 * logged out.
 */
package com.dz.financing.productlist;

import static com.dz.financing.productlist.InvestActivityTest.awaitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.account.PayPwdActivity;
import com.dz.financing.home.MainActivity;
import com.dz.financing.mine.HoldingAssetsActivity;
import com.dz.financing.utils.CommonMethod;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.State;

public class InvestSecondActivityTest extends ScreenTest {

	/** The cashier of an order for the amount, reached through InvestActivity as a person would. */
	static InvestSecondActivity cashier(String code, String amount) {
		InvestActivity order = InvestActivityTest.invest(code);
		InvestActivityTest.next(order, amount);
		InvestSecondActivity a = start(awaitNext(order));
		until(() -> text(a, R.id.tvName).length() > 0);
		((CheckBox) a.findViewById(R.id.cbProtocol)).setChecked(true);
		return a;
	}

	/**
	 * The latest alert dialog is read right after the first tap, so btnOK must show the password
	 * dialog before tap returns. The dialog is returned to the caller.
	 */
	static AlertDialog pay(InvestSecondActivity a, String pwd) {
		tap(a.findViewById(R.id.btnOK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etPayPwd)).setText(pwd);
		tap(dialog.findViewById(R.id.btnOK));
		return dialog;
	}

	@Test
	public void paysFromTheBalanceAfterThePayPasswordAndShowsTheResult() {
		State.User u = payer("13600000501");
		// A balance of 5000 covers the 1000 order, so the balance row shows the payment and the
		// card row still names the bound card.
		u.balance = 5000;
		State.Product product = state.product("P1006");
		// The remaining amount is saved to prove it drops only after a successful payment.
		double left = product.remain;
		InvestSecondActivity a = cashier("P1006", "1000");
		assertEquals("月月盈1号", text(a, R.id.tvName));
		assertEquals("1000元", text(a, R.id.tvAmount));
		assertEquals("账户余额（可用5000.00元）", text(a, R.id.tvBalancePayAmountString));
		assertEquals("支付1000元", text(a, R.id.tvBalancePayAmount));
		assertEquals("中国工商银行（尾号5678）", text(a, R.id.tvBankString));
		assertTrue(a.findViewById(R.id.btnOK).isEnabled());

		tap(a.findViewById(R.id.tvProtocol));
		PayProtocalActivity protocol = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("支付协议", text(protocol, R.id.tv_pay_protocal));
		assertEquals(server.address + "/page/pay.html", shadowOf((WebView) protocol.findViewById(R.id.web_view_pay)).getLastLoadedUrl());

		pay(a, "111111");
		// "111111" is refused. Both the balance and the remaining amount stay as they were.
		until(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5000, u.balance, 0);
		assertEquals(left, product.remain, 0);

		// The password dialog is opened again only to follow its forgot link, which starts
		// PayPwdActivity with flag 3, and is then cancelled.
		tap(a.findViewById(R.id.btnOK));
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvForgotPwd));
		Intent forgot = next(a);
		assertEquals(PayPwdActivity.class.getName(), forgot.getComponent().getClassName());
		assertEquals(3, forgot.getIntExtra("flag", 0));
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCancel));

		pay(a, "135790");
		WebView result = a.findViewById(R.id.wvProtocol);
		until(() -> result.getVisibility() == View.VISIBLE);
		// The result page is loaded as data with the server address as base URL, so relative links
		// in it resolve against the server.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(result).getLastLoadDataWithBaseURL();
		assertEquals(server.address, page.baseUrl);
		assertTrue(page.data.contains("投资成功") && page.data.contains("账户余额"));
		// 5000 − 1000 = 4000. The remaining amount drops by the same 1000, and the new investment
		// records P1006, 30 days for this one-month product, and pay tool BALANCE.
		assertEquals(4000, u.balance, 0);
		assertEquals(left - 1000, product.remain, 0);
		State.Investment investment = u.investments.get(u.investments.size() - 1);
		assertEquals("P1006", investment.prodCode);
		assertEquals(30, investment.periodDays);
		assertEquals("BALANCE", investment.payTool);

		// Passing the holdings query URL to the result page's client makes the cashier start
		// HoldingAssetsActivity.
		shadowOf(result).getWebViewClient().shouldOverrideUrlLoading(result, server.address + "/front/holdAssetTypeQuery.do");
		assertEquals(HoldingAssetsActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void withTooLittleBalanceTheBoundCardPays() {
		State.User u = payer("13600000502");
		InvestSecondActivity a = cashier("P1008", "100");
		// The balance is 0, as asserted after paying, so the 100元 payment shows on the card line
		// and the balance payment row is hidden.
		assertEquals("支付100元", text(a, R.id.tvBank));
		assertEquals(View.GONE, a.findViewById(R.id.tvBalancePayAmount).getVisibility());
		assertFalse(keepsVolumeKey(a));
		pay(a, "135790");
		until(() -> a.findViewById(R.id.wvProtocol).getVisibility() == View.VISIBLE);
		assertEquals(0, u.balance, 0);
		assertEquals("BANKCARD", u.investments.get(0).payTool);
	}

	@Test
	public void aUserLoggedOutElsewhereIsLoggedOutAfterThePayPassword() {
		State.User u = payer("13600000503");
		InvestSecondActivity a = cashier("P1008", "100");
		synchronized (state) {
			// The user is removed under the state lock after the cashier has loaded. The password
			// step then ends in a two-button dialog, whose right button returns to MainActivity
			// with the stored user model cleared.
			state.users.remove(u.userId);
		}
		pay(a, "135790");
		until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_title_two_button_right) != null);
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_title_two_button_right));
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
		assertNull(CommonMethod.getUserModel(a));
	}
}
