/*
 * Tests the product detail screen. detail() starts it with the product code, a percent and the
 * calling class, then waits for the three-row list. tapRow clicks a row using a view built by the
 * adapter and returns the started intent. The tests check the fields and progress of a product on
 * sale and the pages its rows open. They also check that a product being repaid shows its state
 * with the invest button disabled.
 */
package com.dz.financing.productlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.utils.CircularSeekBar;
import com.dz.financing.webview.WebViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProductDetailActivityTest extends ScreenTest {

	static ProductDetailActivity detail(String code, String percent) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		intent.putExtra("CLASSNAME", ProductListActivity.class.getName());
		intent.putExtra("PRODUCTCODE", code);
		intent.putExtra("percent", percent);
		ProductDetailActivity a = start(intent);
		// The list always has three rows here: row 0 opens the product's web page and row 2 opens
		// the bid records.
		until(() -> ((ListView) a.findViewById(R.id.lv)).getCount() == 3);
		return a;
	}

	static Intent tapRow(ProductDetailActivity a, int position) {
		ListView lv = a.findViewById(R.id.lv);
		// A fresh row view from the adapter is passed to performItemClick, so the click reaches
		// the list's listener even when the row is not laid out.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
		return next(a);
	}

	@Test
	public void showsAProductAndOpensItsPagesAndBidRecords() {
		ProductDetailActivity a = detail("P1001", "60");
		assertEquals("新手专享1号", text(a, R.id.tvTitle));
		assertEquals("100000", text(a, R.id.tvFinancingAmount));
		assertEquals("剩余可投40000元", text(a, R.id.tvRemainAmount));
		assertEquals("9.50%", text(a, R.id.tvInterest));
		assertEquals("30天", text(a, R.id.tvPeriod));
		assertEquals("100元", text(a, R.id.tvInvestAmount));
		assertEquals("到期还本付息", text(a, R.id.tvRepayType));
		until(() -> ((ImageView) a.findViewById(R.id.ivRepayDate)).getDrawable() != null);
		// The main looper clock is advanced by two seconds before the progress is read. The
		// progress must then equal the percent extra, 60.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(60, ((CircularSeekBar) a.findViewById(R.id.progressBar)).getProgress());
		ListView lv = a.findViewById(R.id.lv);
		assertEquals("安全保障", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tvTitle)).getText().toString());
		View last = lv.getAdapter().getView(2, null, lv);
		// The last row's number is a count of people, so only its form is checked.
		assertTrue(((TextView) last.findViewById(R.id.tvNumber)).getText().toString().matches("\\d+人"));
		// Row 0 is built from the recycled row 2 view and its number text must come out empty, so
		// the adapter clears a value that the reused view still held.
		assertEquals("", ((TextView) lv.getAdapter().getView(0, last, lv).findViewById(R.id.tvNumber)).getText().toString());

		Intent page = tapRow(a, 0);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.address + "/product/detail.html?prodCode=P1001", page.getStringExtra("url"));
		WebViewActivity web = start(page);
		assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.wvEvent)).getLastLoadedUrl());
		tap(web.findViewById(R.id.llBack));
		Intent back = next(web);
		// Back from the web page starts the detail screen again with the same product code.
		assertEquals(ProductDetailActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("P1001", back.getStringExtra("PRODUCTCODE"));

		Intent records = tapRow(a, 2);
		assertEquals(BidRecordActivity.class.getName(), records.getComponent().getClassName());
		assertEquals("P1001", records.getStringExtra("PRODUCTCODE"));
	}

	@Test
	public void aProductBeingRepaidShowsItsStateAndCannotBeBought() {
		// P1004 is opened with percent 100. Its state label shows, its start date is shown, and
		// invest is disabled.
		ProductDetailActivity a = detail("P1004", "100");
		assertEquals("还款中", text(a, R.id.tvBidState));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvBidState).getVisibility());
		assertEquals("12个月", text(a, R.id.tvPeriod));
		assertEquals("起息日 2026-06-01", text(a, R.id.tvProfitDate));
		assertFalse(a.findViewById(R.id.btnInvest).isEnabled());
	}
}
