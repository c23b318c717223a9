package com.ixroto.kandy.wrapper.services.chats;

import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.ArrayList;
import java.util.UUID;

public class KandyChatService implements IKandyChatService {
	
	/**
	 * Chat and media calls go to the core chat service. Acknowledging and pulling events go to the
	 * core events service instead.
	 */
	private static final String TAG = KandyChatService.class.getSimpleName();
	private static KandyChatService sInstance = null;

	/**
	 * This Constructor is intentionally private since only one instance of this
	 * should exist
	 */
	private KandyChatService() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	public synchronized static KandyChatService getInstance() {
		if (sInstance == null) {
			sInstance = new KandyChatService();
		}
		return sInstance;
	}


// ---------------------------------------Methods implementations------------------------------------

	@Override
	public void cancelMediaTransfer(IKandyMessage message, KandyResponseCancelListener listener) {
		KandyCore.getInstance().getRouting().getChatService().cancelMediaTransfer(message, listener);
	}


	@Override
	public void downloadMedia(IKandyMessage message, KandyResponseProgressListener progressListener) {
		// Always passes true for the core flag; callers of this method cannot choose another
		// value.
		KandyCore.getInstance().getRouting().getChatService().downloadMedia(message, true, progressListener);
	}


	@Override
	public void downloadMediaThumbnail(IKandyMessage message, KandyThumbnailSize thumbnailSize,
									   KandyResponseProgressListener progressListener) {
		KandyCore.getInstance().getRouting().getChatService().downloadMediaThumbnail(message, thumbnailSize, progressListener);
	}


	@Override
	public KandyChatSettings getSettings() {
		return KandyCore.getInstance().getRouting().getChatService().getSettings();
	}


	/**
	 * Use this method to mark the receiving of a specific event
	 *
	 * @param event to be marked as received
	 * @param listener
	 */
	@Override
	public void markAsReceived(IKandyEvent event, KandyResponseListener listener) {
		// The listener must not be null. It is invoked directly on a null event with code 400,
		// with no null check.
		if (event == null) {
			KandyLog.e(TAG, "markAsReceived:  invalid event (null)");
			listener.onRequestFailed(400, "invalid event (null)");
		} else {
			KandyCore.getInstance().getRouting().getEventsService().ackEvent(event.getUUID(), listener);
		}
	}

	
	
	/**
	 * Use this method to mark the receiving of a list of events
	 *
	 * @param events list to be marked as received
	 * @param listener
	 */
	@Override
	public void markAsReceived(ArrayList<IKandyEvent> events, KandyResponseListener listener) {
		// A null or empty list fails with 400 and sends nothing. As above, the listener is called
		// without a null check.
		if (events == null || events.isEmpty()) {
			KandyLog.e(TAG, "markAsReceived: invalid events ");
			listener.onRequestFailed(400, "invalid events");
		} else {
			// Only each event's UUID is sent, in list order. The capacity matches the event count
			// so the list never has to grow.
			ArrayList<UUID> list = new ArrayList<UUID>(events.size());
			for (IKandyEvent event : events) {
				list.add(event.getUUID());
			}
			KandyCore.getInstance().getRouting().getEventsService().ackEvents(list, listener);
		}
	}
	
	
	
	/**
	 * Sends an events request to the server and notifies the listeners on any
	 * events received
	 * 
	 * @param responseListener
	 *            an optional KandyResponseListener that receives a
	 *            notification once the request completes. A NULL
	 *            KandyResponseListener means no notification will be sent
	 */
	@Override
	public void pullEvents(KandyResponseListener responseListener) {
		// Unlike markAsReceived, this method accepts a null listener, which means no completion
		// notice is sent.
		KandyCore.getInstance().getRouting().getEventsService().triggerPendingEventsObservers(responseListener);
	}


	@Override
	public void registerNotificationListener(KandyChatServiceNotificationListener listener) {
		KandyCore.getInstance().getRouting().getChatService().registerNotificationListener(listener);
	}


	@Override
	public void sendChat(KandyChatMessage kandyChatMessage, KandyResponseListener responseListener) {
		KandyCore.getInstance().getRouting().getChatService().sendChat(kandyChatMessage, responseListener);
	}


	@Override
	public void sendSMS(KandySMSMessage message, KandyResponseListener responseListener) {
		KandyCore.getInstance().getRouting().getChatService().sendSMS(message, responseListener);
	}


	@Override
	public void unregisterNotificationListener(KandyChatServiceNotificationListener listener) {
		KandyCore.getInstance().getRouting().getChatService().unregisterNotificationListener(listener);
	}


}
