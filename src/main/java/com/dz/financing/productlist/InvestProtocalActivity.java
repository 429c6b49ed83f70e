/*
 * Shows a title and loads a URL in a WebView, both taken from the "invest_title" and "invest_url"
 * extras that getIntent packs. handleExtra reads the intent values first and lets a saved Bundle
 * override each one. initViews then uses them, and the back icon just finishes the activity.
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

public class InvestProtocalActivity extends BaseActivity {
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
		intent.putExtra("invest_title", title);
		intent.putExtra("invest_url", url);
		intent.setClass(context, InvestProtocalActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_protocal);
		handleExtra(savedInstanceState);
		initViews();
	}

	/**
	 * Returns whether the URL is non-empty; onCreate ignores the result and loads the URL either
	 * way.
	 */
	public boolean handleExtra(Bundle savedInstanceState) {
		title = getIntent().getStringExtra("invest_title");
		if (savedInstanceState != null) {
			// The intent value is passed as the default, so a Bundle without the key keeps it.
			title = savedInstanceState.getString("invest_title", title);
		}
		url = getIntent().getStringExtra("invest_url");
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("invest_url", url);
		}
		return !TextUtils.isEmpty(url);
	}

	@SuppressLint("NewApi")
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		// Uses the same keys as the intent so handleExtra can read both sources the same way.
		outState.putString("invest_title", title);
		outState.putString("invest_url", url);
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the saved title and URL back into the fields before the base restore runs.
		handleExtra(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initViews() {
		mTvTitle = (TextView) findViewById(R.id.tv_invest_protocal);
		mTvTitle.setText(title);
		mIvBack = (ImageView) findViewById(R.id.ivBack);
		mWebView = (WebView) findViewById(R.id.wv_invest_protocal);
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
