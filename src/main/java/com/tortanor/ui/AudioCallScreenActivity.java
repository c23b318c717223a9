/*
 * Runs the audio call screen. onCreate casts the active call to an audio call and builds either
 * the incoming-call layout, with a slider to accept or reject, or the active-call layout, and the
 * switchState* overrides update those views as the call moves through dialing, in progress,
 * terminating and terminated. When a feature flag is on, a broadcast receiver swaps the network
 * quality icon and text and shows a balloon that a Timer later hides through the UI thread. Keypad
 * presses send DTMF messages, and after a call ends the screen offers cancel and redial.
 * Participant updates rebuild a list of remote participants on the UI thread.
 */
package com.tortanor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelin.Buddy;
import com.teltelin.DeviceDetector;
import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.PhoneType;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.ViewIds;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.call.ActiveCall;
import com.teltelin.call.AudioCall;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallDisconnectReason;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.CallType;
import com.teltelin.call.DestinationError;
import com.teltelin.call.quality.NetworkQualityScore;
import com.teltelin.comm.message.DtmfDigit;
import com.teltelin.comm.message.DtmfMessage;
import com.teltelin.participant.ActionCallback;
import com.teltelin.config.FeatureFlags;
import com.teltelin.contacts.ContactActions;
import com.teltelin.format.SubtitleFormatter;
import com.teltelin.ui.CallScreenState;
import com.teltelin.ui.KeypadTones;
import com.teltelin.ui.OnTriggerListener;
import com.teltelin.ui.SlidingActionListener;
import com.teltelin.ui.SlidingTab;
import com.teltelin.ui.widget.ProgressOverlay;
import com.teltelin.logging.Logger;
import com.tortanor.ui.dialer.KeypadListener;
import com.tortanor.ui.dialer.KeypadView;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioCallScreenActivity extends CallScreenActivity {
	TextView mNetworkQualityText;
	private String mCaller;
	LinearLayout mGroupContactsLinearayout;
	/**
	 * Digits typed on the in-call keypad. initActiveCallLayout resets this to "" each time it
	 * inflates the active layout, so the shown digit string starts over with each new layout.
	 */
	String mDtmfStr;
	int mBadAndMediumNetworkBalloonDuration;
	/**
	 * Delay in milliseconds before the balloon hides, read from a feature flag in
	 * createNetworkQualityReceiver and used for both GOOD and MEDIUM scores.
	 */
	int mGoodNetworkBalloonDuration;
	LinearLayout mNetworkIndicatorBalloon;
	/**
	 * A cancelled Timer cannot schedule new tasks, so the receiver replaces this with a fresh
	 * Timer on every score change.
	 */
	Timer mNetworkQualityBalloonTimer;
	ContactImageLoader mContactImageLoader;
	/**
	 * Makes setupDialpad attach the keypad listener at most once for each instance of this
	 * activity.
	 */
	private boolean mDialpadReady = false;
	private boolean mIsDialpadDisplayed = false;
    private KeypadListener mDialerButtonClick = new KeypadListener() {
    	
		@Override
		public void onKeyPressed(char key, int tone) {
			
			try 
			{
				// The char is narrowed to its low 8 bits. The digit is appended and displayed only
				// after send returns, so if send throws IOException the display and the tone are
				// both skipped.
				TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(new DtmfMessage(new DtmfDigit((byte)key)));
				mDtmfStr += key;
    			mActiveCallDtmfDisplay.setText(mDtmfStr);
    			
    			// The local tone plays only when this flag is on. The DTMF message above is sent
    			// either way.
    			if (FeatureFlags.isEnabled("featureEnable_playing_dtmf_sound_in_call_keypad"))
    			{
    				TeltelinApplication.getInstance().getCallLogManager().playTone(KeypadTones.getTone(tone));
    			}
    			
			} catch (IOException e1) {
				Logger.error("Error while trying to send a DTMF message(" + key + ")" + e1.toString());
				e1.printStackTrace();
			}
		}
	};

	private BroadcastReceiver networkQualityReceiver;

	/**
	 * Only logs the handle. Accept and reject are driven by onActionEnded below.
	 */
	private OnTriggerListener mOnTriggerListener = new OnTriggerListener() 
    {
        @Override
        public void onTrigger(int whichHandle) 
        {
        	Logger.debug("AudioCallScreenActivity:OnTriggerListener whichHandle=" + whichHandle);
        }
    };

	/**
	 * Action 1 accepts and action 2 rejects the incoming call. Any other action value is ignored.
	 */
	private SlidingActionListener mSlidingActionListener = new SlidingActionListener() 
    {
        @Override
        public void onActionEnded(int action) 
        {
        	Logger.debug("AudioCallScreenActivity:onActionEnded whichHandle=" + action);
        	
            switch (action) 
            {

                case 1:
                {
                	// Swaps to the active-call layout before accepting. Once mActiveCallTitle is
                	// set this way, switchStateCallInProgress does not inflate the layout a second
                	// time.
                	initActiveCallLayout();
                	accept();
                }
                break; 
            
                case 2:
                {
                	// mCurrentLayout is 0 for the incoming layout, 1 for the active layout and -1
                	// once rejected. onBottomMenuBtnClicked will not open the menu while it is 0.
                	mCurrentLayout = -1;
                    reject();
                    finish();
                }

                break;
            }
        }
    };
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		Logger.info("AudioCallScreenActivity:onCreate: savedInstanceState: " + savedInstanceState);
		
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the base class holds some other kind of
		// ActiveCall. A null call casts without error and leads to finish().
		mActiveAudioCall = (AudioCall) mActiveCall;
		if (mActiveAudioCall != null)
		{
			buildUI();
			
			// When the flag is off, networkQualityReceiver stays null and onDestroy skips
			// unregistering.
			if (FeatureFlags.isEnabled("featureEnable_networkQuality"))
			{
				createNetworkQualityReceiver();
			}
		}
		else
		{
			Logger.error("AudioCallScreenActivity:onCreate Active call is null");
			finish();
		}
	}

	/**
	 * The receiver is registered without a Handler, so onReceive runs on the main thread and can
	 * touch views directly. Only the Timer task has to post back with runOnUiThread.
	 */
	private void createNetworkQualityReceiver() 
    {
		mNetworkQualityBalloonTimer = new Timer();
		IntentFilter intentFilter = new IntentFilter();
		mGoodNetworkBalloonDuration = FeatureFlags.getInt("networkQuality_BalloonAppearanceDuration");
		intentFilter.addAction("com.teltelin.NETWORK_QUALITY_CHANGED");
		networkQualityReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, final Intent intent) 
			{
				// The int extra goes through NetworkQualityScore.fromValue. Only a change from the
				// last score updates the UI, so a repeated GOOD broadcast leaves an already hidden
				// balloon hidden.
				int newScore = intent.getExtras().getInt("network_quality_decision_score");
				mNetworkQualityDecisionScore = NetworkQualityScore.fromValue(newScore);
				// This stays 0 for any score other than GOOD or MEDIUM. A score that is not BAD
				// then hides the balloon with no delay, and its icon and text keep their old
				// values.
				int balloonAppearanceDuration = 0;
				if (mNetworkQualityDecisionScore != mNetworkQualityDecisionLastScore)
				{
					mNetworkQualityDecisionLastScore = mNetworkQualityDecisionScore;
					switch (mNetworkQualityDecisionScore)
					{	
						case GOOD:
							mNetworkQualityIndicator.setImageResource(DrawableRes.networkQualityGood);
							mNetworkQualityText.setText(getResources().getString(Strings.networkQualityGood));
							balloonAppearanceDuration = mGoodNetworkBalloonDuration;
							break;

						case MEDIUM:
							mNetworkQualityIndicator.setImageResource(DrawableRes.networkQualityMedium);
							mNetworkQualityText.setText(getResources().getString(Strings.networkQualityMedium));
							// MEDIUM hides after the same delay as GOOD. For example, with the
							// flag at 3000, the balloon shows and then hides 3000 ms later.
							balloonAppearanceDuration = mGoodNetworkBalloonDuration;
							break;

						case BAD:
							mNetworkQualityIndicator.setImageResource(DrawableRes.networkQualityBad);
							mNetworkQualityText.setText(getResources().getString(Strings.networkQualityBad));
							break;
						default:
							break;
					}
					mNetworkQualityIndicator.setVisibility(View.VISIBLE);
					mNetworkIndicatorBalloon.setVisibility(View.VISIBLE);
					// Cancels the hide task left from the previous score. For example, GOOD
					// followed by BAD within the delay keeps the BAD balloon on screen, because
					// the GOOD task can no longer hide it.
					mNetworkQualityBalloonTimer.cancel();
					mNetworkQualityBalloonTimer = new Timer();
					// A bad network balloon stays on screen; the others hide after a delay
					if (mNetworkQualityDecisionScore != NetworkQualityScore.BAD)
					{
						mNetworkQualityBalloonTimer.schedule(new TimerTask()
						{
							public void run()
							{
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										mNetworkIndicatorBalloon.setVisibility(View.INVISIBLE);
									}
								});
							}
						}, balloonAppearanceDuration);
					}
				}
			}
		};
		registerReceiver(networkQualityReceiver, intentFilter);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException when the receiver is not registered. That
	 * exception is logged, and super.onDestroy still runs.
	 */
	@Override
	public void onDestroy()
	{	
		Logger.debug("AudioCallScreenActivity:onDestroy");
		
		if (networkQualityReceiver != null){
			try{
				unregisterReceiver(networkQualityReceiver);
			}catch (IllegalArgumentException e) {
				Logger.info("AudioCallScreenActivity:onDestroy failed to unregister "+e);
			}
		}
		super.onDestroy();
	}


	@Override
	public void onResume()
	{	
		Logger.info("AudioCallScreenActivity:onResume:  ");
		super.onResume();
		// If the activity comes back while the call is in progress with video already active, it
		// hands off straight to the video call screen.
		if (mActiveAudioCall != null && mActiveAudioCall.getState() == CallDirection2.IN_PROGRESS && mActiveAudioCall.getVideoFeature().isVideoActive())
    	{
			launchVideoCallScreen();
    	}
	}
	
	@Override
	protected void onVideoModeClicked(View v)
	{
		try
		{
			// ProgressOverlay.show can throw BadTokenException when the window cannot take the
			// overlay. The exception is swallowed, so the base video handling still runs.
			mProgressDialog = ProgressOverlay.show(this, null);
		}
		catch (WindowManager.BadTokenException e) {

		}
		super.onVideoModeClicked(v);
	}

	/**
	 * Ticks of 0 seconds are ignored by setElapsedTime, so the "00:00" set in
	 * switchStateCallInProgress stays until the first positive tick.
	 */
	protected void onCallTimerTick(int seconds) {
		setElapsedTime(seconds);
	}
	
	protected void handleCallStateChange(ActiveCall call, final CallDirection2 callState)
	{
		super.handleCallStateChange(call, callState);
		
		// TERMINATED, unless the user hung up
		if ((callState == CallDirection2.TERMINATED) && (mSlider != null) && 
		  (call.getDisconnectReason() != DestinationError.SelfHangup))
		{
			// The hide is posted with runOnUiThread, so the view is touched on the UI thread
			// whichever thread reports the state change.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Logger.info("AudioCallScreenActivity.handleCallStateChange hiding slider ");
					mSlider.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	synchronized protected void switchStateIncomingCall()
	{
		super.switchStateIncomingCall();
		
		Logger.debug("AudioCallScreenActivity:switchStateIncomingCall ");
		
		if (mIncomingCallTitle != null)
		{
			mIncomingCallTitle.setText(mFarEnd.getDisplayName());
			// With no caller details the subtitle is the generic string. Otherwise it is the
			// prefix string followed by the details.
			if (mActiveCall.getCallerDetails() == null)
			{
				mIncomingCallSubTitle.setText(Strings.incomingCallSubtitle);
			}
			else
			{
				mIncomingCallSubTitle.setText(getString(Strings.incomingCallSubtitlePrefix) + mActiveCall.getCallerDetails());
			}
		}
		
		// The slider exists only in the incoming layout. In the active layout this is null, which
		// makes handleCallStateChange skip the hiding step.
		mSlider = (SlidingTab) findViewById(ViewIds.slidingTab);
		if (mSlider != null)
		{
			mSlider.setOnSlidingActionListener(mSlidingActionListener); 
	    	mSlider.setOnTriggerListener(mOnTriggerListener);
		}
	}
	
	/**
	 * Reads the active-layout views without null checks, so the active layout must already be
	 * inflated. Showing the bottom section and hiding the busy layout undoes what
	 * updateUIAfterTermination did, so a redialled call gets back the calling look.
	 */
	@Override
	synchronized protected void switchStateDialing() 
	{
		super.switchStateDialing();
		
		Logger.debug("AudioCallScreenActivity:switchStateDialing ");
		 
		mActiveCallTitle.setText(mActiveCall.getContact().getDisplayName());
		setSubtitleText();
		
		mActiveCallInfoTitle.setText(Strings.calling);
		
		// The calling-type label shows only for teltelinOut and SIP calls. initCallerDetailsUI
		// hides it again once the call is in progress.
		if (mActiveCall.getServiceId() == TServiceId.EfringOut)
		{
			mActiveCallCallingTypeTitle.setText(Strings.teltelinOutCallingType);
			mActiveCallCallingTypeTitle.setVisibility(View.VISIBLE);
		}
		else if (mActiveCall.getServiceId() == TServiceId.ESIPServiceId)
		{
			mActiveCallCallingTypeTitle.setText(Strings.sipCallingType);
			mActiveCallCallingTypeTitle.setVisibility(View.VISIBLE);
		}
		
		mBusyLayout.setVisibility(View.GONE);
		mActiveCallBottomSectionLayout.setVisibility(View.VISIBLE);
	}

    /**
     * Looks up the number text on an AsyncTask background thread and applies it in onPostExecute
     * on the UI thread. The contact is cast to Buddy, so a contact of another type throws
     * ClassCastException, and a null contact skips the update.
     */
    private void setSubtitleText() 
	{
    	final Buddy buddy = (Buddy)mActiveCall.getContact();
    	if (buddy != null)
    	{
    		new AsyncTask()
    		{

				@Override
				protected Object doInBackground(Object[] params) 
				{
					// Stays empty when the flag is off and Buddy.getPhoneType returns null for the
					// number.
					String phoneType = "";
	    			if (FeatureFlags.isEnabled("contacts_showPhoneNumberInCallInfo"))
	    			{
	    				phoneType = TeltelinApplication.getInstance().getCallLogManager().getActiveCallNumber();
	    			}
	    			else
	    			{
    	    			PhoneType type = Buddy.getPhoneType(buddy.getNumber());
    	    			if (type != null)
    	    			{
    	    				phoneType = type.toString();
    	    			}
	    			}
	    			return phoneType;
				}
				
				@Override
				protected void onPostExecute(Object result)
				{
					final String phoneType = (String) result;
	    			// Echo service calls keep whatever subtitle they already have.
	    			if (mActiveCall.getServiceId() != TServiceId.EOFEchoServiceId)
					{
	    				// Skips the update once the activity is finishing, since the task can
	    				// finish after the screen starts closing.
	    				if (mActiveCallSubTitle != null && !isFinishing())
		    			{
		    				String title = null;
		    				if (mActiveCallTitle != null && mActiveCallTitle.getText() != null)
		    				{
		    					title = mActiveCallTitle.getText().toString();
		    				}
		
		    				SubtitleFormatter.setSubtitle(mActiveCallSubTitle, phoneType, title);
		    				
		    			}

					}
					super.onPostExecute(result);
				}
    			
    		}.execute();

    	}
	}

	@Override
	synchronized protected void switchStateCallInProgress() 
	{
		Logger.debug("AudioCallScreenActivity:switchStateCallInProgress ");

		// The active layout is inflated here only if neither the slider accept nor buildUI has
		// inflated it already.
		if (mActiveCallTitle == null)
		{
			initActiveCallLayout();
		}
		// Resetting both scores makes the first real score broadcast differ from the last one, so
		// the balloon shows for the new call.
		mNetworkQualityDecisionScore = NetworkQualityScore.NONE;
		mNetworkQualityDecisionLastScore = NetworkQualityScore.NONE;
		
		mActiveCallInfoTime.setText("00:00");
		mActiveCallInfoTime.setVisibility(View.VISIBLE);
		initCallerDetailsUI();
		super.switchStateCallInProgress();
	}

	/**
	 * Picks the info title from the service id. Known services hide the calling-type label, while
	 * the fallback shows the call type's toString and leaves the label's visibility as it is.
	 */
	private void initCallerDetailsUI() 
	{
		mActiveCallTitle.setText(mActiveCall.getContact().getDisplayName());
		setSubtitleText();
		
		if (mActiveCall.getServiceId() == TServiceId.EfringOut)
		{
			mActiveCallInfoTitle.setText(getString(Strings.teltelinOutCallInfo));
			mActiveCallCallingTypeTitle.setVisibility(View.GONE);
		}
		else if (mActiveCall.getServiceId() == TServiceId.EfringIn)
		{
			mActiveCallInfoTitle.setText(getString(Strings.teltelinInCallInfo));
			mActiveCallCallingTypeTitle.setVisibility(View.GONE);
		}
		else if (mActiveCall.getServiceId() == TServiceId.ESIPServiceId)
		{
			mActiveCallInfoTitle.setText(getString(Strings.sipCallInfo));
			mActiveCallCallingTypeTitle.setVisibility(View.GONE);
		}
		else if (mActiveCall.getServiceId() == TServiceId.EOFEchoServiceId)
		{
			mActiveCallInfoTitle.setText(getString(Strings.echoCallInfo));
			mActiveCallCallingTypeTitle.setVisibility(View.GONE);
		}
		else
		{
			mActiveCallInfoTitle.setText(mCallType.toString());
		}
	}

	protected void inflateBottomView() 
	{

	}

	/**
	 * Hides the quality indicator and the timer before the base class handles the state. Each view
	 * is null-checked, so this works in either layout.
	 */
	@Override
	synchronized protected void switchStateTerminated() 
	{
		
		if (mNetworkQualityIndicator != null)
		{
			mNetworkQualityIndicator.setVisibility(View.GONE);
		}
		if (mActiveCallInfoTime != null)
		{
			mActiveCallInfoTime.setVisibility(View.GONE);
		}
		
		Logger.debug("AudioCallScreenActivity:switchStateTerminated disconnectReason=" + mActiveCall.getDisconnectReason());
		super.switchStateTerminated();
	}

	
	/**
	 * With no active call the reason is ctUserOffline, and the base class is not asked. Otherwise
	 * the views are reset, with a null check on each so either layout works, and the base class's
	 * reason is returned.
	 */
	protected CallDisconnectReason updateUIAfterTermination() 
	{
		if (mNetworkQualityIndicator != null)
		{
			mNetworkQualityIndicator.setVisibility(View.GONE);
		}
		if (mActiveCallInfoTime != null)
		{
			mActiveCallInfoTime.setVisibility(View.GONE);
		}
		CallDisconnectReason reason;
		
		if (mActiveCall == null)
		{
			reason = CallDisconnectReason.ctUserOffline;
		}
		else 
		{
	    	if (mActiveCallBottomSectionLayout != null)
	    	{
	    		mActiveCallBottomSectionLayout.setVisibility(View.GONE);
	    	}
	    	
	    	if (mActiveMenu != null)
	    	{
	    		mActiveMenu.setVisibility(View.GONE);
	    	}
	    	
	    	// Clearing this to match the hidden menu makes the next bottom-menu press open the
	    	// menu instead of closing it.
	    	mIsChocolateBarMenuOpen = false;

			if (mBusyLayout != null)
			{
				mBusyLayout.setVisibility(View.VISIBLE);
			}
			
			if (mActiveCallInfoTitle != null)
			{
				mActiveCallInfoTitle.setText(getTerminationMessage(mActiveCall));
				if (mActiveCallCallingTypeTitle != null)
				{
					mActiveCallCallingTypeTitle.setVisibility(View.GONE);
				}
			}
			
			// The keypad is closed so it does not cover the busy layout.
			if (mIsKeyPadOpen)
			{
				closeKeypad();
			}
			
			reason = super.updateUIAfterTermination();
		}
		return reason;
		
	}	
	
	/**
	 * Runs updateUIAfterTermination first so the busy layout is showing, then wires the cancel and
	 * redial buttons it contains.
	 */
	@Override
	protected void switchStateTerminating() 
	{
		super.switchStateTerminating();
		
		Logger.debug("AudioCallScreenActivity:switchStateBusy mIsResumed=" + mIsResumed);
		
		updateUIAfterTermination();
	    
		// Cancel Button
		Button cancelButton = (Button) findViewById(ViewIds.cancelButton);
		if (cancelButton != null)
		{
			cancelButton.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.buttonFont));
			cancelButton.setTransformationMethod(null);
			cancelButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					Logger.debug("AudioCallScreenActivity:onCancel cancel button clicked.");
					Analytics.trackEvent(EventCategory.NAVIGATION, EventAction.GENERIC_BUTTON_CLICKED, "Cancel redial button", 0);
					mActiveAudioCall.releaseAudio();
					finish();
				}
			});
		}
		else
		{
			// A layout with no cancel button closes the screen at once, and the redial wiring
			// below is never reached.
			Logger.debug("AudioCallScreenActivity:switchStateBusy no cancelButton so closing");
			finish();
			return;
		}
		
		
		
		//Redial Button 
		Button reDialButton = (Button) findViewById(ViewIds.redialButton);
		// This is used without a null check, so any layout that has the cancel button must also
		// have the redial button.
		reDialButton.setTransformationMethod(null);
		reDialButton.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.buttonFont));
		reDialButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Logger.debug("AudioCallScreenActivity:onRedial redial button clicked.");
				Analytics.trackEvent(EventCategory.NAVIGATION, EventAction.GENERIC_BUTTON_CLICKED, "Redial button", 0);
				// Stops the termination timer first so its countdown cannot close the screen of
				// the redialled call.
				stopTerminationTimer();

				// Audio is released on the old call before the copy is built from it and made the
				// active call.
				mActiveAudioCall.releaseAudio();
				AudioCall newCall = new AudioCall(mActiveAudioCall);
				
				setActiveCall(newCall);
				newCall.dial(AudioCallScreenActivity.this);
				
				// The UI state is recomputed from the new call before updateScreenLayout, so the
				// layout matches the new call and not the ended one.
				mUiCallState = CallScreenState.fromCall(newCall);
				updateScreenLayout();
				
				mActiveMenu.setVisibility(View.VISIBLE);
				mIsChocolateBarMenuOpen = true;
			}
		});
		// Redial is hidden for an invalid call and for no teltelinOut credit, where dialling again
		// cannot succeed.
		if (mActiveCall.getReducedDisconnectReason() == CallDisconnectReason.ctCallInvalid  || mActiveCall.getReducedDisconnectReason() == CallDisconnectReason.ctNoFringoutCredit)
		{
			reDialButton.setVisibility(View.GONE);
		}

		// The 10000 ms (10 s) termination timer starts only while the activity is resumed. Redial
		// stops it.
		if (mIsResumed)
		{
			startTerminationTimer(10000);
		}
		
		Analytics.trackEvent(EventCategory.NAVIGATION, EventAction.REDIAL_UI_SHOWN, DeviceDetector.getDeviceString(), 0);
	}
	
	@Override
	protected void setBluetoothButtonImage() 
	{

	}
	

	/**
	 * The contact image is loaded after the base class sets up the incoming layout, because the
	 * loader is handed the background and contact image views.
	 */
	@Override
	protected void initIncomingCallLayout() 
	{
		super.initIncomingCallLayout();
		mContactImageLoader = new ContactImageLoader(mActiveCall.getContact(), mincomingCallBgImageView, mContactImage);
		mContactImageLoader.loadContactImage();
	}

	@Override
	protected void initActiveCallLayout() 
	{
		Logger.debug("AudioCallScreenActivity:initActiveCallLayout - setContentView(R.layout.active_call_main_layout)");
		mCurrentLayout = 1;
		// setContentView runs before super.initActiveCallLayout so the base class looks its views
		// up in the new layout. initCallerDetailsUI runs last because it uses views found here and
		// in the base class.
		setContentView(LayoutIds.activeCallMainLayout);
		mDtmfStr = "";
		super.initActiveCallLayout();
		mContactImageLoader = new ContactImageLoader(mActiveCall.getContact(), mincomingCallBgImageView, mContactImage);
		mContactImageLoader.loadContactImage();
		mActiveMenu.setVisibility(View.VISIBLE);
		mActiveCallInfoTime = (TextView)findViewById(ViewIds.callInfoTime);
		mNetworkQualityIndicator = (ImageView)findViewById(ViewIds.networkQualityIndicator);
		mNetworkQualityText = (TextView)findViewById(ViewIds.networkQualityText);
		mGroupContactsLinearayout = (LinearLayout) findViewById(ViewIds.groupContactsLayout);
		mNetworkIndicatorBalloon = (LinearLayout)findViewById(ViewIds.networkIndicatorBalloon);
		initCallerDetailsUI();
	}
	
	protected void buildUI() 
	{
		Logger.debug("AudioCallScreenActivity:buildNewUI");
		
		setScreenOrientation();
		
		// An incoming call that is not yet in progress gets the incoming layout. An outgoing call,
		// or any call already in progress, gets the active layout. A call that matches neither
		// branch gets no layout.
		if (mActiveCall.getDirection() == CallDirection.INCOMING && mActiveCall.getState() != CallDirection2.IN_PROGRESS)
		{
			mCurrentLayout = 0;
			Logger.debug("AudioCallScreenActivity:buildUI - setContentView(R.layout.incomiong_call_main_layout)");
			setContentView(LayoutIds.incomingCallMainLayout);
			initIncomingCallLayout();
			mCaller = mActiveCall.getContact().getDisplayName();
			mIncomingCallTitle.setText(mCaller);
			// This placeholder subtitle is replaced by switchStateIncomingCall once caller details
			// are known.
			mIncomingCallSubTitle.setText(Strings.calling);
		}
		else if (mActiveCall.getDirection() == CallDirection.OUTGOING || mActiveCall.getState() == CallDirection2.IN_PROGRESS)
		{
			initActiveCallLayout();
			mCaller = mActiveCall.getContact().getDisplayName();
		}
	}	
	
	@Override
	protected void updateDisplayName(String nameToGet) 
	{
		super.updateDisplayName(nameToGet);
		if (mIncomingCallTitle != null)
		{
			mIncomingCallTitle.setText(nameToGet);
		}
	}
	
	@Override
	protected void updateButtonsState(boolean inProgress) 
	{

	}
	
	@Override
	protected void setupCallButtons() 
	{
		Logger.debug("AudioCallScreenActivity:setupCallButtons mUiCallState=" + mUiCallState );
		
		// The dialpad is shown only for SIP and teltelinOut calls.
		mIsDialpadDisplayed = (mActiveCall.getServiceId() == TServiceId.ESIPServiceId || 
				mActiveCall.getServiceId() == TServiceId.EfringOut); 
	     
		setupDialpad();
	}
	

	/**
	 * kbd is used without a null check, so the layout shown on the first call to this method must
	 * contain the keypad.
	 */
	private void setupDialpad() 
	{
		Logger.debug("AudioCallScreenActivity:setupDialpad mDialpadReady=" + mDialpadReady);
		if (!mDialpadReady)
		{
			KeypadView kbd = (KeypadView) findViewById(ViewIds.keypad);
	        kbd.setListener(mDialerButtonClick);
	        mDialpadReady = true;
		}
	}
	
	/**
	 * Device id 8 forces landscape and id 6 follows the sensor. Any other device is set to
	 * portrait, unless portrait or landscape is already requested, in which case that request is
	 * kept.
	 */
	protected void setScreenOrientation() {
		int deviceId = DeviceDetector.getDeviceId();
		if (deviceId == 8)
		{
			Logger.debug("AudioCallScreenActivity: setScreenOrientation Landscape");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if (deviceId == 6)
		{
			Logger.debug("AudioCallScreenActivity: setScreenOrientation Sensor");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			Logger.debug("AudioCallScreenActivity: setScreenOrientation Portrait");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void setElapsedTime(int elapsedTimeInSeconds)
	{
		// DateUtils.formatElapsedTime gives MM:SS under an hour and H:MM:SS above it. For example,
		// 75 gives "01:15" and 3725 gives "1:02:05".
		if (elapsedTimeInSeconds > 0)
		{
        	mActiveCallInfoTime.setText(DateUtils.formatElapsedTime(elapsedTimeInSeconds));
		}
	}

	@Override
	public void onVideoStart() 
	{
		Logger.verbose("AudioCallScreenActivity:onVideoStart");
		launchVideoCallScreen();
	}
	
	@Override
	public void onVideoStop() 
	{
		Logger.verbose("AudioCallScreenActivity:onVideoStop");
	}
	
	/**
	 * Toggles the menu. Closing it brings back the mute indicator if mute is on. Opening it hides
	 * the mute indicator, and is skipped while the incoming layout (0) is shown. The keypad is
	 * closed in both cases.
	 */
	@Override
	protected void onBottomMenuBtnClicked()
	{
		if (mIsChocolateBarMenuOpen)
		{
			if (mActiveCall.isMuteOn())
			{
				mMuteIndicator.setVisibility(View.VISIBLE);
			}
			if (mIsKeyPadOpen)
			{
				closeKeypad();
			}
			closeChocolateBar();
		}
		else if (mCurrentLayout != 0)
		{
			mMuteIndicator.setVisibility(View.INVISIBLE);
			if (mIsKeyPadOpen)
			{
				closeKeypad();
			}
			mActiveMenu.setVisibility(View.VISIBLE);
			mIsChocolateBarMenuOpen = true;
		}
	}

	@Override
	void handleIncomingVideoStarted() 
	{
		launchVideoCallScreen();
	}
	
	
	/**
	 * Lists remote participants and titles the call after the first one. With 4 participants the
	 * title reads "Name + 2", since the local user and the named one are not counted. A null list
	 * only empties the group list.
	 */
	protected void handleParticipantsUpdate(final List<ActionCallback> participants)
	{
		super.handleParticipantsUpdate(participants);
		
		final int size;
		if (participants != null )
		{
			size = participants.size();
		}
		else
		{
			size = 0;
		}
		Logger.debug("AudioCallScreenActivity:handleParticipantsUpdate " + size);
		

		runOnUiThread(new Runnable() 
		{

			public void run() 
			{
				// The group list exists only in the active layout. If it is missing, buildUI runs
				// once to inflate a layout, and if the list is still missing the update is
				// skipped.
				if (mGroupContactsLinearayout == null)
				{
					buildUI();
				}
				
				if (mGroupContactsLinearayout == null)
				{
					Logger.debug("AudioCallScreenActivity:handleParticipantsUpdate we are not in the right layout so need to update the ui");
				}
				else
				{
					mGroupContactsLinearayout.removeAllViews();
					Logger.debug("AudioCallScreenActivity:handleParticipantsUpdate run");
					
					if (participants == null)
					{
						return;
					}
					
					// Marks that the first remote participant has given the title. Every remote
					// participant after it only adds a row.
					boolean mSet = false;
					
					for(final ActionCallback participant : participants) 
					{   
						// Skip the local user
						if (!participant.getId().equals(TeltelinApplication.getInstance().getSessionManager().getUser().getUserId()))
						{
							if (!mSet)
							{
								mSet = true;
								mActiveCallTitle.setText(participant.getDisplayName());
								if (participants.size() > 2)
								{	
									mActiveCallTitle.setText(participant.getDisplayName() + " + " + (participants.size() - 2));
									mActiveCallSubTitle.setText("");
								}
								
								// size is the count taken before posting. A one-to-one call that
								// is not a group call, with 2 or fewer participants, keeps only
								// the title, and the list stays empty.
								if (size > 2 || mActiveCall.getCallType() == CallType.GROUP_CALL)
								{
									View v = getLayoutInflater().inflate(LayoutIds.groupContactItem, mGroupContactsLinearayout, false);
									
									((TextView)v.findViewById(ViewIds.participantName)).setText(participant.getDisplayName());
									((TextView)v.findViewById(ViewIds.participantDetails)).setText("");
									v.findViewById(ViewIds.participantItem).setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v) {
											ContactActions.openContact(participant.getId());
										}
									});
									mGroupContactsLinearayout.addView(v);
								}
								else
								{
									// Returns from run(), so invalidate below is skipped for a
									// one-to-one call.
									return;
								}

							}
							else
							{
								// Each remote participant after the first gets its own row, and
								// tapping the row opens that participant's contact by id.
								View v = getLayoutInflater().inflate(LayoutIds.groupContactItem, mGroupContactsLinearayout, false);
								
								((TextView)v.findViewById(ViewIds.participantName)).setText(participant.getDisplayName());
								((TextView)v.findViewById(ViewIds.participantDetails)).setText("");
								v.findViewById(ViewIds.participantItem).setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v) {
										ContactActions.openContact(participant.getId());
									}
								});
								mGroupContactsLinearayout.addView(v);
							}
						}
						
					}
					
					mGroupContactsLinearayout.invalidate();
				}
			}
		});
			

	}

	/**
	 * Shows the message only while there is an active call. It is a long, centered Toast built on
	 * the application context.
	 */
	@Override
	protected void displayMessageOnScreen(String message) 
	{
	    if (mActiveCall != null)
	    {
	        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);	        
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
	    }		
	}

	@Override
	protected void closeChocolateBar() 
	{	
		mActiveMenu.setVisibility(View.GONE);
		mIsChocolateBarMenuOpen = false;
	}

	/**
	 * The hold change may be reported from another thread, so the screen refresh is posted to the
	 * UI thread.
	 */
	@Override
	public void onCallHoldChanged(final boolean onHold) 
	{
	    runOnUiThread(new Runnable() 
	    {
	        public void run() 
	        {
	        	updateActiveCallState();
	        }
	    });
	}
}
