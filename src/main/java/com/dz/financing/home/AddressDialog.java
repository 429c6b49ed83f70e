/*
 * Shows a dialog with three linked wheels for province, city and district, filled from one POST
 * request sent when the dialog is created. onCreate starts the request and then binds the views
 * and listeners. The response callback parses the region tree into proArray and two maps keyed by
 * AreaModel, then calls initData, so the wheels stay empty until the response arrives. Turning the
 * province wheel rebuilds the city list, which in turn rebuilds the district list; strProvince,
 * strCity and strArea track the current names. The confirm button passes those names to the
 * registered OnAddressCListener before the dialog is dismissed.
 */
package com.dz.financing.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.adapter.AbstractWheelTextAdapter;
import com.dz.financing.models.AddressModel;
import com.dz.financing.models.AreaModel;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.view.OnWheelChangedListener;
import com.dz.financing.view.OnWheelScrollListener;
import com.dz.financing.view.WheelView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener: onChanged drives the cascade between wheels, onScrollingFinished only
 * resizes labels, and onClick handles the buttons.
 */
public class AddressDialog extends Dialog implements View.OnClickListener,
		OnWheelChangedListener, OnWheelScrollListener {
	private Context context;
	private WheelView wvProvince;
	private WheelView wvCitys;
	private WheelView wvAreas;

	/**
	 * 确认按钮
	 */
	private TextView btnSure;

	/**
	 * 取消按钮
	 */
	private TextView btnCancel;
	private View lyChangeAddressChild;
	/**
	 * 省适配器
	 */
	private AddressTextAdapter provinceAdapter;

	/**
	 * 市适配器
	 */
	private AddressTextAdapter cityAdapter;

	/**
	 * 区适配器
	 */
	private AddressTextAdapter areaAdapter;

	/**
	 * 所有省
	 */
	private ArrayList<AddressModel.ProvincesDatas> provincesDatas;
	/**
	 * 当前省的名称
	 */
	private String strProvince = "浙江省";
	/**
	 * 当前市的名称
	 */
	private String strCity = "杭州市";
	/**
	 * 当前区的名称
	 */
	private String strArea = "上城区";

	/**
	 * Of these three defaults, only proAreaMolder is read, and only as the lookup key when
	 * initCitys or initDistrict receives null.
	 */
	AreaModel proAreaMolder = new AreaModel("浙江省", "31");
	AreaModel cityAreaMolder = new AreaModel("杭州市", "310000");
	AreaModel areAreaModler = new AreaModel("上城区", "3100003052");
	private static final String TAG = "address";

	private OnAddressCListener onAddressCListener;

	/**
	 * Passed to every adapter; setTextviewSize uses the literals 24 and 14, which equal these
	 * values.
	 */
	private int maxsize = 24;
	private int minsize = 14;
	/**
	 * Filled from the response; proArray backs the province wheel and each province model keys its
	 * city list in mCityDatasMap.
	 */
	private ArrayList<AreaModel> proArray = new ArrayList<AreaModel>();
	private ArrayList<AreaModel> cityArray = new ArrayList<AreaModel>();
	private Map<AreaModel, List<AreaModel>> mCityDatasMap = new HashMap<AreaModel, List<AreaModel>>();

	/**
	 * districtArray is the list shown by the district wheel; mdisDatasMap maps each parsed city
	 * model to its districts.
	 */
	private ArrayList<AreaModel> districtArray = new ArrayList<AreaModel>();
	private Map<AreaModel, List<AreaModel>> mdisDatasMap = new HashMap<AreaModel, List<AreaModel>>();

	/**
	 * Only stores the context; the views and data are set up in onCreate.
	 */
	public AddressDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}

	/**
	 * Must run after setContentView, because findViewById searches the dialog's content view.
	 */
	private void inieView() {
		wvProvince = (WheelView) findViewById(R.id.wv_address_province);
		wvCitys = (WheelView) findViewById(R.id.wv_address_city);
		wvAreas = (WheelView) findViewById(R.id.wv_address_area);
		lyChangeAddressChild = findViewById(R.id.ly_myinfo_changeaddress_child);

		btnSure = (TextView) findViewById(R.id.btn_sure);
		btnCancel = (TextView) findViewById(R.id.btn_cancel);
	}

	/**
	 * Registers this dialog for clicks on both buttons and the content container, and for change
	 * and scroll events on all three wheels.
	 */
	private void setView() {
		lyChangeAddressChild.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		wvProvince.addChangingListener(this);
		wvCitys.addChangingListener(this);
		wvAreas.addChangingListener(this);
		wvProvince.addScrollingListener(this);
		wvCitys.addScrollingListener(this);
		wvAreas.addScrollingListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData, run from the response callback, uses the wheels that inieView assigns, so the
		// response must arrive after these calls finish.
		setContentView(R.layout.dialog_address);
		initAddressDatas();
		inieView();
		setView();
	}

	/**
	 * Builds the three adapters in cascade order, each list depending on the previous one. For
	 * example, if strProvince matches proArray index 10, the province adapter gets currentItem 10
	 * and the wheel is set to 10; the city list then comes from that province's name.
	 * getProvinceItem falls back to index 22 when the name is absent, while cities and districts
	 * fall back to 0.
	 */
	private void initData() {
		provinceAdapter = new AddressTextAdapter(context, proArray,
				getProvinceItem(strProvince), maxsize, minsize);
		wvProvince.setVisibleItems(5);
		wvProvince.setViewAdapter(provinceAdapter);
		wvProvince.setCurrentItem(getProvinceItem(strProvince));
		// The initial city and district lists come from strProvince and strCity, which setAddress
		// may have changed before the response arrived.
		initCitys(new AreaModel(strProvince, "111"));
		cityAdapter = new AddressTextAdapter(context, cityArray,
				getCityItem(strCity), maxsize, minsize);
		wvCitys.setVisibleItems(5);
		wvCitys.setViewAdapter(cityAdapter);
		wvCitys.setCurrentItem(getCityItem(strCity));
		initDistrict(new AreaModel(strCity, "111"));
		areaAdapter = new AddressTextAdapter(context, districtArray,
				getAreaItem(strArea), maxsize, minsize);
		wvAreas.setVisibleItems(5);
		wvAreas.setViewAdapter(areaAdapter);
		wvAreas.setCurrentItem(getAreaItem(strArea));
	}

	/**
	 * A province change loads that province's cities, selects index 0 and calls the city case
	 * directly. That loads the first city's districts and calls the district case, so all three
	 * names are consistent afterwards. An empty list yields "" from getItemText instead of
	 * throwing.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		case R.id.wv_address_province:
			String currentText = (String) provinceAdapter.getItemText(wheel
					.getCurrentItem());
			strProvince = currentText;
			setTextviewSize(currentText, provinceAdapter);

			// LoopMap compares names only, so the code passed here never affects the lookup.
			initCitys(new AreaModel(currentText, "111"));
			cityAdapter = new AddressTextAdapter(context, cityArray, 0, maxsize,
					minsize);
			wvCitys.setVisibleItems(5);
			wvCitys.setViewAdapter(cityAdapter);
			wvCitys.setCurrentItem(0);
			onChanged(wvCitys, 0, 0);
			break;
		case R.id.wv_address_city:
			String cityCurrentText = (String) cityAdapter.getItemText(wheel
					.getCurrentItem());
			strCity = cityCurrentText;
			setTextviewSize(cityCurrentText, cityAdapter);
			Log.e(TAG, "cityCurrentText"+cityCurrentText);
			initDistrict(new AreaModel(cityCurrentText, "111"));
			areaAdapter = new AddressTextAdapter(context, districtArray, 0,
					maxsize, minsize);
			wvAreas.setVisibleItems(5);
			wvAreas.setViewAdapter(areaAdapter);
			wvAreas.setCurrentItem(0);
			onChanged(wvAreas, 0, 0);
			break;
		case R.id.wv_address_area:
			strArea = (String) areaAdapter.getItemText(wheel.getCurrentItem());
			break;

		default:
			break;
		}
	}

	public void initCitys(AreaModel areaModel) {

		// cityArray may point at a list held in mCityDatasMap, so replace it instead of clearing it
		cityArray = new ArrayList<AreaModel>();
		if (areaModel != null) {
			LoopMap(areaModel);
		} else {
			LoopMap(proAreaMolder);
		}
	}

	public void initDistrict(AreaModel areaModel) {

		// districtArray may point at a list held in mdisDatasMap, so replace it instead of clearing it
		districtArray = new ArrayList<AreaModel>();
		if (areaModel != null) {
			disLoopMap(areaModel);
		} else {
			disLoopMap(proAreaMolder);
		}
	}
	
	
	/**
	 * Scans every entry because keys are AreaModel objects and only the name is known. The first
	 * name match wins, and cityArray then shares the map's list. If no province matches, cityArray
	 * stays the empty list set by initCitys.
	 */
	private void LoopMap(AreaModel areaModel) {
		Iterator<Map.Entry<AreaModel, List<AreaModel>>> iterator = mCityDatasMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<AreaModel, List<AreaModel>> entry = iterator.next();
			AreaModel city = entry.getKey();
			if (areaModel.getName().equals(city.getName())) {
				List<AreaModel> value = entry.getValue();
				cityArray = (ArrayList<AreaModel>) value;
				break;
			}
		}
	}
	/**
	 * Adds cityArray.contains(city) to the name check, so a city name that appears under two
	 * provinces resolves to the one in the current province. This works because cityArray holds
	 * the same AreaModel instances used as keys here.
	 */
	private void disLoopMap(AreaModel areaModel) {
		Iterator<Map.Entry<AreaModel, List<AreaModel>>> iterator = mdisDatasMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<AreaModel, List<AreaModel>> entry = iterator.next();
			AreaModel city = entry.getKey();
			if (areaModel.getName().equals(city.getName()) && cityArray.contains(city)) {
				List<AreaModel> value = entry.getValue();
				districtArray = (ArrayList<AreaModel>) value;
				Log.e(TAG, "district"+districtArray);
				break;
			}
		}
	}
	

	/**
	 * No wheel has a case here, so nothing happens when scrolling starts.
	 */
	@Override
	public void onScrollingStarted(WheelView wheel) {
		switch (wheel.getId()) {
		default:
			break;
		}
	}

	/**
	 * Only updates label sizes once scrolling stops; the selected names are updated in onChanged.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		switch (wheel.getId()) {
		case R.id.wv_address_province:
			String currentText = (String) provinceAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, provinceAdapter);
			break;
		
		case R.id.wv_address_city:
			String cityText = (String) cityAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(cityText, cityAdapter);
			break;
		
		case R.id.wv_address_area:
			String areaText = (String) areaAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(areaText, areaAdapter);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Compares the text of each view held by the adapter with the selected name: matches get size
	 * 24 and all others 14. Two items with the same name would both be enlarged.
	 */
	public void setTextviewSize(String curriteItemText,
			AddressTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(24);
			} else {
				textvew.setTextSize(14);
			}
		}
	}

	/**
	 * If no listener is set, the confirm button just dismisses the dialog.
	 */
	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	/**
	 * Clicks on the content container return early, so the dialog stays open. Cancel and any other
	 * view fall through to dismiss, and confirm reports the three names first.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnSure) {
			if (onAddressCListener != null) {
				onAddressCListener.onClick(strProvince, strCity, strArea);
			}
		} else if (v == btnCancel) {
		} else if (v == lyChangeAddressChild) {
			return;
		} else {
			dismiss();
		}
		dismiss();
	}

	/**
	 * Expects JSON with a boolean "bizSucc" and a "data" array of provinces. Each province has
	 * "name", "code" and "items" (cities), and each city has its own "items" (districts). The
	 * request sends no parameters. If "bizSucc" is false, nothing is parsed, but initData still
	 * runs with empty lists.
	 */
	private void initAddressDatas() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Const.ADDRESS + InterfaceAddress.AREAQUERY, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObj = new JSONObject(
									responseInfo.result);
							if (jsonObj.optBoolean("bizSucc")) {
								JSONArray optJSONArray = jsonObj
										.optJSONArray("data");
								provincesDatas = new ArrayList<AddressModel.ProvincesDatas>();
								// 所有省
								proArray.clear();
								for (int i = 0; i < optJSONArray.length(); i++) {
									AreaModel proAreaModel = new AreaModel();
									JSONObject proJsonObj = optJSONArray
											.getJSONObject(i);
									proAreaModel.setName(proJsonObj
											.optString("name"));
									proAreaModel.setCode(proJsonObj
											.optString("code"));
									proArray.add(proAreaModel);
									JSONArray jsonArrayCity = proJsonObj
											.optJSONArray("items");
									// 所有市
									ArrayList<AreaModel> cityList = new ArrayList<AreaModel>();
									// A missing "items" array leaves an empty list, so a province
									// without cities still gets a map entry.
									for (int j = 0; jsonArrayCity != null && j < jsonArrayCity
											.length(); j++) {

										AreaModel cityAreaModel = new AreaModel();
										JSONObject cityJsonObj = jsonArrayCity
												.optJSONObject(j);
										cityAreaModel.setName(cityJsonObj
												.optString("name"));
										cityAreaModel.setCode(cityJsonObj
												.optString("code"));
										cityList.add(cityAreaModel);
										JSONArray jsonArrayDistrict = cityJsonObj
												.optJSONArray("items");
										// 所有区
										ArrayList<AreaModel> districtList = new ArrayList<AreaModel>();
										for (int k = 0; jsonArrayDistrict != null && k < jsonArrayDistrict
												.length(); k++) {
											AreaModel districtAreaModel = new AreaModel();
											JSONObject optdistrictObj = jsonArrayDistrict
													.optJSONObject(k);
											districtAreaModel.setName(optdistrictObj
													.optString("name"));
											districtAreaModel.setCode(optdistrictObj
													.optString("code"));
											districtList
													.add(districtAreaModel);
										}
										mdisDatasMap.put(cityAreaModel,
												districtList);
									}

									mCityDatasMap.put(proAreaModel, cityList);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after a JSONException too, so the wheels are bound to whatever had
						// been parsed before the error.
						initData();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, R.string.net_timeout, Toast.LENGTH_SHORT).show();
						dismiss();
					}
				});
	}

	/**
	 * Null or empty arguments keep the current value, so setAddress(null, "X", "") changes only
	 * strCity. This only affects the initial selection if called before the response triggers
	 * initData.
	 */
	public void setAddress(String pro, String city, String area) {
		if (pro != null && pro.length() > 0)
			strProvince = pro;
		if (city != null && city.length() > 0)
			strCity = city;
		if (area != null && area.length() > 0)
			strArea = area;
	}

	/**
	 * The counter equals the loop index, so the first matching position is returned.
	 */
	private int getProvinceItem(String strProvince) {
		int size = proArray.size();
		int provinceIndex = 0;
		boolean noprovince = true;
		for (int i = 0; i < size; i++) {
			if (strProvince.equals(proArray.get(i).getName())) {
				return provinceIndex;
			} else {
				provinceIndex++;
			}
		}
		// unknown province: fall back to a fixed index
		if (noprovince) {
			provinceIndex = 22;
		}
		return provinceIndex;
	}

	/**
	 * Returns the first position whose name matches in the current cityArray, or 0 if none does.
	 */
	private int getCityItem(String strCity) {
		int size = cityArray.size();
		int cityIndex = 0;
		boolean nocity = true;
		for (int i = 0; i < size; i++) {
			if (strCity.equals(cityArray.get(i).getName())) {
				return cityIndex;
			} else {
				cityIndex++;
			}
		}
		if (nocity) {
			cityIndex = 0;
		}
		return cityIndex;
	}

	/**
	 * Searches the current districtArray, so initDistrict must run first; returns 0 if no name
	 * matches.
	 */
	private int getAreaItem(String strArea) {

		int size = districtArray.size();
		int areaIndex = 0;
		boolean noarea = true;
		for (int i = 0; i < size; i++) {
			if (strArea.equals(districtArray.get(i).getName())) {
				return areaIndex;
			} else {
				areaIndex++;
			}
		}
		if (noarea) {
			areaIndex = 0;
		}
		return areaIndex;
	}

	/**
	 * Holds the list reference it was given; onChanged creates a new adapter whenever cityArray or
	 * districtArray is replaced.
	 */
	private class AddressTextAdapter extends AbstractWheelTextAdapter {
		ArrayList<AreaModel> list;

		protected AddressTextAdapter(Context context,
				ArrayList<AreaModel> list, int currentItem, int maxsize,
				int minsize) {
			super(context, R.layout.item_wheelview, R.id.tempValue,
					currentItem, maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView tempValue = (TextView) view.findViewById(R.id.tempValue);
			tempValue.setText(list.get(index).getName());
			return view;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Returns "" for an index past the end, which is what onChanged gets when index 0 of
			// an empty list is read.
			return index < list.size() ? list.get(index).getName() : "";
		}
	}

	/**
	 * Receives the province, city and district names selected when the user confirms.
	 */
	public interface OnAddressCListener {
		void onClick(String province, String city, String area);
	}
}
