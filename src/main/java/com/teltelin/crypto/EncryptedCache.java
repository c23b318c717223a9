package com.teltelin.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.teltelin.logging.Logger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secrets (passwords) kept encrypted in the private preferences file "fringcache". Each entry is AES/GCM with a
 * fresh 12-byte IV under the application's random 256-bit key (kept in the private file "fringcache_key"),
 * stored as "version:base64(iv || ciphertext)". New entries are written as {@link EncryptionVersion#VERSION_4}.
 */
public final class EncryptedCache {

	private static final String STORE = "fringcache";
	private static final String KEY_STORE = "fringcache_key";
	private static final String KEY_NAME = "aes_key";
	private static final int IV_LENGTH = 12;

	private final Context context;
	private CacheError lastError = CacheError.NO_ERROR;

	public EncryptedCache(Context context) {
		this.context = context;
	}

	public CacheError getLastError() {
		return lastError;
	}

	/** Encrypts and stores value under id; false (and the last error) when it could not. */
	public boolean save(String id, String value) {
		SecretKey key = getKey();
		if (key == null) {
			return false;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] data = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, data, 0, iv.length);
			System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
			String entry = EncryptionVersion.VERSION_4.name() + ":" + Base64.encodeToString(data, Base64.NO_WRAP);
			boolean saved = store().edit().putString(id, entry).commit();
			lastError = saved ? CacheError.NO_ERROR : CacheError.ENCRYPTION_FAILED;
			return saved;
		} catch (GeneralSecurityException e) {
			Logger.error("EncryptedCache:save failed for " + id, e);
			lastError = CacheError.ENCRYPTION_FAILED;
			return false;
		}
	}

	/**
	 * The decrypted value stored under id in the given version; defValue when there is none. An entry that is
	 * there but cannot be read sets the last error.
	 */
	public String getValue(String id, String defValue, EncryptionVersion version) {
		lastError = CacheError.NO_ERROR;
		String entry = store().getString(id, null);
		if (entry == null) {
			return defValue;
		}
		int colon = entry.indexOf(':');
		if (colon < 0 || !entry.substring(0, colon).equals(version.name())) {
			lastError = CacheError.WRONG_VERSION;
			return defValue;
		}
		SecretKey key = getKey();
		if (key == null) {
			return defValue;
		}
		try {
			byte[] data = Base64.decode(entry.substring(colon + 1), Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Logger.error("EncryptedCache:getValue failed for " + id, e);
			lastError = CacheError.DECRYPTION_FAILED;
			return defValue;
		}
	}

	public void remove(String id) {
		store().edit().remove(id).commit();
	}

	/**
	 * The access token the application gives the SDK for user@domain: hex SHA-256 of "user@domain:password".
	 */
	public static String buildAccessToken(String username, String password, String domain) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((username + "@" + domain + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private SharedPreferences store() {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	/** The application key, made on first use. */
	private SecretKey getKey() {
		SharedPreferences keys = context.getSharedPreferences(KEY_STORE, Context.MODE_PRIVATE);
		String encoded = keys.getString(KEY_NAME, null);
		try {
			if (encoded == null) {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(256);
				SecretKey key = generator.generateKey();
				keys.edit().putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
				return key;
			}
			return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
		} catch (GeneralSecurityException e) {
			Logger.error("EncryptedCache:getKey failed", e);
			lastError = CacheError.KEY_UNAVAILABLE;
			return null;
		}
	}
}
