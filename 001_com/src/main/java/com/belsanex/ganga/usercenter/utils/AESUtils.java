/*
 * AES in ECB mode with PKCS#5 padding; the key bytes (16 from Utils.SYNCHROKEY) are the AES key.
 * decrypt1 throws IllegalArgumentException for data that was not encrypted with that key.
 */
package com.belsanex.ganga.usercenter.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static byte[] encrypt1(byte[] data, byte[] key) {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt1(byte[] data, byte[] key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] run(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
