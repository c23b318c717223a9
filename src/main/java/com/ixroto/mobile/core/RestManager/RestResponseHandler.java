package com.ixroto.mobile.core.RestManager;

/**
 * The {@code RestResponseHandler} class defines a handler for the asynchronus
 * rest manager request. It will have two methods one for successful request completion and another
 * for the exception case, i.e. if some error occurs while sending/receiving a rest request.
 * 
 */
public interface RestResponseHandler {

     /**
      * Callback method invoked on successful completion of the rest request.
      * @param restResponse Response returned from the Rest call
      */
     void onFinish(RestResponse restResponse);
     
     /**
      * Callback method invoked in case failure. In this method implement the
      * handling for any error returned from rest call.
      * @param exception Any error that occurred during the processing of the request
      */
     void onException(Exception exception);
}
