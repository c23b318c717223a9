/*
 * Dispatches a batch of incoming events to the chat, group, events and call services by each
 * event's type, then reports success to the caller's listener. One lazily created instance is
 * shared through getInstance(). Each event is cast to the class its type implies, so an event
 * object must match the type it reports. FETCH_PENDING_MESSAGES and INCOMING_CALL both return at
 * once, which skips the later events in the batch and the final success callback.
 */
package com.ixroto.kandy.core.common;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.websocket.KandyWebSocketConnectionManager;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.chat.model.messages.KandyMessage;
import com.ixroto.kandy.providers.kandy.services.KandyChatCoreService;
import com.ixroto.kandy.providers.kandy.services.KandyEventsCoreService;
import com.ixroto.kandy.providers.kandy.services.KandyGroupCoreService;
import com.ixroto.kandy.providers.route.services.RouteCallCoreService;

import java.util.ArrayList;

public class KandyEventsHandler implements IKandyEventHandler {

	private static final String TAG = KandyEventsHandler.class.getSimpleName();

	private static KandyEventsHandler sInstance = null;

	private KandyEventsHandler() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * Creates the instance on first use. The method is synchronized, so concurrent first calls
	 * still create only one instance.
	 */
	public static synchronized KandyEventsHandler getInstance() {
		if (sInstance == null) {
			sInstance = new KandyEventsHandler();
		}

		return sInstance;
	}

	@Override
	public void handleEvent(ArrayList<IKandyEvent> événements,
			KandyResponseListener kandyRequestListener) {

		KandyLog.d(TAG, "handleEvent: events: " + événements);
		// The services are looked up once per batch and cast to their concrete classes. If routing
		// returns a different implementation, the cast throws ClassCastException before any event
		// is handled.
		KandyChatCoreService kandyChatServiceImpl = (KandyChatCoreService) KandyCore.getInstance().getRouting()
				.getChatService();
		KandyGroupCoreService kandyGroupCoreService = (KandyGroupCoreService) KandyCore.getInstance().getRouting()
				.getGroupChatService();
		KandyEventsCoreService kandyEventsServiceImpl = (KandyEventsCoreService) KandyCore.getInstance().getRouting()
				.getEventsService();
		RouteCallCoreService kandyCallCoreService = (RouteCallCoreService) KandyCore.getInstance().getRouting()
				.getCallService();

		for (IKandyEvent event : événements) {
			switch (event.getEventType()) {
			// Marked as received, and the loop moves on to the rest of the batch.
			case UNKNOWN:
				event.markAsReceived(null);
				break;
			case FETCH_PENDING_MESSAGES:
				// Triggers the pending-events observers and returns. Events after this one in the
				// list are not dispatched, and the listener is not told of success here.
				kandyEventsServiceImpl.triggerPendingEventsObservers(null);
				return;
			case MISSED_CALL:
				kandyCallCoreService.onMissedCall((KandyMissedCallMessage) event);
				break;
			case WAITING_VOICE_MAIL:
				kandyCallCoreService.onWaitingVoiceMailCall((KandyWaitingVoiceMailMessage) event);
				break;
			case CHAT_MESSAGE:
			case GROUP_CHAT_MESSAGE:
				kandyChatServiceImpl.handleReceivedMessage((KandyMessage) event);
				break;
			case CHAT_MESSAGE_DELIVERED:
				kandyChatServiceImpl.onChatDelivered((KandyDeliveryAck) event);
				break;
			case GROUP_CHAT_GROUP_INVITE_MESSAGE:
				kandyGroupCoreService.onParticipantJoined((IKandyGroupParticipantJoined) event);
				break;
			case GROUP_CHAT_GROUP_BOOT_MESSAGE:
				kandyGroupCoreService.onParticipantKicked((IKandyGroupParticipantKicked) event);
				break;
			case GROUP_CHAT_GROUP_DESTROYED_MESSAGE:
				kandyGroupCoreService.onGroupDestroyed((IKandyGroupDestroyed) event);
				break;
			case GROUP_CHAT_GROUP_LEAVE_MESSAGE:
				kandyGroupCoreService.onParticipantLeft((IKandyGroupParticipantLeft) event);
				break;
			case GROUP_CHAT_GROUP_UPDATE_MESSAGE:
				kandyGroupCoreService.onGroupUpdated((IKandyGroupUpdated) event);
				break;
			case PONG:
				// A pong only tells the WebSocket watchdog that its ping was answered; nothing
				// else is done with the event.
				KandyWebSocketConnectionManager.getInstance().getWatchdog().onPingReply();
				break;
			case INCOMING_CALL:
				// The request listener is handed to the call service along with the call message.
				// The return keeps the listener from also receiving onRequestSucceded below, and
				// it drops any later events in the list.
				kandyCallCoreService.handleReceivedNotification((KandyIncomingCallMessage) event, kandyRequestListener);
				return;
			// Of the enum constants, only PING has no case above. A ping event therefore ends up
			// here and is logged as an error, and the loop continues.
			default:
				KandyLog.e(TAG, "handleEvent: should be handled. somthing went wrong for event type: " + event.getEventType());
				break;

			}
		}
		// Reached after the whole list is handled with no early return, including when the list is
		// empty. The listener is optional.
		if(kandyRequestListener != null)
			kandyRequestListener.onRequestSucceded();
	}


}
