package com.dz.financing.safe;

import java.io.InputStream;

/**
 * 签名与验签
 * */
public interface Signaturer {

	boolean check(String content, String signature, String charset);

	boolean check(String content, String signature);

	boolean check(byte[] content, String signature);

	boolean check(InputStream is, String signature);

	String sign(String content);

	String sign(String content, String charset);

	String sign(byte[] content);

	String sign(InputStream is);

	String sign(byte[] key, String content);

}
