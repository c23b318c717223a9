/*
 * Read-only view of the Spidr server settings: REST, WebSocket and ICE endpoints, subscription
 * expiry time, server certificate, DTLS and audit flags, preferred codecs and idle-disconnect
 * behaviour. It declares only getters, so no value can be changed through it.
 */
package com.ixroto.kandy.core.services.registration.api;

import com.ixroto.mobile.api.utilities.CodecSet;

public interface ISpidrConfiguration {

    public String getRestServerAddress();

    public int getRestServerPort();

    public String getRestAPIVersion();

    public String getWebSocketServerAddress();

    public int getWebSocketServerPort();

    public String getIceServerAddress();

    public int getIceServerPort();

    public int getSubscriptionExpireTime();

    public String getRestProtocol();

    public String getServerCertificate();

    public boolean isDTLSEnabled();

    public boolean isAuditEnabled();

    public CodecSet getPreferredCodecSet();

    public int getAuditFrequence();

    public boolean isDisconnectOnIdle();
    
    public int getDisconnectTimeoutSeconds();
}
