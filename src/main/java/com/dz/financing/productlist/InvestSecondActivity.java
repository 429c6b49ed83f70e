/*
 * Drives the second step of buying a product: it shows the amount and product name, lets the user
 * pick a balance or bank-card payment tool and accept a protocol, then runs the payment as a chain
 * of server calls. onCreate reads the product code, amount and order key from the intent and calls
 * initCashier, which stores the generateKey, orderKey, protocol link and the two tool records in
 * fields. Pressing OK opens a pay-password dialog whose confirm button starts verifyPwd, and each
 * successful reply starts the next call: tradePreCheck, then submitTrade, then tradeResult.
 * tradeResult hands the returned HTML to the protocol WebView. The key fields are replaced by each
 * reply, so the calls must run in that order.
 */
package com.dz.financing.productlist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.dz.financing.models.UserModel;
import com.dz.financing.utils.AppSafeHelper;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.NoDoubleClickListener;
import com.dz.financing.webview.MyWebViewClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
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
 * Every request below uses a fresh HttpUtils with 5000 ms connect and socket timeouts, and every
 * failure callback shows a toast only when the error text names a connect or socket timeout; any
 * other failure just hides the loading dialog.
 */
public class InvestSecondActivity extends BaseActivity
{
	@ViewInject(R.id.svContent)
	private ScrollView mSvContent;
	
	@ViewInject(R.id.wvProtocol)
	private WebView mWvProtocol;

	@ViewInject(R.id.tvAmount)
	private TextView mTvAmount;
	
	@ViewInject(R.id.tvName)
	private TextView mTvName;
	
	@ViewInject(R.id.tvProtocol)
	private TextView mTvProtocol;
	
	@ViewInject(R.id.tvBalancePayAmountString)
	private TextView mTvBalancePayAmountString;
	
	@ViewInject(R.id.tvBalancePayAmount)
	private TextView mTvBalancePayAmount;

	@ViewInject(R.id.tvBankString)
	private TextView mTvBankString;
	
	@ViewInject(R.id.tvBank)
	private TextView mTvBank;
	
	@ViewInject(R.id.rlBalance)
	private RelativeLayout mRlBalance;
	
	@ViewInject(R.id.cbProtocol)
	private CheckBox mCbProtocol;
	
	@ViewInject(R.id.btnOK)
	private Button mBtnOK;
	
	/**
	 * Views of the pay-password dialog; they are looked up again each time inputPayPwdDialog
	 * builds a new dialog.
	 */
	private EditText mEtPayPwd;
	private ImageView mIvClear;
	private Button mBtnCancel;
	private Button mBtnOK2;
	private TextView mTvForgotPwd;
	/**
	 * Product code from the intent, sent to the cashier call and handed back to InvestActivity on
	 * back.
	 */
	private String code;
	private AlertDialog alert;
	
	/**
	 * Amount as entered on the previous screen, kept as text and sent unchanged as payAmount; it
	 * is also formatted into the R.string.pay labels.
	 */
	private String amount;
	
	//设置数据
	private String generateKey;
	/**
	 * orderKey starts from the intent and, like generateKey, is overwritten by each successful
	 * cashier, pre-check and submit reply, so later calls always send the newest pair.
	 */
	private String orderKey;
	private String protocolTitle;
	private String protocolUrl;
	private String balanceToolType;
	private String balanceChannelApiId;
	private String balanceToolAccountNo;
	/**
	 * True when the balance tool is chosen, false for the bank card; tradePreCheck reads it to
	 * decide which tool's fields go into toolsInfo.
	 */
	private boolean balanceDefault = false;
	private String balanceLeftAvailAmt;
	private String bankToolType;
	private String bankChannelApiId;
	private String bankToolAccountNo;
	private String bankToolTile;
	
