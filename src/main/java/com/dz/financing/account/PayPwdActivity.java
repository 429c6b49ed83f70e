/*
 * Runs the screen where a logged-in user sets or resets a payment password. The "flag" extra
 * decides the mode. With 1 or 3 it first shows an identity-check form: real name, ID number,
 * masked phone and SMS code. That form must pass a server check before the password form is
 * swapped into the same activity; other values show the password form at once. In the check mode
 * the calls run in order: nextPage fills the phone, smsPwdSend sends a code and starts a 60-second
 * countdown, smsVerify swaps the layout, and setPayPwd submits. Each request is an xUtils POST
 * that hides the loading dialog and then branches on bizSucc, a FORCE_LOG_OUT errCode, or else
 * shows errMsg. The className and code extras decide where Back and a successful save lead.
 */
package com.dz.financing.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.UserModel;
import com.dz.financing.productlist.InvestActivity;
import com.dz.financing.utils.AppSafeHelper;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.LoadDialog;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *         类说明 ：设置支付密码
 */
public class PayPwdActivity extends BaseActivity {
	// 界面布局
	@ViewInject(R.id.tvTitle)
	private TextView mTvTitle;
	/**
	 * The password fields and btnDone come from activity_pay_pwd, and the identity fields from
	 * modify_pwd. Each ViewUtils.inject call binds from whichever layout is current when it runs.
	 */
	@ViewInject(R.id.etPayPwd)
	private EditText mEtPayPwd;
	@ViewInject(R.id.etPayPwdConfirm)
	private EditText mEtPayPwdConfirm;
	@ViewInject(R.id.btnDone)
	private Button mBtnDone;
	@ViewInject(R.id.etRealName)
	private EditText mEtRealName;
	@ViewInject(R.id.etID)
	private EditText mEtID;
	@ViewInject(R.id.etPhone)
	private EditText mEtPhone;
	@ViewInject(R.id.etVerifyCode)
	private EditText mEtVerifyCode;
	@ViewInject(R.id.btnSend)
	private Button mBtnSend;
	@ViewInject(R.id.btnNext)
	private Button mBtnNext;
	
	// 时间计数器
	private TimeCount time;
	/**
	 * Name of the screen to return to, resolved through CommonMethod.getClass in backEvent and
	 * after a successful save. Null means no return target was passed.
	 */
	private String className = null;
	/**
	 * Product code, forwarded as PRODUCTCODE. If className is also set, a successful save opens
	 * InvestActivity for this product instead of returning to className.
	 */
	private String code = null;
	/**
	 * Captured from the trimmed first field when Done is tapped and read later by setPayPwd, which
	 * sends it only in encoded form.
	 */
	private String password = null;
	private String confirmPassword = null;
	// 手机号码
	private String phoneNo;

	// 1,3：实名认证验证页面及设置密码页面
	// 其他：只显示设置密码页面
	private int type = -1;

	/**
	 * Keeps the help dialog opened from tvNoMessageCode so that its "know" button listener can
	 * dismiss that same instance.
	 */
	private LoadDialog loadDialog;
	private Button mBtnKnow;
	
	/**
	 * Dialog built by showTipDialog. It is set back to null once its OK button dismisses it, so a
	 * later call builds a fresh one.
	 */
	private AlertDialog alert;

