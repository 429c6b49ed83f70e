/*
 * Checks the paged bid records of one product. A new user with seven purchases of P1005 is added
 * to state, and the first page shows five rows, newest first. A pull while server.down is set
 * keeps the list shown, the next pull adds the last two rows, and a pull at the end adds nothing.
 */
package com.dz.financing.productlist;

import static com.dz.financing.productlist.ProductListActivityTest.list;
import static com.dz.financing.productlist.ProductListActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

public class BidRecordActivityTest extends ScreenTest {

	@Test
	public void showsPagesOfPurchasesUntilThereIsNoNext() {
		// The user and the bids are added while holding state's lock, as other tests here do
		// whenever they edit users.
		synchronized (state) {
			State.User buyer = state.addUser("13600000301");
			for (int i = 1; i <= 7; i++) {
				State.Investment bid = new State.Investment();
				bid.prodCode = "P1005";
				bid.amount = 100 * i;
				// Each bid is 60000 ms after the one before. Bid 7 (700元) is therefore newest and
				// first, and bid 1 (100元) is last, at index 6.
				bid.time = 1790000000000L + i * 60000;
				buyer.investments.add(bid);
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BidRecordActivity.class);
		intent.putExtra("PRODUCTCODE", "P1005");
		BidRecordActivity a = start(intent);
		View lv = a.findViewById(R.id.lv);
		until(() -> list(lv).getCount() == 5);
		View newest = list(lv).getAdapter().getView(0, null, list(lv));
		// The phone number is masked, keeping its first three and last four digits.
		assertEquals("136****0301", ProductListActivityTest.text(newest, R.id.tvPhone));
		assertEquals("700元", ProductListActivityTest.text(newest, R.id.tvAmount));
		// Only the length of the date text is checked, 16 characters, not its content.
		assertEquals(16, ProductListActivityTest.text(newest, R.id.tvDate).length());
		assertFalse(keepsVolumeKey(a));

		server.down = true;
		// Row 4 is the last row of the first page. While server.down is set, the pull ends with
		// its dialog closed and the list still visible.
		pull(lv, 4, false);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, lv.getVisibility());
		server.down = false;
		pull(lv, 4, false);
		until(() -> list(lv).getCount() == 7);
		assertEquals("100元", ProductListActivityTest.text(list(lv).getAdapter().getView(6, null, list(lv)), R.id.tvAmount));
		// Pulling at row 6, the last of seven rows, shows no dialog and leaves the count at seven,
		// so no further page is requested.
		pull(lv, 6, false);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(7, list(lv).getCount());
	}
}
