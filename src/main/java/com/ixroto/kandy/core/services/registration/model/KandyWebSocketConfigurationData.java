/*
 * Holds the connection settings for the Kandy WebSocket service: host, port, enabled and secure
 * flags, and minimum and maximum keep-alive and reconnection intervals. Each field has a plain
 * getter and setter. Nothing is validated: until set, the ints read 0, host reads null and the
 * flags read false. Nothing checks that a port is in range or that a minimum does not exceed its
 * maximum.
 */
package com.ixroto.kandy.core.services.registration.model;

public class KandyWebSocketConfigurationData {

    private String host;



    private boolean isEnabled;


    private boolean isSecure;


    /**
     * Upper bound paired with keepAliveIntervalMin; no unit is fixed here.
     */
    private int keepAliveIntervalMax;



    private int keepAliveIntervalMin;


    private int port;

    /**
     * Upper bound paired with reconnectionIntervalMin; no ordering between the two is enforced.
     */
    private int reconnectionIntervalMax;

    private int reconnectionIntervalMin;

    public String getHost() {
        return host;
    }

    public int getKeepAliveIntervalMax() {
        return keepAliveIntervalMax;
    }

    public int getKeepAliveIntervalMin() {
        return keepAliveIntervalMin;
    }

    public int getPort() {
        return port;
    }

    public int getReconnectionIntervalMax() {
        return reconnectionIntervalMax;
    }

    public int getReconnectionIntervalMin() {
        return reconnectionIntervalMin;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isSecure() {
        return isSecure;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setKeepAliveIntervalMax(int keepAliveIntervalMax) {
        this.keepAliveIntervalMax = keepAliveIntervalMax;
    }

    public void setKeepAliveIntervalMin(int keepAliveIntervalMin) {
        this.keepAliveIntervalMin = keepAliveIntervalMin;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setReconnectionIntervalMax(int reconnectionIntervalMax) {
        this.reconnectionIntervalMax = reconnectionIntervalMax;
    }

    public void setReconnectionIntervalMin(int reconnectionIntervalMin) {
        this.reconnectionIntervalMin = reconnectionIntervalMin;
    }

    public void setSecure(boolean isSecure) {
        this.isSecure = isSecure;
    }
}
