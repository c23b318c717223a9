/*
 * Routes call-signalling notifications by their "eventType" field to the call service and to the
 * calls it tracks. Each notification first fetches a call service and its application listener,
 * and is dropped if no listener is set. A "call" event builds an IncomingCall, or a SlowStartCall
 * when no SDP is present, adds it to the active call list, notifies the listener through the
 * thread dispatcher and marks it RINGING. Update, cancel, end, ringing and session events look up
 * an existing call by the session data id and do nothing when none is found. Registration results
 * go to the first active call, and unregistration results go to the service.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.CallState.Type;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.IncomingCallNotification;
import com.ixroto.mobile.impl.services.call.SlowStartCall;
import com.ixroto.mobile.impl.services.call.models.CallCancelNotification;
import com.ixroto.mobile.impl.services.call.models.CallEndNotification;
import com.ixroto.mobile.impl.services.call.models.CallRingNotification;
import com.ixroto.mobile.impl.services.call.models.CallSessionNotification;
import com.ixroto.mobile.impl.services.call.models.CallUpdateNotification;
import com.ixroto.mobile.impl.services.call.operations.ExecutorStates;
import com.ixroto.mobile.impl.services.call.operations.RemoteAnswerOperation;
import com.ixroto.mobile.impl.services.call.operations.RemoteOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartRemoteOfferOperation;

/**
 * The call message receiver
 * 
 */
public class CallMessageReceiver extends MessageReceiver {

	/** Class Constants. */
	private static final String TAG = "CallMessageReceiver";
	
	/** The thread dispatcher*/
    private CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();
    	
	/**
	 * Overridable hook, called once at the start of every notification; handleNotification uses
	 * only the service it returns.
	 */
	protected CallServiceBase createCallService() {
		return CallServiceProvider.createCallService();
	}
	
	/**
	 * Takes element 0 of the active call list and casts it, so an empty list throws
	 * IndexOutOfBoundsException and a first call of another type throws ClassCastException.
	 */
	protected AnonymousCall getActiveAnonymousCall(CallServiceBase callService){
		return (AnonymousCall)callService.getActiveCalls().get(0);
	}
	
	protected WebRTCCallManager getWebRTCCallManager(){
		return WebRTCCallManager.getInstance();
	}

	/**
	 * Default constructor
	 *
	 * @param topicName The topic name
	 */
	public CallMessageReceiver(String topicName) {
		super(topicName);
	}

