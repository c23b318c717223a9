package com.ixroto.kandy.api.services.calls;

/**
 * Kandy Incoming call object. This object represents an incoming call invite and allows
 * end-users to manage incoming call operations such as answer, reject.
 *
 */
public interface IKandyIncomingCall extends IKandyCall {

    /**
     * Answer the call and specify whether to start the call with video (VoIP or Video). if
     * withVideo is false then the video will be disabled and the call would start as audio only call.
     * 
     * @param startWithVideo
     *            is set to true if the call should start as video, otherwise we need to set to false
     * @param kandyCallResponseListener
     *            to handle asynchronous result. see {@link KandyCallResponseListener}.
     */
    void accept(boolean startWithVideo, KandyCallResponseListener kandyCallResponseListener);
    
    /**
     * This method ignores the incoming call if possible. Ignore has an effect only in case of
     * incoming call invite which is using FCM notifications (not supported yet for ANDROID).
     * 
     * @param kandyCallResponseListeners
     *            to handle asynchronous result. see {@link KandyCallResponseListener}.
     */
    void ignore(KandyCallResponseListener kandyCallResponseListeners);

    /**
     * Reject the call. Valid only for incoming calls. If this call represents an outgoing call. 
     * 
     * @param kandyCallResponseListener
     *            to handle asynchronous result. see {@link KandyCallResponseListener}.
     */
    void reject(KandyCallResponseListener kandyCallResponseListener);
    
    
}
