/*
 * Tests the Mine screen: its asset figures, the pull-down refresh, the copy kept for offline
 * starts, the entries and tabs that open other screens, and the loan tab's list. mine starts the
 * screen and waits until the balance is filled in, which marks the first load as done. loan adds a
 * loan request to the user's state with an amount of 20000 and 12 instalments. nextClass names the
 * screen that the last tap started.
 */
package com.dz.financing.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.account.AccountCenterActivity;
import com.dz.financing.home.MainActivity;
import com.dz.financing.models.MineStageModel;
import com.dz.financing.more.MoreActivity;
import com.dz.financing.productlist.ProductListActivity;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.State;

public class MineActivityTest extends MineScreens {

	static MineActivity mine() {
		MineActivity mine = start(MineActivity.class);
		until(() -> text(mine, R.id.tvAccountBalance).length() > 0);
		return mine;
	}

	static State.Loan loan(State.User user, String purpose, String state) throws Exception {
		State.Loan loan = new State.Loan();
		// reqNo joins L, the cell and the user's loan count, so each loan of one user gets its own
		// number.
		loan.reqNo = "L" + user.cell + user.loans.size();
		loan.state = state;
		loan.gmtCreated = System.currentTimeMillis();
		// currentLoan appears in the loan row's tv_stage_date and as the current instalment on the
		// details screen.
		loan.currentLoan = 2;
		// put returns the same JSONObject, so the chain builds the request from which the list
		// reads purpose, amount and instalments.
		loan.request = new JSONObject().put("loanPurpose", purpose).put("loanAmt", "20000").put("instalmentsvalue", "12");
		user.loans.add(loan);
		return loan;
	}

	static String nextClass(MineActivity mine) {
		return next(mine).getComponent().getClassName();
	}

	@Test
	public void showsTheAssetsRefreshesAndKeepsACopyForOffline() {
		State.User user = loggedIn("13900000001");
		state.move(user, "RECHARGE", "充值", null, 500);
		invest(user, "P1001", 10000, 10);
		MineActivity mine = mine();
		// 10000 in P1001 for 10 days earns 10000 × 9.5% / 365 ≈ 2.60 a day and 26.03 so far.
		// Holdings of 10026.03 plus the 500 balance make 10526.03.
		assertEquals(LocalDate.now() + "收益(元)", text(mine, R.id.tvDayIncome));
		assertEquals("2.60", text(mine, R.id.tvDayIncomeValue));
		assertEquals("10026.03", text(mine, R.id.tvHoldAssets));
		assertEquals("26.03", text(mine, R.id.tvAccumulatedIncome));
		assertEquals("10526.03", text(mine, R.id.tvTotalAssets));
		assertEquals("500.00", text(mine, R.id.tvAccountBalance));
		until(() -> shadowOf(mine.findViewById(R.id.ivMessage).getBackground()).getCreatedFromResId() == R.drawable.icon_have_message);

		state.move(user, "RECHARGE", "充值", null, 100);
		// A 600-pixel downward pull reloads the screen and picks up the second recharge.
		pull(mine.findViewById(R.id.refreshLayout), 600);
		until(() -> text(mine, R.id.tvAccountBalance).equals("600.00"));
		mine.finish();

		// With the network reported down, a new screen shows the figures last saved while online,
		// 600.00 and 10626.03, and leaves out the third recharge.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		state.move(user, "RECHARGE", "充值", null, 100);
		MineActivity offline = start(MineActivity.class);
		assertEquals("600.00", text(offline, R.id.tvAccountBalance));
		assertEquals("10626.03", text(offline, R.id.tvTotalAssets));
		assertEquals(R.drawable.icon_have_message, shadowOf(offline.findViewById(R.id.ivMessage).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theEntriesAndTabsOpenTheirScreens() {
		loggedIn("13900000002");
		MineActivity mine = mine();
		assertEquals(R.drawable.icon_no_message, shadowOf(mine.findViewById(R.id.ivMessage).getBackground()).getCreatedFromResId());
		// ids and screens are parallel arrays: each tap must start the screen at the same index.
		int[] ids = { R.id.ivSetting, R.id.ivMessage, R.id.rlAccumulatedIncome, R.id.rlHoldAssets, R.id.rlAccountBalance,
				R.id.llMainPage, R.id.llProductList, R.id.llMore };
		Class<?>[] screens = { AccountCenterActivity.class, MessageListActivity.class, AccIncomeActivity.class,
				HoldingAssetsActivity.class, AccountBalanceActivity.class, MainActivity.class, ProductListActivity.class, MoreActivity.class };
		for (int n = 0; n < ids.length; n++) {
			tap(mine.findViewById(ids[n]));
			assertEquals(screens[n].getName(), nextClass(mine));
		}
	}

	@Test
	public void theLoanTabListsTheLoanRequestsOnceEachAndOpensOne() throws Exception {
		State.User user = loggedIn("13900000003");
		loan(user, "装修", "待审核");
		MineActivity mine = mine();
		ListView list = mine.findViewById(R.id.listview);
		// Tapping tv_stage switches to the loan tab, which shows layout3 and hides layout2.
		tap(mine.findViewById(R.id.tv_stage));
		until(() -> list.getChildCount() == 1);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.layout3).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.layout2).getVisibility());
		View row = list.getChildAt(0);
		assertEquals("装修", ((TextView) row.findViewById(R.id.tv_stage)).getText().toString());
		assertEquals("20000", ((TextView) row.findViewById(R.id.tv_stage_money)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.tv_stage_date)).getText().toString());
		assertEquals("待审核", ((TextView) row.findViewById(R.id.state)).getText().toString());

		loan(user, "婚庆", "待放款");
		// After a second loan and a refresh, the list has two rows and the adapter two entries, so
		// the reload replaces the rows rather than adding to them.
		pull(mine.findViewById(R.id.refreshLayout), 600);
		until(() -> list.getChildCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		Intent intent = next(mine);
		assertEquals(StagingDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The tapped row's model goes to the details screen as the detail extra, with the
		// instalment count as loanLimit.
		MineStageModel.MineStageItemModel detail = (MineStageModel.MineStageItemModel) intent.getSerializableExtra("detail");
		assertEquals("婚庆", detail.getLoanPurpose());
		assertEquals(12, detail.getLoanLimit());
	}
}
