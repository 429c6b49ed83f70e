/*
 * Builds SpannableStrings that color each run of digits, with an optional decimal part, or only
 * those runs followed by a percent sign.
 */
package com.dz.financing.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字处理：给数字着色
 */
public class StringHandleHelper {

	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");
	private static final Pattern PERCENT = Pattern.compile("\\d+(\\.\\d+)?%");

	/**
	 * 文中的数字着色
	 */
	public static SpannableString buildSpanNumber(String text, int color) {
		return buildSpan(text, color, NUMBER);
	}

	/**
	 * 文中的百分数着色
	 */
	public static SpannableString buildSpanPercent(String text, int color) {
		return buildSpan(text, color, PERCENT);
	}

	private static SpannableString buildSpan(String text, int color, Pattern pattern) {
		SpannableString span = new SpannableString(text);
		Matcher matcher = pattern.matcher(text);
		// Each match gets its own span: in "12.5% and 3%" the percent pattern colors "12.5%" and
		// "3%", and the number pattern colors "12.5" and "3".
		while (matcher.find()) {
			span.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

}
