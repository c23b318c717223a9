package com.teltelin;

/** Resource ids read by the code, taken from R. */
public final class TextStyleIds {

    public static final int CHAT_TITLE = R.style.CHAT_TITLE;
    public static final int GROUP_TITLE = R.style.GROUP_TITLE;

    private TextStyleIds() {
    }
}
