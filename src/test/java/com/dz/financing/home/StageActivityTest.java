package com.dz.financing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.State;

public class StageActivityTest extends ScreenTest {

	static StageActivity stage(String type, double serviceRate) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageActivity.class);
		intent.putExtra("TYPE", type).putExtra("SERTYPE", serviceRate).putExtra("REPTYPE", "EQUAL");
		final StageActivity stage = start(intent);
		// The screen fills the name field once its data loads. Waiting on it keeps later checks
		// from reading defaults.
		until(() -> text(stage, R.id.et_name).length() > 0);
		return stage;
	}

	/** Opens the plan dialog and picks the plan at position. */
	static void pick(StageActivity stage, int position) {
		tap(stage.findViewById(R.id.tv_select));
		final ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_stageways);
		// Waits until the adapter holds the three plans, so the given position is valid.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// performItemClick is given a view the adapter made for that row, as a real tap would be.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void setsUpAnInstalmentLoanFromTheHomeTileAndSubmitsIt() {
		State.User user = loggedIn("13811110001");
		final MainActivity home = start(MainActivity.class);
		until(() -> text(home, R.id.tv_home_stage_title1).length() > 0);
		tap(home.findViewById(R.id.layout1));
		final StageActivity stage = start(next(home));
		until(() -> text(stage, R.id.et_name).length() > 0);
		assertEquals("装修分期", text(stage, R.id.text1));
		assertEquals("美家装饰", text(stage, R.id.et_name));
		assertEquals("250.00", text(stage, R.id.tv_service_money));
		// Submitting with no plan chosen must show a toast and start nothing.
		tap(stage.findViewById(R.id.btn_submit));
		until(() -> "请选择分期方式".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(stage));

		pick(stage, 1);
		assertEquals("6期", text(stage, R.id.tv_select));
		assertEquals("845.00", text(stage, R.id.tv_money));
		((EditText) stage.findViewById(R.id.et_name)).setText("");
		tap(stage.findViewById(R.id.btn_submit));
		assertEquals("请选择名称", ShadowToast.getTextOfLatestToast());
		((EditText) stage.findViewById(R.id.et_name)).setText("美家装饰");
		((SeekBar) stage.findViewById(R.id.seekBar)).setProgress(60);
		assertEquals("6000", text(stage, R.id.et_budget));
		assertEquals("1014.00", text(stage, R.id.tv_money));
		// The service fee scales with the amount: it was 250.00 before and is 300.00 once the
		// budget is 6000.
		assertEquals("300.00", text(stage, R.id.tv_service_money));

		tap(stage.findViewById(R.id.btn_submit));
		until(() -> shadowOf(stage).peekNextStartedActivity() != null);
		Intent submit = next(stage);
		assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals("装修分期", submit.getStringExtra("title_name"));
		assertEquals("6000", submit.getStringExtra("Load_amt"));
		assertEquals(6, submit.getIntExtra("Load_lim", 0));
		assertEquals("美家装饰", submit.getStringExtra("name"));
		until(() -> user.loans.size() == 1);
		JSONObject sent = user.loans.get(0).request;
		assertEquals("装修分期", sent.optString("loanPurpose"));
		assertEquals("6000", sent.optString("loanAmt"));
		assertEquals("6", sent.optString("instalmentsvalue"));
		assertEquals("I06", sent.optString("instalmentsCode"));
		assertEquals("031", sent.optString("merchantNo"));
		assertEquals("美家装饰", sent.optString("name"));
		assertEquals("待审核", user.loans.get(0).state);
	}

	@Test
	public void theFiguresFollowTheAmountAndThePlanPicked() {
		loggedIn("13811110002");
		StageActivity stage = stage("wedding", 0.04);
		SeekBar seekBar = stage.findViewById(R.id.seekBar);
		// Progress 30 gives 3000. With no plan picked, the monthly figure is the amount itself and
		// the service fee is 3000 × 0.04 = 120.00.
		seekBar.setProgress(30);
		assertEquals("3000.00", text(stage, R.id.tv_money));
		assertEquals("120.00", text(stage, R.id.tv_service_money));

		pick(stage, 0);
		seekBar.setProgress(55);
		// At progress 55 the amount is 5500, so the service fee is 5500 × 0.04 = 220.00.
		assertEquals("1851.67", text(stage, R.id.tv_money));
		assertEquals("220.00", text(stage, R.id.tv_service_money));

		pick(stage, 2);
		seekBar.setProgress(50);
		assertEquals("429.17", text(stage, R.id.tv_money));
	}
}
