package com.teltelin.framework;

import android.content.SharedPreferences;

import com.teltelin.TeltelinApplication;
import com.teltelin.config.ConfigKey;
import com.teltelin.config.ConfigurationType;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Iterator;

/**
 * The store of one configuration (also named ConfigurationManager, ConfigurationRegistry, ConfigurationLoader):
 * the shipped feature flag defaults, with a group configuration laid over them. There is no remote
 * configuration service; requests reload the shipped defaults.
 */
public final class ConfigurationStore {

	private static final EnumMap<ConfigurationType, ConfigurationStore> stores = new EnumMap<ConfigurationType, ConfigurationStore>(
			ConfigurationType.class);

	private final ConfigurationType type;
	private boolean loaded = false;

	private ConfigurationStore(ConfigurationType type) {
		this.type = type;
	}

	public static synchronized ConfigurationStore get(ConfigurationType type) {
		ConfigurationStore store = stores.get(type);
		if (store == null) {
			store = new ConfigurationStore(type);
			stores.put(type, store);
		}
		return store;
	}

	public static ConfigurationStore getInstance(ConfigKey key) {
		return get(key.getType());
	}

	public static ConfigurationStore forType(ConfigurationType type) {
		return get(type);
	}

	public final ConfigurationType getType() {
		return type;
	}

	/** Reads the shipped defaults. */
	public final synchronized void load() {
		FeatureFlags.load();
		loaded = true;
	}

	/** Reads the defaults when forced or not read yet. */
	public final synchronized void load(boolean force, boolean notify) {
		if (force || !loaded) {
			load();
		}
		Logger.debug("ConfigurationStore:load " + type + " force=" + force + " notify=" + notify);
	}

	/** Lays the values of a group configuration (flag key to value) over the loaded flags. */
	public final synchronized void load(JSONObject settings) {
		if (!loaded) {
			load();
		}
		Iterator<String> keys = settings.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			FeatureFlags.set(key, String.valueOf(settings.opt(key)));
		}
	}

	public final void requestConfiguration(boolean force, boolean notify) {
		load(force, notify);
	}

	/** Drops any group configuration by reading the shipped defaults again. */
	public final void useInternalConfiguration() {
		load();
	}

	/** Selects the environment; it is kept in the preferences under "configEnvironment". */
	public final void setEnvironment(String environment) {
		SharedPreferences.Editor editor = TeltelinApplication.getInstance().getPreferences().edit();
		editor.putString("configEnvironment", environment);
		editor.commit();
		load();
	}
}
