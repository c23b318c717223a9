package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/** 
 * The Call Service is used for creation of outgoing calls as well as receiving incoming calls.<br>
 * An incoming call will be delivered to an already registered {@link KandyCallServiceNotificationListener} instance.<br>
 * For a successful call creation, one must handle the {@link KandyCallServiceNotificationListener#onCallStateChanged(KandyCallState, IKandyCall)} notifications.<br>
 * For most cases the first notification state will be {@link KandyCallState#INITIAL}.<br>
 * Few seconds later (almost immediately) another, second state notification will be delivered with {@link KandyCallState#RINGING}.<br>
 * In some 'corner' cases the first state notificaiton can be delivered with a state different than {@link KandyCallState#INITIAL}.<br>
 */
public interface IKandyCallService {

    /**
    * Indicates whether there is an ongoing call.
    * @return true if there is an ongoing call.
    */
    boolean isInCall();

    /**
    * Indicates whether there is an ongoing GSM call (active or onHold).
    * @return true if there is an ongoing GSM call.
    */
    boolean isInGSMCall();

    /**
     * Registers to receive notifications about invites.
     * 
     * @param listener
     *            the <code>NotificationListener</code> to be added
     */
    void registerNotificationListener(KandyCallServiceNotificationListener listener);

    /**
     * Removes the specified <code>NotificationListener</code> from the list of registered listeners.
     * A call to this method has no effect if the listener isn't
     * registered.
     * 
     * @param listener
     *            the <code>NotificationListener</code> to be removed
     */
    void unregisterNotificationListener(KandyCallServiceNotificationListener listener);

    /**
     * Initiates an outgoing call using the server. After successful initiation, the outgoing call progress can be discovered using
     * the returned {@link IKandyOutgoingCall} object.<br>
     * 
     * The call can be tracked using the notifications framework of the Call Service:
     * {@link KandyCallServiceNotificationListener#onCallStateChanged(KandyCallState, IKandyCall)}.
     * 
     * <b>Note:</b> The call is still in the initiation stages when the returned object is received. The call would proceed
     * and initialize by the server and eventually go into ringing.
     * A successful progress of the dialing operation would be indicated by the notification of
     * {@link KandyCallState#RINGING} call state. Failure would result in {@link KandyCallState#TERMINATED}
     * 
     * @param callerRecord
     *            the calling {@link KandyRecordType#CONTACT}
     * @param calleeRecord
     *            the callee which can be a {@link KandyRecordType#CONTACT} or
     *            {@link KandyRecordType#GROUP}
     * @param options
     *            Indicates whether a video exchange should be initialized as part of the call initiation flow. 
     * 
     * @return the outgoing call that was initiated.
     */
    IKandyOutgoingCall createVoipCall(KandyRecord callerRecord, KandyRecord calleeRecord, KandyOutgingVoipCallOptions options);

    /**
     * Initiates an outgoing PSTN call. After successful initiation, the outgoing call progress can be discovered using
     * the returned {@link IKandyOutgoingCall} object.<br>
     * The destination number can be provided in one of the following forms:<br><br>
     * <ul>
     * <li>11 (Eleven) digit telephone number - for non NANP countries</li>
     * <li>ISO-3166 2 letter country code, using the following format: country_code ? telephone number</li>
     * <li>3 (Three) or 7/10/11 (Seven/Ten/Eleven) digit telephone number - may be provided
     * if the default country code Kandy domain configuration is set with a valid ISO-3166 country code.</li>
     * <li>NANP format: "(XXX) XXX-XXXX"</li>
     * <li>&nbsp;&nbsp;&nbsp;XX, (X) XXX-XXXX for Canada</li>
     * <li>&nbsp;&nbsp;&nbsp;XX, (X) XXX-XXXX for Mexico</li>
     * <li>non-NANP area codes: "+X-XXX-XXX-XXXX"</li>
     * <ul><li>&nbsp;&nbsp;&nbsp;"+" and "-" are optional</li></ul>
     * In all forms, a combination of digits and a "-" separator between the digits may be provided.
     * </ul>
     * 
     * @param caller
     *            the calling {@link KandyRecordType#CONTACT}
     * @param dialString - the dial string representing the number to be called according to one of the forms mentioned above.
     *            The dial string is sent directly to the server, and could be utilized for even more complex dialing procedures.
     *            An example of such a complex use would be a comma (,) delimiter as part of the dial string,
     *            which would result in a two-step dialing. Refer to application developers guide for further details.
     * @param options
     *            further specifying required call options
     * @return
     *            the outgoing call that was initiated.
     */
    IKandyOutgoingCall createPSTNCall(KandyRecord caller, String dialString, KandyOutgoingPSTNCallOptions options);

    /**
     * Initiates an outgoing SIP Trunk call. After successful initiation, the outgoing call progress can be discovered using
     * the returned {@link IKandyOutgoingCall} object.<br>
     * 
     * The call can be tracked using the notifications framework of the Call Service:
     * {@link KandyCallServiceNotificationListener#onCallStateChanged(KandyCallState, IKandyCall)}.
     * 
     * @param caller
     *            the caller VoIP account
     * @param callee
     *            the PSTN callee {@link KandyRecordType#CONTACT} usually in E.164 format for phone numbers.
     * @return the outgoing call that was initiated.
     */
    IKandyOutgoingCall createSIPTrunkCall(KandyRecord caller, KandyRecord callee);

    /**
     * Manually rotate the camera orientation to position.  Calling this method
     * causes the camera orientation to be updated to the position, regardless
     * of how the device itself is rotated.
     * 
     * @param kandyImageOrientation
     *            Value of the orientation
     */
    void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation kandyImageOrientation);

    /**
     * This interface allows to associate a Direct Inward Dialing (DID) @domain to the current user.<br><br>
     * DID association allows to enjoy making outgoing PSTN calls as a DID number (instead of the account associated number).<br><br>
     * For example, a user may have purchased a local DID number and now wants to dial PSTN using that number.<br>
     * When user calls the createPSTNCall() method, this DID number will be presented to the called party.
     * 
     * @param didToAssociate
     *            the DID number to associate with current user
     * @param responseListener
     *            to receive asynchronous result
     */
    void associateDID(String didToAssociate, KandyResponseListener responseListener);

    /**
     * This interface allows to disassociate a previously associated Direct Inward Dialing (DID) @domain to the current user.<br><br>
     * Using this interface removes an association between a DID to the current (logged in) user.
     * 
     * @param didToDisassociate
     *            the DID number to disassociate from current user
     * @param responseListener
     *            to receive asynchronous result
     */
    void disassociateDID(String didToDisassociate, KandyResponseListener responseListener);

    /**
     * Get the settings related to making and receiving calls.
     * 
     * @return the call settings related to making and receiving calls
     */
    KandyCallSettings getSettings();
}
