package com.ixroto.kandy.api.provisioning;



/**
 * The user provisioned after a validated code.
 */
public interface IKandyValidationResponse {

    String getDomainName();

    String getUserId();

    String getUser();

    String getUserPassword();
}
