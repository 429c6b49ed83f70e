/*
 * Tests the account-balance screen. It covers the totals, the list of money moves, the spinner
 * that filters them into all, income or spending, the pull-down refresh, and where the recharge
 * and withdraw buttons lead. balance logs the cell in, starts the screen and waits for the list
 * adapter. row builds a fresh view from the adapter, so rows not laid out can still be read, and
 * pick chooses a spinner entry through its popup list. checked starts a new screen each time, so
 * the button acts on the user's current state.
 */
package com.dz.financing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.account.AddBankActivity;
import com.dz.financing.account.NameAuthActivity;
import com.dz.financing.account.PayPwdActivity;
import com.dz.financing.recharge.RechargeActivity;
import com.dz.financing.withdraw.WithDrawActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import standin.State;

public class AccountBalanceActivityTest extends MineScreens {

	static AccountBalanceActivity balance(String cell) {
		loggedIn(cell);
		AccountBalanceActivity balance = start(AccountBalanceActivity.class);
		// rows is -1 until an adapter is set, so this waits only for the first load, even when
		// that load yields no rows.
		until(() -> rows(list(balance, R.id.lvBalance)) >= 0);
		return balance;
	}

	static String row(ListView list, int n, int id) {
		return ((TextView) list.getAdapter().getView(n, null, list).findViewById(id)).getText().toString();
	}

	static void pick(AccountBalanceActivity balance, int n) {
		tap(balance.findViewById(R.id.spinnerAccount));
		// Entry 0 is the full list, 1 the income and 2 the spending, as the titles and amounts in
		// the tests show.
		shadowOf(ShadowListPopupWindow.getLatestListPopupWindow().getListView()).performItemClick(n);
	}

	/** Tapping the button, as the security check finds the user: the screen it leads to. */
	static Intent checked(State.User user, int button) {
		AccountBalanceActivity balance = balance(user.cell);
		tap(balance.findViewById(button));
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found; the wait ends on the
		// first non-null one.
		until(() -> (next[0] = next(balance)) != null);
		return next[0];
	}

	@Test
	public void showsTheBalanceAndItsMovesAllIncomeOrSpending() {
		State.User user = loggedIn("13900000021");
		// A 1000 recharge and then a 600 investment leave 400.00. The list puts the newest move
		// first, and each row carries the balance after that move.
		state.move(user, "RECHARGE", "充值", null, 1000);
		state.move(user, "INVEST", "投资", "新手专享1号", -600);
		AccountBalanceActivity balance = balance(user.cell);
		ListView list = list(balance, R.id.lvBalance);
		assertEquals("账户余额", text(balance, R.id.spinnerAccount));
		assertEquals("400.00", text(balance, R.id.tvBalance));
		assertEquals("0.00", text(balance, R.id.tvBalanceWithDraw));
		assertEquals(2, rows(list));
		assertEquals("投资", row(list, 0, R.id.tvName));
		assertEquals("新手专享1号", row(list, 0, R.id.tvProdName));
		assertEquals("-600.00", row(list, 0, R.id.tvAmount));
		assertEquals("400.00", row(list, 0, R.id.tvBalanceAmt));
		assertEquals("+1000.00", row(list, 1, R.id.tvAmount));

		pick(balance, 1);
		assertEquals("收入明细", text(balance, R.id.spinnerAccount));
		until(() -> rows(list) == 1 && row(list, 0, R.id.tvAmount).equals("+1000.00"));
		// The title row is hidden on the filtered tabs and shown again on the full list.
		assertEquals(View.GONE, balance.findViewById(R.id.rlTitle).getVisibility());
		pick(balance, 2);
		until(() -> rows(list) == 1 && row(list, 0, R.id.tvAmount).equals("-600.00"));
		pick(balance, 0);
		assertEquals(2, rows(list));
		assertEquals(View.VISIBLE, balance.findViewById(R.id.rlTitle).getVisibility());
	}

	@Test
	public void theListComesBackForATabWithMovesAndItsPullDownEnds() {
		State.User user = loggedIn("13900000023");
		state.move(user, "RECHARGE", "充值", null, 1000);
		AccountBalanceActivity balance = balance(user.cell);
		View lv = balance.findViewById(R.id.lvBalance);
		// With only a recharge, the spending tab has no rows, so the list is hidden. The income
		// tab brings the list back and keeps the no-data image hidden.
		pick(balance, 2);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, lv.getVisibility());
		pick(balance, 1);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, balance.findViewById(R.id.ivNoData).getVisibility());
		pick(balance, 2);
		assertEquals(View.GONE, lv.getVisibility());
		pick(balance, 0);
		assertEquals(View.VISIBLE, lv.getVisibility());

		// A 600-pixel downward pull refreshes the list. After a second of idle time, the first
		// child of the pull layout (the ListView is child 1) must be hidden again.
		pull(lv, 600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, ((ViewGroup) lv).getChildAt(0).getVisibility());
	}

	@Test
	public void rechargeAndWithdrawGoWhereTheSecurityCheckSends() {
		State.User user = loggedIn("13900000022");
		// The conditions are met one by one. With no real name, the button leads to name
		// authentication; with a name but no card, it leads to adding a bank card, and this
		// screen's class name is passed as CLASSNAME.
		assertEquals(NameAuthActivity.class.getName(), checked(user, R.id.btnRecharge).getComponent().getClassName());
		user.realName = "张三";
		Intent next = checked(user, R.id.btnWithdraw);
		assertEquals(AddBankActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AccountBalanceActivity.class.getName(), next.getStringExtra("CLASSNAME"));
		user.card = new State.Card();
		// With a card whose bankCode is RCB, recharge opens an alert that holds a contact button.
		user.card.bankCode = "RCB";
		AccountBalanceActivity balance = balance(user.cell);
		tap(balance.findViewById(R.id.btnRecharge));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnContactNow) != null);
		user.card.bankCode = "ICBC";
		// With bankCode ICBC but no pay password, the pay-password screen opens with flag 2. Once
		// a pay password is set, recharge and withdraw reach their own screens.
		next = checked(user, R.id.btnRecharge);
		assertEquals(PayPwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("flag", 0));
		user.payPwd = "123456";
		next = checked(user, R.id.btnRecharge);
		assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AccountBalanceActivity.class.getName(), next.getStringExtra("CLASSNAME"));
		assertEquals(WithDrawActivity.class.getName(), checked(user, R.id.btnWithdraw).getComponent().getClassName());
	}
}
