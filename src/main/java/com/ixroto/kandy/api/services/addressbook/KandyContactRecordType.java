package com.ixroto.kandy.api.services.addressbook;

/**
 * Kind of a contact's phone number or email; its text is the JSON "value_descriptor".
 */
public enum KandyContactRecordType {
    HOME("home"),
    MOBILE("mobile"),
    WORK("work"),
    OTHER("other");

    private final String mValue;

    KandyContactRecordType(String value) {
        mValue = value;
    }

    /**
     * @return the type of the given text (any case), OTHER for an unknown or null text
     */
    public static KandyContactRecordType fromString(String value) {
        for (KandyContactRecordType type : values()) {
            if (type.mValue.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return OTHER;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
