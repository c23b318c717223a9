package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

/**
 * Represents a complete rest request model for HTTP POST a resource.
 * 
 * <p>It contains all HTTP message header which will send to the server via POST call
 * and URI of the resource with the JSON message body.</p> 
 * <p>Inherits all functionalities from {@link RestRequest}</p>
 */
public class RestPostRequest extends RestRequest {

	private JSONObject messageBody;

    /**
     * Set message header, json object and service url of the resource.
     * 
     * @param messageHeader HTTP header which will send to the server
     * @param messageBody Contains JSON attributes which will be send as part of post message body
     * @param serviceUrl URI of the resource
     */
    public RestPostRequest(RestHeader messageHeader, JSONObject messageBody, String serviceUrl) {

        this.messageHeader = messageHeader;
        // May be null. RestManager then adds no entity and no extra Content-Type.
        this.messageBody = messageBody;
        this.serviceUrl = serviceUrl;
    }
    
    /**
     * Set default message header and service url of the resource.
     * 
     * @param messageBody Contains JSON attributes which will be send as part of post message body
     * @param serviceUrl URI of the resource
     */
    public RestPostRequest(JSONObject messageBody, String serviceUrl) {

        // Default headers are built now, so the Config values present at construction are the ones
        // used.
        this(getDefaultHeaders(), messageBody, serviceUrl);
    }

    /**
     * Returns JSON attributes which will be send as part of post message body
     */
    public JSONObject getMessageBody() {
    	
        return messageBody;
    }
}
