/*
 * Android Service that keeps a registration subscription alive and manages presence watching for a
 * list of contacts. Clients bind to it and call the ServiceBinder: renewRegistration sends a
 * resubscription and reschedules itself through a Handler at half the expire time, while
 * startWatchingPresence and stopWatchingPresence post presenceWatcher REST requests. Responses are
 * routed by HANDLER_TYPE through PresenceResponseHandler, which builds presenceListener JSON
 * notifications and hands them to NotificationEngine. A successful start also launches a
 * background thread that re-sends "watch" for the whole tracked list every expiryValue minus 600
 * seconds. setRegistrationService must be called before renewRegistration, and onCreate must have
 * run before any renewal is scheduled, since it creates the Handler.
 */
package com.ixroto.mobile.impl.services.registration;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.registration.requestadapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.NetworkUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service which renews the subscription request after half of its expiry time
 * and also start , stop and renew presence watch. for every watch start and ,
 * stop send notification message NotificationService using notification engine
 */
public class GeneralRenewalAndroidService extends Service {

    private static final String TAG = "RegistrationAndroidService";

    /**
     * One binder per service instance, returned to every client that binds.
     */
    private final IBinder registrationServiceBinder = new ServiceBinder();

    /**
     * Created in onCreate without a Looper argument, so it posts to the looper of the thread
     * running onCreate, the main thread for a Service.
     */
    private Handler renewRegHandler;
    /**
     * Remembers the last posted renewal so it can be removed both when a new one is scheduled and
     * in onDestroy.
     */
    private Runnable renewRunnable;

    /**
     * A PresenceResponseHandler switches on this value: start_watching_presence for an explicit
     * start, stop_watching_presence for a stop, presence_thread_handler for the periodic renewals
     * sent by the watch thread.
     */
    public enum HANDLER_TYPE {
        renewRegistration, start_watching_presence, stop_watching_presence, presence_thread_handler
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Service on Bind...");
        return registrationServiceBinder;
    }

    @Override
    public void onCreate() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Service created...");
        renewRegHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Service stoped...");
        // Drops any pending renewal so renewRegistration does not run after the service is gone.
        renewRegHandler.removeCallbacks(renewRunnable);
        // Both steps are used: clearing the flag ends the loop at its next check, and interrupt
        // wakes a thread blocked in sleep, whose catch then reports startFailed and leaves the
        // loop.
        if (null != renewPresenceWatchThread && renewPresenceWatchThread.isAlive()) {
            watchingRunThread = false;
            renewPresenceWatchThread.interrupt();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Service started..." );
        // START_STICKY asks Android to recreate the service after the process is killed.
        return START_STICKY;
    }

    
    /**
     * Volatile so the false written by onDestroy on the main thread is seen by the watch thread's
     * loop condition.
     */
    protected volatile boolean watchingRunThread;

    /**
     * At most one watch thread is kept here; startWatchingThread returns early while the current
     * one is alive.
     */
    private Thread renewPresenceWatchThread;

    /**
     * Performs renewSubscription and public Presence watch APIs.
     *
     */
    public class ServiceBinder extends Binder {

        /**
         * Contacts currently watched, in insertion order without duplicates; reads and writes go
         * through the synchronized add, remove and get methods of this binder.
         */
        private List<String> renewContactList = new ArrayList<String>();
        private RegistrationService registrationService;
        /**
         * Seconds between renewals; a new AtomicInteger replaces it on each start and each
         * periodic response, and volatile makes the new reference visible to the watch thread at
         * its next sleep.
         */
        private volatile AtomicInteger waitTime;
        /**
         * The list from the latest stop request, read later by the stop response handler; a second
         * stop sent before the first answer overwrites it.
         */
        private List<String> tempStopContactList;

        /**
         * Appends only contacts not yet present, keeping order; for example tracked [a,b] plus
         * [b,c] gives [a,b,c].
         */
        private synchronized void addContactList(List<String> contactList) {
            for (String contact : contactList) {
                if (!renewContactList.contains(contact)) {
                    renewContactList.add(contact);
                }
            }
        }

