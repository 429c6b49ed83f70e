/*
 * Collects a real name and ID number, submits them for name authentication and routes the user
 * onward. Two text watchers keep the next button enabled only while both fields hold text. On
 * click the trimmed name is URL-encoded as UTF-8 and the ID trimmed, then nameAuth posts them if a
 * stored UserModel exists. Success saves the plain name locally and either continues to bank-card
 * binding, when started from an invest flow with a product code, or returns through backEvent to
 * the screen named in CLASSNAME.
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
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.UserModel;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 实名认证页面
 */
public class NameAuthActivity extends BaseActivity {

	@ViewInject(R.id.etName)
	private EditText mEtName;
	@ViewInject(R.id.etId)
	private EditText mEtId;
	@ViewInject(R.id.btnNext)
	private Button mBtnNext;
	//从哪个页面进入
	private String className;
	/**
	 * Product code from the caller, passed forward or back so an investment flow can continue;
	 * null otherwise.
	 */
	private String code;
	//姓名
	private String name;
	//身份证号
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_auth);
		ViewUtils.inject(this);
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle b = getIntent().getExtras();
			// CLASSNAME names the activity to return to; null makes backEvent fall back to the
			// account center.
			className = b.getString("CLASSNAME", null);
			code = b.getString("PRODUCTCODE", null);
		}
		mEtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String tmp = s.toString();
				// Each watcher checks its own text plus the other field, so the button state is
				// right whichever field changes last; e.g. clearing the ID disables it even when
				// the name is filled.
				if (!TextUtils.isEmpty(tmp)
						&& !TextUtils.isEmpty(mEtId.getText().toString())) {
					mBtnNext.setEnabled(true);
					mBtnNext.setBackgroundColor(getResources().getColor(R.color.red));
				} else {
					mBtnNext.setEnabled(false);
					mBtnNext.setBackgroundColor(getResources().getColor(R.color.gray2));
				}
			}
		});
		
		mEtId.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String tmp = s.toString();
				// 身份证号和姓名都有输入时，设置下一步按钮为可点击状态
				if (!TextUtils.isEmpty(tmp) && !TextUtils.isEmpty(mEtName.getText().toString())) {
					mBtnNext.setEnabled(true);
					mBtnNext.setBackgroundColor(getResources().getColor(R.color.red));
				} else {
					mBtnNext.setEnabled(false);
					mBtnNext.setBackgroundColor(getResources().getColor(R.color.gray2));
				}
			}
		});
	}

	/**
	 * 返回事件
	 */
	private void backEvent() {
		Intent intent = null;
		if (className == null) {
			intent = new Intent(this, AccountCenterActivity.class);
		} else {
			// The return target is resolved from the stored name through CommonMethod.getClass,
			// and the product code goes along when present.
			intent = new Intent(this, CommonMethod.getClass(className));
			if (code != null) {
				intent.putExtra("PRODUCTCODE", code);
			}
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick({ R.id.ivBack, R.id.btnNext })
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			backEvent();
			break;
		case R.id.btnNext:
			// The name is trimmed and URL-encoded as UTF-8 before it goes into the request; if
			// encoding throws, the trimmed unencoded name is kept.
			name = mEtName.getText().toString().trim();
			try {
				name = URLEncoder.encode(name,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			id = mEtId.getText().toString().trim();
			// Offline clicks do nothing, since nameAuth is only called while the network is
			// available.
			if (CommonMethod.isNetworkAvaliable(this)) {	
				nameAuth();
			}
			break;	
		}
	}

    //实名认证
	private void nameAuth() {
		HttpUtils http = new HttpUtils();
		try {
			Map<String, String> params = new HashMap<String, String>();
			// The request is only built when a saved user model exists; without one nothing is
			// sent and no message is shown.
			UserModel userModel = CommonMethod.getUserModel(NameAuthActivity.this);
			if (userModel != null) {
				params.put("certNo", id);			//身份证号
				params.put("name", name);			//姓名
				RequestParams requestParams = CommonMethod.getParams(params, NameAuthActivity.this);
				http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.NAMEAUTH,
						requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, final String arg1) {
							if (arg1 != null
									&& arg1.contains("ConnectTimeoutException")) {
								Toast.makeText(NameAuthActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT)
										.show();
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
								if (bizSucc) {
									// Saves the trimmed name read again from the field, not the
									// URL-encoded value that was sent.
									CommonMethod.saveData("user_name", mEtName.getText().toString().trim(),NameAuthActivity.this);
									// Only an invest flow that also carries a product code goes
									// straight on to adding a bank card; every other success
									// returns via backEvent.
									if (code != null && className != null && className.contains("InvestActivity")) {
										Intent intent = new Intent(NameAuthActivity.this,AddBankActivity.class);
										intent.putExtra("CLASSNAME",className);
										// 产品code
										intent.putExtra("PRODUCTCODE", code);
										startActivity(intent);
										overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
										finish();
									} else {
										backEvent();
									}
								} else {
									String errCode = jsonObj
											.optString("errCode");
									if (errCode
											.equals("FORCE_LOG_OUT")) {
										// On FORCE_LOG_OUT a two-button dialog appears, and both
										// buttons dismiss it and call logoutAndToHome, so either
										// choice logs the user out.
										DialogHelper.showTitleAndTwoButtonDialog(	
												NameAuthActivity.this, getResources().getString(R.string.dialog_title),
												getResources().getString(R.string.dialog_cancel),
												new NoDoubleClickListener() {
															@Override
														public void onNoDoubleClick(View v) {
															DialogHelper.dismissTitleAndTwoButtonDialog();
															logoutAndToHome(NameAuthActivity.this);
														}
														}, 
														getResources().getString(R.string.dialog_confim),
														new NoDoubleClickListener() {
														@Override
														public void onNoDoubleClick(View v) {
															DialogHelper.dismissTitleAndTwoButtonDialog();
															logoutAndToHome(NameAuthActivity.this);
														}
												});
									} else {
										// Any other business error shows the server's errMsg and
										// keeps the entered data on screen.
										Toast.makeText(NameAuthActivity.this,
												jsonObj.optString("errMsg"),
												Toast.LENGTH_SHORT).show();
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