	@Override
	public void handleNotification(NotificationData data) {
		
		CallServiceBase callService = createCallService();
		// Declared final so the anonymous Runnable for incoming calls can capture it.
		final CallApplicationListener applicationListener = callService.getCallApplicationInterface();
		
		// This check comes before the event type is read, so without a listener no event is
		// handled, including the registration and unregistration events.
		if(applicationListener == null) {
			LogManager.log(LogLevel.ERROR, TAG, 
					"CallService Listener was not set correctly!!");
			return;
		}

		LogManager.log(LogLevel.TRACE, TAG, "Started handleNotification");
		
		// Every comparison below puts the literal first, so a null event type falls through to the
		// final branch and is logged as unknown.
		String eventType = data.getDataString("eventType");
        LogManager.log(LogLevel.INFO, TAG, "Event Type is " + eventType);

		//Call event notification received - incoming call
		if("call".equals(eventType)) {
			
            LogManager.log(LogLevel.INFO, TAG, "Call event received");

            IncomingCallNotification incomingCallNotification = new IncomingCallNotification(data);

            //Ignore repeated notifications for a call that is already known
            String callId = incomingCallNotification.getSessionParams().getSessionData();
            // The session data doubles as the call id; a repeated notification for an id the
            // service already knows returns here, before a second call object is created.
            if (callService.getCall(callId) != null) {
                LogManager.log(LogLevel.INFO, TAG, 
                		"Ignored iterated incoming call notification with callId : " + callId);
                return;
            }

            //Getting remote SDP
            String remoteSDP = incomingCallNotification.getSessionParams().getSdp();
            LogManager.log(LogLevel.INFO, TAG, "remoteSDP is : " + remoteSDP);
            
            //Getting caller name
            String callerName = incomingCallNotification.getCallNotificationParams().getCallerName();
            
            String callerAddress = incomingCallNotification.getCallNotificationParams().getCallerDisplayNumber();
            
            String calleeAddress = incomingCallNotification.getCallNotificationParams().getCalleeDisplayNumber();

			final IncomingCall incomingCall;
			// A notification without SDP yields a SlowStartCall; both kinds are built with the
			// same id, SDP and listener.
			if (remoteSDP == null) {
				LogManager.log(LogLevel.INFO, TAG, "slowStart call received");
				incomingCall = new SlowStartCall(callId, remoteSDP, applicationListener);

			} else {
				LogManager.log(LogLevel.INFO, TAG, "Incoming Call remote sdp is " + remoteSDP);
				incomingCall = new IncomingCall(callId, remoteSDP, applicationListener);
			}

            //Setting caller/callee information to the new call instance
            LogManager.log(LogLevel.TRACE, TAG,  "Incoming call :: caller name = "+ callerName);            
            incomingCall.setCallerName(callerName);
            incomingCall.setCallerAddress(callerAddress);
            incomingCall.setCalleeAddress(calleeAddress);
            // The call is registered in the service's active list before the listener hears of it.
            callService.getActiveCalls().add(incomingCall);

			// The listener runs through the dispatcher, not inline, and nothing in this code
			// orders that run relative to the RINGING state set just after scheduling it.
			threadDispatcher.dispatchNotification(new Runnable() {
				@Override
				public void run() {
					applicationListener.incomingCall(incomingCall);
				}
			});

            incomingCall.setCallState(CallState.Type.RINGING);
            
		//Update call notification received
		}else if("respondCallUpdate".equals(eventType)) {
			
			LogManager.log(LogLevel.INFO, TAG, "respondCallUpdate event received");
			
			CallUpdateNotification callUpdateNotification = new CallUpdateNotification(data);
            String remoteSDP = callUpdateNotification.getSessionParams().getSdp();
            String callId = callUpdateNotification.getSessionParams().getSessionData();
            
            LogManager.log(LogLevel.INFO, TAG, "Respond call update remote sdp is " + remoteSDP);
            
            Call call = callService.getCall(callId);
			if(call != null) {
				// An answer is applied at once only when the call's executor is IDLE; in any other
				// executor state it is stored on the executor instead.
				if(call.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE){
				
					RemoteAnswerOperation operation = new RemoteAnswerOperation(call);
                    Type currentState = call.getCallState().getType();
                    // Target state: a call in DIALING, RINGING or ANSWERING moves to IN_CALL,
                    // while any other state is kept; for example, an IN_CALL call stays IN_CALL.
                    // The false flag differs from the true passed for session progress below.
                    operation.execute(remoteSDP, false, (currentState != Type.DIALING && currentState != Type.RINGING && currentState != Type.ANSWERING) ?
                            currentState : Type.IN_CALL );
					
				} else {
				
					//Add the remote answer for future use when executer state will be idle again
					call.getOperationExecutor().setRemoteAnswer(remoteSDP);
				}
			}
			
		} else if("startCallUpdate".equals(eventType)) {
			
			LogManager.log(LogLevel.INFO, TAG, "startCallUpdate event received");
			
			CallUpdateNotification callUpdateNotification = new CallUpdateNotification(data);
            String remoteSDP = callUpdateNotification.getSessionParams().getSdp();
            String callId = callUpdateNotification.getSessionParams().getSessionData();
            
            LogManager.log(LogLevel.INFO, TAG, "Start call update remote sdp is " + remoteSDP);
            
            Call call = callService.getCall(callId);
			if(call != null) {
				
				final RemoteOfferOperation remoteOfferOperation;
				// A null SDP in the update selects the slow start variant of the remote offer
				// operation.
				if (remoteSDP == null) {
					remoteOfferOperation = new SlowStartRemoteOfferOperation(call);
				} else {
					remoteOfferOperation = new RemoteOfferOperation(call);
				}

				// An offer the operation judges invalid is answered with a reject request to the
				// server and is not executed locally.
				if (!remoteOfferOperation.isValidOperation()) {
                    remoteOfferOperation.sendRejectRequestToServer();
				} else {
					remoteOfferOperation.execute(remoteSDP);
				}
			}
			
		} else if("callCancel".equals(eventType)) {
            
            LogManager.log(LogLevel.INFO, TAG, "cancelCall event received");

            CallCancelNotification callCancelNotification = new CallCancelNotification(data);
            String callId = callCancelNotification.getSessionParams().getSessionData();
            
            Call call = callService.getCall(callId);
            
            if(call != null) {
            	// A cancel ends only a call still RINGING, with status 9904 and its reason text; a
            	// call in any other state is left as it is.
            	if(call.getCallState().getType() == Type.RINGING) {
                    call.setCallState(CallState.Type.ENDED, "Responded from another device", 9904);
                    call.dispose();
            	}
            }

        } else if("callEnd".equals(eventType)) {
        	
        	LogManager.log(LogLevel.INFO, TAG, "endCall event received");
        	
        	CallEndNotification callEndNotification = new CallEndNotification(data);
        	String callId = callEndNotification.getSessionParams().getSessionData();
        	String reasonText = callEndNotification.getSessionParams().getReasonText();
        	String statusCode = callEndNotification.getSessionParams().getStatusCode();

        	Call call = callService.getCall(callId);
        	if(call != null){
        		// The ENDED state is set at once whatever the executor is doing; only disposal
        		// waits when an operation is running.
        		call.setCallState(CallState.Type.ENDED, reasonText, statusCode);
        		
        		//If executer is running we shall end the call when it will finish it's operation
        		if(call.getOperationExecutor().getExecuterState() != ExecutorStates.IDLE){
        			// The flag asks the executor to end the call once its current operation
        			// finishes, instead of disposing mid-operation.
        			call.getOperationExecutor().endCallAfterFinish = true;
        		} else {
        			call.dispose();
        		}
        		
        	}
        	
        } else if("ringing".equals(eventType)) {
        	
            LogManager.log(LogLevel.INFO, TAG, "ringing event received");
            
            CallRingNotification callRingNotification = new CallRingNotification(data);
            String callId = callRingNotification.getSessionParams().getSessionData();

            Call call = callService.getCall(callId);
            // Ringing moves a call forward only from DIALING or SESSION_PROGRESS, so a repeated
            // ringing event, or one that arrives after the call was answered, changes nothing.
            if (call != null && (call.getCallState().getType() == CallState.Type.DIALING ||
            		call.getCallState().getType() == CallState.Type.SESSION_PROGRESS)){
            	call.setCallState(CallState.Type.RINGING);
            }

        } else if("sessionComplete".equals(eventType)) {
            
            LogManager.log(LogLevel.INFO, TAG, "session complete event received");

            CallSessionNotification callSessionNotification = new CallSessionNotification(data);
            String callId = callSessionNotification.getSessionParams().getSessionData();

            Call call = callService.getCall(callId);
            if (call != null){
                // Any pending local offer operation gets its success callback before the call is
                // disposed.
                if (call.getOperationExecutor().getActiveLocalOfferOperation() != null)
                    call.getOperationExecutor().getActiveLocalOfferOperation().callSuccessOperationCallBack();
                call.dispose();
            }

        } else if("sessionFail".equals(eventType)) {
                
        	LogManager.log(LogLevel.INFO, TAG, "session fail event received");
        	
        	CallSessionNotification callSessionNotification = new CallSessionNotification(data);
        	String callId = callSessionNotification.getSessionParams().getSessionData();
    		
        	Call call = callService.getCall(callId);
        	// A session failure neither changes the call's state nor disposes it here; it only
        	// reports failure, with a null argument, to a pending local offer operation, if there
        	// is one.
        	if(call != null && call.getOperationExecutor().getActiveLocalOfferOperation() != null){
        		call.getOperationExecutor().getActiveLocalOfferOperation().callFailOperationCallBack(null);
        	}
        	
        } else if("sessionProgress".equals(eventType)) {
            
            LogManager.log(LogLevel.INFO, TAG, "session progress event received");

            CallSessionNotification callSessionNotification = new CallSessionNotification(data);
            
            Call call = callService.getCall(callSessionNotification.getSessionParams().getSessionData());
            if (call != null) {
            	String remoteSDP = callSessionNotification.getSessionParams().getSdp();
            	// A progress event with SDP is applied as an early answer (flag true) and sets
            	// SESSION_PROGRESS; without SDP the call is left untouched.
            	if (remoteSDP != null) {
		            RemoteAnswerOperation operation = new RemoteAnswerOperation(call);
		            operation.execute(remoteSDP, true, CallState.Type.SESSION_PROGRESS);
		        }
            }

        } else if("registerFailure".equals(eventType)) {

        	// The registration result is passed to whatever call is first in the active list.
        	AnonymousCall activeCall = getActiveAnonymousCall(callService);
			activeCall.registrationFailed();

        } else if ("registerSuccess".equals(eventType)) {

        	AnonymousCall activeCall = getActiveAnonymousCall(callService);
			activeCall.registrationSucceeded();

        } else if ("unregisterFailure".equals(eventType)) {

        	LogManager.log(LogLevel.ERROR, TAG, "Unregister Failed");

        	// Unregistration outcomes are handled by the service itself, not by a call.
        	callService.unregisterFailed();

        } else if ("unregisterSuccess".equals(eventType)) {

        	LogManager.log(LogLevel.INFO, TAG, "Unregister Succeeded");
        	callService.unregisterSucceeded();

        } else
        	LogManager.log(LogLevel.ERROR, TAG, "Unknown event type!!");
    }
	
}
