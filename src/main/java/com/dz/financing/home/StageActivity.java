/*
 * Runs an instalment-loan application screen whose wording, merchant list and plan list depend on
 * the "TYPE" intent extra (renovation, wedding, education or travel). onCreate reads the type,
 * service rate and repay type from the intent, injects views, wires listeners, labels the page,
 * requests merchants and moves the seek bar to 50. Seek bar changes keep the budget, per-term
 * amount and service charge in step. Tapping the plan field opens a bottom dialog that is filled
 * from a plan request; picking a plan stores its code, term count and rate and recomputes the
 * amounts. Submitting posts the form and opens SubmitActivity only when the server reports
 * bizSucc.
 */
package com.dz.financing.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.adapter.MyStageSelectAdapter;
import com.dz.financing.models.StageCategoryModel.StageItemModel;
import com.dz.financing.models.StageMerchantModel.StageMerchantItem;
import com.dz.financing.models.StageWaysModel.StageWaysItem;
import com.dz.financing.models.SubmitLoanApplicationModel;
import com.dz.financing.models.SubmitLoanApplicationModel.SubmitLoanApplicationInfos;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and seek bar listener; its radio group and list item callbacks
 * have empty bodies, and the plan dialog's list uses a separate anonymous listener.
 */
public class StageActivity extends Activity implements OnClickListener,
		OnSeekBarChangeListener, OnCheckedChangeListener, OnItemClickListener {
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.rb_checked)
	private RadioButton rb_checked;
	@ViewInject(R.id.rb_unchecked)
	private RadioButton rb_unchecked;
	@ViewInject(R.id.rg_hotel)
	private RadioGroup rg_hote;
	@ViewInject(R.id.layout_hotel_name)
	private LinearLayout layout_hotel_name;
	@ViewInject(R.id.seekBar)
	private SeekBar seekBar;
	@ViewInject(R.id.tv_money)
	private TextView tv_money;
	@ViewInject(R.id.tv_service_money)
	private TextView tv_service_money;
	@ViewInject(R.id.tv_select)
	private TextView tv_select;
	@ViewInject(R.id.et_budget)
	private EditText et_budget;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.search)
	private ImageView search;
	@ViewInject(R.id.text1)
	private TextView text1;
	@ViewInject(R.id.text2)
	private TextView text2;

	private SubmitLoanApplicationInfos submitInfos;
	private List<SubmitLoanApplicationInfos> submitLoanApplicationInfos;
	private List<StageMerchantItem> stageMerchantInfos;
	private StageMerchantItem stageMerchantItemModel;
	/**
	 * Sent as merchantNo on submit; a successful merchant query with a list replaces it with the
	 * merchant number of the list's last entry.
	 */
	private String merchantNo = "022";
	private String mStageTypeCode;

	private final String TYPE_DECORATION = "renovation";
	private final String TYPE_WEDDING = "wedding";
	private final String TYPE_TEACHING = "education";
	private final String TYPE_TRAVEL = "travel";
	/**
	 * Service rate from the "SERTYPE" extra, falling back to mStageItemModel.serviceRate;
	 * multiplied by the budget to give the service charge.
	 */
	private double mSertype;
	private List<StageWaysItem> stageWayInfos;
	private StageWaysItem stageWaysItemModel = new StageWaysItem();
	private LoadDialog loadDialog;
	private MyStageSelectAdapter myStageSelectAdapter;
	private ListView listView;
	private TextView tv_cancel;
	/**
	 * Created up front so onCreate can read its serviceRate as the default for mSertype.
	 */
	private StageItemModel mStageItemModel = new StageItemModel();
	/**
	 * The next three fields hold the chosen plan; until one is picked they stay null, 0 and 0.0,
	 * and those values are what a submit sends.
	 */
	private String instalmentsCode;
	private int instalmentsvalue;
	private double interestRate;
	private String mReptype;

	/**
	 * Must run after ViewUtils.inject, since every field used here is filled by injection.
	 */
	private void setView() {
		back.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		et_budget.setOnClickListener(this);
		rg_hote.setOnCheckedChangeListener(this);
		rb_checked.setOnClickListener(this);
		rb_unchecked.setOnClickListener(this);
		et_name.setOnClickListener(this);
		search.setOnClickListener(this);
		layout_hotel_name.setOnClickListener(this);
		tv_money.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_select.setOnClickListener(this);

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stage);
		// handleExtra calls equals on this value, so callers must pass the TYPE extra.
		mStageTypeCode = getIntent().getStringExtra("TYPE");
		mSertype = getIntent().getDoubleExtra("SERTYPE",
				mStageItemModel.serviceRate);
		mReptype = getIntent().getStringExtra("REPTYPE");
		// Injection has to come before setView and handleExtra, which both use the injected views.
		ViewUtils.inject(this);
		setView();
		handleExtra();
		getMerchantInfo();
		// When this changes the progress, onProgressChanged fills the fields: with no plan yet, 50
		// gives a budget of 5000 and a per-term amount of 5000*(1+0)/max(0,1) = 5000.00.
		seekBar.setProgress(50);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	// 根据传入的分期类型设置页面文字
	private void handleExtra() {
		// The four checks are separate ifs, but the constants differ so at most one matches; any
		// other type leaves the layout's own texts in place.
		if (mStageTypeCode.equals(TYPE_DECORATION)) {
			text1.setText("装修分期");
			rb_checked.setText("装修公司已选定");
			rb_unchecked.setText("装修公司未选定");
			et_name.setHint("请输入装修公司名称");
		}
		if (mStageTypeCode.equals(TYPE_TEACHING)) {
			text1.setText("教育分期");
			rb_checked.setText("教育机构已选定");
			rb_unchecked.setText("教育机构未选定");
			et_name.setHint("请输入教育机构名称");
		}
		if (mStageTypeCode.equals(TYPE_TRAVEL)) {
			text1.setText("旅行分期");
			rb_checked.setText("旅行机构已选定");
			rb_unchecked.setText("旅行机构未选定");
			et_name.setHint("请输入旅行机构名称");
		}
		if (mStageTypeCode.equals(TYPE_WEDDING)) {
			text1.setText("婚宴分期");
			rb_checked.setText("婚宴酒店已选定");
			rb_unchecked.setText("婚宴酒店未选定");
			et_name.setHint("请输入婚宴酒店名称");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Posts userId and templetCode to the merchant query; on success it rebuilds
	 * stageMerchantInfos and preselects an entry, and on failure it shows a message only when the
	 * error text mentions a connect timeout.
	 */
	private void getMerchantInfo() {
		UserModel userModel = CommonMethod.getUserModel(this);
		HttpUtils httpUtils = new HttpUtils();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userModel.getUserId());
			map.put("templetCode", mStageTypeCode);
			RequestParams requestParams = CommonMethod.getParams(map,this);
			httpUtils.send(HttpMethod.POST, Const.ADDRESS + InterfaceAddress.QUERYMERCHANT,
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (arg1 != null
									&& arg1.contains("ConnectTimeoutException")) {
								Toast.makeText(
										StageActivity.this,
										StageActivity.this
												.getResources()
												.getString(R.string.net_timeout),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								boolean isSuccess = jsonObject
										.optBoolean("bizSucc");
								if (isSuccess) {
									JSONArray jsonArray = jsonObject
											.optJSONArray("merchantInfoList");
									if (jsonArray != null) {
										stageMerchantInfos = new ArrayList<StageMerchantItem>();
										for (int i = 0; i < jsonArray.length(); i++) {
											stageMerchantItemModel = new StageMerchantItem();
											JSONObject 	tempJsonObject = jsonArray
													.getJSONObject(i);
											stageMerchantItemModel
													.setName(tempJsonObject
															.optString("name"));
											stageMerchantItemModel
											.setMerchantNo(tempJsonObject
															.optString("merchantNo"));
											stageMerchantInfos
													.add(stageMerchantItemModel);
										}
										// After the loop stageMerchantItemModel holds the last
										// entry, so with three merchants the third one's name and
										// number become the defaults.
										et_name.setText(stageMerchantItemModel.getName());
										merchantNo = stageMerchantItemModel.getMerchantNo();
									}
								} else {
									String errMsg = jsonObject
											.optString("errMsg");
									Toast.makeText(StageActivity.this, errMsg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取分期方式
	 */
	private void getStageWay() {
		UserModel userModel = CommonMethod.getUserModel(this);
		HttpUtils httpUtils = new HttpUtils();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userModel.getUserId());
			map.put("templetCode", mStageTypeCode);
			RequestParams requestParams = CommonMethod.getParams(map,this);
			httpUtils.send(HttpMethod.POST, Const.ADDRESS + InterfaceAddress.QUERYINSTALEMNT,
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {

							// Unlike the other two requests, every failure here shows the timeout
							// text.
							Toast.makeText(
									StageActivity.this,
									StageActivity.this.getResources()
											.getString(R.string.net_timeout),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.i("AAA", arg0.result);

							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								boolean isSuccess = jsonObject
										.optBoolean("bizSucc");
								if (isSuccess) {
									JSONArray jsonArray = jsonObject
											.optJSONArray("instalmentInfoList");
									if (jsonArray != null) {
										stageWayInfos = new ArrayList<StageWaysItem>();
										for (int i = 0; i < jsonArray.length(); i++) {
											stageWaysItemModel = new StageWaysItem();
											JSONObject 	tempJsonObject = jsonArray
													.getJSONObject(i);
											stageWaysItemModel.setInstalmentsName(tempJsonObject
															.optString("instalmentsName"));
											stageWaysItemModel.setInstalmentsCode(tempJsonObject
															.optString("instalmentsCode"));
											// optDouble yields NaN and optInt yields 0 when a key
											// is missing; a 0 term count is later treated as 1 by
											// onProgressChanged.
											stageWaysItemModel.setInterestRate(tempJsonObject
															.optDouble("interestRate"));
											stageWaysItemModel.setInstalmentsvalue(tempJsonObject
															.optInt("instalmentsvalue"));

											stageWayInfos
													.add(stageWaysItemModel);
										}
										myStageSelectAdapter = new MyStageSelectAdapter(
												stageWayInfos,
												R.layout.item_stage_ways_spinner,
												StageActivity.this);
										myStageSelectAdapter
												.notifyDataSetChanged();
										listView.setAdapter(myStageSelectAdapter);
									}
								} else {
									String errMsg = jsonObject
											.optString("errMsg");
									Toast.makeText(StageActivity.this, errMsg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the form as strings: loanAmt is the budget text, charge the displayed service charge
	 * text and name the merchant field, so they go out exactly as shown on screen.
	 */
	private void getLoanApplicationRequest(final Intent submitIntent) {
		UserModel userModel = CommonMethod.getUserModel(this);
		HttpUtils httpUtils = new HttpUtils();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userModel.getUserId());
			map.put("templetCode", mStageTypeCode);
			map.put("loanPurpose", text1.getText().toString());
			map.put("loanAmt", et_budget.getText().toString());
			map.put("instalmentsCode", instalmentsCode);
			map.put("instalmentsvalue", instalmentsvalue + "");
			map.put("interestRate", interestRate + "");
			map.put("merchantNo", merchantNo);
			map.put("repayType", mReptype);
			map.put("serviceRate", mSertype + "");
			// This is whatever text was last written, e.g. "150.00" from onProgressChanged or
			// "150.0" after a tap on the budget field with a rate of 0.03 and a budget of 5000.
			map.put("charge", tv_service_money.getText().toString());
			map.put("name", et_name.getText().toString());

			RequestParams requestParams = CommonMethod.getParams(map,this);
			httpUtils.send(HttpMethod.POST, Const.ADDRESS + InterfaceAddress.APPLYLOAN,
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.i("BBB", String.valueOf(arg1));
							if (arg1 != null
									&& arg1.contains("ConnectTimeoutException")) {
								Toast.makeText(
										StageActivity.this,
										StageActivity.this
												.getResources()
												.getString(R.string.net_timeout),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								boolean isSuccess = jsonObject
										.optBoolean("bizSucc");
								if (isSuccess) {
									JSONArray jsonArray = jsonObject
											.optJSONArray("loanRequestInfoList");
									if (jsonArray != null) {
										// The parsed requests are kept only in this field; the
										// started intent carries just the extras set in onClick.
										submitLoanApplicationInfos = new ArrayList<SubmitLoanApplicationModel.SubmitLoanApplicationInfos>();
										for (int i = 0; i < jsonArray.length(); i++) {
											submitInfos = new SubmitLoanApplicationInfos();
											JSONObject 	tempJsonObject = jsonArray
													.getJSONObject(i);
											submitInfos.setState(tempJsonObject.optString("state"));
											submitInfos.setLoanPurpose(tempJsonObject.optString("loanPurpose"));
											submitInfos.setCurrentLoan(tempJsonObject.optInt("currentLoan"));
											submitInfos.setGmtCreated(tempJsonObject.optInt("gmtCreated"));	
											submitInfos.setReqNo(tempJsonObject.optString("reqNo"));
											submitInfos.setLoanAmt(tempJsonObject.optInt("loanAmt"));
											submitInfos.setLoanLimit(tempJsonObject.optInt("loanLimit"));

											submitLoanApplicationInfos
													.add(submitInfos);
										}
								
									}
									// Runs on any bizSucc response, whether or not
									// loanRequestInfoList is present.
									startActivity(submitIntent);
								} else {
									String errMsg = jsonObject
											.optString("errMsg");
									Toast.makeText(StageActivity.this, errMsg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint({ "NewApi", "ShowToast" })
	@Override
	public void onClick(View v) {
		Intent submitIntent;
		switch (v.getId()) {
		case R.id.btn_submit:
			// A name is required only when the merchant is marked as chosen; both branches build
			// the same intent and send the same request.
			if (rb_checked.isChecked()) {
				if (TextUtils.isEmpty(et_name.getText())) {
					Toast.makeText(this, "请选择名称", Toast.LENGTH_SHORT).show();
				} else {
					submitIntent = new Intent(this, SubmitActivity.class);
					submitIntent.putExtra("title_name", text1.getText()
							.toString());
					submitIntent.putExtra("Load_amt", et_budget.getText()
							.toString());
					// Load_lim carries the chosen term count as an int extra, 0 when no plan was
					// picked.
					submitIntent.putExtra("Load_lim", instalmentsvalue);
					submitIntent.putExtra("name", et_name.getText().toString());
					getLoanApplicationRequest(submitIntent);
				}
			} else {
				submitIntent = new Intent(this, SubmitActivity.class);
				submitIntent.putExtra("title_name", text1.getText().toString());
				submitIntent.putExtra("Load_amt", et_budget.getText()
						.toString());
				submitIntent.putExtra("Load_lim", instalmentsvalue);
				submitIntent.putExtra("name", et_name.getText().toString());
				getLoanApplicationRequest(submitIntent);
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.et_budget:
			// Resets the budget to the seek bar value and writes an unformatted charge: progress
			// 30 with a service rate of 0.01 gives "3000" and "30.0".
			et_budget.setText(seekBar.getProgress() * 100 + "");
			tv_service_money.setText(seekBar.getProgress() * 100 * mSertype
					+ "");
			break;

		case R.id.rb_checked:
			// The red text and the merchant name row track which radio button was clicked; the
			// name row is shown only for the chosen state.
			rb_checked.setTextColor(getResources().getColor(R.color.red));
			layout_hotel_name.setVisibility(View.VISIBLE);
			rb_unchecked.setTextColor(getResources().getColor(
					R.color.field_text_color));
			break;
		case R.id.rb_unchecked:
			rb_checked.setTextColor(getResources().getColor(
					R.color.field_text_color));
			layout_hotel_name.setVisibility(View.GONE);
			rb_unchecked.setTextColor(getResources().getColor(R.color.red));
			break;
		case R.id.tv_select:
			// The dialog is shown and the plan request started before its views are looked up; the
			// list and cancel listeners are attached each time the field is tapped.
			loadDialog = LoadDialog.getInstance(this);
			loadDialog.setContentView(R.layout.dialog_stage_select);
			loadDialog.getWindow().setGravity(Gravity.BOTTOM);
			loadDialog.show();
			getStageWay();
			listView = (ListView) loadDialog
					.findViewById(R.id.lv_stageways);
			tv_cancel = (TextView) loadDialog.findViewById(R.id.tv_cancel);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes stageWayInfos, the list built by the latest plan
					// response that also backs the adapter.
					tv_select.setText(stageWayInfos.get(position)
							.getInstalmentsName());
					instalmentsCode = stageWayInfos.get(position)
							.getInstalmentsCode();
					instalmentsvalue = stageWayInfos.get(position)
							.getInstalmentsvalue();
					interestRate = stageWayInfos.get(position).getInterestRate();
					Log.v("instalmentsvalue",instalmentsvalue+"");
					// Recomputes amounts with the new plan: progress 50, rate 0.1 and 12 terms
					// give 5000*1.1/12 = 458.33.
					onProgressChanged(seekBar, seekBar.getProgress(), false);
					loadDialog.dismiss();
				}
			});
			tv_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadDialog.dismiss();

				}
			});

			break;
		default:
			break;
		}

	}

	/**
	 * Radio selection is handled in onClick via the rb_checked and rb_unchecked clicks; this
	 * callback does nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	/**
	 * Budget is progress times 100, the per-term amount is budget*(1+rate)/terms with max keeping
	 * a 0 term count from dividing by zero, and the charge is budget times the service rate; e.g.
	 * progress 50, rate 0.06, 6 terms and service rate 0.02 give 5000, 883.33 and 100.00.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		et_budget.setText(progress * 100 + "");
		tv_money.setText(String.format("%.2f", progress * 100
				* (1 + interestRate) / Math.max(instalmentsvalue, 1)));
		tv_service_money.setText(String.format("%.2f", progress * 100 * mSertype));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