        /**
         * Builds {"notificationMessage":{"eventType":"presenceListener","presenceEvent":"started"
         * or "startFailed","presenceEventError":errMsg,"presenceEventData":[contacts]}} and
         * delivers it in-process via NotificationEngine.onMessageReceived; a null contactList
         * yields an empty array.
         */
        private void createStartWatchingMessage(boolean status, List<String> contactList, String errMsg) {
            JSONObject message = new JSONObject();
            JSONObject notificationMessage = new JSONObject();
            try {
                String eventType = "presenceListener";
                notificationMessage.put("eventType", eventType);

                String eventString = status ? "started" : "startFailed";

                notificationMessage.put("presenceEvent", eventString);

                // With org.json, putting a null value removes the key, so a null errMsg (such as a
                // null exception message) leaves presenceEventError out.
                notificationMessage.put("presenceEventError", errMsg);

                notificationMessage.put("presenceEventData", new JSONArray());

                if (null != contactList) {
                    for (String contact : contactList) {
                        notificationMessage.getJSONArray("presenceEventData").put(contact);
                    }
                }

                message.put("notificationMessage", notificationMessage);

                NotificationEngine.getInstance().onMessageReceived(message.toString());
            } catch (JSONException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
            }
        }

        /**
         * Same message shape with "stopped" or "stopFailed", but the list is iterated without a
         * null check, so contactList must be non-null here.
         */
        private void createStopWatchingMessage(boolean status, List<String> contactList, String errMsg) {
            JSONObject message = new JSONObject();
            JSONObject notificationMessage = new JSONObject();
            try {
                String eventType = "presenceListener";
                notificationMessage.put("eventType", eventType);

                String eventString = status ? "stopped" : "stopFailed";

                notificationMessage.put("presenceEvent", eventString);

                notificationMessage.put("presenceEventError", errMsg);

                notificationMessage.put("presenceEventData", new JSONArray());

                for (String contact : contactList) {
                    notificationMessage.getJSONArray("presenceEventData").put(contact);
                }

                message.put("notificationMessage", notificationMessage);

                NotificationEngine.getInstance().onMessageReceived(message.toString());
            } catch (JSONException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
            }
        }

        /**
         * Returns a copy, so callers can iterate or send it without holding the lock and without
         * seeing later adds or removes.
         */
        private synchronized List<String> getContactList() {
            return new ArrayList<String>(renewContactList);
        }

        private PresenceResponseHandler getResponseHandler(HANDLER_TYPE type) {
            PresenceResponseHandler presenceResponseHandler = new PresenceResponseHandler(type);
            return presenceResponseHandler;
        }

        /**
         * Builds a POST with body {"presenceWatcherRequest":{"action":watch,"userList":[...]}}.
         * Returns null when a "stopwatch" has a null or empty list, or when building the JSON
         * throws. For any other action a null list means the whole tracked list, which the watch
         * thread relies on.
         */
        private RestPostRequest getRestPostRequest(String watch, List<String> contactsList) {
            RestPostRequest postRequest = null;

            JSONObject presenceWatcherRequestNotification = new JSONObject();
            JSONObject presenceWatcherRequestValue = new JSONObject();
            JSONArray userList = new JSONArray();

            if ("stopwatch".equals(watch) && (contactsList == null || contactsList.size() == 0)) {
                // Nothing to stop watching, no request is built.
            } else {
                // Null takes a snapshot of the tracked list; for example tracked [a,b] with
                // "watch" sends userList ["a","b"].
                if (contactsList == null) {
                    contactsList = getContactList();
                    for (String contact : contactsList) {
                        userList.put(contact);
                    }
                } else {
                    for (String contact : contactsList) {
                        userList.put(contact);
                    }
                }
                try {
                    presenceWatcherRequestValue.put("action", watch);
                    presenceWatcherRequestValue.put("userList", userList);

                    presenceWatcherRequestNotification.put("presenceWatcherRequest", presenceWatcherRequestValue);
                    // The URL is built at call time from Config, so it uses whatever userName and
                    // base URL are set when the request is created.
                    String url = Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/" + "1" + "/"
                            + "user" + "/" + Config.userName + "/" + "presenceWatcher";
                    postRequest = new RestPostRequest(presenceWatcherRequestNotification, url);

                } catch (JSONException e) {
                    // The request body could not be built, no request is returned.
                }

            }
            return postRequest;
        }

        private synchronized void removeContactList(List<String> contactList) {

            // Removes each listed contact once; contacts that are not tracked are ignored.
            for (String contact : contactList) {
                if (renewContactList.contains(contact)) {
                    renewContactList.remove(contact);
                }
            }
        }

