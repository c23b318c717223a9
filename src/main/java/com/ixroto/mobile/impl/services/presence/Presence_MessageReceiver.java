/*
 * Turns notifications from the presence topic into listener calls. On every notification it asks
 * PresenceService for the current listener and delivers nothing while none is set. For
 * presenceWatcher events it builds a Presence with a mapped state; for presenceListener events it
 * collects the contact list and picks the matching start or stop callback. State changes go out
 * through dispatchNotification, watch outcomes through dispatchCallback.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles two eventType values on its topic: "presenceWatcher" carries one contact's new state,
 * and "presenceListener" reports the result of a start or stop watch.
 */
public class Presence_MessageReceiver extends MessageReceiver
{
	/**
	 * Keys inside the presenceWatcherNotificationParams object of a presenceWatcher notification,
	 * read via getSubDataString.
	 */
	private static final String presenceWatcherSubDataMainKey	= "presenceWatcherNotificationParams";
	private static final String presenceWatcherSubDataName		= "name";
	private static final String presenceWatcherSubDataActivity	= "activity";
	private static final String presenceWatcherSubDataStatus	= "status";
	private static final String presenceWatcherSubDataNote		= "note";

	private static final String				TAG						= "PresenceMessageReceiver";

	private PresenceApplicationListener 	presenceApplicationListener;
	private PresenceServiceThreadDispatcher threadDispatcher;

	public Presence_MessageReceiver(String topicName)
	{
		super(topicName);
		threadDispatcher = PresenceServiceThreadDispatcher.getInstance();
	}

	public PresenceService getPresenceService()
	{
		return PresenceService.getInstance();
	}

	@Override
	public void handleNotification(final NotificationData data)
	{
		PresenceService psi = getPresenceService();
		// Read on each call rather than once, so a listener set after this receiver was created is
		// still reached; the final copy is what the Runnables capture.
		presenceApplicationListener = psi.getPresenceApplicationListener();
		final PresenceApplicationListener listener = presenceApplicationListener;

		if(presenceApplicationListener != null)
		{
			if(data.getData("eventType").equals("presenceWatcher"))
			{
				final Presence presence = new Presence();
				// Name, status, activity and note all come from the same params object; status and
				// activity are mapped by PresenceService, and the note matters only for
				// BE_RIGHT_BACK and UNAVAILABLE_NOTE.
				presence.setContactName(data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataName));

				String status = data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataStatus);
				String activity = data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataActivity);
				String note = data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataNote);

				presence.setState(psi.getStateByActivityAndStatusAndNote(activity, status, note));

				threadDispatcher.dispatchNotification(new Runnable()
				{
					public void run()
					{
						listener.onPresenceStateChanged(presence);
					}
				});
			}
			else if(data.getData("eventType").equals("presenceListener"))
			{
				final ArrayList<String> contacts = new ArrayList<String>();
				try
				{
					// If presenceEventData is absent or not a JSONArray, the empty catch below
					// drops the error and the callback still runs with whatever names were read,
					// possibly none; an unreadable element is logged and skipped.
					JSONArray ja = (JSONArray)data.getData("presenceEventData");
					for(int i = 0; i < ja.length(); i++)
					{
						try
						{
							contacts.add(ja.getString(i));
						}
						catch (JSONException e)
						{
							LogManager.log(Constants.LogLevel.ERROR, TAG, "Contact list can not be filled: ", e);
						}
					}
				}
				catch (Exception e) {}

				// The renewal service reports started, stopped, startFailed or stopFailed.
				if(data.getDataString("presenceEvent").equals("started"))
				{
					threadDispatcher.dispatchCallback(new Runnable()
					{
						@Override
						public void run()
						{
							listener.startWatchSucceeded(contacts);
						}
					});
				}
				else if(data.getDataString("presenceEvent").equals("stopped"))
				{
					threadDispatcher.dispatchCallback(new Runnable()
					{
						@Override
						public void run()
						{
							listener.stopWatchSucceeded(contacts);
						}
					});
				}
				else if(data.getDataString("presenceEvent").equals("startFailed"))
				{
					// The server's error text is appended to the message; a presenceEvent value
					// other than the four handled here produces no callback.
					final String errorMessage = data.getDataString("presenceEventError");
					threadDispatcher.dispatchCallback(new Runnable()
					{
						@Override
						public void run()
						{
							listener.startWatchFailed(new MobileError(4, "Start watching failed: " + errorMessage), contacts);
						}
					});
				}
				else if(data.getDataString("presenceEvent").equals("stopFailed"))
				{
					final String errorMessage = data.getDataString("presenceEventError");
					threadDispatcher.dispatchCallback(new Runnable()
					{
						@Override
						public void run()
						{
							listener.stopWatchFailed(new MobileError(4, "Stop watching failed: " + errorMessage), contacts);
						}
					});
				}
			}
		}
	}
}
