package com.dz.financing.home;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.InterfaceAddress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 逾期服务协议
public class OverAgreementActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.wv_service)
	private WebView wv_service;
	@ViewInject(R.id.tv_service_name)
	private TextView tv_service_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		ViewUtils.inject(this);
		getOverAgreement();
		back.setOnClickListener(this);
	}

	private void getOverAgreement() {
		new HttpUtils().send(HttpMethod.POST, Const.ADDRESS + InterfaceAddress.OVERSERVICEAGREEMENT,
				CommonMethod.getParams(null, this), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							JSONArray jsonArray = jsonObject.optJSONArray("protocols");
							if (jsonObject.optBoolean("bizSucc") && jsonArray != null) {
								tv_service_name.setText(jsonArray.getJSONObject(0).optString("name"));
								wv_service.loadUrl(jsonArray.getJSONObject(0).optString("url"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
