package com.teltelin;

/** Resource ids read by the code, taken from R. */
public final class Ids {

    public static final int description = R.id.description;
    public static final int details = R.id.details;
    public static final int icon = R.id.icon;
    public static final int title = R.id.title;

    private Ids() {
    }
}
