package com.dz.financing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.account.InputLoginPwdActivity;
import com.dz.financing.account.InputPhoneActivity;
import com.dz.financing.mine.MineActivity;
import com.dz.financing.more.MoreActivity;
import com.dz.financing.productlist.ProductDetailActivity;
import com.dz.financing.productlist.ProductListActivity;
import com.dz.financing.utils.CommonMethod;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends ScreenTest {

	private MainActivity home() {
		final MainActivity home = start(MainActivity.class);
		// The last stage title and the product name mark that both loads have run. The view flow
		// having children and being visible marks the banners.
		until(() -> text(home, R.id.tv_home_stage_title4).length() > 0 && text(home, R.id.tvProjectName).length() > 0
				&& ((ViewGroup) home.findViewById(R.id.viewflow)).getChildCount() > 0
				&& home.findViewById(R.id.viewflow).getVisibility() == View.VISIBLE);
		return home;
	}

	@Test
	public void showsTheBannersTheRecommendedProductAndTheLoanCategories() {
		MainActivity home = home();
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.viewflow)).getChildCount());
		assertEquals("新手专享1号", text(home, R.id.tvProjectName));
		assertEquals("60", text(home, R.id.tvPercent));
		assertEquals("预期年化收益率 9.5%", text(home, R.id.tvExpectedInterestRate));
		assertTrue(text(home, R.id.tvSubjectRule).startsWith("期限30天"));
		assertEquals("装修分期", text(home, R.id.tv_home_stage_title1));
		assertEquals("旅游分期", text(home, R.id.tv_home_stage_title4));
	}

	@Test
	public void aTipWithoutAColourStillShowsTheRestOfTheProduct() throws Exception {
		JSONObject seed = state.products.get(0).seed;
		seed.put("tipColor", JSONObject.NULL);
		try {
			// Only the limit text is checked: a null tipColor must not stop the rest of the
			// product from being shown.
			assertEquals("每人限投10000元", text(home(), R.id.tv_home_recommend_limt_title));
		} finally {
			seed.put("tipColor", "#ffffff");
		}
	}

	@Test
	public void showsTheCachedHomeDataWithoutANetwork() {
		// The first run, made online, fills the cache. It is finished before the network is
		// switched to disconnected.
		home().finish();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// There is no wait here: with no network, the cached values must be shown as soon as the
		// screen starts.
		MainActivity offline = start(MainActivity.class);
		assertEquals("新手专享1号", text(offline, R.id.tvProjectName));
		assertEquals(2, ((ViewGroup) offline.findViewById(R.id.viewflow)).getChildCount());
		assertEquals("旅游分期", text(offline, R.id.tv_home_stage_title4));
	}

	@Test
	public void investOpensTheRecommendedProduct() {
		MainActivity home = home();
		tap(home.findViewById(R.id.btnInvest));
		Intent intent = next(home);
		assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("P1001", intent.getStringExtra("PRODUCTCODE"));
		assertEquals("60", intent.getStringExtra("percent"));
	}

	@Test
	public void tabsOpenTheirScreensAndMineAsksToLogIn() {
		MainActivity home = home();
		tap(home.findViewById(R.id.llProductList));
		assertEquals(ProductListActivity.class.getName(), next(home).getComponent().getClassName());
		tap(home.findViewById(R.id.llMore));
		assertEquals(MoreActivity.class.getName(), next(home).getComponent().getClassName());
		tap(home.findViewById(R.id.llMine));
		// With no login and no saved phone, the Mine tab asks for the phone number.
		assertEquals(InputPhoneActivity.class.getName(), next(home).getComponent().getClassName());

		// A saved phone plus isSetLoginPwd set to true leads to the password screen instead.
		CommonMethod.saveData("phoneno", "13800000001", home);
		CommonMethod.saveBoolData("isSetLoginPwd", true, home);
		tap(home.findViewById(R.id.llMine));
		assertEquals(InputLoginPwdActivity.class.getName(), next(home).getComponent().getClassName());

		// Once the user is logged in, the same tab opens the user's own screen.
		loggedIn("13800000001");
		tap(home.findViewById(R.id.llMine));
		assertEquals(MineActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void aLoanTileStartsTheLoanWhenLoggedInElseTheLogin() {
		MainActivity home = home();
		tap(home.findViewById(R.id.layout2));
		assertEquals(InputPhoneActivity.class.getName(), next(home).getComponent().getClassName());

		loggedIn("13800000002");
		tap(home.findViewById(R.id.layout2));
		Intent intent = next(home);
		assertEquals(StageActivity.class.getName(), intent.getComponent().getClassName());
		// The extras carry the tile's loan type, service rate and repayment type into
		// StageActivity. StageActivityTest.stage builds the same extras.
		assertEquals("wedding", intent.getStringExtra("TYPE"));
		assertEquals(0.04, intent.getDoubleExtra("SERTYPE", 0), 1e-9);
		assertEquals("EQUAL", intent.getStringExtra("REPTYPE"));
	}

	@Test
	public void aBannerTapOpensItsPage() {
		MainActivity home = home();
		tap(((ViewGroup) home.findViewById(R.id.viewflow)).getChildAt(0));
		Intent intent = next(home);
		assertEquals(server.address + "/page/banner1.html", intent.getStringExtra("banner_url"));
		BannerDetailsActivity details = start(intent);
		assertEquals(server.address + "/page/banner1.html",
				shadowOf((WebView) details.findViewById(R.id.wv_banner_details)).getLastLoadedUrl());
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity home = home();
		// The back key is sent to onKeyDown directly. The right-hand button of the confirm dialog
		// is the one that finishes the screen.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TextView title = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_title_two_button_title);
		assertEquals("确定要退出吗？", title.getText().toString());
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_title_two_button_right));
		assertTrue(home.isFinishing());
	}
}
