package com.dz.financing.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 上传通讯录
public class PhonebookActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.tv_unallow)
	private TextView tv_unallow;
	@ViewInject(R.id.btn_visit)
	private Button btn_visit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonebook);
		ViewUtils.inject(this);
		tv_unallow.setOnClickListener(this);
		btn_visit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_unallow:
			// 不允许：不读通讯录，直接离开
			finish();
			break;
		case R.id.btn_visit:
			if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				uploadContacts();
			} else {
				requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			uploadContacts();
		} else {
			finish();
		}
	}

	// 读取通讯录并上传
	private void uploadContacts() {
		UserModel userModel = CommonMethod.getUserModel(this);
		if (userModel != null) {
			JSONArray contacts = new JSONArray();
			Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			try {
				while (cursor != null && cursor.moveToNext()) {
					contacts.put(new JSONObject().put("name", cursor.getString(0)).put("phone", cursor.getString(1)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (cursor != null) {
				cursor.close();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userModel.getUserId());
			map.put("contacts", contacts.toString());
			new HttpUtils().send(HttpRequest.HttpMethod.POST, Const.ADDRESS + InterfaceAddress.CLIENTCONTACT,
					CommonMethod.getParams(map, this), new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.i("ClientContact", arg1);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0.result);
								if (!jsonObject.optBoolean("bizSucc")) {
									Toast.makeText(PhonebookActivity.this, jsonObject.optString("errMsg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
		finish();
	}
}
