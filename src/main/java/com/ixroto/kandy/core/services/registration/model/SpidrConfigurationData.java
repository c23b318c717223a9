package com.ixroto.kandy.core.services.registration.model;

import android.text.TextUtils;

import com.ixroto.kandy.core.services.registration.api.ISpidrConfiguration;
import com.ixroto.mobile.api.utilities.CodecSet;

import java.util.List;

/**
 * This class holds the SPiDR properties.
 * <p/>
 * The Kandy REST API, WebSocket Server Address and Ports, Ice Server Addresses
 * and Ports, audit and disconnect
 *
 *
 */
public class SpidrConfigurationData implements ISpidrConfiguration {
    /**
     * Server addresses, ports and connection settings
     */
    private String iceServerAddress;
    /**
     * The list is kept by reference, so later changes the caller makes to it show up here.
     */
    private List<String> iceMultiServerAddress;
    private String webSocketServerAddress;
    private boolean webSocketSecure = false;
    private String restServerAddress;
    private String restProtocol;
    /**
     * -1 marks a port as unset. KandyAccessSettings passes these values to the SPiDR configuration
     * unchanged.
     */
    private int restServerPort = -1;
    private int webSocketServerPort = -1;
    private int iceServerPort = -1;
    /**
     * -1 means "not given". KandyAccessSettings applies only positive values, so -1 keeps the
     * subscription's existing expire time.
     */
    private int SubscriptionExpireTime = -1;
    private String restAPIVersion;
    private boolean isDTLSEnabled = false;
    private boolean isAuditEnabled = false;
    /**
     * -1 means unset. KandyAccessSettings reads it only when audit is enabled.
     */
    private int auditFrequency = -1;
    private CodecSet preferredCodecSet;
    private boolean isDisconnectOnIdle = false;
    /**
     * Defaults to 0 when never set; unlike the ports, there is no -1 marker.
     */
    private int disconnectTimeoutSeconds;

    /**
     * Null unless setServerCertificate is called.
     */
    private String serverCertificate;

    @Override
    public int getAuditFrequence() {
        return auditFrequency;
    }

    @Override
    public int getDisconnectTimeoutSeconds() {
        return disconnectTimeoutSeconds;
    }

    public List<String> getIceMultiServerAddress() {
        return iceMultiServerAddress;
    }

    @Override
    public String getIceServerAddress() {
        return iceServerAddress;
    }

    @Override
    public int getIceServerPort() {
        return iceServerPort;
    }

    /**
     * Get the preferred codecSet
     *
     * @return the preferredCodecSet
     */
    @Override
    public CodecSet getPreferredCodecSet() {
        return preferredCodecSet;
    }

    @Override
    public String getRestAPIVersion() {
        return restAPIVersion;
    }

    /**
     * Get the rest protocol used in the HTTP connection to the rest server
     *
     * @return restProtocol HTTP or HTTPS protocol
     */
    @Override
    public String getRestProtocol() {
        return restProtocol;
    }

    @Override
    public String getRestServerAddress() {
        return restServerAddress;
    }

    @Override
    public int getRestServerPort() {
        return restServerPort;
    }

    /**
     * Get server certificate
     *
     * @return certificate if present, null otherwise
     */
    @Override
    public String getServerCertificate() {
        return serverCertificate;
    }

    @Override
    public int getSubscriptionExpireTime() {
        return SubscriptionExpireTime;
    }

    @Override
    public String getWebSocketServerAddress() {
        return webSocketServerAddress;
    }

    @Override
    public int getWebSocketServerPort() {
        return webSocketServerPort;
    }

    @Override
    /**
     * Get if audit is enabled
     *
     * @return true if audit is enabled, false otherwise
     */
    public boolean isAuditEnabled() {
        return isAuditEnabled;
    }


    /**
     * Get if DTLS is enabled
     *
     * @return true if DTLS enabled, false otherwise
     */
    @Override
    public boolean isDTLSEnabled() {
        return isDTLSEnabled;
    }

    /**
     * Get if DisconnectOnIdle activated
     *
     * @return true if DisconnectOnIdle activated, false otherwise
     */
    @Override
    public boolean isDisconnectOnIdle() {
        return isDisconnectOnIdle;
    }

    public boolean isWebSocketSecure() {
        return webSocketSecure;
    }

    /**
     * Set if audit is enabled for calls
     *
     * @param isAuditEnabled
     */
    public void setAuditEnabled(boolean isAuditEnabled) {
        this.isAuditEnabled = isAuditEnabled;
    }


