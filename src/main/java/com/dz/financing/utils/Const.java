/*
 * Holds app-wide constants and a few shared mutable statics: the server address, password and
 * card-prefix lengths, status and type codes, SharedPreferences key names and date patterns.
 * preferences, sign and userModel are plain public static fields that start null. Whatever code
 * assigns them last decides what every other reader sees.
 */
package com.dz.financing.utils;

import android.content.SharedPreferences;

import com.dz.financing.models.UserModel;

public class Const {

	/**
	 * Read once when the class loads, from the financing.address system property, with the
	 * built-in address used when the property is unset.
	 */
	public static final String ADDRESS = System.getProperty("financing.address", "https://203.0.113.10:8081");
	public static final String CUSTOMERSERVICEPHONE = "123456";
	public static final int PASSSWORD_MIN_LENGTH = 6;
	public static final int PASSSWORD_MAX_LENGTH = 18;
	public static final int CARDBINLENGTH = 8;
	public static SharedPreferences preferences;// 全局配置文件
	public static String sign = null;
	public static final String ANDROID = "ANDROID";
	public static final String SALE = "SALE";
	public static final String INVESTACTIVITY = "InvestActivity";
	public static final double MINWITHDRAWAMOUNT = 100;
	public static final String ALL = "ALL";
	public static final String BACKING = "BACKING";
	public static final String BACKED = "BACKED";
	public static final String FINISH = "FINISH";
	
	public static final String LOGIN_VERIFY = "LOGIN_VERIFY";
	public static final String BACK_LOGIN_PWD = "BACK_LOGIN_PWD";
	public static final String BACK_PAY_PWD = "BACK_PAY_PWD";
	public static final String FORCE_LOG_OUT = "FORCE_LOG_OUT";

	public static final String D = "D";
	public static final String I = "I";
	public static final String M = "M";
	public static final String O = "O";
	
	//SP中的key
	public static final String USERID = "userId";
	/**
	 * Differs from INVESTNO only in letter case. The two strings are distinct keys, so a value
	 * stored under one cannot be read under the other.
	 */
	public static final String INVESTnO = "INVESTnO";
	public static final String FUNDCODE = "FUNDCODE";
	public static final String INVESTNO = "INVESTNO";
	public static final String PRODCODE = "PRODCODE";
	public static final String PRODUCTCODE = "PRODUCTCODE";
	public static final String USERMODEL = "USERMODEL";
	public static final String REALNAMESTATE = "realNameState";
	public static final String ISSETLOGINPWD = "isSetLoginPwd";
	public static final String CLASSNAME = "CLASSNAME";
	public static final String PHONENO = "phoneno";
	public static final String FORCELOGOUT = "FORCELOGOUT";
	public static final String ISSHOWSETPWDDIALOG = "isShowSetPwdDialog";
	public static final String ORDERKEY = "orderKey";
	
	public static final String PRODUCTLISTTIME = "ProductListTime";//列表更新时间
	public static final String ACCOUNTBALANCETIME = "AccountBalanceTime";//更新时间
	public static final String HOLDINGASSETSTIME = "HoldingAssetsTime";//更新时间
	public static final String ACCINCOMETIME = "AccIncomeTime";//总收益更新时间
	public static final String MESSAGELISTTIME = "MessageListTime";//消息列表更新时间
	public static final String PAYMENTTIME = "PaymentTime";//回款时间
	public static final String RECORDTIME = "RecordTime";//时间戳
	//Date表达形式
	public static final String DATE_FORMAT1 = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT2 = "yyyy-MM-dd";
	
	public static UserModel userModel = null;
	
	
}
