/*
 * Screen that shows a web page in a WebView and, on Back, opens another screen. onCreate reads the
 * url, a product code and a class name from the intent extras and loads the page only if a url
 * arrived. The Back key and the back control both run backEvent, which starts the screen named by
 * the class name extra, passes the product code on and closes this one.
 */
package com.dz.financing.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.utils.CommonMethod;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WebViewActivity extends BaseActivity {
	@ViewInject(R.id.tvTitle)
	private TextView mTvTitle;

	@ViewInject(R.id.wvEvent)
	private WebView mWvEvent;

	@ViewInject(R.id.pb)
	private ProgressBar mPb;

	private String className = null;

	public String url;

	private String code;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_web_view);
		ViewUtils.inject(this);

		// Each field stays null when its extra is missing, and with no extras at all every field
		// stays null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			url = extras.getString("url", null);
			code = extras.getString("PRODUCTCODE", null);
			className = extras.getString("CLASSNAME", null);
		}

		// Without a url the WebView gets no settings or clients and stays empty.
		if (url != null) {
			WebSettings webSettings = mWvEvent.getSettings();
			webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
			webSettings.setDefaultTextEncodingName("utf-8");

			mWvEvent.setWebChromeClient(new MyWebChromeClient(mPb));
			mWvEvent.setWebViewClient(new MyWebViewClient(this));
			mWvEvent.loadUrl(url);// 设置可以访问的页面
		}
	}

	private void backEvent() {
		// The target screen comes from the CLASSNAME extra, so it is passed to
		// CommonMethod.getClass as received, null if absent.
		Intent intent = new Intent(this, CommonMethod.getClass(className));
		if (code != null) {
			intent.putExtra("PRODUCTCODE", code);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
		}
		// False is returned for every key, so no key press is marked as handled here, even after
		// Back has already run backEvent.
		return false;
	}

	@OnClick({ R.id.llBack })
	private void clickEvent(View v) {

		switch (v.getId()) {
		case R.id.llBack:
			backEvent();
			break;

		default:
			break;
		}
	}

}
