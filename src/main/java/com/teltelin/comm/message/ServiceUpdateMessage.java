/*
 * Builds or reads a change to one of the user's services. The four-argument constructor holds the
 * values that writeTo serializes into the '#' 's' frame. The byte constructor reads a received
 * payload into a Service2. Only that constructor sets service, so getService returns null on
 * messages built for sending. writeTo assembles the payload before the header because the header
 * carries the payload's length.
 */
package com.teltelin.comm.message;

import com.teltelin.Service2;
import com.teltelin.SubscriptionState;
import com.teltelin.TServiceId;
import com.teltelin.util.ByteDecoder;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * A change of one of the user's services. Sent: '#' 's', version 1, LE16 length, service (1),
 * update type (1), login length (1), login, password length (1), password. Received ('#' 'v'):
 * service (1), SubscriptionState (1), name length (1), name.
 */
public class ServiceUpdateMessage extends Message2 {
    private final TServiceId serviceId;
    private final ServiceUpdateType updateType;
    private final String login;
    private final String password;
    private Service2 service;

    public ServiceUpdateMessage(TServiceId serviceId, ServiceUpdateType updateType, String login, String password) {
        this.serviceId = serviceId;
        this.updateType = updateType;
        this.login = login;
        this.password = password;
    }

    public ServiceUpdateMessage(byte[] payload) {
        // A received message reuses the sending constructor with ADD and no credentials. After
        // that, only serviceId is used.
        this(TServiceId.fromCode(payload[0]), ServiceUpdateType.ADD, null, null);
        // The name starts at byte 3, after the service and state bytes. The state byte indexes
        // SubscriptionState.values() directly as an ordinal.
        service = new Service2(serviceId, ByteDecoder.decode(payload, 3, payload[2] & 0xFF).toString(),
                SubscriptionState.values()[payload[1]]);
    }

    public final Service2 getService() {
        return service;
    }

    @Override
    public MessageType getType() {
        return MessageType.SERVICE_UPDATE;
    }

    @Override
    public final void writeTo(OutputStream out) {
        try {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            payload.write(serviceId.getCode());
            payload.write(updateType.getCode());
            for (String text : new String[] { login, password }) {
                // A null login or password goes out as a zero length byte followed by no text
                // bytes.
                byte[] bytes = text == null ? new byte[0] : text.getBytes("ISO-8859-1");
                payload.write(bytes.length);
                payload.write(bytes);
            }
            byte[] header = { '#', 's', 1, 0, 0 };
            // Fills the LE16 length slot, bytes 3 and 4 of the header, with the payload size.
            writeShort(payload.size(), header, 3);
            out.write(header);
            payload.writeTo(out);
        } catch (Throwable t) {
            // Any failure, including an IOException that this writeTo does not declare, is passed
            // on unchanged through rethrow.
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
