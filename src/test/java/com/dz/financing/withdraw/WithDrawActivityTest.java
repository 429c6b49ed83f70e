package com.dz.financing.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.mine.AccountBalanceActivity;
import com.dz.financing.mine.RecordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.State;

public class WithDrawActivityTest extends ScreenTest {

	/** WithDrawActivity, as the balance screen starts it, for a user with the balance. */
	static WithDrawActivity withdraw(String cell, double balance) {
		State.User u = payer(cell);
		state.move(u, "RECHARGE", "充值", null, balance);
		WithDrawActivity a = start(WithDrawActivity.class);
		until(() -> text(a, R.id.tvAvailableAmount).length() > 0);
		return a;
	}

	static void submit(WithDrawActivity a, String amount, String pwd) {
		((EditText) a.findViewById(R.id.etAmount)).setText(amount);
		((EditText) a.findViewById(R.id.etPayPwd)).setText(pwd);
		tap(a.findViewById(R.id.btnSubmit));
	}

	@Test
	public void withdrawsToTheCardAfterThePayPasswordAndShowsTheResult() {
		WithDrawActivity a = withdraw("13300000811", 5000);
		State.User u = state.userByCell("13300000811");
		assertEquals("中国工商银行（尾号5678）", text(a, R.id.tvBankName));
		assertEquals("5000.00", text(a, R.id.tvAvailableAmount));
		assertEquals("中国工商银行储蓄卡（尾号5678），1-2个工作日到账", text(a, R.id.tvBankTip));
		assertEquals("单笔提现不低于100元，可提现金额不足100元时需全部提现", text(a, R.id.tvWithdrawTip));
		assertEquals("提现申请提交后不可撤销", text(a, R.id.tvTip));
		tap(a.findViewById(R.id.tvAllWithdraw));
		assertEquals("5000.00", text(a, R.id.etAmount));

		tap(a.findViewById(R.id.tvWithDrawRecord));
		Intent records = next(a);
		assertEquals(RecordActivity.class.getName(), records.getComponent().getClassName());
		assertEquals(2, records.getIntExtra("flag", 0));

		submit(a, "1000", "135790");
		WebView wv = a.findViewById(R.id.wv);
		until(() -> wv.getVisibility() == View.VISIBLE);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(wv).getLastLoadDataWithBaseURL();
		assertEquals(server.address, page.baseUrl);
		assertTrue(page.data.contains("提现成功") && page.data.contains("账户余额：4000.00元"));
		assertFalse(wv.getSettings().getJavaScriptEnabled());
		assertEquals(4000, u.balance, 0);
		assertEquals("WITHDRAW", u.moves.get(1).kind);
		assertTrue(u.messages.get(0).content.contains("提现1000.00元"));

		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, server.address + "/front/balanceTransPage.do");
		assertEquals(AccountBalanceActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void refusesWhatTheRulesForbidAndTheWrongPayPassword() {
		WithDrawActivity a = withdraw("13300000812", 5000);
		State.User u = state.userByCell("13300000812");
		((EditText) a.findViewById(R.id.etAmount)).setText("1000");
		((EditText) a.findViewById(R.id.etPayPwd)).setText("13579");
		assertFalse(a.findViewById(R.id.btnSubmit).isEnabled());
		submit(a, "5000.01", "135790");
		assertEquals("可提现金额不足", ShadowToast.getTextOfLatestToast());
		submit(a, "99", "135790");
		assertEquals("单笔提现金额不能低于100元", ShadowToast.getTextOfLatestToast());
		submit(a, "1000", "111111");
		until(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5000, u.balance, 0);
		assertEquals(1, u.moves.size());

		WithDrawActivity little = withdraw("13300000813", 80);
		submit(little, "50", "135790");
		assertEquals("可提现金额不足100元时需全部提现", ShadowToast.getTextOfLatestToast());
		tap(little.findViewById(R.id.tvAllWithdraw));
		tap(little.findViewById(R.id.btnSubmit));
		until(() -> little.findViewById(R.id.wv).getVisibility() == View.VISIBLE);
		assertEquals(0, state.userByCell("13300000813").balance, 0);
	}
}
