package com.ixroto.kandy.core.services.registration.model;

import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;

/**
 * {@code KandyConnectData} is used as a wrapper for the kandy data returned once connect is performed.
 *
 */ 
public class KandyConnectData {

    /**
     * Plain holder with no checks. Every field is null until its setter is called.
     */
    private KandyDomain kandyDomain;
    private KandyUser kandyUser;
    private KandyWebSocketConfigurationData kandyWebSocketConfigurationData;
    private SpidrConfigurationData spidrConfigurationData;

    /**
     * Returns the {@code KandyDomain} associated with the {@code KandyUser}
     * @return The associated {@code KandyDomain}
     */
    public KandyDomain getKandyDomain() {
        return kandyDomain;
    }

    /**
     * Returns the user that is connected with Kandy
     * @return the connected {@code KandyUser}
     */
    public KandyUser getKandyUser() {
        return kandyUser;
    }

    /**
     * Retrieves the {@code KandyWebSocketConfigurationData} which is the configuration data for the KandyWebSocketService.
     * @return the {@code KandyWebSocketConfigurationData} containing the system config for the KandyWebSocketService
     */
    public KandyWebSocketConfigurationData getKandyWebSocketConfigurationData() {
        return kandyWebSocketConfigurationData;
    }


    /**
     * Retrieves the {@code SpidrConfigurationData} which is the configuration data for the spidr service
     * @return the {@code SpidrConfigurationData} containing the system config for spidr
     */
    public SpidrConfigurationData getSpidrConfigurationData() {
        // Returns the same reference that was set; no copy is made.
        return spidrConfigurationData;

    }

    /**
     * Sets the KandyDomain
     * @param kandyDomain what domain to set this too
     */
    public void setKandyDomain(KandyDomain kandyDomain) {
        this.kandyDomain = kandyDomain;
    }

    /**
     * Sets the user for connection
     * @param user the user to be set for connection
     */
    public void setKandyUser(final KandyUser user) {
        kandyUser = user;
    }

    /**
     * Sets the WebSocket config for the KandyWebSocketService
     * @param kandyWebsocketConfigurationData The Config Data for the Kandy Websockets service
     */
    public void setKandyWebSocketConfigurationData(KandyWebSocketConfigurationData kandyWebsocketConfigurationData) {
        this.kandyWebSocketConfigurationData = kandyWebsocketConfigurationData;
    }

    /**
     * Sets the SPiDR config for the SPiDR service
     * @param sPiDRConfigurationData The Configuration Data for the SPiDR service
     */
    public void setsPiDRConfigurationData(SpidrConfigurationData sPiDRConfigurationData) {
        // The setter name differs in case from the getter getSpidrConfigurationData. Callers must
        // use the exact names.
        this.spidrConfigurationData = sPiDRConfigurationData;
    }

}
