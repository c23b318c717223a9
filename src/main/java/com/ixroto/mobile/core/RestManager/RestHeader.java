package com.ixroto.mobile.core.RestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Represents a HTTP message header for a rest request or response.
 *<p>It Contains list of Name value pair of the HTTP message header.</p> 
 */
public class RestHeader {

	 /**
	  * Keeps insertion order and duplicates. RestManager copies the items in this order.
	  */
	 private List<BasicNameValuePair> messageHeader = new ArrayList<BasicNameValuePair>();

	    /**
	     * Adds a name and its value of header item.
	     * @param name Name of the header item.
	     * @param value Value of the header item.
	     */
	    public void addHeaderItem(String name, String value) {
	    	
	        // A null name is stored as an empty name. The value is stored as given, even when
	        // null.
	        if(name == null) {
	            messageHeader.add(new BasicNameValuePair("", value));
	        }
	        else {
	            messageHeader.add(new BasicNameValuePair(name, value));
	        }
	    }

	    /**
	     * Adds a Name value pair of a header item.
	     * @param headerItem An instance of the Name value pair of a header
	     */
	    public void addHeaderItem(BasicNameValuePair headerItem){
	    	
	        messageHeader.add(headerItem);
	    }

	    /**
	     * Returns a list of Name value pairs of a header item
	     */
	    public List<BasicNameValuePair> getMessageHeader() {
	    	
	        // Returns the live list, so changes by the caller change this header.
	        return messageHeader;
	    }
}
