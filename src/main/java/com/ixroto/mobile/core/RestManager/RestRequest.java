package com.ixroto.mobile.core.RestManager;

import android.util.Base64;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.impl.utilities.Config;

/**
 * Represents a complete rest request model for HTTP requests.
 * 
 * <p>It contains all HTTP message header which will send to the server and 
 * URI of the resource.</p> 
 */
public abstract class RestRequest {

	/**
	 * Set by every subclass constructor. RestManager reads it for each request, so it must not be
	 * null.
	 */
	protected RestHeader messageHeader;
    protected String serviceUrl;
    private static final String TAG = "RestManager.RestHeader";

    /**
     * Returns HTTP header which will send to the server.
     */
    public RestHeader getMessageHeader() {
    	
        return messageHeader;
    }

    /**
     * Returns URI of the resource.
     */
    public String getServiceUrl() {
    	
        return serviceUrl;
    }

    /*
     * Returns Default rest request message header, which are common to most of the request.
     * 
     * @return Default HTTP header
     */
    protected static RestHeader getDefaultHeaders() {
        
    	// Config is read on each call, so later changes to the base URL or credentials affect only
    	// requests built afterwards.
    	String basUrl = Config.getBaseUrl();
    	RestHeader defaultHeaders = new RestHeader();
    	defaultHeaders.addHeaderItem("Host", basUrl);
    	defaultHeaders.addHeaderItem("Connection", "keep-alive");
    	defaultHeaders.addHeaderItem("Accept", "application/json");
		
		// Every login type except ANONYMOUS gets Basic credentials. Base64 NO_WRAP adds no line
		// breaks to the output: "u:p" gives "basic dTpw".
		if(!Constants.LoginType.ANONYMOUS.equals(Config.loginType)){
            byte[] byteString = (Config.userName + ":" + Config.password).getBytes();
            
            byte[] encode = Base64.encode(byteString, Base64.NO_WRAP);
            String basicAuth = "basic " + new String(encode);
            basicAuth = basicAuth.trim();
            
            defaultHeaders.addHeaderItem("Authorization" , basicAuth);
		}
		
		defaultHeaders.addHeaderItem("Content-Type", "application/json");
		defaultHeaders.addHeaderItem("Accept-Encoding","gzip,deflate,sdch");
		defaultHeaders.addHeaderItem("Accept-Language","tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4,de;q=0.2");
		
		return defaultHeaders;
    }
}
