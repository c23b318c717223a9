package com.ixroto.kandy.api;

/**
 * Settings that hold for the whole SDK.
 */
public interface IKandyGlobalSettings {

    String getKandyHostURL();

    String getReport();

    boolean isPowerSaverEnable();

    void setKandyDomainSecret(String kandyDomainSecret);

    void setKandyHostURL(String kandyHostUrl);

    void setPowerSaverEnable(boolean enable);
}
