/*
 * Shows the logged-in user's account status and routes each row to the screen that fits it. On
 * creation it posts to the account-center endpoint, and the JSON reply fills the views and sets
 * four boolean flags that the click handler later reads. The name authentication, card binding and
 * set-pay-password rows first ask the server for a security pre-check; the reqType sent (1, 2 or
 * 3) and the pageCode returned pick the next screen. Most navigation starts the target activity
 * with a slide animation and finishes this one. A FORCE_LOG_OUT error code from either request
 * opens a two-button dialog, and both of its buttons log out to home.
 */
package com.dz.financing.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.home.MainActivity;
import com.dz.financing.mine.MineActivity;
import com.dz.financing.models.UserModel;
import com.dz.financing.recharge.RechargeActivity;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.NoDoubleClickListener;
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

import org.json.JSONObject;

/**
 * 账户中心页面
 */
public class AccountCenterActivity extends BaseActivity {

	/**
	 * Disabled once the server reports real-name authentication, so the row stops responding after
	 * that.
	 */
	@ViewInject(R.id.rlNameAuth)
	private RelativeLayout mrRlNameAuth;
	@ViewInject(R.id.tvAuthState) //实名认证文字说明
	private TextView mTvAuthState;
	@ViewInject(R.id.ivRightIcon)
	private ImageView mIvRightIcon;
	@ViewInject(R.id.tvAuthInfo) //姓名 身份证号码
	private TextView mTvAuthInfo;
	@ViewInject(R.id.tvAccount) //用户登录帐号手机号
	private TextView mTvAccount;
	@ViewInject(R.id.ivBankLogo) //银行卡logo
	private ImageView mIvBankLogo;
	@ViewInject(R.id.tvBankCard) //银行卡名字
	private TextView mTvBankCard;
	@ViewInject(R.id.tvBankCardNo) //银行卡号
	private TextView mTvBankCardNo;
	@ViewInject(R.id.tvLoginPwd) //登录密码
	private TextView mTvLoginPwd;
	@ViewInject(R.id.tvPayPwd) //支付密码
	private TextView mTvPayPwd;
	@ViewInject(R.id.btnLogout) //登出按钮
	private Button mBtnLogout;
	@ViewInject(R.id.rlAddBankCard) //添加银行卡View
	private RelativeLayout mRlAddBankCard;
	@ViewInject(R.id.rlAccount)
	private RelativeLayout mRlAccount;
	@ViewInject(R.id.rlLoginPwd)
	private RelativeLayout mRlLoginPwd;
	@ViewInject(R.id.rlPayPwd)
	private RelativeLayout mRlPayPwd;
	@ViewInject(R.id.ivBankRight) //银行卡右边的箭头
	private ImageView mIvBankRight;
		
	/**
	 * Reassigned on every login-password or pay-password tap; it is not read anywhere else.
	 */
	private Intent intent;
	
	/**
	 * These four flags stay false until accountCenter succeeds, so if there is no network or the
	 * request fails, every tap behaves as if nothing is set up yet; for example, the card row then
	 * runs pre-check 2 instead of opening recharge.
	 */
	private boolean realNameState;
	private boolean payPwdState;
	private boolean loginPwdState;
	private boolean bindCardState;
	private String cardStateStr;
	/**
	 * Loads the bank icon from the URL in the account reply; it is configured in onCreate before
	 * any request is sent.
	 */
	private BitmapUtils bitmapUtils;
	
