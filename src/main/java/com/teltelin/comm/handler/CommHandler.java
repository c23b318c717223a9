/*
 * Process-wide singleton that subscribes one observer to the connection's message dispatcher and
 * turns incoming messages into app updates. Typing indications go to registered TypingListeners.
 * Chat acks and delivery reports update message status in the message manager. Incoming chats are
 * acknowledged to the server before they are delivered. register must run once the application's
 * connection manager is reachable. destroy unregisters if needed, destroys the CommManager and
 * clears the singleton, so a later getInstance builds a fresh handler; outgoing chats and status
 * go out through CommManager.
 */
package com.teltelin.comm.handler;

import android.content.Context;
import android.util.Log;

import com.teltelin.Buddy;
import com.teltelin.TeltelinApplication;
import com.teltelin.IncomingChatDelivery;
import com.teltelin.MessageStatus;
import com.teltelin.OnlineStatus;
import com.teltelin.Service2;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.VideoConferenceMessages;
import com.teltelin.comm.message.AddUserFailedMessage;
import com.teltelin.comm.message.AddUserSuccessMessage;
import com.teltelin.comm.message.AuthenticationRequestMessage;
import com.teltelin.comm.message.ChatAckByMsMessage;
import com.teltelin.comm.message.ChatAckNewMessage;
import com.teltelin.comm.message.ChatAckStatus;
import com.teltelin.comm.message.ChatDeliveryReportMessage;
import com.teltelin.comm.message.IncomingChatMessage;
import com.teltelin.comm.message.IncomingChatNewMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageDispatcher;
import com.teltelin.comm.message.MessageListener;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.OutgoingMessage;
import com.teltelin.comm.message.SearchResultMessage;
import com.teltelin.comm.message.TypingIndicationMessage;
import com.teltelin.core.DispatchCallback;
import com.teltelin.core.TypingInfo;
import com.teltelin.logging.LogSink;
import com.teltelin.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommHandler {
    /**
     * Built from a single byte with value 1, decoded with the platform default charset.
     */
    public static final String SEPARATOR = new String(new byte[]{1});
    /**
     * Guards creation of the singleton in getInstance.
     */
    static final Object lock = new Object();
    static final LogSink log = Logger.Logger;
    /**
     * Set by getInstance and cleared by destroy; isCreated reports whether it is set.
     */
    private static CommHandler instance = null;
    /**
     * Appended to by the observer for each SEARCH_RESULT message, in arrival order.
     */
    ArrayList<String> searchResults;
    Object searchLock;
    private UserId userId;
    private String pendingText;
    private ArrayList<Service2> pendingMessages;
    private CommManager dispatcher;
    private MessageObserver dispatchListener;

    /**
     * Copy-on-write so fireTypingListeners can iterate while other threads add or remove listeners
     * without ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<TypingListener> listeners;
    private volatile CommEventListener searchListener;
    private volatile CommEventListener callListener;

    private volatile CommObserver typingHandler;
    private volatile CommStateListener ackHandler;
    private volatile CommDispatchListener messageHandler;
    private CommCallback presenceListener;
    /**
     * Tracks whether register has run, so destroy only unregisters after a subscription.
     */
    private boolean registered;
    private boolean enabled;
    private Context context;

    private CommHandler() {

        pendingText = "";
        pendingMessages = new ArrayList<>();
        dispatcher = null;
        listeners = new CopyOnWriteArrayList<TypingListener>();
        searchListener = null;
        callListener = null;
        typingHandler = null;
        ackHandler = null;
        messageHandler = null;
        presenceListener = null;

        searchResults = new ArrayList<String>();
        searchLock = new Object();
        registered = false;
        // Defaults to true; this class only reads and writes it through getEnabled and setEnabled.
        enabled = true;
        // Replaces the null set above with the CommManager singleton, which carries outgoing
        // traffic and is destroyed together with this handler.
        dispatcher = CommManager.getInstance();

        // One observer handles every type register subscribes. Types with no case below, such as
        // CALL_STATE, SERVICE_UPDATE, CONTACT_UPDATE or SET_PRIVACY_SETTINGS, match nothing in the
        // switch and are ignored.
        dispatchListener = new MessageObserver() {
            @Override
            public final void onMessage(final Message2 message) {
                // Each case casts to the concrete class for its type, so a message whose getType
                // disagrees with its class throws ClassCastException.
                switch (message.getType()) {
                    case SEARCH_RESULT:
                        // Results pile up in searchResults until a SEARCH_ENDED message triggers
                        // onSearchEnded.
                        searchResults.add(((SearchResultMessage) message).getResult());
                        break;
                    case SEARCH_ENDED:
                        onSearchEnded();
                        break;
                    case TYPING_INDICATION:
                        Logger.Logger.info("Typing!!!!!!!!!!!!");
                        fireTypingListeners(((TypingIndicationMessage) message).getTypingInfo());
                        break;
                    case ADD_USER_FAILED:
                        AddUserFailedMessage addUserFailedMessage = (AddUserFailedMessage) message;
                        addUserFailedMessage.getUserId();
                        addUserFailedMessage.getReason();
                        onAddUserFinished();
                        break;
                    case INCOMING_CHAT:
                        // Both chat formats end up in fireIncomingIM with the same TypingInfo, so
                        // acking and delivery are identical for them.
                        fireIncomingIM(((IncomingChatMessage) message).getChatInfo());
                        break;
                    case INCOMING_CHAT_NEW:
                        fireIncomingIM(((IncomingChatNewMessage) message).getChatInfo());
                        break;
                    case CHAT_MESSAGE_ACK_BY_MS:
                        ChatAckByMsMessage chatAckByMsMessage = (ChatAckByMsMessage) message;
                        String messageId = chatAckByMsMessage.getMessageId();
                        ChatAckStatus chatAckStatus = chatAckByMsMessage.getStatus();
                        // An OK server ack marks the message SENT_TO_SERVER; any other status
                        // marks it FAILED and passes that status along.
                        if (chatAckStatus == ChatAckStatus.OK) {
                            TeltelinApplication.getInstance().getMessageManager().updateStatus(messageId, MessageStatus.SENT_TO_SERVER);
                        } else {
                            TeltelinApplication.getInstance().getMessageManager().updateStatus(messageId, MessageStatus.FAILED, chatAckStatus);
                        }
                        break;
                    case CHAT_MESSAGE_DELIVERY_REPORT:
                        ChatDeliveryReportMessage chatDeliveryReportMessage = (ChatDeliveryReportMessage) message;
                        String chatReportMsgId = chatDeliveryReportMessage.getMessageId();
                        UserId userId = chatDeliveryReportMessage.getUserId();
                        ChatAckStatus reportChatAckStatus = chatDeliveryReportMessage.getStatus();
                        // OK maps to DELIVERED, MESSAGE_SENT_BY_SMS to DELIVERED_BY_SMS, and
                        // anything else to FAILED with the status kept. For example,
                        // USER_IS_BLOCKED gives FAILED plus a warning log.
                        if (reportChatAckStatus == ChatAckStatus.OK) {
                            TeltelinApplication.getInstance().getMessageManager().updateStatus(chatReportMsgId, MessageStatus.DELIVERED);
                        } else if (reportChatAckStatus == ChatAckStatus.MESSAGE_SENT_BY_SMS) {
                            TeltelinApplication.getInstance().getMessageManager().updateStatus(chatReportMsgId, MessageStatus.DELIVERED_BY_SMS);
                        } else {
                            TeltelinApplication.getInstance().getMessageManager().updateStatus(chatReportMsgId, MessageStatus.FAILED, reportChatAckStatus);
                            Logger.Logger.warn("fireIncomingDeliveryreport chatAckStatues=" + reportChatAckStatus);
                        }
                        break;
                    case ADD_USER_SUCCESS:
                        AddUserSuccessMessage addUserSuccessMessage = (AddUserSuccessMessage) message;
                        addUserSuccessMessage.getUserId();
                        onAddUserFinished();
                        break;

                    case AUTHENTICATION_REQUEST:
                        AuthenticationRequestMessage authenticationRequestMessage = (AuthenticationRequestMessage) message;
                        handleAuthentication(authenticationRequestMessage);
                        break;
                }
            }
        };

        dispatcher.setCallback(new DispatchCallback() {
        });

    }

    /**
     * Double-checked creation under lock. The constructor calls CommManager.getInstance, so the
     * first call here also obtains that singleton and installs its callback.
     */
    public static CommHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CommHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Subscribes the same observer to fifteen message types. The list must stay in step with
     * unregister, so that destroy removes every subscription made here.
     */
    public final void register() {
        log.info("Registering for Message dispatcher");
        MessageDispatcher messageDispatcher = TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher();
        messageDispatcher.addObserver(MessageType.SEARCH_RESULT, dispatchListener);
        messageDispatcher.addObserver(MessageType.SEARCH_ENDED, dispatchListener);
        messageDispatcher.addObserver(MessageType.CALL_STATE, dispatchListener);
        messageDispatcher.addObserver(MessageType.TYPING_INDICATION, dispatchListener);
        messageDispatcher.addObserver(MessageType.ADD_USER_FAILED, dispatchListener);
        messageDispatcher.addObserver(MessageType.INCOMING_CHAT, dispatchListener);
        messageDispatcher.addObserver(MessageType.INCOMING_CHAT_NEW, dispatchListener);
        messageDispatcher.addObserver(MessageType.CHAT_MESSAGE_ACK_BY_MS, dispatchListener);
        messageDispatcher.addObserver(MessageType.CHAT_MESSAGE_DELIVERY_REPORT, dispatchListener);
        messageDispatcher.addObserver(MessageType.ADD_USER_SUCCESS, dispatchListener);
        messageDispatcher.addObserver(MessageType.SERVICE_UPDATE_SUCCESS, dispatchListener);
        messageDispatcher.addObserver(MessageType.AUTHENTICATION_REQUEST, dispatchListener);

        messageDispatcher.addObserver(MessageType.SERVICE_UPDATE, dispatchListener);
        messageDispatcher.addObserver(MessageType.CONTACT_UPDATE, dispatchListener);
        messageDispatcher.addObserver(MessageType.SET_PRIVACY_SETTINGS, dispatchListener);

        registered = true;
    }

    /**
     * Mirrors register type for type; any type added there must be removed here too.
     */
    public final void unregister() {
        log.info("UnRegistering for Message dispatcher");
        MessageDispatcher messageDispatcher = TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher();
        messageDispatcher.removeObserver(MessageType.SEARCH_RESULT, dispatchListener);
        messageDispatcher.removeObserver(MessageType.SEARCH_ENDED, dispatchListener);
        messageDispatcher.removeObserver(MessageType.CALL_STATE, dispatchListener);
        messageDispatcher.removeObserver(MessageType.TYPING_INDICATION, dispatchListener);
        messageDispatcher.removeObserver(MessageType.ADD_USER_FAILED, dispatchListener);
        messageDispatcher.removeObserver(MessageType.INCOMING_CHAT, dispatchListener);
        messageDispatcher.removeObserver(MessageType.INCOMING_CHAT_NEW, dispatchListener);
        messageDispatcher.removeObserver(MessageType.CHAT_MESSAGE_ACK_BY_MS, dispatchListener);
        messageDispatcher.removeObserver(MessageType.CHAT_MESSAGE_DELIVERY_REPORT, dispatchListener);
        messageDispatcher.removeObserver(MessageType.ADD_USER_SUCCESS, dispatchListener);
        messageDispatcher.removeObserver(MessageType.SERVICE_UPDATE_SUCCESS, dispatchListener);
        messageDispatcher.removeObserver(MessageType.AUTHENTICATION_REQUEST, dispatchListener);

        messageDispatcher.removeObserver(MessageType.SERVICE_UPDATE, dispatchListener);
        messageDispatcher.removeObserver(MessageType.CONTACT_UPDATE, dispatchListener);
        messageDispatcher.removeObserver(MessageType.SET_PRIVACY_SETTINGS, dispatchListener);

        registered = false;
    }

    protected final void onSearchEnded() {
        if (messageHandler != null) {
            CommDispatchListener handler = messageHandler;
        }
    }

    protected final void onAddUserFinished() {
        if (typingHandler != null) {
            CommObserver observer = typingHandler;
        }
    }

    protected final void handleAuthentication(AuthenticationRequestMessage authenticationRequestMessage) {
        if (ackHandler != null) {
            CommStateListener listener = ackHandler;
            authenticationRequestMessage.getLogin();
            authenticationRequestMessage.getToken();
        }
    }

    /**
     * The contains check keeps each listener in the list at most once.
     */
    public final void addListener(TypingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(TypingListener listener) {
        listeners.remove(listener);
    }

    protected final void fireTypingListeners(TypingInfo typingInfo) {
        Logger.Logger.debug("fireIncomingTIListener+");
        // Only a typingState of exactly 1 counts as typing; 0 or any other value reports false.
        boolean isTyping = (typingInfo.typingState == 0x01);
        UserId userId = typingInfo.userId;

        // Listeners run on the calling thread in registration order. The loop walks a snapshot, so
        // listeners added or removed during it only take effect on the next indication.
        for (TypingListener usersTypingMessage : listeners) {
            usersTypingMessage.onTypingChanged(userId, isTyping);
            Logger.Logger.info("fireChatTypingNotification listener.notifyUserIsTyping ");
        }
    }

    /**
     * Sends an ack for the received chat first. Delivery to the app happens only inside the
     * listener attached to that ack, when the ack message invokes it.
     */
    protected final void fireIncomingIM(final TypingInfo typingInfo) {
        Logger.Logger.debug("fireIncomingIMListener+  Time= " + typingInfo.time.toString());
        final Buddy buddy = new Buddy(typingInfo.userId);
        final ChatAckNewMessage message = new ChatAckNewMessage(typingInfo);

        message.setListener(new MessageListener() {
            @Override
            public void onMessage(Message2 message) {
                Logger.Logger.debug("CommHandler.fireIncomingIMListener onMessageSent (ACK sent)");

                // Texts that start with the video-conference marker become a protocol message fed
                // to the connection's observer instead of being stored as chat; if create returns
                // null the text is dropped.
                if (typingInfo.text.startsWith(VideoConferenceMessages.MARKER)) {
                    Logger.Logger.debug("Video Conference magic chat message received");
                    Message2 newMessage = VideoConferenceMessages.create(typingInfo.userId, typingInfo.text);

                    if (newMessage != null) {
                        MessageObserver observer = TeltelinApplication.getInstance().getConnectionManager().getMessageObserver();
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            observer.onMessage(newMessage);
                        } catch (IOException e) {
                            Logger.Logger.error("CommHandler:fireIncomingIMListener Exception while sending the Video Conference message");
                            e.printStackTrace();
                        }
                    }
                } else {
                    TServiceId serviceId = typingInfo.userId.getServiceId();
                    Service2 service = TeltelinApplication.getInstance().getGroupManager().getService(serviceId);
                    // With no service for the sender's service id, the chat is dropped. Because of
                    // the early return, this listener also stays attached to the ack.
                    if (service == null) {
                        return;
                    }
                    Logger.Logger.debug("CommHandler.fireIncomingIMListener onMessageSent Service found");
                    final IncomingChatDelivery delivery = new IncomingChatDelivery(buddy, service, typingInfo);
                    TeltelinApplication.getInstance().getMessageManager().deliverIncoming(typingInfo.userId, delivery);
                }
                // Detaches itself after one delivery, so the chat is not delivered twice if the
                // ack invokes its listeners again.
                message.removeListener(this);
            }
        });

        try {
            if (false) {
                throw (IOException) null;
            }
            Logger.Logger.debug("CommHandler:fireIncomingIMListener Sending Ack");
            // The ack is wrapped in an OutgoingMessage and sent as a status packet through the
            // connection manager's CommManager.
            TeltelinApplication.getInstance().getConnectionManager().getCommManager().sendStatusPacket(new OutgoingMessage(message));
        } catch (IOException e) {
            Logger.Logger.error("CommHandler:fireIncomingIMListener Exception while sending the Chat message ACK");
            e.printStackTrace();
        }
    }

    /**
     * Hands the chat to CommManager.sendIM and returns true whatever the outcome.
     */
    public final boolean enqueueMessage(TypingInfo typingInfo) {
        dispatcher.sendIM(typingInfo);
        return true;
    }

    /**
     * Forwards the same TypingInfo to CommManager.sendAckOnImReceived.
     */
    public final void dequeueMessage(TypingInfo typingInfo) {
        dispatcher.sendAckOnImReceived(typingInfo);
    }

    public static boolean isCreated() {
        return instance != null;
    }

    /**
     * Callers still holding this object afterwards keep a reference to a destroyed CommManager;
     * getInstance then builds a new handler.
     */
    public final void destroy() {
        // The stack trace of a fresh Throwable records who called destroy.
        log.debug("DESTROYING CommHandler, stack trace: " + Log.getStackTraceString(new Throwable()));

        if (registered) {
            unregister();
        }

        dispatcher.destroy();
        instance = null;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public final void setUserId(UserId userId) {
        this.userId = userId;
    }

    public final UserId getUserId() {
        return this.userId;
    }

    public final boolean hasUserId() {
        return this.userId != null;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean state) {
        this.enabled = state;
    }

    public final void flushQueue() {
        this.dispatcher.markReady();
    }

    /**
     * Uses the static CommManager.sendStatusPacket rather than the dispatcher instance held here.
     */
    public final void dispatch(OnlineStatus status) {
        CommManager.sendStatusPacket(status);
    }
}
