package com.ixroto.kandy.api.services.calls;

/**
 * Kandy Outgoing call object. This object represents an outgoing call initiation and allows
 * end-users to start the outgoing call procedure after initiating the call using the call service.
 * NOTE!!! Not all call types (for example: PSTN) require calling establish()
 *
 */
public interface IKandyOutgoingCall extends IKandyCall{

    /**
     * Establish this outgoing call. This is performing the SIP call establishment and must be actively
     * called in order to start the outgoing call progress. Once the call is established, additional
     * operations can be performed by using the {@link IKandyCall} API.
     *
     * @param kandyCallResponseListener
     *          to handle asynchronous result of the operation. To determine the
     *          success or failure of the call procedure, one needs to follow the
     *          notifications of the {@link KandyCallServiceNotificationListener}.
     *          Upon termination of the call from any source internal or external (device/network),
     *          the {@link KandyCallServiceNotificationListener#onCallStateChanged(KandyCallState, IKandyCall)} listener
     *          will be called to notify about it with the new {@link KandyCallState#TERMINATED} state
     */
    void establish(KandyCallResponseListener kandyCallResponseListener);

}
