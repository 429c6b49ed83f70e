/*
 * Shows the repayment plan for one investment as server-rendered HTML in a WebView. onCreate reads
 * the INVESTNO and FUNDCODE extras and, if a network is available, posts them as investNo and
 * prodCode. The response body is decoded as GBK and loaded straight into the WebView. Without a
 * network nothing is requested and the page stays blank.
 */
package com.dz.financing.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.UserModel;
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

public class PaymentPlanActivity extends BaseActivity{
	@ViewInject(R.id.wv)
	private WebView mWv;
	private String investNo;
	private String fundCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_plan);
		ViewUtils.inject(this);
		if(getIntent() != null && getIntent().getExtras() != null){
			Bundle bundle = getIntent().getExtras();
			// A missing extra leaves the field null, and that null is still put into the request
			// map.
			this.investNo = bundle.getString("INVESTNO", null);
			this.fundCode = bundle.getString("FUNDCODE", null);
		}
		if(CommonMethod.isNetworkAvaliable(this)){
			showLoadingDialog(R.string.loading, this);
			queryOrdFundRepayInvest();
		}
	}
	
	private void backEvent(){
		// Just finishes, returning to whichever screen opened this one.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){  
            backEvent();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
	@OnClick({R.id.ivBack})
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			backEvent();
			break;

		default:
			break;
		}
	}
	
	private void queryOrdFundRepayInvest() {
		HttpUtils http = new HttpUtils();
		// Response text is decoded as GBK to match the encoding later passed to
		// loadDataWithBaseURL.
		http.configResponseTextCharset("GBK");
		try {
			UserModel userModel = CommonMethod.getUserModel(this);
			// The stored user is only checked for presence; none of its fields go into this
			// request.
			if(userModel == null){
				hideLoadingDialog();
			}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put("prodCode", this.fundCode);
				map.put("investNo", this.investNo);
				RequestParams params = CommonMethod.getParams(map, this);
				http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.PAYMENTPLAN, params,
						new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						hideLoadingDialog();
						// Only a connect timeout gets a toast; other failures close the dialog and
						// leave the WebView empty.
						if(arg1 != null && arg1.contains("ConnectTimeoutException")){
							Toast.makeText(PaymentPlanActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override 
					public void onSuccess(ResponseInfo<String> arg0) {
						hideLoadingDialog();
						try {
							// With a null base URL the HTML has no origin, so any relative links
							// in it have nothing to resolve against.
							mWv.loadDataWithBaseURL(null, arg0.result, "text/html", "GBK", null);
						} catch (Exception e) {
							hideLoadingDialog();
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
}
