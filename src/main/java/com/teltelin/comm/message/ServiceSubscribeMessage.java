package com.teltelin.comm.message;

import com.teltelin.TServiceId;

/**
 * Subscribes the user to a service with its login and password (ByteDecoder.decode of each).
 */
public final class ServiceSubscribeMessage extends ServiceUpdateMessage {

    public ServiceSubscribeMessage(TServiceId serviceId, ServiceUpdateType updateType, String login, String password) {
        super(serviceId, updateType, login, password);
    }

    @Override
    public MessageType getType() {
        return MessageType.SERVICE_SUBSCRIBE;
    }
}
