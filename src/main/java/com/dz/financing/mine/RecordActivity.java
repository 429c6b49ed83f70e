/*
 * Shows one page-by-page list of either recharge or withdrawal records, picked by the int extra
 * "flag" (1 or 2), loaded from the server with POST requests. onCreate loads page 1. Pulling down
 * starts over at page 1. Pulling up asks for the next page only while the last reply said "next"
 * and pageNum is below totalPages. The fetchRecords callback appends parsed items to models, then
 * builds or refreshes the adapter, and saves the server's "time" as the "last updated" subtitle. A
 * failure rolls pageNum back when rows are already shown; otherwise the no-data image replaces the
 * list.
 */
package com.dz.financing.mine;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.adapter.RecordAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.RechargeRecordModel;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.NoDoubleClickListener;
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

public class RecordActivity extends BaseActivity {

	@ViewInject(R.id.tvTitle)
	private TextView mTvTitle;
	@ViewInject(R.id.lv)
	private PullToRefreshListView mLv;
	@ViewInject(R.id.ivNoData)
	private ImageView mIvNoData;

	/**
	 * The adapter holds this same list object, so items appended here appear after
	 * notifyDataSetChanged. Pulling down swaps in a new list instead of clearing this one.
	 */
	private List<RechargeRecordModel> models = new ArrayList<RechargeRecordModel>();
	private RecordAdapter adapter;
	/**
	 * 1-based page number sent to the server. A successful reply overwrites it with the server's
	 * pageNum, and a failed load after a pull-up decrements it back.
	 */
	private int pageNum = 1;
	/**
	 * When the extra is missing, flag stays -1: no title is set, and fetchRecords uses the
	 * withdrawal endpoint because only 1 selects recharge.
	 */
	private int flag = -1; // 1 充值 2 提现
	/**
	 * next and totalPages both come from the last successful reply. For example, with totalPages 3
	 * and pageNum 3, a pull-up just closes the refresh header.
	 */
	private boolean next;
	private int totalPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_record);
		ViewUtils.inject(this);
		if (getIntent() != null && getIntent().getExtras() != null) {
			flag = getIntent().getExtras().getInt("flag", -1);
			if (flag == 1) {
				mTvTitle.setText(getResources().getString(R.string.recharge_record));
			} else if (flag == 2) {
				mTvTitle.setText(getResources().getString(R.string.withdraw_record));
			}
		}

		mLv.setShowViewWhileRefreshing(true);
		mLv.setMode(PullToRefreshBase.Mode.BOTH);
		mLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shows the cached update time right away, before the new request finishes.
				if (CommonMethod.getData("RecordTime", null, RecordActivity.this) != null) {
					mLv.setSubText(getResources().getString(R.string.recent_update)
							+ CommonMethod.getData("RecordTime", null, RecordActivity.this));
				}
				if (CommonMethod.isNetworkAvaliable(RecordActivity.this)) {
					showLoadingDialog(R.string.loading, RecordActivity.this);
					// The old adapter still points at the previous list, so it is dropped here;
					// initListView then binds a new adapter to this empty list when the first page
					// arrives.
					models = new ArrayList<RechargeRecordModel>();
					if (null != adapter) {
						adapter.notifyDataSetChanged();
						adapter = null;
					}
					pageNum = 1;
					fetchRecords(flag);
				} else {
					// With no network, only the refresh header is closed; the current rows stay on
					// screen.
					hideRefreshView(mLv);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (models != null && next) {
					if (pageNum < totalPages) {
						if (CommonMethod.isNetworkAvaliable(RecordActivity.this)) {
							// The page is incremented before the request; the failure paths in
							// fetchRecords undo this when rows already exist.
							pageNum++;
							showLoadingDialog(R.string.loading, RecordActivity.this);
							fetchRecords(flag);
						} else {
							hideRefreshView(mLv);
						}
					} else {
						hideRefreshView(mLv);
					}
				} else {
					hideRefreshView(mLv);
				}
			}
		});
		if (CommonMethod.isNetworkAvaliable(RecordActivity.this)) {
			showLoadingDialog(R.string.loading, RecordActivity.this);
			fetchRecords(flag);
		} else {
			mIvNoData.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
		}
	}

	/**
	 * Waits 500 ms before onRefreshComplete, using a Handler bound to the calling thread's looper,
	 * so the header does not close at once.
	 */
	public void hideRefreshView(final PullToRefreshListView listView) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 500);
	}

	/**
	 * Does nothing while models is empty. The adapter's third argument is true only for the
	 * recharge list.
	 */
	private void initListView() {
		if (models != null && models.size() > 0) {
			if (adapter == null) {
				adapter = new RecordAdapter(RecordActivity.this, models, flag == 1 ? true : false);
				mLv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent through backEvent, the same exit path as the ivBack button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick({ R.id.ivBack })
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			backEvent();
			break;
		default:
			break;
		}
	}

	private void backEvent() {
		finish();
	}

	/**
	 * The flag parameter hides the field of the same name. Only pageNum goes into the map, and
	 * CommonMethod.getParams builds the request params from it.
	 */
	private void fetchRecords(int flag) {
		HttpUtils http = new HttpUtils();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("pageNum", String.valueOf(pageNum));
			RequestParams params = CommonMethod.getParams(map, this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + (flag == 1 ? InterfaceAddress.RECHARGERECORD : InterfaceAddress.WITHDRAWRECORD), params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							hideRefreshView(mLv);
							hideLoadingDialog();
							// With nothing shown, the no-data image replaces the list. Otherwise
							// the page increment from a pull-up is undone, so the next pull-up
							// asks for the same page again.
							if (models.size() == 0) {
								mIvNoData.setVisibility(View.VISIBLE);
								mLv.setVisibility(View.GONE);
							} else {
								pageNum--;
							}
							// Only a connect timeout, found by searching the error message text,
							// shows a toast; other failures are silent.
							if (arg1 != null && arg1.contains("ConnectTimeoutException")) {
								Toast.makeText(RecordActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							hideRefreshView(mLv);
							hideLoadingDialog();
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// The time is saved before bizSucc is checked, so a business error
								// still updates the subtitle; optString gives an empty string when
								// "time" is missing.
								String time = jsonObject.optString("time");
								CommonMethod.saveData("RecordTime", time, RecordActivity.this);
								if (CommonMethod.getData("RecordTime", null, RecordActivity.this) != null) {
									mLv.setSubText(getResources().getString(R.string.recent_update)
											+ CommonMethod.getData("RecordTime", null, RecordActivity.this));
								}
								if (jsonObject.optBoolean("bizSucc")) {
									totalPages = jsonObject.optInt("totalPages");
									// The server's page number replaces the local counter, keeping
									// later pull-ups in step with what the server actually
									// returned.
									pageNum = jsonObject.optInt("pageNum");
									next = jsonObject.optBoolean("next");
									JSONArray array = jsonObject.optJSONArray("datas");
									if (array != null) {
										int length = array.length();
										for (int i = 0; i < length; i++) {
											RechargeRecordModel model = new RechargeRecordModel();
											JSONObject json = array.optJSONObject(i);
											// Null array entries are skipped.
											if (json != null) {
												model.setState(json.optString("state"));
												model.setDate(json.optString("date"));
												model.setAction(json.optString("action"));
												model.setAmount(json.optString("amount"));
												model.setComplete(json.optString("complete"));
												models.add(model);
											}
										}
										// Items are appended, so the size can only be 0 when
										// nothing had been loaded before this reply and it brought
										// no items.
										if (models.size() == 0) {
											mIvNoData.setVisibility(View.VISIBLE);
											mLv.setVisibility(View.GONE);
										} else {
											if (adapter == null) {
												initListView();
											} else {
												adapter.notifyDataSetChanged();
											}
										}
									} else {
										mIvNoData.setVisibility(View.VISIBLE);
										mLv.setVisibility(View.GONE);
									}
								} else {
									mIvNoData.setVisibility(View.VISIBLE);
									mLv.setVisibility(View.GONE);
									// Both dialog buttons log out and go home, so a forced logout
									// cannot be dismissed.
									if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
										DialogHelper.showTitleAndTwoButtonDialog(RecordActivity.this,
												getResources().getString(R.string.dialog_title),
												getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {

													@Override
													public void onNoDoubleClick(View v) {
														DialogHelper.dismissTitleAndTwoButtonDialog();
														logoutAndToHome(RecordActivity.this);
													}
												}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {

													@Override
													public void onNoDoubleClick(View v) {
														DialogHelper.dismissTitleAndTwoButtonDialog();
														logoutAndToHome(RecordActivity.this);
													}
												});
									} else {
										Toast.makeText(RecordActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
								// A reply that cannot be parsed is handled like a network failure,
								// including the pageNum rollback.
								hideRefreshView(mLv);
								hideLoadingDialog();
								if (models.size() == 0) {
									mIvNoData.setVisibility(View.VISIBLE);
									mLv.setVisibility(View.GONE);
								} else {
									pageNum--;
								}
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			// An exception while building or sending the request always hides the list, even when
			// rows were already loaded.
			hideRefreshView(mLv);
			hideLoadingDialog();
			mIvNoData.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}
}
