/*
 * Tests the recharge and withdrawal record screen, which the flag extra picks: 1 shows recharges
 * and 2 shows withdrawals. The setup adds six recharges and one withdrawal, and the test reads
 * rows through views built by the adapter. It then pulls up for the next page, five rows a page
 * here, after one failed attempt.
 */
package com.dz.financing.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.State;

public class RecordActivityTest extends ScreenTest {

	static RecordActivity records(int flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class);
		intent.putExtra("flag", flag);
		return start(intent);
	}

	static ListView list(RecordActivity a) {
		// The ListView is child 1 of the pull layout, as in MineScreens.list.
		return (ListView) ((ViewGroup) a.findViewById(R.id.lv)).getChildAt(1);
	}

	static TextView cell(RecordActivity a, int row, int id) {
		// Builds a fresh view for the row, so rows off screen can be read too.
		return (TextView) list(a).getAdapter().getView(row, null, list(a)).findViewById(id);
	}

	/** Scrolls to the end of the list and drags it up, as a finger would. */
	static void pullUp(RecordActivity a) {
		// After scrolling to the last row and a second of idle time, a single 400-pixel upward
		// drag asks for the next page.
		list(a).setSelection(list(a).getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View ptr = a.findViewById(R.id.lv);
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 0, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	@Test
	public void listsTheRechargesPageByPageAndTheWithdrawals() {
		State.User u = loggedIn("13300000821");
		// The state's monitor is held while all seven moves are added, so any code locking the
		// same object sees them together.
		synchronized (state) {
			for (int i = 1; i <= 6; i++) {
				state.move(u, "RECHARGE", "充值", null, 100 * i);
			}
			state.move(u, "WITHDRAW", "提现", null, -300);
		}
		RecordActivity a = records(1);
		assertEquals("充值记录", text(a, R.id.tvTitle));
		until(() -> list(a).getAdapter() != null && list(a).getCount() == 5);
		// Newest first: the 600 recharge leads, and the 100 one is row 5 on the second page. A
		// successful recharge's state text is drawn in black2.
		assertEquals("充值", cell(a, 0, R.id.tvAction).getText().toString());
		assertEquals("600.00元", cell(a, 0, R.id.tvAmount).getText().toString());
		assertEquals("成功", cell(a, 0, R.id.tvState).getText().toString());
		assertEquals(a.getResources().getColor(R.color.black2), cell(a, 0, R.id.tvState).getCurrentTextColor());
		// 19 characters fit a yyyy-MM-dd HH:mm:ss time.
		assertEquals(19, cell(a, 0, R.id.tvDate).getText().length());
		// While the server is down the further page fails, and the list stays shown with its five
		// rows.
		MineScreens.pullUpWhileDown(a, R.id.lv);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lv).getVisibility());
		assertEquals(5, list(a).getCount());
		pullUp(a);
		until(() -> list(a).getCount() == 6);
		assertEquals("100.00元", cell(a, 5, R.id.tvAmount).getText().toString());

		RecordActivity w = records(2);
		assertEquals("提现记录", text(w, R.id.tvTitle));
		until(() -> list(w).getAdapter() != null);
		assertEquals(1, list(w).getCount());
		assertEquals("提现", cell(w, 0, R.id.tvAction).getText().toString());
		assertEquals("300.00元", cell(w, 0, R.id.tvAmount).getText().toString());
		// The withdrawal's state is drawn in colorGreen, unlike a successful recharge.
		assertEquals(a.getResources().getColor(R.color.colorGreen), cell(w, 0, R.id.tvState).getCurrentTextColor());
	}

	@Test
	public void withoutRecordsShowsNoData() {
		loggedIn("13300000822");
		// A user with no moves gets the no-data image and a hidden list.
		RecordActivity a = records(2);
		until(() -> a.findViewById(R.id.ivNoData).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.lv).getVisibility());
	}
}
