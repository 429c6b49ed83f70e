/*
 * Shows a banner page in a WebView, taking its address from the "banner_url" extra, and turns two
 * marker URLs into app navigation. One marker opens the product list. The other opens the product
 * list for a logged-in user and otherwise sends the user into the phone or password login flow.
 */
package com.dz.financing.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dz.financing.R;
import com.dz.financing.account.InputLoginPwdActivity;
import com.dz.financing.account.InputPhoneActivity;
import com.dz.financing.models.UserModel;
import com.dz.financing.productlist.ProductListActivity;
import com.dz.financing.utils.CommonMethod;

public class BannerDetailsActivity extends Activity {
	private WebView mWvBanner;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_details);
		if (getIntent() != null && getIntent().getExtras() != null) {
			url = getIntent().getExtras().getString("banner_url");
		}
		initViews();
	}

	private void initViews() {
		mWvBanner = (WebView) findViewById(R.id.wv_banner_details);
		mWvBanner.getSettings().setJavaScriptEnabled(true);
		mWvBanner.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false below lets the WebView load every URL itself, marker links
				// included, while this activity finishes after starting the new screen.
				if (url.contains("youmi&activity1_touzi")) {
					Intent intent = new Intent(BannerDetailsActivity.this, ProductListActivity.class);
					startActivity(intent);
					finish();
				} else if (url.contains("youmi&activity1_register")) {
					UserModel userModel = CommonMethod.getUserModel(BannerDetailsActivity.this);
					// A stored user id counts as logged in only when it is non-empty and not the
					// literal text "null".
					if (userModel != null && !TextUtils.isEmpty(userModel.getUserId())
							&& !userModel.getUserId().equals("null")) {
						Intent intent = new Intent(BannerDetailsActivity.this, ProductListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						finish();
					} else {
						// With a saved phone number, isSetLoginPwd picks the screen: false goes to
						// phone entry and true to login-password entry. Without a saved number,
						// phone entry opens.
						if (CommonMethod.getData("phoneno", null, BannerDetailsActivity.this) != null) {
							if (!CommonMethod.getBoolData("isSetLoginPwd", false, BannerDetailsActivity.this)) {
								Intent intent = new Intent(BannerDetailsActivity.this, InputPhoneActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(BannerDetailsActivity.this, InputLoginPwdActivity.class);
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(BannerDetailsActivity.this, InputPhoneActivity.class);
							startActivity(intent);
						}

						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						finish();
					}
				}
				return false;
			}
		});
		mWvBanner.loadUrl(url);
	}
}
