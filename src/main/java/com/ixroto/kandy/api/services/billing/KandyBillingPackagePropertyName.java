package com.ixroto.kandy.api.services.billing;

/**
 * Package property name.
 */
public enum KandyBillingPackagePropertyName {
    /** Text message package */
    TEXT_MESSAGE("Text message"),
    /** Contact message package */
    CONTACT_MESSAGE("Contact message"),
    /** File message package */
    FILE_MESSAGE("File message"),
    /** Location message package */
    LOCATION_MESSAGE("Location message"),
    /** Image message package */
    IMAGE_MESSAGE("Picture message"),
    /** Audio message package */
    AUDIO_MESSAGE("Audio message"),
    /** Outgoing SMS package */
    OUTGOING_SMS("Outgoing SMS"),
    /** IP to PSTN package */
    IP_TO_PSTN("IP to PSTN"),
    /** IP to IP voice call package */
    IP_TO_IP_VOICE_CALL("IP to IP voice call");

    /**
     * Display label shown for the constant. It need not match the constant name: IMAGE_MESSAGE
     * carries "Picture message".
     */
    private String propertyName;

    private KandyBillingPackagePropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Get the property name.
     * 
     * @return - property name
     */
    public String getPropertyName() {
        return propertyName;
    }
}
