/*
 * Checks the accumulated-income screen: the total, one row per day with today first, and ten rows
 * a page. It also checks that a pull after the last page loads nothing, even once a new older
 * investment exists.
 */
package com.dz.financing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import com.dz.financing.R;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

public class AccIncomeActivityTest extends MineScreens {

	@Test
	public void showsTheIncomeDayByDayTenDaysAPageUntilNextIsFalse() {
		State.User user = loggedIn("13900000011");
		invest(user, "P1001", 3650, 12);
		invest(user, "P1002", 36500, 3);
		AccIncomeActivity income = start(AccIncomeActivity.class);
		ListView list = list(income, R.id.lv);
		// With the 9.5% yearly rate HoldingAssetsActivityTest shows for P1001, 3650 earns 0.95 a
		// day. The P1002 sum adds 8.20 a day over its 3 days, so today reads 9.15 and the total is
		// 12 × 0.95 + 3 × 8.20 = 36.00.
		until(() -> rows(list) == 10 && list.getChildCount() > 0);
		assertEquals("36.00", text(income, R.id.tvAccIncome));
		assertEquals(LocalDate.now().toString(), ((TextView) list.getChildAt(0).findViewById(R.id.tvDate)).getText().toString());
		assertEquals("9.15", ((TextView) list.getChildAt(0).findViewById(R.id.tvIncome)).getText().toString());

		pullUp(income, R.id.lv);
		until(() -> rows(list) == 12);
		// Row 11 is the oldest of the twelve days and holds only the P1001 income.
		assertEquals("0.95", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.tvIncome)).getText().toString());

		// An investment dated 40 days back, added after the last page, must bring no loading
		// dialog and no new rows: the count stays 12.
		invest(user, "P1003", 1000, 40);
		pullUp(income, R.id.lv);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(12, rows(list));
	}
}
