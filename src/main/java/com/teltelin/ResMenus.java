/*
 * Exposes menu resource ids from R as constants, so code can name them through this class; each
 * field copies its R.menu value.
 */
package com.teltelin;

/** Resource ids read by the code, taken from R. */
public final class ResMenus {

    public static final int call_log_multi_select = R.menu.call_log_multi_select;
    public static final int call_log_navigation = R.menu.call_log_navigation;
    public static final int contact_edit_menu = R.menu.contact_edit_menu;
    public static final int contact_profile_external_menu = R.menu.contact_profile_external_menu;
    public static final int contact_profile_menu = R.menu.contact_profile_menu;
    /**
     * multiSelectMenu and multi_select_menu both hold R.menu.multi_select_menu, so either name
     * gives the same id.
     */
    public static final int multiSelectMenu = R.menu.multi_select_menu;
    public static final int multi_select_menu = R.menu.multi_select_menu;
    public static final int navigation_menu = R.menu.navigation_menu;
    public static final int stickers_market = R.menu.stickers_market;
    public static final int timeline_wallpaper = R.menu.timeline_wallpaper;
    public static final int user_info_menu = R.menu.user_info_menu;

    private ResMenus() {
    }
}
