/*
 * Provides the call service for anonymous calls. It keeps one active AnonymousCall and passes that
 * call's events to the application listener through the shared thread dispatcher. It also sends
 * register and unregister requests to the notification service as JSON broadcasts. When no
 * notification binder exists yet, a pending registration or unregistration is kept in a flag and
 * sent from notificationAndroidServiceBinded once binding happens. A call reaching ENDED, or a
 * failed end, starts unregistration. The application learns that the call ended only when
 * unregisterSucceeded or unregisterFailed reports back.
 */
package com.ixroto.mobile.impl.services.call;

import android.content.Context;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Globals;

import com.google.gson.JsonObject;

/**
 * Anonymous call specific implementation of
 * {@link com.ixroto.mobile.api.services.call.CallServiceInterface}.
 */
public class CallMeService extends CallServiceBase {


    private static final String TAG = "CallMeService";

    /**
     * Process-wide singleton, built lazily by getInstance, cleared by reset and replaced by
     * setInstance.
     */
    private static CallMeService instance = null;

    /**
     * Relay listener of the most recently created call; each successful createOutgoingCall
     * replaces it with a fresh one from createCallListener.
     */
    private CallApplicationListener callListener = null;

    /**
     * Set by startRegistrationProcess when no binder exists; while it is true, the next binding
     * sends the registration broadcast.
     */
    private boolean awaitingNotificationService = false;

    /**
     * Set when unregistration runs before the notification service binder exists.
     * notificationAndroidServiceBinded() clears it and sends the pending unregistration.
     */
    private volatile boolean awaitingUnregistration = false;

    /**
     * Call returned by getActiveCall and getCall, set by createOutgoingCall and setActiveCall, and
     * named in the end-of-call reports sent after unregistration.
     */
    private AnonymousCall activeCall;

    private CallMeService() {
    }

    /**
     * Returns the singleton instance of the class.
     *
     * @return CallMeService instance.
     */

    public static CallMeService getInstance() {
        // The first call builds the instance, which runs the CallServiceBase constructor and
        // subscribes its message receivers; later calls return that same object.
        if (instance == null) {
            instance = new CallMeService();
            LogManager.log(LogLevel.INFO, TAG, "Call Service initialized");
        }
        return instance;

    }

    /**
     * After reset, the next getInstance builds a new service with new receiver subscriptions
     * rather than reusing this one.
     */
    public static void reset() {
        instance = null;
    }

    public static void setInstance(CallMeService callMeService) {
        instance = callMeService;
    }

