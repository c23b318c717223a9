/*
 * Turns the key-value data of a push notification into typed fields describing an incoming call.
 * The constructor reads top-level entries and three nested groups by fixed key names, and it
 * builds CallNotificationParams, CallDispositionParams and SessionParams from them. After
 * construction the object is plain getters and setters with no checks. Whatever NotificationData
 * returns for an absent key is stored as it is.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.services.call.models.CallDispositionParams;
import com.ixroto.mobile.impl.services.call.models.CallNotificationParams;
import com.ixroto.mobile.impl.services.call.models.SessionParams;

public class IncomingCallNotification {
    /**
     * Each constant is the exact entry name looked up in the notification data. ACTIONS_KEY,
     * SESSION_DATA_KEY and STATUS_CODE_KEY are each used for more than one group.
     */
    private static final String TIME_KEY = "time";
    private static final String EVENT_TYPE_KEY = "eventType";
    private static final String EVENT_ID_KEY = "eventId";
    private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
    private static final String ACTIVE_KEY = "active";
    private static final String STATUS_CODE_KEY = "statusCode";
    private static final String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";
    private static final String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";
    private static final String CALLER_NAME_KEY = "callerName";
    private static final String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";
    private static final String CALL_DISPOSITION_PARAM_KEY = "callDispositionParams";
    private static final String SESSION_DATA_KEY = "sessionData";
    private static final String ACTIONS_KEY = "actions";
    private static final String SESSION_PARAM_KEY = "sessionParams";
    private static final String SDP_KEY = "sdp";
    private static final String REASON_TEXT_CODE_KEY = "reasonText";
    private CallDispositionParams callDispositionParams;
    private CallNotificationParams callNotificationParams;
    private SessionParams sessionParams;
    /**
     * This is the top-level status as an int. SessionParams gets its own statusCode, read as a
     * string from its nested group.
     */
    private int statusCode;
    private String time;
    private String eventType;
    private String eventId;
    private String notificationChannelId;
    /**
     * Kept as the raw string and not parsed to a boolean.
     */
    private String active;

    public IncomingCallNotification(NotificationData notificationData) {
        // Top-level values are read first; statusCode is read as an int and the rest as strings.
        setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
        setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
        setEventId(notificationData.getDataString(EVENT_ID_KEY));
        setNotificationChannelId(notificationData.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
        setActive(notificationData.getDataString(ACTIVE_KEY));
        setTime(notificationData.getDataString(TIME_KEY));
        // Nested values are read with getSubDataString(group, key); for example, the caller name
        // is the callerName entry inside callNotificationParams. The arguments are positional, so
        // their order must match the CallNotificationParams constructor.
        setCallNotificationParams(new CallNotificationParams(
                notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_DISPLAY_NUMBER_KEY),
                notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY),
                notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLEE_DISPLAY_NUMBER_KEY)
        ));
        // sessionData is passed first and actions second.
        setCallDispositionParams(new CallDispositionParams(
                notificationData.getSubDataString(CALL_DISPOSITION_PARAM_KEY, SESSION_DATA_KEY),
                notificationData.getSubDataString(CALL_DISPOSITION_PARAM_KEY, ACTIONS_KEY)
        ));
        // The order here is actions, sessionData, sdp, reasonText, statusCode, so the first two
        // come in the opposite order from CallDispositionParams. Swapping arguments would not fail
        // to compile if the types match, and the values would silently land in the wrong fields.
        setSessionParams(new SessionParams(
                notificationData.getSubDataString(SESSION_PARAM_KEY, ACTIONS_KEY),
                notificationData.getSubDataString(SESSION_PARAM_KEY, SESSION_DATA_KEY),
                notificationData.getSubDataString(SESSION_PARAM_KEY, SDP_KEY),
                notificationData.getSubDataString(SESSION_PARAM_KEY, REASON_TEXT_CODE_KEY),
                notificationData.getSubDataString(SESSION_PARAM_KEY, STATUS_CODE_KEY)
        ));
    }

    public String getActive() {
        return active;
    }

    public CallDispositionParams getCallDispositionParams() {
        return callDispositionParams;
    }

    public CallNotificationParams getCallNotificationParams() {
        return callNotificationParams;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    public SessionParams getSessionParams() {
        return sessionParams;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTime() {
        return time;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setCallDispositionParams(CallDispositionParams callDispositionParams) {
        this.callDispositionParams = callDispositionParams;
    }

    public void setCallNotificationParams(CallNotificationParams callNotificationParams) {
        this.callNotificationParams = callNotificationParams;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setNotificationChannelId(String notificationChannelId) {
        this.notificationChannelId = notificationChannelId;
    }

    public void setSessionParams(SessionParams sessionParams) {
        this.sessionParams = sessionParams;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setTime(String time) {
        this.time = time;
    }


}
