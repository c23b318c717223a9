/*
 * Holds one access token string, set only by the constructor and read through a getter.
 */
package com.ixroto.kandy.core.services.signup.model;

public class KandyAccessTokenResponse {


    // members
    private String accessToken;


    public KandyAccessTokenResponse(String token){
        this.accessToken = token;
    }

    public String getAccessToken(){
        return accessToken;
    }

}
