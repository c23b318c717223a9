package com.teltelin.comm.message;

/**
 * What a service update does: add or remove a service of the user, or add a new one.
 */
public enum ServiceUpdateType {
    ADD(1),
    REMOVE(2),
    NEWADD(3);

    private final int code;

    ServiceUpdateType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ServiceUpdateType fromCode(int code) {
        for (ServiceUpdateType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
