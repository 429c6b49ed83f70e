/*
 * Tests the order screen between a product and the cashier. The helpers start it for a product
 * code and wait for the product name, fill an amount and tick the protocol before tapping next,
 * and poll for the next started activity. The tests walk from the product detail's invest button
 * through the login screens to an order. They also check the minimum amount, and where next sends
 * a logged-in user depending on what the account holds.
 */
package com.dz.financing.productlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.account.AddBankActivity;
import com.dz.financing.account.InputLoginPwdActivity;
import com.dz.financing.account.InputPhoneActivity;
import com.dz.financing.account.NameAuthActivity;
import com.dz.financing.account.PayPwdActivity;
import com.dz.financing.utils.CommonMethod;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.State;

public class InvestActivityTest extends ScreenTest {

	static Intent awaitNext(Activity a) {
		// A one-element array lets the lambda store the intent it polled, since a lambda can only
		// capture effectively final locals.
		Intent[] started = new Intent[1];
		until(() -> (started[0] = next(a)) != null);
		return started[0];
	}

	static InvestActivity invest(String code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestActivity.class);
		intent.putExtra("PRODUCTCODE", code);
		InvestActivity a = start(intent);
		until(() -> text(a, R.id.tvName).length() > 0);
		return a;
	}

	/**
	 * Overloads the inherited next(Activity) through its extra parameter. Both the amount and the
	 * protocol tick are set, because the first test shows the button stays disabled without the
	 * tick.
	 */
	static void next(InvestActivity a, String amount) {
		((EditText) a.findViewById(R.id.etAmount)).setText(amount);
		((CheckBox) a.findViewById(R.id.cbProtocol)).setChecked(true);
		tap(a.findViewById(R.id.btnNext));
	}

	@Test
	public void investsFromTheProductThroughTheOrderToTheCashier() {
		ProductDetailActivity detail = ProductDetailActivityTest.detail("P1006", "0");
		tap(detail.findViewById(R.id.btnInvest));
		Intent login = next(detail);
		assertEquals(InputPhoneActivity.class.getName(), login.getComponent().getClassName());
		// Each login intent carries the product code of the product being bought.
		assertEquals("P1006", login.getStringExtra("PRODUCTCODE"));
		CommonMethod.saveData("phoneno", "13600000401", detail);
		CommonMethod.saveBoolData("isSetLoginPwd", true, detail);
		tap(detail.findViewById(R.id.btnInvest));
		login = next(detail);
		assertEquals(InputLoginPwdActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("P1006", login.getStringExtra("PRODUCTCODE"));
		// Once payer has set up the user, the same invest button starts InvestActivity instead of
		// a login screen.
		payer("13600000401");
		tap(detail.findViewById(R.id.btnInvest));
		Intent order = next(detail);
		assertEquals(InvestActivity.class.getName(), order.getComponent().getClassName());

		InvestActivity a = start(order);
		until(() -> text(a, R.id.tvName).length() > 0);
		assertEquals("月月盈1号", text(a, R.id.tvName));
		assertEquals("1个月", text(a, R.id.tvPeriod));
		assertEquals("100元", text(a, R.id.tvMinInvestAmount));
		assertEquals("0元", text(a, R.id.tvFee));
		assertEquals("预期年化收益率8.80%，到期还本付息", text(a, R.id.tvTip));
		assertEquals("《投资协议》", text(a, R.id.tvProtocol));
		((EditText) a.findViewById(R.id.etAmount)).setText("1000");
		// With an amount but the protocol unticked, next stays disabled.
		assertFalse(a.findViewById(R.id.btnNext).isEnabled());
		((CheckBox) a.findViewById(R.id.cbProtocol)).setChecked(true);
		assertTrue(a.findViewById(R.id.btnNext).isEnabled());
		tap(a.findViewById(R.id.btnNext));
		// The cashier starts after the tap returns, so it is polled for, not read at once.
		Intent cashier = awaitNext(a);
		assertEquals(InvestSecondActivity.class.getName(), cashier.getComponent().getClassName());
		assertEquals("P1006", cashier.getStringExtra("PRODUCTCODE"));
		assertEquals("1000", cashier.getStringExtra("amount"));
		// The cashier receives the product code, the amount exactly as typed, and an order key
		// starting with "O".
		assertTrue(cashier.getStringExtra("orderKey").startsWith("O"));

		tap(a.findViewById(R.id.tvProtocol));
		Intent protocol = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The protocol intent is started to check that its page loads /page/invest.html from the
		// server.
		InvestProtocalActivity page = start(protocol);
		assertEquals("投资协议", text(page, R.id.tv_invest_protocal));
		assertEquals(server.address + "/page/invest.html",
				shadowOf((WebView) page.findViewById(R.id.wv_invest_protocal)).getLastLoadedUrl());
	}

	@Test
	public void anAmountUnderTheMinimumIsRefused() {
		payer("13600000402");
		InvestActivity a = invest("P1007");
		// 500 is below P1007's minimum of 1000 named in the toast, so the toast appears and no
		// screen starts.
		next(a, "500");
		until(() -> "投资金额不能低于起投金额1000元".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(a));
	}

	@Test
	public void tradeDispatchSendsTheUserOnByWhatTheAccountLacks() {
		// The user starts with no real name. Each step below adds one thing to the user record and
		// taps next again on the same screen.
		State.User u = loggedIn("13600000403");
		InvestActivity a = invest("P1006");
		next(a, "100");
		Intent intent = awaitNext(a);
		assertEquals(NameAuthActivity.class.getName(), intent.getComponent().getClassName());
		// The name check intent carries the caller's class name and the product code.
		assertEquals(InvestActivity.class.getName(), intent.getStringExtra("CLASSNAME"));
		assertEquals("P1006", intent.getStringExtra("PRODUCTCODE"));

		u.realName = "李四";
		tap(a.findViewById(R.id.btnNext));
		assertEquals(AddBankActivity.class.getName(), awaitNext(a).getComponent().getClassName());

		u.card = new State.Card();
		u.card.cardNo = "6230660000005678";
		// With bank code "RCB", next shows a dialog instead of starting a screen. With "ABC", it
		// goes on to PayPwdActivity with flag 2.
		u.card.bankCode = "RCB";
		tap(a.findViewById(R.id.btnNext));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnContactLater));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		u.card.bankCode = "ABC";
		tap(a.findViewById(R.id.btnNext));
		intent = awaitNext(a);
		assertEquals(PayPwdActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("flag", 0));
	}
}