    /**
     * Builds the listener handed to each AnonymousCall. Each forwarding runnable reads
     * getCallApplicationInterface() when it runs, not when the listener is built, so it always
     * reaches whatever listener setCallApplication last stored.
     */
    public CallApplicationListener createCallListener() {

        CallApplicationListener callListener = new CallApplicationListener() {
            // The accept, ignore, reject, incoming-call, join and transfer handlers are empty, so
            // those events never reach the application from this relay.
            @Override
            public void acceptCallFailed(IncomingCallInterface call, MobileError error) {
            }

            @Override
            public void acceptCallSucceed(IncomingCallInterface call) {
            }

            @Override
            public void callStatusChanged(final CallInterface call) {
                // Unregistration is started before the status change is forwarded, so every ENDED
                // state also triggers the unregister broadcast or its deferral.
                if (call.getCallState().getType() == CallState.Type.ENDED) {
                    CallMeService.this.startUnregistrationProcess();
                }
                // State and progress changes, media changes and errors go through
                // dispatchNotification, while results of call operations go through
                // dispatchCallback.
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().callStatusChanged(call);
                    }
                });
            }

            @Override
            public void endCallFailed(final CallInterface call, final MobileError error) {

                // The failure is forwarded first, and unregistration still follows, so the
                // registration is released even when ending the call failed.
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().endCallFailed(call, error);
                    }
                });

                CallMeService.this.startUnregistrationProcess();
            }

            @Override
            public void endCallSucceeded(CallInterface call) {

                // event is notified from unregisterSucceeded

            }

            @Override
            public void errorReceived(final CallInterface call, final MobileError error) {

                // Call errors do not start unregistration; only an ENDED state or a failed end
                // does.
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().errorReceived(call, error);
                    }
                });



            }

            @Override
            public void errorReceived(final MobileError error) {

                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().errorReceived(error);
                    }
                });


            }

            @Override
            public void establishCallFailed(final OutgoingCallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().establishCallFailed(call, error);
                    }
                });
            }

            @Override
            public void establishCallSucceeded(final OutgoingCallInterface call) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().establishCallSucceeded(call);
                    }
                });
            }

            @Override
            public void holdCallFailed(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {

                        getCallApplicationInterface().holdCallFailed(call, error);
                    }
                });
            }

            @Override
            public void holdCallSucceed(final CallInterface call) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {

                        getCallApplicationInterface().holdCallSucceed(call);
                    }
                });
            }

            @Override
            public void ignoreFailed(IncomingCallInterface call, MobileError error) {
            }

            @Override
            public void ignoreSucceed(IncomingCallInterface call) {
            }

            @Override
            public void incomingCall(IncomingCallInterface incomingCall) {
            }

            @Override
            public void joinFailed(CallInterface call, MobileError error) {
            }

            @Override
            public void joinSucceeded(CallInterface call) {
            }

            // The media state arrives with a call id string rather than a call object, and both
            // are forwarded unchanged.
            @Override
            public void mediaStatusChanged(final MediaState state, final String callID) {

                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().mediaStatusChanged(state, callID);
                    }
                });

            }

            @Override
            public void muteCallFailed(final CallInterface call, final MobileError error) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {

                        getCallApplicationInterface().muteCallFailed(call, error);
                    }
                });

            }

            @Override
            public void muteCallSucceed(final CallInterface call) {


                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {

                        getCallApplicationInterface().muteCallSucceed(call);
                    }
                });


            }

            @Override
            public void notifyCallProgressChange(final CallInterface call) {

                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().notifyCallProgressChange(call);
                    }
                });
            }

            @Override
            public void rejectCallFailed(IncomingCallInterface call, MobileError error) {
            }

            @Override
            public void rejectCallSuccedded(IncomingCallInterface incomingCall) {
            }

            @Override
            public void transferCallFailed(CallInterface call, MobileError error) {
            }

            @Override
            public void transferCallSucceed(CallInterface call) {
            }

            @Override
            public void unHoldCallFailed(final CallInterface call, final MobileError error) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {

                        getCallApplicationInterface().unHoldCallFailed(call, error);
                    }
                });
            }

            @Override
            public void unHoldCallSucceed(final CallInterface call) {


                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {

                        getCallApplicationInterface().unHoldCallSucceed(call);
                    }
                });

            }

            @Override
            public void unMuteCallFailed(final CallInterface call, final MobileError error) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {

                        getCallApplicationInterface().unMuteCallFailed(call, error);
                    }
                });

            }

            @Override
            public void unMuteCallSucceed(final CallInterface call) {


                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {

                        getCallApplicationInterface().unMuteCallSucceed(call);
                    }
                });

            }

            @Override
            public void videoStartFailed(final CallInterface call, final MobileError error) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {

                        getCallApplicationInterface().videoStartFailed(call, error);
                    }
                });
            }

            @Override
            public void videoStartSucceed(final CallInterface call) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {

                        getCallApplicationInterface().videoStartSucceed(call);
                    }
                });
            }

            @Override
            public void videoStopFailed(final CallInterface call, final MobileError error) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {

                        getCallApplicationInterface().videoStopFailed(call, error);
                    }
                });
            }

            @Override
            public void videoStopSucceed(final CallInterface call) {

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {

                        getCallApplicationInterface().videoStopSucceed(call);
                    }
                });
            }
        };

        return callListener;
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(String terminatorAddress,
                                                    CallApplicationListener callApplication)
            throws MobileException {

        // The single-address form passes terminatorAddress as both originator and terminator, so
        // caller and callee addresses are equal.
        return createOutgoingCall(terminatorAddress, terminatorAddress, callApplication);
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(String originatorAddress,
                                                    String terminatorAddress,
                                                    CallApplicationListener callApplication) throws MobileException {
        AnonymousCall call = null;
        // Without an application listener no call is created: the error is logged and null is
        // returned instead of throwing MobileException.
        if (this.getCallApplicationInterface() == null) {
            LogManager.log(LogLevel.ERROR, TAG, "CallServiceListener cannot be null");
        } else {
            // Events for this call flow through this relay to the listener stored by
            // setCallApplication.
            callListener = createCallListener();
            call = new AnonymousCall(originatorAddress, terminatorAddress, callListener);
            call.setCallerAddress(originatorAddress);
            call.setCalleeAddress(terminatorAddress);
            call.setVoiceEnabled(true);
            // The call is appended to the shared calls list and also becomes the active call;
            // calls created earlier stay in the list.
            this.calls.add(call);
            this.activeCall = call;
            LogManager.log(LogLevel.TRACE, TAG, "created anonymous call " +
                    "for : {" + originatorAddress + "}{" + terminatorAddress + "}");
        }
        return call;
    }

    /**
     * Used by getCall and by both unregister outcome handlers to name the call being reported.
     */
    protected AnonymousCall getActiveCall() {
        LogManager.log(LogLevel.INFO, TAG, "Active Call returned for anonymous Call");


        return activeCall;
    }

    @Override
    public Call getCall(String callId) {
        // callId is not consulted: any id, including null or an unknown one, yields the active
        // call, which is null until a call has been created or set.
        return getActiveCall();
    }

    public Context getContext() {
        return Globals.applicationContext;
    }

    /**
     * Reads the binder from NotificationEngine on every call; null means the notification service
     * is not bound yet, which the registration and unregistration paths check.
     */
    public NotificationAndroidService.ServiceBinder getNotificationServiceBinder() {
        return NotificationEngine.notificationServiceBinder;
    }

    @Override
    public void notificationAndroidServiceBinded() {
        // A binding with no pending registration or unregistration sends nothing.
        if (awaitingNotificationService) {
            LogManager.log(LogLevel.INFO, TAG, "NotificationServiceBinder is started..");
            // The flag is cleared before sending so that a later binding does not register again.
            awaitingNotificationService = false;

            sendRegistrationBroadcast();

        }
        // A pending unregistration is replayed through startUnregistrationProcess, which checks
        // the binder again inside its task; if both flags were set, registration is sent first.
        if (awaitingUnregistration) {
            awaitingUnregistration = false;
            startUnregistrationProcess();
        }

    }

    /**
     * Sends {"notificationMessage":{"eventType":"registerAnonym"}} through the binder; both
     * callers in this class call it only after finding or being told the binder exists.
     */
    protected void sendRegistrationBroadcast() {
        JsonObject broadcastMessage = new JsonObject();
        JsonObject message = new JsonObject();

        message.addProperty("eventType", "registerAnonym");

        broadcastMessage.add("notificationMessage", message);

        getNotificationServiceBinder().sendBroadCastMessage(broadcastMessage.toString());
    }

    public void setActiveCall(AnonymousCall activeCall) {
        this.activeCall = activeCall;

    }

    /**
     * Registers immediately when a binder exists; otherwise it defers the registration to
     * notificationAndroidServiceBinded through awaitingNotificationService.
     */
    protected void startRegistrationProcess() {

        if (getNotificationServiceBinder() == null) {
            LogManager.log(LogLevel.INFO, TAG, "Waiting for NotificationServiceBinder ...");
            awaitingNotificationService = true;
        } else {
            sendRegistrationBroadcast();
        }
    }

    /**
     * Starts unregister to SPiDR process
     */
    public void startUnregistrationProcess() {

        // The binder check and the send both run inside the dispatched task, so the binder state
        // used is the one seen when the task runs, not when this method was called.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                if (getNotificationServiceBinder() == null) {
                    LogManager.log(LogLevel.INFO, TAG, "Waiting for NotificationServiceBinder ...");
                    // This is written inside the dispatched task and read by
                    // notificationAndroidServiceBinded, which is why the field is volatile.
                    awaitingUnregistration = true;
                    return;
                }
                // The message has the same shape as the registration message but with eventType
                // "unregisterAnonym".
                JsonObject broadcastMessage = new JsonObject();
                JsonObject message = new JsonObject();
                message.addProperty("eventType", "unregisterAnonym");
                broadcastMessage.add("notificationMessage", message);
                getNotificationServiceBinder().sendBroadCastMessage(broadcastMessage.toString());
            }
        });


    }

    @Override
    public void unregisterFailed() {
        // Code 4 and its message are used twice: as errorMessage in the broadcast, and wrapped in
        // a MobileError for endCallFailed to the application.
        final MobileException exception = new MobileException(4,
                "Unable to end call");
        // Broadcasts a renewalServiceBinder event with eventData "unbind" through the binder read
        // directly from NotificationEngine.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                JsonObject broadcastMessage = new JsonObject();
                JsonObject message = new JsonObject();
                message.addProperty("eventType", "renewalServiceBinder");
                message.addProperty("eventData", "unbind");
                message.addProperty("errorMessage", exception.getMessage());
                broadcastMessage.add("notificationMessage", message);
                NotificationEngine.notificationServiceBinder.sendBroadCastMessage(broadcastMessage.toString());

            }
        });
        // The application receives endCallFailed for the call that is active when this runnable
        // runs.
        threadDispatcher.dispatchCallback(new Runnable() {
            public void run() {
                getCallApplicationInterface().endCallFailed(getActiveCall(),
                        new MobileError(exception));
            }
        });

    }

    @Override
    public void unregisterSucceeded() {
        // This is where an anonymous call's endCallSucceeded reaches the application, since the
        // relay's own endCallSucceeded does nothing.
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().endCallSucceeded(getActiveCall());
            }
        });
    }
}