    /**
     * Set the audit frequency
     *
     * @param auditFrequncy
     */
    public void setAuditFrequence(int auditFrequncy) {
        this.auditFrequency = auditFrequncy;
    }


    /**
     * Sets the enabled for the DTLS
     *
     * @param isDTLSEnabled
     */
    public void setDTLSEnabled(boolean isDTLSEnabled) {
        this.isDTLSEnabled = isDTLSEnabled;
    }

    /**
     * Set the DisconnectOnIdle flag
     *
     * @param isDisconnectOnIdle the isDisconnectOnIdle to set, false by default
     */
    public void setDisconnectOnIdle(boolean isDisconnectOnIdle) {
        this.isDisconnectOnIdle = isDisconnectOnIdle;
    }

    /**
     * Set the disconnect timeout
     *
     * @param disconnectTimeoutSeconds the disconnectTimeout to set, in seconds
     */
    public void setDisconnectTimeoutSeconds(int disconnectTimeoutSeconds) {
        this.disconnectTimeoutSeconds = disconnectTimeoutSeconds;
    }

    /**
     * Set the Ice Multi Server Address
     *
     * @param iceMultiServerAddress
     */
    public void setIceMultiServerAddress(List<String> iceMultiServerAddress){
        this.iceMultiServerAddress = iceMultiServerAddress;
    }

    /**
     * Set the IceServer address
     *
     * @param iceServerAddress
     */
    public void setIceServerAddress(String iceServerAddress) {
        this.iceServerAddress = iceServerAddress;
    }

    /**
     * Set the ICE server port
     *
     * @param iceServerPort
     */
    public void setIceServerPort(int iceServerPort) {
        this.iceServerPort = iceServerPort;
    }

    /**
     * Set the preferred codecSet
     *
     * @param preferedCodeSet
     */
    public void setPreferredCodecSet(CodecSet preferedCodeSet) {
        this.preferredCodecSet = preferedCodeSet;
    }

    /**
     * Set the Kandy REST API Version; an empty version is stored as null
     *
     * @param restAPIVersion
     */
    public void setRestAPIVersion(String restAPIVersion) {
        // TextUtils.isEmpty is true for both null and "", so both are stored as null and the
        // getter never returns "".
        if (TextUtils.isEmpty(restAPIVersion)) {
            this.restAPIVersion = null;
        } else {
            this.restAPIVersion = restAPIVersion;
        }
    }


    /**
     * Set the REST protocol that will be used in the connection to the REST
     * server
     *
     * @param restProtocol protocols: HTTP or HTTPS
     */
    public void setRestProtocol(String restProtocol) {
        // Stored as given. KandyAccessSettings compares it case-insensitively with "https" to
        // choose the protocol.
        this.restProtocol = restProtocol;
    }

    /**
     * Set the REST Server address
     *
     * @param restServerAddress address
     */
    public void setRestServerAddress(String restServerAddress) {
        this.restServerAddress = restServerAddress;
    }

    /**
     * Set the REST server port
     *
     * @param restServerPort
     */
    public void setRestServerPort(int restServerPort) {
        this.restServerPort = restServerPort;
    }

    /**
     * Set server certificate
     *
     * @param serverCertificate
     */
    public void setServerCertificate(String serverCertificate) {
        this.serverCertificate = serverCertificate;
    }

    /**
     * Set the subscription expire time
     *
     * @param subscriptionExpireTime
     */
    public void setSubscriptionExpireTime(int subscriptionExpireTime) {
        // No range check here. Zero and negative values are accepted but ignored by
        // KandyAccessSettings.
        SubscriptionExpireTime = subscriptionExpireTime;
    }

    /**
     * Set true when ws secure protocol is used
     *
     * @param webSocketProtocolSecure
     */
    public void setWebSocketSecure(boolean webSocketProtocolSecure) {
        this.webSocketSecure = webSocketProtocolSecure;
    }

    /**
     * Set the Web Socket server address
     *
     * @param webSocketServerAddress
     */
    public void setWebSocketServerAddress(String webSocketServerAddress) {
        this.webSocketServerAddress = webSocketServerAddress;
    }

    /**
     * Set the web socket server port
     *
     * @param webSocketServerPort
     */

    public void setWebSocketServerPort(int webSocketServerPort) {
        this.webSocketServerPort = webSocketServerPort;
    }

}