        private void startWatchingThread(int waitTime) {
            // The wait is replaced even when a thread is already running, so the running loop uses
            // the new value at its next sleep.
            ServiceBinder.this.waitTime = new AtomicInteger(waitTime);

            if (null != renewPresenceWatchThread && renewPresenceWatchThread.isAlive()) {
                return;
            }

            // Each cycle sleeps waitTime seconds, then ends if no contacts remain, otherwise
            // re-sends "watch" for the whole tracked list with presence_thread_handler, whose
            // answer resets waitTime; for example expiryValue 3600 gives a 3000 s cycle.
            renewPresenceWatchThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    watchingRunThread = true;
                    while (watchingRunThread && !renewPresenceWatchThread.isInterrupted()) {

                        try {
                            // The value is read anew on every cycle, so a renewal response that
                            // changes waitTime affects the following sleep.
                            TimeUnit.SECONDS.sleep(ServiceBinder.this.waitTime.get());
                            if (!renewPresenceWatchThread.isInterrupted()) {
                                // An empty list ends the thread; a later successful start creates
                                // a new one because isAlive is then false.
                                if (getContactList().size() == 0) {
                                    break;
                                }
                                RestPostRequest postRequest = getRestPostRequest("watch", null);

                                if (null != postRequest) {
                                    RestManager.getInstance().execute(postRequest,
                                            getResponseHandler(HANDLER_TYPE.presence_thread_handler));
                                } else {
                                    // A null request here means building the JSON failed, since
                                    // "watch" never yields null for other reasons; the thread
                                    // reports startFailed and stops.
                                    createStartWatchingMessage(false, getContactList(),
                                            "General Renewal Service failed :: RestPostRequest is null");
                                    break;
                                }
                            } else {
                                break;
                            }
                        } catch (Exception e) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, "Thread interrupted!");
                            createStartWatchingMessage(false, getContactList(),
                                    "Start watching failed :: " + e.getMessage());
                            break;
                        }
                    }
                }
            });

            renewPresenceWatchThread.setName("com.ixroto.mobile.renewPWThread");
            renewPresenceWatchThread.start();
        }

        protected void stopWatchingPresence(List<String> contactList) {
            // A null or empty list gives no request, so nothing is sent and no message is
            // produced.
            RestPostRequest postRequest = getRestPostRequest("stopwatch", contactList);

            if (null != postRequest) {
                try {
                    RestManager.getInstance().execute(postRequest,
                            getResponseHandler(HANDLER_TYPE.stop_watching_presence));
                    // Contacts are untracked only after execute returns without throwing; on an
                    // exception they stay tracked and a stopFailed message is sent instead.
                    removeContactList(contactList);
                    tempStopContactList = contactList;
                } catch (Exception e) {
                    createStopWatchingMessage(false, contactList, e.getMessage());
                }
            }
        }

        /**
         * One handler per request, holding the HANDLER_TYPE that routes both the exception and the
         * finish callback.
         */
        private class PresenceResponseHandler implements RestResponseHandler {
            private HANDLER_TYPE handlerType;

            public PresenceResponseHandler(HANDLER_TYPE handlerType) {
                this.handlerType = handlerType;
            }

            @Override
            public void onException(Exception exception) {
                // Start and periodic failures report with the current tracked list; stop failures
                // report with tempStopContactList.
                switch (handlerType) {
                    case start_watching_presence:
                    case presence_thread_handler:
                        createStartWatchingMessage(false, getContactList(),
                                "Start watching failed :: " + exception.getMessage());
                        break;
                    case stop_watching_presence:
                        createStopWatchingMessage(false, tempStopContactList,
                                "Stop watching failed :: " + exception.getMessage());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish(RestResponse httpResponse) {
                switch (handlerType) {
                    case start_watching_presence:
                        onStartWatchingResponse(httpResponse);
                        break;
                    case stop_watching_presence:
                        onStopWatchingResponse(httpResponse);
                        break;
                    case presence_thread_handler:
                        onPresenceThreadResponse(httpResponse);
                        break;
                    default:
                        break;
                }
            }

            private void onStartWatchingResponse(RestResponse httpResponse) {
                // Success needs HTTP 200 and a statusCode of 0; a 200 with any other statusCode
                // sends no message and starts no thread.
                if (httpResponse.getResponseCode() == 200) {
                    try {
                        JSONObject presenceResponseObj = new JSONObject(httpResponse.getResponseBody());
                        if (0 == presenceResponseObj.getJSONObject("presenceWatcherResponse").getInt("statusCode")) {
                            int expires = presenceResponseObj.getJSONObject("presenceWatcherResponse").getInt(
                                    "expiryValue");

                            // Renewal wait is the expiry minus 600 seconds. For example,
                            // expiryValue 3600 gives a 3000 s sleep. A value of 600 or less gives
                            // zero or less, and TimeUnit.sleep then returns at once.
                            int waitTime = expires - 600;

                            createStartWatchingMessage(true, getContactList(), "");

                            // Every successful start updates the wait and starts a renewal thread
                            // in renewPresenceWatchThread unless one is already running.
                            startWatchingThread(waitTime);
                        }

                    } catch (JSONException jsonException) {
                        createStartWatchingMessage(false, getContactList(),
                                "Start watching failed :: " + jsonException.getMessage());
                    }

                } else {
                    // ...response code different Error
                    createStartWatchingMessage(false, getContactList(),
                            "Start watching failed :: " + httpResponse.getReasonPhrase());
                }
            }

            /**
             * Same checks as a start response, but it only refreshes waitTime and reports started;
             * no thread is created here.
             */
            private void onPresenceThreadResponse(RestResponse httpResponse) {
                if (httpResponse.getResponseCode() == 200) {
                    try {
                        JSONObject presenceResponseObj = new JSONObject(httpResponse.getResponseBody());
                        if (0 == presenceResponseObj.getJSONObject("presenceWatcherResponse").getInt("statusCode")) {
                            int expires = presenceResponseObj.getJSONObject("presenceWatcherResponse").getInt(
                                    "expiryValue");
                            // For example expiryValue 1200 gives a 600 s wait before the next
                            // renewal.
                            waitTime = new AtomicInteger(expires - 600);
                            createStartWatchingMessage(true, getContactList(), "");
                        }

                    } catch (JSONException jsonException) {
                        // A parse failure here reports the HTTP reason phrase, not the JSON
                        // exception message.
                        createStartWatchingMessage(false, getContactList(),
                                "Start watching failed :: " + httpResponse.getReasonPhrase());
                    }

                } else {
                    // ...response code different Error
                    createStartWatchingMessage(false, getContactList(),
                            "Start watching failed :: " + httpResponse.getReasonPhrase());
                }
            }

            private void onStopWatchingResponse(RestResponse httpResponse) {
                // Any status other than 200 counts as failure; the body is not read.
                if (httpResponse.getResponseCode() != 200) {
                    // response code different Error
                    createStopWatchingMessage(false, tempStopContactList,
                            "Stop watching failed :: " + httpResponse.getReasonPhrase());
                } else {
                    createStopWatchingMessage(true, tempStopContactList, "");
                }
            }

        }

        protected GeneralRenewalAndroidService getService() {
            // Lets a bound client reach the service instance itself.
            return GeneralRenewalAndroidService.this;
        }

        protected void renewRegistration( final SubscriptionParametersInterface subscriptionParameters) {

            // Acts only when REGISTERED and the network is available; otherwise nothing is sent
            // and no next renewal is scheduled, so the chain stops until
            // renewRegistrationAfterDelay is called again.
            if (registrationService.getRegistrationState().equals(Constants.RegistrationStates.REGISTERED)) {
                if (NetworkUtility.getInstance().isNetworkAvailable()) {
                    RequestAdapterFactory.createRequestAdapter().sendReSubscriptionRequest(subscriptionParameters,
                            new RestResponseHandler() {

                                @Override
                                public void onFinish(RestResponse httpResponse) {
                                    LogManager.log(Constants.LogLevel.INFO, TAG, "on Finish call " + httpResponse.getReasonPhrase());
                                    // A renewal answered after unregistration neither reconnects nor registers again.
                                    if (!registrationService.getRegistrationState().equals(Constants.RegistrationStates.REGISTERED)) {
                                        return;
                                    }
                                    try {
                                        // A body that fails to parse raises JSONException, which
                                        // is logged below and ends handling with no reconnect.
                                        SubscriptionWrapper restResponse = new SubscriptionWrapper(httpResponse.getResponseBody());
                                        int statusCode = restResponse.getStatusCode();
                                        // 0, 1 and 2 mean the resubscription succeeded, 39 means the session was reset
                                        switch (statusCode) {
                                            case 2:
                                            case 0:
                                            case 1:{
                                                Config.notificationChannel = restResponse.getNotificationChannel();
                                                // The channel ID is the text after the last '/', for
                                                // example ".../channels/abc" gives "abc"; with no
                                                // '/', lastIndexOf gives -1 and the whole string is
                                                // kept.
                                                Config.notificationChannelID = Config.notificationChannel.substring(Config.notificationChannel.lastIndexOf('/')+1);
                                                LogManager.log(Constants.LogLevel.INFO, TAG, "resubscribe() :: Resubscribe Success!!");
                                                NotificationEngine engine = NotificationEngine.getInstance();
                                                // Connects only when the engine is not already
                                                // connected, so a live connection is left in place.
                                                if (!engine.isConnected()) {
                                                    engine.connect();
                                                }
                                                LogManager.log(Constants.LogLevel.INFO, TAG, "Renewregister request is successfully sent");
                                            }

                                            break;
                                            case 39:{
                                                //Need to re-register
                                                RegistrationService.getInstance().setRegistrationState(null, Constants.RegistrationStates.DEREGISTERED);
                                                RegistrationService.getInstance().registerToServer(Config.subscriptionParameters,
                                                            RegistrationService.getInstance().getRegistrationListener());

                                            }
                                            break;

                                            default:
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Malformed JSON " + e.getMessage());
                                    }

                                }



                                @Override
                                public void onException(final Exception exception) {
                                    LogManager.log(Constants.LogLevel.WARNING, TAG, "Renew registration failed.");
                                    // The listener is called through the registration service's
                                    // dispatcher, with error code 1 and the exception's localized
                                    // message.
                                    registrationService.threadDispatcher.dispatchCallback(new Runnable() {

                                        @Override
                                        public void run() {

                                            registrationService.getRegistrationListener().registerFailed(
                                                    new MobileError(1,
                                                            exception.getLocalizedMessage()));
                                        }
                                    });
                                }
                            });

                    // The next renewal is scheduled as soon as this request is sent, not when it
                    // answers, so renewals continue even if this one fails.
                    renewRegistrationAfterDelay(subscriptionParameters);
                }
            }
        }

        protected void renewRegistrationAfterDelay(final  SubscriptionParametersInterface subscriptionParameters) {
            // Renewal fires at half the expire time, which is in seconds. For example, 3600
            // gives 1800 s, posted as 1800000 ms.
            long renewTime = subscriptionParameters.getExpireTime() * 1000L / 2;
            LogManager.log(Constants.LogLevel.TRACE, TAG, "renew time : " + renewTime);
            // Stored so the status-39 path in renewRegistration can register again with the same
            // parameters.
            Config.subscriptionParameters = subscriptionParameters;

            // A renewal still pending (from an earlier registration) is replaced, not doubled.
            renewRegHandler.removeCallbacks(renewRunnable);
            renewRunnable = new Runnable() {

                @Override
                public void run() {
                    renewRegistration(subscriptionParameters);
                }
            };
            // Runs on the Handler's looper thread, so each renewal request is started from there.
            renewRegHandler.postDelayed(renewRunnable, renewTime);
        }

        protected void setRegistrationService(RegistrationService registrationService) {
            // Must be set before the first renewal runs, since renewRegistration and its callbacks
            // read this field.
            this.registrationService = registrationService;
        }

        protected void startWatchingPresence(List<String> contactList) {
            // A null list sends "watch" for the whole tracked list; contacts are added to tracking
            // only after execute returns without throwing, and otherwise a startFailed message is
            // sent with the given list.
            RestPostRequest postRequest = getRestPostRequest("watch", contactList);

            if (null != postRequest) {
                try {
                    RestManager.getInstance().execute(postRequest,
                            getResponseHandler(HANDLER_TYPE.start_watching_presence));
                    addContactList(contactList);
                } catch (Exception e) {
                    createStartWatchingMessage(false, contactList, e.getMessage());
                }
            }
        }

    }
}
