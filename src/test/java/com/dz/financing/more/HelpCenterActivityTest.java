/*
 * Checks the help center with the event center's list helpers. The test waits until three rows are
 * both counted and laid out, then taps row 1. Its help page shows in a WebView in place of the
 * list, titled with the row's question and loaded from /help/2.html. The first Back only closes
 * the page and restores the title. The second Back leaves for MoreActivity.
 */
package com.dz.financing.more;

import static com.dz.financing.more.EventCenterActivityTest.list;
import static com.dz.financing.more.EventCenterActivityTest.rows;
import static com.dz.financing.more.MoreActivityTest.nextClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;

import org.junit.Test;

public class HelpCenterActivityTest extends ScreenTest {

	@Test
	public void aTapOpensTheHelpPageInTheScreenAndBackClosesIt() {
		HelpCenterActivity help = start(HelpCenterActivity.class);
		// Waiting for the child count as well as the adapter count ensures that getChildAt(1)
		// returns a laid-out row.
		until(() -> rows(help) == 3 && list(help).getChildCount() == 3);
		// Each help row is itself a TextView and is cast directly. Event rows instead hold their
		// title in a child found by id.
		assertEquals("如何充值和提现？", ((TextView) list(help).getChildAt(1)).getText().toString());

		shadowOf(list(help)).performItemClick(1);
		WebView wv = help.findViewById(R.id.wv);
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.lv).getVisibility());
		assertEquals("如何充值和提现？", text(help, R.id.tv_help_center_title));
		assertEquals(server.address + "/help/2.html", shadowOf(wv).getLastLoadedUrl());

		tap(help.findViewById(R.id.llBack));
		assertEquals(View.GONE, wv.getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.lv).getVisibility());
		assertEquals("帮助中心", text(help, R.id.tv_help_center_title));
		assertFalse(keepsVolumeKey(help));
		tap(help.findViewById(R.id.llBack));
		assertEquals(MoreActivity.class.getName(), nextClass(help));
	}
}
