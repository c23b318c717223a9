package com.ixroto.kandy.port.device;

/**
 * Battery state the platform reports, plus listeners for changes in level and power connection.
 */
public interface IKandyDeviceBattery {

    /**
     * All kind of battery status will be used by kandy.
     */
    public enum KandyBatteryLevel {
        UNKNOWN,
        BATTERY_LOW,
        BATTERY_OK
    }

    public enum KandyPowerConnection {
        POWER_CONNECTED,
        POWER_DISCONNECTED
    }

    public enum KandyBatteryPluggedType {
        /**
         * BATTERY_PLUGGED_NONE means the battery is not getting energy from any source.
         */
        BATTERY_PLUGGED_NONE, BATTERY_PLUGGED_AC, BATTERY_PLUGGED_USB, BATTERY_PLUGGED_WIRELESS
    }

    /**
     * This function retrieves the current battery level on the mobile device
     */
    int getBatteryLevel();

    /**
     * This function retrieves the way type the device's battery is getting energy from (AC, USB
     * etc), or not charging at all in case it doesn't get energy from any of the means above
     */
    KandyBatteryPluggedType getPluggedType();

    /**
     * Fires on plug and unplug only. Read the source with getPluggedType.
     */
    public interface OnBatteryPowerConnectionChangedListener {

        void OnBatteryPowerConnectionChanged(KandyPowerConnection connectionState);
    }

    public interface OnBatteryLevelChangedListener {

        void OnBatteryLevelChanged(KandyBatteryLevel batteryLevel);
    }

    /**
     * Listeners receive a KandyBatteryLevel bucket, not the raw number from getBatteryLevel. Each
     * register call pairs with the matching remove call.
     */
    void registerBatteryChangedListener(OnBatteryLevelChangedListener listener);

    void registerBatteryPowerConnectionChangedListener(
            OnBatteryPowerConnectionChangedListener listener);

    void removeBatteryChangedListener(OnBatteryLevelChangedListener listener);

    void removeBatteryPowerConnectionChangedListener(
            OnBatteryPowerConnectionChangedListener listener);

}
