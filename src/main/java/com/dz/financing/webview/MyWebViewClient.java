/*
 * Intercepts link navigation in a WebView: a tagged view sends the user to a fixed account screen
 * and closes the current screen, while an untagged view loads the link in place.
 */
package com.dz.financing.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dz.financing.mine.AccountBalanceActivity;
import com.dz.financing.mine.HoldingAssetsActivity;

public class MyWebViewClient extends WebViewClient {
	private Context mContext;

	public MyWebViewClient(Context context) {
		super();
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// The tag decides the route; a tag matching neither string starts nothing and loads
		// nothing. The Context must be an Activity for the finish calls.
		if (view.getTag() != null) {

			// 账户余额
			if (view.getTag().toString().equals("accountBalance")) {

				mContext.startActivity(new Intent(mContext,
						AccountBalanceActivity.class));
				((Activity) mContext).finish();

			} else if (view.getTag().toString().equals("HoldingAssets")) {

				mContext.startActivity(new Intent(mContext,
						HoldingAssetsActivity.class));
				((Activity) mContext).finish();
			}

		} else {
			view.loadUrl(url);
		}
		// Returning true tells the WebView the host handled the URL, so it does not load it on its
		// own.
		return true;
	}
}
