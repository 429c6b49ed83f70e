/*
 * Shows the signed-in user's held assets: three totals and a paged list, fetched by POST from the
 * holding-assets endpoint. holdAssetTypeQuery is the only loader. onCreate, the swipe refresh and
 * the pull-up at the list's end each show the loading dialog and call it after setting pageNum.
 * The loader and the listeners share models, adapter, pageNum, totalPages and next. A swipe
 * refresh resets them to page 1, and a pull-up advances one page while the server reports more. A
 * successful response appends rows and updates the totals; a failure or business error with
 * nothing shown switches to the no-data image.
 */
package com.dz.financing.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.adapter.HoldAssetsAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.HoldAssetsModel;
import com.dz.financing.models.UserModel;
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
 * 持有资产类型
 */
public class HoldingAssetsActivity extends BaseActivity {
	
	@ViewInject(R.id.ivNoData)
	private ImageView mIvNoData;
	
	@ViewInject(R.id.refreshLayout)
	private CustomSwipeRefreshLayout mRefreshLayout;
	
	@ViewInject(R.id.lv)
	private PullToRefreshListView mLv;
	
	@ViewInject(R.id.tvTotalAssets)
	private TextView mTvTotalAssets;
	
	@ViewInject(R.id.tvNotSettled)
	private TextView mTvNotSettled;
	
	@ViewInject(R.id.tvWaitPrincipal)
	private TextView mTvWaitPrincipal;
	
	/**
	 * Rows gathered across pages. The adapter is built over this exact list instance, so replacing
	 * the list also requires dropping the adapter.
	 */
	private List<HoldAssetsModel> models = new ArrayList<HoldAssetsModel>();
	
	/**
	 * Null until the first successful response that carries a listObject array, and set back to
	 * null by the swipe refresh.
	 */
	private HoldAssetsAdapter adapter;

	/**
	 * Last page number reported by the server; a pull-up stops once pageNum reaches it.
	 */
	private int totalPages;
	
	/**
	 * 1-based page to request; a successful response overwrites it with the server's pageNum.
	 */
	private int pageNum = 1;
	
	private AlertDialog alert;
	
