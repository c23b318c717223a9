package com.ixroto.mobile.core.RestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Represents a list of name value pair of HTTP request parameters.
 */
public class RestRequestHttpParameters {

	/**
	 * Order is kept and becomes the order in the query string. Duplicate names are all sent.
	 */
	private List<BasicNameValuePair> httpParameters = new ArrayList<BasicNameValuePair>();

    /**
     * Adds a name and value of an HTTP parameter
     * 
     * @param name name of the parameter
     * @param value  value of the parameter
     */
    public void addHttpParameter(String name, String value) {

        httpParameters.add(new BasicNameValuePair(name, value));
    }

    /**
     * Adds an instance of the basic name value pair.
     * 
     * @param httpParameter An instance of the basic name value pair
     */
    public void addHttpParameter(BasicNameValuePair httpParameter) {
    	
        httpParameters.add(httpParameter);
    }

    /**
     * Returns list of HTTP parameter name value pair.
     */
    public List<BasicNameValuePair> getParams() {
    	
    	// Returns the live list, so additions by the caller show up in URLs built later.
    	return httpParameters;
    }
}
