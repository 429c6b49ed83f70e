package com.dz.financing.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dz.financing.ScreenTest;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

import standin.State;

/** What the Mine screens' tests share: investments made some days ago, lists and pulls. */
abstract class MineScreens extends ScreenTest {

	static final long DAY = 86400000L;

	static State.Investment invest(State.User user, String prodCode, double amount, int daysAgo) {
		State.Product p = state.product(prodCode);
		State.Investment i = new State.Investment();
		i.investNo = "I" + user.cell + user.investments.size();
		i.prodCode = prodCode;
		i.prodName = p.seed.optString("name");
		i.amount = amount;
		i.rate = p.seed.optDouble("nhsy");
		i.periodDays = p.seed.optInt("period");
		i.time = System.currentTimeMillis() - daysAgo * DAY;
		i.payTool = "BALANCE";
		user.investments.add(i);
		return i;
	}

	/** The ListView inside a PullToRefreshListView. */
	static ListView list(Activity activity, int id) {
		return (ListView) ((ViewGroup) activity.findViewById(id)).getChildAt(1);
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Scrolls the list to its end and pulls it up, for the next page. */
	static void pullUp(Activity activity, int id) {
		ListView list = list(activity, id);
		list.setSelectionFromTop(list.getCount() - 1, -10000);
		shadowOf(Looper.getMainLooper()).idle();
		pull(activity.findViewById(id), -600);
	}

	/** Pulls up for the next page while the server is down, and waits for the answer. */
	static void pullUpWhileDown(Activity activity, int id) {
		server.down = true;
		pullUp(activity, id);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.down = false;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A finger drawn down (dy > 0) or up over the view and lifted. */
	static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		int from = dy > 0 ? 10 : 700;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, from + dy, 0));
	}
}
