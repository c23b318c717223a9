package com.teltelin.crypto;

/**
 * The format an EncryptedCache entry was written in; each entry is read back only in its own version.
 */
public enum EncryptionVersion {
	VERSION_2, VERSION_3, VERSION_4
}
