package com.ixroto.kandy.core.services.registration.model;

/**
 * This class wraps the SPiDR configuration response.
 *
 * @see com.ixroto.kandy.core.services.registration.api.ISpidrConfiguration
 */
public class SpidrConfigurationResponse {

    /**
     * The domain access token for the associated domain.
     *
     */
    private String dominAccessToken;

    /**
     * Contains the Domain Name of the Kandy domain.
     *
     */
    private String dominName;


    /**
     * The SPiDR configuration parameters.
     *
     */
    private SpidrConfigurationData configurationData;

    /**
     * @return the {@link SpidrConfigurationData} of this response
     */
    public SpidrConfigurationData getConfigurationData() {
        // Null until setConfigurationData is called; the same reference is returned.
        return configurationData;
    }

    /**
     * Returns this response's domain access token.
     * @return the domain access token
     */
    public String getDominAccessToken() {
        return dominAccessToken;
    }

    /**
     * Returns this response's domain name.
     * @return the domain name
     */
    public String getDominName() {
        return dominName;
    }

    /**
     * Sets the {@link SpidrConfigurationData}
     * @param configurationData to be set
     */
    public void setConfigurationData(SpidrConfigurationData configurationData) {
        this.configurationData = configurationData;
    }


    /**
     * Sets the current domain's accessToken
     * @param dominAccessToken value to be set
     */
    public void setDominAccessToken(String dominAccessToken) {
        // The token and name are set separately from the configuration data, and nothing keeps
        // them consistent with it.
        this.dominAccessToken = dominAccessToken;
    }


    /**
     * Sets the current domain's name
     * @param dominName value to be set
     */
    public void setDominName(String dominName) {
        this.dominName = dominName;
    }

}
