/*
 * Shows the account balance screen, with three paged transaction lists (all, income, spending)
 * picked by a spinner, and sends the recharge and withdraw buttons through a server precheck. The
 * field type selects the active list. accountBalance posts type, userId and that list's page
 * number; its callback updates the list's page counters, appends the returned rows and creates or
 * notifies the list's adapter. Pulling up on the list raises the active page number and calls
 * accountBalance again, while the swipe refresh first resets the active list to page 1.
 * securityPreCheck sends request code 4 or 5 and, from the reply's bizSucc and pageCode, opens
 * recharge, withdrawal or a setup screen, or shows a support dialog.
 */
package com.dz.financing.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.account.AddBankActivity;
import com.dz.financing.account.NameAuthActivity;
import com.dz.financing.account.PayPwdActivity;
import com.dz.financing.adapter.AccountBalanceAdapter;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.AccountBalanceListModel;
import com.dz.financing.models.AccountBalanceModel;
import com.dz.financing.models.UserModel;
import com.dz.financing.recharge.RechargeActivity;
import com.dz.financing.spinner.NiceSpinner;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.CustomSwipeRefreshLayout;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.NoDoubleClickListener;
import com.dz.financing.withdraw.WithDrawActivity;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountBalanceActivity extends BaseActivity{
	@ViewInject(R.id.rlTitle)
	private RelativeLayout mRlTitle;
	@ViewInject(R.id.spinnerAccount)
	private NiceSpinner mSpinnerAccount;
	@ViewInject(R.id.tvBalance)
	private TextView mTvBalance;
	@ViewInject(R.id.tvBalanceWithDraw)
	private TextView mTvBalanceWithDraw;
	@ViewInject(R.id.lvBalance)
	private PullToRefreshListView mLvBalance;
	@ViewInject(R.id.ivNoData)
	private ImageView mIvNoData;
	@ViewInject(R.id.refreshLayout)
	private CustomSwipeRefreshLayout mRefreshLayout;
	
	/**
	 * Adapters are created on the first successful load of each list. Null means the list has not
	 * been loaded yet or was reset by a refresh, and the spinner handler uses that to decide
	 * whether to send a request or simply reattach.
	 */
	private AccountBalanceAdapter allAdapter;
	/**
	 * Rebuilt on every successful reply. Only the "ALL" branch copies its available and withdraw
	 * amounts into the header views.
	 */
	private AccountBalanceModel accountBalanceModel;
	
	/**
	 * Both the request type sent to the server and the key that picks which list's state is read
	 * and written: "ALL", "I" for income, "O" for spending. The spinner listener sets it to one of
	 * these three values.
	 */
	private String type="ALL";
	/**
	 * Page numbers start at 1. A pull-up increments them before the request, and a successful
	 * reply overwrites them with the server's pageNum.
	 */
	private int allPageNum=1,incomePageNum=1,spendPageNum=1;
	/**
	 * These stay 0 until the first reply for that list arrives. Pull-up needs pageNum <
	 * totalPages, so for example pageNum 1 with totalPages 3 lets pull-up fetch pages 2 and then
	 * 3, and after that it only closes the indicator.
	 */
	private int allTotalPages,incomeTotalPages,spendTotalPages;
	/**
	 * Copied from the reply's "next" field. A false value blocks pull-up even when the page counts
	 * would allow another page.
	 */
	private boolean allNext=true,incomeNext=true,spendNext=true;

	/**
	 * Each list is appended to by the response callback and handed to its adapter, so
	 * notifyDataSetChanged shows the new rows. A refresh replaces the list object and drops the
	 * adapter, so that a new adapter binds to the new list.
	 */
	private List<AccountBalanceListModel> allModels = new ArrayList<AccountBalanceListModel>();    //全部
	private AccountBalanceAdapter incomeAdapter;
	private List<AccountBalanceListModel> incomeModels = new ArrayList<AccountBalanceListModel>();    //收入
	private AccountBalanceAdapter spendAdapter;
	private List<AccountBalanceListModel> spendModels = new ArrayList<AccountBalanceListModel>();   //支出
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_balance);
		ViewUtils.inject(this);
		
		// Spinner positions 0, 1 and 2 map to types "ALL", "I" and "O" in the selection listener
		// below.
		List<String> dataset = new LinkedList<>(Arrays.asList("账户余额", "收入明细", "支出明细"));
		mSpinnerAccount.attachDataSource(dataset);
		// Only pulling from the end is enabled, so this list's gesture loads the next page;
		// refreshing from the top is handled by mRefreshLayout.
		mLvBalance.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		mRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Shows the last update time, saved from the previous reply's "time" field, before
				// reloading.
				if(CommonMethod.getData("AccountBalanceTime", null, AccountBalanceActivity.this)!=null){
					mLvBalance.setSubText(getResources().getString(R.string.recent_update)+CommonMethod.getData("AccountBalanceTime", null, AccountBalanceActivity.this));
				}
				
				if(CommonMethod.isNetworkAvaliable(AccountBalanceActivity.this)){
					showLoadingDialog(R.string.loading, AccountBalanceActivity.this);
					// Resets only the active list: a fresh empty list, the old adapter notified
					// and discarded, and the page set back to 1. The callback then builds a new
					// adapter on the new list instead of appending to the old rows.
					if(type.equals("ALL")){
						allModels = new ArrayList<AccountBalanceListModel>();
						if(allAdapter!=null){
							allAdapter.notifyDataSetChanged();
							allAdapter=null;
						}
						allPageNum=1;
					}else if(type.equals("I")){
						incomeModels = new ArrayList<AccountBalanceListModel>();
						if(incomeAdapter!=null){
							incomeAdapter.notifyDataSetChanged();
							incomeAdapter=null;
						}
						incomePageNum=1;
					}else if(type.equals("O")){
						spendModels = new ArrayList<AccountBalanceListModel>();
						if(spendAdapter!=null){
							spendAdapter.notifyDataSetChanged();
							spendAdapter=null;
						}
						spendPageNum=1;
					}else{
						hideRefreshView(mLvBalance);
					}
					accountBalance();
				}else{
					// Offline: only the swipe indicator is stopped; the lists already loaded are
					// kept.
					mRefreshLayout.refreshComplete();
				}
			}
		});
		
		mSpinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// If the chosen list already has an adapter, it is reattached and the empty image
				// is toggled by the list's size, with no request. Otherwise the list is fetched at
				// its current page number. The balance header is shown only for position 0.
				switch (position) {
				case 0:
					type="ALL";
					mRlTitle.setVisibility(View.VISIBLE);
					if(allAdapter!=null&&allModels!=null){
						mLvBalance.setAdapter(allAdapter);
						mIvNoData.setVisibility(allModels.size()>0?View.GONE:View.VISIBLE);
						mLvBalance.setVisibility(allModels.size()>0?View.VISIBLE:View.GONE);
					}else{
						if(!CommonMethod.isNetworkAvaliable(AccountBalanceActivity.this)){
							mRefreshLayout.refreshComplete();
						}else{
							showLoadingDialog(R.string.loading, AccountBalanceActivity.this);
							accountBalance();
						}
					}
					break;
				case 1:
					type="I";
					mRlTitle.setVisibility(View.GONE);
					if(incomeAdapter!=null&&incomeModels!=null){
						mLvBalance.setAdapter(incomeAdapter);
						mIvNoData.setVisibility(incomeModels.size()>0?View.GONE:View.VISIBLE);
						mLvBalance.setVisibility(incomeModels.size()>0?View.VISIBLE:View.GONE);
					}else{
						if(!CommonMethod.isNetworkAvaliable(AccountBalanceActivity.this)){
							mRefreshLayout.refreshComplete();
						}else{
							showLoadingDialog(R.string.loading, AccountBalanceActivity.this);
							accountBalance();
						}
					}
					break;
				case 2:
					type="O";
					mRlTitle.setVisibility(View.GONE);
					if(spendAdapter!=null&&spendModels!=null){
						mLvBalance.setAdapter(spendAdapter);
						mIvNoData.setVisibility(spendModels.size()>0?View.GONE:View.VISIBLE);
						mLvBalance.setVisibility(spendModels.size()>0?View.VISIBLE:View.GONE);
					}else{
						if(!CommonMethod.isNetworkAvaliable(AccountBalanceActivity.this)){
							mRefreshLayout.refreshComplete();
						}else{
							showLoadingDialog(R.string.loading, AccountBalanceActivity.this);
							accountBalance();
						}
						
					}
					break;

				default:
					type="ALL";
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Pull-down is left empty because the list's mode only allows pulling from the end.
		mLvBalance.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A next page is fetched only when the active list exists, the server's next flag
				// is true and pageNum is below totalPages. Every other case just closes the pull
				// indicator through hideRefreshView.
				if(type.equals("ALL")){
					if(allModels!=null&&allNext){
						if(allPageNum<allTotalPages){
							if(CommonMethod.isNetworkAvaliable(AccountBalanceActivity.this)){
								// Incremented before the request because accountBalance reads the
								// page number from this field when it builds its parameters.
								allPageNum++;
								showLoadingDialog(R.string.loading, AccountBalanceActivity.this);
								accountBalance();
							}else{
								hideRefreshView(mLvBalance);
							}
						}else{
							hideRefreshView(mLvBalance);
						}
					}else{
						hideRefreshView(mLvBalance);
					}
				}else if(type.equals("I")){
					if(incomeModels!=null&&incomeNext){
						if(incomePageNum<incomeTotalPages){
							if(CommonMethod.isNetworkAvaliable(AccountBalanceActivity.this)){
								incomePageNum++;
								showLoadingDialog(R.string.loading, AccountBalanceActivity.this);
								accountBalance();
							}else{
								hideRefreshView(mLvBalance);
							}
						}else{
							hideRefreshView(mLvBalance);
						}
					}else{
						hideRefreshView(mLvBalance);
					}
				}else if(type.equals("O")){
					if(spendModels!=null&&spendNext){
						if(spendPageNum<spendTotalPages){
							if(CommonMethod.isNetworkAvaliable(AccountBalanceActivity.this)){
								spendPageNum++;
								showLoadingDialog(R.string.loading, AccountBalanceActivity.this);
								accountBalance();
							}else{
								hideRefreshView(mLvBalance);
							}
						}else{
							hideRefreshView(mLvBalance);
						}
					}else{
						hideRefreshView(mLvBalance);
					}
				}
			}
		});
		
		// Initial load of the "ALL" list. When offline, the empty-data image is shown instead of
		// the list.
		if(CommonMethod.isNetworkAvaliable(AccountBalanceActivity.this)){
			showLoadingDialog(R.string.loading, AccountBalanceActivity.this);
			accountBalance();
		}else{
			mIvNoData.setVisibility(View.VISIBLE);
			mLvBalance.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts onRefreshComplete to run 500 ms later on a Handler bound to the calling thread's
	 * looper. It is used on every path that ends a pull-up, including the request callbacks.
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
	 * Explicitly starts MineActivity with a left slide and finishes this screen. The back key and
	 * the ivBack button both come through here.
	 */
	private void backEvent() {
		startActivity(new Intent(AccountBalanceActivity.this,MineActivity.class));
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish does not run in addition to
		// backEvent.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Withdraw and recharge both go through securityPreCheck, with codes 5 and 4. When offline, a
	 * tap does nothing and shows no message.
	 */
	@OnClick({R.id.ivBack,R.id.btnWithdraw,R.id.btnRecharge})
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			backEvent();
			break;
		
		case R.id.btnWithdraw:  //提现
			if (CommonMethod.isNetworkAvaliable(this)) {
				showLoadingDialog(R.string.loading, this);
				securityPreCheck(5);
			}
			break;

		case R.id.btnRecharge:  //充值
			if (CommonMethod.isNetworkAvaliable(this)) {
				showLoadingDialog(R.string.loading, this);
				securityPreCheck(4);
			}
			break;
			
		default:
			break;
		}
	}
	
	//获取账户余额
	private void accountBalance() {
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(AccountBalanceActivity.this);
			// With no stored user, every loading indicator is closed and the empty state is shown
			// without sending a request.
			if (userModel == null) {
				hideRefreshView(mLvBalance);
				hideLoadingDialog();
				mIvNoData.setVisibility(View.VISIBLE);
				mLvBalance.setVisibility(View.GONE);
				mRefreshLayout.refreshComplete();
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", type);
			map.put("userId", userModel.getUserId());
			// The page number comes from the active list's counter. The callback reads type again
			// when the reply arrives, rather than the value sent here.
			if(type.equals("ALL")){
				map.put("pageNum", String.valueOf(allPageNum));
			}else if(type.equals("I")){
				map.put("pageNum", String.valueOf(incomePageNum));
			}else if(type.equals("O")){
				map.put("pageNum", String.valueOf(spendPageNum));
			}

			RequestParams params = CommonMethod.getParams(map, AccountBalanceActivity.this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.ACCOUNTBALANCE, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String s) {
					hideLoadingDialog();
					hideRefreshView(mLvBalance);
					mIvNoData.setVisibility(View.VISIBLE);
					mLvBalance.setVisibility(View.GONE);
					mRefreshLayout.refreshComplete();
					if (s != null && s.contains("ConnectTimeoutException")) {
						Toast.makeText(AccountBalanceActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					hideLoadingDialog();
					hideRefreshView(mLvBalance);
					mRefreshLayout.refreshComplete();
					try {
						JSONObject jsonObject = new JSONObject(arg0.result);
						// The time is saved and shown as the list's subtext before bizSucc is
						// checked, so it updates even when the reply reports an error.
						String time = jsonObject.optString("time");
						CommonMethod.saveData("AccountBalanceTime", time,
								AccountBalanceActivity.this);
						if (CommonMethod.getData("AccountBalanceTime", null,
								AccountBalanceActivity.this) != null) {
							mLvBalance.setSubText(getResources().getString(
									R.string.recent_update)
									+ CommonMethod.getData(
											"AccountBalanceTime", null,
											AccountBalanceActivity.this));
						}
						if (jsonObject.optBoolean("bizSucc")) {
							accountBalanceModel = new AccountBalanceModel();
							accountBalanceModel.setBalance(jsonObject.optString("balance"));
							accountBalanceModel.setAvailAmount(jsonObject.optString("availAmount"));
							accountBalanceModel.setAvailWithdrawAmount(jsonObject.optString("availWithdrawAmount"));
							accountBalanceModel.setWithdrawAmount(jsonObject.optString("withdrawAmount"));
							accountBalanceModel.setImpawnAmount(jsonObject.optString("impawnAmount"));
							accountBalanceModel.setTotalInAmount(jsonObject.optString("totalInAmount"));
							accountBalanceModel.setTotalOutAmount(jsonObject.optString("totalOutAmount"));
							accountBalanceModel.setBalanceDef(jsonObject.optString("balanceDef"));
							accountBalanceModel.setHasImpawn(jsonObject.optString("hasImpawn"));
							accountBalanceModel.setAvailWithdrawAmtTip(jsonObject.optString("availWithdrawAmtTip"));
							accountBalanceModel.setImpawnAmtTip(jsonObject.optString("impawnAmtTip"));
							accountBalanceModel.setTotalFreezeAmount(jsonObject.optString("totalFreezeAmount"));

							// Only "ALL" shows the header with available and withdraw amounts. The
							// paging fields are overwritten with the server's values; optInt gives
							// 0 when a field is missing, which makes pageNum < totalPages false
							// and stops further pull-ups.
							if(type.equals("ALL")){
								mRlTitle.setVisibility(View.VISIBLE);
								mTvBalance.setText(accountBalanceModel.getAvailAmount());
								mTvBalanceWithDraw.setText(accountBalanceModel.getWithdrawAmount());
								
								allTotalPages=jsonObject.optInt("totalPages");
								allPageNum = jsonObject.optInt("pageNum");		
								allNext=jsonObject.optBoolean("next");
							}else if(type.equals("I")){
								mRlTitle.setVisibility(View.GONE);
								
								incomeTotalPages=jsonObject.optInt("totalPages");
								incomePageNum = jsonObject.optInt("pageNum");
								incomeNext=jsonObject.optBoolean("next");
							}else if(type.equals("O")){
								mRlTitle.setVisibility(View.GONE);
								
								spendTotalPages=jsonObject.optInt("totalPages");
								spendPageNum = jsonObject.optInt("pageNum");	
								spendNext=jsonObject.optBoolean("next");
							}
							
							// A missing "datas" array shows the empty state. A present but empty
							// array adds nothing, and the size check below then shows the empty
							// image.
							JSONArray jsonArray = jsonObject.optJSONArray("datas");
							if (jsonArray != null) {
								mIvNoData.setVisibility(View.GONE);
								mLvBalance.setVisibility(View.VISIBLE);
								int length = jsonArray.length();
								for (int i = 0; i < length; i++) {
									JSONObject tempJsonObject = jsonArray.getJSONObject(i);
									AccountBalanceListModel accountBalanceListModel = new AccountBalanceListModel();
									accountBalanceListModel.setType(tempJsonObject.optString("type"));
									accountBalanceListModel.setDate(tempJsonObject.optString("date"));
									accountBalanceListModel.setMemo(tempJsonObject.optString("memo"));
									accountBalanceListModel.setAmount(tempJsonObject.optString("amount"));
									accountBalanceListModel.setProdName(tempJsonObject.optString("prodName"));
									accountBalanceListModel.setTransName(tempJsonObject.optString("transName"));
									accountBalanceListModel.setBalanceAmt(tempJsonObject.optString("balanceAmt"));
									
									if(type.equals("ALL")){
										allModels.add(accountBalanceListModel);
									}else if(type.equals("I")){
										incomeModels.add(accountBalanceListModel);
									}else if(type.equals("O")){
										spendModels.add(accountBalanceListModel);
									}
								}
								// The first page creates the adapter and attaches it to the list;
								// later pages only notify it. For example, page 1 with 10 rows
								// creates the adapter, and page 2 with 10 more appends them to the
								// same list, so 20 rows are shown after the notify.
								if(type.equals("ALL")){
									if(allModels.size()>0){
										accountBalanceModel.setModels(allModels);
									}else{
										mIvNoData.setVisibility(View.VISIBLE);
										mLvBalance.setVisibility(View.GONE);
									}
									
									if(allAdapter==null){
										allAdapter = new AccountBalanceAdapter(AccountBalanceActivity.this,allModels);	
										mLvBalance.setAdapter(allAdapter);
									}else{
										allAdapter.notifyDataSetChanged();
									}
								}else if(type.equals("I")){
									if(incomeModels.size()>0){
										accountBalanceModel.setModels(incomeModels);
									}else{
										mIvNoData.setVisibility(View.VISIBLE);
										mLvBalance.setVisibility(View.GONE);
									}
									
									if(incomeAdapter==null){
										incomeAdapter = new AccountBalanceAdapter(AccountBalanceActivity.this, incomeModels);	
										mLvBalance.setAdapter(incomeAdapter);
									}else{
										incomeAdapter.notifyDataSetChanged();
									}
								}else if(type.equals("O")){
									if(spendModels.size()>0){
										accountBalanceModel.setModels(spendModels);
									}else{
										mIvNoData.setVisibility(View.VISIBLE);
										mLvBalance.setVisibility(View.GONE);
									}
									
									if(spendAdapter==null){
										spendAdapter = new AccountBalanceAdapter(AccountBalanceActivity.this, spendModels);
										mLvBalance.setAdapter(spendAdapter);
									}else{
										spendAdapter.notifyDataSetChanged();
									}
								}
							}else{
								mIvNoData.setVisibility(View.VISIBLE);
								mLvBalance.setVisibility(View.GONE);
							}
						}else{
							// bizSucc is false: the empty state is shown. FORCE_LOG_OUT opens a
							// two-button dialog where both buttons log out and go home; any other
							// error toasts the server's errMsg.
							mIvNoData.setVisibility(View.VISIBLE);
							mLvBalance.setVisibility(View.GONE);
							
							hideLoadingDialog();
							hideRefreshView(mLvBalance);
							if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
								DialogHelper.showTitleAndTwoButtonDialog(AccountBalanceActivity.this,
										getResources().getString(R.string.dialog_title),
										getResources().getString(R.string.dialog_cancel),
										new NoDoubleClickListener() {
											@Override
											public void onNoDoubleClick(View v) {
												DialogHelper.dismissTitleAndTwoButtonDialog();
												logoutAndToHome(AccountBalanceActivity.this);
											}
										},getResources().getString(R.string.dialog_confim), 
										new NoDoubleClickListener() {
											@Override
											public void onNoDoubleClick(View v) {
												DialogHelper.dismissTitleAndTwoButtonDialog();
												logoutAndToHome(AccountBalanceActivity.this);
											}
										});
							} else {
								Toast.makeText(AccountBalanceActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						// A reply that is not valid JSON, or fails while its rows are read, falls
						// back to the empty state. The pull indicator was already scheduled to
						// close at the start of onSuccess.
						mIvNoData.setVisibility(View.VISIBLE);
						mLvBalance.setVisibility(View.GONE);
						mRefreshLayout.refreshComplete();
						
						hideLoadingDialog();
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// Catches exceptions raised while the request is built or sent, and shows the empty
			// state.
			mIvNoData.setVisibility(View.VISIBLE);
			mLvBalance.setVisibility(View.GONE);
			hideLoadingDialog();
			mRefreshLayout.refreshComplete();
			e.printStackTrace();
		}
	}
	
	//联系客服dialog
	private void showAuthDialog() {
		// Shows a dialog with two buttons: one only dismisses it, the other places a call to the
		// customer service number.
		final AlertDialog mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		// The layout is set on the window after show(), so it replaces the dialog's own content;
		// the buttons are then looked up in that window.
		mDialog.getWindow().setContentView(R.layout.bank_auth_dialog);
		mDialog.getWindow().findViewById(R.id.btnContactLater).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		mDialog.getWindow().findViewById(R.id.btnContactNow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// ACTION_CALL dials directly and needs the CALL_PHONE permission. Any
					// exception from starting it is caught, and the dialog is dismissed either
					// way.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Const.CUSTOMERSERVICEPHONE));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				mDialog.dismiss();
			}
		});
	}
	
	//4:充值；5:提现
	private void securityPreCheck(final int type) {
		// The parameter type shadows the list-type field: 4 means recharge and 5 means withdraw,
		// sent as reqType, which is the only entry put in the map here.
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(AccountBalanceActivity.this);
			// With no stored user, the loading dialog is hidden and nothing is sent.
			if (userModel == null) {
				hideLoadingDialog();
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("reqType", String.valueOf(type));
			RequestParams params = CommonMethod.getParams(map, AccountBalanceActivity.this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.SECURITYPRECHECK, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String s) {
					hideLoadingDialog();
					if (s != null && s.contains("ConnectTimeoutException")) {
						Toast.makeText(AccountBalanceActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					hideLoadingDialog();
					try {
						JSONObject jsonObject = new JSONObject(arg0.result);
						if (jsonObject.optBoolean("bizSucc")) {
							// On success, code 4 opens RechargeActivity with this class name in
							// CLASSNAME, and any other code opens WithDrawActivity with no extra.
							// Both finish this screen.
							if(type==4){
								Intent intent = new Intent(AccountBalanceActivity.this, RechargeActivity.class);
								intent.putExtra("CLASSNAME", AccountBalanceActivity.this.getClass().getName());
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								AccountBalanceActivity.this.finish();
							}else{
								startActivity(new Intent(AccountBalanceActivity.this, WithDrawActivity.class));
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								AccountBalanceActivity.this.finish();
							}
						} else {
							// pageCode chooses the setup screen: "2" opens NameAuthActivity, "5"
							// opens AddBankActivity, "6" opens PayPwdActivity with flag 2, each
							// passing CLASSNAME and finishing this screen. "3" shows the support
							// dialog and stays here. optString returns an empty string when the
							// field is missing, so that case falls through to the error handling.
							String pageCode = jsonObject.optString("pageCode");
							if(pageCode.equals("2")){
								Intent intent = new Intent(AccountBalanceActivity.this, NameAuthActivity.class);
								intent.putExtra("CLASSNAME", AccountBalanceActivity.this.getClass().getName());
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								AccountBalanceActivity.this.finish();
							}else if(pageCode.equals("5")){
								Intent intent = new Intent(AccountBalanceActivity.this, AddBankActivity.class);
								intent.putExtra("CLASSNAME", AccountBalanceActivity.this.getClass().getName());
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								AccountBalanceActivity.this.finish();
							}else if(pageCode.equals("6")){
								Intent intent = new Intent(AccountBalanceActivity.this, PayPwdActivity.class);
								intent.putExtra("CLASSNAME", AccountBalanceActivity.this.getClass().getName());
								intent.putExtra("flag", 2);
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								AccountBalanceActivity.this.finish();
							}else if(pageCode.equals("3")){
								showAuthDialog();
							}else {
								// Same forced-logout handling as in accountBalance: both dialog
								// buttons log out and go home. Any other failure toasts errMsg.
								if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
									DialogHelper.showTitleAndTwoButtonDialog(AccountBalanceActivity.this,
											getResources().getString(R.string.dialog_title),
											getResources().getString(R.string.dialog_cancel),
											new NoDoubleClickListener() {
												@Override
												public void onNoDoubleClick(View v) {
													DialogHelper.dismissTitleAndTwoButtonDialog();
													logoutAndToHome(AccountBalanceActivity.this);
												}
											},getResources().getString(R.string.dialog_confim), 
											new NoDoubleClickListener() {
												@Override
												public void onNoDoubleClick(View v) {
													DialogHelper.dismissTitleAndTwoButtonDialog();
													logoutAndToHome(AccountBalanceActivity.this);
												}
											});
								} else {
									Toast.makeText(AccountBalanceActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (Exception e) {
						// A reply that cannot be parsed only prints the stack trace; the loading
						// dialog was already hidden at the start of onSuccess.
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
