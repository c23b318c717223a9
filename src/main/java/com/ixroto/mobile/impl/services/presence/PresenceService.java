/*
 * Sends the local user's presence changes and contact presence queries to the server over REST,
 * and starts or stops watching contacts by broadcasting messages through the notification engine.
 * The lazily created single instance subscribes a Presence_MessageReceiver on the "spidr_presence"
 * topic and keeps the application listener that both it and the receiver report to. Each public
 * request runs as a Runnable given to dispatchTask, and listener callbacks go through
 * dispatchCallback. REST replies reach a ServiceRestResponseHandler whose mode decides whether
 * they are only logged or turned into retrieveSucceeded or retrieveFailed.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresenceService implements PresenceServiceInterface
{
	/**
	 * Selects how a ServiceRestResponseHandler treats a reply: update for presence changes,
	 * retrieve for presence queries.
	 */
	public enum RESPONSE_MODE
	{
		update, retrieve
	};

	/**
	 * Inner rather than static, so it reads the enclosing service's listener and dispatcher and
	 * calls its retrieveFailed; a new one is made per request.
	 */
	public class ServiceRestResponseHandler implements RestResponseHandler
	{

		private RESPONSE_MODE	mode;

		public ServiceRestResponseHandler(RESPONSE_MODE mode)
		{
			this.mode = mode;
		}

		/**
		 * A retrieve succeeds only when HTTP is 200 and the body's
		 * presenceWatcherResponse.statusCode is 0; an HTTP error, a nonzero status or an
		 * unparsable body each become retrieveFailed. With no listener set, the reply is only
		 * logged.
		 */
		private void onFinishRetrieve(RestResponse response)
		{

			if(presenceApplicationListener == null)
			{
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Presence application Listener is null", new NullPointerException());
			}
			else if(response.getResponseCode() != 200)
			{
				retrieveFailed(new MobileError(4, "Retrieve presence failed :: " + response.getReasonPhrase()));
			}
			else
			{
				//parsing json to get the status code.
				String data = response.getResponseBody();
				try
				{
					JSONObject jo = new JSONObject(data).getJSONObject("presenceWatcherResponse");
					if(!(jo.getInt("statusCode") == 0))
					{
						retrieveFailed(new MobileError(4, "Retrieve presence failed"));
					}
					else
					{
						threadDispatcher.dispatchCallback(new Runnable()
						{
							public void run()
							{
								presenceApplicationListener.retrieveSucceeded();
							}
						});
					}
				}
				catch (JSONException e)
				{
					retrieveFailed(new MobileError(4, "Retrieve presence failed :: " + e.getMessage()));
				}
			}
		}

		/**
		 * Presence changes have no listener callback, so a non-200 reply is just logged and a 200
		 * reply needs no action.
		 */
		private void onFinishUpdate(RestResponse response)
		{
			if(response.getResponseCode() != 200)
			{
				LogManager.log(Constants.LogLevel.ERROR, TAG, "changePresenceStatus() :: Failed to change presence ::" + response.getReasonPhrase());
			}
		}

		/**
		 * Transport failures follow the mode: updates are logged, while retrieves pass a
		 * MobileException on as is and wrap any other exception in a new MobileError carrying its
		 * message.
		 */
		public void onException(Exception exception)
		{
			switch(mode)
			{
				case update:
					LogManager.log(Constants.LogLevel.ERROR, TAG, "changePresenceStatus() :: Failed to change presence ::" + exception.getLocalizedMessage());
					break;
				case retrieve:
					if(exception instanceof MobileException)
					{
						retrieveFailed(new MobileError((MobileException) exception));
					}
					else
					{
						retrieveFailed(new MobileError(7, "Retrieve presence failed : " + exception.getLocalizedMessage()));
					}
					break;
				default:
					break;
			}
		}

		/**
		 * Routes the reply by the mode fixed at construction, so one handler has to be built per
		 * request kind.
		 */
		public void onFinish(RestResponse response)
		{
			switch(mode)
			{
				case update:
					onFinishUpdate(response);
					break;
				case retrieve:
					onFinishRetrieve(response);
					break;
				default:
					break;
			}
		}
	}

	private static final String		TAG						= "PresenceService";

	/**
	 * Server values matched in getStateByActivityAndStatusAndNote; "open" is compared against the
	 * status field, the others against activity.
	 */
	private static final String		busyActivityString		= "busy";
	private static final String		openActivityString		= "open";
	private static final String		awayActivityString		= "away";
	private static final String		vacationActivityString	= "vacation";
	private static final String		lunchActivityString		= "lunch";
	private static final String		unknownActivityString	= "unknown";

	/**
	 * Lazily created singleton; the constructor is private, so getInstance is the only way to
	 * obtain it.
	 */
	private static PresenceService	instance				= null;

	/**
	 * Created as the instance is built and subscribed in the constructor, so presence
	 * notifications reach it from the first getInstance call on.
	 */
	private Presence_MessageReceiver					presenceMessageReceiver	= new Presence_MessageReceiver("spidr_presence");

	private PresenceApplicationListener 				presenceApplicationListener;
	private PresenceServiceThreadDispatcher 			threadDispatcher;

	private PresenceService()
	{
		presenceMessageReceiver.subscribe();
		threadDispatcher = PresenceServiceThreadDispatcher.getInstance();
	}

	/**
	 * Builds {"presenceRequest":{"status","activity","note"}} from the state's own getters; "note"
	 * is left out when the state carries none.
	 */
	private JSONObject createJsonObject(Constants.PresenceStates state) throws JSONException
	{
		JSONObject body = new JSONObject();
		JSONObject presenceBody = new JSONObject();

		presenceBody.put("status", state.getStatus());
		presenceBody.put("activity", state.getActivity());

		if(state.getNote() != null)
		{
			presenceBody.put("note", state.getNote());
		}
		body.put("presenceRequest", presenceBody);

		return body;
	}

	public static PresenceService getInstance()
	{
		if(instance == null)
		{
			instance = new PresenceService();
			LogManager.log(Constants.LogLevel.INFO, TAG, "service is initialized");
		}

		return instance;
	}

	/**
	 * Delivers a retrieve failure to the listener by wrapping the call in a Runnable for
	 * dispatchCallback; the error is final so the Runnable can capture it.
	 */
	private void retrieveFailed(final MobileError error)
	{
		threadDispatcher.dispatchCallback(new Runnable()
		{
			@Override
			public void run()
			{
				presenceApplicationListener.retrieveFailed(error);
			}
		});
	}


	/**
	 * Posts the new state to the user's presence URL from a dispatched task; failures while
	 * building or sending are only logged, since update mode has no listener callback.
	 */
	@Override
	public void changePresenceStatus(final Constants.PresenceStates presenceState, final String note) throws MobileException
	{
		threadDispatcher.dispatchTask(new Runnable()
		{
			public void run()
			{
				String url = Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/" + Config.userName + "/presence/";

				ServiceRestResponseHandler handler = new ServiceRestResponseHandler(RESPONSE_MODE.update);

				//check whether note is present
				if (note != null && (note.length() != 0)) {
					// A non-empty note is attached, while a null or empty one clears the note, so
					// a note set by an earlier call is not sent again, as createJsonObject adds
					// "note" only when it is non-null.
					presenceState.setNote(note);
				} else {
					presenceState.setNote(null);
				}

				try
				{
					RestPostRequest r = new RestPostRequest(createJsonObject(presenceState), url);
					getRestManager().execute(r, handler);
				}
				catch(Exception e)
				{
					LogManager.log(Constants.LogLevel.ERROR, TAG, "Failed to change presence. " + e.getMessage());
				}
			}
		});
	}

	protected PresenceApplicationListener getPresenceApplicationListener()
	{
		return presenceApplicationListener;
	}

	public RestManager getRestManager()
	{
		return RestManager.getInstance();
	}

	/**
	 * Builds {"presenceWatcherRequest":{"action":action,"userList":[contacts]}} for the user's
	 * presenceWatcher URL. Returns null if the JSON cannot be built; an empty contact list yields
	 * an empty userList.
	 */
	protected RestPostRequest getRestPostRequestForPresence(List<String> contacts, String action)
	{
		JSONObject body = new JSONObject();
		JSONObject wacherRequest = new JSONObject();
		JSONArray userList = new JSONArray();

		//create contact names list
		for(String contact : contacts)
		{
			userList.put(contact);
		}

		RestPostRequest request = null;

		try
		{
			wacherRequest.put("action", action);
			wacherRequest.put("userList", userList);
			body.put("presenceWatcherRequest", wacherRequest);
		}
		catch(JSONException e)
		{
			return request;
		}
		String url = Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/" + Config.userName + "/presenceWatcher";

		request = new RestPostRequest(body, url);
		return request;
	}

	/**
	 * Status "open" gives ACTIVE for activity "unknown", AWAY for "away", OUT_TO_LUNCH for "lunch"
	 * and BE_RIGHT_BACK otherwise; any other status, null included, gives OFFLINE for "unknown",
	 * BUSY for "busy", ON_VACATION for "vacation" and UNAVAILABLE_NOTE otherwise. For example, a
	 * non-open status with activity "busy" yields BUSY. Only the two fallback states receive the
	 * note.
	 */
	protected Constants.PresenceStates getStateByActivityAndStatusAndNote(String activity, String status, String note)
	{
		Constants.PresenceStates state = null;
		if(openActivityString.equals(status))
		{
			if(unknownActivityString.equals(activity))
			{
				state = Constants.PresenceStates.ACTIVE;
			}
			else if(awayActivityString.equals(activity))
			{
				state = Constants.PresenceStates.AWAY;
			}
			else if(lunchActivityString.equals(activity))
			{
				state = Constants.PresenceStates.OUT_TO_LUNCH;
			}
			else
			{
				state = Constants.PresenceStates.BE_RIGHT_BACK;
				state.setNote(note);
			}
		}
		else

		//status is not open
		{
			if(unknownActivityString.equals(activity))
			{
				state = Constants.PresenceStates.OFFLINE;
			}
			else if(busyActivityString.equals(activity))
			{
				state = Constants.PresenceStates.BUSY;
			}
			else if(vacationActivityString.equals(activity))
			{
				state = Constants.PresenceStates.ON_VACATION;
			}
			else
			//any other activity
			{
				state = Constants.PresenceStates.UNAVAILABLE_NOTE;
				state.setNote(note);
			}
		}

		return state;
	}

	/**
	 * Single-contact form: wraps the name in a list and uses the list version.
	 */
	@Override
	public void retrievePresence(String contactName)
	{
		List<String> contactsToRetrievePresenceFor = new ArrayList<String>();
		contactsToRetrievePresenceFor.add(contactName);

		retrievePresence(contactsToRetrievePresenceFor);
	}

	/**
	 * Asks the server, with action "get", for the presence of each listed contact; the listener
	 * hears back only through retrieveSucceeded or retrieveFailed.
	 */
	@Override
	public void retrievePresence(final List<String> contactsToRetrievePresenceFor)
	{
		threadDispatcher.dispatchTask(new Runnable()
		{
			public void run()
			{
				ServiceRestResponseHandler handler = new ServiceRestResponseHandler(RESPONSE_MODE.retrieve);

				//retrieve presence for all contact passed.
				RestPostRequest r = getRestPostRequestForPresence(contactsToRetrievePresenceFor, "get");

				// A null request means the JSON body could not be built; then nothing is sent and
				// no callback fires.
				if(r != null)
				{
					try
					{
						getRestManager().execute(r, handler);
					}
					catch(Exception e)
					{
						// Errors thrown by execute itself are reported like failed replies, but
						// only when a listener is set.
						if(presenceApplicationListener == null)
						{
							LogManager.log(Constants.LogLevel.ERROR, TAG, "Presence application Listener is null", new NullPointerException());
						}
						else
						{
							retrieveFailed(new MobileError(4, "Retrieve presence failed :: " + e.getMessage()));
						}
					}
				}
			}
		});
	}

	@Override
	public void setPresenceApplicationListener(PresenceApplicationListener listener)
	{
		this.presenceApplicationListener = listener;
	}

	/**
	 * Broadcasts a renewalServiceBinder message with eventData "startPresence" and the contacts as
	 * eventDataList. Success is reported later by Presence_MessageReceiver on a "started"
	 * presenceListener event; this method itself reports startWatchFailed only when building the
	 * JSON fails.
	 */
	@Override
	public void startWatch(final List<String> contactList)
	{
		threadDispatcher.dispatchTask(new Runnable()
		{
			public void run()
			{
				JSONObject obj = new JSONObject();
				JSONObject notificationMessage = new JSONObject();
				try
				{
					notificationMessage.put("eventType", "renewalServiceBinder");
					notificationMessage.put("eventData", "startPresence");
					notificationMessage.put("eventDataList", new JSONArray());

					for(String contact : contactList)
					{
						notificationMessage.getJSONArray("eventDataList").put(contact);
					}

				    obj.put("notificationMessage", notificationMessage);
					NotificationEngine.notificationServiceBinder.sendBroadCastMessage(obj.toString());
				}
				catch(final JSONException e)
				{
					threadDispatcher.dispatchCallback(new Runnable()
					{
						public void run()
						{
							presenceApplicationListener.startWatchFailed(new MobileError(10, e.getMessage()), contactList);
						}
					});

				}
			}
		});
	}

	/**
	 * Mirror of startWatch with eventData "stopPresence"; outcomes arrive as "stopped" or
	 * "stopFailed" presenceListener events.
	 */
	@Override
	public void stopWatch(final List<String> contactList)
	{
		threadDispatcher.dispatchTask(new Runnable()
		{
			public void run()
			{
				JSONObject obj = new JSONObject();
				JSONObject notificationMessage = new JSONObject();
				try
				{
					notificationMessage.put("eventType", "renewalServiceBinder");
					notificationMessage.put("eventData", "stopPresence");
					notificationMessage.put("eventDataList", new JSONArray());

					for(String contact : contactList)
					{
						notificationMessage.getJSONArray("eventDataList").put(contact);
					}

				    obj.put("notificationMessage", notificationMessage);
					NotificationEngine.notificationServiceBinder.sendBroadCastMessage(obj.toString());
				}
				catch(final JSONException e)
				{
					threadDispatcher.dispatchCallback(new Runnable()
					{
						public void run()
						{
							presenceApplicationListener.stopWatchFailed(new MobileError(10, e.getMessage()), contactList);
						}
					});

				}
			}
		});
	}

}
