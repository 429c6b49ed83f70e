/*
 * Shows the signed-in user's account screen: the account summary figures, a list of installment
 * (loan request) records, an unread-message indicator and a bottom tab bar. At creation, and again
 * on pull-to-refresh, it sends three independent POST requests when the network is up: account
 * summary, loan requests and message count. It shows one shared loading dialog before them, and
 * each request's callbacks close that dialog and stop the refresh spinner. The account and message
 * responses are saved to ACache under fixed keys, and with no network at creation they are read
 * back through the same parse methods. Navigation clicks start another activity and finish this
 * one.
 */
package com.dz.financing.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.account.AccountCenterActivity;
import com.dz.financing.adapter.MyStageListAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.home.MainActivity;
import com.dz.financing.models.MineStageModel.MineStageItemModel;
import com.dz.financing.models.UserModel;
import com.dz.financing.more.MoreActivity;
import com.dz.financing.productlist.ProductListActivity;
import com.dz.financing.utils.ACache;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.CustomSwipeRefreshLayout;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.NoDoubleClickListener;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class MineActivity extends BaseActivity implements OnItemClickListener {

	/**
	 * Its background is switched by parseMessage between the have-message and no-message icons.
	 */
	@ViewInject(R.id.ivMessage)
	private ImageView mIvMessage;

	/**
	 * Every request path, including the early return when no user is stored, calls refreshComplete
	 * on this so the pull-to-refresh spinner always stops.
	 */
	@ViewInject(R.id.refreshLayout)
	private CustomSwipeRefreshLayout mRefreshLayout;

	// 今日收益
	@ViewInject(R.id.tvDayIncome)
	private TextView mTvDayIncome;
	// 今日收益金额
	@ViewInject(R.id.tvDayIncomeValue)
	private TextView mTvDayIncomeValue;
	// 持有资产
	@ViewInject(R.id.tvHoldAssets)
	private TextView mTvHoldAssets;
	// 累计收益
	@ViewInject(R.id.tvAccumulatedIncome)
	private TextView mTvAccumulatedIncome;
	// 总资产
	@ViewInject(R.id.tvTotalAssets)
	private TextView mTvTotalAssets;
	// 账户余额
	@ViewInject(R.id.tvAccountBalance)
	private TextView mTvAccountBalance;

	// 首页导航
	@ViewInject(R.id.ivHome)
	private ImageView mIvHome;
	@ViewInject(R.id.tvHome)
	private TextView mTvHome;
	// 产品列表导航
	@ViewInject(R.id.ivProductList)
	private ImageView mIvProductList;
	@ViewInject(R.id.tvProductList)
	private TextView mTvProductList;
	// 我的导航
	@ViewInject(R.id.ivMine)
	private ImageView mIvMine;
	@ViewInject(R.id.tvMine)
	private TextView mTvMine;
	// 更多导航
	@ViewInject(R.id.ivMore)
	private ImageView mIvMore;
	@ViewInject(R.id.tvMore)
	private TextView mTvMore;

	// 金额收益明细 分期信息明细
	@ViewInject(R.id.tv_money)
	private TextView tv_money;
	@ViewInject(R.id.tv_stage)
	private TextView tv_stage;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.layout2)
	private LinearLayout layout2;
	@ViewInject(R.id.layout3)
	private LinearLayout layout3;

	@ViewInject(R.id.tv_stage_money)
	private TextView mTvStageMoney;

	/**
	 * This same instance is handed to the adapter, so getMineStageInfo clears and refills it in
	 * place instead of reassigning it, and onItemClick reads rows from it by position.
	 */
	private List<MineStageItemModel> list;
	private MyStageListAdapter myStageListAdapter;

	/**
	 * Cache keys: the network handlers write the raw responses under these names and onCreate
	 * reads them back when offline, so each key must stay paired with its own parse method.
	 */
	private static final String MESSAGEMODEL = "MESSAGEMODEL";
	private static final String MINEMODEL = "MINEMODEL";

	/**
	 * Registers this activity as the row click handler; onItemClick then opens the details page.
	 */
	private void setView() {
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mine);
		// Injection must follow setContentView and come before initView, because the annotated
		// view fields stay null until the layout is inflated and injected.
		ViewUtils.inject(this);
		initView();

		setView();
		// The list must exist before the adapter is built, since the adapter keeps this reference
		// and later redraws from it.
		list = new ArrayList<MineStageItemModel>();
		myStageListAdapter = new MyStageListAdapter(list,
				R.layout.listview_item_stage, MineActivity.this);
		myStageListAdapter.notifyDataSetChanged();
		listview.setAdapter(myStageListAdapter);

		// Online path: one loading dialog covers all three requests, which run concurrently, so
		// the first callback to finish dismisses it.
		if (CommonMethod.isNetworkAvaliable(MineActivity.this)) {
			showLoadingDialog(R.string.loading, this);
			accountIndex();
			getMineStageInfo();

			newMsgCount();
		} else {
			// 无网络时使用缓存数据
			ACache mACache = ACache.get(this);
			JSONObject jsonObject = mACache.getAsJSONObject(MINEMODEL);
			if (null != jsonObject) {
				parseAccount(jsonObject);
			}
			jsonObject = mACache.getAsJSONObject(MESSAGEMODEL);
			if (null != jsonObject) {
				parseMessage(jsonObject);
			}
		}

		// A refresh repeats the online path; without network it only stops the spinner and leaves
		// the shown data as it was.
		mRefreshLayout
				.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (CommonMethod.isNetworkAvaliable(MineActivity.this)) {
							showLoadingDialog(R.string.loading, MineActivity.this);
							accountIndex();
							getMineStageInfo();
							newMsgCount();
						} else {
							mRefreshLayout.refreshComplete();
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back is consumed and turned into the exit dialog, so the default handling that would
		 // close the activity never runs.
		 if (keyCode== KeyEvent.KEYCODE_BACK) {
		 showExitDialog(this);
		 return true;
		 }
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		// Marks the Mine tab as selected: it gets the selected icon and red text, while the other
		// three tabs get normal icons and black text.
		mIvHome.setImageDrawable(getResources().getDrawable(R.drawable.home));
		mTvHome.setTextColor(getResources().getColor(R.color.black));
		mIvProductList.setImageDrawable(getResources().getDrawable(
				R.drawable.product_list));
		mTvProductList.setTextColor(getResources().getColor(R.color.black));
		mIvMine.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_bar_icon_mine_select));
		mTvMine.setTextColor(getResources().getColor(R.color.red));
		mIvMore.setImageDrawable(getResources().getDrawable(R.drawable.more));
		mTvMore.setTextColor(getResources().getColor(R.color.black));
	}

	@SuppressLint("NewApi")
	@OnClick({ R.id.ivSetting, R.id.ivMessage, R.id.tv_money, R.id.tv_stage,
			R.id.rlAccumulatedIncome, R.id.rlHoldAssets, R.id.rlAccountBalance,
			R.id.llMainPage, R.id.llProductList, R.id.llMine, R.id.llMore })
	private void clickEvent(View v) {
		// llMine is registered but has no case, so tapping the current tab falls to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.ivSetting:
			// 账户中心
			Intent intent6 = new Intent(MineActivity.this,
					AccountCenterActivity.class);
			startActivity(intent6);
			// Every navigation branch finishes this activity after starting the next one, so it is
			// not kept on the back stack. Detail pages and More slide in from the right, while
			// Home and Product list slide in from the left.
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();

			break;
		case R.id.ivMessage:
			// 消息中心
			Intent intent7 = new Intent(MineActivity.this,
					MessageListActivity.class);
			startActivity(intent7);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;

		case R.id.tv_money:
			// Switches between the money panel (layout2) and the installment panel (layout3). The
			// active label is red on white and the inactive one gray2 on gray. setBackground needs
			// API 16, which is why the method carries SuppressLint NewApi.
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
			tv_money.setTextColor(getResources().getColor(R.color.red));
			tv_stage.setTextColor(getResources().getColor(R.color.gray2));
			tv_money.setBackground(getResources().getDrawable(R.color.white));
			tv_stage.setBackground(getResources().getDrawable(R.color.gray));
			break;
		case R.id.tv_stage:
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.VISIBLE);
			tv_money.setTextColor(getResources().getColor(R.color.gray2));
			tv_stage.setTextColor(getResources().getColor(R.color.red));
			tv_money.setBackground(getResources().getDrawable(R.color.gray));
			tv_stage.setBackground(getResources().getDrawable(R.color.white));
			break;
		case R.id.rlAccumulatedIncome:
			// 累计收益明细
			Intent intent2 = new Intent(MineActivity.this,
					AccIncomeActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();

			break;
		case R.id.rlHoldAssets:
			// 持有资产明细
			Intent intent3 = new Intent(MineActivity.this,
					HoldingAssetsActivity.class);
			startActivity(intent3);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();

			break;
		case R.id.rlAccountBalance:
			// 账户余额明细
			Intent intent5 = new Intent(MineActivity.this,
					AccountBalanceActivity.class);
			startActivity(intent5);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();

			break;

		case R.id.llMainPage:
			Intent intent8 = new Intent(MineActivity.this, MainActivity.class);
			startActivity(intent8);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
			break;

		case R.id.llProductList:
			Intent intent9 = new Intent(MineActivity.this,
					ProductListActivity.class);
			startActivity(intent9);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
			break;

		case R.id.llMore:
			Intent intent10 = new Intent(MineActivity.this, MoreActivity.class);
			startActivity(intent10);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 分期信息
	 */
	private void getMineStageInfo() {
		// Without a stored user, no request is sent; the spinner and dialog are still closed so
		// the screen does not stay busy.
		UserModel userModel = CommonMethod.getUserModel(this);
		if (null == userModel) {
			mRefreshLayout.refreshComplete();
			hideLoadingDialog();
			return;
		} else {
			HttpUtils httpUtils = new HttpUtils();
			// Both the socket read timeout and the connection timeout are 5000 ms.
			httpUtils.configSoTimeout(5000);
			httpUtils.configTimeout(5000);
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userModel.getUserId());
				RequestParams params = CommonMethod.getParams(map, this);

				httpUtils.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.QUERYLOANREQUEST, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								hideLoadingDialog();
								mRefreshLayout.refreshComplete();
								// Only timeouts and refused connections, detected by substrings in
								// msg, produce a toast; any other failure is silent.
								if (null != msg
										&& (msg.contains("ConnectTimeoutException")
												|| msg.contains("SocketTimeoutException") || msg
													.contains("HttpHostConnectException"))) {
									Toast.makeText(
											MineActivity.this,
											getResources().getString(
													R.string.net_timeout),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								hideLoadingDialog();
								mRefreshLayout.refreshComplete();
								try {
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									if (jsonObject.optBoolean("bizSucc")) {
										JSONArray jsonArray = jsonObject
												.optJSONArray("loanRequestInfoList");
										// A missing array leaves the current list untouched, while
										// an empty array clears it.
										if (null != jsonArray) {
											MineStageItemModel mineStageItemModel = null;
											// Rows are collected into a temporary list first. If
											// getJSONObject throws partway through, the catch
											// below runs before the shared list is touched, so the
											// old rows stay.
											List<MineStageItemModel> mineStageItemModels = new ArrayList<MineStageItemModel>();
											for (int i = 0; i < jsonArray.length(); i++) {
												mineStageItemModel = new MineStageItemModel();
												JSONObject tempJsonObject = jsonArray
														.getJSONObject(i);
												// Missing fields do not throw: optInt gives 0,
												// optDouble gives NaN and optString gives an empty
												// string.
												mineStageItemModel
														.setCurrentLoan(tempJsonObject
																.optInt("currentLoan"));
												mineStageItemModel
														.setGmtCreated(tempJsonObject
																.optDouble("gmtCreated"));
												mineStageItemModel
														.setLoanAmt(tempJsonObject
																.optInt("loanAmt"));
												mineStageItemModel
														.setLoanLimit(tempJsonObject
																.optInt("loanLimit"));
												mineStageItemModel
														.setLoanPurpose(tempJsonObject
																.optString("loanPurpose"));
												mineStageItemModel
														.setReqNo(tempJsonObject
																.optString("reqNo"));
												mineStageItemModel
														.setState(tempJsonObject
																.optString("state"));

												mineStageItemModels
														.add(mineStageItemModel);
											}
											// Replaces the contents in place and notifies the
											// adapter, because the adapter holds this list's
											// reference.
											list.clear();
											list.addAll(mineStageItemModels);
											myStageListAdapter.notifyDataSetChanged();
										}
									} else {
										String errCode = jsonObject
												.optString("errCode");
										// optString yields an empty string when errCode is absent,
										// so equals cannot throw here. On a forced logout both
										// dialog buttons do the same thing: close the dialog and
										// call logoutAndToHome.
										if (errCode.equals("FORCE_LOG_OUT")) {
											DialogHelper
													.showTitleAndTwoButtonDialog(
															MineActivity.this,
															getResources()
																	.getString(
																			R.string.dialog_title),
															getResources()
																	.getString(
																			R.string.dialog_cancel),
															new NoDoubleClickListener() {
																@Override
																public void onNoDoubleClick(
																		View v) {
																	DialogHelper
																			.dismissTitleAndTwoButtonDialog();
																	logoutAndToHome(MineActivity.this);
																}
															},
															getResources()
																	.getString(
																			R.string.dialog_confim),
															new NoDoubleClickListener() {
																@Override
																public void onNoDoubleClick(
																		View v) {
																	DialogHelper
																			.dismissTitleAndTwoButtonDialog();
																	logoutAndToHome(MineActivity.this);
																}
															});
										} else {
											// Any other business error shows the server's errMsg
											// text.
											Toast.makeText(
													MineActivity.this,
													jsonObject.optString("errMsg"),
													Toast.LENGTH_SHORT).show();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 我的账户信息
	 */
	private void accountIndex() {
		// Same guard as getMineStageInfo: with no stored user it closes the spinner and dialog and
		// sends nothing.
		UserModel userModel = CommonMethod.getUserModel(this);
		if (null == userModel) {
			mRefreshLayout.refreshComplete();
			hideLoadingDialog();
			return;
		} else {
			HttpUtils http = new HttpUtils();
			http.configSoTimeout(5000);
			http.configTimeout(5000);
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userModel.getUserId());
				RequestParams params = CommonMethod.getParams(map, this);

				http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.ACCOUNTINDEX,
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								hideLoadingDialog();
								mRefreshLayout.refreshComplete();
								if (null != msg
										&& (msg.contains("ConnectTimeoutException")
												|| msg.contains("SocketTimeoutException") || msg
													.contains("HttpHostConnectException"))) {
									Toast.makeText(
											MineActivity.this,
											getResources().getString(
													R.string.net_timeout),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// Unlike the installment request, the dialog is closed only after
								// the response has been handled, or in the catch if parsing fails.
								mRefreshLayout.refreshComplete();
								try {
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									if (jsonObject.optBoolean("bizSucc")) {
										// parseAccount both fills the views and caches this whole
										// response for offline use.
										parseAccount(jsonObject);
									} else {
										String errCode = jsonObject
												.optString("errCode");
										if (errCode.equals("FORCE_LOG_OUT")) {
											DialogHelper
													.showTitleAndTwoButtonDialog(
															MineActivity.this,
															getResources()
																	.getString(
																			R.string.dialog_title),
															getResources()
																	.getString(
																			R.string.dialog_cancel),
															new NoDoubleClickListener() {
																@Override
																public void onNoDoubleClick(
																		View v) {
																	DialogHelper
																			.dismissTitleAndTwoButtonDialog();
																	logoutAndToHome(MineActivity.this);
																}
															},
															getResources()
																	.getString(
																			R.string.dialog_confim),
															new NoDoubleClickListener() {
																@Override
																public void onNoDoubleClick(
																		View v) {
																	DialogHelper
																			.dismissTitleAndTwoButtonDialog();
																	logoutAndToHome(MineActivity.this);
																}
															});
										} else {
											Toast.makeText(
													MineActivity.this,
													jsonObject.optString("errMsg"),
													Toast.LENGTH_SHORT).show();
										}
									}
									hideLoadingDialog();
								} catch (Exception e) {
									hideLoadingDialog();
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				hideLoadingDialog();
				e.printStackTrace();
			}
		}
	}

	private void parseAccount(JSONObject jsonObject) {
		// The label is profitDate followed by a fixed suffix, and each amount is shown as the raw
		// string from the response. A missing key shows an empty text instead of throwing.
		mTvDayIncome.setText(jsonObject.optString("profitDate") + "收益(元)");
		mTvDayIncomeValue.setText(jsonObject.optString("datePofit"));
		mTvHoldAssets.setText(jsonObject.optString("holdAmount"));
		mTvAccumulatedIncome.setText(jsonObject.optString("totalProfit"));
		mTvTotalAssets.setText(jsonObject.optString("totalAmount"));
		mTvAccountBalance.setText(jsonObject.optString("accAmount"));

		// The whole object is stored, including bizSucc. onCreate passes a cached copy straight
		// back into this method without checking it again.
		ACache mACache = ACache.get(this);
		mACache.put(MINEMODEL, jsonObject);
	}

	/**
	 * Fetches the unread message count and hands a successful response to parseMessage.
	 */
	private void newMsgCount() {
		UserModel userModel = CommonMethod.getUserModel(this);
		if (null == userModel) {
			hideLoadingDialog();
			mRefreshLayout.refreshComplete();
			return;
		} else {
			HttpUtils http = new HttpUtils();
			http.configSoTimeout(5000);
			http.configTimeout(5000);
			try {
				// The parameter map is null, so no userId is sent. The stored-user check above
				// still stops the request when nobody is signed in.
				RequestParams params = CommonMethod.getParams(null, this);
				http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.MESSAGECOUNT,
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								hideLoadingDialog();
								mRefreshLayout.refreshComplete();
								if (null != msg
										&& (msg.contains("ConnectTimeoutException")
												|| msg.contains("SocketTimeoutException") || msg
													.contains("HttpHostConnectException"))) {
									Toast.makeText(
											MineActivity.this,
											getResources().getString(
													R.string.net_timeout),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								mRefreshLayout.refreshComplete();
								try {
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									if (jsonObject.optBoolean("bizSucc")) {
										// On this normal path the dialog is not closed here; only
										// the catch below and the failure callback close it.
										parseMessage(jsonObject);
									} else {
										Toast.makeText(
												MineActivity.this,
												jsonObject.optString("errMsg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									hideLoadingDialog();
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				mRefreshLayout.refreshComplete();
				hideLoadingDialog();
				e.printStackTrace();
			}
		}
	}

	private void parseMessage(JSONObject jsonObject) {
		// Non-numeric or missing count, for example "", makes parseInt throw, and the catch shows
		// the no-message icon. "3" shows the have-message icon. "0" or a negative number changes
		// nothing and keeps the current icon.
		String count = jsonObject.optString("count");
		try {
			int messageCount = Integer.parseInt(count);
			if (messageCount > 0) {
				mIvMessage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_have_message));
			}
		} catch (Exception e) {
			mIvMessage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_no_message));
		}
		// The response is cached whether or not the count could be parsed.
		ACache mACache = ACache.get(this);
		mACache.put(MESSAGEMODEL, jsonObject);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row taps are ignored while offline, so the details page is opened only when it can load
		// its data.
		if (CommonMethod.isNetworkAvaliable(MineActivity.this)) {
			Intent intent = new Intent(MineActivity.this,
					StagingDetailsActivity.class);
			// The click position indexes the shared list directly, which relies on the list view
			// having no header rows.
			MineStageItemModel mineStageItemModel = list.get(position);
			// putExtra with an object only compiles for Serializable or Parcelable types, so the
			// model travels to the details page as one of these.
			intent.putExtra("detail", mineStageItemModel);

			startActivity(intent);
		}
	}

}
