/*
 * Encrypts a string's UTF-8 bytes with AES under a fixed 32-byte key and returns Base64 text,
 * turning any cipher error into an IllegalStateException.
 */
package com.welvinia.paopao.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口参数加密：AES，256位密钥，输出Base64文本
 */
public class AES256Encryption {
	private static final byte[] KEY = "PaoPaoLaundry#2015@welvinia.key!".getBytes(StandardCharsets.UTF_8);

	public static String encrypt(String content) {
		try {
			// ECB with PKCS5 padding takes no IV, so init needs only the key; a null content
			// throws NullPointerException below.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(encrypted);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
