package com.teltelin.comm.message;

/**
 * The server's verdict on a login, sent in ZH5 and in the status message.
 */
public enum ServerStatus {
    OK(0),
    WRONG_CREDENTIALS(1),
    SERVER_ERROR(2);

    private final int code;

    ServerStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ServerStatus fromInt(int code) {
        for (ServerStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return SERVER_ERROR;
    }
}
