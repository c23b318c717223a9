/*
 * Runs the in-call screen as a base activity. It binds to the call manager's active call, or to
 * its backup call if the active one is gone, and listens for call-state, participant,
 * incoming-video and text-message events. Each call state maps through CallScreenState to a layout
 * switch (dialing, incoming, in progress, terminating, terminated), and subclasses draw it through
 * abstract hooks. onCreate picks the call and registers listeners, onResume attaches the message
 * listener and redraws, and onPause, onStop and onDestroy detach them and stop the timers. When a
 * call ends, the screen shows a reason, plays a sound, counts the call, may offer an invite, and
 * otherwise closes on a short timer.
 */
package com.tortanor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelin.AnimationResIds;
import com.teltelin.AppConstants;
import com.teltelin.AppStateListener2;
import com.teltelin.Buddy;
import com.teltelin.CallHoldListener;
import com.teltelin.CallManager;
import com.teltelin.CameraManager;
import com.teltelin.ConfirmationDialog;
import com.teltelin.Configuration;
import com.teltelin.Contact2;
import com.teltelin.ContactFactory;
import com.teltelin.CustomDialogInfo;
import com.teltelin.DeviceDetector;
import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.MenuFragmentListener;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.participant.ActionCallback;
import com.teltelin.audio.device.AudioProfiles;
import com.teltelin.ui.BasePopup;
import com.teltelin.call.ActiveCall;
import com.teltelin.call.AudioCall;
import com.teltelin.call.BluetoothState;
import com.teltelin.call.BluetoothStateListener;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.CallDisconnectReason;
import com.teltelin.call.Destination;
import com.teltelin.call.CallState2;
import com.teltelin.call.CallStateListener;
import com.teltelin.call.CallType;
import com.teltelin.call.DestinationError;
import com.teltelin.call.HangupReason;
import com.teltelin.call.IncomingVideoListener;
import com.teltelin.call.ParticipantsListener;
import com.teltelin.call.TonePlayer;
import com.teltelin.call.VideoFeature;
import com.teltelin.call.VideoStateListener;
import com.teltelin.call.quality.NetworkQualityScore;
import com.teltelin.callhistory.CallSource;
import com.teltelin.comm.message.CallTransferMessage;
import com.teltelin.comm.message.MessageEnvelope;
import com.teltelin.comm.message.MessageParseException;
import com.teltelin.comm.message2.InviteMessage;
import com.teltelin.comm.packages.PackagesService;
import com.teltelin.comm.packages.ProductType;
import com.teltelin.comm.packages.RateEntry;
import com.teltelin.comm.packages.RateRequest;
import com.teltelin.comm.packages.RateResponse;
import com.teltelin.events.MessageListener;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.teltelin.rate.MarketRateManager;
import com.teltelin.session.InvitationPromptsTable;
import com.teltelin.ui.CallScreenState;
import com.teltelin.ui.ImageButton;
import com.teltelin.ui.PhoneEditText;
import com.teltelin.ui.SlidingTab;
import com.teltelin.ui.addressbook.AddressBookImageLoader;
import com.teltelin.ui.addressbook.AddressBookSource;
import com.teltelin.ui.callscreens.NewTextDialogFragment;
import com.teltelin.ui.widget.ProgressOverlay;
import com.teltelin.account.LocalUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the layouts, button setup and states, menu handling, timer display and message
 * display; this class decides when each of those hooks runs as the call moves through its states.
 */
public abstract class CallScreenActivity extends TeltelinTitleActivity implements VideoStateListener, MenuFragmentListener, AppStateListener2, CallHoldListener {
	
	/**
	 * Values for mCurrentLayout; this class only sets the initial CURRENT_LAYOUT_NONE and leaves
	 * later values to subclasses.
	 */
	protected static final int CURRENT_LAYOUT_ACTIVE = 1;
	protected static final int CURRENT_LAYOUT_INCOMING = 0;
	protected static final int CURRENT_LAYOUT_NONE = -1;

	/**
	 * Request codes for the contact picker started by the add and transfer buttons;
	 * onActivityResult switches on them to choose between inviting and transferring.
	 */
	private static final int SELECT_CONTACT_TO_ADD_TO_CALL = 1000;
	private static final int SELECT_CONTACT_TO_TRANSFER_TO_CALL = 1001;

	/**
	 * Intent extra that launchVideoCallScreen sets to true when it opens the video screen.
	 */
	public static final String START_VIDEO = "START_VIDEO";

	/**
	 * Delays in milliseconds: TERMINATION_TIMER is the 2 second wait before a finished call closes
	 * its screen, and 10 * 1000 gives 10 seconds.
	 */
	public static final int TERMINATION_TIMER = 2000;
	public static final int REDIAL_TERMINATION_TIMER = 10 * 1000;

	private AccelerometerManager mAccelerometerManager;

	/**
	 * Page count of the bottom menu, read from a feature flag; with 1 page the swipe indicators
	 * are hidden, and the fragment at index count - 1 triggers setupCallChocklateButtons.
	 */
	protected static final int NUM_OF_ACTIVE_MENU_PAGES = FeatureFlags.getInt("chocolate_barPagesNum");

	// video feature
	protected VideoFeature mVideoFeature;
	
	// call
	protected CallType mCallType;
	/**
	 * Set together by setActiveCall: mActiveAudioCall is the same object cast to AudioCall, so
	 * every call shown here must be an AudioCall.
	 */
	protected ActiveCall mActiveCall;
	protected AudioCall mActiveAudioCall;
	/**
	 * Far-end contact of the current call, refreshed on each setActiveCall.
	 */
	protected Contact2 mFarEnd;
	/**
	 * onPause releases the camera only while this is true; onCreate and onNewIntent reset it to
	 * true.
	 */
	protected boolean mShouldRelaseCamera = true;
	
	
	// network quality
	protected NetworkQualityScore mNetworkQualityDecisionScore = NetworkQualityScore.NONE;
	protected NetworkQualityScore mNetworkQualityDecisionLastScore = NetworkQualityScore.NONE;	
	
		
	/**
	 * Bundle key for the ordinal of mUiCallState; onCreate turns it back into a state through
	 * CallScreenState.values(), so reordering that enum changes what a saved value means.
	 */
	public static final String UI_STATE_KEY = "ui_state";
	
	/**
	 * Set once in onDestroy so later callbacks can tell the screen is gone.
	 */
	protected boolean mDestroyed = false;
	private AudioManager mAudioManager = null;
	/**
	 * While true, updateScreenLayout leaves the layout untouched and onResume skips reapplying the
	 * speaker route.
	 */
	protected boolean mSwitchingOrientation = false;
	protected int mCurrentPage = 1;
	
	/**
	 * One-second ticker from startTheCallTimer; every place that stops it also sets it to null so
	 * a later start builds a fresh one.
	 */
	protected CountDownTimer callTime = null;
	private CountDownTimer mTerminationTime = null;

	/**
	 * Screen state derived from the call; it stays null until restored in onCreate or computed in
	 * handleCallStateChange or updateScreenLayout.
	 */
	protected CallScreenState mUiCallState = null;

	protected int mCurrentLayout = CURRENT_LAYOUT_NONE;
	protected final int MENU_BLUETOOTH_BUTTON_ID = 1009;
	protected AddressBookImageLoader imageLoader = null;

	protected MenuPagerAdapter mAdapter;
	protected ViewPager mPager;
	protected View mKeypad;
	protected SwipeIndicatorListener mPageListener;
	protected boolean mIsKeyPadOpen;	

	// GUI
	protected TextView mIncomingCallTitle;
	protected TextView mIncomingCallSubTitle;
	protected ImageView mincomingCallBgImageView;
	
	protected TextView mActiveCallTitle;
	protected TextView mActiveCallSubTitle;
	protected TextView mActiveCallInfoTitle;
	protected TextView mActiveCallCallingTypeTitle;
	protected PhoneEditText mActiveCallDtmfDisplay;
	protected RelativeLayout mActiveCallBottomSectionLayout;
	TextView mActiveCallRate;
	protected LinearLayout mBusyLayout;
	protected Button mEndCallButton;
	/**
	 * Set by switchStateCallInProgress; setupCallChocklateButtons passes it on, so buttons built
	 * after the call connected come up enabled.
	 */
	private boolean mIsCallInProgress;
	protected TextView mFreeCallBadge;
	protected ImageButton mBluetoothButton;

	
	/**
	 * Guards setupCallChocklateButtonsEnablee, because the menu button fields are only looked up
	 * once setupCallChocklateButtons has run.
	 */
	private boolean mIsMenuItemsInitialize;

	/**
	 * Registered on each call passed to setActiveCall; removed when that call reports TERMINATED
	 * and again in onDestroy.
	 */
	private CallStateListener mCallStateListener = new CallStateListener() {
		@Override
		public void onCallStateChanged(ActiveCall call, CallDirection2 newState) {
			handleCallStateChange(call, newState);
		}
	};

	/**
	 * The participants of the last update.
	 */
	private List<ActionCallback> mParticipants = new ArrayList<ActionCallback>();

	/**
	 * Registered on the video feature by setVideoFeatureListner; each update resets the call's
	 * hold state.
	 */
	ParticipantsListener mParticipantsListener = new ParticipantsListener() {
		@Override
		public void onParticipantsUpdated(List<ActionCallback> participants) {
			handleParticipantsUpdate(participants);
		}
	};

