package com.dz.financing.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.base.BaseActivity;
import com.dz.financing.models.UserModel;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.LoadDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 补全个人信息
public class InformationActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.tv_marriage)
	private TextView tv_marriage;
	@ViewInject(R.id.tv_education)
	private TextView tv_education;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.et_detailedAddress)
	private EditText et_detailedAddress;
	@ViewInject(R.id.tv_house)
	private TextView tv_house;
	@ViewInject(R.id.tv_car)
	private TextView tv_car;
	@ViewInject(R.id.tv_visa)
	private TextView tv_visa;
	@ViewInject(R.id.tv_UploadPictures)
	private TextView tv_UploadPictures;
	@ViewInject(R.id.btn_next)
	private Button btn_next;

	private LoadDialog loadDialog;
	private String province = "", city = "", area = "";

	private void setView() {
		back.setOnClickListener(this);
		tv_marriage.setOnClickListener(this);
		tv_education.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		tv_house.setOnClickListener(this);
		tv_car.setOnClickListener(this);
		tv_visa.setOnClickListener(this);
		tv_UploadPictures.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		ViewUtils.inject(this);
		setView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_marriage:
			choose(R.layout.dialog_marriage, tv_marriage, R.id.tv_yes, R.id.tv_no);
			break;
		case R.id.tv_education:
			choose(R.layout.dialog_education, tv_education, R.id.tv_degree_doctor, R.id.tv_degree_master,
					R.id.tv_degree_bachelor, R.id.tv_degree_college, R.id.tv_degree_other);
			break;
		case R.id.tv_house:
		case R.id.tv_car:
		case R.id.tv_visa:
			choose(R.layout.dialog_choose_yes_no, (TextView) v, R.id.tv_yes, R.id.tv_no);
			break;
		case R.id.tv_address:
			// 选择省市区
			AddressDialog addressDialog = new AddressDialog(this);
			addressDialog.setAddresskListener(new AddressDialog.OnAddressCListener() {

				@Override
				public void onClick(String province, String city, String area) {
					InformationActivity.this.province = province;
					InformationActivity.this.city = city;
					InformationActivity.this.area = area;
					tv_address.setText(province + city + area);
				}
			});
			addressDialog.show();
			break;
		case R.id.tv_UploadPictures:
			startActivity(new Intent(this, AttachmentActivity.class));
			break;
		case R.id.btn_next:
			// 提交个人信息并进入工作信息
			perfectClientPerson();
			break;
		default:
			break;
		}
	}

	// 底部选择框：点中的选项文字填入target
	private void choose(int layout, final TextView target, int... ids) {
		loadDialog = LoadDialog.getInstance(this);
		loadDialog.setContentView(layout);
		loadDialog.getWindow().setGravity(Gravity.BOTTOM);
		loadDialog.show();
		for (int id : ids) {
			final TextView option = (TextView) loadDialog.findViewById(id);
			option.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					target.setText(option.getText());
					loadDialog.dismiss();
				}
			});
		}
	}

	// 个人信息提交
	private void perfectClientPerson() {
		UserModel userModel = CommonMethod.getUserModel(this);
		if (userModel != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userModel.getUserId());
			map.put("marriage", tv_marriage.getText().toString());
			map.put("education", tv_education.getText().toString());
			map.put("province", province);
			map.put("city", city);
			map.put("area", area);
			map.put("detailedAddress", et_detailedAddress.getText().toString());
			map.put("house", tv_house.getText().toString());
			map.put("car", tv_car.getText().toString());
			map.put("visa", tv_visa.getText().toString());
			new HttpUtils().send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.PERFECTCLIENTPERSON,
					CommonMethod.getParams(map, this), new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.i("PersonInfomation", arg1);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0.result);
								if (!jsonObject.optBoolean("bizSucc")) {
									Toast.makeText(InformationActivity.this, jsonObject.optString("errMsg"),
											Toast.LENGTH_SHORT).show();
								} else {
									startActivity(new Intent(InformationActivity.this, WorkInformationActivity.class));
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
}
