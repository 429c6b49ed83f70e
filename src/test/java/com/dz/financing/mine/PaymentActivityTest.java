/*
 * Tests the upcoming-repayments screen: the order by next repayment date, the plan a row opens,
 * and a failed further page that keeps its rows.
 */
package com.dz.financing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.financing.R;

import java.time.LocalDate;

import org.junit.Test;

import standin.State;

public class PaymentActivityTest extends MineScreens {

	@Test
	public void theUpcomingRepaymentsComeSoonestFirstAndOpenThePlan() {
		State.User user = loggedIn("13900000041");
		invest(user, "P1001", 1000, 5);
		// The P1002 sum, invested 40 days ago, next repays on day 60, 20 days ahead. That comes
		// before the P1001 sum's day 30, 25 days ahead, so P1002 is listed first. Its first 246.00
		// of interest is already in the balance.
		State.Investment monthly = invest(user, "P1002", 36500, 40);
		PaymentActivity payment = start(PaymentActivity.class);
		ListView list = list(payment, R.id.lv);
		until(() -> rows(list) == 2 && list.getChildCount() == 2);
		assertEquals("稳盈宝90天", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
		assertEquals("246.00", String.format("%.2f", user.balance));

		shadowOf(list).performItemClick(0);
		Intent intent = next(payment);
		assertEquals("P1002", intent.getStringExtra("FUNDCODE"));
		assertEquals(monthly.investNo, intent.getStringExtra("INVESTNO"));
		PaymentPlanActivity plan = start(intent);
		WebView wv = plan.findViewById(R.id.wv);
		until(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		// The plan is loaded into the WebView as HTML. Each table row gives period, date,
		// principal, interest and state, with the principal paid on the third row at day 90.
		String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		LocalDate day = LocalDate.now().minusDays(40);
		assertTrue(html.contains("<td>1</td><td>" + day.plusDays(30) + "</td><td>0.00</td><td>246.00</td><td>已回款</td>"));
		assertTrue(html.contains("<td>2</td><td>" + day.plusDays(60) + "</td><td>0.00</td><td>246.00</td><td>待回款</td>"));
		assertTrue(html.contains("<td>3</td><td>" + day.plusDays(90) + "</td><td>36500.00</td><td>246.00</td><td>待回款</td>"));
	}

	@Test
	public void aFurtherPageThatFailsKeepsTheRowsAndLoadsOnTheNextPull() {
		State.User user = loggedIn("13900000042");
		// Eleven holdings make one full page of ten plus one more on the next page.
		for (int n = 0; n < 11; n++) {
			invest(user, "P1001", 1000, 5);
		}
		PaymentActivity payment = start(PaymentActivity.class);
		ListView list = list(payment, R.id.lv);
		until(() -> rows(list) == 10);
		pullUpWhileDown(payment, R.id.lv);
		assertEquals(View.VISIBLE, payment.findViewById(R.id.lv).getVisibility());
		pullUp(payment, R.id.lv);
		until(() -> rows(list) == 11);
	}
}
