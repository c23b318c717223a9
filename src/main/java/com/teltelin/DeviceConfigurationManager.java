package com.teltelin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.comm.HttpClients;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.teltelin.video.VideoProfile;
import com.tortanor.DeviceConfigurationService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * This class manages the global application device configuration.
 * Device configuration is in XML format.
 * The file is first looked for in the mobile device data files. If found it is read into memory and used.
 * If not found, the default configuration that is supplied as part of the application is used.
 * The global configuration file can then be updated later.
 * If a new one is downloaded it will be written into mobile device data files and subsequently read from there.
 */
public final class DeviceConfigurationManager implements ContactsApi {
	
	private static final String DEVICE_CONFIGURATION_FILE = "android_device_configuration.dat";
	static final String REMOTE_CONFIG_URL = FeatureFlags.getString("url_remote_device_configuration") + DEVICE_CONFIGURATION_FILE;
	
	long cacheTimestamp = 0L;    	// file saved in msec since midnight, January 1, 1970 UTC
	long loadedTimestamp = 0L;      // config loaded in msec since midnight, January 1, 1970 UTC
	ConfigurationParser parser;

    private String etag = ""; // Entity tag smart caching
    private String lastModified = ""; // current last remote last modified date

	private PendingIntent refreshIntent;

	/**
     * Initialize manager. 
     */
    @Override
    public void start() {
    	try {
    		parser = new ConfigurationParser();
    		Context context = TeltelinApplication.getInstance().getAppContext();
    		Intent intent = new Intent(context, DeviceConfigurationService.class);
          	// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent that
          	// scheduleConfigurationRefresh and cancelConfigurationRefresh pass to AlarmManager.
          	refreshIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
          	File path = TeltelinApplication.getInstance().getAppContext().getFilesDir();
          	File file = new File(path, DEVICE_CONFIGURATION_FILE);
          	// File.lastModified returns 0 when the file does not exist, so 0 means nothing is
          	// cached.
          	cacheTimestamp = file.lastModified();
          	Logger.log.info("DeviceConfigurationManager:initializeManager mCacheTimestamp=" + cacheTimestamp);
          	// load the cached remote configuration
        	if (cacheTimestamp == 0L || !loadConfiguration(DEVICE_CONFIGURATION_FILE)) {
        		// if cached configuration is not loadable, the default config may provide some value
                parser.parse(TeltelinApplication.getInstance().getAppContext().getResources().openRawResource(AppConstants.defaultDeviceConfiguration));
                // the stored validators describe the cached file, not the default now in use, so the next fetch must get the whole file
                TeltelinApplication.getInstance().getPreferences().edit().putString("xmlconf_etag", "").putString("xmlconf_last_modified", "").commit();
        	}
        	// Reports the revision of whichever configuration was parsed, cached or default.
        	String value = "Rev. " + parser.getRevision() + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
        	Analytics.sendEvent(EventCategory.EVENTS, EventAction.DEVICE_CONF_LOADED, value, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log.error("DeviceConfigurationManager:initializeManager Failed to load XML device configuration " + e.toString());
		}
    }
    
    /**
     * Schedules a daily configuration refresh.
     * If the configuration was never fetched, or a fetch is forced by the xmlconf_force_fetch preference,
     * the refresh service is started immediately. The repeating alarm starts one refresh period
     * after the last fetch time.
     */
    public void scheduleConfigurationRefresh() {
    	
        long DEFAULT_REFRESH_PERIOD = TimeUnit.DAYS.toMillis(1);
    	boolean forceRefresh = false;
    	Logger.log.info("DeviceConfigurationManager:scheduleConfigurationRefresh");
    	Context context = TeltelinApplication.getInstance().getAppContext();
    	SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
    	// check if we need to force fetch of configuration
    	long lastFetchTime = preferences.getLong("xmlconf_last_fetch_time", 0L);
        long currentTime = System.currentTimeMillis();
    	if (lastFetchTime == 0L || preferences.getBoolean("xmlconf_force_fetch", false)) {
    		// means was never fetched or was force to fetch
    		forceRefresh = true;
    	}
    	Logger.log.info("DeviceConfigurationManager:scheduleConfigurationRefresh forceRefresh=" + forceRefresh);
    	if (forceRefresh) {
    		// clear the force flag
        	SharedPreferences.Editor editor = preferences.edit();
        	editor.remove("xmlconf_force_fetch");
        	editor.commit();
    		// start service immediately
    		Intent intent = new Intent(context, DeviceConfigurationService.class);
        	context.startService(intent);
        	// After an immediate fetch, the period is counted from now. With a 1-day period,
        	// nextFetchTime = currentTime + 86,400,000 ms.
        	lastFetchTime = currentTime;
    	}

    	long nextFetchTime = lastFetchTime + DEFAULT_REFRESH_PERIOD;
        Logger.log.info("DeviceConfigurationManager:scheduleConfigurationRefresh refreshPeriod="
        		+ TimeUnit.MILLISECONDS.toSeconds(DEFAULT_REFRESH_PERIOD) + "sec., "
        		+ "lastFetchTime=" + lastFetchTime + " " + new Date(lastFetchTime)
        		+ ", nextFetchTime=" + nextFetchTime + " " + new Date(nextFetchTime));
        
        // schedule repeating alarm
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, and the inexact alarm may be batched by the system. A
        // nextFetchTime already in the past fires soon after scheduling.
        am.setInexactRepeating(AlarmManager.RTC, nextFetchTime, DEFAULT_REFRESH_PERIOD, refreshIntent);
    }
    
    /**
     * Cancel configuration refresh
     */
    public void cancelConfigurationRefresh(){
    	Logger.log.info("DeviceConfigurationManager:cancelConfigurationRefresh");
        // clean up last timer
        AlarmManager am = (AlarmManager)TeltelinApplication.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        // This matches the scheduled alarm only if initializeManager has set refreshIntent.
        am.cancel(refreshIntent);
 	}

    /**
     * Refreshes the global configuration
     */
    public synchronized void refreshConfiguration() {
    	Logger.log.info("DeviceConfigurationManager:refreshConfiguration");
    	// The fetch runs on a new thread. This method returns at once and holds the lock only
    	// while starting it.
    	new Thread(new Runnable() {
    	    public void run() { 
    	    	try {
					// The cached file is reloaded only if it is newer than the last successful
					// load. One case is a cache that failed to load at start, where
					// loadedTimestamp is still 0.
					if (!fetchRemoteConfiguration(REMOTE_CONFIG_URL) && loadedTimestamp < cacheTimestamp) {
						// remote update fail then load the cached remote configuration
						loadConfiguration(DEVICE_CONFIGURATION_FILE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log.error("DeviceConfigurationManager:refreshConfiguration FAILED " + e.toString());
		        	Analytics.sendEvent(EventCategory.ERRORS, EventAction.REMOTE_CONF_ERROR, e.toString(), 0);
				}
    	    }
    	}).start();   	
    }

    /**
     * Returns the default VideoProfile if is found in the manager parser or null if not found or if is not initialized
     * @return Default camera video profile
     */
	public VideoProfile getDefaultVideoProfile() {
		return parser != null ? parser.getDefaultProfile() : null;
	}

	/**
	 * Returns the video profiles
     * @return List of supported video profiles
	 */
	public ArrayList<String> getVideoProfiles() {
		// Callable only between initializeManager and cleanup, since parser is used without a null
		// check.
		return parser.getVideoProfiles();
	}

	/**
     * Cleans up after usage
     */
    @Override
    public void release() {
        parser = null;
    }
    
    /**
    * Downloads the remote configuration over HTTP, retrying on failure.
    * 
    * @param urlString remote file url
    * @return true if a new configuration was loaded or the server reported it as not modified
    */
   boolean fetchRemoteConfiguration(String urlString) {
   	boolean success = false;
   	Logger.log.info("DeviceConfigurationManager:fetchRemoteConfiguration url=" + urlString);
   	SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
   	// The stored validators are sent as If-None-Match and If-Modified-Since, so the server can
   	// answer 304 instead of resending an unchanged file.
   	etag = preferences.getString("xmlconf_etag", etag);
   	lastModified = preferences.getString("xmlconf_last_modified", lastModified);
   	HttpClient httpClient = HttpClients.httpClient;
   	int attempt = 0;
   	final int MAX_ATTEMPTS = 3;
   	String analyticsError = null;
   	// delay between attempts in millis
   	final int RETRY_INTERVAL_MLS = 15*1000;
   	// There are at most three requests. The loop ends early on success, on a body that fails to
   	// parse, on a null cipher, or on interrupt. Other status codes and IO errors retry.
   	while (!success && attempt < MAX_ATTEMPTS) {
   		HttpGet httpGet = new HttpGet(urlString);
   		httpGet.addHeader("If-None-Match", etag);
   		httpGet.addHeader("If-Modified-Since", lastModified);
	   	InputStream inputStream = null;
	   	try {
	   		// first time no retry delay, after that linear back off algorithm
			Thread.sleep(RETRY_INTERVAL_MLS * attempt);
	   		attempt++;
			long startTime = System.currentTimeMillis();
			HttpResponse response = httpClient.execute(httpGet);
			long timeToLoad = System.currentTimeMillis() - startTime;
			Logger.log.debug("DeviceConfigurationManager:fetchRemoteConfiguration "
					+ "time=" + timeToLoad);
			HttpEntity entity = response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();
			Analytics.sendEvent(EventCategory.EVENTS, EventAction.REMOTE_CONF_SERVER_RESPONSE, String.valueOf(response.getStatusLine()), 0);
			// The validators change in memory on every response, but they are only persisted in
			// saveConfiguration, after a new file has been written.
			Header eTag = response.getLastHeader("ETag");
			if (eTag != null) {
				etag = eTag.getValue();
			}
			Header header = response.getLastHeader("Last-Modified");
			if (header != null) {
				lastModified = header.getValue();
			}
			Logger.log.info("DeviceConfigurationManager:fetchRemoteConfiguration response=" + response.getStatusLine() + ", entityTag=" + etag + ", lastModified=" + lastModified);
			SharedPreferences.Editor editor = preferences.edit();
			if (entity != null && statusCode == HttpStatus.SC_OK) {
				// Buffering lets the body be read twice: once to decrypt and parse, and again at
				// saveConfiguration to store it.
				HttpEntity bufferedEntity = new BufferedHttpEntity(entity);
				// NOTE: the data is decrypted first, and then decompressed
				Logger.log.info("DeviceConfigurationManager:fetchRemoteConfiguration ContentLength=" + bufferedEntity.getContentLength());
				Cipher ci = CipherProvider.getCipher();
				if (ci != null) {
					InputStream in = bufferedEntity.getContent();
					CipherInputStream is1 = new CipherInputStream(in, ci);
					inputStream = new GZIPInputStream(is1);
					// Update control flags
					editor.putLong("xmlconf_last_fetch_time", System.currentTimeMillis());
			        editor.commit();
					success = parser.parse(inputStream);
					if (success) {
						// persist the new configuration
						saveConfiguration(bufferedEntity.getContent(), DEVICE_CONFIGURATION_FILE);
						// add the new revision to analytics
						String value = "Revision " + parser.getRevision();
						Analytics.sendEvent(EventCategory.EVENTS, EventAction.REMOTE_CONF_UPGRADE, value, 0);
					} else {
						// stop retrying on an invalid configuration
						break;
					}
				} else {
					Logger.log.error("DeviceConfigurationManager:fetchRemoteConfiguration " + "cipher is null");
					// A missing cipher returns false at once without further attempts. Nothing is
					// recorded for the fetch.
					return success;
				}
            } else if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
            	// already downloaded the latest available configuration
            	success = true;
				// Counts as a fetch for scheduling, but keeps the cached file and the current
				// parser contents as they are.
				editor.putLong("xmlconf_last_fetch_time", System.currentTimeMillis());
		        editor.commit();
            } else {
            	Logger.log.warn("DeviceConfigurationManager:fetchRemoteConfiguration " + "null entity. response=" + response.getStatusLine());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Logger.log.error("DeviceConfigurationManager:fetchRemoteConfiguration " + e.toString());
			analyticsError = e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log.error("DeviceConfigurationManager:fetchRemoteConfiguration " + e.toString());
			analyticsError = e.toString();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Logger.log.warn("DeviceConfigurationManager:fetchRemoteConfiguration " + e.toString());
			break;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					Logger.log.warn("DeviceConfigurationManager:fetchRemoteConfiguration " + "failed to close inputStream " + e.toString());
				}
			}
		}
		if (analyticsError != null) {
			Analytics.sendEvent(EventCategory.ERRORS, EventAction.REMOTE_CONF_ERROR, analyticsError, 0);
			analyticsError = null;
		}
   	}
       
      return success;
   }
	
	/**
	 * Copies the stream unchanged into private app storage. Returns false if the file cannot be
	 * opened or the copy fails; in either case the validators are not persisted.
	 */
	private boolean saveConfiguration(InputStream inputStream, String fileName) {
		boolean success = false;
		Logger.log.info("DeviceConfigurationManager:saveConfiguration " + fileName);
		Context context = TeltelinApplication.getInstance().getAppContext();
		FileOutputStream outputStream;
		try {
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e1) {
			Logger.log.error("DeviceConfigurationManager:saveConfiguration " + fileName + " " + e1.toString());
			return success;
		}
		try {
			int c;
			byte[] data = new byte[1024];
			while ((c=inputStream.read(data)) != -1) {
				outputStream.write(data,0,c);
			}
			success = true;
			SharedPreferences.Editor editor = TeltelinApplication.getInstance().getPreferences().edit();
			// Later compared with loadedTimestamp in refreshConfiguration to decide whether the
			// file on disk is newer than what was loaded.
			cacheTimestamp = System.currentTimeMillis(); // store current cached timestamp
			// The validators are persisted only after the bytes are written, so a later 304 refers
			// to the file now on disk.
			editor.putString("xmlconf_etag", etag);
            editor.putString("xmlconf_last_modified", lastModified);
			editor.commit();
		} catch (IOException e) {
			Logger.log.error("DeviceConfigurationManager:saveConfiguration " + fileName + " " + e);
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.log.warn("DeviceConfigurationManager:saveConfiguration " + fileName + " " + e);
			}
		}
		return success;
	}    

