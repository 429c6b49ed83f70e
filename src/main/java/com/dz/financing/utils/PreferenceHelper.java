/*
 * Reads and writes single strings in a named private preferences file; getData returns null for an
 * absent key, and saveData commits synchronously.
 */
package com.dz.financing.utils;

import android.content.Context;

/**
 * 按文件名存取SharedPreferences
 */
public class PreferenceHelper {

	public static void saveData(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getData(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

}
