/*
 * Tests the message list and the message detail: ten messages a page with the newest first, the
 * unread mark, a failing further page, marking all read and opening one message. mark builds a
 * fresh row view for a position and returns the visibility of its read mark, so VISIBLE means
 * unread.
 */
package com.dz.financing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.financing.R;

import org.junit.Test;

import standin.State;

public class MessageListActivityTest extends MineScreens {

	static int mark(ListView list, int n) {
		return list.getAdapter().getView(n, null, list).findViewById(R.id.ivRead).getVisibility();
	}

	@Test
	public void readsTheMessagesTenAPageWithTheUnreadMarkedAndMarksThemAllRead() {
		State.User user = loggedIn("13900000051");
		for (int n = 1; n <= 12; n++) {
			state.message(user, "消息" + n, "内容" + n);
		}
		// The message flagged read here is expected at row 1, without the mark that row 0 still
		// has.
		user.messages.get(1).read = true;
		MessageListActivity messages = start(MessageListActivity.class);
		ListView list = list(messages, R.id.lv);
		until(() -> rows(list) == 10 && list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals("消息12", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("内容12", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
		// The date must take the yyyy-MM-dd HH:mm:ss form.
		assertTrue(((TextView) row.findViewById(R.id.tvDate)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, mark(list, 0));
		assertEquals(View.INVISIBLE, mark(list, 1));
		pullUpWhileDown(messages, R.id.lv);
		assertEquals(View.VISIBLE, messages.findViewById(R.id.lv).getVisibility());
		pullUp(messages, R.id.lv);
		until(() -> rows(list) == 12);

		// tvRead marks all twelve as read, both in each rebuilt row and in the user's state.
		tap(messages.findViewById(R.id.tvRead));
		until(() -> mark(list, 0) == View.INVISIBLE);
		for (int n = 0; n < 12; n++) {
			assertEquals(View.INVISIBLE, mark(list, n));
			assertTrue(user.messages.get(n).read);
		}
	}

	@Test
	public void aMessageOpensAndIsReadOnTheServer() {
		State.User user = loggedIn("13900000052");
		State.Message message = state.message(user, "投资成功", "您已成功投资新手专享1号1000.00元。");
		MessageListActivity messages = start(MessageListActivity.class);
		ListView list = list(messages, R.id.lv);
		until(() -> rows(list) == 1);
		// The tap clears the row's mark at once and passes the message id as a String extra. The
		// detail screen then loads the title and content, and the message is marked read in the
		// state too.
		shadowOf(list).performItemClick(0);
		assertEquals(View.INVISIBLE, mark(list, 0));
		Intent intent = next(messages);
		assertEquals(String.valueOf(message.id), intent.getStringExtra("id"));
		MessageDetailActivity detail = start(intent);
		until(() -> text(detail, R.id.tvTitle).equals("投资成功"));
		assertEquals("您已成功投资新手专享1号1000.00元。", text(detail, R.id.tvContent));
		assertTrue(message.read);
	}
}
