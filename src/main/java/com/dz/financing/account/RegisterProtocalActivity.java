/*
 * Shows a titled web page, such as a registration agreement, loaded from a URL passed in extras.
 * Callers build the launch intent with the static getIntent; onCreate reads title and url through
 * handleExtra, then initViews puts the title in the header and loads the URL into the WebView.
 * Both values are saved in onSaveInstanceState and read back from the saved bundle on recreation.
 */
package com.dz.financing.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;

public class RegisterProtocalActivity extends BaseActivity {
	private TextView mTvTitle;
	private String title;
	private String url;
	private WebView mWebView;
	private ImageView mIvBack;


	/**
	 * Overloads the activity's no-argument getIntent; it only builds the launch intent with both
	 * extras.
	 */
	public static Intent getIntent(Context context, String title, String url) {
		Intent intent = new Intent();
		intent.putExtra("register_title", title);
		intent.putExtra("register_url", url);
		intent.setClass(context, RegisterProtocalActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_protocal);

		handleExtra(savedInstanceState);
		initViews();
	}

	public boolean handleExtra(Bundle savedInstanceState) {
		title = getIntent().getStringExtra("register_title");
		// A saved bundle, present only on recreation, takes precedence over the intent extras.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("register_title");
		}

		url = getIntent().getStringExtra("register_url");
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("register_url");
		}

		// Reports whether a non-empty URL was found.
		return TextUtils.isEmpty(url) == false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("register_title", title);
		outState.putString("register_url", url);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		handleExtra(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initViews() {
		mTvTitle = (TextView) findViewById(R.id.tv_register_protocal);
		mTvTitle.setText(title);
		mWebView = (WebView) findViewById(R.id.register_web_view);
		mWebView.loadUrl(url);
		mIvBack = (ImageView) findViewById(R.id.ivBack);
		// The back icon just finishes this screen.
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
