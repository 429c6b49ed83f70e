/*
 * Checks the loan review screen that StageActivity opens. It shows the loan passed in the extras,
 * lets the user pick a time frame, and opens the two agreements and the information screen. It
 * sends a user without a real name to name authentication and shows how much of the information
 * has been filled in. submit() starts it with the same extras StageActivity sends and waits for
 * the completion rate to appear. The rate is read from LoanCalls.info, so a test can change that
 * data and resume the screen to see the new figure.
 */
package com.dz.financing.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.account.NameAuthActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.LoanCalls;
import standin.State;

public class SubmitActivityTest extends ScreenTest {

	/** The review screen as StageActivity opens it, once the completion rate shows. */
	static SubmitActivity submit() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class);
		intent.putExtra("title_name", "装修分期").putExtra("Load_amt", "6000").putExtra("Load_lim", 6).putExtra("name", "美家装饰");
		final SubmitActivity submit = start(intent);
		// Waiting on the rate keeps the tests from acting before the screen has loaded it.
		until(() -> text(submit, R.id.tv_proportion).length() > 0);
		return submit;
	}

	@Test
	public void reviewsTheLoanAndOpensTheAgreementsAndTheInformation() {
		loggedIn("13811110011");
		SubmitActivity submit = submit();
		assertEquals("装修分期：", text(submit, R.id.tv_stage));
		assertEquals("6000", text(submit, R.id.tv_money));
		// Load_lim 6 is shown with the periods suffix.
		assertEquals("6期", text(submit, R.id.tv_periods));
		assertEquals("美家装饰", text(submit, R.id.tv_name));

		tap(submit.findViewById(R.id.tv_days));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.months_one));
		assertEquals("1个月内", text(submit, R.id.tv_days));

		tap(submit.findViewById(R.id.tv_service));
		final StageServiceActivity service = start(next(submit));
		until(() -> text(service, R.id.tv_service_name).length() > 0);
		assertEquals("分期服务协议", text(service, R.id.tv_service_name));
		assertEquals(server.address + "/page/installment.html",
				shadowOf((WebView) service.findViewById(R.id.wv_service)).getLastLoadedUrl());

		tap(submit.findViewById(R.id.tv_overAgreement));
		final OverAgreementActivity over = start(next(submit));
		until(() -> text(over, R.id.tv_service_name).length() > 0);
		assertEquals("逾期服务协议", text(over, R.id.tv_service_name));
		assertEquals(server.address + "/page/overdue.html",
				shadowOf((WebView) over.findViewById(R.id.wv_service)).getLastLoadedUrl());

		tap(submit.findViewById(R.id.layout5));
		assertEquals(InformationActivity.class.getName(), next(submit).getComponent().getClassName());
	}

	@Test
	public void aMissingRealNameLeadsToNameAuth() {
		State.User user = loggedIn("13811110012");
		final SubmitActivity submit = submit();
		// This user has no real name yet, so submitting goes to name authentication.
		tap(submit.findViewById(R.id.btn_submit));
		until(() -> shadowOf(submit).peekNextStartedActivity() != null);
		assertEquals(NameAuthActivity.class.getName(), next(submit).getComponent().getClassName());

		user.realName = "张三";
		tap(submit.findViewById(R.id.tv_authentication));
		assertEquals(View.GONE, submit.findViewById(R.id.tv_authentication).getVisibility());
		until(() -> "已实名认证".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, next(submit));
	}

	@Test
	public void theCompletionRateIsReadAgainOnComingBackAndCountsOnlyFilledParts() throws Exception {
		State.User user = loggedIn("13811110013");
		final SubmitActivity submit = submit();
		// With nothing filled in yet, the rate shows "00%".
		assertEquals("00%", text(submit, R.id.tv_proportion));
		// The person part holds only userId and an empty marriage. The work part, SELF, has a
		// status and a firm name. The expected 20% shows that only the filled part counts.
		LoanCalls.info.put(user.userId, new JSONObject().put("person", new JSONObject().put("userId", user.userId).put("marriage", ""))
				.put("SELF", new JSONObject().put("workStatus", "1").put("firmName", "美家装饰")));
		// The rate is read again in onResume, so resuming the screen by hand brings in the new
		// data.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(submit);
		until(() -> "20%".equals(text(submit, R.id.tv_proportion)));
	}
}
