package com.teltelin.call.media;

/**
 * Settings of a network test, shared by the call's media stream and its test handler.
 */
public final class NetworkTestConfig {
    private NetworkTestType type;
    private float minPacketLossRatio;

    public final NetworkTestType getType() {
        return type;
    }

    public final void setType(NetworkTestType type) {
        this.type = type;
    }

    public final float getMinPacketLossRatio() {
        return minPacketLossRatio;
    }

    public final void setMinPacketLossRatio(float minPacketLossRatio) {
        this.minPacketLossRatio = minPacketLossRatio;
    }
}
