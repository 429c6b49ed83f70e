/*
 * Completes an SMS-code login for the phone number handed over in the intent extras. On creation
 * it requests a login code at once if the network is up. Each successful send starts a 60-second
 * TimeCount that keeps the resend button disabled and counts down on its label. A text watcher
 * enables the confirm button once six characters are typed. Confirming posts phone and code to the
 * login endpoint, stores the returned user fields as a UserModel and moves on to the product
 * detail, main or login-password screen, passing the optional product code along.
 */
package com.dz.financing.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.home.MainActivity;
import com.dz.financing.models.UserModel;
import com.dz.financing.productlist.ProductDetailActivity;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.InterfaceAddress;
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

import org.json.JSONObject;

/**
 * 输入验证码页面
 */
public class InputVerifyCodeActivity extends BaseActivity {

	@ViewInject(R.id.etVerifyCode)
	private EditText mEtVerifyCode;
	@ViewInject(R.id.tvTip)
	private TextView mTvTip;
	@ViewInject(R.id.btnSend)
	private Button mBtnSend;
	@ViewInject(R.id.btnSure)
	private Button mBtnSure;
	//计时器
	private TimeCount time;
	//手机号码
	private String phoneNumber = null;
	//验证码
	private String verifyCode = null;
	/**
	 * Product code from the caller; null when login was not started from a product, and that
	 * decides where backEvent and a successful login lead.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_verify_code);
		ViewUtils.inject(this);
		// Extras are optional; without them phoneNumber and code stay null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle b = getIntent().getExtras();
			phoneNumber = b.getString("phoneNumber");
			code = b.getString("PRODUCTCODE", null);
		}
		mEtVerifyCode.addTextChangedListener(new TextWatcher() {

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
				String tmp = s.toString();
				// The button unlocks at six or more characters and locks again below that, e.g.
				// typing the sixth digit turns it red and deleting one turns it gray2.
				if (!TextUtils.isEmpty(tmp) && tmp.length() >= 6) {
					//短信验证码达到6位时“确定”按钮可点击
					mBtnSure.setEnabled(true);
					mBtnSure.setBackgroundColor(getResources().getColor(
							R.color.red));
				} else {
					mBtnSure.setEnabled(false);
					mBtnSure.setBackgroundColor(getResources().getColor(
							R.color.gray2));
				}
			}
		});
		// 如果网络可用，就发送验证码
		if (CommonMethod.isNetworkAvaliable(this)) {
			// Disabling the send button before the request stops a second send while the first is
			// in flight; the failure callbacks re-enable it, and after a successful send the
			// timer's onFinish does.
			showLoadingDialog(R.string.loading, this);
			mBtnSend.setEnabled(false);
			mBtnSend.setBackgroundColor(getResources().getColor(R.color.gray));
			sendVerifyCode();
		}
	}

	/**
	 * 返回事件
	 */
	private void backEvent() {
		// Cancelling the countdown first stops onTick from updating this activity's button after
		// it has finished.
		if (time != null) {
			time.cancel();
		}
		// Returns to the phone-entry screen with an explicit intent, carrying the number and, when
		// present, the product code back with it.
		Intent intent = new Intent(this, InputPhoneActivity.class);
		intent.putExtra("phoneNumber", phoneNumber);
		if (code != null) {
			intent.putExtra("PRODUCTCODE", code);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the on-screen back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick({ R.id.ivBack, R.id.btnSend, R.id.btnSure })
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			backEvent();
			break;
		case R.id.btnSend:
			// Resending is skipped silently when offline, and unlike the first send in onCreate no
			// loading dialog is shown.
			if (CommonMethod.isNetworkAvaliable(this)) {	
				mBtnSend.setEnabled(false);
				mBtnSend.setBackgroundColor(getResources().getColor(R.color.gray));
				sendVerifyCode();
			}
			break;
		case R.id.btnSure:
			if (CommonMethod.isNetworkAvaliable(this)) {
				// The code is read at click time; the button can only be enabled while the field
				// holds at least six characters.
				verifyCode = mEtVerifyCode.getText().toString();
				login();
			}
			break;	
		}
	}

