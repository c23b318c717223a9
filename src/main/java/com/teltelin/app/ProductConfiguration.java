/*
 * Supplies the product name through ProductSettings; the private constructor leaves DEFAULT, named
 * "Teltelin", as the only instance.
 */
package com.teltelin.app;

import com.teltelin.ProductSettings;

/**
 * The product settings of this application.
 */
public final class ProductConfiguration implements ProductSettings {

	public static final ProductConfiguration DEFAULT = new ProductConfiguration("Teltelin");

	private final String productName;

	private ProductConfiguration(String productName) {
		this.productName = productName;
	}

	@Override
	public String getProductName() {
		return productName;
	}
}
