/*
 * Collects the user's work details and posts them to the server. On a business success it moves on
 * to SpouseWorkInformationActivity and closes itself. The employment question is answered through
 * a bottom yes/no dialog, which also shows or hides layout4. The switch in onClick acts only on
 * back, tv_job and btn_next. The other registered views reach the default branch and do nothing.
 */
package com.dz.financing.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.models.PerfectClientPersonModel;
import com.dz.financing.models.UserModel;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.LoadDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkInformationActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.back)
	private ImageView back;

	@ViewInject(R.id.tv_job)
	private TextView tv_job;
	@ViewInject(R.id.layout4)
	private LinearLayout layout4;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.tv_privateCompany)
	private TextView tv_privateCompany;
	@ViewInject(R.id.tv_position)
	private TextView tv_position;
	@ViewInject(R.id.tv_income)
	private TextView tv_income;
	@ViewInject(R.id.btn_next)
	private Button btn_next;

	/**
	 * Reassigned each time the job dialog opens, along with the two option views looked up inside
	 * it.
	 */
	private LoadDialog loadDialog;
	private TextView tv_yes;
	private TextView tv_no;

	private void setView() {
		back.setOnClickListener(this);
		tv_job.setOnClickListener(this);
		tv_privateCompany.setOnClickListener(this);
		tv_position.setOnClickListener(this);
		tv_income.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_information);
		ViewUtils.inject(this);

		setView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 返回上一级
			finish();
			break;
		case R.id.tv_job:
			// 目前是否在职?
			loadDialog = LoadDialog.getInstance(this);
			loadDialog.setContentView(R.layout.dialog_choose_yes_no);

			loadDialog.getWindow().setGravity(Gravity.BOTTOM); // 让弹出框设置在底部
			loadDialog.show();

			tv_yes = (TextView) loadDialog.findViewById(R.id.tv_yes);
			tv_no = (TextView) loadDialog.findViewById(R.id.tv_no);
			tv_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_job.setText("是");

					// Answering yes shows layout4 and answering no hides it. tv_job keeps the
					// chosen label, which is later read to build workStatus.
					layout4.setVisibility(View.VISIBLE);
					loadDialog.dismiss();
				}
			});
			tv_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_job.setText("否");
					layout4.setVisibility(View.GONE);
					loadDialog.dismiss();
				}
			});

			break;
		case R.id.btn_next:
			// 提交工作信息并进入下一页
			getWorkInfomation();
			break;
		default:
			break;
		}
	}

	private PerfectClientPersonModel personModel;

	// 工作信息提交
	private void getWorkInfomation() {
		UserModel userModel = CommonMethod.getUserModel(WorkInformationActivity.this);
		if (userModel != null) {
			HttpUtils httpUtils = new HttpUtils();
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("userId", userModel.getUserId());
			// Sends "1" only when tv_job's text is exactly "是". Any other text, including whatever
			// it shows before a choice is made, sends "0".
			maps.put("workStatus", "是".equals(tv_job.getText().toString()) ? "1" : "0");

			// The firm fields are sent as their views currently read, even when layout4 is hidden
			// after a "否" answer.
			maps.put("firmName", et_name.getText().toString());
			maps.put("firmType", tv_privateCompany.getText().toString());
			maps.put("firmDuty", tv_position.getText().toString());
			maps.put("incomeScope", tv_income.getText().toString());
			// The request always marks its origin as "SELF".
			maps.put("fromSource", "SELF");

			RequestParams params = CommonMethod.getParams(maps,
					WorkInformationActivity.this);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Const.ADDRESS + InterfaceAddress.PERFECTCLIENTWORK, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// A transport failure is only logged, so the user stays on this page
							// with no message.
							Log.i("WorkInfomation", arg1);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.i("WorkInfomation", arg0.result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(arg0.result);
								if (jsonObject.optBoolean("bizSucc")) {

									JSONArray jsonArray = new JSONArray();
									for (int i = 0; i < jsonArray.length(); i++) {
										personModel = new PerfectClientPersonModel();

										jsonObject = jsonArray.getJSONObject(i);

										personModel.setMessage(jsonObject
												.optString("message"));
										personModel.setCode(jsonObject
												.optString("code"));
										personModel.setSuccess(jsonObject
												.optBoolean("success"));

									}
									// Calling finish after startActivity removes this page from
									// the back stack, so going back from the spouse page skips it.
									Intent intent = new Intent(WorkInformationActivity.this,
											SpouseWorkInformationActivity.class);
									startActivity(intent);
									finish();
								} else {
									// With bizSucc false or absent, the server's errMsg is shown
									// and the form stays open for another try.
									Toast.makeText(
											WorkInformationActivity.this,
											jsonObject.optString("errMsg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
}