	/**
	 * Server flag; a pull-up loads more only while this is true.
	 */
	private boolean next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_holding_assets);
		ViewUtils.inject(this);
		mLv.setShowViewWhileRefreshing(true);
		// The list only pulls from its end, which is used for paging; refresh from the top goes
		// through the swipe layout instead.
		mLv.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
		mRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
	            // 刷新数据
				if (CommonMethod.isNetworkAvaliable(HoldingAssetsActivity.this)) {
					showLoadingDialog(R.string.loading, HoldingAssetsActivity.this);
					// A fresh list plus a null adapter makes the next success build a new adapter
					// on page 1, instead of appending to the old rows.
					models = new ArrayList<HoldAssetsModel>();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						adapter = null;
					}
					pageNum = 1;
					holdAssetTypeQuery();
				} else {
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
				// No more data, so only the pull-up indicator is cleared.
				if ((models == null) || !next) {
					hideRefreshView(mLv);
				} else {
					// 加载下一页
					if (pageNum < totalPages) {
						if (CommonMethod.isNetworkAvaliable(HoldingAssetsActivity.this)) {
							// Incremented before the request; onFailure decrements it again when
							// rows are already shown.
							pageNum++;
							showLoadingDialog(R.string.loading, HoldingAssetsActivity.this);
							holdAssetTypeQuery();
						} else {
							hideRefreshView(mLv);
						}
					} else {
						hideRefreshView(mLv);
					}
				}
			}
			
		});

		if (CommonMethod.isNetworkAvaliable(this)) {
			showLoadingDialog(R.string.loading, this);
			holdAssetTypeQuery();
		} else {
			// Offline at start: the no-data image replaces the refresh layout and no request is
			// sent.
			mIvNoData.setVisibility(View.VISIBLE);
			mRefreshLayout.refreshComplete(); 
			mRefreshLayout.setVisibility(View.GONE);
		}
		
	}
	
	public void hideRefreshView(final PullToRefreshListView listView) {
    	// Completes the list's refresh state after 500 ms, posted to a Handler on the calling
    	// thread's looper.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 500);
    }
	
	/**
	 * 处理导航键退出
	 */
	private void backEvent() {
		// Goes back by explicitly starting MineActivity with a slide-back animation, then
		// finishing this screen.
		startActivity(new Intent(HoldingAssetsActivity.this, MineActivity.class));
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key stops the default finish, so backEvent decides where to go.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@OnClick({R.id.ivBack, R.id.ivTip,R.id.rlBackPayment})
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.ivBack://返回
			backEvent();
			break;
			
		case R.id.ivTip:
			showTipDialog();
			break;
		
		case R.id.rlBackPayment://即将回款
			// Opening the upcoming-payments screen also finishes this one.
			startActivity(new Intent(HoldingAssetsActivity.this, PaymentActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;
		}
	}
	
	private void showTipDialog() {
        try {
        	if (HoldingAssetsActivity.this != null && !isFinishing()) {
        		alert = new AlertDialog.Builder(HoldingAssetsActivity.this).create();
    			// The custom layout is set on the window after show(), so it replaces the dialog's
    			// default content; touches outside don't dismiss it, only btnOK does.
    			alert.show();
    			alert.setCanceledOnTouchOutside(false);
    			Window window = alert.getWindow();
    			// Clearing this flag lets the dialog window take soft-keyboard focus.
    			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    			window.setContentView(R.layout.holding_assets_dialog);
    			Button mBtnOK = (Button)window.findViewById(R.id.btnOK);
    			mBtnOK.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (HoldingAssetsActivity.this != null && !isFinishing() && alert != null) {
		        			alert.dismiss();
		        			alert = null;
		        		}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}
	
	/**
	 * 持有资产统计接口
	 */
	private void holdAssetTypeQuery() {
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(HoldingAssetsActivity.this);
			// Without a stored user, no request is sent and the screen switches straight to the
			// no-data state.
			if (userModel == null) {
				mIvNoData.setVisibility(View.VISIBLE);
				mRefreshLayout.refreshComplete(); 
				mRefreshLayout.setVisibility(View.GONE);
				hideRefreshView(mLv);
				hideLoadingDialog();
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userModel.getUserId());
				// Request body is userId plus the page number, wrapped by CommonMethod.getParams.
				map.put("pageNum", String.valueOf(pageNum));
				RequestParams params = CommonMethod.getParams(map, HoldingAssetsActivity.this);
				http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.HOLDASSET, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						hideLoadingDialog();
						hideRefreshView(mLv);
						// With nothing shown yet, the no-data state is used. Otherwise a next-page
						// load failed, and pageNum steps back so the same page is requested again,
						// e.g. 3 back to 2.
						if (models.size() == 0) {
							mIvNoData.setVisibility(View.VISIBLE);
							mRefreshLayout.refreshComplete(); 
							mRefreshLayout.setVisibility(View.GONE);
						} else {
							pageNum--;
						}
						// Only connection timeouts produce a message; other failures are silent
						// apart from the states above.
						if (arg1 != null && arg1.contains("ConnectTimeoutException")) {
							Toast.makeText(HoldingAssetsActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						hideRefreshView(mLv);
						hideLoadingDialog();
						mRefreshLayout.refreshComplete();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String time = jsonObject.optString("time");
							// The server time is stored and then read back for the list's "recent
							// update" sub-text.
							CommonMethod.saveData("HoldingAssetsTime", time, HoldingAssetsActivity.this);
							if(CommonMethod.getData("HoldingAssetsTime", null, HoldingAssetsActivity.this)!=null){
								mLv.setSubText(getResources().getString(R.string.recent_update)+CommonMethod.getData("HoldingAssetsTime", null, HoldingAssetsActivity.this));
							}
							boolean bizSucc = jsonObject.optBoolean("bizSucc");
							if (bizSucc) {
								mTvTotalAssets.setText(jsonObject.optString("totalMoney"));
								mTvWaitPrincipal.setText(jsonObject.optString("principalMoney"));
								mTvNotSettled.setText(jsonObject.optString("profitMoney"));
								// Paging state comes entirely from the response, replacing the
								// local values.
								totalPages = jsonObject.optInt("totalPages");
			        			pageNum = jsonObject.optInt("pageNum");
			        			next = jsonObject.optBoolean("next");
			        			// Each non-null element becomes one model; investNo and fundCode
			        			// are each copied into two setters.
			        			JSONArray array = jsonObject.optJSONArray("listObject");
			        			if (array != null) {
									int l = array.length();
			        				for (int i = 0; i < l; i++) {
										JSONObject json = array.optJSONObject(i);
										if (json != null) {
											HoldAssetsModel model = new HoldAssetsModel();
											model.setState(json.optString("state"));
											model.setProdTitle(json.optString("prodTitle"));
											model.setEffectStartTime(json.optString("effectStartTime"));
											model.setEffectEndTime(json.optString("effectEndTime"));
											model.setRecentReturnDate(json.optString("recentReturnDate"));
											model.setProdYearRate(json.optString("prodYearRate"));
											model.setAmount(json.optString("amount"));
											model.setUnSettlementProfit(json.optString("unSettlementProfit"));
											model.setWaitReturn(json.optString("waitReturn"));
											model.setHasReturnPrincdipal(json.optString("hasReturnPrincdipal"));
											model.setStateStr(json.optString("stateStr"));
											model.setFundCode(json.optString("fundCode"));
											model.setInvestNo(json.optString("investNo"));
											model.setInvestno(json.optString("investNo"));
											model.setProdcode(json.optString("fundCode"));
											models.add(model);
										}
			        				}
			        				// The first page binds a new adapter to models. Later pages
			        				// were appended to that same list, so notifying is enough.
			        				// With no array, the list is left as it was.
			        				if (adapter == null) {
			        					adapter = new HoldAssetsAdapter(HoldingAssetsActivity.this, models);
										mLv.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
			        			}
							} else {
								hideRefreshView(mLv);
								hideLoadingDialog();
								mIvNoData.setVisibility(View.VISIBLE);
								mRefreshLayout.refreshComplete(); 
								mRefreshLayout.setVisibility(View.GONE);
								// On FORCE_LOG_OUT both dialog buttons log out and return home;
								// any other error shows errMsg.
								if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
									DialogHelper.showTitleAndTwoButtonDialog(HoldingAssetsActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {

										@Override
										public void onNoDoubleClick(View view) {
											DialogHelper.dismissTitleAndTwoButtonDialog();
											logoutAndToHome(HoldingAssetsActivity.this);
										}
									}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {

										@Override
										public void onNoDoubleClick(View view) {
											DialogHelper.dismissTitleAndTwoButtonDialog();
											logoutAndToHome(HoldingAssetsActivity.this);
										}
									});//退出登录
								} else {
									Toast.makeText(HoldingAssetsActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							// Any parse or rendering exception falls back to the no-data state.
							hideRefreshView(mLv);
							hideLoadingDialog();
							mIvNoData.setVisibility(View.VISIBLE);
							mRefreshLayout.refreshComplete(); 
							mRefreshLayout.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}
					
				});
			}
		} catch (Exception e) {
			// Exceptions raised while building or sending the request lead to the same no-data
			// state.
			hideRefreshView(mLv);
			hideLoadingDialog();
			mIvNoData.setVisibility(View.VISIBLE);
			mRefreshLayout.refreshComplete(); 
			mRefreshLayout.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

}
