package com.teltelin.config;

/**
 * The configurations the application keeps (ConfigKey is the same thing).
 */
public enum ConfigurationType {
	MAIN_CONFIGURATION
}
