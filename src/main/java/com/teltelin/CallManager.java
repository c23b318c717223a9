/*
 * Tracks the app's single active call and routes call events to it. start() must run first: it
 * creates the call thread and its handler, builds the call message dispatcher on them, subscribes
 * the message observers, watches the connection for logout and registers a phone-state listener on
 * the main looper. Incoming ring messages and outgoing calls become the active call through
 * setActiveCall, which also registers this manager as the call's state listener. When the call
 * reports TERMINATED it is kept as the backup call and cleared. Hangup and answer are queued on
 * the call thread and look up the active call when they run; hold and resume send their messages
 * directly.
 */
package com.teltelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.call.ActiveCall;
import com.teltelin.call.ActiveCallsManager;
import com.teltelin.call.AudioCall;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.CallMessageDispatcher;
import com.teltelin.call.CallQualityMonitor;
import com.teltelin.call.CallStateListener;
import com.teltelin.call.CallType;
import com.teltelin.call.DestinationError;
import com.teltelin.call.GroupCall;
import com.teltelin.call.HangupReason;
import com.teltelin.call.VideoManager;
import com.teltelin.comm.MessageSender;
import com.teltelin.comm.message.CallTransferMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message2.CallHoldMessage;
import com.teltelin.comm.message2.CallResumeMessage;
import com.teltelin.comm.message2.DisconnectedMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class CallManager implements ContactsApi, CallStateListener {
	/**
	 * The call being handled, or null. In the code here it changes only through setActiveCall,
	 * which refuses to replace one call with another.
	 */
	protected ActiveCall activeCall;
	private ActiveCall backupCall;
	/**
	 * Id of the user of the last call made active; clearing the call leaves it in place.
	 */
	private String activeCallNumber;
	/**
	 * Set by setPendingCallee and consumed by startOutgoingCall, which clears it each time it
	 * runs.
	 */
	private UserId pendingCallee;
	private final ActiveCallsManager activeCallsManager = new ActiveCallsManager();
	private final CallQualityMonitor callQualityMonitor = new CallQualityMonitor();
	protected CallHandler callHandler;
	private HandlerThread callThread;
	/**
	 * start() matches the lower-cased device manufacturer against this substring to decide whether
	 * to register the folder-open receiver.
	 */
	protected String manufacturerFilter = "samsung";
	/**
	 * In-call listeners: addCallListener skips duplicates, and notifyInCallChanged calls them in
	 * the order they were added.
	 */
	private ArrayList<AppStateListener2> callListeners = new ArrayList<AppStateListener2>();
	/**
	 * Written by the phone-state listener on the main looper; true while the phone is ringing or
	 * off hook.
	 */
	protected boolean isGsmCall = false;
	/**
	 * This flag and the three below hold the call settings saved by saveCurrentCallPrefs;
	 * isPrefsSet tells setCallAccordingToPrefs whether there is anything to apply.
	 */
	private boolean isPrefsSet = false;
	private boolean isAudioMuted = false;
	private boolean isSendingVideo = false;
	private boolean isSpeakerOn = false;
	/**
	 * The one listener told of hold changes requested by the other side; when null, nobody is
	 * told.
	 */
	public CallHoldListener callListener;

	/**
	 * Stays null if creation fails in start(), and playTone then does nothing.
	 */
	ToneGenerator toneGenerator;

	/**
	 * Created in start() around the call handler; subscribe and unsubscribe use it, so they cannot
	 * run before start().
	 */
	private CallMessageDispatcher messageDispatcher;

	/**
	 * Marks the active call held or resumed by the other side and tells the single hold listener,
	 * when one is set.
	 */
	public final void notifyCallHold(boolean isOnHold) {
		ActiveCall call = getActiveCall();
		if (call != null) {
			call.setHoldState(isOnHold ? com.teltelin.call.CallState2.HOLD : com.teltelin.call.CallState2.ACTIVE);
		}
		if( callListener != null) {
			callListener.onCallHoldChanged(isOnHold);
		}
	}
	
	/**
	 * Synchronized with setActiveCall, so a caller waits until setActiveCall has finished and then
	 * sees either the old call or the new one.
	 */
	public final synchronized ActiveCall getActiveCall() {
		return activeCall;
	}

	public final String getActiveCallNumber() {
		return activeCallNumber;
	}

	
	/**
	 * The order of steps matters: the handler needs the started thread's looper, the dispatcher
	 * needs the handler, and subscribeToCallMessages needs the dispatcher. Moving any of them
	 * earlier hits a null reference.
	 */
	@Override
	public final void start() {
		Logger.log.trace("CallManager::initializeManager");

		if (Build.MANUFACTURER.toLowerCase().contains(manufacturerFilter)) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.samsung.flipfolder.OPEN");
			flipFolderReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Logger.log.warn("FlipFolder Speaker control received");
				}
			};

			TeltelinApplication.getInstance().getAppContext().registerReceiver(flipFolderReceiver, intentFilter);
			// The flag lets release() unregister only a receiver that was actually registered.
			isReceiverRegistered = true;
		}

		callThread = new HandlerThread("CallManagerThread");
		callThread.start();
		callHandler = new CallHandler(callThread.getLooper());
		messageDispatcher = new CallMessageDispatcher(callHandler, TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher());

		subscribeToCallMessages();

		TeltelinApplication.getInstance().getConnectionManager().addObserver(callObserver);

		TeltelinApplication.getInstance().getAppContext();

		try {
			// Tones play on the DTMF stream at full volume. A failure is logged and reported to
			// analytics with the device maker and model, and the generator stays null.
			toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
		} catch (Exception e) {
			Logger.log.error("CallManager:initializeManager Failed to create tone generator. " + e.toString());
			e.printStackTrace();
			Analytics analyticsTraker = TeltelinApplication.getInstance().getAnalyticsTracker();
			if (analyticsTraker != null) {
				analyticsTraker.trackEvent(EventCategory.ERRORS, EventAction.FAILED_TO_CREATE_TONE_GENERATOR, DeviceDetector.getManufacturer() + "/" + Build.MODEL,
				        0);
			}
		}

		// The phone state listener is registered on the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				phoneStateListener = new PhoneStateListener() {
					@Override
					public void onCallStateChanged(int phoneState, String incomingNumber) {
						// Any state other than idle, whether ringing or off hook, counts as a
						// phone call in progress.
						isGsmCall = phoneState != TelephonyManager.CALL_STATE_IDLE;
					}
				};
				// If the telephony service is missing, no listener is registered and isGsmCall
				// stays false.
				telephonyManager = (TelephonyManager) TeltelinApplication.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				}
			}
		});
		// This network observer only logs state changes.
		TeltelinApplication.getInstance().getNetworkMonitor().addObserver(new Observer() {
			public void update( Observable observable, Object data) {
				Logger.log.trace("CallManager:network state changed");
			}
		});

	}

	/**
	 * Must follow start(). It stops the phone listener on the call thread and waits for that step
	 * to finish before quitting the looper, because work posted after the quit would no longer
	 * run.
	 */
	@Override
	public final void release() {
		if (isReceiverRegistered) {
			TeltelinApplication.getInstance().getAppContext().unregisterReceiver(flipFolderReceiver);
			isReceiverRegistered = false;
		}
		callHandler.postAndWait(new Runnable() {
			public void run() {
				if (telephonyManager != null) {
					telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
				}
			}
		});

		callHandler.getLooper().quit();
	}

	/**
	 * The add runs under the manager lock, and a listener that is already present is not added
	 * twice.
	 */
	public final synchronized void addCallListener( AppStateListener2 listener) {
		if (!callListeners.contains(listener)) {
			callListeners.add(listener);
		}
	}

	/**
	 * Removing a listener that is not in the list does nothing.
	 */
	public final synchronized void removeCallListener( AppStateListener2 listener) {
		if (callListeners.contains(listener)) {
			callListeners.remove(listener);
		}
	}

	/**
	 * Reads the field once, so the null check and the state check see the same call. A call that
	 * has reached TERMINATED but is not yet cleared counts as not in a call.
	 */
	public final boolean isInCall() {
		ActiveCall call = activeCall;
		boolean ret = !(call == null || call.getState() == CallDirection2.TERMINATED);
		Logger.log.trace("CallManager:: isInCall = " + ret);
		return ret;
	}

	/**
	 * True only when a call is set and its state is INCOMING.
	 */
	public final boolean isTeltelinCallRinging() {
		ActiveCall call = activeCall;
		boolean ret = !(call == null || call.getState() != CallDirection2.INCOMING);
		Logger.log.trace("CallManager:: isTeltelinCallRinging = " + ret);
		return ret;
	}

	/**
	 * Reflects the last state seen by the phone-state listener; false until that listener first
	 * fires.
	 */
	public final boolean isInGsmCall() {
		boolean ret = isGsmCall;
		Logger.log.trace("CallManager:: isInGSMCall = " + ret);
		return ret;
	}

	/**
	 * Only the near-end group observer goes straight onto the connection's dispatcher; the others
	 * subscribe through the call dispatcher built around the call handler.
	 */
	protected void subscribeToCallMessages() {
		Logger.log.trace("CallManager:subscribeToCallMessages");
		TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher().addObserver(MessageType.NEAR_END_GROUP, nearEndGroupListener);
		messageDispatcher.subscribe(MessageType.VIDCON_JOIN, videoJoinListener);
		messageDispatcher.subscribe(MessageType.DISCONNECTED_REASON, disconnectListener);
		messageDispatcher.subscribe(MessageType.CALL_HOLD, callHoldListener);
		messageDispatcher.subscribe(MessageType.CALL_RESUME, callResumeListener);
		messageDispatcher.subscribe(MessageType.CALL_TRANSFER_MESSAGE, callTransferListener);
	}

	/**
	 * Mirrors subscribeToCallMessages: each observer is removed from the same dispatcher it was
	 * added to.
	 */
	protected void unsubscribeFromCallMessages() {
		Logger.log.trace("CallManager:unsubscribeFromCallMessages");
		TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher().removeObserver(MessageType.NEAR_END_GROUP, nearEndGroupListener);
		messageDispatcher.unsubscribe(MessageType.VIDCON_JOIN, videoJoinListener);
		messageDispatcher.unsubscribe(MessageType.DISCONNECTED_REASON, disconnectListener);
		messageDispatcher.unsubscribe(MessageType.CALL_HOLD, callHoldListener);
		messageDispatcher.unsubscribe(MessageType.CALL_RESUME, callResumeListener);
		messageDispatcher.unsubscribe(MessageType.CALL_TRANSFER_MESSAGE, callTransferListener);
	}

	/**
	 * Handles only two moves, from no call to a call and from a call to none. Replacing one call
	 * with another is logged and refused, and passing null with no call set does nothing. Callers
	 * such as onNearEndGroupMessage therefore check afterwards whether their call became active.
	 */
	public final synchronized void setActiveCall( ActiveCall newCall) {
		Logger.log.trace("CallManager:setActiveCall " + newCall);
		if (activeCall != null && newCall != null) {
			Logger.log.error("CallManager:setActiveCall IllegalState: cant set a new active call while where is another active call. (Current=" + activeCall.toString()
			        + " New=" + newCall.toString());
			return;
		}

		// Listeners are told before the field is cleared, so they receive the ending call. After
		// TERMINATED, isInCall reads that call's state and reports false.
		if (activeCall != null && newCall == null) {
			notifyInCallChanged();
			activeCall.removeStateListener(this);
			synchronized (activeCall) {
				activeCall = null;
			}
		}
		if (activeCall == null && newCall != null) {
			// The state listener is added and the handler set before activate(), so any state
			// change that activation causes already reaches onCallStateChanged. Listeners are told
			// after the field is set, so isInCall reports true unless the call is already
			// TERMINATED.
			activeCall = newCall;
			activeCallNumber = newCall.getUserId().getId();
			activeCall.addStateListener(this);
			notifyInCallChanged();
			activeCall.setCallHandler(callHandler);
			activeCall.activate();
		}
	}

	/**
	 * Clears the saved settings so the next call starts without them. hangup calls this unless the
	 * error is hangupAddToCall.
	 */
	public final void resetAddToCallPrefs() {
		Logger.log.trace("CallManager:resetAddToCallPrefs");

		isPrefsSet = false;
		isAudioMuted = false;
		isSpeakerOn = false;
		isSendingVideo = false;
	}

	/**
	 * Applies the saved settings only when some were saved and a call is active. Video is only
	 * started here, never stopped.
	 */
	public final void setCallAccordingToPrefs() {
		Logger.log.trace("CallManager:setCallAccordingToPrefs mIsAudioMuted=" + isAudioMuted + " mIsSpeakerOn=" + isSpeakerOn + " mIsSendingVideo=" + isSendingVideo
		        + " mIsPrefsSet=" + isPrefsSet);

		if (isPrefsSet) {
			synchronized (this) {
				if (activeCall != null) {
					activeCall.setMuteOn(isAudioMuted);
					activeCall.setSpeakerphoneOn(isSpeakerOn);
					if (isSendingVideo) {
						activeCall.getVideoManager().startSendingVideo();
					}
				}
			}
		}
	}

	/**
	 * Marks the settings as saved even when no call is active, in which case all three flags
	 * become false. The call is read into a local once, so a concurrent clear cannot null it
	 * between reads.
	 */
	public final void saveCurrentCallPrefs() {
		isPrefsSet = true;
		VideoManager videoMgr = null;
		ActiveCall call = activeCall;
		if (call != null) {
			isAudioMuted = call.isMuteOn();
			videoMgr = call.getVideoManager();
			isSpeakerOn = call.isSpeakerphoneOn();
		}

		if (videoMgr != null) {
			isSendingVideo = videoMgr.isSendingVideo();
		} else {
			isSendingVideo = false;
		}
		Logger.log.trace("CallManager:setCurrentCallPrefs mIsAudioMuted=" + isAudioMuted + " mIsSpeakerOn=" + isSpeakerOn + " mIsSendingVideo=" + isSendingVideo);
	}

	/**
	 * Called only from setActiveCall while it holds the manager lock, which addCallListener and
	 * removeCallListener also take, so other threads cannot change the list during the loop. The
	 * resource manager, when present, is told first.
	 */
	private void notifyInCallChanged() {
		boolean isInCall = isInCall();
		ActiveCall call = activeCall;

		ResourceManager resourceManager = TeltelinApplication.getInstance().getResourceManager();
		if (resourceManager != null) {
			resourceManager.onInCallChanged(isInCall);
		}

		for (int isListener = 0; isListener < callListeners.size(); ++isListener) {
			callListeners.get(isListener).isInCallChanged(isInCall, call);
		}
	}

	/**
	 * Updates the message sender's in-call flag only while connected: DIALING and IN_PROGRESS set
	 * it, TERMINATED clears it, and other states leave it unchanged. For example, a call that goes
	 * DIALING then TERMINATED while disconnected leaves the flag untouched.
	 */
	@Override
	public final void onCallStateChanged( final ActiveCall call,  CallDirection2 newState) {
		Logger.log.trace("CallManager:onCallStateChanged newState=" + newState);

		MessageSender messageSender = TeltelinApplication.getInstance().getConnectionManager().getMessageSender();
		if (messageSender != null && TeltelinApplication.getInstance().getConnectionManager().isConnected()) {
			if (newState == CallDirection2.IN_PROGRESS || newState == CallDirection2.DIALING) {
				messageSender.setInCall(true);
			} else if (newState == CallDirection2.TERMINATED) {
				messageSender.setInCall(false);
			}
		}

		// Reaching TERMINATED releases the call from this manager, so a new call can be set. The
		// ended call stays as the backup call, for a screen that opens after it ended to show why.
		if (newState == CallDirection2.TERMINATED) {
			setBackupCall(call);
			setActiveCall(null);
			// After a call ends, the location is sent to the server only when this feature flag is
			// on.
			if(FeatureFlags.isEnabled("featureEnable_sendLocationtoServer")){
				TeltelinApplication.getInstance().getLocationManager().sendLocationToServer();
			}
		}

	}

	/**
	 * Plays a tone of the given ToneGenerator type for 100 ms; stays silent if the generator could
	 * not be created.
	 */
	public final void playTone( int toneType) {
		if (toneGenerator != null) {
			toneGenerator.startTone(toneType, 100);
		}
	}

	/**
	 * The call becomes active on the call thread, at once if the caller is already there,
	 * otherwise later from the handler queue.
	 */
	public final void activateOutgoingCall(final ActiveCall outCall) {
		Logger.log.info("CallManager:activateOutgoingCall: call: " + outCall);

		runOnCallThread(new Runnable() {
			public final void run() {
				setActiveCall(outCall);
			}
		});
	}

	/**
	 * Compares thread ids, so a runnable issued on the call thread runs at once, in step with its
	 * caller, instead of waiting behind queued work. Needs the thread created by start().
	 */
	private void runOnCallThread( Runnable runnable) {
		if (Thread.currentThread().getId() == callThread.getId()) {
			runnable.run();
		} else {
			callHandler.post(runnable);
		}
	}

	/**
	 * Builds the incoming call from a ring message: the remote contact from the message's user and
	 * service, and the call class from the call type. It then makes the call active and rings it
	 * on the call thread.
	 */
	public final void onNearEndGroupMessage( NearEndGroupMessage msg) {
		Logger.log.info("CallManager:onNearEndGroupMessage ");
		final NearEndGroupMessage message = msg;

		final Buddy remContact = ContactFactory.createContact(new UserId(message.getUserId(), message.getServiceId()));
		// A copy of the contact's user id; on the EfringIn service the contact is given this copy
		// back.
		UserId id = new UserId(remContact.getUserId().getId(), remContact.getUserId().getServiceId());

		// A contact that does not recognise its own user id gets the message's user id as its
		// number.
		boolean isSomeContact = remContact.containsUserId(remContact.getUserId());
		if (id.getServiceId() == TServiceId.EfringIn) {
			remContact.setUserId(id);
		}

		if (isSomeContact == false) {
			remContact.setNumber(msg.getUserId());
		}

		ActiveCall call = null;
		// A group call becomes a GroupCall, and a video call becomes an AudioCall with video set
		// up before ringing. Any other type becomes a plain audio call.
		if (msg.getCallType() == CallType.GROUP_CALL) {
			call = new GroupCall(CallDirection.INCOMING, message.getUserId(), message.getServiceId(), remContact, null);
		} else if (msg.getCallType() == CallType.VIDEO) {
			call = new AudioCall(CallDirection.INCOMING, message.getUserId(), message.getServiceId(), remContact, null);
			((AudioCall) call).initializeVideo();
		} else {
			call = new AudioCall(CallDirection.INCOMING, message.getUserId(), message.getServiceId(), remContact, null);
		}

		if (msg.hasExtraInfo()) {
			call.setExtraInfo(msg.getExtraInfo());
		}

		call.setUserInfo(msg.getUserInfo());

		// If another call is already active, setActiveCall refuses this one, and the check below
		// drops the ring and leaves the existing call alone.
		setActiveCall(call);
		final ActiveCall finalCall = call;
		if (activeCall != finalCall) {
			Logger.log.error("CallManager:NearEndRingingHandler Call shuold have been active. Call=" + finalCall + " Active=" + activeCall);
			return;
		}

		runOnCallThread(new Runnable() {

			public final void run() {
				finalCall.onNearEndRinging(message);
			}
		});
	}

	/**
	 * A transfer marks the active call as transferring, then hangs up as a remote hangup with no
	 * error. With no active call, the queued hangup finds nothing to end.
	 */
	private MessageObserver callTransferListener = new MessageObserver() {
		public void onMessage(Message2 message) {
			if (message instanceof CallTransferMessage) {
				final ActiveCall call = getActiveCall();
				if (call != null) {
					call.setTransferring(true);
				}
				hangup(HangupReason.RemoteHangup, DestinationError.NoError);
			}

		}
	};

	/**
	 * Passes the disconnect reason to whichever call is active when the message arrives; the
	 * message is ignored when there is none.
	 */
	private MessageObserver disconnectListener = new MessageObserver() {
		public void onMessage(Message2 message) {
			final ActiveCall call = getActiveCall();
			if (message instanceof DisconnectedMessage && call != null) {
				call.onDisconnected((DisconnectedMessage) message);
			}
		}
	};

	/**
	 * Only logs the join message.
	 */
	protected MessageObserver videoJoinListener = new MessageObserver() {
		public void onMessage(Message2 message) {
			if (message instanceof VideoConVideoJoinMessage) {
				Logger.log.warn("VIDCON-VIDCON_JOIN message received");
			}

		}
	};

	/**
	 * The other side has put the call on hold; the resume observer below takes the same route
	 * through notifyCallHold with false.
	 */
	private MessageObserver callHoldListener = new MessageObserver() {
		public void onMessage(Message2 message) {
			if (message instanceof CallHoldMessage) {
				notifyCallHold(true);
			}
		}
	};

	private MessageObserver callResumeListener = new MessageObserver() {
		public void onMessage(Message2 message) {
			if (message instanceof CallResumeMessage) {
				notifyCallHold(false);
			}
		}
	};

	/**
	 * Registered straight on the connection dispatcher, so it may run off the call thread;
	 * onNearEndGroupMessage moves the ringing onto that thread.
	 */
	private MessageObserver nearEndGroupListener = new MessageObserver() {
		public void onMessage(Message2 message) {
			if (message instanceof NearEndGroupMessage) {
				onNearEndGroupMessage(((NearEndGroupMessage) message));
			}
		}
	};

	/**
	 * Asks the other side to resume the call. Needs an active call, because its call id is read
	 * without a null check. A failed send is only logged, and the local hold state changes only
	 * through notifyCallHold.
	 */
	public final void resumeCall() {
		try {
			TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(new CallResumeMessage(activeCall.getCallId()));
		} catch ( IOException e) {
			Logger.log.warn("CallManager faild to post callResume message");
			e.printStackTrace();
		}
	}

	/**
	 * Same rules as resumeCall, but for a hold request.
	 */
	public final void holdCall() {
		try {
			TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(new CallHoldMessage(activeCall.getCallId()));
		} catch ( IOException e) {
			Logger.log.warn("CallManager faild to post callHold message");
			e.printStackTrace();
		}
	}

	/**
	 * Saved add-to-call settings survive only a hangupAddToCall error. The hangup itself is queued
	 * on the call thread and looks up the call when it runs, so a call already cleared by then is
	 * skipped.
	 */
	public final void hangup( HangupReason reason,  DestinationError errorType) {
		Logger.log.trace("CallManager:hangup true " + reason);
		if (errorType != DestinationError.hangupAddToCall) {
			resetAddToCallPrefs();
		}

		callHandler.post(new Runnable() {
			public void run() {
				final ActiveCall active = getActiveCall();
				if (active != null) {
					active.hangup(reason, errorType);
				}
			}
		});
	}

	/**
	 * Works like answer() but uses the call's answer overload that takes a number, here given a
	 * fixed value.
	 */
	public final void autoAnswer() {
		Logger.log.trace("CallManager:auto answer");
		final String phoneNum = "";
		callHandler.post(new Runnable() {
			public void run() {
				final ActiveCall activeCall = getActiveCall();
				if (activeCall != null) {
					activeCall.answer(phoneNum);
				}
			}
		});
	}

	/**
	 * Queued on the call thread; does nothing if no call is active when it runs.
	 */
	public final void answer() {
		Logger.log.trace("CallManager:answer");
		callHandler.post(new Runnable() {
			public void run() {
				final ActiveCall activeCall = getActiveCall();
				if (activeCall != null) {
					activeCall.answer();
				}
			}
		});

	}

	public final CallHandler getCallHandler() {
		return callHandler;
	}

	/** Where the media statistics of the calls go. */
	public final ActiveCallsManager getActiveCallsManager() {
		return activeCallsManager;
	}

	/** Watches the audio delay of video calls. */
	public final CallQualityMonitor getCallQualityMonitor() {
		return callQualityMonitor;
	}

	 /**
	  * On logout with a call active, queues a network-error hangup, then waits for the call to be
	  * cleared on the call thread, queued behind the hangup. Other connection events are ignored,
	  * and the event data is cast to ConnectionEvent.
	  */
	 Observer callObserver = new Observer() {
		public void update( Observable observable, Object data) {
			Logger.log.trace("CallManager:update MAIN " + this.getClass().getSimpleName());
			ConnectionEvent msg = (ConnectionEvent) data;
			if (msg == ConnectionEvent.LOGGED_OUT) {
				if (activeCall != null) {
					hangup(HangupReason.NetworkError, DestinationError.NoError);
					callHandler.postAndWait(new Runnable() {

						public final void run() {
							Logger.log.info("CallManager:MessageSender onLoggedOut CallHandlerThread");
							setActiveCall(null);
						}

					});
				}
			}
		}
	};

	/**
	 * Keeps the user the call processing screen is to call next.
	 */
	public final void setPendingCallee(UserId callee) {
		pendingCallee = callee;
	}

	/**
	 * Returns only the id of the pending callee, without its service.
	 */
	public final String getPendingCallee() {
		return pendingCallee == null ? null : pendingCallee.getId();
	}

	/**
	 * Places an audio call to the callee: the pending one with its service, or else the id on the
	 * application's own service. The call dials on the call thread.
	 */
	public final void startOutgoingCall(String callee) {
		// The pending callee is used only when its id equals the given one, which keeps its
		// service; otherwise the id goes on EOFServiceId. For example, with pending "123", callee
		// "123" keeps the pending service, while callee "456" gets a new id. The pending callee is
		// cleared in both cases.
		UserId userId = pendingCallee != null && pendingCallee.getId().equals(callee) ? pendingCallee : new UserId(callee, TServiceId.EOFServiceId);
		pendingCallee = null;
		new AudioCall(ContactFactory.createContact(userId)).dial(null);
	}

	/**
	 * The backup call is only stored and returned here: the call that ended last.
	 */
	public final void setBackupCall( ActiveCall backupCall) {
		this.backupCall = backupCall;
	}

	public final ActiveCall getBackupCall() {
		return backupCall;
	}

	boolean isHeadsetOn = false;
	BroadcastReceiver flipFolderReceiver;
	/**
	 * Set true only after start() registers the receiver, and set back to false when release()
	 * unregisters it.
	 */
	boolean isReceiverRegistered;
	/**
	 * Both this listener and the telephony manager below are set on the main looper in start() and
	 * read in release() to stop listening.
	 */
	PhoneStateListener phoneStateListener = null;
	TelephonyManager telephonyManager = null;
}
