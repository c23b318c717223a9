/*
 * Exposes a domain's name together with its API key and secret.
 */
package com.ixroto.kandy.api.services.common;

/**
 * Kandy Domain credentials
 */
public interface IKandyDomain {
    String getName();
    String getApiKey() ;
    String getApiSecret() ;

}
