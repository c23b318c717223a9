/*
 * Runs the device configuration refresh three times against a local SdkServer. The first fetch
 * must write the cached file and store an ETag. The second must get a not-modified answer that
 * changes only the fetch time. The third comes after the cached file is overwritten with bytes
 * that do not load. Preferences are the shared channel: the test stores the server's URL in them
 * before the application starts, and it polls preference keys because refreshConfiguration returns
 * before the fetch completes.
 */
package com.teltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.sdk.SdkServer;

/** The device configuration refresh through the application's DeviceConfigurationManager, against the replacement SDK server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigurationTest {
    private SdkServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void refreshFetchesTheConfigurationThenGetsNotModified() throws Exception {
        server = SdkServer.start(0, 0, null);
        TeltelinApplication app = TeltelinApplication.getInstance();
        SharedPreferences prefs = app.getPreferences();
        // Written before startApplication, so the value is already there when the application
        // starts.
        prefs.edit().putString("url_remote_device_configuration", server.baseUrl() + "/").commit();
        app.startApplication();
        DeviceConfigurationManager manager = app.getContactsSyncManager();
        manager.refreshConfiguration();
        // A non-empty ETag marks the end of the first fetch.
        await(prefs, "xmlconf_etag", 0L);
        String etag = prefs.getString("xmlconf_etag", "");
        // Kept so the cache timestamp can be compared after the second refresh.
        long cached = manager.cacheTimestamp;
        assertTrue(app.getAppContext().getFileStreamPath("android_device_configuration.dat").isFile());
        assertTrue(manager.loadConfiguration("android_device_configuration.dat"));
        assertEquals(1, manager.parser.getRevision());

        long fetched = prefs.getLong("xmlconf_last_fetch_time", 0L);
        // Lets the clock move on, so a new fetch time is strictly greater than the stored one,
        // which is the condition await waits for.
        Thread.sleep(5);
        manager.refreshConfiguration();
        await(prefs, "xmlconf_last_fetch_time", fetched);
        // 304: the cached file and its validators stay as they were
        assertEquals(cached, manager.cacheTimestamp);
        assertEquals(etag, prefs.getString("xmlconf_etag", ""));

        // a cached file that no longer loads at start leaves the default in use: the next fetch gets the whole file again
        java.nio.file.Files.write(app.getAppContext().getFileStreamPath("android_device_configuration.dat").toPath(), new byte[] { 1, 2, 3 });
        manager.start();
        assertTrue(manager.fetchRemoteConfiguration(DeviceConfigurationManager.REMOTE_CONFIG_URL));
        assertTrue(manager.loadConfiguration("android_device_configuration.dat"));
    }

    /**
     * When after is 0, the key is read as a string and awaited until it is non-empty; otherwise it
     * is read as a long and awaited until it exceeds after. For example, the second call waits for
     * xmlconf_last_fetch_time to pass the earlier fetched value. The wait fails after 10 seconds.
     */
    private static void await(SharedPreferences prefs, String key, long after) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (after == 0L ? prefs.getString(key, "").isEmpty() : prefs.getLong(key, 0L) <= after) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
