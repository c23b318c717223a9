package com.teltelin.config;

/**
 * The type of a feature flag's value.
 */
public enum ValueType {
	BOOLEAN, INT, LONG, FLOAT, STRING, STRING_ARRAY
}
