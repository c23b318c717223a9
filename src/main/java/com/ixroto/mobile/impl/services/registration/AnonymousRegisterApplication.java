/*
 * Receives anonymous-registration lifecycle callbacks and handles each one by handing a Runnable
 * to the shared RegistrationThreadDispatcher, so the logging and broadcasting run as dispatched
 * tasks rather than directly on the caller's thread. Most callbacks only log. registerSucceeded
 * and registerFailed also build a JSON object of the form {"notificationMessage":{...}} and pass
 * its string form to NotificationEngine.notificationServiceBinder.sendBroadCastMessage. A single
 * instance is created eagerly and handed out by getInstance.
 */
package com.ixroto.mobile.impl.services.registration;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;

/**
 * 
 * AnonymousRegisterApplication contains APIs used for capturing events that occur at anonymous registration level.
 * 
 */
public class AnonymousRegisterApplication implements RegistrationApplicationListener  {
    private static final String TAG = "AnonymousRegisterApplication";
    /**
     * Taken once in the constructor from RegistrationThreadDispatcher.getInstance(), so every
     * callback of this singleton queues its work on the same dispatcher.
     */
    private RegistrationThreadDispatcher threadDispatcher;

    /**
     * Created during class initialization with a private constructor, so getInstance needs no
     * locking and always returns this one object.
     */
    private static AnonymousRegisterApplication instance = new AnonymousRegisterApplication();
    private AnonymousRegisterApplication() {
        threadDispatcher = RegistrationThreadDispatcher.getInstance();
    }

    /**
     * @return instance.
     */
    public static AnonymousRegisterApplication getInstance() {
        return instance;
    }

    /* (non-Javadoc)
     * @see com.ixroto.mobile.api.services.registration.RegistrationApplicationListener#notificationSocketConnected()
     */
    @Override
    public void notificationSocketConnected() {
        // The log call is queued rather than run inline, so this method returns before the message
        // is written.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Socket Connected");
            }
        });
    }

    /* (non-Javadoc)
     * @see com.ixroto.mobile.api.services.registration.RegistrationApplicationListener#notificationSocketConnecting()
     */
    @Override
    public void notificationSocketConnecting() {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Socket Connecting");
            }
        });
    }
    /* (non-Javadoc)
     * @see com.ixroto.mobile.api.services.registration.RegistrationApplicationListener#notificationSocketDisconnected()
     */
    @Override
    public void notificationSocketDisconnected() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Socket Disconnected");
            }
        });
    }

    /* (non-Javadoc)
     * @see com.ixroto.mobile.api.services.registration.RegistrationApplicationListener#notificationSocketFailedWithError(com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void notificationSocketFailedWithError(final MobileError error) {
        // error is final so the anonymous Runnable can capture it; its message is read only when
        // the dispatched task actually runs.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Notification Socket Failed Error is " + error.getErrorMessage());
            }
        });

    }

    /* (non-Javadoc)
     * @see com.ixroto.mobile.api.services.registration.RegistrationApplicationListener#registerFailed(com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void registerFailed(final MobileError error) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {

                LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Registration was failed :: " + error.getErrorMessage());
                // Builds, for example,
                // {"notificationMessage":{"eventType":"registerFailure","errorMessage":"...","errorCode":...}}
                // with the message and code taken from the MobileError.
                JsonObject message = new JsonObject();
                JsonObject notification = new JsonObject();
                notification.addProperty("eventType", "registerFailure");
                notification.addProperty("errorMessage", error.getErrorMessage());
                notification.addProperty("errorCode", error.getErrorCode());
                message.add("notificationMessage", notification);

                // Relies on the static NotificationEngine.notificationServiceBinder having been
                // set by the time this task runs on the dispatcher.
                NotificationEngine.notificationServiceBinder.sendBroadCastMessage((message.toString()));
            }
        });
    }

    /* (non-Javadoc)
     * @see com.ixroto.mobile.api.services.registration.RegistrationApplicationListener#registerSucceeded()
     */
    @Override
    public void registerSucceeded() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous Registration was succeeded");

                JsonObject message = new JsonObject();
                JsonObject notification = new JsonObject();
                // The success message carries only the eventType, with no error fields:
                // {"notificationMessage":{"eventType":"registerSuccess"}}.
                notification.addProperty("eventType", "registerSuccess");
                message.add("notificationMessage", notification);

                NotificationEngine.notificationServiceBinder.sendBroadCastMessage((message.toString()));
            }
        });
    }

    /* (non-Javadoc)
     * @see com.ixroto.mobile.api.services.registration.RegistrationApplicationListener#registrationStateChanged(com.ixroto.mobile.api.utilities.Constants.RegistrationStates)
     */
    @Override
    public void registrationStateChanged(final Constants.RegistrationStates state) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // String.valueOf turns a null state into the text "null" instead of throwing.
                LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous RegistrationState changed to :: "+ String.valueOf(state));
            }
        });

    }

    /* (non-Javadoc)
     * @see com.ixroto.mobile.api.services.registration.RegistrationApplicationListener#renewRegistrationFailed(com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void renewRegistrationFailed(final MobileError error) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Only a fixed text is logged here; the MobileError passed in is not read.
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Renew registration was failed");

            }
        });

    }

    /* (non-Javadoc)
     * @see com.ixroto.mobile.api.services.registration.RegistrationApplicationListener#unregisterFailed(com.ixroto.mobile.api.utilities.MobileError)
     */
    @Override
    public void unregisterFailed(final MobileError error) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Deregistration failure is logged only; unlike registerFailed, nothing is
                // broadcast.
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Deregistration was failed :: " + error.getErrorMessage());

            }
        });
    }

    /* (non-Javadoc)
     * @see com.ixroto.mobile.api.services.registration.RegistrationApplicationListener#unregisterSucceeded()
     */
    @Override
    public void unregisterSucceeded() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous Deregistration was succeeded");

            }
        });

    }

}
