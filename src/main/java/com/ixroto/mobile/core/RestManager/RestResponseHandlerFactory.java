package com.ixroto.mobile.core.RestManager;

/**
 * Factory class useful for creating Rest response handler based on 
 * memory usage history.
 * 
 * It will use object history to process least allocations
 */
public class RestResponseHandlerFactory {

	/**
	 * Holds at most one handler, set either by the setter or by the first create call.
	 */
	private static RestResponseHandler restResponseHandler;
	private static RestResponseHandler tmpRestResponseHandler;
	
	/**
	 * Create rest response handler with optimal object creation strategy.
	 * @return Rest response handler
	 */
	public static RestResponseHandler createRestResponseHandler() {

		// When the slot is empty, a no-op handler is built, returned and also kept. The next call
		// returns that same instance and empties the slot.
		if(restResponseHandler == null){
			
			restResponseHandler = new RestResponseHandler() {
				
				@Override
				public void onFinish(RestResponse restResponse) {
					
				}
				
				@Override
				public void onException(Exception exception) {
					
				}
			};
			
			return restResponseHandler;
		}
		else{
			tmpRestResponseHandler = restResponseHandler;
			restResponseHandler = null;
			return tmpRestResponseHandler;
		}
	}

	/**
	 * If RestResponseHandler template object are created, then they should be
	 * put back to Factory. This will reduce object allocation.
	 * @param restResponseHandler
	 */
	public static void setRestResponseHandler(RestResponseHandler restResponseHandler) {
	
		RestResponseHandlerFactory.restResponseHandler = restResponseHandler;
	}
}
