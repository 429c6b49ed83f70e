/*
 * Shows a title and loads a URL in a WebView, taken from the "pay_title" and "pay_url" extras that
 * getIntent packs. handleExtra reads the intent values first and lets a saved Bundle override each
 * one. initViews then uses them, and the back icon finishes the activity.
 */
package com.dz.financing.productlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;

public class PayProtocalActivity  extends BaseActivity {
	private String title;
	private String url;
	private TextView mTvTitle;
	private ImageView mIvBack;
	private WebView mWebView;

	/**
	 * The only place that writes these two extra keys; handleExtra reads the same keys.
	 */
	public static Intent getIntent(Context context, String title, String url) {
		Intent intent = new Intent();
		intent.putExtra("pay_title", title);
		intent.putExtra("pay_url", url);
		intent.setClass(context, PayProtocalActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_protoal);
		handleExtra(savedInstanceState);
		initViews();
	}

	/**
	 * Returns whether the URL is non-empty; onCreate ignores the result and loads the URL either
	 * way.
	 */
	public boolean handleExtra(Bundle savedInstanceState) {
		title = getIntent().getStringExtra("pay_title");
		if (savedInstanceState != null) {
			// The intent value is passed as the default, so a Bundle without the key keeps it.
			title = savedInstanceState.getString("pay_title", title);
		}
		url = getIntent().getStringExtra("pay_url");
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("pay_url", url);
		}
		return !TextUtils.isEmpty(url);
	}

	@SuppressLint("NewApi")
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		// Uses the same keys as the intent so handleExtra can read both sources the same way.
		outState.putString("pay_title", title);
		outState.putString("pay_url", url);
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the saved title and URL back into the fields before the base restore runs.
		handleExtra(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initViews() {
		mTvTitle = (TextView) findViewById(R.id.tv_pay_protocal);
		mTvTitle.setText(title);
		mIvBack = (ImageView) findViewById(R.id.ivBack);
		mWebView = (WebView) findViewById(R.id.web_view_pay);
		// Loads whatever handleExtra set, including a null or empty URL.
		mWebView.loadUrl(url);
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