	// 发送验证码
	private void sendVerifyCode() {
		HttpUtils http = new HttpUtils();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("cell", phoneNumber);							//用户手机号
			params.put("smsType", "LOGIN_VERIFY");
			RequestParams requestParams = CommonMethod.getParams(params, this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.SMSVERIFYCODELOGIN,
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, final String arg1) {
							// On a transport failure the send button is re-enabled and turned red
							// so the user can retry; only connect timeouts get a toast.
							hideLoadingDialog();
							mBtnSend.setEnabled(true);
							mBtnSend.setBackgroundColor(getResources().getColor(R.color.red));
							if (arg1 != null && arg1.contains("ConnectTimeoutException")) {
								Toast.makeText(InputVerifyCodeActivity.this, getResources().getString(R.string.net_timeout),Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							hideLoadingDialog();
							try {
								JSONObject jsonObj = new JSONObject(
										responseInfo.result);
								boolean bizSucc = jsonObj
										.optBoolean("bizSucc");
								// bizSucc is the server's business result; optBoolean yields false
								// when the key is missing, so such a body takes the error branch.
								if (bizSucc) {
									// Masks the middle of the number for the tip, e.g. 13812345678
									// becomes 138****5678.
									String num = phoneNumber.substring(0, 3)
											+ "****"
											+ phoneNumber.substring(7);
									mTvTip.setText(String.format(
											getResources()
													.getString(
															R.string.send_verify_code_tip),
											num));
									// 开始计时
									if (time == null) {
										time = new TimeCount(1000 * 60, 1000);
									}
									time.start();
								} else {
									String errCode = jsonObj
											.optString("errCode");
									// The FORCE_LOG_OUT error code hands control to the base
									// activity's logout; any other error shows the server's errMsg
									// and lets the user send again.
									if (errCode
											.equals("FORCE_LOG_OUT")) {
										mBtnSend.setEnabled(true);
										logout(InputVerifyCodeActivity.this);
									} else {
										mBtnSend.setEnabled(true);
										mBtnSend.setBackgroundColor(getResources().getColor(R.color.red));
										Toast.makeText(
												InputVerifyCodeActivity.this,
												jsonObj.optString("errMsg"),
												Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
								// A response body that is not valid JSON lands here; the button is
								// re-enabled so sending can be retried.
								mBtnSend.setEnabled(true);
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			// Covers exceptions thrown while building or sending the request, before any callback
			// runs.
			mBtnSend.setEnabled(true);
			e.printStackTrace();
		}
	}

	// 验证码登录
	private void login() {
		HttpUtils http = new HttpUtils();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("cell", phoneNumber);
			params.put("checkCode", verifyCode);
			RequestParams requestParams = CommonMethod.getParams(params, this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.LOGIN,
					requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, final String arg1) {
                    	// A failed login request leaves the screen as it is; only connect timeouts
                    	// are reported to the user.
                    	if (arg1 != null
                    			&& arg1.contains("ConnectTimeoutException")) {
                    		Toast.makeText(InputVerifyCodeActivity.this, getResources().getString(R.string.net_timeout),Toast.LENGTH_SHORT).show();
                    	}
                    }
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideLoadingDialog();
						try {
							JSONObject jsonObj = new JSONObject(responseInfo.result);
							boolean bizSucc = jsonObj.optBoolean("bizSucc");
							if (bizSucc) {
								// Each field is copied with opt getters, so missing keys become
								// empty strings or false instead of throwing.
								UserModel userModel = new UserModel();
								userModel.setCell(phoneNumber);
								userModel.setUserId(jsonObj.optString("userId"));
								Log.i("userId",jsonObj.optString("userId"));
								userModel.setUserState(jsonObj.optString("userState"));
								userModel.setRealName(jsonObj.optString("realName"));
								userModel.setCertNo(jsonObj.optString("certNo"));
								userModel.setBindCard(jsonObj.optBoolean("bindCard"));
								userModel.setCardState(jsonObj.optString("cardState"));
								userModel.setPayPwd(jsonObj.optBoolean("payPwd"));
								userModel.setTrade(jsonObj.optBoolean("trade"));
								userModel.setLoginPwd(jsonObj.optBoolean("loginPwd"));
								userModel.setForceLogOut(jsonObj.optBoolean("forceLogOut"));
								userModel.setIsBindCard(jsonObj.optBoolean("isBindCard"));
								userModel.setCell(phoneNumber);
								// The user is persisted under the key USERMODEL before navigating,
								// so later screens can read it.
								CommonMethod.saveObject(InputVerifyCodeActivity.this,userModel, "USERMODEL");
								// 判断用户是否设置了登录密码，
								if (userModel.isLoginPwd()) {
									// With a login password set, the user goes to the product
									// detail when a product code came in, otherwise to the main
									// screen.
									if (code != null) {
										Intent intent = new Intent(InputVerifyCodeActivity.this, ProductDetailActivity.class);
										intent.putExtra("PRODUCTCODE",code);
										startActivity(intent);
									} else {
										startActivity(new Intent(InputVerifyCodeActivity.this,MainActivity.class));
									}
									overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
									finish();
								} else {
									// Without a login password the user is sent to set one, with
									// CLASSNAME naming this activity and flag 2; the product code
									// goes along when present.
									Intent intent = new Intent(InputVerifyCodeActivity.this,LoginPwdActivity.class);
									intent.putExtra("CLASSNAME", InputVerifyCodeActivity.this.getClass().getName());
									if (code != null) {
										intent.putExtra("PRODUCTCODE", code);
									}
									intent.putExtra("flag", 2);
									startActivity(intent);
									overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
									finish();
								}
							} else {
								String errCode = jsonObj.optString("errCode");
								if (errCode.equals("FORCE_LOG_OUT")) {
									logout(InputVerifyCodeActivity.this);
								} else {
									Toast.makeText(InputVerifyCodeActivity.this,jsonObj.optString("errMsg"),Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		} catch (Exception e) {
			mBtnSend.setEnabled(true);
			e.printStackTrace();
		}
	}

	/**
	 * 验证码计时器
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Takes total length and tick interval in milliseconds; this activity uses 60 000 and 1
		 * 000.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends the button shows the plain resend text in red and accepts
			// clicks again.
			mBtnSend.setTextColor(getResources().getColor(R.color.white));
			mBtnSend.setBackgroundColor(getResources().getColor(R.color.red));
			mBtnSend.setText(getResources().getString(R.string.resend));
			mBtnSend.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {			
			// Each tick keeps the button disabled and gray and shows the remaining whole seconds,
			// e.g. 42 700 ms left gives the resend text followed by (42s) through integer
			// division.
			mBtnSend.setEnabled(false);
			mBtnSend.setTextColor(getResources().getColor(R.color.white));
			mBtnSend.setBackgroundColor(getResources().getColor(R.color.gray));
			mBtnSend.setText(getResources().getString(R.string.resend) + "(" + millisUntilFinished
					/ 1000 + "s)");
		}
	}

}
