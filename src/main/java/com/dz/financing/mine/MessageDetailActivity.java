/*
 * Shows one notification message: its title, date and content. onCreate reads the message id from
 * the intent's "id" extra. If the network is available, it shows the loading dialog and calls
 * getMessgeDetail, which POSTs msgId to the message-detail endpoint and fills the three text views
 * from the response's data object. Offline, nothing is requested and the views keep their layout
 * contents. The back key and the back icon both just finish the screen.
 */
package com.dz.financing.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.DialogHelper;
import com.dz.financing.utils.NoDoubleClickListener;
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
 * 消息通知Item点击事件
 */
public class MessageDetailActivity extends BaseActivity {
	
	@ViewInject(R.id.tvTitle)
	private TextView mTvTitle;
	
	@ViewInject(R.id.tvDate)
	private TextView mTvDate;
	
	@ViewInject(R.id.tvContent)
	private TextView mTvContent;
	
	/**
	 * Message id from the "id" extra; it stays null when the intent has no extras.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		ViewUtils.inject(this);
		if (getIntent() != null && getIntent().getExtras() != null) {
			// Defaults to null when the extra is absent.
			id = getIntent().getExtras().getString("id", null);
		}

		if (CommonMethod.isNetworkAvaliable(MessageDetailActivity.this)) {
			showLoadingDialog(R.string.loading, MessageDetailActivity.this);
			getMessgeDetail();
		}
	}
	
	/**
	 * 处理返回键
	 */
	private void backEvent() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the close goes through backEvent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@OnClick(R.id.ivBack)
	private void clickEvent (View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			backEvent();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 查询消息通知详情的接口
	 */
	private void getMessgeDetail() {
		HttpUtils http = new HttpUtils();
		// With no id, only the loading dialog opened in onCreate is closed.
		if (id == null) {
			hideLoadingDialog();
		} else {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("msgId", id);
				RequestParams params = CommonMethod.getParams(map, MessageDetailActivity.this);
				http.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.MESSAGEDETAIL, params, new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						hideLoadingDialog();
						// Only timeouts show a toast; other failures just close the dialog.
						if (arg1 != null && arg1.contains("ConnectTimeoutException")) {
							Toast.makeText(MessageDetailActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						hideLoadingDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							boolean bizSucc = jsonObject.optBoolean("bizSucc");
							if (bizSucc) {
								// Fields are read from the nested "data" object. optJSONObject
								// returns null if it is missing, and the exception that follows
								// lands in the catch below, leaving the views unchanged.
								jsonObject = jsonObject.optJSONObject("data");
								mTvTitle.setText(jsonObject.optString("title"));
								mTvDate.setText(jsonObject.optString("date"));
								mTvContent.setText(jsonObject.optString("content"));
							} else {
								// A forced logout offers two buttons, and both log out and return
								// home; any other error shows errMsg.
								if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
									DialogHelper.showTitleAndTwoButtonDialog(MessageDetailActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel), new NoDoubleClickListener() {

										@Override
										public void onNoDoubleClick(View view) {
											DialogHelper.dismissTitleAndTwoButtonDialog();
											logoutAndToHome(MessageDetailActivity.this);
										}
									}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {

										@Override
										public void onNoDoubleClick(View view) {
											DialogHelper.dismissTitleAndTwoButtonDialog();
											logoutAndToHome(MessageDetailActivity.this);
										}
									});//退出登录
								} else {
									Toast.makeText(MessageDetailActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
								}
							}
							
						} catch (Exception e) {
							// Parse failures are only printed, and the screen stays as it was.
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
