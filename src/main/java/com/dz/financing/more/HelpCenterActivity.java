/*
 * Loads help topics from the help-center endpoint into a pull-to-refresh list, and opens a topic's
 * url in a WebView on the same screen. Opening a topic replaces the list and changes the header
 * title. Back first closes the page and restores the list, and only then returns to MoreActivity.
 * Parsed topics build up in the shared models list. A pull-down refresh swaps in a fresh list
 * before querying again, so items are not added twice. Failed loads or parse errors hide the list
 * and show the no-data image.
 */
package com.dz.financing.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.adapter.HelpAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.HelpModel;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.NoDoubleClickListener;
import com.dz.financing.webview.MyWebViewClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帮助中心界面
 */
public class HelpCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.lv)
	private PullToRefreshListView mLv;
	@ViewInject(R.id.wv)
	private WebView mWv;
	private HelpAdapter adapter;
	@ViewInject(R.id.tv_help_center_title)
	private TextView mTvTitle;
	@ViewInject(R.id.ivNoData)
	private ImageView mIvNoData;
	/**
	 * Filled only by helpQuery's success path and passed whole to each new HelpAdapter.
	 */
	private List<HelpModel> models = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		ViewUtils.inject(this);
		mLv.setOnItemClickListener(this);
		// PULL_FROM_START allows only the pull-down gesture, which is why onPullUpToRefresh is
		// left empty.
		mLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mLv.setShowViewWhileRefreshing(true);
		mLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(CommonMethod.isNetworkAvaliable(HelpCenterActivity.this)){
					showLoadingDialog(R.string.loading, HelpCenterActivity.this);
					// A fresh list is needed because helpQuery appends to models. Reusing the old
					// one would show every topic twice after a refresh.
					models = new ArrayList<>();
					if(adapter != null){
						adapter = null;
					}
					helpQuery();
				}else{
					// Even without a network the refresh header must be closed, or it stays in its
					// refreshing state.
					hideRefreshView(mLv);
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
		});
		if(CommonMethod.isNetworkAvaliable(this)){
			showLoadingDialog(R.string.loading, this);
			helpQuery();
		}else{
			mIvNoData.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
		}
	}

	private void backEvent() {
		// Back works in two levels: while a help page is showing it only closes the WebView and
		// restores the list title.
		if(mWv.getVisibility()==View.VISIBLE){
			mWv.setVisibility(View.GONE);
			mTvTitle.setText("帮助中心");
			mLv.setVisibility(View.VISIBLE);
		}else{
			Intent intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
		}
	}

	/**
	 * 此方法的实现可以监听手机系统返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick({R.id.llBack,R.id.tvFeedback2,R.id.btnDone})
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			backEvent();
			break;
		}
	}
	
	public void hideRefreshView(final PullToRefreshListView listView) {
		// new Handler() binds to the calling thread's Looper, so this must be called from the UI
		// thread. It ends the refresh 500 ms later rather than at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 500);
	}
	
	/**
	 * 帮助ITEM加载
	 */
	private void helpQuery() {
		HttpUtils http = new HttpUtils();
		try {
			RequestParams params = CommonMethod.getParams(null, HelpCenterActivity.this);
			String url = Const.ADDRESS + InterfaceAddress.HELPCENTER;
			http.send(HttpRequest.HttpMethod.POST, url,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								final String message) {
							hideLoadingDialog();
							hideRefreshView(mLv);
							mIvNoData.setVisibility(View.VISIBLE);
							mLv.setVisibility(View.GONE);
							if(message != null && message.contains("ConnectTimeoutException")){
								Toast.makeText(HelpCenterActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();	
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							hideLoadingDialog();
							hideRefreshView(mLv);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								boolean bizSucc = jsonObject.optBoolean("bizSucc");
								if(bizSucc){
									// optJSONArray returns null when "datas" is missing or not an
									// array. The list and adapter are then left unchanged.
									JSONArray array = jsonObject.optJSONArray("datas");
									HelpModel model = null;
									if(array != null){
										int l = array.length();
										for(int i = 0;i<l;i++){
											// Entries that are not JSON objects give null and are
											// skipped. For example, a datas array of three items
											// with one plain string yields two models.
											JSONObject json = array.optJSONObject(i);
											if(json != null){
												model = new HelpModel();
												model.setTitle(json.optString("title"));
												model.setTitleDesc(json.optString("titleDesc"));
												model.setUrl(json.optString("url"));
												models.add(model);
											}
										}
										// The adapter is rebuilt over the whole models list on
										// each successful load rather than notified of changes.
										adapter = new HelpAdapter(HelpCenterActivity.this, models);
										mLv.setAdapter(adapter);
									}
								}else{
									hideLoadingDialog();
									// FORCE_LOG_OUT gets the same two-button logout dialog as in
									// FeedbackActivity; every other error code just shows errMsg.
									if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
										DialogHelper.showTitleAndTwoButtonDialog(HelpCenterActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {
											@Override
											public void onNoDoubleClick(View view) {
												DialogHelper.dismissTitleAndTwoButtonDialog();
												logoutAndToHome(HelpCenterActivity.this);
											}
										}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
											@Override
											public void onNoDoubleClick(View view) {
												DialogHelper.dismissTitleAndTwoButtonDialog();
												logoutAndToHome(HelpCenterActivity.this);
											}
										});
									} else {
										Toast.makeText(HelpCenterActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
								// A malformed response body is handled like a network failure: the
								// list is hidden and the no-data image shown.
								hideLoadingDialog();
								hideRefreshView(mLv);
								mIvNoData.setVisibility(View.VISIBLE);
								mLv.setVisibility(View.GONE);
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			hideLoadingDialog();
			hideRefreshView(mLv);
			mIvNoData.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView plv = (ListView)parent;
		// getItemAtPosition goes through the list's own adapter, so any header views the list adds
		// are taken into account instead of indexing models directly.
		HelpModel model = (HelpModel) plv.getItemAtPosition(position);
		mTvTitle.setText(model.getTitle());
		mWv.setVisibility(View.VISIBLE);
		mLv.setVisibility(View.GONE);
		// JavaScript is turned on before loadUrl so the help page's scripts run on first load.
		mWv.getSettings().setJavaScriptEnabled(true);
		mWv.loadUrl(model.getUrl());
		mWv.setWebViewClient(new MyWebViewClient(this));
	}
	
}
