/*
 * Shows a summary of a loan request and lets the user check real-name status, pick when they
 * expect to use the money and open related pages. The summary comes from the launching intent's
 * extras. The profile-completion percentage is fetched again on every resume. Each server call is
 * an xUtils HttpUtils POST whose parameters come from CommonMethod.getParams, and it is sent only
 * when CommonMethod.getUserModel returns a stored user. The callbacks run later and update views
 * or start activities, so nothing after a send waits for its answer.
 */
package com.dz.financing.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.account.NameAuthActivity;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.DataCompletionModel;
import com.dz.financing.models.StageWaysModel;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.layout5)
	private LinearLayout layout5;
	@ViewInject(R.id.text1)
	private TextView text1;
	@ViewInject(R.id.tv_stage)
	private TextView tv_stage;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_money)
	private TextView tv_money;
	@ViewInject(R.id.tv_periods)
	private TextView tv_periods;
	@ViewInject(R.id.tv_proportion)
	private TextView tv_proportion;
	@ViewInject(R.id.tv_way)
	private TextView tv_way;
	@ViewInject(R.id.tv_days)
	private TextView tv_days;
	@ViewInject(R.id.tv_service)
	private TextView tv_service;
	@ViewInject(R.id.tv_authentication)
	private TextView tv_authentication;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.tv_overAgreement)
	private TextView tv_overAgreement;

	/**
	 * Reassigned each time the tv_days picker opens, together with the four option views below,
	 * which are looked up again inside that dialog every time.
	 */
	private LoadDialog loadDialog;
	private TextView days_fifteen;
	private TextView months_one;
	private TextView months_three;
	private TextView cancel;
	/**
	 * Replaced by a new model on every successful completion-rate response, and it stays null
	 * until the first one.
	 */
	private DataCompletionModel dataCompletion;

	private void setView() {
		back.setOnClickListener(this);
		layout5.setOnClickListener(this);
		tv_authentication.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_days.setOnClickListener(this);
		tv_service.setOnClickListener(this);
		tv_overAgreement.setOnClickListener(this);
	}

	/**
	 * Only used in onCreate: getInstalmentsvalue of this freshly built item is the fallback period
	 * count when the "Load_lim" extra is absent.
	 */
	private StageWaysModel.StageWaysItem stageWaysItemModel = new StageWaysModel.StageWaysItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit);
		// Fills the @ViewInject fields from the layout, so it must follow setContentView and
		// precede every field access below, including setView.
		ViewUtils.inject(this);

		Intent intent = getIntent();

		tv_stage.setText(intent.getStringExtra("title_name") + "：");
		tv_name.setText(intent.getStringExtra("name"));
		tv_money.setText(intent.getStringExtra("Load_amt"));
		// Appends "期" to the integer period count, so a "Load_lim" extra of 12 shows "12期".
		tv_periods.setText(intent.getIntExtra("Load_lim",
				stageWaysItemModel.getInstalmentsvalue())
				+ "期");
		setView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running in onResume rather than onCreate refreshes the percentage when the user comes
		// back from InformationActivity.
		getDataCompletionRate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 返回键；关闭本页
			finish();

			break;
		case R.id.layout5:
			// 补全个人信息
			Intent intent = new Intent(SubmitActivity.this,
					InformationActivity.class);

			startActivity(intent);
			break;
		case R.id.btn_submit:
			// Submitting only runs the real-name status check shown below.
			isRealNameState();
			break;
		case R.id.tv_days:
			// 最迟何时使用？显示填写
			loadDialog = LoadDialog.getInstance(this);
			loadDialog.setContentView(R.layout.dialog_days);
			loadDialog.getWindow().setGravity(Gravity.BOTTOM); // 让弹出框设置在底部
			loadDialog.show();

			days_fifteen = (TextView) loadDialog
					.findViewById(R.id.days_fifteen);
			months_one = (TextView) loadDialog.findViewById(R.id.months_one);
			months_three = (TextView) loadDialog
					.findViewById(R.id.months_three);
			cancel = (TextView) loadDialog.findViewById(R.id.cancel);
			days_fifteen.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each option writes its label into tv_days and closes the dialog. Cancel
					// closes it without changing the text.
					tv_days.setText("15天内");
					loadDialog.dismiss();
				}
			});
			months_one.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_days.setText("1个月内");
					loadDialog.dismiss();
				}
			});
			months_three.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_days.setText("3个月内");
					loadDialog.dismiss();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadDialog.dismiss();
				}
			});
			break;
		case R.id.tv_authentication:
			// 查询实名认证状态，未认证时跳转到认证界面
			isRealNameState();
			// Hidden as soon as the request is sent, before its callback has reported the status.
			tv_authentication.setVisibility(View.GONE);
			break;
		case R.id.tv_service:
			// 服务协议
			Intent serviceIntent = new Intent(SubmitActivity.this,
					StageServiceActivity.class);
			startActivity(serviceIntent);
			break;
		case R.id.tv_overAgreement:
			Intent overAgreementIntent = new Intent(SubmitActivity.this,
					OverAgreementActivity.class);
			startActivity(overAgreementIntent);
			break;
		default:
			break;
		}
	}

	// 预计何时使用数据
	private void getPredictUseTime() {
		// Sends the user id with a fixed reqNo of "123" and a fixed expectDate of "15", whatever
		// tv_days shows. Both outcomes are only logged.
		UserModel userModel = CommonMethod.getUserModel(this);
		if (userModel != null) {
			HttpUtils httpUtils = new HttpUtils();
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("userId", userModel.getUserId());
			maps.put("reqNo", "123");
			maps.put("expectDate", "15");
			RequestParams params = CommonMethod.getParams(maps, this);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Const.ADDRESS + InterfaceAddress.MODIFYLOADREQUESTEXPECTDATE,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.v("预计何时使用申请借款", arg1);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.v("预计何时使用申请借款", arg0.result);

						}
					});
		}
	}

	// 资料完成率显示
	private void getDataCompletionRate() {
		UserModel userModel = CommonMethod.getUserModel(this);
		if (userModel != null) {
			HttpUtils httpUtils = new HttpUtils();
			// Passes no fields of its own, so the request carries only what getParams adds.
			RequestParams params = CommonMethod.getParams(null, this);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					Const.ADDRESS + InterfaceAddress.DATACOMPLETIONRATE, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.v("资料完善度", arg1);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.v("资料完善度", arg0.result);
							JSONObject jsonObject;
							try {

								jsonObject = new JSONObject(arg0.result);
								// When bizSucc is false or absent, no view changes and
								// dataCompletion keeps its previous value.
								if (jsonObject.optBoolean("bizSucc")) {
										dataCompletion = new DataCompletionModel();

										dataCompletion.setResultObject(jsonObject
												.optInt("resultObject"));
										dataCompletion.setMessage(jsonObject
												.optString("message"));
										dataCompletion.setCode(jsonObject
												.optString("code"));
										dataCompletion.setSuccess(jsonObject
												.optBoolean("success"));

									// The integer result has "0%" appended as text, so a
									// resultObject of 8 shows "80%". optInt gives 0 when the key
									// is missing, which shows "00%".
									tv_proportion.setText(dataCompletion
											.getResultObject() + "0%");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Three outcomes: bizSucc with flag true shows "已实名认证", bizSucc with flag false opens
	 * NameAuthActivity, and bizSucc false shows the server's errMsg. A transport failure shows the
	 * net_timeout string, and with no stored user nothing is sent.
	 */
	private void isRealNameState() {
		HttpUtils httpUtils = new HttpUtils();
		try {
			Map<String, String> map = new HashMap<String, String>();
			final UserModel userModel = CommonMethod.getUserModel(this);
			if (userModel != null) {
				map.put("userId", userModel.getUserId());
				map.put("cell", userModel.getCell());
				RequestParams params = CommonMethod.getParams(map, this);
				httpUtils.send(HttpRequest.HttpMethod.POST,
						Const.ADDRESS + InterfaceAddress.REALNAMESTATE, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String arg1) {
								Toast.makeText(
										SubmitActivity.this,
										getResources().getString(
												R.string.net_timeout),
										Toast.LENGTH_SHORT).show();
							};

							@Override
							public void onSuccess(ResponseInfo<String> repsonse) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(
											repsonse.result);
									// optBoolean returns false for a missing key, so a response
									// without bizSucc takes the errMsg branch.
									if (jsonObject.optBoolean("bizSucc")) {
										if (jsonObject.optBoolean("flag")) {
											Toast.makeText(SubmitActivity.this,
													"已实名认证", Toast.LENGTH_SHORT)
													.show();
										}else {
											Intent i=new Intent(SubmitActivity.this,NameAuthActivity.class);
											startActivity(i);
										}
									} else {
										Toast.makeText(SubmitActivity.this,
												jsonObject.optString("errMsg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		} catch (Exception e1) {
			// Catches exceptions thrown while the request is being built or queued. Errors in the
			// response are handled inside the callback.
			e1.printStackTrace();
		}
	}
}
