/*
 * Collects a phone number and, once the protocol checkbox is ticked, asks the server whether that
 * number has an account and a login password. Depending on the reply, it opens the password screen
 * or the verification-code screen, forwarding the number and any product code. On creation it also
 * fetches the registration protocol's title and URL, which fill the protocol link text and are
 * passed on when that link is tapped. backEvent serves both the hardware back key and the back
 * icon, returning to product detail or the main screen.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.home.MainActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 输入手机号
 */
public class InputPhoneActivity extends BaseActivity {
	
	@ViewInject(R.id.etPhone)
	private EditText mEtPhone;
	@ViewInject(R.id.btnNext)
	private Button mBtnNext;
	@ViewInject(R.id.tvProtocol)
	private TextView mTvProtocol;
	@ViewInject(R.id.cbProtocol)
	private CheckBox mCbProtocol;
	
	private String phoneNumber;
	private String code;
	/**
	 * protocalTitle and protocolUrl stay null until the protocol response arrives, so a tap on the
	 * link before then passes nulls to RegisterProtocalActivity.getIntent.
	 */
	private String protocalTitle;
	private String protocolUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_phone);
		ViewUtils.inject(this);
		// Started before any listener is attached; the reply updates mTvProtocol asynchronously
		// whenever it lands.
		getRegisterProtocalInfo();
		mEtPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				// Typing enables Next only with at least 11 characters and the checkbox already
				// ticked; for example 11 digits with the box unticked stays grey.
				if(!TextUtils.isEmpty(temp) && temp.length()>=11 && mCbProtocol.isChecked()){
					mBtnNext.setEnabled(true);
					mBtnNext.setBackgroundColor(getResources().getColor(R.color.red));
				} else {
					mBtnNext.setEnabled(false);
					mBtnNext.setBackgroundColor(getResources().getColor(R.color.gray2));
				}
			}
		});
		// Read after the watcher is attached, so setText on a prefilled number runs
		// afterTextChanged and sets the button state at once.
		if(getIntent() != null && getIntent().getExtras() != null){
			Bundle bundle=getIntent().getExtras();
			phoneNumber = bundle.getString("phoneNumber", null);
			code = bundle.getString("PRODUCTCODE", null);
			if(!TextUtils.isEmpty(phoneNumber)){
				mEtPhone.setText(phoneNumber);
				mEtPhone.requestFocus();
			}
		}
		mCbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Ticking the box enables Next only when the field holds exactly 11
					// characters; unticking always disables it.
					if(!TextUtils.isEmpty(mEtPhone.getText().toString()) && mEtPhone.getText().toString().length()==11){
						mBtnNext.setEnabled(true);
						mBtnNext.setBackgroundColor(getResources().getColor(R.color.red));
					} else {
						mBtnNext.setEnabled(false);
						mBtnNext.setBackgroundColor(getResources().getColor(R.color.gray2));			
					}
				} else {
					mBtnNext.setEnabled(false);
					mBtnNext.setBackgroundColor(getResources().getColor(R.color.gray2));
				}
			}
		});
	}
	
	/**
	 * 处理后退事件
	 */
	private void backEvent() {
		Intent intent = null;
		// Without a product code, back always goes to the main screen, never to a password or
		// phone screen.
		if(code != null){
			intent = new Intent(InputPhoneActivity.this, ProductDetailActivity.class);
			intent.putExtra("PRODUCTCODE", code);
		} else {
			intent = new Intent(InputPhoneActivity.this, MainActivity.class);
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
	
	@OnClick({R.id.ivBack, R.id.btnNext, R.id.tvProtocol})
	private void clickEvent(View view){
		switch(view.getId()){
		case R.id.ivBack:
			backEvent();
			break;
		case R.id.btnNext:
			if(CommonMethod.isNetworkAvaliable(this)){
				// The number is taken from the field as typed, without trimming, and is then sent
				// as "cell".
				phoneNumber = mEtPhone.getText().toString();
				isUserExist();
			}
			break;
		case R.id.tvProtocol:
			startActivity(RegisterProtocalActivity.getIntent(getApplicationContext(), protocalTitle, protocolUrl));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 校验是否存在手机号码
	 */
	private void isUserExist(){
		HttpUtils http = new HttpUtils();	
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cell", phoneNumber);
			RequestParams params = CommonMethod.getParams(map, this);
			
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.USEREXIST, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException error, String message) {
					if(message != null && message.contains("ConnectTimeoutException")){
						Toast.makeText(InputPhoneActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					hideLoadingDialog();
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// Routing: existUser plus existPasswd opens InputLoginPwdActivity, and
						// every other successful reply opens InputVerifyCodeActivity; both carry
						// the number, add the code only when non-null, and finish this screen.
						if(jsonObject.optBoolean("bizSucc")){
							if(jsonObject.optBoolean("existUser")){//存在用户
								if(jsonObject.optBoolean("existPasswd")){//存在登录密码,跳转登录页面
									Intent intent = new Intent(InputPhoneActivity.this, InputLoginPwdActivity.class);
									intent.putExtra("phoneNumber", phoneNumber);
									if(code != null){
										intent.putExtra("PRODUCTCODE", code);
									}
									startActivity(intent);
									overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
									finish();
								} else {//不存在登录密码，跳转验证码页面
									Intent intent = new Intent(InputPhoneActivity.this, InputVerifyCodeActivity.class);
									intent.putExtra("phoneNumber", phoneNumber);
									if(code != null){
										intent.putExtra("PRODUCTCODE", code);
									}
									startActivity(intent);
									overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
									finish();
								}
							} else {//不存在用户，跳转验证码页面
								Intent intent = new Intent(InputPhoneActivity.this, InputVerifyCodeActivity.class);
								if(code != null){
									intent.putExtra("PRODUCTCODE", code);
								}
								intent.putExtra("phoneNumber", phoneNumber);
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								finish();
							}
						} else {
							// A forced-logout code calls logout directly, with no confirmation
							// dialog.
							if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")){
								logout(InputPhoneActivity.this);
							} else {
								Toast.makeText(InputPhoneActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	  *  获取注册协议
	  */
	private void getRegisterProtocalInfo(){
		HttpUtils http = new HttpUtils();	
		try{
			Map<String, String> map = new HashMap<String, String>();
			// The map is empty, so the request carries only what CommonMethod.getParams derives
			// from it.
			RequestParams params = CommonMethod.getParams(map, this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.REGISTERPROTOCOL, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException error, String message) {
					if(message != null && message.contains("ConnectTimeoutException")){
						Toast.makeText(InputPhoneActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try{
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if(jsonObject.optBoolean("bizSucc")){
							JSONArray jsonArray = jsonObject.optJSONArray("obj");
							if(jsonArray != null ){
								// Only the first element of "obj" is used; missing "name" gives an
								// empty title, shown as "《》".
								jsonObject = jsonArray.optJSONObject(0);
								if(jsonObject != null){
									protocalTitle = jsonObject.optString("name");
									protocolUrl = jsonObject.optString("url");
									mTvProtocol.setText("《" + protocalTitle + "》");
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