	/**
	 * Extras are read before any layout is chosen because type selects the layout. Example: with
	 * no "flag" extra, type stays -1 and the plain password form is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null & getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			className = bundle.getString("CLASSNAME", null);
			code = bundle.getString("PRODUCTCODE", null);
			type = bundle.getInt("flag", -1);
		}
		
		// The identity-check mode is used for type 1 or 3. Both get the reset title here, although
		// smsVerify later titles type 3 as "set".
		if (type == 1 || type == 3) {
			setContentView(R.layout.modify_pwd);
			// Injection must follow setContentView so that the annotated fields resolve against
			// the views just inflated.
			ViewUtils.inject(this);
			mTvTitle.setText(getResources().getString(R.string.modify_pay_pwd));
			initAuthEditTextView();
			
			// 请求下一步接口
			if (CommonMethod.isNetworkAvaliable(this)) {
				// The loading dialog is shown before the request and is hidden again in each of
				// nextPage's callbacks and its outer catch.
				showLoadingDialog(R.string.loading, this);
				nextPage();
			}
		} else {
			setContentView(R.layout.activity_pay_pwd);
			ViewUtils.inject(this);
			mTvTitle.setText(getResources().getString(R.string.set_pay_pwd));
			initEditTextView();
		}
	}

	/**
	 * Four watchers keep Send and Next in step with the identity fields. Send needs name, ID and
	 * phone to be non-empty; Next also needs the verify code. Each watcher only fires for its own
	 * field, so it re-reads the other fields to evaluate the whole rule. Example: with name and ID
	 * typed and the phone filled by nextPage, Send turns red and enabled, while Next stays gray
	 * until a code is entered.
	 */
	private void initAuthEditTextView() {
		mEtRealName.addTextChangedListener(new TextWatcher() {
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
				// An enabled button turns red and a disabled one gray2, so color and clickability
				// always change together.
				String temp = s.toString();
				if (!TextUtils.isEmpty(temp)
						&& !TextUtils.isEmpty(mEtID.getText().toString())
						&& !TextUtils
								.isEmpty(mEtPhone.getText().toString())) {
					mBtnSend.setEnabled(true);
					mBtnSend.setBackgroundColor(getResources().getColor(
							R.color.red));

				} else {
					mBtnSend.setEnabled(false);
					mBtnSend.setBackgroundColor(getResources().getColor(
							R.color.gray2));
				}
				if (!TextUtils.isEmpty(temp)
						&& !TextUtils.isEmpty(mEtID.getText().toString())
						&& !TextUtils
								.isEmpty(mEtPhone.getText().toString())
						&& !TextUtils.isEmpty(mEtVerifyCode.getText()
								.toString())) {
					mBtnNext.setEnabled(true);
					mBtnNext.setBackgroundColor(getResources().getColor(
							R.color.red));
				} else {
					mBtnNext.setEnabled(false);
					mBtnNext.setBackgroundColor(getResources().getColor(
							R.color.gray2));
				}
			}
		});
		
