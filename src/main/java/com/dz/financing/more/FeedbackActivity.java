/*
 * Lets the user type a feedback message and POST it to the server as the "message" parameter, and
 * also offers a direct phone call. A TextWatcher enables the Done button whenever the text box is
 * not empty. Pressing Done shows the loading dialog and then calls feedBack(). The response
 * callback hides the dialog again, then shows the server's errMsg or, on FORCE_LOG_OUT, a logout
 * dialog. Both the system back key and the back bar return to MoreActivity with a slide animation.
 */
package com.dz.financing.more;

import android.content.Intent;
import android.net.Uri;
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
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity {
	@ViewInject(R.id.btnDone)
	private Button mBtnDone;
	@ViewInject(R.id.etFeedback)
	private EditText mEtFeedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Injection must come after setContentView so the annotated fields can be found in the
		// layout, and before addTextChangedListener, which needs mEtFeedback to be set.
		ViewUtils.inject(this);
		mEtFeedback.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				// isEmpty is true only for null or zero-length text, so whitespace-only input such
				// as " " still enables Done.
				if (TextUtils.isEmpty(temp)) {
					mBtnDone.setEnabled(false);
				} else {
					mBtnDone.setEnabled(true);
				}
			}
		});
	}
	
	private void backEvent() {
		Intent intent = new Intent(this, MoreActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}
	
	/**
	 * 此方法的实现可以监听手机系统返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			// Returning true consumes the key, so the default finish() does not also run after
			// backEvent() has already navigated.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@OnClick({ R.id.llBack,R.id.tvFeedback2,R.id.btnDone })
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			backEvent();
			break;
		case R.id.tvFeedback2:
			try {
				// ACTION_CALL places the call directly rather than opening the dialer, which needs
				// the CALL_PHONE permission. A missing permission or a missing handler throws, and
				// the catch only prints the error.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResources().getString(R.string.phone)));	
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btnDone:
			// The dialog is shown before the request starts; both onFailure and onSuccess hide it
			// first thing.
			showLoadingDialog(R.string.loading, this);
			feedBack();
			break;
		}
	}
	
	private void feedBack() {
		HttpUtils http = new HttpUtils();
		try {
			Map<String, String> map = new HashMap<>();
			map.put("message", mEtFeedback.getText().toString());
			RequestParams params = CommonMethod.getParams(map, FeedbackActivity.this);
			String url = Const.ADDRESS + InterfaceAddress.FEEDBACK;
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException exception, final String message) {
					hideLoadingDialog();
					// Only connection timeouts produce a toast; any other failure just closes the
					// dialog without telling the user.
					if (message != null && message.contains("ConnectTimeoutException")) {
						Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					hideLoadingDialog();
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// optBoolean returns false when the key is absent, so a response without
						// bizSucc is handled as a business failure.
						boolean bizSucc = jsonObject.optBoolean("bizSucc");
						if (bizSucc) {
							// On success the server's errMsg text is used as the confirmation
							// toast. The typed text is kept and the screen stays open.
							Toast.makeText(FeedbackActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
						} else {
							// optString returns "" for a missing key, so this equals() cannot
							// throw on a response without errCode.
							if (jsonObject.optString("errCode").equals("FORCE_LOG_OUT")) {
								DialogHelper.showTitleAndTwoButtonDialog(FeedbackActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_cancel),
										new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View view) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(FeedbackActivity.this);
									}
								}, getResources().getString(R.string.dialog_confim), new NoDoubleClickListener() {
									@Override
									public void onNoDoubleClick(View v) {
										DialogHelper.dismissTitleAndTwoButtonDialog();
										logoutAndToHome(FeedbackActivity.this);
									}
								});
							} else {
								Toast.makeText(FeedbackActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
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
}
