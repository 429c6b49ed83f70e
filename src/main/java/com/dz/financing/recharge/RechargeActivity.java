/*
 * Runs the recharge screen: it loads the user's bank card and daily limit, checks the typed
 * amount, and walks a deposit through a chain of server calls that ends in an HTML page shown in
 * the embedded WebView. Each step posts through xUtils HttpUtils and, only on a bizSucc reply,
 * starts the next step from its callback, so the callbacks fix the order. On open the order is
 * fetchdeposit then depositLimit; on submit it is confirmdeposit, preSumbit, the pay password
 * dialog, verifyPwd, submitdeposit, verifyDeposit. The steps share fetchDepositModel, amount and
 * orderNo as fields, and a single loading dialog that the step closing each stretch, or an error
 * branch, hides. The scroll form and the WebView take turns on screen, and the back key first
 * returns from the WebView to the form.
 */
package com.dz.financing.recharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.account.PayPwdActivity;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.mine.AccountBalanceActivity;
import com.dz.financing.mine.RecordActivity;
import com.dz.financing.models.FetchDepositModel;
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

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity {

	/**
	 * Holds the recharge form; it and mWv are toggled so that one is visible while the other is
	 * GONE, and backEvent reads mWv's visibility to decide which one is showing.
	 */
	@ViewInject(R.id.svContent)
	private ScrollView mSvContent;
//	银行名称
	@ViewInject(R.id.tvBankName)
	private TextView mTvBankName;
//	单日限额
	@ViewInject(R.id.tvLimit)
	private TextView mTvLimit;
//	充值金额
	@ViewInject(R.id.etAmount)
	private EditText mEtAmount;
	/**
	 * Enabled and turned red only while the amount field is non-empty and the protocol box is
	 * checked; the amount watcher and the checkbox listener both apply this rule, each reading the
	 * other control's current state.
	 */
	@ViewInject(R.id.btnSubmit)
	private Button mBtnSubmit;
//	银行logo
	@ViewInject(R.id.ivBankLogo)
	private ImageView mIvBankLogo;
//	支付协议
	@ViewInject(R.id.cbProtocol)
	private CheckBox mCbProtocol;
//	支付协议
	@ViewInject(R.id.tvProtocol)
	private TextView mTvProtocol;
	/**
	 * Shows either the protocol page loaded by URL from the protocol click or the HTML body
	 * returned by verifyDeposit; while it is visible the back key hides it instead of leaving the
	 * screen.
	 */
	@ViewInject(R.id.wv)
	private WebView mWv;
	/**
	 * Stays null until fetchdeposit gets a bizSucc reply; until then the protocol click does
	 * nothing, and confirmdeposit and the steps after it return early after hiding the loading
	 * dialog.
	 */
	private FetchDepositModel fetchDepositModel = null;
//	充值金额
	private String amount;
	@ViewInject(R.id.rlProtocol)
	private RelativeLayout mRlProtocol;
	@ViewInject(R.id.rlLimit)
	private RelativeLayout mRlLimit;
	/**
	 * Order number from the confirmdeposit reply; preSumbit, submitdeposit and verifyDeposit send
	 * it back so each step refers to the same deposit. A new submit overwrites it.
	 */
	private String orderNo;
	
//	dialog
	private AlertDialog alert;
	/**
	 * Views of the pay password dialog, looked up again from the dialog window each time
	 * inputPayPwdDialog builds a new dialog.
	 */
	private EditText mEtPayPwd;
	private ImageView mIvClear;
	private Button mBtnCancel;
	private Button mBtnOK;
	private TextView mTvForgotPwd;
	/**
	 * Loads the bank logo from bankImgUrl into mIvBankLogo, using the display config set up in
	 * onCreate.
	 */
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig bitmapDisplayConfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// Fills every @ViewInject field and binds the @OnClick handler; it must run after
		// setContentView so the ids resolve, and before the listeners below touch any view.
		ViewUtils.inject(this);
		
		// The field is null on a fresh instance, so a new BitmapUtils is built here; 30*1000 gives
		// a 30000 ms read timeout for logo downloads.
		if (bitmapUtils == null)
		{
			bitmapUtils = new BitmapUtils(this);
		}
		bitmapDisplayConfig = new BitmapDisplayConfig();
		// Decodes the logo at four bytes per pixel, keeping its alpha channel.
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
		bitmapUtils.configDefaultReadTimeout(30*1000);
		
		// Keeps the amount a plain decimal with at most two fraction digits. Each setText below
		// fires this watcher again with the corrected text, which then passes every check, so the
		// cycle stops after one round.
		mEtAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				if(s.toString().contains(".")){   
		            // Counts digits after the dot and cuts to two: for "12.345" the dot is at 2, 6
		            // - 1 - 2 = 3 > 2, so the text becomes its first 2 + 3 = 5 chars, "12.34",
		            // with the cursor moved to the end.
		            if(s.length() - 1 - s.toString().indexOf(".") > 2){   
		                    s = s.toString().subSequence(0, s.toString().indexOf(".")+3);
		                    mEtAmount.setText(s);
		                    mEtAmount.setSelection(s.length());
		             }   
			    }
				// A lone "." typed first becomes "0." with the cursor placed after the dot at
				// position 2.
				if(s.toString().trim().substring(0).equals(".")){   
			        s = "0"+s;   
			        mEtAmount.setText(s);
			        mEtAmount.setSelection(2);   
			    }
			    // A leading zero may only be followed by a dot: "05" fails the check on its second
			    // char and is cut back to "0", while "0." and "0.5" are left alone.
			    if(s.toString().startsWith("0") && s.toString().trim().length()>1 && !(s.toString().substring(1, 2).equals("."))){
			    	mEtAmount.setText(s.subSequence(0, 1));
			    	mEtAmount.setSelection(1);
			    }
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable edt) {
				// Runs after each edit, including the corrections above, so the button state
				// follows the final text.
				String temp = edt.toString();
				if (TextUtils.isEmpty(temp) || !mCbProtocol.isChecked())
				{
					mBtnSubmit.setEnabled(false);
					mBtnSubmit.setBackgroundColor(getResources().getColor(R.color.gray));
				} else {
					mBtnSubmit.setEnabled(true);
					mBtnSubmit.setBackgroundColor(getResources().getColor(R.color.red));
				}
			}
		});
		
		// Applies the watcher's rule from the checkbox side, so ticking or unticking the protocol
		// updates the button without any edit to the amount.
		mCbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked || TextUtils.isEmpty(mEtAmount.getText().toString()))
				{
					mBtnSubmit.setEnabled(false);
					mBtnSubmit.setBackgroundColor(getResources().getColor(R.color.gray));
				} else {
					mBtnSubmit.setEnabled(true);
					mBtnSubmit.setBackgroundColor(getResources().getColor(R.color.red));
				}
			}
		});
