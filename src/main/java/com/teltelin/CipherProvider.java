package com.teltelin;

import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher that decrypts the device configuration file: AES/CBC/PKCS5Padding, key = the first 16 bytes and
 * IV = the last 16 bytes of SHA-256 of the flag "deviceConfiguration_secret". Null when it cannot be made.
 */
public final class CipherProvider {

	private CipherProvider() {
	}

	public static Cipher getCipher() {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(
					FeatureFlags.getString("deviceConfiguration_secret").getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
					new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
			return cipher;
		} catch (GeneralSecurityException e) {
			Logger.error("CipherProvider:getCipher failed", e);
			return null;
		}
	}
}