	/**
	 * The OK button starts disabled in effect until two conditions hold together: the protocol box
	 * is checked and a non-empty generateKey has arrived from initCashier.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_second);
		ViewUtils.inject(this);
		if(getIntent() != null && getIntent().getExtras() != null)
		{
			Bundle bundle = getIntent().getExtras();
			code = bundle.getString("PRODUCTCODE",null);
			amount = bundle.getString("amount", null);
			// A missing amount extra falls back to the static amount kept by InvestActivity; for
			// an amount of "1000" the label reads "1000元".
			if(amount == null)
			{
				amount = InvestActivity.investAmount;
			}
			mTvAmount.setText(amount +"元");
			orderKey = bundle.getString("orderKey", null);
		}
		// The same enable rule is applied again in initCashier's success path, because the key may
		// arrive after or before the user ticks the box.
		mCbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				if(isChecked && !TextUtils.isEmpty(generateKey))
				{
					mBtnOK.setEnabled(true);
					mBtnOK.setBackgroundColor(getResources().getColor(R.color.red));
				}
				else
				{
					mBtnOK.setEnabled(false);
					mBtnOK.setBackgroundColor(getResources().getColor(R.color.gray));
				}
			}
		});
		// With no network the cashier is never loaded, so generateKey stays null and OK cannot be
		// enabled.
		if(CommonMethod.isNetworkAvaliable(InvestSecondActivity.this))
		{
			showLoadingDialog(R.string.loading, this);
			initCashier();
		}
		
	}
	/**
	 * The WebView doubles as the trade-result page, so back first closes it and shows the form
	 * again; only a second back returns to InvestActivity with the product code and ends this
	 * screen.
	 */
	private void backEvent()
	{
		if(mWvProtocol.getVisibility() == View.VISIBLE)
		{
			mWvProtocol.setVisibility(View.GONE);
			mSvContent.setVisibility(View.VISIBLE);
		}
		else
		{
			Intent intent = new Intent(InvestSecondActivity.this, InvestActivity.class);
			intent.putExtra("PRODUCTCODE", code);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
		}
	}
	/**
	 * Clicks on the two tool rows only switch the highlight and balanceDefault; nothing is sent
	 * until OK is pressed.
	 */
	@SuppressLint("SetJavaScriptEnabled") @OnClick({R.id.ivBack, R.id.btnOK, R.id.rlBank, R.id.rlBalance, R.id.tvProtocol})
	private void clickEvent(View v)
	{
		switch (v.getId()) {
		case R.id.ivBack:
			backEvent();
			break;

		case R.id.tvProtocol:
			startActivity(PayProtocalActivity.getIntent(getApplicationContext(), protocolTitle, protocolUrl));
			break;
		case R.id.rlBalance:
			// Selecting balance hides the bank amount line and greys the bank texts while the
			// balance texts turn black.
			balanceDefault = true;
			mTvBank.setVisibility(View.GONE);
			
			mTvBankString.setTextColor(getResources().getColor(R.color.gray));
			mTvBank.setTextColor(getResources().getColor(R.color.gray));
			
			mTvBalancePayAmountString.setTextColor(getResources().getColor(R.color.black));
			mTvBalancePayAmount.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.rlBank:
			// Selecting the bank card shows its amount line, filled in from the current amount,
			// and greys the balance texts.
			balanceDefault = false;
			mTvBank.setVisibility(View.VISIBLE);
			
			mTvBankString.setTextColor(getResources().getColor(R.color.black));
			mTvBank.setTextColor(getResources().getColor(R.color.black));
			
			mTvBalancePayAmountString.setTextColor(getResources().getColor(R.color.gray));
			mTvBalancePayAmount.setTextColor(getResources().getColor(R.color.gray));
			mTvBank.setText(String.format(getResources().getString(R.string.pay), amount));
			break;
		case R.id.btnOK:
			if(CommonMethod.isNetworkAvaliable(InvestSecondActivity.this))
			{
				// The loading dialog is shown before the password dialog and stays up until the
				// chain ends, fails or the user cancels.
				showLoadingDialog(R.string.loading, this);
				inputPayPwdDialog();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 下单收银台
	 */
	private void initCashier()
	{
		
		// Loads the cashier for this product and order: the reply gives the key pair, the product
		// name, the protocol list and the payment tools, and sets up the payment section.
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(5000);
		http.configTimeout(5000);
		try 
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("prodCode", code);
			map.put("orderKey", orderKey);
			RequestParams params = CommonMethod.getParams(map, InvestSecondActivity.this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.INITCASHIER, params, new RequestCallBack<String>()
			{

				@Override
				public void onFailure(HttpException arg0, String arg1) 
				{
					hideLoadingDialog();
					// A null error message shows nothing, just like a non-timeout error.
					if(arg1 != null)
					{
						if(arg1.contains("ConnectTimeoutException") || arg1.contains("SocketTimeoutException") || arg1.contains("HttpHostConnectException"))
						{
							Toast.makeText(InvestSecondActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
						}
					}
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) 
				{
					hideLoadingDialog();
					JSONObject jsonObject;
					try 
					{
						jsonObject = new JSONObject(arg0.result);
						// bizSucc defaults to false when missing, so a reply without it goes to
						// the error branch.
						if(jsonObject.optBoolean("bizSucc"))
						{
							// optString gives an empty string for a missing key, which keeps OK
							// disabled.
							generateKey = jsonObject.optString("generateKey");
							
							if(!TextUtils.isEmpty(generateKey) && mCbProtocol.isChecked())
							{
								mBtnOK.setEnabled(true);
								mBtnOK.setBackgroundColor(getResources().getColor(R.color.red));
							}
							else
							{
								mBtnOK.setEnabled(false);
								mBtnOK.setBackgroundColor(getResources().getColor(R.color.gray));
							}
							
							
							// Replaces the orderKey taken from the intent with the server's value.
							orderKey = jsonObject.optString("orderKey");
							//订单信息
							JSONObject json = jsonObject.optJSONObject("orderInfo");
							if(json != null)
							{
								mTvName.setText(json.optString("prodName"));
							}
							//协议列表
							JSONArray array = jsonObject.optJSONArray("protocols");
							// Only the first protocol is shown; its name is wrapped in 《》 for the
							// label and its url is opened by tapping the label.
							if(array != null)
							{
								//默认第一个协议
								json = array.optJSONObject(0);
								if(json != null)
								{
									protocolTitle = json.optString("name");
									mTvProtocol.setText("《" + json.optString("name") + "》");
									protocolUrl = json.optString("url");
								}
							}
							//默认支付工具
							json = jsonObject.optJSONObject("payTools");
							// The first complex tool decides the layout of the array: if its
							// toolType is "BALANCE", index 0 is balance and index 1 is the bank
							// card, otherwise index 0 is the bank card and index 1 is balance.
							if(json != null)
							{
								array = json.optJSONArray("complexTools");
								if(array != null)
								{
									//默认第一个支付工具
									json = array.optJSONObject(0);
									// With a one-element array the other tool's fields stay as
									// they were, null on the first load.
									if(json != null)
									{
										if(json.optString("toolType").equals("BALANCE"))
										{
											balanceToolType = json.optString("toolType");
											balanceChannelApiId = json.optString("channelApiId");
											balanceToolAccountNo = json.optString("toolAccountNo");
											balanceDefault = json.optBoolean("default");
											balanceLeftAvailAmt = json.optString("leftAvailAmt");

											//返回数组中第二个为银行卡
											json = array.optJSONObject(1);
											// A second element is read as the bank card without
											// checking its toolType.
											if(json != null)
											{
												bankToolType = json.optString("toolType");
												bankChannelApiId = json.optString("channelApiId");
												bankToolAccountNo = json.optString("toolAccountNo");
												bankToolTile = json.optString("toolTile");
											}
										}
										else
										{
											bankToolType = json.optString("toolType");
											bankChannelApiId = json.optString("channelApiId");
											bankToolAccountNo = json.optString("toolAccountNo");
											bankToolTile = json.optString("toolTile");
											//返回数组中第二个为余额
											json = array.optJSONObject(1);
											// balanceDefault is taken from the balance entry's
											// "default" flag, false when the flag is missing.
											if(json != null)
											{
												balanceToolType = json.optString("toolType");
												balanceChannelApiId = json.optString("channelApiId");
												balanceToolAccountNo = json.optString("toolAccountNo");
												balanceDefault = json.optBoolean("default");
												balanceLeftAvailAmt = json.optString("leftAvailAmt");
											}
										}
									}
									
									//余额
									mTvBalancePayAmountString.setText(String.format(getResources().getString(R.string.account_balance2), balanceLeftAvailAmt));
									//银行卡名称
									mTvBankString.setText(bankToolTile);
									
									// When balance is the default, the balance row stays clickable
									// and shows the pay amount while the bank amount line is
									// hidden.
									if(balanceDefault)
									{
										mRlBalance.setEnabled(true);
										//款项余额信息
										mTvBalancePayAmountString.setTextColor(getResources().getColor(R.color.black));
										mTvBalancePayAmount.setTextColor(getResources().getColor(R.color.black));
										mTvBalancePayAmount.setText(String.format(getResources().getString(R.string.pay), amount));
										//银行卡名称
										mTvBank.setVisibility(View.GONE);
										mTvBankString.setTextColor(getResources().getColor(R.color.gray));
									}
									else
									{
										// Otherwise the balance row is disabled, and because a
										// disabled view delivers no clicks the user cannot switch
										// to balance; the bank line shows the amount instead.
										mRlBalance.setEnabled(false);
										//款项银行卡信息
										mTvBankString.setTextColor(getResources().getColor(R.color.black));
										mTvBank.setTextColor(getResources().getColor(R.color.black));
										mTvBank.setText(String.format(getResources().getString(R.string.pay), amount));
										
										mTvBalancePayAmount.setVisibility(View.GONE);
										
										mTvBalancePayAmountString.setTextColor(getResources().getColor(R.color.gray));
										mTvBank.setVisibility(View.VISIBLE);
									}
								}
							}
						}
						else
						{
							// For FORCE_LOG_OUT both dialog buttons do the same thing, logging out
							// and going home; other errors show errMsg as a toast.
							if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT"))
							{
								DialogHelper.showTitleAndTwoButtonDialog(InvestSecondActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {
									
									@Override
									public void onNoDoubleClick(View view) 
									{
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(InvestSecondActivity.this);
									}
								}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
									
									@Override
									public void onNoDoubleClick(View view) 
									{
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(InvestSecondActivity.this);
									}
								});
							}
							else
							{
								Toast.makeText(InvestSecondActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
							}
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					} 
				}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * 下单支付前检查接口
	 */
	private void tradePreCheck()
	{
		
		// Asks the server to check the order before paying, sending the current key pair and the
		// chosen tool.
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(5000);
		http.configTimeout(5000);
		try 
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("generateKey", generateKey);
			map.put("orderKey", orderKey);
			JSONObject json = new JSONObject();
			JSONArray array;
			// Only the chosen tool is sent, with the full amount as payAmount.
			if(balanceDefault)
			{
				json.put("channelApiId", this.balanceChannelApiId);
				json.put("payAmount", amount);
				json.put("toolAccountNo", balanceToolAccountNo);
				json.put("toolType", balanceToolType);
			}
			else
			{
				json.put("channelApiId", this.bankChannelApiId);
				json.put("payAmount", amount);
				json.put("toolAccountNo", bankToolAccountNo);
				json.put("toolType", bankToolType);
			}
			// toolsInfo is a JSON array string with one object, e.g.
			// [{"channelApiId":…,"payAmount":"1000","toolAccountNo":…,"toolType":…}].
			array = new JSONArray();
			array.put(json);
			map.put("toolsInfo", array.toString());
			RequestParams params = CommonMethod.getParams(map, InvestSecondActivity.this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.TRADEPRECHECK, params, new RequestCallBack<String>()
			{

				@Override
				public void onFailure(HttpException arg0, String arg1) 
				{
					hideLoadingDialog();
					if(arg1 != null)
					{
						if(arg1.contains("ConnectTimeoutException") || arg1.contains("SocketTimeoutException") || arg1.contains("HttpHostConnectException"))
						{
							Toast.makeText(InvestSecondActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
						}
					}
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) 
				{
					JSONObject jsonObject;
					try 
					{
						jsonObject = new JSONObject(arg0.result);
						// On success the loading dialog is left up because submitTrade continues
						// the chain with the new key pair.
						if(jsonObject.optBoolean("bizSucc"))
						{
							generateKey = jsonObject.optString("generateKey"); 
							orderKey = jsonObject.optString("orderKey");
							submitTrade();
							
						}
						else
						{
							// A rejected check ends the chain here, so the dialog is hidden before
							// showing errMsg.
							hideLoadingDialog();
							Toast.makeText(InvestSecondActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e) 
					{
						hideLoadingDialog();
						e.printStackTrace();
					} 
				}
			});
		} 
		catch (Exception e) 
		{
			hideLoadingDialog();
			e.printStackTrace();
		}
	}
	/**
	 * 下单支付
	 */
	private void submitTrade()
	{
		
		// Submits the checked order with the key pair stored by tradePreCheck.
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(5000);
		http.configTimeout(5000);
		try 
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("generateKey", generateKey);
			map.put("orderKey", orderKey);
			RequestParams params = CommonMethod.getParams(map, InvestSecondActivity.this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.SUBMITTRADE, params, new RequestCallBack<String>()
			{

				@Override
				public void onFailure(HttpException arg0, String arg1) 
				{
					hideLoadingDialog();
					if(arg1 != null)
					{
						if(arg1.contains("ConnectTimeoutException") || arg1.contains("SocketTimeoutException") || arg1.contains("HttpHostConnectException"))
						{
							Toast.makeText(InvestSecondActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
						}
					}
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) 
				{
					JSONObject jsonObject;
					try 
					{
						jsonObject = new JSONObject(arg0.result);
						// Success stores the new keys and moves on to tradeResult; failure hides
						// the loading dialog and shows errMsg.
						if(jsonObject.optBoolean("bizSucc"))
						{
							generateKey = jsonObject.optString("generateKey"); 
							orderKey = jsonObject.optString("orderKey");
							tradeResult();
							
						}
						else
						{
							hideLoadingDialog();
							Toast.makeText(InvestSecondActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e) 
					{
						hideLoadingDialog();
						e.printStackTrace();
					} 
				}
			});
		} 
		catch (Exception e) 
		{
			hideLoadingDialog();
			e.printStackTrace();
		}
	}
	/**
	 * 下单支付结果
	 */
	private void tradeResult()
	{
		
		// Fetches the result page for the order; only orderKey is sent.
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(5000);
		http.configTimeout(5000);
		// The reply is an HTML page decoded as GBK, the same charset used when loading it into the
		// WebView below.
		http.configResponseTextCharset("GBK");
		try 
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderKey", orderKey);
			RequestParams params = CommonMethod.getParams(map, InvestSecondActivity.this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.TRADERESULT, params, new RequestCallBack<String>()
			{

				@Override
				public void onFailure(HttpException arg0, String arg1) 
				{
					hideLoadingDialog();
					if(arg1 != null)
					{
						if(arg1.contains("ConnectTimeoutException") || arg1.contains("SocketTimeoutException") || arg1.contains("HttpHostConnectException"))
						{
							Toast.makeText(InvestSecondActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
						}
					}
					
				}

				@SuppressLint("SetJavaScriptEnabled") @Override
				public void onSuccess(ResponseInfo<String> arg0) 
				{
					hideLoadingDialog();
					try 
					{
						// Hiding the form and showing the WebView is what backEvent later undoes.
						mSvContent.setVisibility(View.GONE);
						mWvProtocol.setVisibility(View.VISIBLE);
						mWvProtocol.getSettings().setJavaScriptEnabled(true);
						mWvProtocol.setWebViewClient(new MyWebViewClient(InvestSecondActivity.this));
						mWvProtocol.setTag("HoldingAssets");
						// Using Const.ADDRESS as the base URL lets relative links in the page
						// resolve against the server.
						mWvProtocol.loadDataWithBaseURL(Const.ADDRESS, arg0.result, "text/html","GBK",null);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					} 
				}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
	}
	/**
	 * Checks the pay password with the server and, on success, starts tradePreCheck.
	 */
	private void verifyPwd(String pwd)
	{
		
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(5000);
		http.configTimeout(5000);
		try 
		{
			UserModel userModel = CommonMethod.getUserModel(InvestSecondActivity.this);
			// Without a stored user the call is skipped and only the loading dialog is hidden, so
			// the chain stops silently.
			if(userModel == null)
			{
				hideLoadingDialog();
			}
			else
			{
				Map<String, String> map = new HashMap<String, String>();
				// The password is passed through AppSafeHelper.encode before being put in the
				// request.
				map.put("paypwd", AppSafeHelper.encode(pwd));
				RequestParams params = CommonMethod.getParams(map, InvestSecondActivity.this);
				http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.VERIFYRECHARGEPASS, params, new RequestCallBack<String>()
				{

					@Override
					public void onFailure(HttpException arg0, String arg1) 
					{
						hideLoadingDialog();
						if(arg1 != null)
						{
							if(arg1.contains("ConnectTimeoutException") || arg1.contains("SocketTimeoutException") || arg1.contains("HttpHostConnectException"))
							{
								Toast.makeText(InvestSecondActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) 
					{
						JSONObject jsonObject;
						try 
						{
							jsonObject = new JSONObject(arg0.result);
							if(jsonObject.optBoolean("bizSucc"))
							{
								// The loading dialog stays up here because the chain goes on to
								// tradePreCheck.
								tradePreCheck();
							}
							else
							{
								hideLoadingDialog();
								if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT"))
								{
									DialogHelper.showTitleAndTwoButtonDialog(InvestSecondActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {
										
										@Override
										public void onNoDoubleClick(View view) 
										{
											DialogHelper.dismissTitleAndTwoButtonDialog();
											logoutAndToHome(InvestSecondActivity.this);
										}
									}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
										
										@Override
										public void onNoDoubleClick(View view) 
										{
											DialogHelper.dismissTitleAndTwoButtonDialog();
											logoutAndToHome(InvestSecondActivity.this);
										}
									});
								}
								else
								{
									Toast.makeText(InvestSecondActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
								}
							}
						}
						catch (Exception e) 
						{
							hideLoadingDialog();
							e.printStackTrace();
						} 
					}
				});
			}
		} 
		catch (Exception e) 
		{
			hideLoadingDialog();
			e.printStackTrace();
		}
		
	}
	/**
	 * 输入支付密码dialog
	 */
	private void inputPayPwdDialog()
	{
		// Builds the pay-password dialog each time OK is pressed and wires its clear, cancel,
		// confirm and forgot-password actions.
		try 
		{
			if(InvestSecondActivity.this != null && !isFinishing())
			{
				// The custom layout is set on the window after show, and the views are then found
				// in that window.
				alert = new AlertDialog.Builder(InvestSecondActivity.this).create();
				alert.show();
				alert.setCanceledOnTouchOutside(false);
				Window window = alert.getWindow();
				// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the password
				// field inside the dialog.
				window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				window.setContentView(R.layout.input_pay_pwd_dialog);
				mEtPayPwd = (EditText)window.findViewById(R.id.etPayPwd);
				mIvClear = (ImageView)window.findViewById(R.id.ivClear);
				mBtnCancel = (Button)window.findViewById(R.id.btnCancel);
				mBtnOK2 = (Button)window.findViewById(R.id.btnOK);
				mTvForgotPwd = (TextView)window.findViewById(R.id.tvForgotPwd);
				mIvClear.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						mEtPayPwd.setText("");
					}
				});
				mBtnCancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Cancel also hides the loading dialog shown by the OK click, since no
						// request will follow.
						if(InvestSecondActivity.this != null && !InvestSecondActivity.this.isFinishing())
						{
							hideLoadingDialog();
							if(alert != null)
							{
								alert.dismiss();
								alert = null;
							}
						}
					}
				});
				mBtnOK2.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// An empty password only shows a toast and leaves the dialog open.
						if(TextUtils.isEmpty(mEtPayPwd.getText().toString()))
						{
							Toast.makeText(InvestSecondActivity.this, getResources().getString(R.string.please_input_pay_Pwd), Toast.LENGTH_SHORT).show();
						}
						else
						{
							if(CommonMethod.isNetworkAvaliable(InvestSecondActivity.this))
							{
								// The request starts before the dialog closes, and with no network
								// neither happens, so the dialog stays up.
								verifyPwd(mEtPayPwd.getText().toString());
								alert.dismiss();
							}
						}
					}
				});
				mTvForgotPwd.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(InvestSecondActivity.this, PayPwdActivity.class);
						// Opens the pay-password screen with flag 3.
						intent.putExtra("flag", 3);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				});
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The hardware back key is consumed and goes through the same backEvent as the back icon.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