	private BitmapDisplayConfig bitmapDisplayConfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_center);
		// Must follow setContentView, because it looks the ids up in the inflated layout to fill
		// the @ViewInject fields and to bind clickEvent to its @OnClick ids.
		ViewUtils.inject(this);
		if(bitmapUtils==null){
			bitmapUtils = new BitmapUtils(this);
		}
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
		// 30*1000 gives a 30000 ms read timeout for image downloads.
		bitmapUtils.configDefaultReadTimeout(30*1000);
		// The loading dialog is shown only when a request follows; every path out of accountCenter
		// hides it, including the case with no stored user.
		if(CommonMethod.isNetworkAvaliable(this)){
			showLoadingDialog(R.string.loading, this);
			accountCenter();
		}
	}
	
	/**
	 * Shared by the hardware back key and the ivBack icon: it hides any pending loading dialog,
	 * opens the mine screen sliding in from the left, then closes this screen.
	 */
	private void backEvent(){
		hideLoadingDialog();
		startActivity(new Intent(this,MineActivity.class));
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Consumes the back key so the default finish does not run without MineActivity being
		// started; all other keys keep the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}
	
	@OnClick({R.id.ivBack,R.id.rlNameAuth,R.id.rlAddBankCard,R.id.rlLoginPwd
		,R.id.rlPayPwd,R.id.btnLogout})
	private void clickEvent(View v){
		switch (v.getId()) {
		case R.id.ivBack:
			backEvent();
			break;
		// After a successful load this row is enabled only for users who are not authenticated, so
		// taps that reach here go to pre-check type 1.
		case R.id.rlNameAuth: //实名认证
			if(CommonMethod.isNetworkAvaliable(this)){
				showLoadingDialog(R.string.loading, this);
				securityPreCheck(1);
			}
			break;
		case R.id.rlAddBankCard: //绑定银行卡
			// A bound card goes straight to recharge with no server call; an unbound one needs
			// pre-check type 2, because the server may first require real-name authentication.
			if(bindCardState){ //已经绑定了银行卡
				//跳转到充值页面
				startActivity(new Intent(this, RechargeActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				finish();
			}else{
				if(CommonMethod.isNetworkAvaliable(this)){
					showLoadingDialog(R.string.loading, this);
					securityPreCheck(2);
				}				
			}
			break;
		case R.id.rlLoginPwd: //登录密码设置
			intent = new Intent(this,LoginPwdActivity.class);
			// flag 1 is sent with a realname extra that mirrors realNameState; flag 2 is sent
			// alone when no login password exists.
			if(loginPwdState){ //已经设置了
				intent.putExtra("flag", 1);
				if(realNameState){ //已实名认证
					intent.putExtra("realname", true);
				}else{
					intent.putExtra("realname", false);
				}
			}else{ //设置登录密码
				intent.putExtra("flag", 2);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;
		case R.id.rlPayPwd: //支付密码设置
			intent = new Intent(this,PayPwdActivity.class);
			// An existing pay password opens PayPwdActivity with flag 1 directly; otherwise
			// pre-check type 3 decides between authentication, the contact dialog, or
			// PayPwdActivity with flag 2.
			if(payPwdState){ //已经设置了
				intent.putExtra("flag", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				finish();
			}else{ //设置支付密码
				if(CommonMethod.isNetworkAvaliable(this)){
					showLoadingDialog(R.string.loading, this);
					securityPreCheck(3);
				}
			}
			break;
		case R.id.btnLogout: //登出
			showLogoutDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击登出按钮后的弹出框
	 */
	private void showLogoutDialog(){
		// show() comes before setContentView so the custom layout replaces the content the
		// AlertDialog installs when it is first shown; findViewById then searches that custom
		// layout.
		final AlertDialog mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		mDialog.getWindow().setContentView(R.layout.logout_dialog);
		mDialog.getWindow().findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.getWindow().findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * 注销前保存一些信息，只保存手机号 是否设置了登录密码 userId realNameState
				 */
				UserModel userModel = CommonMethod.getUserModel(AccountCenterActivity.this);
				// Before logging out it keeps the phone number, the login-password flag and
				// userId, and derives realNameState from the stored user_name: an empty value, a
				// missing value or the literal text "null" gives false, and any other name gives
				// true. This local shadows the field of the same name.
				if(userModel!=null){
					CommonMethod.saveData("phoneno", userModel.getCell(), AccountCenterActivity.this);
					CommonMethod.saveBoolData("isSetLoginPwd", userModel.isLoginPwd(), AccountCenterActivity.this);
					CommonMethod.saveData("userId", userModel.getUserId(), AccountCenterActivity.this);
					boolean realNameState;
					if(TextUtils.isEmpty(CommonMethod.getData("user_name", null, AccountCenterActivity.this))||
							CommonMethod.getData("user_name", null, AccountCenterActivity.this).equals("null")){
						realNameState = false;
					}else{
						realNameState = true;
					}
					CommonMethod.saveBoolData("realNameState", realNameState, AccountCenterActivity.this);
				}
				// The stored user model is removed even when none was found, then the home screen
				// opens and this dialog and activity close.
				CommonMethod.removeData("USERMODEL", AccountCenterActivity.this);
				//跳转到首页
				startActivity(new Intent(AccountCenterActivity.this, MainActivity.class));
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				mDialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * 联系客服的弹出框
	 */
	private void showAuthDialog(){
		final AlertDialog mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		mDialog.getWindow().setContentView(R.layout.bank_auth_dialog);
		mDialog.getWindow().findViewById(R.id.btnContactLater).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.getWindow().findViewById(R.id.btnContactNow).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL can throw, for example a SecurityException when the call permission
				// is missing; catching it here lets the dialog still be dismissed.
				try {
					//该代码用来调用拨号库实现拨打对应的电话号码
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + Const.CUSTOMERSERVICEPHONE));
					startActivity(intent);    
				} catch (Exception e) {
					e.printStackTrace();
				}
				mDialog.dismiss();
			}
		});
	}

	/**
	 * 获取用户账户信息
	 */
	private void accountCenter(){
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			// With no stored user, no request is sent and the flags keep their false defaults.
			if(userModel==null){
				hideLoadingDialog();
			}else{
				String url = Const.ADDRESS + InterfaceAddress.ACCOUNTCENTER;
				RequestParams params = CommonMethod.getParams(null, this);
				http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						hideLoadingDialog();
						// Only connection timeouts show a message; any other failure just closes
						// the loading dialog.
						if(msg!=null && msg.contains("ConnectTimeoutException")){							
							Toast.makeText(AccountCenterActivity.this, getResources().getString(R.string.net_timeout),Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideLoadingDialog();
						try {
	                        JSONObject jsonObject = new JSONObject(responseInfo.result);
	                        // bizSucc missing or false falls through to the error branch, and the
	                        // views keep their layout defaults.
	                        if(jsonObject.optBoolean("bizSucc")){
	                        	mTvAccount.setText(jsonObject.optString("cell"));
	                        	realNameState = jsonObject.optBoolean("realNameState");
	                        	payPwdState = jsonObject.optBoolean("payPwdState");
	                        	loginPwdState = jsonObject.optBoolean("loginPwdState");
	                        	bindCardState = jsonObject.optBoolean("bindCardState");
	                        	cardStateStr = jsonObject.optString("cardStateStr");
	                        	// An authenticated user sees the real name and certificate number
	                        	// joined by a space; the arrow is hidden and the row is disabled
	                        	// so it cannot start authentication again.
	                        	if(realNameState){ //已实名认证
	                        		mTvAuthState.setText(getResources().getString(R.string.real_name_auth));
	                        		mTvAuthInfo.setVisibility(View.VISIBLE);
	                        		mTvAuthInfo.setText(jsonObject.optString("realName")+" "+jsonObject.optString("certNo"));
	                        		mrRlNameAuth.setEnabled(false);
	                        		mIvRightIcon.setVisibility(View.GONE);
	                        	}else{
	                        		mrRlNameAuth.setEnabled(true);
	                        		mTvAuthInfo.setVisibility(View.GONE);
	                        		mIvRightIcon.setVisibility(View.VISIBLE);
	                        		mTvAuthState.setText(getResources().getString(R.string.not_auth));
	                        	}
	                        	// A bound card shows its icon, name and number and disables the
	                        	// row. An unbound card shows the local card icon and the arrow.
	                        	if(bindCardState){ //已绑定银行卡
	                        		mRlAddBankCard.setEnabled(false);
	                        		bitmapUtils.display(mIvBankLogo,jsonObject.optString("bankIcon"),bitmapDisplayConfig);
	                        		mTvBankCard.setText(jsonObject.optString("bankName"));
	                        		mIvBankRight.setVisibility(View.GONE);
	                        		mTvBankCardNo.setText(jsonObject.optString("bankNo"));
	                        		mTvBankCardNo.setVisibility(View.VISIBLE);
	                        	}else {
	                        		mRlAddBankCard.setEnabled(true);
	                        		mIvBankLogo.setBackgroundResource(R.drawable.icon_bank_card);
	                        		mIvBankLogo.setBackgroundResource(R.drawable.icon_bank_card);
	                        		mIvBankRight.setVisibility(View.VISIBLE);		
								}
	                        	// The two password labels switch between the modify and set texts,
	                        	// matching the flag values that clickEvent sends.
	                        	if(loginPwdState){ //已设置了登录密码
	                        		mTvLoginPwd.setText(getResources().getString(R.string.modify_login_pwd));
	                        	}else{
	                        		mTvLoginPwd.setText(getResources().getString(R.string.set_Login_pwd));
	                        	}
	                        	if(payPwdState){ //已设置了支付密码
	                        		mTvPayPwd.setText(getResources().getString(R.string.modify_pay_pwd));
	                        	}else{
	                        		mTvPayPwd.setText(getResources().getString(R.string.set_pay_pwd));
	                        	}
	                        }else{
	                        	// optString returns an empty string when errCode is absent, so
	                        	// equals is never called on null. Both dialog buttons log out, so
	                        	// either choice ends the session.
	                        	if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")){
	                				DialogHelper.showTitleAndTwoButtonDialog(AccountCenterActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {

										@Override
										public void onNoDoubleClick(View view) {
											DialogHelper.dismissTitleAndTwoButtonDialog();
											logoutAndToHome(AccountCenterActivity.this);
										}
									}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
										
										@Override
										public void onNoDoubleClick(View v) {
											DialogHelper.dismissTitleAndTwoButtonDialog();
											logoutAndToHome(AccountCenterActivity.this);
										}
									});
	                			}else{
	                				// Any other business error shows the server's errMsg as a
	                				// short toast.
	                				Toast.makeText(AccountCenterActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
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
	
	/**
	 * 安全预检(1-实名认证 2-绑卡 3-设置支付密码)
	 */
	private void securityPreCheck(final int type){
		HttpUtils http = new HttpUtils();
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			if(userModel==null){
				hideLoadingDialog();
			}else{
				// Like accountCenter, this sends no request when there is no stored user and only
				// hides the loading dialog.
				String url = Const.ADDRESS + InterfaceAddress.SECURITYPRECHECK;
				Map<String, String> map = new HashMap<String, String>();
				map.put("reqType", String.valueOf(type));
				RequestParams params = CommonMethod.getParams(map, this);
				http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						hideLoadingDialog();
						// As in accountCenter, only connection timeouts produce a toast here.
						if(msg!=null && msg.contains("ConnectTimeoutException")){							
							Toast.makeText(AccountCenterActivity.this, getResources().getString(R.string.net_timeout),Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideLoadingDialog();
						try {
	                        JSONObject jsonObject = new JSONObject(responseInfo.result);
	                        if(jsonObject.optBoolean("bizSucc")){
	                        	// pageCode is an empty string when absent, so the equals checks
	                        	// below fall to their else branches rather than throwing.
	                        	String pageCode = jsonObject.optString("pageCode");
	                        	// Type 1 ignores pageCode and opens name authentication whenever
	                        	// bizSucc is true.
	                        	if(type==1){
	                        		startActivity(new Intent(AccountCenterActivity.this, NameAuthActivity.class));
	                        		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	                        		finish();
	                        	}else if(type==2){
	                        		// For type 2, pageCode "2" sends the user to authentication
	                        		// first; any other value, for example "3", opens the add-bank
	                        		// screen.
	                        		if(pageCode.equals("2")){ //未实名认证
	                        			//跳转到实名认证页面
	                        			startActivity(new Intent(AccountCenterActivity.this, NameAuthActivity.class));
	                        			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	                        			finish();
	                        		}else{
										//绑定银行卡
	                        			startActivity(new Intent(AccountCenterActivity.this, AddBankActivity.class));
	                        			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	                        			finish();
									}
	                        	}else if(type==3){
	                        		// For type 3, pageCode "2" requires authentication and "3"
	                        		// opens the customer-service dialog while keeping this screen
	                        		// open; any other value opens PayPwdActivity with flag 2 to
	                        		// set a new password.
	                        		if(pageCode.equals("2")){ //未实名认证
	                        			//跳转到实名认证页面
	                        			startActivity(new Intent(AccountCenterActivity.this, NameAuthActivity.class));
	                        			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	                        			finish();
	                        		}else if(pageCode.equals("3")){ //弹出联系客服框
	                        			showAuthDialog();
	                        		}else {
										//跳转到设置支付密码页面
	                        			Intent intent = new Intent(AccountCenterActivity.this, PayPwdActivity.class);
	                        			intent.putExtra("flag", 2);
	                        			startActivity(intent);
	                        			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	                        			finish();
									}
	                        	}
	                        }else{
	                        	// Forced logout and other errors are handled the same way as in
	                        	// accountCenter.
	                        	if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")){
	                				DialogHelper.showTitleAndTwoButtonDialog(AccountCenterActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {

										@Override
										public void onNoDoubleClick(View view) {
											DialogHelper.dismissTitleAndTwoButtonDialog();
											logoutAndToHome(AccountCenterActivity.this);
										}
									}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
										
										@Override
										public void onNoDoubleClick(View v) {
											DialogHelper.dismissTitleAndTwoButtonDialog();
											logoutAndToHome(AccountCenterActivity.this);
										}
									});
	                			}else{
	                				Toast.makeText(AccountCenterActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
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
