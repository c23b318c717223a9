package com.teltelin.config;

/**
 * Keys of the configuration stores; each names the {@link ConfigurationType} of the same name.
 */
public enum ConfigKey {
	MAIN_CONFIGURATION(ConfigurationType.MAIN_CONFIGURATION);

	private final ConfigurationType type;

	ConfigKey(ConfigurationType type) {
		this.type = type;
	}

	public ConfigurationType getType() {
		return type;
	}
}
