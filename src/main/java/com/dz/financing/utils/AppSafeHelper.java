/*
 * Static shortcuts for request security values: the current time in epoch milliseconds as a
 * string, an MD5 signature from a new MD5Signaturer with no key set, and Des3 encoding.
 */
package com.dz.financing.utils;

import com.dz.financing.safe.Des3;
import com.dz.financing.safe.MD5Signaturer;

import java.util.Date;

public class AppSafeHelper {
	
	public static String getSTime(){
		String stime = new Date().getTime()+"";
		return stime;
	}
	
	public static String sign(String string) {
		MD5Signaturer md5Signaturer = new MD5Signaturer();
		return md5Signaturer.sign(string);
	}
	
	public static String encode(String string) throws Exception {
		return Des3.encode(string);
	}
	
}
