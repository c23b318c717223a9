package com.teltelin;

/** Resource ids read by the code, taken from R. */
public final class Layouts {

    public static final int user_menu_button = R.layout.user_menu_button;
    public static final int user_menu_package = R.layout.user_menu_package;
    public static final int user_menu_title = R.layout.user_menu_title;

    private Layouts() {
    }
}
