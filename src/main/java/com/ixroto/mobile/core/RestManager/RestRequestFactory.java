package com.ixroto.mobile.core.RestManager;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Factory class useful for creating Rest request based on 
 * memory usage history.
 * 
 * It will use object history to process least allocations
 */
public class RestRequestFactory {

	/**
	 * Each slot holds at most one object, parked by its setter. A create call empties the slot and
	 * hands that object out when it was made with the same arguments.
	 */
	private static RestDeleteRequest restDeleteRequest;
	private static RestGetRequest restGetRequest;
	private static RestPostRequest restPostRequest;
	private static RestPutRequest restPutRequest;
	private static RestRequestHttpParameters restRequestHttpParameters;
	
	/**
	 * These hold only the object most recently handed out.
	 */
	private static RestDeleteRequest tmpRestDeleteRequest;
	private static RestGetRequest tmpRestGetRequest;
	private static RestPostRequest tmpRestPostRequest;
	private static RestPutRequest tmpRestPutRequest;
	private static RestRequestHttpParameters tmpRestRequestHttpParameters;
	
	
	/**
	 * Create rest delete request with optimal object creation strategy.
	 * 
	 * @param serviceUrl
	 * @return Rest delete request
	 */
	public static RestDeleteRequest createRestDeleteRequest(String serviceUrl) {

		// A parked request is handed out only when it is for the same URL.
		if(restDeleteRequest == null || !TextUtils.equals(serviceUrl, restDeleteRequest.getServiceUrl())){
			
			restDeleteRequest = new RestDeleteRequest(serviceUrl);
		}
		
		tmpRestDeleteRequest = restDeleteRequest;
		restDeleteRequest = null;
		
		return tmpRestDeleteRequest;
	}

	/**
	 * Create rest get request with optimal object creation strategy.
	 * 
	 * @param httpParameters
	 * @param serviceUrl
	 * @return Rest get request
	 */
	public static RestGetRequest createRestGetRequest(RestRequestHttpParameters httpParameters,
            String serviceUrl) {

		// A parked request is handed out only when it has the same parameters and URL.
		if(restGetRequest == null || restGetRequest.getHttpParameters() != httpParameters
				|| !TextUtils.equals(serviceUrl, restGetRequest.getServiceUrl())){
			
			restGetRequest = new RestGetRequest(httpParameters, serviceUrl);
		}
		
		tmpRestGetRequest = restGetRequest;
		restGetRequest = null;
		
		return tmpRestGetRequest;
	}

	/**
	 * Create rest post request with optimal object creation strategy.
	 * 
	 * @param messageBody
	 * @param serviceUrl
	 * @return Rest post request
	 */
	public static RestPostRequest createRestPostRequest(JSONObject messageBody,
            String serviceUrl) {

		// A parked request is handed out only when it has the same body and URL.
		if(restPostRequest == null || restPostRequest.getMessageBody() != messageBody
				|| !TextUtils.equals(serviceUrl, restPostRequest.getServiceUrl())){
			
			restPostRequest = new RestPostRequest(messageBody, serviceUrl);
		}
		
		tmpRestPostRequest = restPostRequest;
		restPostRequest = null;
		
		return tmpRestPostRequest;
	}
	
	/**
	 * Create rest put request with optimal object creation strategy.
	 * 
	 * @param messageBody
	 * @param serviceUrl
	 * @return Rest put request
	 */
	public static RestPutRequest createRestPutRequest(JSONObject messageBody,
            String serviceUrl) {

		// A parked request is handed out only when it has the same body and URL.
		if(restPutRequest == null || restPutRequest.getMessageBody() != messageBody
				|| !TextUtils.equals(serviceUrl, restPutRequest.getServiceUrl())){
			
			restPutRequest = new RestPutRequest(messageBody, serviceUrl);
		}
		
		tmpRestPutRequest = restPutRequest;
		restPutRequest = null;
		
		return tmpRestPutRequest;
	}

	/**
	 * Create rest request http parameter with optimal object creation strategy.
	 * @return Rest request http parameter
	 */
	public static RestRequestHttpParameters createRestRequestHttpParameters() {

		// This slot has no setter, so it is always empty here and every call builds a new object.
		if(restRequestHttpParameters == null){
			
			restRequestHttpParameters = new RestRequestHttpParameters();
		}
		
		tmpRestRequestHttpParameters = restRequestHttpParameters;
		restRequestHttpParameters = null;
		
		return tmpRestRequestHttpParameters;
	}

	/**
	 * If RestDeleteRequest template object are created, then they should be
	 * put back to Factory. This will reduce object allocation.
	 * @param restDeleteRequest
	 */
	public static void setRestDeleteRequest(RestDeleteRequest restDeleteRequest) {
	
		// Parks one object for the next create call, replacing any already parked. Null clears the
		// slot.
		RestRequestFactory.restDeleteRequest = restDeleteRequest;
	}

	/**
	 * If RestGetRequest template object are created, then they should be
	 * put back to Factory. This will reduce object allocation.
	 * @param restGetRequest
	 */
	public static void setRestGetRequest(RestGetRequest restGetRequest) {
	
		RestRequestFactory.restGetRequest = restGetRequest;
	}

	/**
	 * If RestPostRequest template object are created, then they should be
	 * put back to Factory. This will reduce object allocation.
	 * @param restPostRequest
	 */
	public static void setRestPostRequest(RestPostRequest restPostRequest) {
	
		RestRequestFactory.restPostRequest = restPostRequest;
	}
	
	/**
	 * If RestPutRequest template object are created, then they should be
	 * put back to Factory. This will reduce object allocation.
	 * @param restPutRequest
	 */
	public static void setRestPutRequest(RestPutRequest restPutRequest) {
	
		RestRequestFactory.restPutRequest = restPutRequest;
	}
}
