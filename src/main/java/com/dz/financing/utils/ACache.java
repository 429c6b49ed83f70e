/*
 * Stores JSON objects as UTF-8 text files in an ACache folder under the app cache directory, one
 * file per key. get builds a fresh instance on each call and creates the folder if needed, and put
 * and getAsJSONObject derive the same file path from the key.
 */
package com.dz.financing.utils;

import android.content.Context;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import java.io.File;

/**
 * 文件缓存：每个key一个文件，存放JSON文本
 */
public class ACache {

	private static final String CACHE_NAME = "ACache";
	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), CACHE_NAME));
	}

	public void put(String key, JSONObject value) {
		try {
			// An existing file for the key is overwritten; failures are only printed, so the
			// caller cannot tell that nothing was saved.
			FileUtils.writeStringToFile(new File(cacheDir, key), value.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取缓存的JSON，没有则返回null
	 */
	public JSONObject getAsJSONObject(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			return new JSONObject(FileUtils.readFileToString(file, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
