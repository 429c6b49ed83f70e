package com.dz.financing.productlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ProductListActivityTest extends ScreenTest {

	static ListView list(ProductListActivity a) {
		return list(a.findViewById(R.id.lvProductList));
	}

	static ListView list(View ptr) {
		return (ListView) ((ViewGroup) ptr).getChildAt(1);
	}

	static View row(ProductListActivity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to the row and drags it down (at its top) or up (at its end), as a finger would. */
	static void pull(View ptr, int position, boolean down) {
		list(ptr).setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		float from = down ? 0 : 400, to = down ? 400 : 0;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, to, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ProductListActivity products() {
		ProductListActivity a = start(ProductListActivity.class);
		until(() -> list(a).getCount() == 5);
		return a;
	}

	@Test
	public void browsesPagesOfProductsAndOpensOne() {
		ProductListActivity a = products();
		View first = row(a, 0);
		assertEquals("新手专享1号", text(first, R.id.tvProductName));
		assertEquals("9.50%", text(first, R.id.tvInterest));
		assertEquals("期限30天", text(first, R.id.tvPeriod));
		assertEquals("剩余可投40000元", text(first, R.id.tvAvaiableAmount));
		assertEquals("60%", text(first, R.id.tvTip));
		assertEquals("新手", text(first, R.id.tvProjectType));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tvProjectType).getVisibility());
		assertEquals(View.GONE, list(a).getAdapter().getView(1, first, list(a)).findViewById(R.id.tvProjectType).getVisibility());
		assertFalse(keepsVolumeKey(a));
		View ended = row(a, 3);
		assertEquals("融资金额：300000元", text(ended, R.id.tvAvaiableAmount));
		assertEquals("最近还款日 2027-01-01", text(ended, R.id.tvRepayDate));
		assertEquals(a.getResources().getColor(R.color.gray2), ((TextView) ended.findViewById(R.id.tvTip)).getCurrentTextColor());
		assertTrue(((TextView) ((ViewGroup) a.findViewById(R.id.lvProductList)).getChildAt(0)).getText().toString().contains("最近更新："));

		server.down = true;
		pull(a.findViewById(R.id.lvProductList), 4, false);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lvProductList).getVisibility());
		server.down = false;
		pull(a.findViewById(R.id.lvProductList), 4, false);
		until(() -> list(a).getCount() == 8);
		assertEquals("月月盈1号", text(row(a, 5), R.id.tvProductName));
		pull(a.findViewById(R.id.lvProductList), 7, false);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(8, list(a).getCount());

		pull(a.findViewById(R.id.lvProductList), 0, true);
		until(() -> list(a).getCount() == 5);

		list(a).performItemClick(row(a, 0), 0, 0);
		Intent intent = next(a);
		assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("P1001", intent.getStringExtra("PRODUCTCODE"));
		assertEquals("60", intent.getStringExtra("percent"));
	}

	@Test
	public void showsTheCachedListWithoutANetwork() {
		products().finish();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		ProductListActivity offline = start(ProductListActivity.class);
		assertEquals(5, list(offline).getCount());
		assertEquals("新手专享1号", text(row(offline, 0), R.id.tvProductName));
	}
}
