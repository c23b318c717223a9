package com.ixroto.mobile.core.RestManager;

/**
 * Represents a complete rest response model for HTTP requests.
 * 
 * <p>It contains HTTP response code, reason phrase received from the server, 
 * as a part of the response and response header and response body sent by the server.</p>
 */
public class RestResponse {

	/**
	 * The fields are zero or null until RestManager fills them after a request completes. The
	 * reason phrase is the first value of the first header field.
	 */
	private int responseCode;
    private String reasonPhrase;
    private RestHeader responseHeader;
    private String responseBody;

    /**
     * Returns the reason phrase received in a HTTP response
     */
    public String getReasonPhrase() {
    	
        return reasonPhrase;
    }

    /**
     * Returns the response body received in a HTTP response
     */
    public String getResponseBody() {
    	
        return responseBody;
    }

    /**
     * Returns an integer value of result code in a response.
     */
    public int getResponseCode() {
    	
        return responseCode;
    }

    /**
     * Returns the Http Header associated with the HTTP response message
     */
    public RestHeader getResponseHeader() {
    	
        return responseHeader;
    }

    /**
     * Sets the reason phrase received in a HTTP response
     */
    public void setReasonPhrase(String reasonPhrase) {
    	
        this.reasonPhrase = reasonPhrase;
    }

    /**
     * Sets the response body received in a HTTP response
     */
    public void setResponseBody(String responseBody) {
    	
        this.responseBody = responseBody;
    }

    /**
     * Sets the integer value of result code in a response.
     */
    public void setResponseCode(int responseCode) {
    	
        this.responseCode = responseCode;
    }

    /**
     * Sets the Http Header associated with the HTTP response message
     */
    public void setResponseHeader(RestHeader messageHeader) {
    	
        this.responseHeader = messageHeader;
    }

    @Override
    public String toString() {
        
        // Includes the full response body.
        return "RestResponse [responseCode=" + responseCode + 
            ", reasonPhrase=" + reasonPhrase + 
            ", responseHeader=" + responseHeader +
            ", responseBody=" + responseBody +
            "]";
    }
}
