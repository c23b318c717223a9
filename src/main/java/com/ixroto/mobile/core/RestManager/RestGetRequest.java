package com.ixroto.mobile.core.RestManager;

/**
 * Represents a complete rest request model for HTTP GET a resource.
 * 
 * <p>It contains all HTTP message header which will send to the server via GET call, 
 * URI of the resource, and HTTP message parameters.</p>
 * <p>Inherits all functionalities from {@link RestRequest}</p>
 */
public class RestGetRequest extends RestRequest {

	/**
	 * Must not be null, because RestManager reads its list to build the query string.
	 */
	private RestRequestHttpParameters httpParameters;

    /**
     * Set message header, http parameters and service url of the resource.
     * 
     * @param messageHeader HTTP header which will send to the server
     * @param httpParameters HTTP message parameters
     * @param serviceUrl URI of the resource
     */
    public RestGetRequest(RestHeader messageHeader, RestRequestHttpParameters httpParameters, String serviceUrl) {

        this.messageHeader = messageHeader;
        // Stored as given, so items added to it later still reach the URL.
        this.httpParameters = httpParameters;
        this.serviceUrl = serviceUrl;
    }
    
    /**
     * Set default message header and service url of the resource.
     * 
     * @param httpParameters  HTTP message parameters
     * @param serviceUrl URI of the resource
     */
    public RestGetRequest(RestRequestHttpParameters httpParameters, String serviceUrl) {

        // Default headers are built now, so the Config values present at construction are the ones
        // used.
        this(getDefaultHeaders(), httpParameters, serviceUrl);
    }

    /**
     * Returns HTTP message parameters of this rest request.
     *
     */
    public RestRequestHttpParameters getHttpParameters() {

        return httpParameters;
    }
}
