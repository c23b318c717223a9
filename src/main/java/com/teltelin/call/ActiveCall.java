package com.teltelin.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.teltelin.CallHandler;
import com.teltelin.Contact;
import com.teltelin.LooperThread;
import com.teltelin.Observable2;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.call.media.ConnectionType;
import com.teltelin.call.media.MediaChannel;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.NetworkTestConfigurationMessage;
import com.teltelin.comm.message2.ConversationGroupMessage;
import com.teltelin.comm.message2.DisconnectedMessage;
import com.teltelin.comm.message2.HangupMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.config.FeatureFlags;
import com.teltelin.event.EventDispatcher;
import com.teltelin.event.InCallEvent;
import com.teltelin.event.TeltelinEvent;
import com.teltelin.events.MessageListener;
import com.teltelin.logging.Logger;
import com.teltelin.util.MessageQueue;
import com.tortanor.ui.BaseTeltelinActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Random;

/**
 * A call with one peer, from activation to termination. An outgoing call dials when the call
 * manager activates it and waits for the conversation; an incoming one rings until answered. Both
 * are in progress from the server's conversation message and end by hangup or by the server's
 * disconnect. Subclasses carry the media.
 */
public abstract class ActiveCall {
    /** Told to the call processing screen once an outgoing call has dialed or failed to. */
    public static final String ACTION_FINISH_ACTIVITY = "com.teltelin.call.ACTION_FINISH_ACTIVITY";

    private static final Random callIds = new Random();

    protected long callId;
    protected CallType callType = CallType.AUDIO;
    protected TServiceId serviceId;
    protected Contact contact;
    protected AudioManager audioManager;
    protected MediaEngine mediaEngine;
    protected MediaChannel mediaChannel;
    protected VideoFeature videoFeature;
    protected VideoHandler videoHandler;
    protected VideoDisplay videoDisplay;
    protected CallHandler callHandler;
    protected Handler eventDispatcher;
    protected final CallScreenHandler screenController = new CallScreenHandler(this);
    protected int previousAudioMode;
    protected boolean audioModeChanged;
    protected InCallEvent inCallNotification;

    private final CallDirection direction;
    private final UserId userId;
    private final String peerServerId;
    private final ArrayList<CallStateListener> stateListeners = new ArrayList<CallStateListener>();
    private final Observable2<MessageListener<String>> messageNotifier = new Observable2<MessageListener<String>>();
    private final MessageQueue<String> messageQueue = new MessageQueue<String>();
    private CallDirection2 state = CallDirection2.INACTIVE;
    private CallState2 holdState = CallState2.ACTIVE;
    private boolean active = true;
    private boolean answered;
    /** A call screen dialed it (a redial) and shows it: it gets no other screen. */
    private boolean dialedFromScreen;
    private boolean transferring;
    private boolean directAllowed;
    private InetSocketAddress remoteEndpoint;
    private String extraInfo;
    private String userInfo;
    private String number;
    private HangupReason hangupReason;
    private DestinationError disconnectReason = DestinationError.NoError;
    private CallDisconnectReason reducedDisconnectReason = CallDisconnectReason.ctNone;
    private CallMessageDispatcher messageDispatcher;
    private LooperThread handlerThread;
    private Ringtone ringtone;
    private long startTime;
    private long connectTime;
    private long endTime;

    /**
     * Starts the conversation of this call when the server reports it: an outgoing call while
     * dialing, an incoming one once answered.
     */
    private final MessageObserver conversationObserver = new MessageObserver() {
        public void onMessage(Message2 message) {
            ConversationGroupMessage conversation = (ConversationGroupMessage) message;
            if (conversation.getCallId() == callId && (state == CallDirection2.DIALING || (state == CallDirection2.INCOMING && answered))) {
                onConversationNew(conversation);
            }
        }
    };

    protected ActiveCall(CallDirection direction, Contact contact) {
        this(direction, contact.getUserId().getId(), contact.getUserId().getServiceId(), contact, null);
    }

