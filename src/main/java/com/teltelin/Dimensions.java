package com.teltelin;

/** Resource ids read by the code, taken from R. */
public final class Dimensions {

    public static final int blur_radius = R.dimen.blur_radius;
    public static final int dialerKeyMargin = R.dimen.dialerKeyMargin;
    public static final int dialerKeySize = R.dimen.dialerKeySize;

    private Dimensions() {
    }
}
