/*
 * Tests the feedback screen. A logged-in user's text is sent and recorded in MoreCalls.feedback,
 * the thanks toast appears, the phone row dials the hotline, and Back goes to MoreActivity. A
 * second test checks that the send button follows whether the text is empty.
 */
package com.dz.financing.more;

import static com.dz.financing.more.MoreActivityTest.nextClass;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.MoreCalls;

public class FeedbackActivityTest extends ScreenTest {

	@Test
	public void sendsTheFeedbackAndShowsTheThanksAndThePhoneRowCalls() {
		String userId = loggedIn("13500000021").userId;
		FeedbackActivity feedback = start(FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.etFeedback)).setText("希望增加更多短期产品");
		tap(feedback.findViewById(R.id.btnDone));
		// The toast is polled because sending finishes after the tap returns. The recorded call is
		// checked only after the toast appears.
		until(() -> "感谢您的反馈，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
		// Only the last recorded call is compared, as user id then text. Earlier entries in the
		// list do not affect the result.
		assertArrayEquals(new String[] { userId, "希望增加更多短期产品" }, MoreCalls.feedback.get(MoreCalls.feedback.size() - 1));

		tap(feedback.findViewById(R.id.tvFeedback2));
		Intent call = next(feedback);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:123456", call.getDataString());
		tap(feedback.findViewById(R.id.llBack));
		assertEquals(MoreActivity.class.getName(), nextClass(feedback));
	}

	@Test
	public void emptyFeedbackKeepsSendOff() {
		FeedbackActivity feedback = start(FeedbackActivity.class);
		EditText text = feedback.findViewById(R.id.etFeedback);
		assertFalse(feedback.findViewById(R.id.btnDone).isEnabled());
		// One character enables sending and clearing it disables sending again, so the button
		// follows each change to the text, not just the first.
		text.setText("好");
		assertTrue(feedback.findViewById(R.id.btnDone).isEnabled());
		text.setText("");
		assertFalse(feedback.findViewById(R.id.btnDone).isEnabled());
	}
}
