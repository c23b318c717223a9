package com.ixroto.mobile.core.RestManager;

/**
 * Represents a complete rest request model for HTTP DELETE a resource.
 * 
 * <p>It contains all HTTP message header which will send to the server via DELETE call
 * and URI of the resource.</p>
 * <p>Inherits all functionalities from {@link RestRequest}</p> 
 */
public class RestDeleteRequest extends RestRequest {

	/**
     * Set message header and service url of the resource.
     * 
     * @param messageHeader HTTP header which will send to the server
     * @param serviceUrl URI of the resource
     */
    public RestDeleteRequest(RestHeader messageHeader, String serviceUrl) {

        // Neither argument is checked here. RestManager reads the header list and the URL of every
        // request it sends.
        this.messageHeader = messageHeader;
        this.serviceUrl = serviceUrl;
    }
    
    /**
     * Set default message header and service url of the resource.
     * 
     * @param serviceUrl URI of the resource
     */
    public RestDeleteRequest(String serviceUrl) {

        // Default headers are built now, so the Config values present at construction are the ones
        // used.
        this(getDefaultHeaders(), serviceUrl);
    }
}
