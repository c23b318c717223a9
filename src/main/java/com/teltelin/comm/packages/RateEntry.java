/*
 * Holds one destination for a rate request. When built from a service answer, it also holds that
 * destination's rate, currency and unit.
 */
package com.teltelin.comm.packages;

/**
 * A destination and, once answered, its rate per unit in a currency.
 */
public final class RateEntry {
    private final ProductType product;
    private final String destination;
    /**
     * On entries made with the public constructor, rate stays 0 and currency and unit stay null.
     * Only the package-private constructor, used when parsing an answer, sets them.
     */
    private double rate;
    private String currency;
    private String unit;

    public RateEntry(ProductType product, String destination) {
        this.product = product;
        this.destination = destination;
    }

    RateEntry(ProductType product, String destination, double rate, String currency, String unit) {
        this(product, destination);
        this.rate = rate;
        this.currency = currency;
        this.unit = unit;
    }

    public ProductType getProduct() {
        return product;
    }

    public String getDestination() {
        return destination;
    }

    public double getRate() {
        return rate;
    }

    public String getCurrency() {
        return currency;
    }

    public String getUnit() {
        return unit;
    }
}
