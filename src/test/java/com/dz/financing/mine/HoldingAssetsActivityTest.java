/*
 * Checks the holdings screen: its totals, ten holdings a page, a failed page followed by a good
 * one, and the tip dialog. It also checks the buttons that open a holding's repayment plan, its
 * contract and the upcoming repayments. The setup makes one P1001 investment old enough to be
 * repaid and eleven recent ones, so the figures mix a repayment with open holdings. The contract
 * part reads the PDF written to the cache directory.
 */
package com.dz.financing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.financing.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.State;

public class HoldingAssetsActivityTest extends MineScreens {

	/**
	 * Reads a TextView inside a list row, where the inherited helper reads from the whole screen.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheHoldingsTenAPageWithTheTipTheUpcomingRepaymentsAndThePlanAndContractOfEach() throws Exception {
		State.User user = loggedIn("13900000031");
		// The 2000 made 35 days ago is repaid at day 30. That puts 2000 + 2000 × 9.5% × 30 / 365 =
		// 2015.62 into the balance, and the newest move is the repayment.
		invest(user, "P1001", 2000, 35);
		for (int n = 0; n < 11; n++) {
			invest(user, "P1001", 1000, 5);
		}
		HoldingAssetsActivity holdings = start(HoldingAssetsActivity.class);
		ListView list = list(holdings, R.id.lv);
		until(() -> rows(list) == 10 && list.getChildCount() > 0);
		// The eleven open 1000s give 11000 of principal and 11000 × 9.5% × 5 / 365 ≈ 14.32 of
		// unsettled income, 11014.32 in all.
		assertEquals("11014.32", text(holdings, R.id.tvTotalAssets));
		assertEquals("11000.00", text(holdings, R.id.tvWaitPrincipal));
		assertEquals("14.32", text(holdings, R.id.tvNotSettled));
		assertEquals("2015.62", String.format("%.2f", user.balance));
		assertEquals("回款", user.moves.get(0).name);
		View row = list.getChildAt(0);
		assertEquals("新手专享1号", text(row, R.id.tvName));
		assertEquals("9.5%", text(row, R.id.tvExpectedAnnual));
		assertEquals("1000.00", text(row, R.id.tvInvestAmout));
		assertEquals("持有中", text(row, R.id.tvState));
		assertEquals("1.30", text(row, R.id.tvIncomeNotSettled));
		// Each row has earned 1000 × 9.5% × 5 / 365 ≈ 1.30 so far and expects 1000 + 1000 × 9.5% ×
		// 30 / 365 ≈ 1007.81 back. Interest starts the day after investing, and repayment falls 30
		// days after the investment.
		assertEquals("1007.81", text(row, R.id.tvWaitPrincipal));
		assertEquals("起息日：" + LocalDate.now().minusDays(4), text(row, R.id.tvProfitDate));
		assertEquals("最近回款日：" + LocalDate.now().plusDays(25), text(row, R.id.tvRepayDate));
		// A failed further page must leave the pull layout shown; the next pull then loads the
		// eleventh holding.
		pullUpWhileDown(holdings, R.id.lv);
		assertEquals(View.VISIBLE, holdings.findViewById(R.id.refreshLayout).getVisibility());
		pullUp(holdings, R.id.lv);
		until(() -> rows(list) == 11);

		tap(holdings.findViewById(R.id.ivTip));
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tip.isShowing());
		tap(tip.findViewById(R.id.btnOK));
		assertFalse(tip.isShowing());

		// row is the first child laid out before the pulls. Its investment number is I +
		// 13900000031 + 11, the last of the twelve made by invest, so the newest holding comes
		// first.
		tap(row.findViewById(R.id.btnPaymentPlan));
		Intent plan = next(holdings);
		assertEquals(PaymentPlanActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals("P1001", plan.getStringExtra("FUNDCODE"));
		assertEquals("I1390000003111", plan.getStringExtra("INVESTNO"));
		tap(row.findViewById(R.id.btnViewContract));
		ViewContractActivity contract = start(next(holdings));
		// The contract view shows the file name with a count once the PDF is saved. The file is
		// read as ISO-8859-1 so that each byte maps to one char for the header, trailer and text
		// checks.
		until(() -> text(contract, R.id.pdfView).equals("hetong.pdf (1)"));
		String pdf = new String(Files.readAllBytes(new File(contract.getCacheDir(), "hetong.pdf").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"));
		assertTrue(pdf.contains("(Investment Contract No. I1390000003111)"));

		tap(holdings.findViewById(R.id.rlBackPayment));
		assertEquals(PaymentActivity.class.getName(), next(holdings).getComponent().getClassName());
	}
}
