/*
 * Keeps one static, key-sorted table of flags that load fills from the defaults asset and set
 * changes in place; get and getAll load it lazily on first use, under the class lock like load and
 * set. Value getters go through getValue, which checks the application preferences before the
 * table, then convert the text; an unknown flag becomes "", false, 0 or an empty list.
 */
package com.teltelin.config;

import android.content.Context;

import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The application's feature flags. The defaults ship in the asset {@link #DEFAULTS_ASSET}, one flag a line:
 * key|type|value|description (a STRING_ARRAY value is comma separated). A value stored under the flag's key in
 * the application preferences (the configuration screen writes there) wins over the default; a group
 * configuration loaded by ConfigurationStore replaces the defaults until the next load.
 */
public final class FeatureFlags {

	public static final String DEFAULTS_ASSET = "feature_flags.txt";

	public static final String LOCATION_BEFORE_VALIDATION_KEY = "featureEnable_sendLocationBeforeValidation";
	public static final String SHOW_TUTORIAL = "featureShow_tutorialPages";
	public static final String TUTORIAL_AUTO_PAGING = "tutorial_autoPaging";
	public static final String TUTORIAL_PAGING_INTERVAL = "tutorial_pagingInterval";
	public static final String TUTORIAL_SHOW_REGISTRATION = "tutorial_showRegistration";
	public static final String TERMS_CONDITIONS_FLAG = "registration_show_terms_before_registration";

	/**
	 * A TreeMap, so getAll yields the flags in key order.
	 */
	private static final TreeMap<String, FeatureFlag> flags = new TreeMap<String, FeatureFlag>();
	/**
	 * Set only after a full parse, so a failed or skipped load leaves it false and the next get
	 * tries again.
	 */
	private static boolean loaded = false;

	private FeatureFlags() {
	}

	/** (Re)reads the shipped defaults; a no-op until the application context is known. */
	public static synchronized void load() {
		Context context = TeltelinApplication.getInstance().getAppContext();
		// With no context yet, returning without marking loaded makes the next get retry.
		if (context == null) {
			return;
		}
		try {
			InputStream in = context.getAssets().open(DEFAULTS_ASSET);
			try {
				parse(in);
				loaded = true;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.error("FeatureFlags:load failed to read " + DEFAULTS_ASSET, e);
		}
	}

	private static void parse(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		// Clearing first makes a reload drop every value set since the last load; if reading fails
		// midway the table stays partly filled while loaded stays false.
		flags.clear();
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			// The limit of 4 keeps any further pipes in the description: "a|BOOLEAN|true|x|y"
			// gives description "x|y", so only key, type and value cannot hold a pipe.
			String[] fields = line.split("\\|", 4);
			// Lines with fewer than key, type and value are logged and skipped.
			if (fields.length < 3) {
				Logger.warn("FeatureFlags:parse bad line " + line);
				continue;
			}
			// The type must be a ValueType constant name exactly; a repeated key keeps its last
			// line, and a missing description becomes empty.
			flags.put(fields[0], new FeatureFlag(ValueType.valueOf(fields[1]), fields[2], fields.length > 3 ? fields[3] : ""));
		}
	}

	/** Replaces the value of a known flag until the next load (group configuration). */
	public static synchronized void set(String key, String value) {
		// Going through get loads the table first; an unknown key is only logged, never added.
		FeatureFlag flag = get(key);
		if (flag != null) {
			flag.setValue(value);
		} else {
			Logger.warn("FeatureFlags:set unknown flag " + key);
		}
	}

	public static synchronized FeatureFlag get(String key) {
		if (!loaded) {
			load();
		}
		return flags.get(key);
	}

	public static synchronized Set<Map.Entry<String, FeatureFlag>> getAll() {
		if (!loaded) {
			load();
		}
		// The entry set is the map's live view, so later loads and sets show through it after the
		// lock is released.
		return flags.entrySet();
	}

