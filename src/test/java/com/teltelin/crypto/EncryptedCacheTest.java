/*
 * Round-trips a value through EncryptedCache. Saving writes a stored form without the plain text
 * to the 'fringcache' preferences. A fresh cache on the same context reads it back in version 4.
 * Reading it as version 3 returns the default and records WRONG_VERSION. After removal, a read
 * returns the default with NO_ERROR.
 */
package com.teltelin.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedCacheTest {

	@Test
	public void storesPasswordEncrypted() {
		Context context = RuntimeEnvironment.getApplication();
		EncryptedCache cache = new EncryptedCache(context);
		assertTrue(cache.save("fringcache4", "s3cret"));

		String stored = context.getSharedPreferences("fringcache", Context.MODE_PRIVATE).getString("fringcache4", "");
		assertFalse(stored.contains("s3cret"));
		// A second instance is used so the value must come from the preferences, not from state
		// held by the first cache.
		assertEquals("s3cret", new EncryptedCache(context).getValue("fringcache4", "", EncryptionVersion.VERSION_4));

		// An entry read in another version is an error; a missing entry is not.
		assertEquals("", cache.getValue("fringcache4", "", EncryptionVersion.VERSION_3));
		assertEquals(CacheError.WRONG_VERSION, cache.getLastError());
		cache.remove("fringcache4");
		assertEquals("", cache.getValue("fringcache4", "", EncryptionVersion.VERSION_4));
		assertEquals(CacheError.NO_ERROR, cache.getLastError());
	}
}
