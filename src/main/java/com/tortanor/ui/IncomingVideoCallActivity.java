/*
 * Shows an incoming video call over the lock screen and lets the user answer or reject it with a
 * sliding tab. onCreate takes the active call from the call manager and finishes at once if there
 * is none. It then binds the caller's name, number and image, and registers a state listener on
 * the call. Flipping the phone silences the ringtone; that listener is attached in onStart and
 * removed in onStop. When the call reaches IN_PROGRESS the video call screen opens and this
 * activity finishes; on TERMINATED or on rejection a two-second timer closes it. When the contact
 * has no name and a feature flag is on, looked-up details are fed back into the title and number.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.Buddy;
import com.teltelin.BuddyInfo;
import com.teltelin.CallManager;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.call.ActiveCall;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.CallStateListener;
import com.teltelin.call.DestinationError;
import com.teltelin.call.HangupReason;
import com.teltelin.comm.message.UserDetails;
import com.teltelin.logging.Logger;
import com.teltelin.ui.OnTriggerListener;
import com.teltelin.ui.SlidingActionListener;
import com.teltelin.ui.SlidingTab;
import com.teltelin.ui.addressbook.AddressBookImageLoader;
import com.teltelin.ui.callscreens.AlienUserDetailsManager;

public class IncomingVideoCallActivity extends TeltelinTitleActivity {
	protected TextView mIncomingCallTitle;
	protected TextView mIncomingCallNumber;
	protected TextView mIncomingCallSubTitle;
	ImageView mincomingCallBgImageView;
	protected Buddy mBuddy;
	protected ActiveCall mActiveCall;
	protected AlienUserDetailsManager mAlienUserDetailsManager;
	protected SlidingTab mSlider;
	protected CountDownTimer mTerminationTimer = null;
	protected ContactImageLoader mContactImageLoader;
	private AccelerometerManager mAccelerometerManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		// The first argument holds the values and the second the mask, so only these three flags
		// change: the screen wakes, the window shows above the keyguard, and the screen stays on
		// while the call rings.
		win.setFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		// Returning here leaves every field unset, which is why onStop and onDestroy test their
		// fields for null.
		if (!isApplicationReady) {
			onApplicationNotReady();
			return;
		}
		CallManager clm = TeltelinApplication.getInstance().getCallLogManager();
		if(clm == null) {
			Logger.error("IncomingVideoCallActivity:onCreate CallManager is null.");
			finish();
			return;
		}
		mActiveCall = clm.getActiveCall();
		if(mActiveCall == null) {
			Logger.error("IncomingVideoCallActivity:onCreate There is no active call.");
			finish();
			return;
		}
		// The anonymous subclass only stops the ringtone on a flip; the call keeps ringing and can
		// still be answered.
		mAccelerometerManager = new AccelerometerManager(this) {
			@Override
			public void onPhoneFlipped() {
				if(mActiveCall != null)
					mActiveCall.stopRingtone();			
			}
		};
		// mBuddy can be null, and that gates both the image load and the name lookup below.
		mBuddy = (Buddy) mActiveCall.getContact();
		// The listener is registered before the views exist, but it touches views only through
		// runOnUiThread, so its work runs after onCreate has returned.
		mActiveCall.addStateListener(mCallStateListener);
		setContentView(LayoutIds.incoming_video_call);
		Resources res = getResources();
		mIncomingCallTitle = (TextView) findViewById(com.teltelin.ViewIds.incoming_call_title);
		mIncomingCallNumber = (TextView) findViewById(com.teltelin.ViewIds.incoming_call_number);
		mIncomingCallSubTitle = (TextView) findViewById(com.teltelin.ViewIds.incoming_call_subtitle);
		mincomingCallBgImageView = (ImageView) findViewById(com.teltelin.ViewIds.incoming_call_bg_image);
		mIncomingCallTitle.setText(mActiveCall.getContact().getDisplayName());
		mIncomingCallSubTitle.setText(res.getString(Strings.incoming_video_call_subtitle));

		// The number view is built from both the number and the display name, so the lookup
		// callback refreshes it again once a name arrives.
		updatePhoneNumber();
		if (null != mBuddy) {
			mContactImageLoader = new ContactImageLoader(mActiveCall.getContact(),
					mincomingCallBgImageView, null);
			mContactImageLoader.loadContactImage();
		}
		mSlider = (SlidingTab)findViewById(ViewIds.incoming_call_slider);
		mSlider.setOnTriggerListener(mOnTriggerListener);
		mSlider.setSlidingActionListener(mSlidingActionListener);
		if (mBuddy != null && com.teltelin.config.FeatureFlags
				.isFeatureEnabled("featureEnable_isContactAHintMessage")) {
			mBuddy.setContactInfo(mBuddy.getContactInfo());
			// The lookup runs only when the buddy has no display name for these two arguments. The
			// callback ignores a null result or an empty name; otherwise it writes the name into
			// mBuddy, the call's contact and the title, then redraws the number.
			if (TextUtils.isEmpty(mBuddy.getDisplayName(true, false))) {
				new AlienUserDetailsManager(){
					@Override
					protected void onUserDetailsReceived(UserDetails contact) {
						if (contact != null) {
							if (!TextUtils.isEmpty(contact.getDisplayName())) {
								mBuddy.setDisplayName(contact.getDisplayName());
								((Buddy) mActiveCall.getContact()).setDisplayName(contact.getDisplayName());
								updateDisplayName(contact.getDisplayName());
								updatePhoneNumber();
							}
						}
					}
				}.requestUserDetails(mBuddy.getContactInfo());
			}
		}
	}
	
	/**
	 * Reads the contact from the active call on every call, so it reflects a name set after
	 * creation.
	 */
	final void updatePhoneNumber() {
		com.teltelin.util.PhoneNumberView.show(mIncomingCallNumber, ((Buddy) mActiveCall.getContact()).getNumber(),
				mActiveCall.getContact().getDisplayName());
	}
	
	/**
	 * The null check lets this run safely before the views are bound.
	 */
	protected void updateDisplayName(String displayName) {
		if (null != mIncomingCallTitle) {
			mIncomingCallTitle.setText(displayName);
		}
	}
	
	@Override
	protected void onStop() {
		// mAccelerometerManager is still null when onCreate returned early.
		if(mAccelerometerManager != null) 
		mAccelerometerManager.removeAccelerometerListener2();
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		Logger.debug("IncomingVideoCallScreenActivity:onStart");
		super.onStart();
		// Attaches the flip listener on every start, pairing with its removal in onStop.
		mAccelerometerManager.addAccelerometerListener2();
	}
	
	/**
	 * Only IN_PROGRESS and TERMINATED are handled, and both post their work to the UI thread; any
	 * other state is just logged.
	 */
	CallStateListener mCallStateListener = new CallStateListener() {
		@Override
		public void onCallStateChanged(ActiveCall calLog, final CallDirection2 newState) {
			Logger.debug("IncomingVideoCallActivity:onCallStateChanged newState=" + newState + " call=" + calLog);
			if (newState == CallDirection2.IN_PROGRESS) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Unregistering first keeps later state changes from reaching an activity
						// that is finishing.
						mActiveCall.removeStateListener(mCallStateListener);
						showCallScreen();
						finish();
					}
				});
			} else if (newState == CallDirection2.TERMINATED) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mActiveCall.removeStateListener(mCallStateListener);
						// Hiding the slider prevents a second answer or reject while the close
						// timer runs.
						mSlider.setVisibility(View.INVISIBLE);
						switchStateTerminated();
					}
				});
			}
		}
	};
	
	/**
	 * Only logs the handle; answering and rejecting are driven by the sliding action listener.
	 */
	private OnTriggerListener mOnTriggerListener = new OnTriggerListener() {
		@Override
		public void onTrigger(int whichHandle) {
			Logger.debug("AudioCallScreenActivity:OnTriggerListener whichHandle=" + whichHandle);
		}
	};
	
	/**
	 * This only asks the call manager to answer; the switch to the call screen waits for the
	 * listener to see IN_PROGRESS.
	 */
	protected void answerCall() {
		CallManager lm = TeltelinApplication.getInstance().getCallLogManager();
		if(lm == null) {
			Logger.error("IncomingVideoCallActivity:answerCall CallManager is NULL!");
			finish();
			return;
		}
		lm.answer();
	}
	
	private SlidingActionListener mSlidingActionListener = new SlidingActionListener() {
		@Override
		public void onActionEnded(int whatHandle) {
			Logger.debug("AudioCallScreenActivity:onActionEnded whichHandle=" + whatHandle);
			// Handle 1 answers the call, handle 2 rejects it.
			switch (whatHandle) {
			case 1:
				answerCall();
				break;
			case 2:
				rejectCall();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Starts the close timer before hanging up with the rejection reason. If a TERMINATED callback
	 * follows, its own switchStateTerminated call finds the timer already set and does nothing.
	 */
	protected void rejectCall() {
		switchStateTerminated();
		TeltelinApplication.getInstance().getCallLogManager()
		.hangup(HangupReason.SelfHangup, DestinationError.CallWasRejectedByUser);
	}
	
	protected void switchStateTerminated() {
			startTerminationTimer();
	}
	
	protected void showCallScreen() {
		Intent intent = new Intent(this, com.tortanor.ui.VideoCallScreenActivity.class);
		// NEW_TASK lets the call screen start even though this activity finishes right after.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener and cancelling a pending timer keeps finish from running against a
		// destroyed activity.
		if (mActiveCall != null)
			mActiveCall.removeStateListener(mCallStateListener);
		if (mTerminationTimer != null) {
			mTerminationTimer.cancel();
		}
	}
	
	/**
	 * Start countdown timer before finishing the activity.
	 */
	protected void startTerminationTimer() {
		// The null check makes repeated calls start only one timer. With the interval equal to the
		// 2000 ms total, onTick does nothing and onFinish closes the activity after about two
		// seconds.
		if (null == mTerminationTimer) {
			mTerminationTimer = new CountDownTimer(2000, 2000) {
				public void onTick(long millisUntilFinished) {
				}
				public void onFinish() {
					finish();
				}
			};
			mTerminationTimer.start();
		}
	}
	
	/**
	 * Starts loading the picked image into the background view from the calling thread, then posts
	 * the response to mBuddy, the call's contact and the title on the UI thread.
	 */
	protected void updateUIWithHintResponse(final String response, String picked) {
		Buddy buddy = (Buddy)mActiveCall.getContact();
		Object sharedCache = AddressBookImageLoader.sharedCache;
		TeltelinApplication.getInstance().getAddressBook();
		AddressBookImageLoader loader = new AddressBookImageLoader();
		loader.loadImage(buddy.getContactInfo(), mincomingCallBgImageView, picked);
		runOnUiThread(new Runnable() {
			public void run() {
				((BuddyInfo) mBuddy).setDisplayName(response);
				((Buddy) mActiveCall.getContact()).setDisplayName(response);
				if (null != mIncomingCallTitle) {
					mIncomingCallTitle.setText(response);
				}
			}
		});
	}
}
