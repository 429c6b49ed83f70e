/*
 * Shows the app's contact details: it fetches welcome text, hotline, QQ group, website and email
 * from the server once, when the screen is created. Tapping a row then dials the hotline, copies a
 * fixed string to the clipboard, or opens a web page in another app. The hotline field is shared
 * state: only a successful response sets it, and only the hotline click reads it. Every outcome of
 * the request hides the loading dialog that onCreate shows. The back key and the back button both
 * return to MoreActivity.
 */
package com.dz.financing.more;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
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

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

	//接收hotline
	private String hotline;
	/**
	 * Fetched again from the system on each copy click and kept only in this field; nothing else
	 * reads it.
	 */
	private ClipboardManager copy;	
	@ViewInject(R.id.tvAbout)
	private TextView mTvAbout;
	@ViewInject(R.id.rlWelcome)
	private RelativeLayout mRlWelcome;
	@ViewInject(R.id.tvWelcome)
	private TextView mTvWelcome;
	@ViewInject(R.id.rlHotline)
	private RelativeLayout mRlHotline;
	@ViewInject(R.id.tvHotline)
	private TextView mTvHotline;
	@ViewInject(R.id.rlQQ)
	private RelativeLayout mRlQQ;
	@ViewInject(R.id.tvQQ)
	private TextView mTvQQ;
	@ViewInject(R.id.rlEmail)
	private RelativeLayout mRlEmail;	
	@ViewInject(R.id.tvEmail)
	private TextView mTvEmail;	
	@ViewInject(R.id.rlWebsite)
	private RelativeLayout mRlWebsite;	
	@ViewInject(R.id.tvWebsite)
	private TextView mTvWebsite;
	@ViewInject(R.id.tv_zhichi_copyright)
	private TextView mTvZhiChiCopyright;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);		
		// When offline, no request is sent and no dialog is shown, so the text views keep their
		// layout defaults and the rows stay clickable.
		if(CommonMethod.isNetworkAvaliable(this)){
			showLoadingDialog(R.string.loading,AboutActivity.this);
			contactUs();			
		}
	}	
	
	/**
	 * Starts MoreActivity explicitly instead of just finishing. The slide animation is set after
	 * startActivity so that it applies to this transition, and finish then removes this screen.
	 */
	private void backEvent() {
		startActivity(new Intent(AboutActivity.this,	MoreActivity.class));
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		switch(keyCode){
			// Returning true consumes the key, so the default back handling never runs and
			// backEvent alone decides where to go.
			case KeyEvent.KEYCODE_BACK:
				backEvent();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick({R.id.rlWelcome, R.id.rlHotline, R.id.rlQQ, R.id.rlEmail, R.id.rlWebsite, R.id.llBack, R.id.tv_zhichi_copyright})
	private void clickEvent(View v) {
		Intent intent;
		Uri content_url;
		switch(v.getId()){ 
			case R.id.llBack:
				backEvent();
				break;	
			case R.id.rlHotline:
				try{
					// ACTION_CALL dials straight away and needs the call permission. Any
					// exception, such as a SecurityException, is caught and printed, so the tap
					// then does nothing visible.
					Intent mCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+hotline));
					startActivity(mCallIntent);  
				}catch(Exception e){
					e.printStackTrace();
				}				
				break;
			case R.id.rlQQ:
				copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
				// Copies a fixed string resource, not the qqGroup value from the server response.
				// The email row below works the same way.
				copy.setText(getText(R.string.copyQQ));   //赋值
				Toast.makeText(AboutActivity.this,R.string.copy, Toast.LENGTH_LONG).show();
				break;
			case R.id.rlEmail:
				copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
				copy.setText(getText(R.string.copyEmail));   //赋值
				Toast.makeText(AboutActivity.this,R.string.copy, Toast.LENGTH_LONG).show();
				break;
			case R.id.rlWebsite:				
				intent = new Intent(); 
		        intent.setAction("android.intent.action.VIEW");   
		        content_url = Uri.parse("http://www.company.example ");   //官网地址
		        intent.setData(content_url);   
		        startActivity(intent);
				break;
			case R.id.tv_zhichi_copyright:
				intent = new Intent(); 
		        intent.setAction("android.intent.action.VIEW");   
		        content_url = Uri.parse("http://www.vendor.example/");   //官网地址
		        intent.setData(content_url);   
		        startActivity(intent); 
				break;
		}
	}
	
	
	/**
	 * @Description: 联系我们接口 欢迎语 热线 QQ群 邮箱 网址
	 */
	private void contactUs() {
		HttpUtils http = new HttpUtils();
		try {
			RequestParams params = CommonMethod.getParams(null,	AboutActivity.this);
			http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.ABOUTUS, params,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					hideLoadingDialog();
					// Only a connect timeout produces a toast; any other failure is silent apart
					// from the rows being disabled.
					if(msg!=null&&msg.contains("ConnectTimeoutException")){
						Toast.makeText(AboutActivity.this,getResources().getString(R.string.net_timeout),
								Toast.LENGTH_SHORT).show();
					}
					mRlWelcome.setClickable(false);
					mRlHotline.setClickable(false);
					mRlQQ.setClickable(false);
					mRlEmail.setClickable(false);
					mRlWebsite.setClickable(false);
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					hideLoadingDialog();
					try {
						JSONObject jsonObject = new JSONObject(response.result);
						// optBoolean returns false when the key is missing or not a boolean, so
						// such a reply takes the error branch.
						if (jsonObject.optBoolean("bizSucc")) {							
							// The raw number is kept for dialing, while the display joins the
							// label, hotline and serviceTime with no separator between them.
							hotline = jsonObject.optString("hotline");
							mTvAbout.setText(jsonObject.optString("aboutInfo"));				
							mTvHotline.setText(getResources().getString(R.string.hotline) +
									jsonObject.optString("hotline")+jsonObject.optString("serviceTime"));
							mTvQQ.setText(getResources().getString(R.string.qq_group) +
									jsonObject.optString("qqGroup"));
							mTvWebsite.setText(getResources().getString(R.string.website) +
									jsonObject.optString("webSite"));
							mTvEmail.setText(getResources().getString(R.string.email) +
									jsonObject.optString("email"));
						} else {
							hideLoadingDialog();
							// Both dialog buttons run the same steps: they dismiss the dialog and
							// call logoutAndToHome, so either choice logs the user out.
							if(jsonObject.optString("errCode").equals("FORCE_LOG_OUT")){
								//弹出对话框
                    			DialogHelper.showTitleAndTwoButtonDialog(AboutActivity.this, 
                    					getResources().getString(R.string.dialog_title),
                    					getResources().getString(R.string.dialog_cancel),
                    					new NoDoubleClickListener() {
                    						@Override
                    						public void onNoDoubleClick(View view) {
                    							//执行登出操作 
                    							DialogHelper.dismissTitleAndTwoButtonDialog();                              
                 								logoutAndToHome(AboutActivity.this);
                 							}
                    					},
                    					getResources().getString(R.string.dialog_confim),
                    					new NoDoubleClickListener() {
                    						@Override
                    						public void onNoDoubleClick(View view) {
                    							//点击跳转至登录页
                    							DialogHelper.dismissTitleAndTwoButtonDialog();		                                
		                                        logoutAndToHome(AboutActivity.this); 

                    						}
                    					});
							}else{
								// Any other error code shows the server's errMsg text, which is
								// empty when that key is absent.
								Toast.makeText(AboutActivity.this, jsonObject.optString("errMsg"),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						// A reply that is not valid JSON lands here; the texts stay as laid out
						// and the rows stay clickable.
						hideLoadingDialog();
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// Catches exceptions raised while building the parameters or sending the request,
			// before any callback runs.
			hideLoadingDialog();
			e.printStackTrace();
		}
	}
}
