package com.dz.financing.safe;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制；有key时key拼在原文之后
 * */
public class Md5Encrypt {

	public static String md5(byte[] key, String content) {
		return md5(key, content, null);
	}

	/**
	 * charset为null时按UTF-8编码
	 */
	public static String md5(byte[] key, String content, String charset) {
		return md5(key, content.getBytes(Charset.forName(charset == null ? "UTF-8" : charset)));
	}

	public static String md5(byte[] key, byte[] content) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(content);
			if (key != null) {
				md.update(key);
			}
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