//		请求充值银行信息
		if (CommonMethod.isNetworkAvaliable(this))
		{
			// Without a network nothing is requested and the bank name, logo and limit are not
			// filled in; with one, the loading dialog stays up until depositLimit answers or a
			// step in fetchdeposit fails.
			showLoadingDialog(R.string.loading,this);
			fetchdeposit();
		}
	}
	
	/**
	 * Serves both the on-screen back arrow and the hardware back key: a visible WebView is closed
	 * back to the form, otherwise the user goes to AccountBalanceActivity with a slide-right
	 * animation and this screen finishes.
	 */
	private void backEvent()
	{
		if (mWv.getVisibility() == View.VISIBLE)
		{
			mWv.setVisibility(View.GONE);
			mSvContent.setVisibility(View.VISIBLE);
		} else {
			startActivity(new Intent(this,AccountBalanceActivity.class));
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so the default finish never runs; every back press goes
		// through backEvent.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Single handler that ViewUtils binds to the back arrow, protocol link, recharge record link
	 * and submit button, dispatching on the view id.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@OnClick({ R.id.ivBack,R.id.tvProtocol,R.id.tvRechargeRecord,
		R.id.btnSubmit})
	private void clickEvent(View v)
	{
		switch (v.getId())
		{
	//	返回
		case R.id.ivBack:
			backEvent();
			break;
	//	支付协议
		case R.id.tvProtocol:
			// Does nothing until fetchdeposit has filled fetchDepositModel, since the protocol URL
			// comes from that reply; JavaScript is turned on for this page, whereas verifyDeposit
			// turns it off.
			if (fetchDepositModel != null)
			{
				mSvContent.setVisibility(View.GONE);
				mWv.setVisibility(View.VISIBLE);
				mWv.getSettings().setJavaScriptEnabled(true);
				mWv.loadUrl(fetchDepositModel.getProtocolUrl());
				mWv.setWebViewClient(new MyWebViewClient(this));
			}
			break;
	//	充值记录
		case R.id.tvRechargeRecord:
			Intent intent = new Intent(this,RecordActivity.class);
			// RecordActivity receives extra flag = 1; this screen is not finished, so going back
			// from there returns here.
			intent.putExtra("flag", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.btnSubmit:
			if (CommonMethod.isNetworkAvaliable(this))
			{
				// The amount is captured as typed, already limited to two decimals by the watcher,
				// and kept in the amount field for confirmdeposit and submitdeposit to send.
				amount = mEtAmount.getText().toString();
				showLoadingDialog(R.string.loading,this);
				confirmdeposit();
			}
			break;
		default:
			break;
		}
	}
	
	 //2.前置参数检查
	private void predeposit()
	{
		// Asks the server to check preconditions, sending only the common parameters from
		// CommonMethod.getParams; on bizSucc it continues with fetchdeposit, leaving the loading
		// dialog for the later steps to close.
		HttpUtils http = new HttpUtils();
		try {
			// Every step in this class begins with this guard: without a stored user model it
			// closes the loading dialog and sends nothing.
			UserModel userModel = CommonMethod.getUserModel(this);
			if (userModel == null)
			{
				hideLoadingDialog();
				return;
			}
			RequestParams params = CommonMethod.getParams(null,this);
			http.send(HttpRequest.HttpMethod.POST,Const.ADDRESS + InterfaceAddress.PREDEPOSIT, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					// Only a connect timeout, recognised by the exception name inside the message,
					// gets a toast; any other failure just closes the loading dialog. arg1 is
					// checked for null before contains is called on it.
					if (arg1 != null && arg1.contains("ConnectTimeoutException"))
					{
						Toast.makeText(RechargeActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject.optBoolean("bizSucc"))
						{
							fetchdeposit();
						} else {
							hideLoadingDialog();
							// FORCE_LOG_OUT opens a two-button dialog whose buttons both dismiss
							// it and log out to the home screen, so either choice leaves this
							// screen; any other error shows the server's errMsg.
							if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT"))
							{
								DialogHelper.showTitleAndTwoButtonDialog(RechargeActivity.this, getResources().getString(R.string.dialog_title),
								getResources().getString(R.string.dialog_cancel),new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								},getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								});
							} else {
								Toast.makeText(RechargeActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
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
	
	//3.请求充值银行信息
	private void fetchdeposit()
	{
		// Loads the bank card, channel and protocol for this user and, on success, chains straight
		// into depositLimit, which needs the payChannel read here; the loading dialog is left open
		// for depositLimit to close.
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if (userModel == null)
			{
				hideLoadingDialog();
				return;
			}
			RequestParams params = CommonMethod.getParams(null,this);
			http.send(HttpRequest.HttpMethod.POST,Const.ADDRESS + InterfaceAddress.FETCHDEPOSIT, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					if (arg1 != null && arg1.contains("ConnectTimeoutException"))
					{
						Toast.makeText(RechargeActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject.optBoolean("bizSucc"))
						{
							// A fresh model replaces any earlier one; optString and optBoolean
							// give "" or false for missing keys instead of throwing.
							fetchDepositModel = new FetchDepositModel();
							fetchDepositModel.setPayChannel(jsonObject.optString("payChannel"));
							fetchDepositModel.setBankAccount(jsonObject.optString("bankAccount"));
							fetchDepositModel.setBankName(jsonObject.optString("bankName"));
							fetchDepositModel.setThirdChannel(jsonObject.optString("thirdChannel"));
							fetchDepositModel.setTitle(jsonObject.optString("title"));
							fetchDepositModel.setQuickPay(jsonObject.optBoolean("quickPay"));
							fetchDepositModel.setSecTip(jsonObject.optString("secTip"));
							fetchDepositModel.setBankImgUrl(jsonObject.optString("bankImgUrl"));
							fetchDepositModel.setCellTip(jsonObject.optString("cellTip"));
							fetchDepositModel.setQuickPayImgUrl(jsonObject.optString("quickPayImgUrl"));
							fetchDepositModel.setLowLimit(jsonObject.optString("lowLimit"));
							fetchDepositModel.setMaxLimit(jsonObject.optString("maxLimit"));
							fetchDepositModel.setLimitNote(jsonObject.optString("limitNote"));
							fetchDepositModel.setNeedAuth(jsonObject.optBoolean("needAuth"));
							fetchDepositModel.setBtnTip(jsonObject.optString("btnTip"));
							
							JSONArray jsonArray = jsonObject.optJSONArray("contractDatas");
							if (jsonArray != null)
							{
								int length = jsonArray.length();
								// Each entry overwrites the protocol name and URL, so with several
								// contracts the last one is kept; a missing or empty array sets
								// neither.
								for (int i = 0;i < length;i++)
								{
									// An entry that is not a JSON object throws here and lands in
									// the catch, which closes the loading dialog before
									// depositLimit runs.
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									fetchDepositModel.setProtocolName(jsonObject2.optString("name"));
									fetchDepositModel.setProtocolUrl(jsonObject2.optString("url"));
								}
							}
							
							// The bank name is followed directly by the account text, with no
							// separator between them.
							mTvBankName.setText(fetchDepositModel.getBankName() + fetchDepositModel.getBankAccount());
							bitmapUtils.display(mIvBankLogo, fetchDepositModel.getBankImgUrl(),bitmapDisplayConfig);
							mTvProtocol.setText("《" + fetchDepositModel.getProtocolName() + "》");
							// Called only after fetchDepositModel is set, because depositLimit
							// reads its payChannel without a null check.
							depositLimit();
						} else {
							hideLoadingDialog();
							if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT"))
							{
								DialogHelper.showTitleAndTwoButtonDialog(RechargeActivity.this, getResources().getString(R.string.dialog_title),
								getResources().getString(R.string.dialog_cancel),new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								},getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								});
							} else {
								Toast.makeText(RechargeActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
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
	
	//4请求单日充值限额
	private void depositLimit()
	{
		// Asks for the daily limit text for the current payChannel and writes the server's
		// limitMsg into mTvLimit; it ends the opening chain, so its reply closes the loading
		// dialog.
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if (userModel == null)
			{
				hideLoadingDialog();
				return;
			}
			Map<String, String> map = new HashMap<String,String>();
			map.put("payChannel", fetchDepositModel.getPayChannel());
			RequestParams params = CommonMethod.getParams(map,this);
			http.send(HttpRequest.HttpMethod.POST,Const.ADDRESS + InterfaceAddress.DEPOSITLIMIT, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					if (arg1 != null && arg1.contains("ConnectTimeoutException"))
					{
						Toast.makeText(RechargeActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Closed before parsing, so any reply ends the loading state whatever its
					// content.
					hideLoadingDialog();
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject.optBoolean("bizSucc"))
						{
							mTvLimit.setText(jsonObject.optString("limitMsg"));
						} else {
							hideLoadingDialog();
							if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT"))
							{
								DialogHelper.showTitleAndTwoButtonDialog(RechargeActivity.this, getResources().getString(R.string.dialog_title),
								getResources().getString(R.string.dialog_cancel),new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								},getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								});
							} else {
								Toast.makeText(RechargeActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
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

	//5.充值确认提交
	private void confirmdeposit()
	{
		// Creates the deposit order from payChannel and the captured amount; a bizSucc reply with
		// a non-empty orderNo stores it and moves on to preSumbit with the loading dialog still
		// up.
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if (userModel == null || fetchDepositModel == null)
			{
				hideLoadingDialog();
				return;
			}
			Map<String, String> map = new HashMap<String,String>();
			map.put("payChannel", fetchDepositModel.getPayChannel());
			map.put("amount", amount);
			RequestParams params = CommonMethod.getParams(map,this);
			http.send(HttpRequest.HttpMethod.POST,Const.ADDRESS + InterfaceAddress.CONFIRMDEPOSIT, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					if (arg1 != null && arg1.contains("ConnectTimeoutException"))
					{
						Toast.makeText(RechargeActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject.optBoolean("bizSucc"))
						{
							orderNo = jsonObject.optString("orderNo");
							// An empty orderNo ends the chain here without calling preSumbit.
							if (!TextUtils.isEmpty(orderNo))
							{
								preSumbit();
							}
						} else {
							hideLoadingDialog();
							if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT"))
							{
								DialogHelper.showTitleAndTwoButtonDialog(RechargeActivity.this, getResources().getString(R.string.dialog_title),
								getResources().getString(R.string.dialog_cancel),new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								},getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								});
							} else {
								Toast.makeText(RechargeActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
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
	
	//6充值确认检查
	private void preSumbit()
	{
		// Checks the order before payment. The loading dialog closes as soon as any reply arrives,
		// because the next step waits on the user: needVerifyPass opens the pay password dialog,
		// and a bizSucc reply without it only shows errMsg.
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if (userModel == null || fetchDepositModel == null)
			{
				hideLoadingDialog();
				return;
			}
			Map<String, String> map = new HashMap<String,String>();
			map.put("orderNo", orderNo);
			RequestParams params = CommonMethod.getParams(map,this);
			http.send(HttpRequest.HttpMethod.POST,Const.ADDRESS + InterfaceAddress.PRESUBMIT, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					if (arg1 != null && arg1.contains("ConnectTimeoutException"))
					{
						Toast.makeText(RechargeActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					hideLoadingDialog();
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject.optBoolean("bizSucc"))
						{
							if (jsonObject.optBoolean("needVerifyPass"))
							{
								inputPayPwdDialog();
							} else {
								Toast.makeText(RechargeActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
							}
						} else {
							if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT"))
							{
								DialogHelper.showTitleAndTwoButtonDialog(RechargeActivity.this,
										getResources().getString(R.string.dialog_title),
										getResources().getString(R.string.dialog_cancel),
										new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								},getResources().getString(R.string.dialog_confim),
											new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								});
							} else {
								Toast.makeText(RechargeActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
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
	
	//7校验密码
	private void verifyPwd(String pwd)
	{
		// Sends the password typed in the dialog after passing it through AppSafeHelper.encode,
		// and on bizSucc moves to submitdeposit with the loading dialog still open.
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if (userModel == null || fetchDepositModel == null)
			{
				hideLoadingDialog();
				return;
			}
			Map<String, String> map = new HashMap<String,String>();
			map.put("paypwd", AppSafeHelper.encode(pwd));
			RequestParams params = CommonMethod.getParams(map,this);
			http.send(HttpRequest.HttpMethod.POST,Const.ADDRESS + InterfaceAddress.VERIFYRECHARGEPASS, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					if (arg1 != null && arg1.contains("ConnectTimeoutException"))
					{
						Toast.makeText(RechargeActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject.optBoolean("bizSucc"))
						{
							submitdeposit();
						} else {
							hideLoadingDialog();
							if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT"))
							{
								DialogHelper.showTitleAndTwoButtonDialog(RechargeActivity.this, getResources().getString(R.string.dialog_title),
										getResources().getString(R.string.dialog_cancel),
										new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								},getResources().getString(R.string.dialog_confim),
											new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								});
							} else {
								Toast.makeText(RechargeActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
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
	
	//8充值请求分发
	private void submitdeposit()
	{
		// Sends payChannel, orderNo and amount together; amount is the value captured at the
		// submit click, so edits made since then are not sent. On bizSucc it goes on to
		// verifyDeposit.
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if (userModel == null || fetchDepositModel == null)
			{
				hideLoadingDialog();
				return;
			}
			Map<String, String> map = new HashMap<String,String>();
			map.put("payChannel", fetchDepositModel.getPayChannel());
			map.put("orderNo", orderNo);
			map.put("amount", amount);
			RequestParams params = CommonMethod.getParams(map,this);
			http.send(HttpRequest.HttpMethod.POST,Const.ADDRESS + InterfaceAddress.SUBMITDEPOSIT, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					if (arg1 != null && arg1.contains("ConnectTimeoutException"))
					{
						Toast.makeText(RechargeActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject.optBoolean("bizSucc"))
						{
							verifyDeposit();
						} else {
							hideLoadingDialog();
							if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT"))
							{
								DialogHelper.showTitleAndTwoButtonDialog(RechargeActivity.this, getResources().getString(R.string.dialog_title),
										getResources().getString(R.string.dialog_cancel),
										new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								},getResources().getString(R.string.dialog_confim),
											new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(RechargeActivity.this);
									}
								});
							} else {
								Toast.makeText(RechargeActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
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
	
	private void verifyDeposit()
	{
		HttpUtils http = new HttpUtils();
		// This step's reply is decoded as GBK, the same encoding later passed to
		// loadDataWithBaseURL.
		http.configResponseTextCharset("GBK");
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if (userModel == null || fetchDepositModel == null)
			{
				hideLoadingDialog();
				return;
			}
			Map<String, String> map = new HashMap<String,String>();
			map.put("orderNo", orderNo);
			RequestParams params = CommonMethod.getParams(map,this);
			// Only orderNo is sent; the reply is an HTML page rather than JSON, so there is no
			// bizSucc check and any successful response is shown.
			http.send(HttpRequest.HttpMethod.POST,Const.ADDRESS + InterfaceAddress.VERIFYDEPOSIT, params, 
					new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoadingDialog();
					if (arg1 != null && arg1.contains("ConnectTimeoutException"))
					{
						Toast.makeText(RechargeActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					hideLoadingDialog();
					try {
						// Swaps the form for the WebView with JavaScript off and loads the
						// returned HTML with Const.ADDRESS as base URL, so relative links resolve
						// against the server; the WebView is tagged "accountBalance" before
						// loading.
						mWv.setVisibility(View.VISIBLE);
						mSvContent.setVisibility(View.GONE);
						mWv.getSettings().setJavaScriptEnabled(false);
						mWv.setWebViewClient(new MyWebViewClient(RechargeActivity.this));
						mWv.setTag("accountBalance");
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
	
	//输入支付密码
	private void inputPayPwdDialog()
	{		
		try 
		{
			// Builds the pay password dialog once preSumbit asks for it; skipped while the
			// activity is finishing, so no dialog window is attached to a closing screen.
			if (this != null && !isFinishing())
			{
				alert = new AlertDialog.Builder(this).create();
				// show() comes before setContentView because an AlertDialog sets up its own layout
				// when first shown, and replacing the content afterwards keeps the custom layout.
				// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the password
				// field, which an AlertDialog without its own input view would otherwise block.
				alert.show();
				// A touch outside is ignored, so the dialog closes through Cancel, OK or the back
				// key.
				alert.setCanceledOnTouchOutside(false);
				Window window = alert.getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				window.setContentView(R.layout.input_pay_pwd_dialog);
				mEtPayPwd = (EditText) window.findViewById(R.id.etPayPwd);
				mIvClear = (ImageView) window.findViewById(R.id.ivClear);
				mBtnCancel = (Button) window.findViewById(R.id.btnCancel);
				mBtnOK = (Button) window.findViewById(R.id.btnOK);
				mTvForgotPwd = (TextView) window.findViewById(R.id.tvForgotPwd);
				
				mIvClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEtPayPwd.setText("");
						
					}
				});
				mBtnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel drops the dialog reference so the next preSumbit builds a new
						// one; the deposit chain stops and nothing more is sent.
						if (RechargeActivity.this != null && !isFinishing())
						{
							if (alert != null)
							{
								alert.dismiss();
								alert = null;
							}
						}
					}
				});
				mBtnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty password only shows a toast and keeps the dialog open.
						// Otherwise, with a network, the loading dialog is shown, verifyPwd is
						// sent and the dialog closes; with no network nothing happens and the
						// dialog stays open.
						if (TextUtils.isEmpty(mEtPayPwd.getText().toString()))
						{
							Toast.makeText(RechargeActivity.this, getResources().getString(R.string.please_input_pay_Pwd), Toast.LENGTH_SHORT).show();
						} else {
							if (CommonMethod.isNetworkAvaliable(RechargeActivity.this))
							{
								showLoadingDialog(R.string.loading,RechargeActivity.this);
								verifyPwd(mEtPayPwd.getText().toString());
								alert.dismiss();
							}
						}
					}
				});
				mTvForgotPwd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens PayPwdActivity with flag 3 on top of this screen; the password
						// dialog stays open behind it.
						Intent intent = new Intent(RechargeActivity.this,PayPwdActivity.class);
						intent.putExtra("flag", 3);
						startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