    protected ActiveCall(CallDirection direction, String callerName, TServiceId serviceId, Contact contact, String peerServerId) {
        this.direction = direction;
        this.userId = new UserId(callerName, serviceId);
        this.serviceId = serviceId;
        this.contact = contact;
        this.peerServerId = peerServerId;
    }

    public abstract Class getIncomingCallActivity();

    public abstract Class getCallScreenActivity();

    public abstract boolean isSpeakerphoneOn();

    public abstract void setSpeakerphoneOn(boolean speakerOn);

    public abstract void setMuteOn(boolean mute);

    public abstract boolean isMuteOn();

    public abstract VideoFeature getVideoFeature();

    public abstract void sendVideoConfiguration();

    public abstract void createInCallNotification();

    protected abstract TeltelinEvent createCallEvent();

    protected abstract boolean dialToServer();

    protected abstract boolean isAudioOnlyView();

    protected abstract int getMediaTypeCode();

    protected abstract void changeMediaChannel(MediaChannel channel);

    protected abstract void sendAnswer() throws IOException;

    protected abstract void onPostRing();

    protected abstract void onNetworkTestConfiguration(NetworkTestConfigurationMessage message);

    /**
     * Places this outgoing call. Subclasses check first whether it may be placed; then the call
     * manager makes it the active call, which dials.
     */
    public final boolean dial(BaseTeltelinActivity context) {
        dialedFromScreen = context != null;
        return onDial(context);
    }

    protected boolean onDial(BaseTeltelinActivity context) {
        TeltelinApplication.getInstance().getCallLogManager().activateOutgoingCall(this);
        return true;
    }

    /**
     * Set by the call manager before activate. The call's media work gets a thread of its own.
     */
    public final void setCallHandler(CallHandler handler) {
        callHandler = handler;
        eventDispatcher = handler;
        LooperThread thread = new LooperThread("CallMediaThread");
        thread.start();
        setHandlerThread(thread);
    }

    public void setHandlerThread(LooperThread thread) {
        handlerThread = thread;
    }

    /**
     * Run by the call manager when this becomes the active call: an incoming call starts ringing,
     * an outgoing one gets a call id and dials. A dial that fails ends the call.
     */
    public final void activate() {
        startTime = System.currentTimeMillis();
        messageDispatcher = new CallMessageDispatcher(callHandler, TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher());
        messageDispatcher.subscribe(MessageType.CONVERSATION_GROUP, conversationObserver);
        messageDispatcher.subscribe(MessageType.CONVERSATION_GROUP_2, conversationObserver);
        if (direction == CallDirection.INCOMING) {
            setState(CallDirection2.INCOMING);
            return;
        }
        callId = callIds.nextInt(Integer.MAX_VALUE - 1) + 1;
        setState(CallDirection2.DIALING);
        Context context = TeltelinApplication.getInstance().getAppContext();
        if (preDialToServer() && dialToServer() && postDialToServer()) {
            if (!dialedFromScreen) {
                openCallScreen(context);
            }
        } else {
            Logger.warn("ActiveCall:activate dialing failed " + this);
            hangup(HangupReason.NetworkError, DestinationError.NoError);
        }
        context.sendBroadcast(new Intent(ACTION_FINISH_ACTIVITY));
    }

    /**
     * A call is only dialed while connected to the server.
     */
    protected boolean preDialToServer() {
        if (!TeltelinApplication.getInstance().getConnectionManager().isConnected()) {
            Logger.warn("ActiveCall:preDialToServer not connected");
            return false;
        }
        createInCallNotification();
        return true;
    }

    /**
     * True while the call still waits for the conversation.
     */
    protected boolean postDialToServer() {
        return state == CallDirection2.DIALING;
    }

    /**
     * The server's ringing of an incoming call: takes the call id and rings.
     */
    public void onNearEndRinging(NearEndGroupMessage message) {
        callId = message.getCallId();
        createInCallNotification();
        startRingtone();
        onPostRing();
        openCallScreen(TeltelinApplication.getInstance().getAppContext());
    }