	/**
	 * A new intent brings the screen back into use, so the camera is again released on the next
	 * pause.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		mShouldRelaseCamera = true;
		super.onNewIntent(intent);
	}
	
	/**
	 * Video start and stop need nothing in the base screen; subclasses override them.
	 */
	@Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoStop() {
    }

	
    /**
     * May be called off the UI thread; it changes fields directly and posts only the layout redraw
     * with runOnUiThread.
     */
    protected void handleCallStateChange(final ActiveCall call,final CallDirection2 finalState){
		Logger.log.debug("CallScreenActivity:onCallStateChanged mUiCallState=" + mUiCallState + " newState=" + finalState);
		
		// Once the call is connected, rotation no longer re-asserts the speaker route.
		if (finalState == CallDirection2.IN_PROGRESS) {
			mAccelerometerManager.removeAccelerometerListener2();
		}
		
		// A screen that is showing a busy result closes when a new incoming call arrives, instead
		// of reusing this screen.
		if (mUiCallState == CallScreenState.BUSY && finalState == CallDirection2.INCOMING) {
			finish();
			return;
		}
		
		// A terminated call sends no further events to this screen.
		if(finalState == CallDirection2.TERMINATED){
			call.removeStateListener(mCallStateListener);
		}
				
		// A state event from a different call makes that call the screen's call; setActiveCall
		// also registers the listener on it.
		if (call != null && call != mActiveCall) {
			// no call yet, pick the new call
			Logger.log.debug("CallScreenActivity:onCallStateChanged updating active call");
			setActiveCall(call);
		}
		
		// Redraws only when the derived screen state actually changes, so repeated events for the
		// same state cost nothing.
		CallScreenState currentStateBasedOnCall = CallScreenState.fromCall(call);
		if (mUiCallState != currentStateBasedOnCall) {
			// calculate and get the updated screen state
			mUiCallState = currentStateBasedOnCall; 
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateScreenLayout();
				}
			});
		}

	}	
    
	/**
	 * Order matters: window flags, then the readiness check, then the call lookup, and only after
	 * a call is found are listeners registered and the state restored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mShouldRelaseCamera = true;
		Logger.log.info("CallScreenActivity:onCreate");
		super.onCreate(savedInstanceState);

		// turn the screen on, keep it on and show above the lock screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, 
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		// Returns before any call or listener is set up; onApplicationNotReady handles that case.
		if (!isApplicationReady) {
			onApplicationNotReady();
			return;
		}
		
		// On each rotation the speakerphone is set to its own current value, which re-applies the
		// audio route. The listener is added in onStart and removed in onStop and when the call
		// reaches IN_PROGRESS.
		mAccelerometerManager = new AccelerometerManager(this) {
			@Override
			public void onDeviceRotate(OrientationState aOrientationState) {
				mActiveCall.setSpeakerphoneOn(mActiveCall.isSpeakerphoneOn());
			}
		};
		
        // Landscape is forced for the two device ids tested here.
        if (DeviceDetector.getDeviceId() == 8 || DeviceDetector.getDeviceId() == 20) {
        	Logger.log.info("CallScreenActivity: Toshiba laptop setScreenOrientation Landscape");
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		
		CallManager callLogManager = TeltelinApplication.getInstance().getCallLogManager();
		
		// A call that ended before its screen was created is still shown: it is the backup call.
		final ActiveCall activeCall = callLogManager.getActiveCall();
		// The active call takes precedence over the backup call.
		final ActiveCall call = activeCall != null ? activeCall : callLogManager.getBackupCall();

		// Without any call the screen cannot be drawn: it logs a stack trace for where it was
		// opened from and closes.
		if (call == null) {
			// we are here cause we have no call at this point
			Exception e = new Exception();
			e.printStackTrace();
			Logger.log.info("Call Screen cant be shown when there is no active call", e);
			finish();
			return;
		}
		
		// Makes isInCallChanged reach this screen; onDestroy removes it.
		callLogManager.addCallListener(this);
		
		setActiveCall(call);
		
		// A restored state replaces the one set by setActiveCall, which keeps a recreated screen
		// on the state it was showing.
		if (savedInstanceState != null && savedInstanceState.containsKey(UI_STATE_KEY)) {
			int savedState = savedInstanceState.getInt(UI_STATE_KEY);
			mUiCallState = CallScreenState.values()[savedState];
		}
		
		onConnectivityChange();
		imageLoader = new AddressBookImageLoader();
		
	    // Only a far end whose name cannot be resolved even after a forced refresh triggers the
	    // asynchronous caller-id lookup, whose result goes to updateDisplayName.
	    if(mFarEnd != null && FeatureFlags.isEnabled("featureEnable_isContactAHintMessage")) {
	        ((Buddy)mFarEnd).setUserId(mFarEnd.getUserId());
	        if (TextUtils.isEmpty(((Buddy)mFarEnd).resolveName(true /* force refresh*/, false))) {
	            // no name known yet, look up the caller id
	            new ContactsUtils.AsyncCallerIdLookup()
	        	{ 
	        	    protected void doOnPostExecute(Object result) {
	        		mFarEnd.setCallerIdInfo((CallerIdInfo)result);
	        		updateDisplayName(mFarEnd.getDisplayName());
	        	}
	        	}.lookup(mFarEnd.getUserId());
	        }
	    }
	    
		// The rate request is sent only for outgoing calls on the EfringOut service, and only when
		// the rate feature flag is on.
		if (FeatureFlags.isEnabled("featureEnable_operationRate") && TServiceId.EfringOut == mActiveCall.getServiceId() && mActiveCall.getDirection() == CallDirection.OUTGOING) {
			updateCallRate();
		}
		
	}
	
	/**
	 * Clears the action bar title before the parent sets up the bar.
	 */
	@Override
	protected void setActionBar() {
		getSupportActionBar().setTitle("");
		super.setActionBar();
	}
	
	/**
	 * The argument is a time in milliseconds; dismissCallRate(4000) hides the rate 4 seconds
	 * later. Because the tick interval, index + 1, is longer than the whole countdown, the timer
	 * goes straight to onFinish.
	 */
	final void dismissCallRate(int index) {
		// hide the rate when the timer runs out
		CountDownTimer timer = new CountDownTimer(index, index + 1) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				updateCallRateVisibility(false);
			}
		};
		timer.start();
	}
	
	/**
	 * Visible only for an outgoing EfringOut call; every other case uses INVISIBLE, which keeps
	 * the view's space in the layout. Nothing happens if the view was never found or the activity
	 * is finishing.
	 */
	protected void updateCallRateVisibility(boolean visible) {
		if (mActiveCallRate != null && !isFinishing()) {
			if (visible && mActiveCall != null && TServiceId.EfringOut == mActiveCall.getServiceId() && mActiveCall.getDirection() == CallDirection.OUTGOING) {
				mActiveCallRate.setVisibility(View.VISIBLE);
			}
			else {
				mActiveCallRate.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Sends a rate request with one CALL entry for the far end's id string; the answer comes back
	 * through the callback, and the text view is updated on the UI thread.
	 */
	private void updateCallRate() {
		Logger.log.debug("CallScreenActivity:updateCallRate: ");

		PackagesService packageService = TeltelinApplication.getInstance().getPackagesManager();
		RateRequest resolveRequest = new RateRequest();
		
		StringBuilder destination = new StringBuilder();
		String phoneNumber = mActiveCall.getContact().getUserId().getIdString();
		
		destination.append(phoneNumber);
			
		RateEntry requestEntry = new RateEntry(ProductType.CALL, destination.toString());
			
		ArrayList<RateEntry> calls = new ArrayList<RateEntry>(1);
		calls.add(requestEntry);
			
		resolveRequest.setEntries(calls);
			
		resolveRequest.setCallback(new PackagesService.RequestCallback() {
			@Override
			public void onResponse(RateResponse res) {
				Logger.log.debug("CallScreenActivity:updateCallRate: onResponse ");
				
				List<RateEntry> callRates = res.getEntries();
			    
				// A null or empty answer leaves the rate text as it was; only the first entry is
				// used.
				if (callRates != null && !callRates.isEmpty()) {
					final RateEntry rateObject = callRates.get(0);
					
			        runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							// Shows a text like "$" + formatted rate + "/min", then schedules the
							// view to hide 4000 ms later.
							mActiveCallRate.setText("$" + ProductType.formatProductUnitRateMV(rateObject.getRate(), rateObject.getCurrency(), rateObject.getUnit()) + "/min");
							mActiveCallRate.setEnabled(true);
							dismissCallRate(4000);
							
						}
					});
				}
			}
		});
			
		packageService.sendRequest(resolveRequest);
	}

	
	/**
	 * A null list keeps the previous participants; otherwise the call manager's active call goes
	 * ACTIVE when another participant is available and HOLD otherwise.
	 */
	protected void handleParticipantsUpdate(List<ActionCallback> participants){
		if (participants != null) {
			mParticipants = participants;
		}
		CallManager callManger = TeltelinApplication.getInstance().getCallLogManager();
		ActiveCall aCall = callManger.getActiveCall();
		
		// Example: participants [local user, remote marked unavailable] put the call on HOLD; an
		// empty list also means HOLD.
		if (null != aCall && null != participants) {
			if (participantsAreAvailable(participants)) {
				aCall.setHoldState(CallState2.ACTIVE);
			} else {
				aCall.setHoldState(CallState2.HOLD);
			}
		}	
	}
	
	/**
	 * Hook for subclasses to show a name learned after the screen was built; the base does
	 * nothing.
	 */
	protected void updateDisplayName(String name)
	{		
	}
	
	/**
	 * Returns true at the first participant that is not the local user and is not unavailable; an
	 * empty list gives false.
	 */
	private boolean participantsAreAvailable(List<ActionCallback> participants) {
		for (ActionCallback participant : participants) {
			if (!participant.getUserId().equals(LocalUser.getUserId()) && !participant.isUnavailable()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Forwards incoming-video events to the two hooks below, which subclasses override.
	 */
	IncomingVideoListener mIncomingVideoListener = new IncomingVideoListener() {
		@Override
		public void onIncomingVideoStarted() {
			handleIncomingVideoStarted();
		}
		@Override
		public void onIncomingVideoStopped() {
			handleIncomingVideoStopped();
		}
	};
	void handleIncomingVideoStopped() {
		
	}
	void handleIncomingVideoStarted() {
	}
	
	/**
	 * Rebinds every call-derived field; mActiveCall must be non-null, and a call that is not an
	 * AudioCall makes the cast throw ClassCastException.
	 */
	protected void setActiveCall(ActiveCall activeCall) {
		Logger.log.info("CallScreenActivity:setActiveCall activeCall=" + activeCall);
		
		mActiveCall = activeCall;
		mCallType = mActiveCall.getCallType();
		mActiveAudioCall = (AudioCall) mActiveCall;

		mVideoFeature = mActiveAudioCall.getVideoFeature();
		// call this every time the call changes for possible multipoint. Can forward these events to extending classes.
		Logger.log.debug("CallScreenActivity:setActiveCall register event listener");

		mActiveCall.addStateListener(mCallStateListener);
		mFarEnd = mActiveCall.getContact();
	}

	@Override
	public void isInCallChanged(final boolean isInCall, final ActiveCall call) {
		// Runs the parent's handling first; the decision below is posted to the UI thread because
		// it may redraw or close the screen.
		super.isInCallChanged(isInCall, call);
		
		Logger.log.info("CallScreenActivity:isInCallChanged isInCall=" + isInCall + " call=" + call);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null call means the user is no longer in a call, so the screen closes; so does a
				// screen that never had a call, and one whose call ended when another call changes
				// (that call has a screen of its own).
				if (call != null && mActiveCall != null && (call == mActiveCall || mActiveCall.getState() != CallDirection2.TERMINATED)) {
					updateScreenLayout();
				} else {
					finish();
				}
			}
		});
	}
	
	/**
	 * Attaches the message listener, redraws from the current state and becomes the call manager's
	 * callListener; onPause undoes both.
	 */
	@Override
	public void onResume() {
		Logger.log.verbose("CallScreenActivity:onResume mSwitchingOrientation=" + mSwitchingOrientation);
		super.onResume();

		// A call that ended before this screen resumed leaves it nothing to show: it closes.
		if (mActiveCall == null) {
			finish();
			return;
		}

		if(mActiveCall!=null) {
			mActiveCall.getMessageNotifier().addListener(mMessagesListener);
			Logger.log.debug("CallScreenActivity:onResume:registerListener - Class = " + getClass().toString());
		}
		
		updateScreenLayout();
		
		// While still dialing, re-applies the speaker route unless the resume comes from an
		// orientation switch.
		if (mActiveCall.getState() == CallDirection2.DIALING && !mSwitchingOrientation) {
			mActiveCall.setSpeakerphoneOn(mActiveCall.isSpeakerphoneOn());
		}
		
		TeltelinApplication.getInstance().getCallLogManager().callListener = this;
	}
	
	@Override
	protected void onStart() {
		Logger.log.info("CallScreenActivity:onStart");
		super.onStart();
		mAccelerometerManager.addAccelerometerListener2();
	}
	
	protected void releaseCamera() {
		CameraManager.getInstance().release();
	}

	
	/**
	 * Releases the camera unless a subclass cleared mShouldRelaseCamera, detaches the message
	 * listener, and stops receiving callbacks as the manager's callListener.
	 */
	@Override
	protected void onPause() {
		Logger.log.info("CallScreenActivity:onPause ");
		if(mActiveCall!=null) {
		    if(mShouldRelaseCamera){
		        releaseCamera();
		    }
			mActiveCall.getMessageNotifier().removeListener(mMessagesListener);
			Logger.log.debug("CallScreenActivity:onPause:unregisterListener - Class = " + getClass().toString());
		}
		super.onPause();
		TeltelinApplication.getInstance().getCallLogManager().callListener = null;
	}

	/**
	 * Text messages arriving during the call are handed to the subclass's displayMessageOnScreen.
	 */
	protected MessageListener<String> mMessagesListener = new MessageListener<String>() {
		@Override
		public void handleMessage(String message) {
			displayMessageOnScreen(message);
		}
	};

	/**
	 * Releases the sound player, the call-state listener, both timers and the call-manager
	 * listener before the parent is destroyed.
	 */
	@Override
	public void onDestroy() {
		Logger.log.info("CallScreenActivity:onDestroy");

		mDestroyed = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		if (mActiveCall != null) {
			mActiveCall.removeStateListener(mCallStateListener);
		}
		
		if (callTime != null) {
			callTime.cancel();
			callTime = null;
		}

		stopTerminationTimer();
		
		CallManager callLogManager = TeltelinApplication.getInstance().getCallLogManager();
		
		if (callLogManager != null){
			callLogManager.removeCallListener(this);
		}
		
		super.onDestroy();
	}

	/**
	 * Requires the current layout to hold the incoming-call title and subtitle views, because
	 * their typefaces are set without a null check.
	 */
	protected void initIncomingCallLayout(){
		mincomingCallBgImageView = (ImageView) findViewById(ViewIds.call_background_image);

		// change name of the incoming call
		mIncomingCallTitle = (TextView) findViewById(ViewIds.incoming_call_title);
		mIncomingCallTitle.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.font_title));
		mIncomingCallSubTitle = (TextView) findViewById(ViewIds.incoming_call_subtitle);
		mIncomingCallSubTitle.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.font_subtitle));

		mContactImage = (ImageView) findViewById(ViewIds.contact_image);
	}
	
	/**
	 * The end-call button is optional in a layout; endCall closes an already terminated screen and
	 * hangs up otherwise.
	 */
	protected void initEndCallButton() {
		mEndCallButton = (Button) findViewById(ViewIds.end_call_button);

		if(mEndCallButton != null) {
			mEndCallButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// End active call
					endCall();
				}
			});
		}
	}
	
	protected ImageView mNetworkQualityIndicator;
	
	protected ImageView mContactImage;
	protected TextView mActiveCallInfoTime;

	/**
	 * Looks up the active-call views and must run after the layout is set; the rate, title, info,
	 * calling-type and DTMF views are used without a null check.
	 */
	protected void initActiveCallLayout(){
		// background image 
		mincomingCallBgImageView = (ImageView) findViewById(ViewIds.call_background_image);

		mActiveCallRate = (TextView) findViewById(ViewIds.call_rate);
		mActiveCallRate.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.font_text));
		
		// call header text
		mActiveCallTitle = (TextView) findViewById(ViewIds.active_call_title);
		mActiveCallTitle.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.font_title));
		
		mActiveCallSubTitle = (TextView) findViewById(ViewIds.active_call_subtitle);
		mActiveCallSubTitle.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.font_subtitle));

		// call info text on call body
		mActiveCallInfoTitle = (TextView) findViewById(ViewIds.active_call_info_title);
		mActiveCallInfoTitle.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.font_subtitle));

		mActiveCallCallingTypeTitle = (TextView) findViewById(ViewIds.active_call_calling_type);
		mActiveCallCallingTypeTitle.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.font_text));

		mContactImage = (ImageView) findViewById(ViewIds.contact_image);
		
		mKeypadDependentWrapper = findViewById(ViewIds.keypad_dependent_wrapper);
		
		mFreeCallBadge = (TextView) findViewById(ViewIds.free_call_badge);
		
		mKeypad = findViewById(ViewIds.keypad);
		mActiveCallDtmfDisplay = (PhoneEditText) findViewById(ViewIds.dtmf_display);
		// The DTMF display takes at most 30 characters, and TYPE_NULL keeps the soft keyboard from
		// opening.
		mActiveCallDtmfDisplay.setMaxLength(30);
		mActiveCallDtmfDisplay.setInputType(InputType.TYPE_NULL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
          // On Honeycomb and later the text is also made selectable.
          mActiveCallDtmfDisplay.setRawInputType(InputType.TYPE_CLASS_TEXT);
          mActiveCallDtmfDisplay.setTextIsSelectable(true);
        }
        
        mActiveCallDtmfDisplay.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.font_text));        
        
        
		// The keypad always starts closed, which matches the toggle in onKeyPadButtonClicked.
		mIsKeyPadOpen = false;

        initMuteIndicator();
        initEndCallButton();
        
		// Builds the pager and then calls setupCallButtons; the menu buttons themselves are found
		// later, in setupCallChocklateButtons.
		initBottomMenu();
		
		// The free-call badge is shown only for calls on the EOFServiceId service.
		if (null != mActiveCall && TServiceId.EOFServiceId == mActiveCall.getServiceId()) {
			if (null != mFreeCallBadge) {
				mFreeCallBadge.setVisibility(View.VISIBLE);
			}
		}
	}

	ImageView mMuteIndicator;
	/**
	 * Tapping the mute indicator toggles mute just like the mute button.
	 */
	protected void initMuteIndicator() {
		mMuteIndicator = (ImageView) findViewById(ViewIds.mute_indicator);
		mMuteIndicator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMuteButtonClicked();
			}
		});
	}
	
	protected ImageView mSwipeIndLeft;
	protected ImageView mSwipeIndRight;
	protected RelativeLayout mSwipeIndLayout;
	protected RelativeLayout mActiveMenu;

	/**
	 * Stores the page; page 0 highlights the left indicator and page 1 the right one, and other
	 * pages only change mCurrentPage.
	 */
	protected void updateSwipeIndicator(int page) {
		mCurrentPage = page;
		switch (mCurrentPage) {
		case 0:
			mSwipeIndLeft .setImageResource(DrawableRes.swipe_left_selected);
			mSwipeIndRight.setImageResource(DrawableRes.swipe_unselected);
			break;
		case 1:
			mSwipeIndLeft .setImageResource(DrawableRes.swipe_unselected);
			mSwipeIndRight.setImageResource(DrawableRes.swipe_right_selected);
			break;
		default:
			break;
		}
	}

	
	protected ImageView mSpeakerButton;
	protected ImageView mTransferButton;
	protected ImageView mAddToCallButton;
	protected ImageView mKeypadButton;
	protected ImageView mContactListButton;
	protected ImageView mMessagingButton;
	protected ImageView mMuteButton;
	protected ImageView mVideoModeButton;
	protected ImageView mBottomMenu;
	protected boolean mIsVideoCameraOn;
	
	
	/**
	 * The button's selected state mirrors the speakerphone; it does nothing when the layout has no
	 * speaker button.
	 */
	protected void setSpeakerButtonImage() {
		if (null != mSpeakerButton) {
			mSpeakerButton.setSelected(mActiveAudioCall.isSpeakerphoneOn()); 
		}
	}
	
	protected void setMuteButtonImage(boolean enabled) {
		mMuteButton.setSelected(enabled); 
	}
	
	/**
	 * Does nothing until setupCallChocklateButtons has looked up the buttons. Add, transfer and
	 * video are always disabled on EfringIn calls, the speaker button is always enabled, and the
	 * other buttons follow enable. When enable is true, the buttons are further adjusted by the
	 * far end's service and the current video, mute and speaker state.
	 */
	protected void setupCallChocklateButtonsEnablee(boolean enable) {
		Logger.log.info("setupCallChocklateButtonsEnablee isClickable=" + enable);
		
		if(mIsMenuItemsInitialize){
			boolean isTeltelinInCall = (mActiveCall.getServiceId() == TServiceId.EfringIn);
			
			if (isTeltelinInCall){
				if(mAddToCallButton!=null){
					mAddToCallButton.setEnabled(false);
				}
				if(mTransferButton!=null){
					mTransferButton.setEnabled(false);
				}
				if(mVideoModeButton!=null){
					mVideoModeButton.setEnabled(false);
				}
			}
			else {
				if(mAddToCallButton!=null){
					mAddToCallButton.setEnabled(enable);
				}
				if(mTransferButton!=null){
					mTransferButton.setEnabled(enable);
				}
				if(mVideoModeButton!=null){
					mVideoModeButton.setEnabled(enable);
				}
			}
			
			mSpeakerButton.setEnabled(true);
			mKeypadButton.setEnabled(enable);

			if(mContactListButton!=null){
				mContactListButton.setEnabled(enable);
			}
			if(mMessagingButton!=null){
				mMessagingButton.setEnabled(enable);
			}
			mMuteButton.setEnabled(enable);

			mSpeakerButton.setSelected(mActiveAudioCall!=null? mActiveAudioCall.isSpeakerphoneOn() : false);
			if(enable){
				if(mVideoModeButton != null){
					// Example: an EOF call with the camera off leaves video deselected, while a
					// non-EOF call without a camera disables the video button.
					if (mActiveAudioCall != null && mActiveAudioCall.getVideoFeature().isCameraOn()) {
						mIsVideoCameraOn = true;
						mVideoModeButton.setSelected(true);
					} else if (mActiveCall != null && mActiveCall.getUserId().getServiceId() != TServiceId.EOFServiceId) {
						mVideoModeButton.setEnabled(false);
					} else {
						mVideoModeButton.setSelected(false);
					}
				}
				// A non-EOF call gets the alternate keypad image; an EOF call has its keypad
				// disabled.
				if(mActiveCall != null && mActiveCall.getUserId().getServiceId() != TServiceId.EOFServiceId){
					mKeypadButton.setImageResource(DrawableRes.keypad_button_alt);
				}else{
					mKeypadButton.setEnabled(false);
				}
									
				if(mAddToCallButton!=null){
					// Add and transfer stay enabled only for EOF far ends on calls that are not
					// EfringIn.
					mAddToCallButton.setEnabled((mActiveCall != null && !isTeltelinInCall  && mActiveCall.getUserId().getServiceId() == TServiceId.EOFServiceId));
				}
				if(mTransferButton!=null){
					mTransferButton.setEnabled((mActiveCall != null && !isTeltelinInCall  && mActiveCall.getUserId().getServiceId() == TServiceId.EOFServiceId));
				}

				mMuteButton.setSelected(mActiveAudioCall!=null?mActiveAudioCall.isMuteOn():false);

				// When Bluetooth connects while the speakerphone is on, the speaker button is
				// deselected on the UI thread.
				if(mActiveAudioCall!=null && mActiveAudioCall.isBluetoothAvailable()){
					mActiveAudioCall.setBluetoothListener(new BluetoothStateListener() {
						
						@Override
						public void onStateChanged(BluetoothState state) {
							final boolean isBluetoothOn = state == BluetoothState.CONNECTED;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (isBluetoothOn && mActiveAudioCall.isSpeakerphoneOn() && mSpeakerButton != null) {
										mSpeakerButton.setSelected(false);
									}
								}
							});
						}
					});
				}
			}
		}
	}

	/**
	 * Called when the last menu page exists. Speaker, keypad and mute are required; the other
	 * buttons are optional. Click handlers for add, transfer and video are attached only on EOF
	 * calls.
	 */
	protected void setupCallChocklateButtons() {
		Logger.log.info("CallScreenActivity:setupCallButtons");
		mIsMenuItemsInitialize = true;

		Logger.log.debug("CallScreenActivity:setupCallChocklateButtons");

		mSpeakerButton = (ImageView) findViewById(ViewIds.speaker_button);
		if (mSpeakerButton != null) {
			// With a forced speaker profile the button only shows as selected and gets no click
			// handler.
			if (AudioProfiles.getCurrent().isSpeakerForced()) {
				Logger.log.debug("CallScreenActivity: Speaker button always on");
				mSpeakerButton.setSelected(true);
			} else {
				mSpeakerButton.setOnClickListener(mSpeakerButtonClickHandler);
			}
		}
		
		mTransferButton  = (ImageView) findViewById(ViewIds.transfer_button);
		// With transfer disabled by flag, the button shows its disabled image and the field is
		// cleared so later code skips it.
		if (!FeatureFlags.isEnabled("featureEnable_CallTransfer")) {
			if (mTransferButton != null) {
				mTransferButton.setImageResource(DrawableRes.transfer_button_disabled);
				mTransferButton = null;
			}
		}

		mAddToCallButton = (ImageView) findViewById(ViewIds.add_to_call_button);
		mVideoModeButton = (ImageView) findViewById(ViewIds.video_mode_button);
		
		if (mActiveCall != null && mActiveCall.getUserId().getServiceId() == TServiceId.EOFServiceId) {
			if (mAddToCallButton != null) {
				mAddToCallButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onAddToCallButtonClicked();
					}
				});	
			}
	
			if (mTransferButton != null) {
				mTransferButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onTransferButtonClicked();
					}
				});
			}
			
			if (mVideoModeButton != null) {
				// Video mode button
				mVideoModeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onVideoModeClicked(v);
					}
				});
			}		
		}

		mKeypadButton = (ImageView) findViewById(ViewIds.keypad_button);
		mKeypadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Keypad button
				onKeyPadButtonClicked();
			}
		});

		mContactListButton = (ImageView) findViewById(ViewIds.contact_list_button);
		if(mContactListButton!=null){
			mContactListButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Contact list button
					onContactListButtonClicked();
				}
			});
		}
		
		// This button places a one-to-one call to the current contact, tagged with the
		// MISSED_CALLS source.
		if (Configuration.flagOne) {
			ImageView tortanorButton = (ImageView) findViewById(ViewIds.tortanor_button);
			if (tortanorButton != null) {
				tortanorButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CallsUtils.tryMakeOneToOneCallFromBuddy(mActiveAudioCall.getContact(), CallSource.MISSED_CALLS);
					}
				});
			}
		}

		mMessagingButton = (ImageView) findViewById(ViewIds.messaging_button);

		if(mMessagingButton!=null){
			mMessagingButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Messaging button
					onMessagingButtonClicked();
				}
			});
		}
		
		// Mute button
		mMuteButton = (ImageView) findViewById(ViewIds.mute_button);
		mMuteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onMuteButtonClicked();
			}
		});
		
		// Applies the enabled state from mIsCallInProgress, since the menu may be built before or
		// after the call connects.
		setupCallChocklateButtonsEnablee(mIsCallInProgress);
	}

	/**
	 * Opens the contact picker for a transfer target; a flag decides the
	 * "selectContactFromRemoteAB" extra, and the result returns with
	 * SELECT_CONTACT_TO_TRANSFER_TO_CALL.
	 */
	protected void onTransferButtonClicked() {
		Logger.log.debug("CallScreenActivity:onTransferButtonClicked ");
		Context context = TeltelinApplication.getInstance().getAppContext();
		Intent intent = new Intent(context, SelectContactActivity.class);
		intent.putExtra("selectContactFromRemoteAB", FeatureFlags.isEnabled("featureEnable_CallTransferToFamilyOnly"));
		intent.putExtra("selectContactType", ContactAction.TRANSFER_CALL_TO_CONTACT.toString());
		intent.putExtra("CONTACTS_VIEW", AddressBookSource.TELTELIN_CONTACTS.toString());
		intent.putExtra("NewChatSelectContact", true);
		startActivityForResult(intent, SELECT_CONTACT_TO_TRANSFER_TO_CALL);
	}
	
	protected void onAddToCallButtonClicked() {
		Context context = TeltelinApplication.getInstance().getAppContext();
		Intent intent = new Intent(context, SelectContactActivity.class);
		intent.putExtra("selectContactType", ContactAction.ADD_CONTACT_TO_CALL.toString());
		intent.putExtra("CONTACTS_VIEW", AddressBookSource.TELTELIN_CONTACTS.toString());
		intent.putExtra("NewChatSelectContact", true);
		startActivityForResult(intent, SELECT_CONTACT_TO_ADD_TO_CALL);
	}
	
	/**
	 * Both branches read "buddyUserId" from the result, build a UserId, which throws
	 * MessageParseException for a bad id, and save the call preferences before inviting or
	 * transferring. A cancelled add is ignored silently, while a cancelled transfer is logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SELECT_CONTACT_TO_ADD_TO_CALL:
				if (resultCode == Activity.RESULT_OK) {
					try {
						Bundle res = data.getExtras();
						String buddyId = res.getString("buddyUserId");
						UserId users = new UserId(buddyId);
						
						Logger.log.debug("CallScreenActivity:onActivityResult: sendAddToCall, " + users.toString());
						
						CallManager callLogManager = TeltelinApplication.getInstance().getCallLogManager();
						callLogManager.saveCurrentCallPrefs();
						
						sendAddToCall(users);	
					} catch (MessageParseException e) {
						Logger.log.warn("CallScreenActivity:onActivityResult: unable to build userId after selection, " + e.toString());
					}
				}
				break;
	
			case SELECT_CONTACT_TO_TRANSFER_TO_CALL:
				if (resultCode == Activity.RESULT_OK) {
					try {
						Bundle res = data.getExtras();
						String buddyId = res.getString("buddyUserId");
						UserId users = new UserId(buddyId);
						
						Logger.log.debug("CallScreenActivity:onActivityResult: sendAddToCall, " + users.toString());
						
						CallManager callLogManager = TeltelinApplication.getInstance().getCallLogManager();
						callLogManager.saveCurrentCallPrefs();
			
						transfer(users.getIdString());
					} catch (MessageParseException e) {
						Logger.log.warn("CallScreenActivity:onActivityResult: unable to build userId after selection, " + e.toString());
					}
				} else {
					Logger.log.warn("CallScreenActivity:onActivityResult ignore SELECT_CONTACT_TO_TRANSFER_TO_CALL cause Activity.RESULT_OK NOT");
				}
				break;
		}
	}
	
	/**
	 * Checks that the call manager still has an active call, then sends a CallTransferMessage with
	 * this screen's call id and the target id; a send IOException is logged.
	 */
	private void transfer(String userid) {
		if (null == TeltelinApplication.getInstance().getCallLogManager().getActiveCall()) {
			Logger.log.warn("CallScreenActivity:sendAddToCall ActiveCall is null");
		} else {
			if (userid == null) {
				Logger.log.error("CallScreenActivity:transfer Error sending transfer message cause targetUserID=NULL");
			} else {
				Logger.log.debug("CallScreenActivity:transfer targetUserID=" + userid);
				CallTransferMessage msg = new CallTransferMessage(mActiveCall.getCallId(), userid);
				
				try {
					TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(new MessageEnvelope(msg));
				} catch (IOException e) {
					e.printStackTrace();
					Logger.log.error("CallScreenActivity:transfer Error sending transfer message. " + e.toString());
				}
				
				Toast.makeText(this, "call transferred to " + userid, Toast.LENGTH_LONG).show();	
			}
		}
	}
	
	/**
	 * Sends an InviteMessage for the manager's active call with a single destination built from
	 * the chosen user.
	 */
	private void sendAddToCall(UserId users) {
		ActiveCall aCall = TeltelinApplication.getInstance().getCallLogManager().getActiveCall();
		if (null == aCall) {
			Logger.log.warn("CallScreenActivity:sendAddToCall ActiveCall is null");
		} else {
			ArrayList<Destination> participantArray = new ArrayList<Destination>(1);
			participantArray.add(new Destination(users));
			
			InviteMessage invMsg = new InviteMessage(aCall.getCallId(), participantArray);
			try {
				TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(new MessageEnvelope(invMsg));
			} catch (IOException e) {
				e.printStackTrace();
				Logger.log.error("CallScreenActivity:sendAddToCall Error sending invite message. " + e.toString());
			}
		}
	}

	/**
	 * Flips the camera flag. Turning it on selects video and speaker, but only when both buttons
	 * exist, closes the menu bar, starts sending video and opens the video screen; turning it off
	 * here only deselects the button.
	 */
	protected void onVideoModeClicked(View v) {
		mIsVideoCameraOn = !mIsVideoCameraOn;
		if (mIsVideoCameraOn) {
			if (mVideoModeButton != null) {
				if (mSpeakerButton != null) {
					mVideoModeButton.setSelected(true);
					mSpeakerButton.setSelected(true); 
				}
			}

			closeChocolateBar();
			
			mActiveAudioCall.getVideoManager().startSendingVideo();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					launchVideoCallScreen();
				}
			});
		} else {
			if(mVideoModeButton!=null){
				mVideoModeButton.setSelected(false);
			}
		}
	}

	protected View mKeypadDependentWrapper;
	protected abstract void closeChocolateBar();
	
	/**
	 * Plays the slide-out animation, hides the keypad and DTMF display and shows the wrapper
	 * again; mIsKeyPadOpen must stay in step with this for the toggle to work.
	 */
	protected void closeKeypad() {
		mKeypad.setAnimation(AnimationUtils.loadAnimation(TeltelinApplication.getInstance().getAppContext(), AnimationResIds.keypad_slide_out));
		mKeypad.setVisibility(View.GONE);
		mActiveCallDtmfDisplay.setVisibility(View.GONE);
		
		if (mKeypadDependentWrapper != null) {
			mKeypadDependentWrapper.setVisibility(View.VISIBLE);
		}
		
		mIsKeyPadOpen = false;
		mKeypadButton.setSelected(false);
	}
	
	/**
	 * Mirrors closeKeypad; with the "contacts_showKeypadWithoutMenuBar" flag on it also hides the
	 * active menu, which mActiveMenu must exist for.
	 */
	private void openKeypad() {
		mKeypad.setAnimation(AnimationUtils.loadAnimation(TeltelinApplication.getInstance().getAppContext(), AnimationResIds.keypad_slide_in));
		mKeypad.setVisibility(View.VISIBLE);
		
		if (mKeypadDependentWrapper != null) {
			mKeypadDependentWrapper.setVisibility(View.GONE);
		}
		
		mActiveCallDtmfDisplay.setVisibility(View.VISIBLE);
		if (FeatureFlags.isEnabled("contacts_showKeypadWithoutMenuBar")) {
			mActiveMenu.setVisibility(View.GONE);
		}
		
		mIsKeyPadOpen = true;
		mKeypadButton.setSelected(true);
	}
	
	/**
	 * mKeypad is null until initActiveCallLayout has run, so a press before then is only logged.
	 */
	protected void onKeyPadButtonClicked(){
		if (mKeypad == null) {
			Logger.log.error("CallScreenActivity:onKeyPadButtonClicked - mKeypad is not initialized. Error.");
			return;
		}
			
		if(mIsKeyPadOpen){
			closeKeypad();
		} else {
			openKeypad();
		}
	}

    protected void onContactListButtonClicked() {
        Intent intnt = null;
        intnt = new Intent(this, BuddyListActivity.class);
        if (null != intnt) {
            startActivity(intnt);
        }

    }

    /**
     * A text dialog is offered when the contact is an EOF buddy or SMS is enabled, and the
     * contact's source is not MVAS_CONTACT; otherwise the timeline opens. If the far end is the
     * local user, the first other participant from the last update is used, and the dialog gets
     * null when there is none.
     */
    protected void onMessagingButtonClicked() {
    	boolean isTeltelinBuddy = (mActiveAudioCall.getContact().getUserId().getServiceId() == TServiceId.EOFServiceId);
   		boolean isSmsEnabled = FeatureFlags.isEnabled("featureEnable_SMSText");
    	if (mActiveAudioCall.getContact() != null && (isTeltelinBuddy || isSmsEnabled) && ((Buddy)mActiveAudioCall.getContact()).getSource() != CallSource.MVAS_CONTACT){
    		UserId currentId = TeltelinApplication.getInstance().getSessionManager().getUser().getUserId();
    		if (mActiveAudioCall.getContact().getUserId().equals(currentId)){
    			// the far end is the local user, text the first other participant
    			List<ActionCallback> calls = mParticipants;
				UserId friendId = null;
    			for (ActionCallback call: calls){
    				if(!call.getUserId().equals(currentId)){
    					friendId = call.getUserId();
    					break;
    				}
    			}
    			Buddy b = null;
    			if (friendId != null){
    				b = ContactFactory.createContact(friendId);
    				b.setUserId(friendId);
    			}
    			FragmentManager manager = getSupportFragmentManager();
    			NewTextDialogFragment frag = new NewTextDialogFragment(b);
    			frag.show(manager, "NewTextDialogFragment");    						
    		} else {
    			//show the new dialog
				FragmentManager manager = getSupportFragmentManager();
				NewTextDialogFragment frag = new NewTextDialogFragment((Buddy) mActiveAudioCall.getContact());
				frag.show(manager, "NewTextDialogFragment");
    		}
    	} else {
    		Intent intent = new Intent(this, TimeLineActivity.class);
    		startActivity(intent);
    	}
	}

	/**
	 * Toggles mute on the call and then reads the call's state back to draw the button.
	 */
	protected void onMuteButtonClicked() {
		mActiveAudioCall.setMuteOn(!mActiveAudioCall.isMuteOn());
		Logger.log.debug("CallScreenActivity:onMuteButtonClicked enabled = " + mActiveAudioCall.isMuteOn());
		setMuteButtonImage(mActiveAudioCall.isMuteOn());
	}

	/**
	 * The pager is optional: without it only setupCallButtons runs. With it, the indicators start
	 * on page 0 and are hidden when the menu has a single page.
	 */
	protected void initBottomMenu() {
		mAdapter = new MenuPagerAdapter(this, getSupportFragmentManager());
		//Find the pager widget 
		mPager = (ViewPager)findViewById(ViewIds.menu_pager);
		if (mPager != null) {
			//Bind the menu pager adapter to the pager
			mPager.setAdapter(mAdapter);
			mPageListener = new SwipeIndicatorListener(this, this);
			mPager.setOnPageChangeListener(mPageListener);
			mBusyLayout =  ((LinearLayout) findViewById(ViewIds.busy_layout));
			
			mActiveCallBottomSectionLayout = (RelativeLayout) findViewById(ViewIds.bottom_section_layout);
			mBottomMenu = (ImageView) findViewById(ViewIds.bottom_menu);
			mActiveMenu = (RelativeLayout) findViewById(ViewIds.active_menu);
			mSwipeIndLayout = (RelativeLayout) findViewById(ViewIds.swipe_indicator_layout);
			
			mSwipeIndLeft = (ImageView) findViewById(ViewIds.swipe_indicator_left);
			mSwipeIndRight = (ImageView) findViewById(ViewIds.swipe_indicator_right);
			
			if ((mSwipeIndLeft != null) && (mSwipeIndRight != null)) {
				if (NUM_OF_ACTIVE_MENU_PAGES == 1) {
					mSwipeIndLeft.setVisibility(View.GONE);
					mSwipeIndRight.setVisibility(View.GONE);
				}
				updateSwipeIndicator(0);
			}

			if (mBottomMenu != null) {
				mBottomMenu.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBottomMenuBtnClicked();
						
					}
				});
			}
		}
		
		setupCallButtons();
	}
	
	/**
	 * Fetches the video feature from the call only if it is not cached yet; returns whether one is
	 * now available.
	 */
	protected boolean obtainCallVideoFeature() {
		if (mVideoFeature == null) {
			if (mActiveAudioCall != null)
				mVideoFeature = mActiveAudioCall.getVideoFeature(); 
		}
		
		return mVideoFeature != null;
	}
	
	protected abstract void setupCallButtons();
	
	protected abstract void setBluetoothButtonImage();
	
	protected abstract void onBottomMenuBtnClicked();

	/**
	 * Looks up the system audio service on first use and caches it.
	 */
	private AudioManager getAudioManager() {
		if (null == mAudioManager) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		}
		
		return mAudioManager;
	}
	/**
	 * The menu key opens the bottom menu and is always consumed; other keys go to the parent.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU: {
			onBottomMenuBtnClicked();
		}break;
		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}
		
		return handled;
	}
	
	/**
	 * The call key answers only an incoming call but is always consumed. Volume keys change the
	 * audio profile's stream, or the ring stream while ringing, and show the system volume UI.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			if (mActiveCall.getState() == CallDirection2.INCOMING) {
				accept();	
			}

			handled = true;

			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			{
				int streamType = AudioProfiles.getCurrent().getStreamType();

				
				// While ringing, the volume keys adjust the ringtone's stream. Otherwise they adjust
				// the call route's stream.
				if (mActiveCall.getState() == CallDirection2.INCOMING) {
					// The call's ringtone plays on the ring stream.
					streamType = AudioManager.STREAM_RING;
				} 
				
				Logger.log.debug("CallScreenActivity:onKeyDown stream=" + streamType + " currVol=" + getAudioManager().getStreamVolume(streamType));
				
				getAudioManager().adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				
				Logger.log.debug("CallScreenActivity:onKeyDown stream=" + streamType + " currVol=" + getAudioManager().getStreamVolume(streamType));
			}
			
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			{
				int streamType = AudioProfiles.getCurrent().getStreamType();
				
				if (mActiveCall.getState() == CallDirection2.INCOMING) {
					// The call's ringtone plays on the ring stream.
					streamType = AudioManager.STREAM_RING;
				}
				
				getAudioManager().adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	protected void accept() {
		TeltelinApplication.getInstance().getCallLogManager().answer();
	}

	/**
	 * A hangup while the screen shows INCOMING is reported as a rejection by the user; any other
	 * state is reported as SelfHangup.
	 */
	protected void hangUp() {
		Logger.log.info("CallScreenActivity: hangup");

		DestinationError termCause = DestinationError.SelfHangup;
		
		if (mUiCallState == CallScreenState.INCOMING) {
			termCause = DestinationError.CallWasRejectedByUser;
		}
		
		TeltelinApplication.getInstance().getCallLogManager().hangup(HangupReason.SelfHangup, termCause);
	}

	protected void reject() {
		hangUp();
	}

	/**
	 * An already terminated call only closes the screen, so the button works as a close button
	 * after the call ends.
	 */
	protected void endCall() {
		if (mActiveCall.getState() == CallDirection2.TERMINATED) {
			finish();
		} else {
			hangUp();
		}
	}
	
	/**
	 * A countdown of Long.MAX_VALUE with 1000 ms ticks runs until cancelled. Each tick passes the
	 * call's duration in whole seconds, for example 65,400 ms gives 65. The null check keeps a
	 * second timer from starting.
	 */
	protected void startTheCallTimer() {
		if(callTime==null){
			callTime = new CountDownTimer(Long.MAX_VALUE, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					int durationToDate = (int) (mActiveCall.getDuration() / 1000);
					onCallTimerTick(durationToDate);
				}

				@Override
				public void onFinish() {
				}
			}.start();
		}
	}

	/**
	 * Must run on the UI thread. It computes the state if none is known, then picks the layout:
	 * DIALING and INACTIVE share the dialing switch, and BUSY and ERROR share the terminating one.
	 * Buttons are enabled only in DIALING and IN_PROGRESS. Nothing changes while orientation is
	 * switching.
	 */
	protected void updateScreenLayout() {
		Logger.log.info("CallScreenActivity:updateScreenLayout UiState=" + mUiCallState + " mActiveCall.getCallType()=" + mActiveCall.getCallType());
		
		if (mUiCallState == null) {
			mUiCallState = CallScreenState.fromCall(mActiveCall);
			Logger.log.info("CallScreenActivity:updateScreenLayout CallState=UiState=" + mUiCallState);
		}
		
		if (!mSwitchingOrientation) {
			switch (mUiCallState) {
				case DIALING: 
				case INACTIVE: {
					switchStateDialing();
					break;
				}
				case INCOMING: {
					switchStateIncomingCall();
					break;
				}
				case IN_PROGRESS: {
					switchStateCallInProgress();
					updateActiveCallState();
					break;
				}
				case BUSY:
                case ERROR:
				    switchStateTerminating();
				    break;
				case TERMINATED:
                    switchStateTerminated();
                    break;
			}
			
			updateButtonsState(mUiCallState == CallScreenState.DIALING || mUiCallState == CallScreenState.IN_PROGRESS);
			
			if (!AudioProfiles.getCurrent().isSpeakerForced())
			{
				setSpeakerButtonImage();
			}
			
			if (mActiveAudioCall.isBluetoothAvailable()) {
				setBluetoothButtonImage();
			}
		}
	}
	
	protected abstract void updateButtonsState(boolean isInCall);
	
	/**
	 * Shows or clears the on-hold suffix according to the call's hold state.
	 */
	protected void updateActiveCallState() {
		if (mActiveCall.getHoldState() == CallState2.HOLD) {
			handleCallHoldActions();
		} else {
			handleCallResumeActions();
		}
	}
	
	/**
	 * The contains check appends the on-hold text only once, however many hold events arrive.
	 */
	public void handleCallHoldActions() {
		if (null != mActiveCallTitle) {
			String activeCallTitleStr = mActiveCallInfoTitle.getText().toString();
			
			if (!activeCallTitleStr.contains(getResources().getString(Strings.call_on_hold))) {
				activeCallTitleStr = activeCallTitleStr + getResources().getString(Strings.call_on_hold);
				mActiveCallInfoTitle.setText(activeCallTitleStr);
				
			}
		}
	}

	/**
	 * Removes every occurrence of the on-hold text from the info title.
	 */
	public void handleCallResumeActions() {
		if (null != mActiveCallInfoTitle) {
			String activeCallTitleStr = mActiveCallInfoTitle.getText().toString();
			
			if (activeCallTitleStr.contains(getResources().getString(Strings.call_on_hold))) {
				activeCallTitleStr = activeCallTitleStr.replace(getResources().getString(Strings.call_on_hold), "");
				
				mActiveCallInfoTitle.setText(activeCallTitleStr);
			}
		}
	}
	
	
	
	/**
	 * Registers this screen and the incoming-video and participant listeners on the video feature,
	 * if the call has one.
	 */
	private void setVideoFeatureListner() {
		if (obtainCallVideoFeature()) {
			mVideoFeature.addVideoStateListener(this);
			Logger.log.debug("CallScreenActivity:switchStateIncomingCall register event listener for mVideoFeature=" + mVideoFeature );
			mVideoFeature.addIncomingVideoListener(mIncomingVideoListener);
			mVideoFeature.addParticipantsListener(mParticipantsListener);
		}
	}
	
	protected synchronized void switchStateIncomingCall() {
		Logger.log.verbose("CallScreenActivity:: switchStateIncomingCall");
		setVideoFeatureListner();
	}
	protected synchronized void switchStateDialing() {
		Logger.log.verbose("CallScreenActivity:: switchStateDialing");
	}
	/**
	 * Applies the saved call preferences, marks the call in progress, hides the busy layout, shows
	 * the bottom section, enables the buttons, registers video listeners and starts the call
	 * timer. mBusyLayout and the bottom section must already be found by initBottomMenu.
	 */
	protected synchronized void switchStateCallInProgress() {
		Logger.log.debug("CallScreenActivity:switchStateCallInProgress");
		TeltelinApplication.getInstance().getCallLogManager().setCallAccordingToPrefs();
		
		mIsCallInProgress = true;
		
		mBusyLayout.setVisibility(View.GONE);

		mActiveCallBottomSectionLayout.setVisibility(View.VISIBLE);
		setupCallChocklateButtonsEnablee(true);
		
		setVideoFeatureListner();
		startTheCallTimer();
	}
	
	@Override
	protected void updateForegroud() {
	}

	/**
	 * Echo calls show the test result and never start the close timer. A call ended for
	 * add-to-call or transfer leaves the screen as it is. Otherwise the buttons are disabled, the
	 * timer stops and an established call is counted. Then a double-login dialog, an invite prompt
	 * or the close timer follows.
	 */
	protected synchronized void switchStateTerminated() {
		Logger.log.verbose("CallScreenActivity:: switchStateTerminated " + mActiveCall.getDisconnectReason());
		
		boolean isEchoCall = false;
	    
		if (mActiveCall.getServiceId() == TServiceId.EOFEchoServiceId) {
		    isEchoCall = true;
		    handleTestCallTermination();
		}
		
		boolean isAddToCall = (mActiveCall.getDisconnectReason() == DestinationError.hangupAddToCall);
		if (isAddToCall || mActiveCall.isTransferring()) {
			if (isAddToCall) {
				Logger.log.debug("CallScreenActivity:: switchStateTerminated returning since we are doing add to call");
			}
			if (mActiveCall.isTransferring()) {
				Logger.log.debug("CallScreenActivity:: switchStateTerminated returning since we are doing call transfer");
			}
		} else {
			setupCallChocklateButtonsEnablee(false);
			mUiCallState = CallScreenState.TERMINATED;

			if (callTime != null) {
				callTime.cancel();
				callTime = null;
			}
			
			if (mActiveCall.wasEstablished()) {
				// count the call for the market rating prompt
				MarketRateManager.getInstance();
				SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
				// Despite its key name, this preference is increased by one for each established
				// call, so it is a count and not a duration.
				long callCount = preferences.getLong("rate_total_audio_duration", 0L);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("rate_total_audio_duration", callCount + 1L);
				Logger.log.debug("Rate, MarketRateManager:increaseCallCount - value = " + (callCount + 1L));
				editor.commit();
			}
		    
		    // A double-login dialog that is already showing leaves the screen open; login state 2
		    // resets the state to 0, plays the end sound and shows the dialog.
		    if (isShowingDoubleLoginDialog == true) {
		        Logger.log.debug("CallScreenActivity:: switchStateTerminated isShowingDoubleLoginDialog");
		    } else if (TeltelinApplication.getInstance().getConnectionManager().getLoginState() == 2) {
		        Logger.log.debug("CallScreenActivity:: switchStateTerminated show double login");
		        TeltelinApplication.getInstance().getConnectionManager().setLoginState(0);
		        playTerminationSound();
		        showDoubleLoginDlg();
		    } else {
		        TeltelinApplication.getInstance().getSettingsManager();
		        // get call details 
		        TServiceId callSid = mActiveCall.getServiceId();
		        long callDuration = mActiveCall.getDuration();
		        String strPhoneNumber = mActiveCall.getUserId().getIdString();
		        
		        boolean displayInvite = false;
        		// The invite is offered for EfringOut calls of at least 120000 ms (2 minutes)
        		// whose number has had fewer than 3 prompts: a 150 s call with 2 earlier prompts
        		// shows it, and one with 3 prompts falls through to the close timer.
        		if (FeatureFlags.isEnabled("featureEnable_inviteToTeltelin") && callSid == TServiceId.EfringOut && callDuration >= 120000L) {
		        
	    			InvitationPromptsTable sessionTable = (InvitationPromptsTable)TeltelinApplication.getInstance().getDatabase().getTable("Invitation_Prompts_Table");
        			int N = sessionTable.getPromptCount(strPhoneNumber);
        			
        			Logger.log.debug("TeltelinOutManager:getShouldDisplayInvitePrompt " + N + " Prompts for " + strPhoneNumber);
        			
        			if (N < 3)
        			{
        				displayInvite = true;
        			}
	    			
		        }
        		
        		if (displayInvite)
		        {
        			showDialog(FRINGOUT_INVITE_DIALOG_ID);
		        }
		        else
		        {
		        	// Subclasses can keep the screen open by returning false from shouldTerminate.
		        	if (shouldTerminate() && !isEchoCall){
		        		startTerminationTimer(TERMINATION_TIMER);
		        	}
		        }
		    }
		}
	}	
	
	/**
	 * Counts as a result when the disconnect was a self hangup or a remote hangup and a network
	 * score exists; any other ending shows the failure popup. OK in either popup closes the
	 * screen.
	 */
	public void handleTestCallTermination() {
		boolean isServerDisconnect = mActiveCall.getDisconnectReason() == DestinationError.SelfHangup || mActiveCall.getReducedDisconnectReason() == CallDisconnectReason.ctRemoteHangup;
	    if (isServerDisconnect == true && mNetworkQualityDecisionScore != NetworkQualityScore.NONE) {
	        String msg = String.format(getResources().getString(Strings.test_call_result_message), mNetworkQualityDecisionScore.toString());
	        
	        displayTestCallPopup(getResources().getString(Strings.test_call_result_title), msg);
	    } else {
		    displayTestCallPopup(getResources().getString(Strings.test_call_failed_title), getResources().getString(Strings.test_call_failed_message));
	    }
	}

	/**
	 * Plays the call-ended tone on the current audio profile's stream.
	 */
	private void playTerminationSound() {
		TonePlayer mediaPlayer = new TonePlayer(null, AudioProfiles.getCurrent().getStreamType(), AppConstants.sound_call_ended);
		mediaPlayer.play();
	}
	
	/**
	 * Hides the rate and stops the call timer, but does not close the screen.
	 */
	protected void switchStateTerminating() {
		updateCallRateVisibility(false);

		if(callTime != null) {
			callTime.cancel();
			callTime = null;
		}
	}
    
	/**
	 * The dialog cannot be cancelled by back or outside taps. OK tries an automatic subscription
	 * and starts the out-call process on success; otherwise it sends a no-subscription alert for
	 * this user.
	 */
	protected void displaySuggestTeltelinOutDialog(UserId userId, final Activity activity) {
		final Buddy b = ContactFactory.createContact(userId);
		final FragmentManager manager = getSupportFragmentManager();
		b.setUserId( userId );
		
		String phoneNumberStr = b.getDisplayName();
		
		String yesText = getString(Strings.button_ok);
		String cancelText = getString(Strings.button_cancel);
		String cancelTitle = getString(Strings.suggest_fringout_title);
		
		String reminderText = String.format(getString(Strings.suggest_fringout_message), phoneNumberStr);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(cancelTitle);
			builder.setMessage(reminderText)
	           .setCancelable(false)
	           .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, int id) {
	                   if(SubscribeActivity.tryAutoSubscribeTeltelinOut(activity, true)){
	                       BuddyFTCard ftCard = new BuddyFTCard(b);
	                       ftCard.activateTeltelinOutProcess(manager);
	                   }else {
	                       FuturisticCard.sendNoSubscriptionAlertDirectlyToApp(TeltelinApplication.getInstance().getAppContext(),b.getUserId());
	                   }
	               }
	           })
	           .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
	    AlertDialog alert = builder.create();
	    
	    alert.show();
	}

	
	/**
	 * Releases any earlier sound player so playSound can replace it. Each listed reduced reason
	 * gets a message, a popup or a titled popup, mostly with a sound; unanswered calls get a
	 * message only, and unlisted reasons show nothing. Returns the reason for the caller to act
	 * on.
	 */
	protected CallDisconnectReason updateUIAfterTermination() {
		
		
		CallDisconnectReason terminationReason = mActiveCall.getReducedDisconnectReason();
		
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		switch (terminationReason) {
			case ctDestinationNotIncluded: {
				displayMessageOnScreen(getTerminationMessage(mActiveCall));
				playSound(this, AppConstants.sound_destination_error);
			} break;
			case ctPremiumDestination:
			{
				displayMessageOnScreen(getTerminationMessage(mActiveCall));
                playSound(this, AppConstants.sound_destination_error);
			} break;
			case ctUnknownError:
			{
				displayMessageOnScreen(getTerminationMessage(mActiveCall));
                playSound(this, AppConstants.sound_call_failed);
			} break;
			case ctUserOffline:
			{
                displayPopupOnScreen(getTerminationMessage(mActiveCall));
                playSound(this, AppConstants.sound_call_failed);
			} break;
			case ctCallInvalid:
			{
				displayMessageOnScreen(getTerminationMessage(mActiveCall));
				playSound(this, AppConstants.sound_call_invalid);
			} break;
			case ctCallEstablishError:
			{
				displayMessageOnScreen(getTerminationMessage(mActiveCall));
				playSound(this, AppConstants.sound_establish_error);
			} break;
			case ctUnansweredCall:
			{
				displayMessageOnScreen(getTerminationMessage(mActiveCall));
			} break;
			case ctUserInActiveCall:
			{
				displayMessageOnScreen(getTerminationMessage(mActiveCall));
				playSound(this, AppConstants.sound_call_failed);
			} break;
			case ctNoFringoutCredit: // cant call Fringout due to lack of credit
			case stServiceDeniedDueToBillingIssues: // billing error for the account 
			case stCallUserNotRegisterInBillingSystem: // user has no billing details
			{
                displayPopupOnScreen(getTerminationMessage(mActiveCall));
                playSound(this, AppConstants.sound_destination_error);
			} break;
			case ctRejectedCall:
			{
				displayMessageOnScreen(getTerminationMessage(mActiveCall));
				playSound(this, AppConstants.sound_call_failed);
			} break;

			case ctUnallowedSource:
			case ctUserPolicyViolation:
			case stUnallowedDestinationNumber:
			case stCallUserLocationUnknown:
			case crrMaxConcurrentCalls:
			case ctUserBlocked:
			{
				displayPopupWithTitleOnScreen(getTerminationTitle(mActiveCall), getTerminationMessage(mActiveCall));
			} break;
		}
		return terminationReason;
	}
	
	public MediaPlayer mMediaPlayer;
	/**
	 * Stores the new player in mMediaPlayer, where onDestroy or the next termination releases it.
	 * It uses the music stream when the speakerphone is on and the voice-call stream otherwise;
	 * open and prepare errors are logged.
	 */
	public void playSound(Context context, int fileResId) {
		AssetFileDescriptor afd;
		
		try {
			afd = context.getResources().openRawResourceFd(fileResId);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			if(mActiveAudioCall.isSpeakerphoneOn()){
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			else {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			
		} catch (IOException ex) {
			Logger.log.warn("Mediaplayer error "+ex);
		} catch (IllegalArgumentException ex) {
			Logger.log.warn("Mediaplayer error "+ex);
		} catch (SecurityException ex) {
			Logger.log.warn("Mediaplayer error "+ex);
		}
	}
	
	/**
	 * Starts from the generic ended text and picks one by reduced reason; the raw reason
	 * unallowedDestinationNumber then overrides that choice. "%s" in the text is replaced
	 * literally with the contact's display name; busy and rejected calls share the same text.
	 */
	protected String getTerminationMessage(ActiveCall call) {
		
		
		Logger.log.info("CallScreenActivity:getTerminationMessageId isFarSideBusy=" + call.isFarSideBusy() + " disconnectReason=" + call.getDisconnectReason() + " getReducedDisconnectReason=" + call.getReducedDisconnectReason());
		
		int msgId = Strings.call_ended;
		switch (call.getReducedDisconnectReason()) {
			case ctDestinationNotIncluded: {
				msgId = Strings.call_ended_destination_not_included;
			} break;
			case ctPremiumDestination : {
				msgId = Strings.call_ended_premium_destination;
			} break;
			case ctUnknownError : {
				msgId = Strings.call_ended_unknown_error;
			} break;
			case ctUserOffline : {
				msgId = Strings.call_ended_user_offline;
			} break;
			case ctCallInvalid : {
				msgId = Strings.call_ended_call_invalid;
			} break;
			case ctUserLostConnection : {
				msgId = Strings.call_ended_user_lost_connection;
			} break;
			case ctCallEstablishError : {
				msgId = Strings.call_ended_establish_error;
			} break;
			case ctUnansweredCall : {
				msgId = Strings.call_ended_unanswered;
			} break;
			case ctUserInActiveCall : {
				msgId =  Strings.call_ended_user_busy;
			} break;
			case ctNoFringoutCredit : {
				msgId = Strings.call_ended_no_credit;
			} break;
			case stServiceDeniedDueToBillingIssues: {
				msgId = Strings.call_ended_billing_issues;
			} break;
			case stCallUserNotRegisterInBillingSystem: {
				msgId = Strings.call_ended_not_registered_in_billing;
			} break;
			case ctNoRoom: { 
				msgId = Strings.call_ended_no_room;
			} break;
			case ctRejectedCall: {
				msgId = Strings.call_ended_user_busy;
			} break;	
			case ctUnallowedSource: {
				msgId = Strings.call_ended_unallowed_source;
			} break;
			case ctUserPolicyViolation: {
				msgId = Strings.call_ended_policy_violation;
			} break;
			case stUnallowedDestinationNumber: {
				msgId = Strings.call_ended_unallowed_destination;
			} break;
			case stCallUserLocationUnknown: {
				msgId = Strings.call_ended_location_unknown;
			} break;
			case crrMaxConcurrentCalls: {
				msgId = Strings.call_ended_max_concurrent_calls;
			} break;
			case ctUserBlocked: {
				msgId = Strings.call_ended_user_blocked;
			} break;
			case ctOldClient: {
				msgId = Strings.call_ended_old_client;
			} break;
			case ctRemoteHangup: {
				msgId = Strings.call_ended_remote_hangup;
			} break;
			case crrUserServiceBlock:{
			    msgId = Strings.call_ended_service_blocked;
			} break;
		}
		
		switch (call.getDisconnectReason()) {
			case unallowedDestinationNumber:
				msgId = Strings.call_ended_destination_not_allowed;
				break;
		}
		
		String str = getResources().getString(msgId).replace("%s", call.getContact().getDisplayName());
		return str;
	}

	/**
	 * Only the unallowed-source, policy-violation and user-blocked reasons get a specific title;
	 * all others use the generic one.
	 */
	protected String getTerminationTitle(ActiveCall call) {
		
		
		Logger.log.info("CallScreenActivity:getTerminationMessageId isFarSideBusy=" + call.isFarSideBusy() + " disconnectReason=" + call.getDisconnectReason());
		
		int msgId = Strings.call_ended_title;
		switch (call.getReducedDisconnectReason()) {
			case ctUnallowedSource: {
				msgId = Strings.call_ended_title_unallowed_source;
			} break;
			case ctUserPolicyViolation: {
				msgId = Strings.call_ended_title_policy_violation;
			} break;
			case ctUserBlocked: {
				msgId = Strings.call_ended_title_user_blocked;
			} break;
		}

		String str = getResources().getString(msgId);
		return str;
	}

	/**
	 * OK closes the screen. The dialog is not shown once the activity is finishing, and showing it
	 * hides the info title.
	 */
	private void displayPopupOnScreen(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(msg);
        builder.setNeutralButton(Strings.button_ok, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
                CallScreenActivity.this.finish();
    		}});

        if (!isFinishing()) {
	        builder.create().show();
	        if (mActiveCallInfoTitle != null)
	        	mActiveCallInfoTitle.setVisibility(View.GONE);
        }
	}
	
	/**
	 * OK only dismisses this popup, so the screen stays until something else closes it.
	 */
	private void displayPopupWithTitleOnScreen(String title, String msg) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNeutralButton(Strings.button_ok, null);
        builder.create().show();
	}
	
	private void displayTestCallPopup(String title, String msg) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNeutralButton(Strings.button_ok, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
                CallScreenActivity.this.finish();
    		}});
        builder.create().show();
	}
	
	abstract protected void displayMessageOnScreen(String message);
	
	/**
	 * Default true lets switchStateTerminated start the close timer.
	 */
	protected boolean shouldTerminate() {
		return true;
	}	
	
	protected static final int FRINGOUT_INVITE_DIALOG_ID = 2017;
	/**
	 * Builds the invite dialog on first show; its handlers call removeDialog, so the next show
	 * rebuilds it with the current number.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch(id)
		{
			case FRINGOUT_INVITE_DIALOG_ID:
			{
				d = buildCustomDialogOld(createTeltelinOutInviteDialog());
				break;
			}
			default:
			{
				d = super.onCreateDialog(id);
			}
		}
		return d;
	}

    /**
     * Saves the screen state's ordinal for onCreate to restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log.info("CallScreenActivity: onSaveInstanceState: UI_STATE= " + mUiCallState);
        outState.putInt(UI_STATE_KEY, mUiCallState.ordinal());
    }
	
	/**
	 * The number is read when the dialog is built; Yes sends an invitation to a contact made from
	 * that number as an EfringOut id. All three choices remove the dialog.
	 */
	private CustomDialogInfo createTeltelinOutInviteDialog()
	{
		final String farEndNumber = TeltelinApplication.getInstance().getCallLogManager().getActiveCallNumber();
		String text = String.format(getString(Strings.fringout_invite_message), farEndNumber);
		return new ConfirmationDialog(text,
    			new ClickHandler() { // Yes
    				@Override
    				public void handleClick(Object selectedElement) {
    					Contact2 c = ContactFactory.createContact(new UserId(farEndNumber, TServiceId.EfringOut));
    					InviteActivity.sendInvitation(c);
    					removeDialog(FRINGOUT_INVITE_DIALOG_ID);
    				}
    			},
    			new ClickHandler() { // Decline
    				@Override
    				public void handleClick(Object selectedElement) {
    					removeDialog(FRINGOUT_INVITE_DIALOG_ID);
    				}
    			},
    			new ClickHandler() { // Later
    				@Override
    				public void handleClick(Object selectedElement) {
    					removeDialog(FRINGOUT_INVITE_DIALOG_ID);
    				}
    			})
    			.build();
	}
	
	/**
	 * Reports ringing when the call is in the INACTIVE state; with no call the answer is false.
	 */
	public boolean isTeltelinCallRinging() {
		boolean res = ((mActiveCall!= null) && (mActiveCall.getState() == CallDirection2.INACTIVE));
		Logger.log.info("CallScreenActivity:: isTeltelinCallRinging = " + res);
		return res;
	}
	
	/**
	 * One-shot: the interval equals the total, so after terminationTime ms (2000 gives 2 s) the
	 * timer clears itself and closes the screen. An already running timer is not restarted or
	 * extended.
	 */
	protected void startTerminationTimer(int terminationTime) {
		if (mTerminationTime == null) {
			mTerminationTime = new CountDownTimer(terminationTime,terminationTime) {
				@Override
				public void onTick(long arg0) {
				}

				@Override
				public void onFinish() {
			        stopTerminationTimer();
			        CallScreenActivity.this.finish();
				}
			};
			mTerminationTime.start();
		}
	}
	
	/**
	 * Cancels and clears the timer so startTerminationTimer can arm a new one.
	 */
	protected void stopTerminationTimer() {
		if (mTerminationTime != null) {
			mTerminationTime.cancel();
			mTerminationTime = null;
		}
	}

	protected ProgressOverlay mProgressDialog;
	
	protected boolean mIsChocolateBarMenuOpen = false;

	protected SlidingTab mSlider;
	
	/**
	 * Dismisses the audio-route popup and stops rotation tracking while the screen is not visible.
	 */
	@Override
	protected void onStop() {
		Logger.log.info("CallScreenActivity:onStop");
		super.onStop();
		
		if (mAudioPopup != null) {
			mAudioPopup.dismiss();
		}
		
		if (mAccelerometerManager != null) {
			mAccelerometerManager.removeAccelerometerListener2();
		}
	}

	
	protected BasePopup mAudioPopup;
	protected View.OnClickListener mSpeakerButtonClickHandler  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onSpeakerButtonPressed();
		}
		
	};
	
	/**
	 * With Bluetooth available and a selectable route, it shows a popup to choose speaker on or
	 * off, created once and reused. Otherwise it toggles the speaker directly.
	 */
	protected void onSpeakerButtonPressed() {
		Logger.log.debug("CallScreenActivity:onSpeakerButtonPressed");
		
		if (mActiveAudioCall == null) {
			Logger.log.error("CallScreenActivity:onSpeakerButtonPressed mActiveAudioCall is null.");
			return;
		}
		
		boolean isShouldDisplayAudioSelector = mActiveAudioCall.isBluetoothAvailable() && mActiveAudioCall.isAudioRouteSelectable();
		
		if (isShouldDisplayAudioSelector) {
			if (mAudioPopup == null) {
				mAudioPopup = new BasePopup(this, LayoutIds.audio_route_popup) {
					@Override
					protected void generatePickerItems() {
						ImageView speakerOnPopupButton = (ImageView)mPickerRoot.findViewById(ViewIds.speaker_on_popup_button);
						ImageView speakerOffPopupButton = (ImageView)mPickerRoot.findViewById(ViewIds.speaker_off_popup_button);
        				speakerOffPopupButton.setOnClickListener(new OnClickListener() {	
        					@Override
        					public void onClick(View v) {
        						mActiveAudioCall.setSpeakerphoneOn(false);
        						setSpeakerButtonImage();
        						mAudioPopup.dismiss();
        					}
        				});
						
						speakerOnPopupButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
        						mActiveAudioCall.setSpeakerphoneOn(true);
        						setSpeakerButtonImage();
        						mAudioPopup.dismiss();
							}
						});
					}
				};
			}
			
			mAudioPopup.show();
		} else {
			onSpeakerToggle();	
		}
	}
	
	/**
	 * Turning the speaker on while Bluetooth is on first turns Bluetooth off through
	 * onBluetoothButtonPressed, whose own speaker check does nothing when Bluetooth is being
	 * turned off.
	 */
	private void onSpeakerToggle(){
		Logger.log.debug("CallScreenActivity:onSpeakerToggle");
		boolean enabled = !mActiveAudioCall.isSpeakerphoneOn();
		toggleBluetoothOff(enabled, mActiveAudioCall.isBluetoothOn());
		mActiveAudioCall.setSpeakerphoneOn(enabled);
		setSpeakerButtonImage();
	}
	
	/**
	 * Toggles Bluetooth; when turning it on while the speakerphone is on, it clicks the speaker
	 * button so its handler turns the speaker off.
	 */
	protected void onBluetoothButtonPressed() {
		Logger.log.debug("CallScreenActivity:onBluetoothButtonPressed");
		
		if (mActiveAudioCall == null) {
			Logger.log.error("CallScreenActivity:onBluetoothButtonPressed mActiveAudioCall is null.");
			return;
		}

		if (!mActiveAudioCall.isBluetoothAvailable()) {
			Logger.log.debug("CallScreenActivity:onBluetoothButtonPressed bluetooth not supported");
			Toast.makeText(this, Strings.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			return;
		}
		
		boolean newState = !mActiveAudioCall.isBluetoothOn();
		mActiveAudioCall.setBluetoothOn(newState);
		toggleSpeakerOff(newState, mActiveAudioCall.isSpeakerphoneOn());
		setBluetoothButtonImage();
	}

	/**
	 * Acts only when a route is being turned on while Bluetooth is currently on.
	 */
	protected void toggleBluetoothOff(boolean isToggling, boolean current) {
		if (isToggling && current) {
			onBluetoothButtonPressed();
		}
	}
	
	/**
	 * performClick runs whatever listener the speaker button has; nothing happens without the
	 * button.
	 */
	protected void toggleSpeakerOff(boolean isToggling, boolean current) {
		if ((mSpeakerButton != null) && isToggling && current) {
			mSpeakerButton.performClick();
		}
	}

	/**
	 * The menu buttons live in the pager fragments, so they are looked up only once the last page
	 * reports it was created; a NullPointerException from missing views is logged.
	 */
	public void onFinishCreateMenuFragment(int fragmentIndex) {
		if(fragmentIndex == (NUM_OF_ACTIVE_MENU_PAGES - 1)){
			try {
				setupCallChocklateButtons();
			} catch (NullPointerException nex) {
		    	Logger.log.info("CallScreenActivity.onFinishCreateMenuFragment NullPointerException " + nex);
		    	nex.printStackTrace();
		    }
		}
	}

	protected void launchVideoCallScreen() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The audio screen swaps itself for the video screen once, as the video screen does
				// back (launchAudioCallScreen); the video screen shows the video already.
				if (isFinishing() || CallScreenActivity.this instanceof VideoCallScreenActivity) {
					return;
				}
				finish();
				// The audio screen finishes before the video screen starts with START_VIDEO set to
				// true.
				Intent intent = new Intent(CallScreenActivity.this, VideoCallScreenActivity.class);
				intent.putExtra(START_VIDEO, true);
				startActivity(intent);
			}
		});
	}

	protected abstract void buildUI();

	/**
	 * Receives the call duration in whole seconds, once per second while the call timer runs.
	 */
	protected abstract void onCallTimerTick(int duration);
}
