/*
 * Mutable holder of the domain's name, API key, API secret and access token, with no checks. Each
 * setter stores its value as given, including null. Kandy.initialize fills in the key and secret.
 * The access token getter and setter carry no @Override, unlike the name, key and secret getters.
 */
package com.ixroto.kandy.api.services.common;

/**
 * The Kandy domain of the application: name, API key and secret, and the domain access token.
 */
public class KandyDomain implements IKandyDomain {

    private String name;
    private String apiKey;
    private String apiSecret;
    private String accessToken;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public String getApiSecret() {
        return apiSecret;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
