/*
 * Inserts one sticker package parsed from JSON into the manager's package store. It then loads all
 * packages through an asynchronous callback. The check is that exactly that package comes back
 * with its name and first sticker.
 */
package com.teltelin.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.teltelin.TeltelinApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerManagerTest {

	@Test
	public void listsInstalledPackage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TeltelinApplication.getInstance().refreshAlienContactsHash();
		StickerManager manager = new StickerManager(context);

		JSONObject json = new JSONObject("{\"packageId\":\"p1\",\"version\":\"1\",\"name\":\"Cats\",\"cost\":0,"
				+ "\"currency\":\"USD\",\"imageUrl\":\"p1.png\",\"stickers\":[{\"stickerId\":\"s1\",\"imageUrl\":\"s1.png\"}]}");
		manager.getPackageStore().insertPackage(StickerPackage.fromJson(json));
		assertTrue(manager.getPackageStore().exists("p1"));

		// A one-slot array lets the anonymous callback hand its list back to the test thread.
		final List<?>[] loaded = new List<?>[1];
		manager.loadAllPackages(new PackageListCallback() {
			@Override
			public void onPackagesLoaded(List<StickerPackage> packages) {
				loaded[0] = packages;
			}
		});
		// Polls up to 100 times, 20 ms apart (about two seconds), idling the main looper each time
		// so a callback posted there gets delivered.
		for (int i = 0; i < 100 && loaded[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// Null here means the callback did not arrive within the polling window.
		assertNotNull(loaded[0]);
		assertEquals(1, loaded[0].size());
		StickerPackage pack = (StickerPackage) loaded[0].get(0);
		assertEquals("Cats", pack.getName());
		assertEquals("s1", pack.getStickers().get(0).getStickerId());
	}
}
