/*
 * Tests the More screen's version check and its navigation. more() writes the newest version and
 * the force flag into state.seed, starts the screen and waits until the latest dialog has closed
 * before any assertion. nextClass gives the class of the next started activity and is reused by
 * the other screen tests in this package. The tests cover an optional update, no update, a forced
 * update with several download URL forms, and the target of each row and tab.
 */
package com.dz.financing.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.account.InputLoginPwdActivity;
import com.dz.financing.account.InputPhoneActivity;
import com.dz.financing.home.MainActivity;
import com.dz.financing.mine.MineActivity;
import com.dz.financing.productlist.ProductListActivity;
import com.dz.financing.utils.CommonMethod;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MoreActivityTest extends ScreenTest {

	private static final String DOWNLOAD = "http://www.company.example/download/financing.apk";

	/** The More screen once the stand-in has compared the app's 1.0 with the newest version. */
	private static MoreActivity more(String newest, boolean force) throws Exception {
		// Written before start, so the check made when this screen launches sees these values.
		state.seed.getJSONObject("version").put("newest", newest).put("force", force);
		MoreActivity more = start(MoreActivity.class);
		// The wait reads the latest dialog without a null check, so the screen must have shown a
		// dialog by the time start returns.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return more;
	}

	static String nextClass(Activity activity) {
		// Returns the component class of the next started intent. getComponent() is dereferenced,
		// so a caller must only use it after a tap that starts an activity.
		return next(activity).getComponent().getClassName();
	}

	@Test
	public void aNewerVersionShowsTheDotAndTheUpdateDialogOpensTheDownload() throws Exception {
		// "1.1" is newer than the app's 1.0 and not forced. The dot shows, and the dialog offers
		// cancel and OK rather than the force button.
		MoreActivity more = more("1.1", false);
		assertEquals(View.VISIBLE, more.findViewById(R.id.ivUpdate).getVisibility());
		tap(more.findViewById(R.id.rlCurrentVersion));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(state.seed.getJSONObject("version").getString("msg"),
				((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlButton).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btnForceUpdate).getVisibility());
		tap(dialog.findViewById(R.id.btnCancel));
		assertFalse(dialog.isShowing());
		// Cancel closes the dialog without starting anything.
		assertNull(next(more));

		tap(more.findViewById(R.id.rlCurrentVersion));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		tap(dialog.findViewById(R.id.btnOK));
		Intent intent = next(more);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(DOWNLOAD, intent.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noUpdateWhenNewestAndAForcedUpdateShowsOnlyItsButton() throws Exception {
		// With newest equal to 1.0, tapping the row creates no alert dialog at all, even though
		// force is set.
		MoreActivity more = more("1.0", true);
		assertEquals(View.GONE, more.findViewById(R.id.ivUpdate).getVisibility());
		tap(more.findViewById(R.id.rlCurrentVersion));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// "1.0.1" counts as newer than "1.0". With force set, only the force button shows and the
		// dialog cannot be cancelled.
		more = more("1.0.1", true);
		tap(more.findViewById(R.id.rlCurrentVersion));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.rlButton).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnForceUpdate).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		tap(dialog.findViewById(R.id.btnForceUpdate));
		assertEquals(DOWNLOAD, next(more).getDataString());
		// The dialog is still showing after the download has been started.
		assertTrue(dialog.isShowing());

		String secure = DOWNLOAD.replace("http://", "https://");
		try {
			for (String url : new String[] { secure, DOWNLOAD.substring(7) }) {
				state.seed.getJSONObject("version").put("url", url);
				more = more("1.0.1", true);
				tap(more.findViewById(R.id.rlCurrentVersion));
				tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnForceUpdate));
				assertEquals(secure, next(more).getDataString());
			}
		} finally {
			// Restores the seeded URL even if an assertion fails.
			state.seed.getJSONObject("version").put("url", DOWNLOAD);
		}
	}

	@Test
	public void rowsAndTabsOpenTheirScreens() throws Exception {
		MoreActivity more = more("1.0", false);
		assertFalse(keepsVolumeKey(more));
		tap(more.findViewById(R.id.rlEventCenter));
		assertEquals(EventCenterActivity.class.getName(), nextClass(more));
		tap(more.findViewById(R.id.rlHelpCenter));
		assertEquals(HelpCenterActivity.class.getName(), nextClass(more));
		tap(more.findViewById(R.id.rlFeedback));
		assertEquals(FeedbackActivity.class.getName(), nextClass(more));
		tap(more.findViewById(R.id.rlAbout));
		assertEquals(AboutActivity.class.getName(), nextClass(more));
		tap(more.findViewById(R.id.llMainPage));
		assertEquals(MainActivity.class.getName(), nextClass(more));
		tap(more.findViewById(R.id.llProductList));
		assertEquals(ProductListActivity.class.getName(), nextClass(more));
		tap(more.findViewById(R.id.llMine));
		// With nothing saved, the Mine tab goes to phone input. A saved phone number alone leads
		// to the login password screen, and only a logged-in user reaches MineActivity.
		assertEquals(InputPhoneActivity.class.getName(), nextClass(more));
		CommonMethod.saveData("phoneno", "13500000001", more);
		tap(more.findViewById(R.id.llMine));
		assertEquals(InputLoginPwdActivity.class.getName(), nextClass(more));
		loggedIn("13500000001");
		tap(more.findViewById(R.id.llMine));
		assertEquals(MineActivity.class.getName(), nextClass(more));
	}
}
