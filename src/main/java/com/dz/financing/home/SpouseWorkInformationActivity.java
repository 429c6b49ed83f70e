/*
 * Collects the spouse's employment details from a form, posts them to the server, and then moves
 * on to the phonebook screen. onCreate inflates the layout, lets xUtils ViewUtils fill the
 * @ViewInject fields, and routes clicks to this activity's onClick. Tapping the job field opens a
 * yes/no dialog at the bottom of the screen, whose answer sets the field text and shows or hides
 * layout4. The next button calls getWorkInfomation, which reads the current field texts into a
 * POST request. A successful business reply opens PhonebookActivity and finishes this screen;
 * otherwise the server's errMsg is toasted.
 */
package com.dz.financing.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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

//配偶工作信息
public class SpouseWorkInformationActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.back)
	private ImageView back;
	
	@ViewInject(R.id.tv_job)
	private TextView tv_job;
	
	@ViewInject(R.id.layout4)
	private LinearLayout layout4;
	
	@ViewInject(R.id.btn_next)
	private Button btn_next;
	/**
	 * These are looked up from the dialog each time it opens rather than injected, because they
	 * belong to the dialog layout, not the activity layout.
	 */
	private TextView tv_yes,tv_no;
	private LoadDialog loadDialog;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.tv_privateCompany)
	private TextView tv_privateCompany;
	@ViewInject(R.id.tv_position)
	private TextView tv_position;
	@ViewInject(R.id.tv_income)
	private TextView tv_income;
	private PerfectClientPersonModel personModel;
	
	private void setView() {
		back.setOnClickListener(this);
		tv_job.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_privateCompany.setOnClickListener(this);
		tv_position.setOnClickListener(this);
		tv_income.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spouse_work_information);
		// The order matters: the content view must exist before inject can find the views, and
		// setView must run after inject or the fields would still be null.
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
			finish();
			break;
		case R.id.btn_next:
			getWorkInfomation();
			break;
		case R.id.tv_job:
			// The dialog content is set and its two views are looked up again on every tap, so the
			// listeners are attached again each time as well.
			loadDialog = LoadDialog.getInstance(this);
			loadDialog.setContentView(R.layout.dialog_choose_yes_no);
			loadDialog.getWindow().setGravity(Gravity.BOTTOM);
			loadDialog.show();
			tv_yes = (TextView) loadDialog.findViewById(R.id.tv_yes);
			tv_no = (TextView) loadDialog.findViewById(R.id.tv_no);
			tv_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This exact text is what getWorkInfomation compares against to send
					// workStatus, so changing the label here changes what is sent.
					tv_job.setText("是");
					layout4.setVisibility(View.VISIBLE);
					loadDialog.dismiss();
				}
			});
			tv_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_job.setText("否");
					layout4.setVisibility(View.GONE);
					loadDialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * If no user model is stored, nothing is sent and the user gets no feedback.
	 */
	private void getWorkInfomation() {
		UserModel userModel = CommonMethod.getUserModel(this);
		if (userModel != null) {
			HttpUtils httpUtils = new HttpUtils();
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userModel.getUserId());
			// For example, "是" sends "1", while "否" or the field's untouched initial text sends
			// "0".
			map.put("workStatus", "是".equals(tv_job.getText().toString()) ? "1" : "0");
			map.put("firmName", et_name.getText().toString());
			map.put("firmType", tv_privateCompany.getText().toString());
			map.put("firmDuty", tv_position.getText().toString());
			map.put("incomeScope", tv_income.getText().toString());
			// This screen always sends SPOUSE as fromSource.
			map.put("fromSource", "SPOUSE");
			RequestParams params = CommonMethod.getParams(map, this);
			httpUtils.send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.PERFECTCLIENTWORK, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// A failure is only logged, so the user stays on this screen without a
					// message.
					Log.i("WWWWorkInfomation", arg1);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Log.i("WWWWorkInfomation", arg0.result);
					try {
						JSONObject jsonObject = new JSONObject(arg0.result);
						// If bizSucc is missing or not a boolean, optBoolean returns false and the
						// else branch shows the toast.
						if(jsonObject.optBoolean("bizSucc")) {
							JSONArray jsonArray = new JSONArray();
							for (int i = 0; i < jsonArray.length(); i++) {
								personModel = new PerfectClientPersonModel();
								jsonObject = jsonArray.getJSONObject(i);
								personModel.setMessage(jsonObject.optString("message"));
								personModel.setCode(jsonObject.optString("code"));
								personModel.setSuccess(jsonObject.optBoolean("success"));
							}
							Intent phonebookIntent = new Intent(SpouseWorkInformationActivity.this, PhonebookActivity.class);
							startActivity(phonebookIntent);
							finish();
						}else {
							// If errMsg is absent, optString yields an empty string, so the toast
							// is blank.
							Toast.makeText(SpouseWorkInformationActivity.this, jsonObject.optString("errMsg"), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						// A reply that is not valid JSON is only printed, so the screen neither
						// navigates nor shows a message.
						e.printStackTrace();
					}
				}
			});
		}
	}
}
