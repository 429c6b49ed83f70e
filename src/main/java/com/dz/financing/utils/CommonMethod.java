/*
 * Static helpers shared across screens: a network check, request building, and storage of strings,
 * booleans and serialized objects in one private preferences file. getParams reads the saved user
 * through getUserModel, which decodes what saveObject wrote under Const.USERMODEL. All preference
 * access goes through one instance cached in Const.preferences. The other helpers read package
 * info, load classes by name and size a ListView to its rows.
 */
package com.dz.financing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dz.financing.models.UserModel;
import com.lidroid.xutils.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共方法
 */
public class CommonMethod {

	private static final String PREFERENCES_NAME = "config";

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvaliable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result is null, which counts as unavailable instead of
		// throwing.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 请求参数：业务参数加上用户编号、时间戳、签名、平台
	 */
	public static RequestParams getParams(Map<String, String> map, Context context) {
		// Fixed fields go in first and the caller's map is merged after them, so a caller key such
		// as stime replaces the generated value.
		Map<String, String> all = new HashMap<String, String>();
		UserModel userModel = getUserModel(context);
		// Without a saved user the request simply has no userId field.
		if (userModel != null) {
			all.put("userId", userModel.getUserId());
		}
		String stime = AppSafeHelper.getSTime();
		all.put("stime", stime);
		// sign is computed from the same stime that is sent with it, so both come from this one
		// call.
		all.put("sign", AppSafeHelper.sign(stime));
		all.put("platform", Const.ANDROID);
		if (map != null) {
			all.putAll(map);
		}
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : all.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		return params;
	}

	/**
	 * 取保存的用户信息，没有则返回null
	 */
	public static UserModel getUserModel(Context context) {
		// Expects the Base64 text that saveObject writes; a missing key or any decode, class or
		// cast failure gives null.
		String data = getData(Const.USERMODEL, null, context);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
			UserModel userModel = (UserModel) ois.readObject();
			ois.close();
			return userModel;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存对象（序列化后Base64存入SP）
	 */
	public static void saveObject(Context context, Object object, String key) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.close();
			// Failures, such as an object that is not Serializable, are printed and leave the
			// stored key unchanged.
			saveData(key, Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP), context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		if (Const.preferences == null) {
			// Built from the application context, so the cached instance does not hold on to the
			// Activity that first asked for it.
			Const.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		return Const.preferences;
	}

	public static String getData(String key, String defValue, Context context) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void saveData(String key, String value, Context context) {
		// commit writes synchronously on the calling thread; its success flag is ignored.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolData(String key, boolean defValue, Context context) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void saveBoolData(String key, boolean value, Context context) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void removeData(String key, Context context) {
		getPreferences(context).edit().remove(key).commit();
	}

	/**
	 * 当前版本号
	 */
	public static String getVersionInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns an empty string when the package lookup fails, so callers get text rather
			// than null.
			return "";
		}
	}

	/**
	 * 根据类名取类，找不到返回null
	 */
	public static Class<?> getClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据子项高度设置ListView高度（嵌在ScrollView中时用）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// There is one divider between each pair of rows: three 100px rows with a 2px divider give
		// 300 + 2 * 2 = 304px.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

}
