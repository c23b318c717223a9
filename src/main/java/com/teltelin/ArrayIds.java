package com.teltelin;

/** Resource ids read by the code, taken from R. */
public final class ArrayIds {

    public static final int location_debug_countries = R.array.location_debug_countries;

    private ArrayIds() {
    }
}
