package com.teltelin.comm.message;

/**
 * The server's network test settings for a call: the minimal packet loss ratio (float, LE).
 */
public final class NetworkTestConfigurationMessage extends Message2 {
    private final float minPacketLossRatio;

    public NetworkTestConfigurationMessage(byte[] payload) {
        minPacketLossRatio = Float.intBitsToFloat(parseInt(payload, 0, 4));
    }

    public float getMinPacketLossRatio() {
        return minPacketLossRatio;
    }

    @Override
    public MessageType getType() {
        return MessageType.NETWORK_TEST_CONFIGURATION;
    }
}
