package com.teltelin;

/**
 * The settings that tell one product built from this code from another.
 */
public interface ProductSettings {
	/** The product's name. */
	String getProductName();
}
