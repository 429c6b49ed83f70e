/*
 * Shows a paged list of the user's investments awaiting repayment, fetched by POST ten rows at a
 * time and appended to a shared models list that backs a HoldAssetsAdapter. Pull-down clears the
 * list, drops the adapter and resets pageNum to 1 before querying. Pull-up advances pageNum only
 * while the server's next flag is set and pageNum is below totalPages. Each response overwrites
 * pageNum, totalPages and next from the server and stores its time under "PaymentTime" for the
 * refresh subtitle, while a failure with rows already shown steps pageNum back. Tapping a row
 * opens PaymentPlanActivity with that row's fund code and invest number.
 */
package com.dz.financing.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.adapter.HoldAssetsAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.HoldAssetsModel;
import com.dz.financing.models.UserModel;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.NoDoubleClickListener;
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

public class PaymentActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.lv)
	private PullToRefreshListView mLv;
	@ViewInject(R.id.ivNoData)
	private ImageView mIvNoData;
	private HoldAssetsAdapter adapter;
	/**
	 * One-based page to request; raised before a pull-up query, replaced by the server's pageNum
	 * on success, and lowered again when a later page fails.
	 */
	private int pageNum = 1;
	/**
	 * Page count last reported by the server; it stays 0 until the first successful response, so
	 * pull-up only closes the refresh view before then.
	 */
	private int totalPages;
	/**
	 * Rows from every loaded page in order; the adapter is built on this same list reference,
	 * which is why pull-down swaps in a new list and drops the adapter together.
	 */
	private List<HoldAssetsModel> models = new ArrayList<HoldAssetsModel>();
	/**
	 * Server flag that more pages exist; false until the first successful load, which also blocks
	 * pull-up.
	 */
	private boolean next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		ViewUtils.inject(this);
		this.mLv.setShowViewWhileRefreshing(true);
		// BOTH enables the pull-down (reload) and pull-up (next page) gestures handled below.
		this.mLv.setMode(PullToRefreshBase.Mode.BOTH);
		this.mLv.setOnItemClickListener(this);
		this.mLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Shows the time saved by the last successful response as the subtitle before
				// reloading.
				if(CommonMethod.getData("PaymentTime", null, PaymentActivity.this) != null){
					mLv.setSubText(getResources().getString(R.string.recent_update)+CommonMethod.getData("PaymentTime", null, PaymentActivity.this));
				}
				if(CommonMethod.isNetworkAvaliable(PaymentActivity.this)){
					showLoadingDialog(R.string.loading, PaymentActivity.this);
					// Setting adapter to null makes the next onSuccess build a new adapter bound
					// to this new list instead of notifying the old one.
					models = new ArrayList<HoldAssetsModel>();
					if(adapter != null){
						adapter.notifyDataSetChanged();
						adapter = null;
					}
					pageNum = 1;
					investRepaidQuery();
				}else{
					// Even without a network the refresh header is closed, otherwise its spinner
					// would stay open.
					hideRefreshView(mLv);
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(models != null && next){
					// Example: with totalPages 3 and pageNum 2 this requests page 3; at pageNum 3
					// it only closes the refresh view.
					if(pageNum < totalPages){
						if(CommonMethod.isNetworkAvaliable(PaymentActivity.this)){
							pageNum += 1;
							showLoadingDialog(R.string.loading, PaymentActivity.this);
							investRepaidQuery();
						}else{
							hideRefreshView(mLv);
						}
					}else{
						hideRefreshView(mLv);
					}
				}else{
					hideRefreshView(mLv);
				}
			}
		});
		// First load on opening; without a network the list is hidden and the no-data image shown
		// instead.
		if(CommonMethod.isNetworkAvaliable(this)){
			showLoadingDialog(R.string.loading, this);
			investRepaidQuery();
		}else{
			mIvNoData.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns by explicitly starting HoldingAssetsActivity with a left-to-right slide, then
	 * finishing this screen.
	 */
	private void backEvent(){
		startActivity(new Intent(this, HoldingAssetsActivity.class));
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through backEvent so it behaves like the back icon.
		if(keyCode==KeyEvent.KEYCODE_BACK){  
            backEvent();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
	@OnClick({R.id.ivBack})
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
	 * Ends the pull-to-refresh state 500 ms after the call by posting onRefreshComplete through a
	 * Handler on the calling thread's looper.
	 */
	public void hideRefreshView(final PullToRefreshListView listView) {
		Handler handler = new Handler();
		final Runnable r = new Runnable() {
			public void run() {
				listView.onRefreshComplete();
			}
		};
		handler.postDelayed(r, 500);
	}
	
	/**
	 * Posts userId, pageNum and a fixed pageSize of 10; with no stored user it only closes the
	 * refresh view and loading dialog and sends nothing.
	 */
	private void investRepaidQuery() {
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if(userModel == null){
				hideRefreshView(mLv);
				hideLoadingDialog();
			}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userModel.getUserId());
				map.put("pageNum", String.valueOf(pageNum));
				map.put("pageSize", "10");
				RequestParams params = CommonMethod.getParams(map, this);
				http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.INVESTREPAIDQUERY, params,
						new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						hideLoadingDialog();
						hideRefreshView(mLv);
						// With no rows loaded the list is replaced by the no-data image; otherwise
						// the pull-up increment is undone, e.g. a failed page 3 sets pageNum back
						// to 2 so the next pull-up retries page 3.
						if(models.size() == 0){
							mIvNoData.setVisibility(View.VISIBLE);
							mLv.setVisibility(View.GONE);
						}else{
							pageNum--;
						}
						// Only a connect timeout, detected by its text in the message, produces a
						// toast; other failures are silent.
						if(arg1 != null && arg1.contains("ConnectTimeoutException")){
							Toast.makeText(PaymentActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override 
					public void onSuccess(ResponseInfo<String> arg0) {
						hideRefreshView(mLv);
						hideLoadingDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String mTime = jsonObject.optString("time");
							// The response time is stored before bizSucc is checked, so failed
							// business responses also update the subtitle.
							CommonMethod.saveData("PaymentTime", mTime, PaymentActivity.this);
							if(CommonMethod.getData("PaymentTime", null, PaymentActivity.this) != null){
								mLv.setSubText(getResources().getString(R.string.recent_update)+CommonMethod.getData("PaymentTime", null, PaymentActivity.this));
							}
							if(jsonObject.optBoolean("bizSucc")){
								totalPages = jsonObject.optInt("totalPages");
								// The server's page number replaces the local one, keeping the
								// pull-up check in line with what was actually returned.
								pageNum = jsonObject.optInt("pageNum");
								next = jsonObject.optBoolean("next");
								JSONArray jArray_listObject = jsonObject.optJSONArray("listObject");
								if(jArray_listObject != null){
									int mLength = jArray_listObject.length();
									for (int i = 0; i < mLength; i++) {
										JSONObject itemObject = jArray_listObject.optJSONObject(i);
										// Null entries in the array are skipped rather than added
										// as empty rows.
										if(itemObject != null){
											HoldAssetsModel model = new HoldAssetsModel();
											model.setState(itemObject.optString("state"));
											model.setProdTitle(itemObject.optString("prodTitle"));
											model.setEffectStartTime(itemObject.optString("effectStartTime"));
											model.setEffectEndTime(itemObject.optString("effectEndTime"));
											model.setRecentReturnDate(itemObject.optString("recentReturnDate"));
											model.setProdYearRate(itemObject.optString("prodYearRate"));
											model.setAmount(itemObject.optString("amount"));
											model.setUnSettlementProfit(itemObject.optString("unSettlementProfit"));
											model.setWaitReturn(itemObject.optString("waitReturn"));
											model.setHasReturnPrincdipal(itemObject.optString("hasReturnPrincdipal"));
											model.setStateStr(itemObject.optString("stateStr"));
											model.setFundCode(itemObject.optString("fundCode"));
											model.setInvestNo(itemObject.optString("investNo"));
											models.add(model);
										}
									}
									// The first page creates the adapter on models; later pages
									// have already been appended to that same list and only need a
									// notify.
									if(adapter == null){
										adapter = new HoldAssetsAdapter(PaymentActivity.this, models);
										mLv.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
								}else{
									// A successful response without a listObject array hides the
									// whole list, even if earlier pages are on screen.
									mIvNoData.setVisibility(View.VISIBLE);
									mLv.setVisibility(View.GONE);
								}
							}else{
								hideLoadingDialog();
								mIvNoData.setVisibility(View.VISIBLE);
								mLv.setVisibility(View.GONE);
								// FORCE_LOG_OUT shows a two-button dialog where either button
								// dismisses it and logs out; any other error shows the server's
								// errMsg.
								if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
									DialogHelper.showTitleAndTwoButtonDialog(
											PaymentActivity.this,
											getResources().getString(
													R.string.dialog_title),
											getResources().getString(
													R.string.dialog_cancel),
											new NoDoubleClickListener() {
												@Override
												public void onNoDoubleClick(
														View v) {
													DialogHelper.dismissTitleAndTwoButtonDialog();
													logoutAndToHome(PaymentActivity.this);
												}
											},
											getResources().getString(
													R.string.dialog_confim),
											new NoDoubleClickListener() {
												@Override
												public void onNoDoubleClick(
														View v) {
													DialogHelper.dismissTitleAndTwoButtonDialog();
													logoutAndToHome(PaymentActivity.this);
												}
											});
								}else{
									Toast.makeText(PaymentActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							hideRefreshView(mLv);
							hideLoadingDialog();
							// A parse error is handled like a network failure: no-data image when
							// empty, otherwise pageNum is stepped back.
							if(models.size() == 0){
								mIvNoData.setVisibility(View.VISIBLE);
								mLv.setVisibility(View.GONE);
							}else{
								pageNum--;
							}
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			hideRefreshView(mLv);
			hideLoadingDialog();
			// An exception before the request is sent hides the list regardless of how many rows
			// are loaded.
			mIvNoData.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The row is read through the ListView so it maps the tapped position; any exception,
			// including a failed cast, is only logged and nothing opens.
			HoldAssetsModel model = (HoldAssetsModel) ((ListView)parent).getItemAtPosition(position);
			Intent mIntent = new Intent(this, PaymentPlanActivity.class);
			mIntent.putExtra("FUNDCODE", model.getFundCode());
			mIntent.putExtra("INVESTNO", model.getInvestNo());
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
