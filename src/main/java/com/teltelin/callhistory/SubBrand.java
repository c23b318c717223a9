/*
 * Sub-brand tags whose codes equal their declaration order, which lets fromCode index values()
 * directly.
 */
package com.teltelin.callhistory;

public enum SubBrand {
    UNKNOWN(0),
    SUB_BRAND_1(1),
    SUB_BRAND_2(2),
    SUB_BRAND_3(3);

    private int code;

    private SubBrand(int code) {
        this.code = code;
    }

    /**
     * Code 2 yields SUB_BRAND_2; a code outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static SubBrand fromCode(final int code) {
        return SubBrand.values()[code];
    }

    @Override
    public final String toString() {
        // Prints the numeric code, for example "3", not the constant name.
        return String.valueOf(code);
    }
}
