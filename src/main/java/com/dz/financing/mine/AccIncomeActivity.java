/*
 * Shows a paged list of daily profit entries and the total profit, fetched page by page with a
 * POST carrying the page number. The swipe-refresh layout restarts from page 1 with a fresh list,
 * and pulling up at the end of the list requests the following page. Both paths share models,
 * adapter, pageNum, totalPages and next, and every response updates them in onSuccess. The back
 * key and the back icon both open MineActivity and finish this screen.
 */
package com.dz.financing.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.adapter.AccIncomeAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.AccIncomeModel;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.CustomSwipeRefreshLayout;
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

/**
 * 类描述：每日收益列表
 */
public class AccIncomeActivity extends BaseActivity {

	/**
	 * Pull-to-refresh list used only to load further pages.
	 */
	@ViewInject(R.id.lv)
	private PullToRefreshListView mLv;
	/**显示累计收益的TextView*/
	@ViewInject(R.id.tvAccIncome)
	private TextView mTvAccIncome;
	@ViewInject(R.id.refreshLayout)
	private CustomSwipeRefreshLayout mRefreshLayout;
	/**
	 * 累计数据集合
	 */
	private List<AccIncomeModel> models = new ArrayList<AccIncomeModel>();
	/**
	 * Stays null until a response brings at least one entry; a null adapter tells the response
	 * handler to build and attach one.
	 */
	private AccIncomeAdapter adapter;
	/**
	 * Page to request next; after each successful response it is overwritten with the page number
	 * the server reports.
	 */
	private int pageNum = 1;
	/**
	 * Page count reported by the server; pull-up compares it with pageNum to decide whether
	 * another page exists.
	 */
	private int totalPages;
	/**是否还有下一页*/
	private boolean next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acc_income);
		ViewUtils.inject(this);
		// Only the pull-up gesture is enabled, so the empty pull-down handler below is never
		// needed.
		mLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (CommonMethod.isNetworkAvaliable(AccIncomeActivity.this)) {
					showLoadingDialog(R.string.loading, AccIncomeActivity.this);
					// A new list replaces the old one and the adapter is dropped, so the next
					// successful response builds a new adapter around the new list.
					models = new ArrayList<AccIncomeModel>();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						adapter = null;
					}
					pageNum = 1;
					queryUserProfitPerDay();
				} else {
					// Without a network only the spinner stops and the current entries stay on
					// screen.
					mRefreshLayout.refreshComplete();
				}
			}
		});
		mLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Another page is requested only when the server's next flag is set and pageNum is
				// below totalPages; for example pageNum 2 with totalPages 3 requests page 3. In
				// every other case only the pull-up indicator is hidden.
				if (models != null && next) {
					if (pageNum < totalPages) {
						if (CommonMethod.isNetworkAvaliable(AccIncomeActivity.this)) {
							pageNum++;
							showLoadingDialog(R.string.loading, AccIncomeActivity.this);
							queryUserProfitPerDay();
						} else {
							hideRefreshView(mLv);
						}
					} else {
						hideRefreshView(mLv);
					}
				}else{
					hideRefreshView(mLv);
				}
			}
		});
		// The first load runs only with a network; otherwise the list stays empty until the user
		// refreshes.
		if (CommonMethod.isNetworkAvaliable(this)) {
			showLoadingDialog(R.string.loading, this);
			queryUserProfitPerDay();
		}

	}

	/**
	 * 隐藏上拉加载或者下拉刷新View
	 */
	public void hideRefreshView(final PullToRefreshListView listView) {
		// Closes the pull indicator 500 ms later on the thread that called this method.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 500);
	}

	/**
	 * ListView加载适配器方法
	 */
	private void initListView() {
		// An empty list builds no adapter, so nothing is attached to the ListView.
		if (models != null && models.size() > 0) {
			if (adapter == null) {
				adapter = new AccIncomeAdapter(this, models);
				mLv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Opens MineActivity with a slide transition and finishes this activity.
	 */
	private void backEvent() {
		startActivity(new Intent(this, MineActivity.class));
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it behaves like the back icon.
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

	/**
	 * 请求网络数据
	 */
	private void queryUserProfitPerDay() {
		HttpUtils http = new HttpUtils();
		try {
			// The only parameter sent is the page number.
			Map<String, String> map = new HashMap<String, String>();
			map.put("pageNum", String.valueOf(pageNum));
			RequestParams params = CommonMethod.getParams(map, this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.USERPROFIT, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// On failure all loading indicators are stopped, and a toast appears only when
					// the message mentions a connect timeout.
					hideLoadingDialog();
					hideRefreshView(mLv);
					mRefreshLayout.refreshComplete();
					if (arg1 != null && arg1.contains("ConnectTimeoutException")) {
						Toast.makeText(AccIncomeActivity.this, getResources().getString(R.string.net_timeout),
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					hideRefreshView(mLv);
					hideLoadingDialog();
					mRefreshLayout.refreshComplete();
					try {
						JSONObject jsonObject = new JSONObject(arg0.result);
						// The server time is saved under AccIncomeTime and read back as the list's
						// "recent update" subtext.
						String time = jsonObject.optString("time");
						CommonMethod.saveData("AccIncomeTime", time, AccIncomeActivity.this);
						if (null != CommonMethod.getData("AccIncomeTime", null, AccIncomeActivity.this)) {
							mLv.setSubText(getResources().getString(R.string.recent_update)
									+ CommonMethod.getData("AccIncomeTime", null, AccIncomeActivity.this));
						}
						// When bizSucc is true, the paging state and total profit come from the
						// response and the entries are appended to models.
						if (jsonObject.optBoolean("bizSucc")) {
							totalPages = jsonObject.optInt("totalPages");
							pageNum = jsonObject.optInt("pageNum");
							next = jsonObject.optBoolean("next");
							mTvAccIncome.setText(jsonObject.optString("totalProfit"));
							JSONArray array = jsonObject.optJSONArray("listObject");
							if (array != null) {
								int l = array.length();
								for (int i = 0; i < l; i++) {
									AccIncomeModel model = new AccIncomeModel();
									JSONObject json = array.optJSONObject(i);
									// Entries that are not JSON objects are skipped.
									if (json != null) {
										model.setProfit(json.optString("profit"));
										model.setProfitDate(json.optString("profitDate"));
										models.add(model);
									}
								}
								// The first page with entries creates the adapter; later pages
								// only notify it, because it wraps the same models list that was
								// appended to.
								if (adapter == null) {
									initListView();
								} else {
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							// On FORCE_LOG_OUT both dialog buttons log out and return home. Any
							// other error shows the server's errMsg.
							if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
								DialogHelper.showTitleAndTwoButtonDialog(AccIncomeActivity.this, getResources()
										.getString(R.string.dialog_title), getResources().getString(
										R.string.dialog_cancel), new NoDoubleClickListener() {

									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(AccIncomeActivity.this);
									}
								}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {

									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(AccIncomeActivity.this);
									}
								});
							} else {
								Toast.makeText(AccIncomeActivity.this, jsonObject.optString("errMsg"),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// If building or sending the request throws, the indicators are stopped here, because
			// no callback will run.
			mRefreshLayout.refreshComplete();
			hideLoadingDialog();
			hideRefreshView(mLv);
			e.printStackTrace();
		}
	}

}
