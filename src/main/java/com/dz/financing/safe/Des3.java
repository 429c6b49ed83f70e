package com.dz.financing.safe;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加解密(DESede/CBC/PKCS5Padding)，密文为Base64
 * */
public class Des3 {

	private static final String SECRETKEY = "dzfinancing@2016#3deskey";// 密钥，24字节
	private static final String IV = "dzlc2016";// 向量，8字节
	private static final String ENCODING = "UTF-8";

	/**
	 * 加密
	 */
	public static String encode(String plainText) throws Exception {
		byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(ENCODING));
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * 解密
	 */
	public static String decode(String encryptText) throws Exception {
		byte[] data = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encryptText));
		return new String(data, ENCODING);
	}

	private static Cipher getCipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(SECRETKEY.getBytes(ENCODING))),
				new IvParameterSpec(IV.getBytes(ENCODING)));
		return cipher;
	}

}
