/*
 * Gathers resource ids in one place so other code reads them here rather than from R; each
 * constant copies its value from the generated R class, and the set mixes color ids with drawable
 * ids.
 */
package com.teltelin;

/** Resource ids read by the code, taken from R. */
public final class Drawables {

    /**
     * Each line compiles only while the named resource exists in R.
     */
    public static final int connectivity_connected_bg = R.color.connectivity_connected_bg;
    public static final int connectivity_connecting_bg = R.color.connectivity_connecting_bg;
    public static final int deactivate_text = R.color.deactivate_text;
    public static final int default_event_color = R.color.default_event_color;
    public static final int fringin_call = R.drawable.fringin_call;
    public static final int keyPressed = R.color.keyPressed;
    public static final int missed_call = R.drawable.missed_call;
    public static final int s = R.color.s;
    public static final int sip_out_call_color = R.color.sip_out_call_color;
    public static final int sub_more_info_text = R.color.sub_more_info_text;
    public static final int teltelinOutCallSmallIcon = R.drawable.teltelinOutCallSmallIcon;
    public static final int vcf_color_incoming = R.color.vcf_color_incoming;
    public static final int vcf_color_outgoing = R.color.vcf_color_outgoing;
    public static final int video_call = R.drawable.video_call;
    public static final int voice_call = R.drawable.voice_call;

    /**
     * The private constructor keeps the class from being instantiated; it only holds constants.
     */
    private Drawables() {
    }
}
