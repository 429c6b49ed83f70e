/*
 * Shows a service agreement page: onCreate injects views, posts a request with no parameter map to
 * the agreement endpoint and wires the back button. When the response has bizSucc and a protocols
 * list, the list is parsed and the first entry's name becomes the title while its URL is loaded in
 * the WebView.
 */
package com.dz.financing.home;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.models.ServiceAgreementModel.ServiceModel;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.InterfaceAddress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StageServiceActivity extends Activity implements OnClickListener {
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.wv_service)
	private WebView wv_service;
	@ViewInject(R.id.tv_service_name)
	private TextView tv_service_name;

	/**
	 * Replaced on each successful response; sModel ends up holding the last parsed entry.
	 */
	List<ServiceModel> serviceModels;
	ServiceModel sModel;

	private void setView() {
		back.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		ViewUtils.inject(this);
		getServiceAgreement();
		setView();
	}

	private void getServiceAgreement() {
		HttpUtils httpUtils = new HttpUtils();

		RequestParams requestParams = CommonMethod.getParams(null,this);
		httpUtils.send(HttpMethod.POST,
				Const.ADDRESS + InterfaceAddress.SERVICEAGREEMENT, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Failures are only logged; the screen stays empty with no message.
						Log.i("SSS", arg1);

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("SSS", arg0.result);
						try {
							JSONObject jsonObject = new JSONObject(
									arg0.result);
							boolean isSuccess = jsonObject
									.optBoolean("bizSucc");
							// A response without bizSucc leaves the title and page unchanged and
							// shows nothing.
							if (isSuccess) {
								JSONArray jsonArray = jsonObject
										.optJSONArray("protocols");
								if (jsonArray != null) {
									serviceModels = new ArrayList<ServiceModel>();
									for (int i = 0; i < jsonArray.length(); i++) {
										sModel = new ServiceModel();
										JSONObject tempJsonObject  = jsonArray.getJSONObject(i);
										sModel.setName(tempJsonObject
														.optString("name"));
										sModel.setUrl(tempJsonObject
														.optString("url"));
										sModel.setOrderNum(tempJsonObject
														.optString("orderNum"));

										serviceModels.add(sModel);
									}
									// Only the first protocol is displayed; the others are parsed
									// but kept only in serviceModels.
									tv_service_name.setText(serviceModels
											.get(0).getName());
									wv_service.loadUrl(serviceModels.get(0)
											.getUrl());
								}
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
