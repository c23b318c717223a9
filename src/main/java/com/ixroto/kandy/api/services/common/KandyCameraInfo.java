/*
 * Pairs camera facing values with integer codes, with UNKNOWN held at -1.
 */
package com.ixroto.kandy.api.services.common;

public enum KandyCameraInfo {
    UNKNOWN(-1),FACING_BACK(0), FACING_FRONT(1);

    private int mValue = -1;

    private KandyCameraInfo(int value) {
        mValue = value;
    }

    public int toValue() {
        return mValue;
    }

    public static KandyCameraInfo fromInt(int value) {
        for(KandyCameraInfo info : KandyCameraInfo.values()) {
            if(info.toValue() == value) {
                return info;
            }
        }
        // A code matching no constant, such as 2, gives null here rather than UNKNOWN.
        return null;
    }

}
