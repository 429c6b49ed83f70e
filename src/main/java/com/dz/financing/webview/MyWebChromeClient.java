/*
 * Drives a ProgressBar from a WebView's load progress: the bar is hidden when loading completes
 * and shown again with the current value while a load is under way.
 */
package com.dz.financing.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class MyWebChromeClient extends WebChromeClient {

	private ProgressBar mPb;

	public MyWebChromeClient(ProgressBar pb) {
		super();
		mPb = pb;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		// At 100 the bar is hidden; a later load reporting, say, 30 makes it visible again through
		// the GONE check below and sets it to 30.
		if (newProgress == 100) {
			mPb.setVisibility(android.view.View.GONE);
		} else {
			if (android.view.View.GONE == mPb.getVisibility()) {
				mPb.setVisibility(android.view.View.VISIBLE);
			}
			mPb.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}
}
