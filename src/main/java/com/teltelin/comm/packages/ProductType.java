package com.teltelin.comm.packages;

import java.util.Locale;

/**
 * What a rate is for.
 */
public enum ProductType {
    CALL,
    SMS;

    /** A rate per unit as shown to the user, e.g. 0.02 (USD, min) -> "0.020". */
    public static String formatProductUnitRateMV(double rate, String currency, String unit) {
        return String.format(Locale.US, "%.3f", rate);
    }
}
