/*
 * Lists the bid records for one product, loaded page by page from the bid-record endpoint using
 * the product code passed in the "PRODUCTCODE" extra. purchaseRecord sends the code and
 * curPageNum, and onSuccess appends the rows to models, then creates or refreshes the adapter.
 * Pull-down clears the list and restarts at page 1, and pull-up asks for the next page only when
 * the last reply set next. A no-data image replaces the list when nothing could be loaded or the
 * request failed.
 */
package com.dz.financing.productlist;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.adapter.BidRecordAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.BidRecordModel;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.InterfaceAddress;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BidRecordActivity extends BaseActivity {

	@ViewInject(R.id.lv)
	private PullToRefreshListView mLv;

	@ViewInject(R.id.ivNoData)
	private ImageView mIvNoData;

	/**
	 * Stays null when the extra is missing, and purchaseRecord then skips the request and only
	 * ends the loading state.
	 */
	private String code = null;

	/**
	 * Shared with the adapter; pages are appended to this list in place, so notifyDataSetChanged
	 * is enough to show them.
	 */
	private List<BidRecordModel> models = new ArrayList<BidRecordModel>();

	private BidRecordAdapter adapter;

	/**
	 * Page to request; incremented before a pull-up, rolled back on failure and replaced by the
	 * server's pageNum on success.
	 */
	private int curPageNum = 1;// 当前页数

	private int totalPageSize;// 总页数

	/**
	 * Server flag saying more pages exist; pull-up does nothing while it is false.
	 */
	private boolean next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid_record);
		ViewUtils.inject(this);

		// Enables both pull-down refresh and pull-up loading.
		mLv.setMode(PullToRefreshBase.Mode.BOTH);

		if (getIntent() != null && getIntent().getExtras() != null) {
			code = getIntent().getExtras().getString("PRODUCTCODE",
					null);
		}

		mLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (CommonMethod.isNetworkAvaliable(BidRecordActivity.this)) {
					showLoadingDialog(R.string.loading, BidRecordActivity.this);
					// A new list is assigned rather than the old one cleared. The old adapter is
					// notified and then dropped, so the next success builds a fresh adapter bound
					// to the new list.
					models = new ArrayList<BidRecordModel>();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						adapter = null;
					}
					curPageNum = 1;
					purchaseRecord();
				} else {
					hideRefreshView(mLv);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With no further page, only the footer is closed.
				if (null == models || !next) {
					hideRefreshView(mLv);
				} else {
					if (CommonMethod
							.isNetworkAvaliable(BidRecordActivity.this)) {
						// The increment happens before the request; onFailure undoes it when rows
						// already exist.
						curPageNum++;
						showLoadingDialog(R.string.loading,
								BidRecordActivity.this);
						purchaseRecord();
					} else {
						hideRefreshView(mLv);
					}
				}
			}
		});

		if (CommonMethod.isNetworkAvaliable(this)) {
			showLoadingDialog(R.string.loading, this);
			purchaseRecord();
		} else {
			mIvNoData.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新完毕恢复mLv的Header和Footer事件
	 * 
	 * @param listView
	 */
	public void hideRefreshView(final PullToRefreshListView listView) {
		// The Handler is created on the main thread, and onRefreshComplete runs 500 ms later
		// instead of immediately.
		final Handler mHander = new Handler();
		mHander.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 500L);
	}

	/**
	 * 返回事件
	 */
	private void backEvent() {
		BidRecordActivity.this
				.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick(R.id.llBack)
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			backEvent();
			break;
		}
	}

	/**
	 * 投资记录
	 */
	private void purchaseRecord() {
		// Without a product code no request is sent; only the loading dialog and the refresh
		// indicator are closed.
		if (TextUtils.isEmpty(code)) {
			hideLoadingDialog();
			hideRefreshView(mLv);
		} else {
			HttpUtils http = new HttpUtils();
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("prodCode", code);
				map.put("pageNum", String.valueOf(curPageNum));
				RequestParams params = CommonMethod.getParams(map,
						BidRecordActivity.this);
				http.send(HttpRequest.HttpMethod.POST,
						Const.ADDRESS + InterfaceAddress.BIDRECORD, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								hideLoadingDialog();
								hideRefreshView(mLv);
								// With no rows the empty image replaces the list. With rows, the
								// page number is rolled back, e.g. a failed pull-up from 2 to 3
								// returns to 2, so the next pull-up asks for page 3 again.
								if (models.isEmpty()) {
									mIvNoData.setVisibility(View.VISIBLE);
									mLv.setVisibility(View.GONE);
								} else {
									curPageNum--;
								}
								// Only a connect timeout gets a toast; other failures are silent.
								if (null != arg1
										&& arg1.contains("ConnectTimeoutException")) {
									Toast.makeText(
											BidRecordActivity.this,
											getResources().getString(
													R.string.net_timeout),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								hideLoadingDialog();
								hideRefreshView(mLv);
								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									if (jsonObject.optBoolean("bizSucc")) {
										totalPageSize = jsonObject
												.optInt("totalPages");
										curPageNum = jsonObject
												.optInt("pageNum");
										next = jsonObject.optBoolean("next");

										JSONArray array = jsonObject
												.optJSONArray("listObject");
										// If listObject is missing, the visibility and the adapter
										// are left as they were.
										if (array != null) {
											int length = array.length();
											for (int i = 0; i < length; i++) {
												JSONObject json = array
														.optJSONObject(i);
												if (json != null) {
													BidRecordModel model = new BidRecordModel();
													model.setPhone(json
															.optString("phone"));
													model.setAmount(json
															.optString("amount"));
													model.setDate(json
															.optString("date"));
													model.setFlag(json
															.optBoolean("flag"));
													models.add(model);
												}
											}
											mIvNoData.setVisibility(View.GONE);
											mLv.setVisibility(View.VISIBLE);
											// The first successful page creates and sets the
											// adapter; later pages only notify it.
											if (null == adapter) {
												adapter = new BidRecordAdapter(
														BidRecordActivity.this,
														models);
												mLv.setAdapter(adapter);
											} else {
												adapter.notifyDataSetChanged();
											}
										}
									} else {
										// A business failure hides the list even when earlier
										// pages were loaded, and shows the server's errMsg.
										mIvNoData.setVisibility(View.VISIBLE);
										mLv.setVisibility(View.GONE);
										Toast.makeText(BidRecordActivity.this,
												jsonObject.optString("errMsg"),
												Toast.LENGTH_SHORT).show();
									}

								} catch (Exception e) {
									// A malformed reply also switches to the empty image.
									mIvNoData.setVisibility(View.VISIBLE);
									mLv.setVisibility(View.GONE);
									hideRefreshView(mLv);
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				mIvNoData.setVisibility(View.VISIBLE);
				mLv.setVisibility(View.GONE);
				hideRefreshView(mLv);
				e.printStackTrace();
			}

		}
	}
}
