/*
 * Reads the three result bytes into fields. The service code and result stay raw ints; only the
 * update type is mapped to an enum.
 */
package com.teltelin.comm.message;

/**
 * The server's result of a service update ('#' 'V'): service (1), update type (1), result (1;
 * 1 = done).
 */
public final class ServiceUpdateResultMessage extends Message2 {
    private final int serviceCode;
    private final ServiceUpdateType updateType;
    private final int result;

    public ServiceUpdateResultMessage(byte[] payload) {
        // Bytes are signed here, so a code above 127 reads as negative.
        serviceCode = payload[0];
        // fromCode returns null for any code other than 1, 2 or 3.
        updateType = ServiceUpdateType.fromCode(payload[1]);
        result = payload[2];
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public ServiceUpdateType getUpdateType() {
        return updateType;
    }

    public int getResult() {
        return result;
    }

    @Override
    public MessageType getType() {
        return MessageType.SERVICE_UPDATE_SUCCESS;
    }
}
