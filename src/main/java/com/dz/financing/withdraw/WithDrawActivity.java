/*
 * Runs the withdrawal screen: on creation it fetches the user's bound bank card and withdrawable
 * balance, then lets the user enter an amount and pay password and submit them. Input watchers
 * keep the amount to two decimal places and enable the submit button only when both fields hold
 * acceptable values. Submission runs a chain of POST requests in which each success callback
 * starts the next: withdrawApply stores the returned order number and calls withdrawConfirm, whose
 * HTML reply replaces the form in a WebView. The loading dialog is shown before a chain starts and
 * hidden at whichever step ends it, by success, business error, failure or exception. The balance
 * fetched by balanceQuery is kept in a field and read by the submit checks.
 */
package com.dz.financing.withdraw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.mine.AccountBalanceActivity;
import com.dz.financing.mine.RecordActivity;
import com.dz.financing.models.UserModel;
import com.dz.financing.utils.AppSafeHelper;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.NoDoubleClickListener;
import com.dz.financing.webview.MyWebViewClient;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithDrawActivity extends BaseActivity {
	@ViewInject(R.id.etAmount)
	private EditText mEtAmount;
	@ViewInject(R.id.etPayPwd)
	private EditText mEtPayPwd;
	@ViewInject(R.id.btnSubmit)
	private Button mBtnSubmit;
	@ViewInject(R.id.svContent)
	private ScrollView mSvContent;
	@ViewInject(R.id.wv)
	private WebView mWv;
	@ViewInject(R.id.tvBankName)
	private TextView mTvBankName;
	@ViewInject(R.id.ivBankLogo)
	private ImageView mIvBankLogo;
	@ViewInject(R.id.tvAvailableAmount)
	private TextView mTvAvailableAmount;
	@ViewInject(R.id.tvBankTip)
	private TextView mTvBankTip;
	@ViewInject(R.id.tvWithdrawTip)
	private TextView mTvWithdrawTip;
	@ViewInject(R.id.tvTip)
	private TextView mTvTip;
	
	/**
	 * Loads the bank logo from a URL into mIvBankLogo; created in onCreate before balanceQuery is
	 * called, so it exists when the first balance reply arrives.
	 */
	private BitmapUtils bitmapUtils;

	/**
	 * Display settings passed with each logo load, set to full ARGB_8888 colour in onCreate.
	 */
	private BitmapDisplayConfig bitmapDisplayConfig;
	
	// 金额
	private String amount;
	
	// 订单号
	private String orderNo;
	
	// 支付密码
	private String payPwd;
	
	/**
	 * Withdrawable balance parsed from the last balanceQuery reply. It stays 0 until one succeeds,
	 * and then the submit checks reject any positive amount as exceeding the balance and an amount
	 * of 0 as wrong.
	 */
	private double availWithdrawAmount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_draw);
		// Injection must follow setContentView, since it fills the @ViewInject fields and binds
		// clickEvent from the inflated layout; every later line relies on those views.
		ViewUtils.inject(this);
		
		if(bitmapUtils == null){
			bitmapUtils = new BitmapUtils(this);
		}
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
		// Allows 30 * 1000 = 30000 ms for reading each logo image.
		bitmapUtils.configDefaultReadTimeout(30 * 1000);
		
		// 监听输入金额，改变提交按钮颜色
		mEtAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Limits the amount to two decimal places. For "12.345" the dot is at index 2 and
				// 6 - 1 - 2 = 3 digits follow, so the text becomes "12.34" with the cursor at the
				// end. Calling setText inside the watcher fires it again with the shorter text,
				// which then passes unchanged.
				if(s.toString().contains(".")) { 
                    if(s.length()-1-s.toString().indexOf(".") > 2) { 
                        s = s.toString().subSequence(0, s.toString().indexOf(".")+3); 
                        mEtAmount.setText(s);
                        mEtAmount.setSelection(s.length()); 
                    } 
                } 
                // A lone "." (after trimming) becomes "0." with the cursor placed after the dot at
                // index 2.
                if(s.toString().trim().substring(0).equals(".")) { 
                    s= "0"+s; 
                    mEtAmount.setText(s);
                    mEtAmount.setSelection(2); 
                } 

                // Blocks further digits after a leading zero. "05" becomes "0" with the cursor
                // after it, while "0.5" is kept because its second character is the dot. The
                // return ends this pass; setText has already rerun the watcher on "0".
                if(s.toString().startsWith("0") 
                        && s.toString().trim().length()>1) { 
                         if(!s.toString().substring(1, 2).equals(".")) { 
                          mEtAmount.setText(s.subSequence(0, 1)); 
                          mEtAmount.setSelection(1); 
                          return; 
                       } 
                } 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit of the amount, including those made by setText above, so
				// the button state matches the final text. The button is enabled only when the
				// amount is not empty and the password length lies between PASSSWORD_MIN_LENGTH
				// and PASSSWORD_MAX_LENGTH inclusive; otherwise it is disabled and grey.
				String temp = s.toString();
				if (TextUtils.isEmpty(temp) || mEtPayPwd.getText().toString().length() < Const.PASSSWORD_MIN_LENGTH || mEtPayPwd.getText().toString().length() > Const.PASSSWORD_MAX_LENGTH) {
					mBtnSubmit.setEnabled(false);
					mBtnSubmit.setBackgroundColor(getResources().getColor(R.color.gray));
				} else {
					mBtnSubmit.setEnabled(true);
					mBtnSubmit.setBackgroundColor(getResources().getColor(R.color.red));
				}
			}
		});
		// 监听支付密码，改变提交按钮颜色
		mEtPayPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirror of the amount watcher, so the button is re-evaluated whichever field
				// changes; both must apply the same rule or the result would depend on which field
				// was edited last.
				String temp = s.toString();
				if (TextUtils.isEmpty(mEtAmount.getText().toString()) || temp.length() < Const.PASSSWORD_MIN_LENGTH || temp.length() > Const.PASSSWORD_MAX_LENGTH) {
					mBtnSubmit.setEnabled(false);
					mBtnSubmit.setBackgroundColor(getResources().getColor(R.color.gray));
				} else {
					mBtnSubmit.setEnabled(true);
					mBtnSubmit.setBackgroundColor(getResources().getColor(R.color.red));
				}
			}
		});
		
		// Without a network no request is made and no loading dialog is shown, so
		// availWithdrawAmount stays 0.
		if(CommonMethod.isNetworkAvaliable(this)){
			showLoadingDialog(R.string.loading,this);
			balanceQuery();
		}
		
		
	}
	
	/**
	 * Returns to AccountBalanceActivity by starting it afresh rather than relying on the back
	 * stack, plays a slide-out-to-right animation, then closes this screen.
	 */
	private void backEvent(){
		startActivity(new Intent(this,AccountBalanceActivity.class));
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to backEvent and consumed by returning true, so it behaves like
		// the on-screen back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * One handler for the back arrow, submit button, record link and all-withdraw link, bound by
	 * ViewUtils.inject in onCreate.
	 */
	@OnClick({R.id.ivBack, R.id.btnSubmit,R.id.tvWithDrawRecord,R.id.tvAllWithdraw})
	
	@SuppressLint("SetJavaScriptEnabled")
	private void clickEvent(View v){
		switch (v.getId()) {
		case R.id.ivBack:
			
			backEvent();
			
			break;
		case R.id.btnSubmit:
			
			if(CommonMethod.isNetworkAvaliable(this)){
				// The raw strings are stored in fields because withdrawApply reads them after this
				// method returns; the amount is sent as typed, not as the parsed number.
				amount = mEtAmount.getText().toString();
				payPwd = mEtPayPwd.getText().toString();
				
				// Only the minimum length is checked here; the maximum is enforced by the watchers
				// keeping the button disabled.
				if(payPwd.length()<Const.PASSSWORD_MIN_LENGTH){
					Toast.makeText(this, getResources().getString(R.string.pay_pwd_rule), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Text that cannot be parsed, such as an empty string, leaves the amount at 0
				// rather than failing, so it is judged by the checks below.
				double withdrawAmount = 0;
				try {
					withdrawAmount = Double.parseDouble(amount);
				} catch (Exception e) {
					
				}
				// Checks run in this order and each stops submission with a toast. Example: with a
				// balance of 0, an amount of 0 passes this check (0 > 0 is false) and hits the
				// zero-balance message, while any larger amount is stopped here first.
				if(withdrawAmount>availWithdrawAmount){
					Toast.makeText(this, getResources().getString(R.string.balance_not_enough), Toast.LENGTH_LONG).show();
					return;
				}
				if(availWithdrawAmount == 0){
					Toast.makeText(this, getResources().getString(R.string.withdraw_amount_wrong), Toast.LENGTH_LONG).show();
					return;
				}else if((availWithdrawAmount < Const.MINWITHDRAWAMOUNT) && (withdrawAmount != availWithdrawAmount)){
					Toast.makeText(this, getResources().getString(R.string.withdraw_all_tip), Toast.LENGTH_SHORT).show();
					return;
				}
				else if(availWithdrawAmount > Const.MINWITHDRAWAMOUNT && withdrawAmount < Const.MINWITHDRAWAMOUNT){
					Toast.makeText(this, getResources().getString(R.string.withdraw_all_tip2), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The dialog opened here stays up through withdrawApply and withdrawConfirm and is
				// hidden by whichever step ends the chain.
				showLoadingDialog(R.string.loading, this);
				withdrawApply();
			}
			
			
			break;
		case R.id.tvWithDrawRecord:
			// Opens the record list with the extra "flag" set to 2, sliding in from the right.
			Intent intent = new Intent(this,RecordActivity.class);
			intent.putExtra("flag", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			
			break;
		case R.id.tvAllWithdraw:
			
			// Copies the displayed balance into the amount field; this passes through the amount
			// watcher, so it is cut to two decimals and enables the button if the password is
			// already acceptable.
			mEtAmount.setText(mTvAvailableAmount.getText());
			
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * 提现前置验证
	 */
	private void preDispatch() {
		// Posts action "withdraw" and buildFlag "1"; on a business success it calls withdrawCheck,
		// which in turn calls balanceQuery, leaving the loading dialog open across the chain. A
		// missing user model ends the call early and hides the dialog.
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if(userModel == null){
				hideLoadingDialog();
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "withdraw");
			map.put("buildFlag", "1");
			RequestParams params = CommonMethod.getParams(map,this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.PREDISPATCH, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					// Every failure hides the dialog, but a toast is shown only when the error
					// message names a connection timeout; other failures end without a message.
					if(arg1!=null&&arg1.contains("ConnectTimeoutException")){
						Toast.makeText(WithDrawActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// optBoolean returns false when bizSucc is absent, so a reply without it
						// is handled as a business error.
						boolean bizSucc = jsonObject.optBoolean("bizSucc");
						if(bizSucc){
							withdrawCheck();
						}else{
							hideLoadingDialog();
							// A FORCE_LOG_OUT error shows a two-button dialog in which both
							// buttons dismiss it and log out to home; any other error toasts the
							// server's errMsg.
							if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")){
								DialogHelper.showTitleAndTwoButtonDialog(WithDrawActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {
									
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(WithDrawActivity.this);
									}
								}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
									
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(WithDrawActivity.this);
									}
								});
							}else{
								Toast.makeText(WithDrawActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						// A reply that is not valid JSON lands here and only hides the dialog.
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
	
	/**
	 * 验证提现
	 */
	private void withdrawCheck() {
		// Posts only the common parameters from CommonMethod.getParams; on a business success it
		// refreshes the form through balanceQuery, which then hides the dialog.
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if(userModel == null){
				hideLoadingDialog();
				return;
			}
			RequestParams params = CommonMethod.getParams(null,this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.WITHDRAWCHECK, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					if(arg1!=null&&arg1.contains("ConnectTimeoutException")){
						Toast.makeText(WithDrawActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						boolean bizSucc = jsonObject.optBoolean("bizSucc");
						if(bizSucc){
							balanceQuery();
						}else{
							hideLoadingDialog();
							if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")){
								DialogHelper.showTitleAndTwoButtonDialog(WithDrawActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {
									
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(WithDrawActivity.this);
									}
								}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
									
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(WithDrawActivity.this);
									}
								});
							}else{
								Toast.makeText(WithDrawActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
							}
						}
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
	
	/**
	 * 余额查询
	 */
	private void balanceQuery() {
		// Fetches the bank card, balance and tips shown on the form; it is the only place
		// availWithdrawAmount is set and the step that closes the dialog on success.
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if(userModel == null){
				hideLoadingDialog();
				return;
			}
			RequestParams params = CommonMethod.getParams(null,this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.BALANCEQUERY, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					if(arg1!=null&&arg1.contains("ConnectTimeoutException")){
						Toast.makeText(WithDrawActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						boolean bizSucc = jsonObject.optBoolean("bizSucc");
						if(bizSucc){
							// The dialog is hidden before the fields are filled, so a parse
							// failure below still leaves no dialog open.
							hideLoadingDialog();
							
							// Bank name and account are shown joined with no separator.
							mTvBankName.setText(jsonObject.optString("bankName")+jsonObject.optString("bankAccount"));
							bitmapUtils.display(mIvBankLogo, jsonObject.optString("bankIconUrl"), bitmapDisplayConfig);
							// 可提现余额
							String availWithdrawAmountString = jsonObject.optString("availWithdrawAmount");
							
							// 可提现余额
							availWithdrawAmount = Double.parseDouble(availWithdrawAmountString);
							
							// Reached only after parseDouble succeeded: a missing or non-numeric
							// availWithdrawAmount throws, and the catch skips this line and the
							// tips, keeping the previous balance.
							mTvAvailableAmount.setText(availWithdrawAmountString);
							
							// Tips are read by fixed position from part2: entries 0, 2 and 3 fill
							// the bank, withdraw and general tip views, and entry 1 is not read.
							// optJSONObject returns null for a missing index, so a shorter array
							// leaves those views unchanged.
							JSONArray array = jsonObject.optJSONArray("part2");
							if(array!=null){
								JSONObject json = array.optJSONObject(0);
								if(json!=null){
									mTvBankTip.setText(json.optString("value"));
								}
								json = array.optJSONObject(2);
								if(json!=null){
									mTvWithdrawTip.setText(json.optString("value"));
								}
								json = array.optJSONObject(3);
								if(json!=null){
									mTvTip.setText(json.optString("value"));
								}
								
							}
							
						}else{
							hideLoadingDialog();
							if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")){
								DialogHelper.showTitleAndTwoButtonDialog(WithDrawActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {
									
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(WithDrawActivity.this);
									}
								}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
									
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(WithDrawActivity.this);
									}
								});
							}else{
								Toast.makeText(WithDrawActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
							}
						}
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
	
	/**
	 * 提现申请
	 */
	private void withdrawApply() {
		// Sends the stored amount and the pay password passed through AppSafeHelper.encode; on
		// success it keeps the returned order number and moves on to withdrawConfirm without
		// hiding the dialog.
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if(userModel == null){
				hideLoadingDialog();
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("amount", amount);
			map.put("paypwd", AppSafeHelper.encode(payPwd));
			RequestParams params = CommonMethod.getParams(map,this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.WITHDRAWAPPLY, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					if(arg1!=null&&arg1.contains("ConnectTimeoutException")){
						Toast.makeText(WithDrawActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						boolean bizSucc = jsonObject.optBoolean("bizSucc");
						if(bizSucc){
							// orderNo must be set before withdrawConfirm runs, since that request
							// sends it.
							orderNo = jsonObject.optString("orderNo");
							withdrawConfirm();
						}else{
							hideLoadingDialog();
							if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")){
								DialogHelper.showTitleAndTwoButtonDialog(WithDrawActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {
									
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(WithDrawActivity.this);
									}
								}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
									
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(WithDrawActivity.this);
									}
								});
							}else{
								Toast.makeText(WithDrawActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
							}
						}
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
	
	/**
	 * 提现信息确认
	 */
	private void withdrawConfirm() {
		HttpUtils http = new HttpUtils();
		// The confirm reply is decoded as GBK, matching the encoding given to loadDataWithBaseURL
		// below.
		http.configResponseTextCharset("GBK");
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if(userModel == null){
				hideLoadingDialog();
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderNo", orderNo);
			RequestParams params = CommonMethod.getParams(map,this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.WIITHDRAWCONFIRM, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					if(arg1!=null&&arg1.contains("ConnectTimeoutException")){
						Toast.makeText(WithDrawActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The reply is treated as an HTML page, not JSON, and is shown on any HTTP
					// success with no bizSucc check.
					hideLoadingDialog();
					try {
						// Hides the form and shows the WebView in its place; JavaScript is left
						// off, page navigation goes to MyWebViewClient, and the view is tagged
						// "accountBalance".
						mWv.setVisibility(View.VISIBLE);
						mSvContent.setVisibility(View.GONE);
						WebSettings settings = mWv.getSettings();
						settings.setJavaScriptEnabled(false);
						mWv.setWebViewClient(new MyWebViewClient(WithDrawActivity.this));
						mWv.setTag("accountBalance");
						// Using Const.ADDRESS as base URL lets relative links and resources in the
						// page resolve against the server address.
						mWv.loadDataWithBaseURL(Const.ADDRESS, responseInfo.result, "text/html", "GBK", null);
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
