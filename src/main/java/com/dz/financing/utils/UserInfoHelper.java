/*
 * Saves and reads a string flag for whether the user is entering for the first time. It is stored
 * through PreferenceHelper under key user_is_first in the user_info store. Save errors are caught
 * and printed. Reads return "" when the stored value is blank, meaning null, empty or whitespace
 * only; otherwise they return the stored string.
 */
package com.dz.financing.utils;

import android.content.Context;

import org.apache.commons.lang.StringUtils;

/**
 * 功能：用户是否第一次进入
 */
public class UserInfoHelper {

    private static final String USER_INFO = "user_info";
    private static final String USER_IS_FIRST = "user_is_first";
    /**
     *  保存用户是否第一次登录
     */
    public static void saveUserIsFirst(Context context, String isFirst) {
        try {
            PreferenceHelper.saveData(context, USER_INFO, USER_IS_FIRST,
                    isFirst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  是否第一次登录
     */
    public static String getUserIsFirst(Context context) {
        // The result stays "" when the stored value is blank or when the second read inside the
        // try block throws.
        String userIsFirst = "";
        if (StringUtils.isBlank(PreferenceHelper.getData(context, USER_INFO,
                USER_IS_FIRST))) {
        } else {
            try {
                userIsFirst = PreferenceHelper.getData(context, USER_INFO,
                        USER_IS_FIRST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userIsFirst;
    }

}