	/**
	 * Decrypts, then gunzips, then parses the cached file. Returns false on a null cipher, a
	 * missing file, an IO error or a parse failure.
	 */
	boolean loadConfiguration(String fileName) {
		boolean success = false;
		Logger.log.info("DeviceConfigurationManager:loadConfiguration " + fileName);
       	Context context = TeltelinApplication.getInstance().getAppContext();
		try {
			// NOTE: the data is decrypted first, and then decompressed
			Cipher ci = CipherProvider.getCipher();
			if (ci != null) {
				InputStream in = context.openFileInput(fileName);
				CipherInputStream is2 = new CipherInputStream(in, ci);
				InputStream inputStream = new GZIPInputStream(is2);
				try {
					success = parser.parse(inputStream);
					if (success) {
						// The in-memory validators are reset to the persisted ones so they
						// describe the file just loaded.
						loadedTimestamp = System.currentTimeMillis(); // add loaded timestamp
						SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
						etag = preferences.getString("xmlconf_etag", "");
	                    lastModified = preferences.getString("xmlconf_last_modified", "");
					}
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						Logger.log.warn("DeviceConfigurationManager:loadConfiguration " + "failed to close file " + fileName);
					}
				}
			} else {
				Logger.log.error("DeviceConfigurationManager:loadConfiguration cipher is null");
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Logger.log.warn("DeviceConfigurationManager:loadConfiguration " + fileName + " " + e1.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log.warn("DeviceConfigurationManager:loadConfiguration " + fileName + " " + e.toString());
		}
		return success;	
	}
}
