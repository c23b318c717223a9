package com.ixroto.kandy.port.network;

import java.net.URL;

/**
 *	The module will be responsible on all device network calls.
 *	this is expose the an interface that we will implement in every platform 
 */
public interface IKandyConnectivity {
	
	
	/**
	 * Interface that declare the callback of the AsyncRequest object
	 */
	interface KandyResponseInterface {
		/**
		 * 
		 * @return		The body containing the request receive message.
		 * 				If the call complete successfully HttpURLConnection will return in
		 * 				the stream output of the HttpURLConnection otherwise in it's error stream 
		 */
		public String getBody();
		
		/**
		 * 
		 * @return		The response code represent the status of the reply
		 */
		public String getResponseCode();
		
		/**
		 * 
		 * @return		The error code represent the reason for the request to fail
		 */
		public String getError();
	}
	
	
	/**
	 * Interface that provide a callback class to the AsyncRequest object.
	 */
	interface Callback {
		/**
		 * The method that will be called when the AsyncRequest execution will be completed
		 * 
		 * @param response		will be forwarded with the received information
		 */
		public void onCompleted (KandyResponseInterface response); 
	}
	
	
	/**
	 *	Interface for invoking the await web request
	 */
	interface KandyRequestInterface {
		/**
		 * Execute the request
		 */
		public void execute();
	}
	
	
	/**
	 * This enum represent's all the supported HTTP method's
	 */
	enum HttpMethod {GET, POST, DELETE, PUT};
	
	
	/**
	 * Create an asynchronous request object containing all the information needed in order
	 * to send an HTTP request to th server.
	 * note: that the request can be asynchronous but also synchronous, in synchronize case we assume that 
	 * each request that will be created will be called from inside a background thread and we wont create a new once 
	 * there is a pending await request already.
	 * 
	 * @param async							indicate whether to invoke the request asynchronously
	 * @param httpMethod					the type of HTTP method (GET, POST, DELETE...)
	 * @param requestURL					the address of the server to access
	 * @param callback						callback object that will in complete will be called with the response
	 * @return								object for invoking the request
	 */
	KandyRequestInterface create (boolean async, String httpMethod, URL requestURL, Callback callback);

}