    /**
     * Opens this call's screen: the incoming screen while it rings unanswered, else the call
     * screen.
     */
    public final void openCallScreen(Context context) {
        Class screen = state == CallDirection2.INCOMING && !answered ? getIncomingCallActivity() : getCallScreenActivity();
        Intent intent = new Intent(context, screen);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public final void answer() {
        stopRingtone();
        if (onAnswer()) {
            try {
                sendAnswer();
            } catch (IOException e) {
                Logger.error("ActiveCall:answer failed to send the answer " + e);
                hangup(HangupReason.NetworkError, DestinationError.NoError);
            }
        }
    }

    /**
     * Answers with the number the call was reached on, when one is given.
     */
    public final void answer(String phoneNumber) {
        if (phoneNumber != null && phoneNumber.length() > 0) {
            number = phoneNumber;
        }
        answer();
    }

    /**
     * Only a ringing call that was not answered yet is answered.
     */
    protected boolean onAnswer() {
        if (state != CallDirection2.INCOMING || answered) {
            return false;
        }
        answered = true;
        return true;
    }

    protected void onConversationNew(ConversationGroupMessage message) {
        connectTime = System.currentTimeMillis();
        setState(CallDirection2.IN_PROGRESS);
        ConnectionType type = directAllowed && remoteEndpoint != null ? ConnectionType.DIRECT : ConnectionType.SERVER_UDP;
        MediaChannel channel = new MediaChannel(type, remoteEndpoint);
        changeMediaChannel(channel);
        mediaChannel = channel;
    }

    /**
     * The server ended this call.
     */
    public final void onDisconnected(DisconnectedMessage message) {
        if (message.getCallId() != callId || state == CallDirection2.TERMINATED) {
            return;
        }
        hangupReason = HangupReason.RemoteHangup;
        disconnectReason = message.getReason();
        reducedDisconnectReason = message.getReducedReason();
        terminate();
    }

    /**
     * Ends the call. The server is told when this side ends it; a remote or network end is only
     * taken here.
     */
    public final void hangup(HangupReason reason, DestinationError error) {
        if (state == CallDirection2.TERMINATED) {
            return;
        }
        hangupReason = reason;
        disconnectReason = error;
        if (reason == HangupReason.SelfHangup || reason == HangupReason.ApplicationExit) {
            try {
                TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(new HangupMessage(callId, error));
            } catch (IOException e) {
                Logger.warn("ActiveCall:hangup failed to send the hangup " + e);
            }
        }
        terminate();
    }

    /**
     * Media is stopped and the call's history event added while the state is still the last one
     * (a call that was never active, such as a call push's, is logged by its screen), then the
     * state becomes TERMINATED, which releases the call from the call manager, and then the audio
     * is released.
     */
    private void terminate() {
        endTime = System.currentTimeMillis();
        stopRingtone();
        disconnectTransport();
        stopMediaEngine();
        EventDispatcher events = TeltelinApplication.getInstance().getProfileManager();
        if (active) {
            events.addEvent(createCallEvent());
        }
        if (inCallNotification != null) {
            events.removeNotification(inCallNotification);
            inCallNotification = null;
        }
        setState(CallDirection2.TERMINATED);
        releaseAudio();
    }

    protected void disconnectTransport() {
        if (messageDispatcher != null) {
            messageDispatcher.unsubscribe(MessageType.CONVERSATION_GROUP, conversationObserver);
            messageDispatcher.unsubscribe(MessageType.CONVERSATION_GROUP_2, conversationObserver);
        }
        mediaChannel = null;
    }

    protected void stopMediaEngine() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    public void releaseAudio() {
        stopRingtone();
    }

    /**
     * Plays the default ringtone, if the device has one.
     */
    public final synchronized void startRingtone() {
        if (ringtone == null) {
            Context context = TeltelinApplication.getInstance().getAppContext();
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
        }
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
    }

    public final synchronized void stopRingtone() {
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    /**
     * Runs inline on the call thread, or before the call has one; otherwise it is posted there.
     */
    protected final void runOnCallThread(Runnable runnable) {
        if (callHandler == null || Looper.myLooper() == callHandler.getLooper()) {
            runnable.run();
        } else {
            callHandler.post(runnable);
        }
    }

    /**
     * Listeners are told in the order they were added, on the thread that changed the state.
     */
    protected final void setState(CallDirection2 newState) {
        ArrayList<CallStateListener> listeners;
        synchronized (stateListeners) {
            if (state == newState) {
                return;
            }
            state = newState;
            listeners = new ArrayList<CallStateListener>(stateListeners);
        }
        Logger.info("ActiveCall:setState " + newState + " " + this);
        for (CallStateListener listener : listeners) {
            listener.onCallStateChanged(this, newState);
        }
    }

    public final void addStateListener(CallStateListener listener) {
        synchronized (stateListeners) {
            if (!stateListeners.contains(listener)) {
                stateListeners.add(listener);
            }
        }
    }

    public final void removeStateListener(CallStateListener listener) {
        synchronized (stateListeners) {
            stateListeners.remove(listener);
        }
    }

    public final CallDirection2 getState() {
        return state;
    }

    /** Whether the call is on hold, as the call screen last set it from the participants. */
    public final CallState2 getHoldState() {
        return holdState;
    }

    public final void setHoldState(CallState2 holdState) {
        this.holdState = holdState;
    }

    public final CallDirection getDirection() {
        return direction;
    }

    public final CallType getCallType() {
        return callType;
    }

    public final long getCallId() {
        return callId;
    }

    /** The server's id of a call known before it rings here (a call push). */
    public final void setCallId(long callId) {
        this.callId = callId;
    }

    public final UserId getUserId() {
        return userId;
    }

    public final TServiceId getServiceId() {
        return serviceId;
    }

    public final Contact getContact() {
        return contact;
    }

    public final String getPeerServerId() {
        return peerServerId;
    }

    public final String getNumber() {
        return number;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean wasAnswered() {
        return answered;
    }

    /** True once the conversation started. */
    public final boolean wasEstablished() {
        return connectTime != 0;
    }

    /** True when the server moved this call elsewhere, which ends it here. */
    public final boolean isTransferring() {
        return transferring;
    }

    public final void setTransferring(boolean transferring) {
        this.transferring = transferring;
    }

    /** The details the server gave of the caller, or null. */
    public final String getCallerDetails() {
        return extraInfo;
    }

    public final void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public final String getUserInfo() {
        return userInfo;
    }

    public final void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public final boolean isDirectAllowed() {
        return directAllowed;
    }

    protected final void setDirectAllowed(boolean directAllowed) {
        this.directAllowed = directAllowed;
    }

    public final InetSocketAddress getRemoteEndpoint() {
        return remoteEndpoint;
    }

    protected final void setRemoteEndpoint(InetSocketAddress remoteEndpoint) {
        this.remoteEndpoint = remoteEndpoint;
    }

    protected final boolean isStatisticsEnabled() {
        return FeatureFlags.isEnabled("featureEnable_callStatistics");
    }

    public final HangupReason getHangupReason() {
        return hangupReason;
    }

    public final DestinationError getDisconnectReason() {
        return disconnectReason;
    }

    public final CallDisconnectReason getReducedDisconnectReason() {
        return reducedDisconnectReason;
    }

    /** True when the server ended the call because the far side is in another call. */
    public final boolean isFarSideBusy() {
        return reducedDisconnectReason == CallDisconnectReason.ctUserInActiveCall;
    }

    /** The listeners of the texts shown on the call's screen. */
    public final Observable2<MessageListener<String>> getMessageNotifier() {
        return messageNotifier;
    }

    /** The texts waiting to be shown on the call's screen. */
    public final MessageQueue<String> getMessageQueue() {
        return messageQueue;
    }

    public final CallScreenHandler getScreenHandler() {
        return screenController;
    }

    public final VideoManager getVideoManager() {
        VideoFeature feature = getVideoFeature();
        return feature == null ? null : new VideoManager(feature);
    }

    public final long getStartTime() {
        return startTime;
    }

    /** Milliseconds in conversation: until the end, or until now while in progress. */
    public final long getDuration() {
        if (connectTime == 0) {
            return 0;
        }
        return (endTime == 0 ? System.currentTimeMillis() : endTime) - connectTime;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [callId=" + callId + ", userId=" + userId + ", direction=" + direction + ", state=" + state + ", type=" + callType + "]";
    }
}
