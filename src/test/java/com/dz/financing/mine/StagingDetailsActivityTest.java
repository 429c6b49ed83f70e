/*
 * Tests the loan details screen reached from the Mine loan list. It covers the request fields, the
 * state icon and the highlighted step, the instalment wheel, the fold button and the phone dialog.
 * icon reads which drawable resource an ImageView was created from.
 */
package com.dz.financing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

public class StagingDetailsActivityTest extends MineScreens {

	static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheLoanRequestItsStepTheInstalmentWheelAndTheCallDialog() throws Exception {
		State.User user = loggedIn("13900000061");
		State.Loan loan = MineActivityTest.loan(user, "装修", "待放款");
		MineActivity mine = MineActivityTest.mine();
		ListView list = mine.findViewById(R.id.listview);
		until(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		StagingDetailsActivity details = start(next(mine));
		assertEquals("装修", text(details, R.id.tv_stage));
		// The time is formatted from the loan's gmtCreated. The amount shows 20000 with two
		// decimals, followed by the 12 instalments and the current instalment 2 set by loan.
		assertEquals("申请时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(loan.gmtCreated)), text(details, R.id.tv_time));
		assertEquals("申请金额：20000.00", text(details, R.id.tv_money));
		assertEquals("分期期数：12期", text(details, R.id.tv_periods));
		assertEquals("当前期数：2期", text(details, R.id.tv_now));
		// A loan waiting for payout shows that state's icon and its step in red; the review step
		// is visible and the incomplete-info note is hidden.
		assertEquals(R.drawable.icon_daifangkuan_fenqi, icon(details.findViewById(R.id.iv_state)));
		assertEquals(details.getResources().getColor(R.color.red), ((TextView) details.findViewById(R.id.tv_loaning)).getCurrentTextColor());
		assertEquals(View.GONE, details.findViewById(R.id.tv_infoIncomplete).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.tv_reviewed).getVisibility());

		WheelView wheel = details.findViewById(R.id.myWheelView);
		// The wheel lays out three items. Measured in the first child's height h, the drag starts
		// at 3h and ends just above h/2, about two and a half rows up.
		assertEquals(3, wheel.getChildCount());
		long t = SystemClock.uptimeMillis();
		int h = wheel.getChildAt(0).getHeight();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 3 * h, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, h / 2 - 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, h / 2 - 1, 0));
		// After the drag, the middle child holds the chosen item, 第四期, at 24 sp in red, while the
		// child below it is black.
		TextView current = (TextView) wheel.getChildAt(1);
		assertEquals("第四期", current.getText().toString());
		// getTextSize is in pixels, so dividing by scaledDensity gives sp.
		assertEquals(24, current.getTextSize() / details.getResources().getDisplayMetrics().scaledDensity, 0.01);
		assertEquals(details.getResources().getColor(R.color.red), current.getCurrentTextColor());
		assertEquals(details.getResources().getColor(R.color.black), ((TextView) wheel.getChildAt(2)).getCurrentTextColor());

		// The fold toggle hides the detail layout and switches the button to the open icon.
		tap(details.findViewById(R.id.iv_open_close));
		assertEquals(View.GONE, details.findViewById(R.id.layout).getVisibility());
		assertEquals(R.drawable.icon_open, icon(details.findViewById(R.id.iv_open_close)));
		tap(details.findViewById(R.id.tv_phone_contact));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Tapping call starts an ACTION_CALL intent with a tel: number and closes the dialog.
		tap(dialog.findViewById(R.id.tv_callPhone));
		Intent call = next(details);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13000000000", call.getDataString());
		assertFalse(dialog.isShowing());
	}
}