		mEtID.addTextChangedListener(new TextWatcher() {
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
				String temp = s.toString();
				if (!TextUtils.isEmpty(temp)
						&& !TextUtils.isEmpty(mEtRealName.getText().toString())
						&& !TextUtils
								.isEmpty(mEtPhone.getText().toString())) {
					mBtnSend.setEnabled(true);
					mBtnSend.setBackgroundColor(getResources().getColor(
							R.color.red));

				} else {
					mBtnSend.setEnabled(false);
					mBtnSend.setBackgroundColor(getResources().getColor(
							R.color.gray2));
				}
				if (!TextUtils.isEmpty(temp)
						&& !TextUtils.isEmpty(mEtRealName.getText().toString())
						&& !TextUtils
								.isEmpty(mEtPhone.getText().toString())
						&& !TextUtils.isEmpty(mEtVerifyCode.getText()
								.toString())) {
					mBtnNext.setEnabled(true);
					mBtnNext.setBackgroundColor(getResources().getColor(
							R.color.red));
				} else {
					mBtnNext.setEnabled(false);
					mBtnNext.setBackgroundColor(getResources().getColor(
							R.color.gray2));
				}
			}
		});
		// This watcher also runs when nextPage writes the masked number into the phone field, so
		// Send can become enabled without the user typing a phone.
		mEtPhone.addTextChangedListener(new TextWatcher() {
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
				String temp = s.toString();
				if (!TextUtils.isEmpty(temp)
						&& !TextUtils.isEmpty(mEtRealName.getText().toString())
						&& !TextUtils
								.isEmpty(mEtID.getText().toString())) {
					mBtnSend.setEnabled(true);
					mBtnSend.setBackgroundColor(getResources().getColor(
							R.color.red));

				} else {
					mBtnSend.setEnabled(false);
					mBtnSend.setBackgroundColor(getResources().getColor(
							R.color.gray2));
				}
				if (!TextUtils.isEmpty(temp)
						&& !TextUtils.isEmpty(mEtRealName.getText().toString())
						&& !TextUtils
								.isEmpty(mEtID.getText().toString())
						&& !TextUtils.isEmpty(mEtVerifyCode.getText()
								.toString())) {
					mBtnNext.setEnabled(true);
					mBtnNext.setBackgroundColor(getResources().getColor(
							R.color.red));
				} else {
					mBtnNext.setEnabled(false);
					mBtnNext.setBackgroundColor(getResources().getColor(
							R.color.gray2));
				}
			}
		});
		// Only Next is updated here because the Send rule does not involve the verify code.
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
				String temp = s.toString();
				if (!TextUtils.isEmpty(temp)
						&& !TextUtils
								.isEmpty(mEtRealName.getText().toString())
						&& !TextUtils.isEmpty(mEtID.getText()
								.toString())
						&& !TextUtils.isEmpty(mEtPhone
								.getText().toString())) {
					mBtnNext.setEnabled(true);
					mBtnNext.setBackgroundColor(getResources().getColor(
							R.color.red));
				} else {
					mBtnNext.setEnabled(false);
					mBtnNext.setBackgroundColor(getResources().getColor(
							R.color.gray2));
				}
			}
		});
		
	}

	/*
	 * 方法名 : initEditTextView 方法描述 : 输入框的文本改变监听，输入有效性的验证。 返回值 : void
	 */
	private void initEditTextView() {
		// Done is enabled only while both password fields have lengths within
		// Const.PASSSWORD_MIN_LENGTH..PASSSWORD_MAX_LENGTH. Whether they match is checked only
		// when Done is tapped. The lengths here are of the untrimmed text.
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
				String temp = s.toString();
				if (!TextUtils.isEmpty(temp) && temp.length() >= Const.PASSSWORD_MIN_LENGTH
						&& temp.length() <= Const.PASSSWORD_MAX_LENGTH
						&& mEtPayPwdConfirm.getText().length() >= Const.PASSSWORD_MIN_LENGTH
						&& mEtPayPwdConfirm.getText().length() <= Const.PASSSWORD_MAX_LENGTH) {
					mBtnDone.setEnabled(true);
					mBtnDone.setBackgroundColor(getResources().getColor(
							R.color.red));

				} else {
					mBtnDone.setEnabled(false);
					mBtnDone.setBackgroundColor(getResources().getColor(
							R.color.gray2));
				}
			}
		});

		// This mirrors the first watcher with the roles swapped, so the rule is rechecked
		// whichever field changed last.
		mEtPayPwdConfirm.addTextChangedListener(new TextWatcher() {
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
				String temp = s.toString();
				if (!TextUtils.isEmpty(temp) && temp.length() >= Const.PASSSWORD_MIN_LENGTH
						&& temp.length() <= Const.PASSSWORD_MAX_LENGTH
						&& mEtPayPwd.getText().length() >= Const.PASSSWORD_MIN_LENGTH
						&& mEtPayPwd.getText().length() <= Const.PASSSWORD_MAX_LENGTH) {
					mBtnDone.setEnabled(true);
					mBtnDone.setBackgroundColor(getResources().getColor(
							R.color.red));

				} else {
					mBtnDone.setEnabled(false);
					mBtnDone.setBackgroundColor(getResources().getColor(
							R.color.gray2));
				}
			}
		});
	}

	/*
	 * 方法名 : backEvent 方法描述 : 返回事件处理 返回值 : void
	 */
	private void backEvent() {
		if (time != null) {
			time.cancel();
		}
		if (this.type == 3) {
			finish();
		} else {
			// With neither a return class nor a product code, the account center is the default
			// target.
			if (className == null && code == null) {
				Intent intent = new Intent(this, AccountCenterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			} else {
				// Any exception while resolving className or starting it falls back to the account
				// center, so Back always leads somewhere.
				try {
					Intent intent = new Intent(this,
							CommonMethod.getClass(className));
					if (code != null) {
						intent.putExtra("PRODUCTCODE", code);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				} catch (Exception e) {
					Intent intent = new Intent(this, AccountCenterActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			}
			// This finish runs after whichever target was started, so this screen is removed from
			// the back stack.
			finish();
		}
	}

	/**
	 * The hardware Back key goes through the same backEvent path as the on-screen back icon.
	 * Returning true consumes the key, so the default finish never runs on its own.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 方法名 : clickEvent 方法描述 : 事件处理 返回值 : void
	 */
	@OnClick({ R.id.ivBack, R.id.btnDone, R.id.btnSend, R.id.btnNext, R.id.tvNoMessageCode })
	private void clickEvent(View v) {
		// Holds the URL-encoded name for Send. It stays null if encoding throws and is then passed
		// on as null.
		String codeName = null;

		switch (v.getId()) {
		case R.id.ivBack:
			backEvent();
			break;
		// Next re-checks name, ID and code but not the phone. The name is URL-encoded as UTF-8
		// before smsVerify puts it in the request, so non-ASCII characters travel as percent
		// escapes.
		case R.id.btnNext:
			String nextName = null;
			if (!TextUtils.isEmpty(mEtRealName.getText().toString())
					&& !TextUtils.isEmpty(mEtID.getText().toString())
					&& !TextUtils.isEmpty(mEtVerifyCode.getText().toString())) {
				if (CommonMethod.isNetworkAvaliable(this)) {
					showLoadingDialog(R.string.loading, this);

					try {
						nextName = URLEncoder.encode(
								mEtRealName.getText().toString(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					smsVerify(nextName, mEtID.getText().toString(), mEtVerifyCode
							.getText().toString());
				}
			}
			break;
		case R.id.btnDone:
			// Both values are trimmed before comparison. A mismatch shows a toast and returns
			// before the network check, so no request is made.
			password = mEtPayPwd.getText().toString().trim();
			confirmPassword = mEtPayPwdConfirm.getText().toString().trim();
			if (!password.equals(confirmPassword)) {
				Toast.makeText(PayPwdActivity.this,
						getResources().getString(R.string.pwd_not_match),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (CommonMethod.isNetworkAvaliable(this)) {
				showLoadingDialog(R.string.loading, this);
				setPayPwd();
			}
			break;
		// Send only needs name and ID here. The encoded name and ID go to smsPwdSend, which starts
		// the countdown on success.
		case R.id.btnSend:
			if (!TextUtils.isEmpty(mEtRealName.getText().toString())
					&& !TextUtils.isEmpty(mEtID.getText().toString())) {
				if (CommonMethod.isNetworkAvaliable(this)) {
					showLoadingDialog(R.string.loading, this);

					try {
						codeName = URLEncoder.encode(mEtRealName.getText()
								.toString(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					smsPwdSend(codeName, mEtID.getText().toString(), mEtVerifyCode
							.getText().toString());
				}
			}
			break;
		// Opens a help dialog whose single button just dismisses it; nothing else on the screen
		// changes.
		case R.id.tvNoMessageCode:
			loadDialog = LoadDialog.getInstance(this);
			loadDialog.setContentView(R.layout.dialog_no_message_code);
			loadDialog.getWindow().setGravity(Gravity.CENTER);
			loadDialog.show();

			mBtnKnow = (Button) loadDialog.findViewById(R.id.btnKnow);
			mBtnKnow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a non-cancelable-by-outside-touch alert and shows it first, then replaces its window
	 * content with a custom layout. The isFinishing guard avoids showing a dialog over an activity
	 * that is closing. Any exception is only printed.
	 */
	private void showTipDialog() {
		try {
			if (this != null && !isFinishing()) {
				alert = new AlertDialog.Builder(PayPwdActivity.this)
						.create();
				alert.show();
				alert.setCanceledOnTouchOutside(false);

				// dialog中放置的布局
				Window window = alert.getWindow();
				// Clearing FLAG_ALT_FOCUSABLE_IM lets views in the custom layout work with the
				// soft keyboard, which an AlertDialog without its own edit fields otherwise
				// blocks.
				window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				window.setContentView(R.layout.not_receive_msgcode_dialog);

				Button mBtnOK = (Button) window.findViewById(R.id.btnOK);
				mBtnOK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismissal is skipped if the activity is already finishing. Nulling alert
						// afterwards lets the next showTipDialog call build a new dialog.
						if (PayPwdActivity.this != null && !PayPwdActivity.this.isFinishing()
								&& alert != null) {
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
	 * 类名 : TimeCount 类说明 : 计时器
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Countdown that locks the Send button after a code is sent. smsPwdSend creates it once
		 * with 60000 ms total and 1000 ms ticks and reuses it afterwards.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * When the countdown ends, Send becomes red, enabled and labeled "resend" again, so the
		 * user can request another code.
		 */
		@Override
		public void onFinish() { // 计时完毕时触发
			mBtnSend.setTextColor(getResources().getColor(R.color.white));
			mBtnSend.setBackgroundColor(getResources().getColor(R.color.red));
			mBtnSend.setText(getResources().getString(R.string.resend));
			mBtnSend.setEnabled(true);
		}

		/**
		 * Each tick keeps Send disabled and gray and shows the remaining whole seconds through
		 * integer division. Example: 42,500 ms left gives 42500 / 1000 = 42, shown as resend +
		 * "(42s)".
		 */
		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			mBtnSend.setEnabled(false);
			mBtnSend.setTextColor(getResources().getColor(R.color.white));
			mBtnSend.setBackgroundColor(getResources().getColor(R.color.gray));
			mBtnSend.setText(getResources().getString(R.string.resend) + "("
					+ millisUntilFinished / 1000 + "s)");
		}
	}

	/**
	 * Submits the password, encoded by AppSafeHelper, as both passwd and rePasswd. reqType is 2
	 * for a reset (type 1 or 3) and 1 for a first-time set. The request is sent only when
	 * CommonMethod returns a user model. The outer catch hides the loading dialog if building the
	 * request throws.
	 */
	private void setPayPwd() {
		HttpUtils http = new HttpUtils();
		try {
			Map<String, String> map = new HashMap<String, String>();
			UserModel userModel = CommonMethod.getUserModel(PayPwdActivity.this);
			if (userModel != null) {
				map.put("passwd", AppSafeHelper.encode(password));
				map.put("rePasswd", AppSafeHelper.encode(password));

				if (type == 1 || type == 3) {
					map.put("reqType", String.valueOf(2));// 重设支付密码
				} else {
					map.put("reqType", String.valueOf(1));// 设置支付密码
				}

				RequestParams params = CommonMethod.getParams(map,
						PayPwdActivity.this);

				http.send(HttpRequest.HttpMethod.POST,
						Const.ADDRESS + InterfaceAddress.PAYPWDSET, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException exception,
									String msg) {
								// Every failure hides the loading dialog, but only a message
								// containing ConnectTimeoutException produces a toast.
								hideLoadingDialog();
								if (msg != null
										&& msg.contains("ConnectTimeoutException")) {
									Toast.makeText(
											PayPwdActivity.this,
											getResources().getString(
													R.string.net_timeout),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								hideLoadingDialog();
								try {
									JSONObject jsonObject = new JSONObject(
											response.result);
									// optBoolean yields false when bizSucc is missing, so such a
									// response falls through to the errCode and errMsg branches.
									if (jsonObject.optBoolean("bizSucc")) {
										Intent intent = null;

										// Routing after a successful save: code and className
										// together lead to InvestActivity with the product code.
										// className alone returns to that screen, and neither
										// leads to the account center.
										if (code != null && className != null) {
											// 申购-设置密码
											intent = new Intent(PayPwdActivity.this,
													InvestActivity.class);
											intent.putExtra("PRODUCTCODE", code);
										} else if (className != null) {
											// 回退上一页
											intent = new Intent(PayPwdActivity.this,
													CommonMethod.getClass(className));
										} else {
											intent = new Intent(PayPwdActivity.this,
													AccountCenterActivity.class);
										}

										startActivity(intent);
										overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
										finish();
									} else if (jsonObject.optString("errCode")
											.equals("FORCE_LOG_OUT")) {
										// Both buttons of the forced-logout dialog dismiss it and
										// call logoutAndToHome, so the user cannot stay on this
										// screen.
										DialogHelper
												.showTitleAndTwoButtonDialog(
														PayPwdActivity.this,
														getResources()
																.getString(
																		R.string.dialog_title),
														getResources()
																.getString(
																		R.string.dialog_cancel),
														new NoDoubleClickListener() {
															@Override
															public void onNoDoubleClick(
																	View view) {
																DialogHelper
																		.dismissTitleAndTwoButtonDialog();
																logoutAndToHome(PayPwdActivity.this);
															}
														},
														getResources()
																.getString(
																		R.string.dialog_confim),
														new NoDoubleClickListener() {
															@Override
															public void onNoDoubleClick(
																	View view) {
																DialogHelper
																		.dismissTitleAndTwoButtonDialog();
																logoutAndToHome(PayPwdActivity.this);
															}
														});
									} else {
										// Any other business failure shows the server's errMsg.
										// The screen and the entered fields are left unchanged so
										// the user can retry.
										Toast.makeText(
												PayPwdActivity.this,
												jsonObject.optString("errMsg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		} catch (Exception e) {
			hideLoadingDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Called at start in identity-check mode. It sends reqType 2 and, on success, reads the user's
	 * phone from "cell" and shows it masked in the phone field. The user never types that number.
	 */
	private void nextPage() {
		HttpUtils http = new HttpUtils();
		try {
			Map<String, String> map = new HashMap<String, String>();
			UserModel userModel = CommonMethod.getUserModel(PayPwdActivity.this);
			if (userModel != null) {
				map.put("reqType", String.valueOf(2));// 重设支付密码

				RequestParams params = CommonMethod.getParams(map,
						PayPwdActivity.this);

				http.send(HttpRequest.HttpMethod.POST,
						Const.ADDRESS + InterfaceAddress.NEXTPAGE, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException exception,
									String msg) {
								hideLoadingDialog();
								if (msg != null
										&& msg.contains("ConnectTimeoutException")) {
									Toast.makeText(
											PayPwdActivity.this,
											getResources().getString(
													R.string.net_timeout),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								hideLoadingDialog();
								try {
									JSONObject jsonObject = new JSONObject(
											response.result);
									if (jsonObject.optBoolean("bizSucc")) {
										// 手机号码
										phoneNo = jsonObject.optString("cell");
										// The first three and the last characters from index 7 are
										// kept, with four asterisks in between. Example:
										// "12345678901" gives "123" + "****" + "8901" =
										// "123****8901". The unmasked value stays in phoneNo.
										String phoneNumber = phoneNo
												.substring(0, 3) + "****"
												+ phoneNo.substring(7);
										mEtPhone.setText(phoneNumber);
									} else if (jsonObject.optString("errCode")
											.equals("FORCE_LOG_OUT")) {
										DialogHelper
												.showTitleAndTwoButtonDialog(
														PayPwdActivity.this,
														getResources()
																.getString(
																		R.string.dialog_title),
														getResources()
																.getString(
																		R.string.dialog_cancel),
														new NoDoubleClickListener() {
															@Override
															public void onNoDoubleClick(
																	View view) {
																DialogHelper
																		.dismissTitleAndTwoButtonDialog();
																logoutAndToHome(PayPwdActivity.this);
															}
														},
														getResources()
																.getString(
																		R.string.dialog_confim),
														new NoDoubleClickListener() {
															@Override
															public void onNoDoubleClick(
																	View view) {
																DialogHelper
																		.dismissTitleAndTwoButtonDialog();
																logoutAndToHome(PayPwdActivity.this);
															}
														});
									} else {
										Toast.makeText(
												PayPwdActivity.this,
												jsonObject.optString("errMsg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									// A parse error or a string too short for substring ends up
									// here. The loading dialog was already hidden at the top of
									// onSuccess.
									e.printStackTrace();
								}
							}
						});
			}
		} catch (Exception e) {
			hideLoadingDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Sends the URL-encoded name, the ID number, the SMS code and reqType 2. If the server accepts
	 * them, the password form replaces the identity form within this same activity instead of
	 * opening a new screen.
	 */
	private void smsVerify(String name, String id, String code) {
		HttpUtils http = new HttpUtils();
		try {
			Map<String, String> map = new HashMap<String, String>();
			UserModel userModel = CommonMethod.getUserModel(PayPwdActivity.this);
			if (userModel != null) {
				map.put("userName", name);
				map.put("certNo", id);
				map.put("checkCode", code);
				map.put("reqType", String.valueOf(2));

				RequestParams params = CommonMethod.getParams(map,
						PayPwdActivity.this);

				http.send(HttpRequest.HttpMethod.POST,
						Const.ADDRESS + InterfaceAddress.SMSVERIFY, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException exception,
									String msg) {
								hideLoadingDialog();
								if (msg != null
										&& msg.contains("ConnectTimeoutException")) {
									Toast.makeText(
											PayPwdActivity.this,
											getResources().getString(
													R.string.net_timeout),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								hideLoadingDialog();
								try {
									JSONObject jsonObject = new JSONObject(
											response.result);
									if (jsonObject.optBoolean("bizSucc")) {
										// Re-inflating and injecting again rebinds the view fields
										// to the password layout. initEditTextView must run after
										// this so that its watchers attach to the new password
										// fields.
										setContentView(R.layout.activity_pay_pwd);
										ViewUtils.inject(PayPwdActivity.this);
										// Type 1 keeps the reset title, while other types reaching
										// this point (in practice 3) get the set title.
										if (type == 1) {
											mTvTitle
													.setText(getResources()
															.getString(
																	R.string.modify_pay_pwd));
										} else {
											mTvTitle.setText(getResources()
													.getString(
															R.string.set_pay_pwd));
										}
										initEditTextView();
									} else if (jsonObject.optString("errCode")
											.equals("FORCE_LOG_OUT")) {
										DialogHelper
												.showTitleAndTwoButtonDialog(
														PayPwdActivity.this,
														getResources()
																.getString(
																		R.string.dialog_title),
														getResources()
																.getString(
																		R.string.dialog_cancel),
														new NoDoubleClickListener() {
															@Override
															public void onNoDoubleClick(
																	View view) {
																DialogHelper
																		.dismissTitleAndTwoButtonDialog();
																logoutAndToHome(PayPwdActivity.this);
															}
														},
														getResources()
																.getString(
																		R.string.dialog_confim),
														new NoDoubleClickListener() {
															@Override
															public void onNoDoubleClick(
																	View view) {
																DialogHelper
																		.dismissTitleAndTwoButtonDialog();
																logoutAndToHome(PayPwdActivity.this);
															}
														});
									} else {
										Toast.makeText(
												PayPwdActivity.this,
												jsonObject.optString("errMsg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		} catch (Exception e) {
			hideLoadingDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server to send an SMS code for the given encoded name and ID with reqType 2. The
	 * request map carries only userName, certNo and reqType. On success the 60-second Send lock
	 * starts.
	 */
	private void smsPwdSend(String name, String id, String code) {
		HttpUtils http = new HttpUtils();
		try {
			Map<String, String> map = new HashMap<String, String>();
			UserModel userModel = CommonMethod.getUserModel(PayPwdActivity.this);
			if (userModel != null) {
				map.put("userName", name);
				map.put("certNo", id);
				map.put("reqType", String.valueOf(2));

				RequestParams params = CommonMethod.getParams(map,
						PayPwdActivity.this);

				http.send(HttpRequest.HttpMethod.POST,
						Const.ADDRESS + InterfaceAddress.SMSPWDSEND, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException exception,
									String msg) {
								hideLoadingDialog();
								if (msg != null
										&& msg.contains("ConnectTimeoutException")) {
									Toast.makeText(
											PayPwdActivity.this,
											getResources().getString(
													R.string.net_timeout),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								hideLoadingDialog();
								try {
									JSONObject jsonObject = new JSONObject(
											response.result);
									if (jsonObject.optBoolean("bizSucc")) {
										// The timer is created on the first successful send and
										// kept in the field. Later sends call start again on that
										// same instance, and backEvent cancels it.
										if (time == null) {
											time = new TimeCount(60000, 1000);
										}
										time.start();
									} else if (jsonObject.optString("errCode")
											.equals("FORCE_LOG_OUT")) {
										DialogHelper
												.showTitleAndTwoButtonDialog(
														PayPwdActivity.this,
														getResources()
																.getString(
																		R.string.dialog_title),
														getResources()
																.getString(
																		R.string.dialog_cancel),
														new NoDoubleClickListener() {
															@Override
															public void onNoDoubleClick(
																	View view) {
																DialogHelper
																		.dismissTitleAndTwoButtonDialog();
																logoutAndToHome(PayPwdActivity.this);
															}
														},
														getResources()
																.getString(
																		R.string.dialog_confim),
														new NoDoubleClickListener() {
															@Override
															public void onNoDoubleClick(
																	View view) {
																DialogHelper
																		.dismissTitleAndTwoButtonDialog();
																logoutAndToHome(PayPwdActivity.this);
															}
														});
									} else {
										Toast.makeText(
												PayPwdActivity.this,
												jsonObject.optString("errMsg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}

		} catch (Exception e) {
			// Errors thrown while building or sending the request hide the loading dialog here.
			// Errors inside the callbacks are handled in those callbacks.
			hideLoadingDialog();
			e.printStackTrace();
		}

	}
}