	/** The flag's value as text: the stored preference if any, else the loaded value; null for an unknown key. */
	public static String getValue(String key) {
		Context context = TeltelinApplication.getInstance().getAppContext();
		if (context != null) {
			// A stored preference of any type wins, even over a value from set, and is turned into
			// text: a stored Boolean true becomes "true".
			Object stored = TeltelinApplication.getInstance().getPreferences().getAll().get(key);
			if (stored != null) {
				return String.valueOf(stored);
			}
		}
		FeatureFlag flag = get(key);
		if (flag == null) {
			Logger.warn("FeatureFlags: no flag " + key);
			return null;
		}
		return flag.toString();
	}

	public static String getString(String key) {
		String value = getValue(key);
		return value == null ? "" : value;
	}

	public static String getStringParam(String key) {
		return getString(key);
	}

	public static boolean getBoolean(String key) {
		// Boolean.parseBoolean gives true only for "true" in any case, so null, "1" or "yes" read
		// as false.
		return Boolean.parseBoolean(getValue(key));
	}

	/**
	 * isEnabled, isFlagEnabled, isFeatureEnabled and getBooleanParam return getBoolean unchanged.
	 */
	public static boolean isEnabled(String key) {
		return getBoolean(key);
	}

	public static boolean isFlagEnabled(String key) {
		return getBoolean(key);
	}

	public static boolean isFeatureEnabled(String key) {
		return getBoolean(key);
	}

	public static boolean getBooleanParam(String key) {
		return getBoolean(key);
	}

	public static int getInt(String key) {
		String value = getValue(key);
		// Null or empty text gives 0; otherwise surrounding spaces are trimmed and text that is
		// not a number throws NumberFormatException, as in getLong and getFloat.
		return value == null || value.length() == 0 ? 0 : Integer.parseInt(value.trim());
	}

	public static int getIntParam(String key) {
		return getInt(key);
	}

	public static long getLong(String key) {
		String value = getValue(key);
		return value == null || value.length() == 0 ? 0L : Long.parseLong(value.trim());
	}

	public static float getFloat(String key) {
		String value = getValue(key);
		return value == null || value.length() == 0 ? 0f : Float.parseFloat(value.trim());
	}

	public static float getFloatFlag(String key) {
		return getFloat(key);
	}

	public static float getNumber(String key) {
		return getFloat(key);
	}

	/** A STRING_ARRAY flag as a list; empty entries are dropped. */
	public static ArrayList<String> getList(String key) {
		ArrayList<String> list = new ArrayList<String>();
		String value = getString(key);
		// Splitting " a, ,b " gives "a" and "b"; an unset flag's "" yields an empty list.
		for (String item : value.split(",")) {
			if (item.trim().length() > 0) {
				list.add(item.trim());
			}
		}
		return list;
	}

	public static ArrayList<String> getStringList(String key) {
		return getList(key);
	}

	public static String getServerAddrList() {
		return getString("serverAddrList");
	}

	public static String getEnvironment() {
		return getString("configEnvironment");
	}

	public static String getDownloadId() {
		return getString("downloadId");
	}

	public static String getDbPath() {
		return TeltelinApplication.getInstance().getAppContext().getDatabasePath("teltelin.db").getPath();
	}

	public static boolean isDebugMode() {
		return getBoolean("debugMode");
	}

	public static boolean isAdminMode() {
		return getBoolean("adminMode");
	}

	public static boolean isLogEnabled() {
		return getBoolean("ACTIVATE_LOG_KEY");
	}

	public static boolean isLoggingEnabled() {
		return isLogEnabled();
	}

	public static boolean isLogDuringCallsEnabled() {
		return getBoolean("featureEnable_log_during_calls");
	}

	public static boolean isErrorReportsEnabled() {
		return getBoolean("featureEnable_errorReports");
	}

	public static boolean isErrorReportingEnabled() {
		return isErrorReportsEnabled();
	}

	public static boolean isAudioFileLogEnabled() {
		return getBoolean("featureEnable_audioFileLog");
	}

	public static boolean isAttachmentEnabled() {
		return getBoolean("featureEnable_attachments");
	}
}
