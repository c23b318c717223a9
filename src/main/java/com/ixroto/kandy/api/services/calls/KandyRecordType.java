package com.ixroto.kandy.api.services.calls;

/** Represents the types of contacts / groups */
public enum KandyRecordType {
    /**
     * Type of normal contact record.
     */
    CONTACT, 
    /** 
     * Type of group record (quark groups are not supported). 
     */
    GROUP;
    
    /**
     * Maps 0 to CONTACT and 1 to GROUP. Any other value gives null.
     */
    public static KandyRecordType fromInt(int typeValue) {
        KandyRecordType type = null;
        
        switch (typeValue) {
            case 0:
                type = CONTACT;
                break;

            case 1:
                type = GROUP;
                break;
        }

        return type;
    }

    /**
     * Inverse of fromInt. A null type makes the switch throw NullPointerException.
     */
    public static int toInt(KandyRecordType type) {
        int typeValue = -1;

        switch (type) {
            case CONTACT:
                typeValue = 0;
                break;

            case GROUP:
                typeValue = 1;
                break;
        }

        return typeValue;
    }
}
