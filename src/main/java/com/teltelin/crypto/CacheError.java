package com.teltelin.crypto;

/**
 * The result of the last EncryptedCache operation.
 */
public enum CacheError {
	NO_ERROR, KEY_UNAVAILABLE, ENCRYPTION_FAILED, DECRYPTION_FAILED, WRONG_VERSION
}
