/*
 * Drives the loan application's work-information forms through Robolectric. It covers the
 * applicant's own work screen and then the spouse's, checking what each sends into the user's info
 * record and which screen follows. employed opens the job-status dialog and taps an answer, and
 * that answer shows or hides the work-detail block. The second test saves a bare user model as the
 * current user. It then checks that each of three forms answers next with a toast and starts
 * nothing.
 */
package com.dz.financing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.models.UserModel;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LoanCalls;
import standin.State;

public class WorkInformationActivityTest extends ScreenTest {

	/**
	 * Opens the employment question from tv_job and taps the given answer in the newest dialog;
	 * the tests expect tv_yes to reveal layout4 with the firm fields and tv_no to hide it.
	 */
	static void employed(Activity screen, int answer) {
		tap(screen.findViewById(R.id.tv_job));
		tap(ShadowDialog.getLatestDialog().findViewById(answer));
	}

	@Test
	public void sendsOnesOwnWorkThenTheSpousesAndGoesOnToTheContacts() {
		final State.User user = loggedIn("13811110031");
		WorkInformationActivity work = start(WorkInformationActivity.class);
		employed(work, R.id.tv_yes);
		assertEquals(View.VISIBLE, work.findViewById(R.id.layout4).getVisibility());
		((TextView) work.findViewById(R.id.et_name)).setText("美家装饰");
		((TextView) work.findViewById(R.id.tv_privateCompany)).setText("私营企业");
		((TextView) work.findViewById(R.id.tv_position)).setText("设计师");
		((TextView) work.findViewById(R.id.tv_income)).setText("8000");
		tap(work.findViewById(R.id.btn_next));
		// The own-work screen must finish before its next intent is started by hand as the spouse
		// screen.
		until(work::isFinishing);
		SpouseWorkInformationActivity spouse = start(next(work));
		// The save happens apart from the tap, so this waits until the user's info record holds a
		// SELF entry. Answering yes arrives as workStatus 1, and the four form fields arrive as
		// firmName, firmType, firmDuty and incomeScope.
		until(() -> LoanCalls.info.containsKey(user.userId) && LoanCalls.info.get(user.userId).has("SELF"));
		JSONObject self = LoanCalls.info.get(user.userId).optJSONObject("SELF");
		assertEquals("1", self.optString("workStatus"));
		assertEquals("美家装饰", self.optString("firmName"));
		assertEquals("私营企业", self.optString("firmType"));
		assertEquals("设计师", self.optString("firmDuty"));
		assertEquals("8000", self.optString("incomeScope"));

		// Answering no on the spouse form leaves the detail block hidden and sends workStatus 0
		// under SPOUSE; the phonebook screen comes next.
		employed(spouse, R.id.tv_no);
		assertEquals(View.GONE, spouse.findViewById(R.id.layout4).getVisibility());
		tap(spouse.findViewById(R.id.btn_next));
		until(spouse::isFinishing);
		assertEquals(PhonebookActivity.class.getName(), next(spouse).getComponent().getClassName());
		until(() -> LoanCalls.info.get(user.userId).has("SPOUSE"));
		assertEquals("0", LoanCalls.info.get(user.userId).optJSONObject("SPOUSE").optString("workStatus"));
	}

	@Test
	public void aRefusedSaveStaysOnTheForm() {
		// A user model with only an id set is saved under Const.USERMODEL as the current user,
		// without going through loggedIn.
		UserModel gone = new UserModel();
		gone.setUserId("U-gone");
		CommonMethod.saveObject(RuntimeEnvironment.getApplication(), gone, Const.USERMODEL);
		for (Activity screen : new Activity[] { start(InformationActivity.class), start(WorkInformationActivity.class), start(SpouseWorkInformationActivity.class) }) {
			// The toast count is read before each tap, so the wait ends only on a toast raised by
			// this screen's next button. The toast must say the account is logged in on another
			// device, and no next intent may follow.
			final int shown = ShadowToast.shownToastCount();
			tap(screen.findViewById(R.id.btn_next));
			until(() -> ShadowToast.shownToastCount() > shown);
			assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
			assertNull(next(screen));
		}
	}
}
