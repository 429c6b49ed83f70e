/*
 * Collects the login password for a known phone number, posts it to the login endpoint and, on
 * success, stores a UserModel locally before moving on. The number comes from the "phoneNumber"
 * extra or, failing that, from stored "phoneno" data, which also shows a masked number and a
 * switch icon. The "PRODUCTCODE" extra decides whether leaving the screen returns to product
 * detail or to the main screen. A text watcher gates the login button by password length, and a
 * click disables it and calls login(), whose callbacks re-enable it. backEvent serves both the
 * hardware back key and the back icon.
 */
package com.dz.financing.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.home.MainActivity;
import com.dz.financing.models.UserModel;
import com.dz.financing.productlist.ProductDetailActivity;
import com.dz.financing.utils.AppSafeHelper;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 输入登录密码并登录，成功后保存本地用户数据
 */
public class InputLoginPwdActivity extends BaseActivity {
	
	@ViewInject(R.id.etLoginPwd)
	private EditText mEtLoginPwd;
	@ViewInject(R.id.btnLogin)
	private Button mBtnLogin;
	@ViewInject(R.id.tvPhone)
	private TextView mTvPhone;
	@ViewInject(R.id.ivSwitch)
	private ImageView mIvSwitch;
	
	/**
	 * Sent as "cell" in the login request and forwarded to the forgot-password and phone-entry
	 * screens; taken from the intent first, stored data second.
	 */
	private String phoneNumber;
	/**
	 * Filled only in the login click handler, trimmed, just before login() reads it.
	 */
	private String loginPwd = null;
	/**
	 * Product code; when non-null, back navigation and successful login both open product detail
	 * with it instead of the main screen.
	 */
	private String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_login_pwd);
		ViewUtils.inject(this);
	
		if(getIntent() != null && getIntent().getExtras() != null){
			Bundle bundle=getIntent().getExtras();
			phoneNumber = bundle.getString("phoneNumber", null);//手机号码
			code = bundle.getString("PRODUCTCODE", null);//产品编号
		}

		// The stored number is used only when the intent brought none; for example "13812345678"
		// is displayed as "138****5678" by keeping characters 0-2 and 7 onward.
		if(CommonMethod.getData("phoneno", null, this) != null && phoneNumber == null){
			mTvPhone.setVisibility(View.VISIBLE);
			phoneNumber = CommonMethod.getData("phoneno", null, this);
			// 显示时隐藏号码中间四位
			String maskedPhone = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
			mTvPhone.setText(maskedPhone);
			mIvSwitch.setVisibility(View.VISIBLE);
		} else {
			mTvPhone.setVisibility(View.GONE);
			mIvSwitch.setVisibility(View.GONE);
		}
		mEtLoginPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				// Enables the button only when the length lies within Const.PASSSWORD_MIN_LENGTH
				// to PASSSWORD_MAX_LENGTH inclusive; any other length, including empty, greys it
				// out and disables it.
				if(!TextUtils.isEmpty(temp) && temp.length()>=Const.PASSSWORD_MIN_LENGTH && temp.length()<=Const.PASSSWORD_MAX_LENGTH){
					mBtnLogin.setEnabled(true);
					mBtnLogin.setBackgroundColor(getResources().getColor(R.color.red));
				} else {
					mBtnLogin.setEnabled(false);
					mBtnLogin.setBackgroundColor(getResources().getColor(R.color.gray2));
				}
			}
		});
	}
	
	/**
	 * 处理后退事件
	 */
	private void backEvent() {
		// Chooses the exit target in order: product detail when a product code exists, main screen
		// when a phone number is stored, otherwise phone entry prefilled with the current number.
		Intent intent = null;
		if(code != null){
			intent = new Intent(InputLoginPwdActivity.this, ProductDetailActivity.class);
			intent.putExtra("PRODUCTCODE", code);
		} else if(CommonMethod.getData("phoneno", null, this) != null){
			intent = new Intent(InputLoginPwdActivity.this, MainActivity.class);
		} else {
			intent = new Intent(InputLoginPwdActivity.this, InputPhoneActivity.class);
			intent.putExtra("phoneNumber", phoneNumber);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@OnClick({R.id.ivBack, R.id.btnLogin, R.id.tvForgotPassword, R.id.ivSwitch})
	private void clickEvent(View view){
		switch(view.getId()){
		case R.id.ivBack:
			backEvent();
			break;
		case R.id.ivSwitch:
			// Clears the stored number so that phone entry starts over and a later visit here does
			// not default back to the old account.
			CommonMethod.removeData("phoneno", this);
			startActivity(new Intent(this, InputPhoneActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;
		case R.id.btnLogin:
			if(CommonMethod.isNetworkAvaliable(this)){
				loginPwd = mEtLoginPwd.getText().toString().trim();
				// Disabling prevents a second request while one is pending; onFailure, onSuccess
				// and the outer catch each turn the button back on.
				mBtnLogin.setEnabled(false);
				login();
			}
			break;
		case R.id.tvForgotPassword:
			Intent intent = new Intent(InputLoginPwdActivity.this, LoginPwdActivity.class);
			intent.putExtra("flag", 3);
			intent.putExtra("phone", phoneNumber);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}
	
	/**
	 * 调用后台登录接口
	 */
	private void login(){
		HttpUtils http = new HttpUtils();		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cell", phoneNumber);
			// The password is passed through AppSafeHelper.encode before CommonMethod.getParams
			// turns the map into request parameters.
			map.put("loginPwd", AppSafeHelper.encode(loginPwd));
			RequestParams params = CommonMethod.getParams(map, this);
			
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.LOGIN, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException error, String message) {
					mBtnLogin.setEnabled(true);
					// Only timeout failures produce a message; other failures just re-enable the
					// button.
					if(message != null && message.contains("ConnectTimeoutException")){
						Toast.makeText(InputLoginPwdActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					hideLoadingDialog();
					try {
						mBtnLogin.setEnabled(true);
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// optBoolean yields false when "bizSucc" is missing, and optString yields
						// an empty string for a missing "errCode", so a sparse reply falls through
						// to the errMsg toast instead of throwing.
						if(jsonObject.optBoolean("bizSucc")){
							//保存登录用户信息
							UserModel user = new UserModel();
							user.setCell(phoneNumber);
							user.setUserId(jsonObject.optString("userId"));
							user.setUserState(jsonObject.optString("userState"));
							user.setRealName(jsonObject.optString("realName"));
							user.setCertNo(jsonObject.optString("certNo"));
							user.setBindCard(jsonObject.optBoolean("bindCard"));
							user.setCardState(jsonObject.optString("cardState"));
							user.setPayPwd(jsonObject.optBoolean("payPwd"));
							user.setTrade(jsonObject.optBoolean("trade"));
							user.setLoginPwd(jsonObject.optBoolean("loginPwd"));
							user.setForceLogOut(jsonObject.optBoolean("forceLogOut"));
							user.setIsBindCard(jsonObject.optBoolean("isBindCard"));
							user.setCell(user.getCell());
							// The filled model is saved under the key "USERMODEL" before
							// navigation, so the next screen can read the logged-in user.
							CommonMethod.saveObject(InputLoginPwdActivity.this, user, "USERMODEL");
							
							if(code != null){
								Intent intent = new Intent(InputLoginPwdActivity.this, ProductDetailActivity.class);
								intent.putExtra("PRODUCTCODE", code);
								startActivity(intent);
							} else {
								startActivity(new Intent(InputLoginPwdActivity.this, MainActivity.class));
							}
							overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); 
							finish();
						} else if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")){
							// Both dialog buttons do the same thing, dismissing the dialog and
							// calling logoutAndToHome, so either choice ends the session.
							DialogHelper.showTitleAndTwoButtonDialog(InputLoginPwdActivity.this, getResources().getString(R.string.dialog_title),
									getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {
										
										@Override
										public void onNoDoubleClick(View v) {
											DialogHelper.dismissTitleAndTwoButtonDialog();
											logoutAndToHome(InputLoginPwdActivity.this);
										}
									}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
										
										@Override
										public void onNoDoubleClick(View v) {
											DialogHelper.dismissTitleAndTwoButtonDialog();
											logoutAndToHome(InputLoginPwdActivity.this);
										}
									});
						} else {
							Toast.makeText(InputLoginPwdActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			mBtnLogin.setEnabled(true);
			e.printStackTrace();
		}
	}

}
