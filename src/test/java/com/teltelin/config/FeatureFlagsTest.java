/*
 * Checks three things about the main configuration store. Loading it yields the shipped defaults.
 * Loading a JSON object turns a flag off until the defaults are loaded again. An app type id
 * committed to the preferences overrides the configured one.
 */
package com.teltelin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltelin.TeltelinApplication;
import com.teltelin.framework.ConfigurationStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsTest {

	@Test
	public void readsShippedDefaultsAndOverrides() throws Exception {
		// The defaults are loaded first because every value read below depends on what the store
		// last loaded.
		ConfigurationStore.get(ConfigurationType.MAIN_CONFIGURATION).load();
		assertEquals(1, TeltelinApplication.getAppTypeId());
		assertEquals("http://127.0.0.1:8080", FeatureFlags.getString("url_teltelin_services"));
		assertEquals("127.0.0.1", FeatureFlags.getList("fumHosts").get(0));
		assertTrue(FeatureFlags.isEnabled("timeline_show_calls_section"));

		// A group configuration replaces the default until the defaults are read again.
		ConfigurationStore.get(ConfigurationType.MAIN_CONFIGURATION).load(new JSONObject("{\"timeline_show_calls_section\":false}"));
		// The object holds only this one flag, and the flag reads false until the next plain load.
		assertFalse(FeatureFlags.isEnabled("timeline_show_calls_section"));
		ConfigurationStore.get(ConfigurationType.MAIN_CONFIGURATION).load();
		assertTrue(FeatureFlags.isEnabled("timeline_show_calls_section"));

		// A value the configuration screen stored in the preferences wins.
		TeltelinApplication.getInstance().getPreferences().edit().putInt("teltelinAppTypeId", 3).commit();
		// The store is not reloaded between the commit and this read, so the committed preference
		// alone moves the result from 1 to 3.
		assertEquals(3, TeltelinApplication.getAppTypeId());
	}
}
