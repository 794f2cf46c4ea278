/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, carrying the ciphertext as
 * Base64 text.
 */
package com.draderen.utils;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptConfig {
	private static String key = "draderen_ta_vector";

	// 加密
	public static String encrypt(String sSrc) {
		try {
			// The IV is the first 16 UTF-8 bytes of the key field, so that string must be at least
			// 16 bytes long.
			IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"), 0, 16);

			// The AES key bytes come from VerifyUtil.xmlVerify(); a length AES does not accept
			// makes init throw, and the method then returns null.
			SecretKeySpec skeySpec = new SecretKeySpec(VerifyUtil.xmlVerify().getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");// "算法/模式/补码方式"
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			// Uses the platform default charset, as does new String(original) in decrypt, so a
			// round trip matches on one device.
			byte[] encrypted = cipher.doFinal(sSrc.getBytes());

			return Base64.encodeToString(encrypted, 112);// 此处使用BASE64做转码
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 解密
	public static String decrypt(String sSrc) {
		// Null input gives an empty string, but any decoding or decryption failure gives null.
		if(sSrc == null) {
			Log.e("Error","Error decrypt is null!");
			return "";
		}

		try {
			IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"), 0, 16);

			SecretKeySpec skeySpec = new SecretKeySpec(VerifyUtil.xmlVerify().getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			byte[] encrypted1 = Base64.decode(sSrc, 112);// 先用BASE64解码

			byte[] original = cipher.doFinal(encrypted1);
			return new String(original);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
