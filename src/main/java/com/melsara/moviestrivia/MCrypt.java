/*
 * Encrypts a string and decrypts hex text through one Cipher per instance, set up once in the
 * constructor with the same key and IV. Because each call initialises the cipher again with that
 * IV, a given text always encrypts to the same bytes, and one instance can serve any number of
 * calls.
 */
package com.melsara.moviestrivia;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption with the app's fixed key; encrypt gives bytes that bytesToHex turns into
 * text, and decrypt takes that hex text back to the original bytes.
 */
public class MCrypt {

	private static final String iv = "fedcba9876543210";
	private static final String SecretKey = "0123456789abcdef";

	private IvParameterSpec ivspec;
	private SecretKeySpec keyspec;
	private Cipher cipher;

	public MCrypt() {
		ivspec = new IvParameterSpec(iv.getBytes());
		keyspec = new SecretKeySpec(SecretKey.getBytes(), "AES");
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] encrypt(String text) throws Exception {
		if (text == null || text.length() == 0)
			throw new Exception("Empty string");
		// Initialising on every call starts the CBC chain from the same IV, so earlier calls leave
		// no state behind.
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(text.getBytes("UTF-8"));
	}

	public byte[] decrypt(String code) throws Exception {
		if (code == null || code.length() == 0)
			throw new Exception("Empty string");
		cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(hexToBytes(code));
	}

	public static String bytesToHex(byte[] data) {
		if (data == null)
			return null;
		StringBuilder str = new StringBuilder();
		for (byte b : data) {
			// Masking with 0xff turns the signed byte into 0..255 so each byte prints as exactly
			// two digits; for example -1 gives "ff".
			str.append(String.format("%02x", b & 0xff));
		}
		return str.toString();
	}

	private static byte[] hexToBytes(String str) {
		// Two hex characters make each byte, so an odd length drops the last character: "abc"
		// gives the single byte 0xab. A pair that is not hex makes parseInt throw.
		byte[] buffer = new byte[str.length() / 2];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return buffer;
	}
}
