/*
 * Gathers raw resource ids from R, among them the country list, the default device configuration
 * and several call sounds, into one holder of static fields.
 */
package com.teltelin;

/** Resource ids read by the code, taken from R. */
public final class AppConstants {

    public static final int COUNTRIES_RESOURCE = R.raw.countries_resource;
    public static final int defaultDeviceConfiguration = R.raw.default_device_configuration;
    public static final int sound_call_ended = R.raw.sound_call_ended;
    public static final int sound_call_failed = R.raw.sound_call_failed;
    public static final int sound_call_invalid = R.raw.sound_call_invalid;
    public static final int sound_destination_error = R.raw.sound_destination_error;
    public static final int sound_establish_error = R.raw.sound_establish_error;

    /**
     * Private, because the class only carries static ids and is never instantiated.
     */
    private AppConstants() {
    }
}
