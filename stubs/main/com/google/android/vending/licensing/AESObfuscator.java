/*
 * Stand-in for the Play licensing library's AES obfuscator, which no registry serves: real AES
 * from javax.crypto, with a key derived from the salt, the application id and the device id.
 * The key name is sealed in with each value, so text from another key, another device or
 * tampered text fails to unobfuscate.
 */
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator implements Obfuscator {
	private static final String TRANSFORM = "AES/CBC/PKCS5Padding";
	private static final String SEAL = "seal:";

	private final SecretKeySpec secret;
	private final IvParameterSpec iv;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			char[] password = (applicationId + "/" + deviceId).toCharArray();
			byte[] keyAndIv = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password, salt, 1024, 256)).getEncoded();
			secret = new SecretKeySpec(keyAndIv, 0, 16, "AES");
			iv = new IvParameterSpec(keyAndIv, 16, 16);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("no AES key derivation on this machine", e);
		}
	}

	public String obfuscate(String original, String key) {
		if (original == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORM);
			cipher.init(Cipher.ENCRYPT_MODE, secret, iv);
			byte[] sealed = cipher.doFinal((SEAL + key + "\n" + original).getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(sealed, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("AES unavailable", e);
		}
	}

	public String unobfuscate(String obfuscated, String key) throws ValidationException {
		if (obfuscated == null) {
			return null;
		}
		String plain;
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORM);
			cipher.init(Cipher.DECRYPT_MODE, secret, iv);
			plain = new String(cipher.doFinal(Base64.decode(obfuscated, Base64.DEFAULT)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			throw new ValidationException("not obfuscated by this device: " + e.getMessage());
		}
		String header = SEAL + key + "\n";
		if (!plain.startsWith(header)) {
			throw new ValidationException("value was sealed under another key");
		}
		return plain.substring(header.length());
	}
}
