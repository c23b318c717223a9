/*
 * Shows an incoming call that the user answers or rejects with a slider. In most launches the call
 * comes from intent extras as a local ringing call. Answering records a pending action. With a
 * session, the screen waits for CallManager to report the call. Without one, it reconnects and
 * runs the action once onApplicationStateChanged sees a created session. The adopted call is
 * auto-answered, and the in-progress state opens the call screen; timeouts, a push broadcast,
 * reject or leaving the screen log a missed call and hang up, and mTimer is the one timer slot all
 * these paths share.
 */
package com.tortanor.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.AppState;
import com.teltelin.AppStateListener;
import com.teltelin.Buddy;
import com.teltelin.AppStateListener2;
import com.teltelin.CallManager;
import com.teltelin.ContactFactory;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.call.ActiveCall;
import com.teltelin.call.AudioCall;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.CallStateListener;
import com.teltelin.call.DestinationError;
import com.teltelin.call.HangupReason;
import com.teltelin.comm.message.ContactInfo;
import com.teltelin.comm.message.MessageParseException;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.teltelin.event.CallLogEntry;
import com.teltelin.event.EventType;
import com.teltelin.event.TeltelinEvent;
import com.teltelin.ui.SlidingActionListener;
import com.teltelin.ui.SlidingTab;
import com.teltelin.ui.TriggerListener;
import com.teltelin.ui.callscreens.ContactHintLoader;
import com.teltelin.util.PhoneNumberView;
import com.tortanor.CallService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Static incoming call screen that can be used for both audio and video
 */
public class IncomingCallScreenActivity extends BaseHeaderActivity implements AppStateListener, AppStateListener2
{
    /**
     * Intent extra keys read in onCreate; TIME_OUT holds the ring timeout in milliseconds, and a
     * missing or zero value falls back to 60000.
     */
    public final static String TIME_OUT = "TIME_OUT";
    /**
     * Broadcast action that, like the missed-call action, makes mPushReciver end the screen as a
     * missed call.
     */
    public final static String ACTION_TYPE_STOP_RINGTONE = "ACTION_TYPE_STOP_RINGTONE";
    /**
     * CALL_TYPE chooses the subtitle: 2 gives the audio text, 3 the video text, any other value
     * the caller-details text.
     */
    public final static String CALL_TYPE = "CALL_TYPE";
    public final static String CALL_VIA = "CALL_VIA";
    /**
     * Read as a long and set as the id of the call built in onCreate.
     */
    public final static String CALL_ID = "CALL_ID";


    ImageView mincomingCallBgImageView;
    protected TextView  mIncomingCallTitle;
    protected TextView  mIncomingCallNumber;
    protected TextView  mIncomingCallSubTitle;
    protected ImageView mContactImage;
    protected SlidingTab mSlider;
    protected Buddy mBuddy;
    protected ActiveCall mActiveCall;
    /**
     * Countdown started when the call terminates; created at most once and cancelled in onDestroy.
     */
    protected CountDownTimer mTerminationTimer = null;
    protected ContactImageLoader mContactImageLoader;
    AccelerometerManager mAccelerometerManager;


    /**
     * Set once the application reports a created session; onCreate checks it to take the call from
     * CallManager instead of from the extras.
     */
    boolean mIsSessionActive = false;
    /**
     * Stays true until the user answers or a missed call is logged, so onDestroy logs a missed
     * call for a screen closed any other way.
     */
    private boolean mIsShowMissedCall = true;
    /**
     * Answer or reject chosen while no session existed; onApplicationStateChanged runs it once the
     * session is created.
     */
    CallResponse mPendingServerAction = CallResponse.NONE;
    /**
     * Set when a cellular call rang over this call's ringtone, so the ringtone restarts once the
     * phone line goes idle.
     */
    boolean mTeltelinRingtoneWasStopped;
    PhoneStateListener phoneStateListener;
    TelephonyManager mTelephonyManager;

    /**
     * Follows the call adopted from CallManager: in progress hands over to the call screen,
     * terminated closes this screen after the termination timer.
     */
    CallStateListener mCallStateListener = new CallStateListener()
    {
        @Override
        public final void onCallStateChanged(ActiveCall call, CallDirection2 newState)
        {
            Logger.info( "IncomingCallScreenActivity:onCallStateChanged newState=" + newState + " call=" + call);
            if (newState == CallDirection2.IN_PROGRESS)
            {
            	// Posted with runOnUiThread so the sensor, view and activity changes run on the UI
            	// thread whatever thread reports the state.
            	runOnUiThread(new Runnable(){

					@Override
					public void run() {
		                mAccelerometerManager.removeAccelerometerListener2();
		                // The listener removes itself before leaving, so no later state reaches a
		                // finished screen.
		                mActiveCall.removeStateListener(mCallStateListener);
		                showCallScreen();
		                finish();
					}});

            }
            else
                if (newState == CallDirection2.TERMINATED)
                {
                	runOnUiThread(new Runnable(){

    					@Override
    					public void run() {
        	                mActiveCall.removeStateListener(mCallStateListener);
        	                // Hiding the slider stops the user from answering or rejecting during
        	                // the two-second wait before finish.
        	                mSlider.setVisibility(View.INVISIBLE);
        	                switchStateTerminated();
    					}});
                }
        }
    };

    /**
     * Logs trigger events only; answering and rejecting are driven by mSlidingActionListener.
     */
    private TriggerListener mOnTriggerListener = new TriggerListener()
    {
        @Override
        public final void onTrigger(int whichHandle)
        {
            Logger.info( "IncomingCallScreenActivity:OnTriggerListener whichHandle=" + whichHandle);
        }
    };

    private SlidingActionListener mSlidingActionListener = new SlidingActionListener()
	{


		@Override
		public void onActionEnded(int whichHandle)
		{
            Logger.info( "IncomingCallScreenActivity:onActionEnded whichHandle=" + whichHandle);

            // Any pending ring or wait timer is cancelled first, so it cannot close the screen or
            // log a missed call while the chosen action runs.
            if (mTimer != null)
            {
            	mTimer.cancel();
            	mTimer = null;
            }

            switch (whichHandle)
            {
                // answer
                case 1:

                    // Handle 1 answers, with a 60-second fallback that closes the screen;
                    // setWaitForCallTimer replaces it with a 5-second one once a session exists.
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask()
                    {
                        @Override
                        public final void run()
                        {
                            finish();
                        }
                    } , 60000);

                    answerCall();
                    break;
                // reject call
                case 2:
                    // Handle 2 rejects; other handle values only cancel the timer.
                    rejectCall();
                    break;
            }
		}
	};
  /**
   * Single timer slot shared by the ring timeout, the answer fallback and the wait-for-call
   * timeout; a new schedule cancels or replaces the previous one.
   */
  Timer mTimer;

   /**
    * A missed-call push ends this screen only when it carries no user id or this caller's id; the
    * stop-ringtone action always does.
    */
   BroadcastReceiver mPushReciver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String userId = intent.getStringExtra("USER_ID");
            if (intent.getAction().equals("com.m2.action.missed.call"))
            {
                if (userId == null || userId.equals(mBuddy.getUserId().getValue()))
                {
                    handleMissedCall();
                }
            }
            else
            {
                handleMissedCall();
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle)
    {
        // Defaults kept when the session branch skips the extras: a 60000 ms timeout and call type
        // 3, which shows the video subtitle.
        int timeOut = 60000;
        int callType = 3;
        
        super.onCreate(bundle);
        Logger.info( "IncomingCallScreenActivity:onCreate");
        // Keeps the screen on, shows it above the lock screen and turns the display on, so the
        // call is seen on a locked device.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
                             WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
                             WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, 
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
                             WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
                             WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Flipping the phone only silences the ringtone; the call keeps ringing until answered,
        // rejected or timed out.
        mAccelerometerManager = new AccelerometerManager(this)
        {
            @Override
            public final void onPhoneFlipped()
            {
            	if (mActiveCall != null)
            		mActiveCall.stopRingtone();
            }
        };

        // When the application singleton has no context or content resolver yet, both are taken
        // from this activity.
        if (TeltelinApplication.getInstance().getAppContext() == null)
        {

            TeltelinApplication.getInstance().initializeContextState(getApplicationContext());
        }

        if (TeltelinApplication.getInstance().getContentResolver() == null)
        {
            TeltelinApplication.getInstance().setContentResolver(getContentResolver());
        }

        // With a session, the call already exists in CallManager and is adopted; without
        // CallManager or an active call the screen closes.
        if (mIsSessionActive)
        {
            CallManager callManager = TeltelinApplication.getInstance().getCallLogManager();
            if (callManager == null)
            {
            	Logger.error("IncomingCallScreenActivity:onCreate CallManager is null.");
            	finish();
            	return;
            }
            mActiveCall = callManager.getActiveCall();
            if (mActiveCall == null)
            {
            	Logger.error("IncomingCallScreenActivity:onCreate There is no active call.");
            	finish();
            	return;
            }
            mBuddy = (Buddy) mActiveCall.getContact();
            mActiveCall.addStateListener(mCallStateListener);
        }
        else
        {

            // get the extras
            Bundle extras = getIntent().getExtras();
            // Without extras there is no caller to show, so the screen closes.
            if (extras == null)
            {
            	Logger.error("IncomingCallScreenActivity:OnCreate was started with no extras");
                finish();
                return;
            }
			try
			{
				// The caller comes from the USER_ID extra; a parse failure closes the screen.
				mBuddy = ContactFactory.createContact(new UserId(extras.getString("USER_ID")));
				mBuddy.loadContact(mBuddy.getUserId());
			}
			catch (MessageParseException e)
			{
				Logger.error( "IncomingCallScreenActivity:OnCreate failed to get buddy from user id "+e);
				e.printStackTrace();
                finish();
                return;
			}

	        callType = extras.getInt(CALL_TYPE);
	        timeOut = extras.getInt(TIME_OUT);

	        // getInt returns 0 for a missing key, so a missing timeout becomes 60000 ms.
	        if (timeOut == 0)
	        	timeOut = 60000;
	        Logger.info( "IncomingCallScreenActivity:onCreate callType="+callType+" timeOut="+timeOut);

	        // If neither answer nor reject cancels it, the ring timeout logs the call as missed
	        // and hangs it up.
	        mTimer = new Timer();
	        mTimer.schedule(new TimerTask()
	        {
	            @Override
	            public final void run()
	            {
	            	handleMissedCall();
	            }
	        } , timeOut);

	        // The receiver is registered only on this branch; onDestroy catches the
	        // IllegalArgumentException that unregistering throws otherwise.
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(ACTION_TYPE_STOP_RINGTONE);
	        filter.addAction("com.m2.action.missed.call");
	        registerReceiver(mPushReciver, filter);

	        // A local incoming audio call, marked not active, carries the ringtone, caller and
	        // call id until isInCallChanged adopts the call CallManager reports.
	        mActiveCall = new AudioCall(CallDirection.INCOMING, mBuddy);
	        mActiveCall.setCallId(extras.getLong(CALL_ID));
	        mActiveCall.setActive(false);
			mActiveCall.setExtraInfo(extras.getString(CALL_VIA));

	        // Only this branch watches cellular calls to pause the ringtone.
	        initPhoneStateListner();
        }

        setContentView(LayoutIds.incoming_call_screen);

        Resources resources = getResources();

        mIncomingCallTitle =(TextView)findViewById(ViewIds.incoming_call_title);
        mIncomingCallNumber =(TextView)findViewById(ViewIds.incoming_call_number);
        mIncomingCallSubTitle =(TextView)findViewById(ViewIds.incoming_call_subtitle);
        mContactImage =(ImageView)findViewById(ViewIds.contact_image);
        mincomingCallBgImageView = (ImageView)findViewById(ViewIds.incoming_call_bg_image);

        String title = mBuddy.getName();

        mIncomingCallTitle.setText(title);
        // PhoneNumberView is given both the buddy's number and the title text.
        updatePhoneNumber(title);


		// Example: CALL_TYPE 2 shows incoming_call; a missing CALL_TYPE reads as 0 and takes the
		// default, which adds the call's caller details after incoming_call_via when it has any.
		switch (callType)
		{
		    case 2:
		    	mIncomingCallSubTitle.setText(resources.getString(Strings.incoming_call));
		        break;

		    case 3:
		    	mIncomingCallSubTitle.setText(resources.getString(Strings.incoming_video_call));
		        break;

		    default:
		        if (mActiveCall.getCallerDetails() == null)
		        	mIncomingCallSubTitle.setText(Strings.incoming_call);
		        else
		        	mIncomingCallSubTitle.setText(getString(Strings.incoming_call_via)+mActiveCall.getCallerDetails());
		        break;
		}

        if (mBuddy != null)
        {
        	mContactImageLoader = new ContactImageLoader(mActiveCall.getContact(), mincomingCallBgImageView, mContactImage);
        	mContactImageLoader.loadContactImage();
        	mBuddy.loadContact(mBuddy.getUserId());
        	// With the feature flag on and no display name, a contact hint is loaded, and its
        	// phone number fills the buddy, the call, the title and the number view.
        	if (FeatureFlags.isEnabled("featureEnable_isContactAHintMessage"))
        	{
        		String name = mBuddy.getDisplayName(true, false);
        		if (TextUtils.isEmpty(name))
        		{
        			new ContactHintLoader()
        			{
						@Override
						protected void onContactHintLoaded(ContactInfo contact)
						{
							if (contact != null && !TextUtils.isEmpty(contact.getPhoneNumber()))
							{
								mBuddy.setPhoneNumber(contact.getPhoneNumber());
								mActiveCall.setNumber(contact.getPhoneNumber());
								updateDisplayName(contact.getPhoneNumber());
								updatePhoneNumber(contact.getPhoneNumber());
							}
						}
        			}.loadContactHint(mBuddy.getUserId());
        		}
        	}
        }

        // The slider listeners are set last, once every view and field they use exists.
        mSlider = (SlidingTab) findViewById(ViewIds.sliding_tab);
        mSlider.setOnTriggerListener(mOnTriggerListener);
        mSlider.setSlidingActionListener(mSlidingActionListener);
    }


	/**
	 * Passes the buddy's number and the given text to PhoneNumberView, which fills
	 * mIncomingCallNumber.
	 */
	final void updatePhoneNumber(String v)
    {
        PhoneNumberView.show(mIncomingCallNumber, mBuddy.getNumber(), v);
    }

    protected void updateDisplayName(String name)
    {
    	// Guarded so a call made before the views are looked up does nothing.
    	if (mIncomingCallTitle != null)
    	{
    		mIncomingCallTitle.setText(name);
    	}
    }
    
    @Override
    protected void onStop()
    {
        // The flip sensor listens only between onStart and onStop.
        if (mAccelerometerManager != null)
        {
            mAccelerometerManager.removeAccelerometerListener2();
        }
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        Logger.info( "IncomingCallScreenActivity:onStart");
        super.onStart();
        mAccelerometerManager.addAccelerometerListener2();
    }

    @Override
    protected void onPause()
    {
    	// The application state listener is held only while resumed; onResume adds it back.
    	uninstallConnectivityListener();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        Logger.info( "IncomingCallScreenActivity:onResume");
        // Registers this activity with the application as its current UI activity before listening
        // to state changes.
        TeltelinApplication.getInstance().setUiActivity(this);
        installConnectivityListener();
        super.onResume();
    }

    protected void answerCall()
    {
        Logger.info( "IncomingCallScreenActivity:answerCall mIsSessionActive="+mIsSessionActive);
        // Cleared so onDestroy does not log the answered call as missed.
        mIsShowMissedCall = false;
        if (mActiveCall != null)
        {
        	mActiveCall.releaseAudio();
        }

        // Recorded before the session check so a session created later still runs the answer.
        mPendingServerAction = CallResponse.ANSWER_CALL;

        TeltelinApplication.getInstance().markPushWaiting();

        findViewById(ViewIds.answer_progress).setVisibility(View.VISIBLE);
        // With a session, this screen waits for CallManager to report the call through
        // isInCallChanged, with a 5-second limit; without one it reconnects and
        // onApplicationStateChanged continues.
        if (TeltelinApplication.getInstance().getAppState() == AppState.SESSION_CREATED)
        {
            TeltelinApplication.getInstance().getCallLogManager().addCallListener(this);
            TeltelinApplication.getInstance().sendAlivePushMessage();
            setWaitForCallTimer();
        }
        else
        {
            reconnect();
        }
    }

    private void reconnect()
    {
        Logger.info( "IncomingCallScreenActivity:reconnect");
        // Starts CallService with CONNECT_TO_SERVER and also asks the application to reconnect
        // with its stored username and password.
        Intent intent = new Intent(this, CallService.class);
        intent.putExtra("CONNECT_TO_SERVER", true);
        startService(intent);
        TeltelinApplication.getInstance().reconnect(TeltelinApplication.getInstance().getUsername(), TeltelinApplication.getInstance().getPassword());
    }

    @Override
    protected void installConnectivityListener()
    {
        // The cast selects the AppStateListener registration, as this class implements two
        // listener interfaces.
        TeltelinApplication.getInstance().addStateListener((AppStateListener) this);
    }

    @Override
    protected void uninstallConnectivityListener()
    {
        TeltelinApplication.getInstance().removeStateListener((AppStateListener) this);
    }


    protected void rejectCall()
    {
        Logger.info( "IncomingCallScreenActivity:rejectCall mIsSessionActive="+mIsSessionActive);

       	// Any keyguard lock the application holds is re-enabled and dropped, so a rejected call
       	// leaves the device locked again.
       	if (TeltelinApplication.getInstance().getKeyguardLock() != null)
    	{
        	TeltelinApplication.getInstance().getKeyguardLock().reenableKeyguard();
        	TeltelinApplication.getInstance().setKeyguardLock((KeyguardManager.KeyguardLock) null);
       		Logger.info("Incoming Incoming-Keyguard released");
    	}

    	if (mActiveCall != null)
        {
        	mActiveCall.releaseAudio();
        }

        // Set before the session check so the deferred run finds it.
        mPendingServerAction = CallResponse.REJECT_CALL;
        // a woken app's decline waits for its session, which runs it again (onApplicationStateChanged)
        if (TeltelinApplication.getInstance().getAppState() != AppState.SESSION_CREATED)
        {
            return;
        }

        // With a session the call is logged as missed, hung up, and the screen leaves.
        handleMissedCall();
    }
    protected void switchStateTerminated()
    {
        Logger.info( "IncomingCallScreenActivity:switchStateTerminated");
        startTerminationTimer();
    }

    /**
     * Opens the activity that the call names as its call screen, in a new task.
     */
    protected  void showCallScreen()
    {
        Intent intent = new Intent(this, mActiveCall.getCallScreenActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Logger.info( "IncomingCallScreenActivity:onDestroy");
        // Unregisters from CallManager and from the call so no callback reaches the destroyed
        // screen.
        CallManager callManager = TeltelinApplication.getInstance().getCallLogManager();
        if (callManager != null)
        	callManager.removeCallListener(this);
        if (mActiveCall != null)
        	mActiveCall.removeStateListener(mCallStateListener);

        // Example: the user leaves the ringing screen with back; nothing cleared
        // mIsShowMissedCall, so the call is logged as missed and hung up here.
        if (mIsShowMissedCall)
        {
            handleMissedCall();
        }

        if (mTerminationTimer != null)
        	mTerminationTimer.cancel();
        if (mTimer != null)
        {
        	mTimer.cancel();
        }
        try
        {
            unregisterReceiver(mPushReciver);
        }
        catch (IllegalArgumentException e)
        {
            Logger.warn( "IncomingCallScreenActivity:onDestroy unregisterReceiver failed");
        }
        // Stops cellular call updates; the listener exists only when onCreate took the extras
        // branch.
        if (mTelephonyManager != null && phoneStateListener != null)
        {
            mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = null;
        mTelephonyManager = null;
    }

    protected void startTerminationTimer()
    {
        if (mTerminationTimer == null)
        {
            // A single 2000 ms interval: onFinish closes the screen two seconds after termination,
            // and the null check means only the first termination starts it.
            mTerminationTimer = new CountDownTimer(2000, 2000)
            {
                @Override
                public final void onFinish()
                {
                    finish();
                }

                @Override
                public final void onTick(long millisUntilFinished)
                {
                }
            };
            mTerminationTimer.start();
        }
    }

    /**
     * This call back is invoked from CallManager when call state has changes
     */
    @Override
    public void isInCallChanged(boolean inCall, final ActiveCall call)
    {
    	// When CallManager reports a call this screen follows it; when it reports none in
    	// progress, the screen closes.
    	if (inCall)
    	{
	        mActiveCall = call;
	        call.addStateListener(mCallStateListener);
	        // the call the user answered on this screen rings now: it is answered once its ringing,
	        // on the call thread, has taken the call id
	        if (mPendingServerAction == CallResponse.ANSWER_CALL)
	        {
	        	final CallManager callManager = TeltelinApplication.getInstance().getCallLogManager();
	        	callManager.getCallHandler().post(new Runnable()
	        	{
	        		@Override
	        		public void run()
	        		{
	        			// Checks every 20 ms on the call handler until the call id is nonzero;
	        			// example: if ringing sets the id after two checks, autoAnswer runs on the
	        			// third, about 40 ms later.
	        			if (call.getCallId() == 0)
	        			{
	        				callManager.getCallHandler().postDelayed(this, 20);
	        			}
	        			else
	        			{
	        				callManager.autoAnswer();
	        			}
	        		}
	        	});
	        }
    	}
    	else
    	{
    		finish();
    	}
    }

    /**
     * Called when the application state changes; a created session runs the pending answer or reject
     */
    @Override
    public void onApplicationStateChanged(AppState state)
    {
        Logger.debug( "IncomingCallScreenActivity:: ApplicationState =" + state.toString());
        // The pending action runs through runOnUiThread, as it touches timers, listeners and
        // views.
        if (state == AppState.SESSION_CREATED)
        {
        	runOnUiThread(new Runnable()
	        {
				@Override
				public void run()
				{
			        mIsSessionActive = true;
			        switch (mPendingServerAction)
			        {
			            case ANSWER_CALL:
			                // Answer: wait for CallManager to report the call, with the 5-second
			                // limit.
			                TeltelinApplication.getInstance().getCallLogManager().addCallListener(IncomingCallScreenActivity.this);
			                setWaitForCallTimer();
			                break;
			            case REJECT_CALL:
			                // Reject: rejectCall runs again, now passing its session check and
			                // logging the call as missed.
			                rejectCall();
			                break;
			            default:
			            	break;
			        }
				}
	        });
        }
        else
        {
            // Other states go to the base class handling.
            super.onApplicationStateChanged(state);
        }
    }

    /**
     * Replaces any timer in mTimer with one that closes the screen 5000 ms later, whether or not
     * the call has arrived by then.
     */
    final void setWaitForCallTimer()
    {
        Logger.debug( "IncomingCallScreenActivity:setWaitForCallTimer text");
        if (mTimer != null)
        {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask()
        {
            @Override
            public final void run()
            {
                finish();
            }
        } , 5000);
    }

    /**
     * Logs a MISSED_VOICE_CALL event, stops the ringtone, hangs up as rejected by the user and
     * releases audio; clearing mActiveCall and mIsShowMissedCall keeps a later timer, broadcast or
     * onDestroy from logging it twice, while the screen is sent back and finished in every case.
     */
    final void handleMissedCall()
    {
		if(mActiveCall != null)
		{
			CallLogEntry entry = (CallLogEntry) TeltelinEvent.create(EventType.MISSED_VOICE_CALL);
			entry.setCall(mActiveCall);
			TeltelinApplication.getInstance().getProfileManager().addEvent(entry);
			mActiveCall.stopRingtone();
			mActiveCall.hangup(HangupReason.SelfHangup, DestinationError.CallWasRejectedByUser);
	        mActiveCall.releaseAudio();
	        mActiveCall = null;
	        mIsShowMissedCall = false;
		}
        moveTaskToBack(true);
        finish();
    }
    
    /**
     * Returns false to the base class's reconnect-on-connectivity check; this screen reconnects
     * through reconnect() when answering.
     */
    @Override
    protected boolean ifReconectOnConnectivityChange()
    {
        return false;
    }
    
    /**
     * Pauses this call's ringtone while a cellular call rings and restarts it when the line is
     * idle again, only if this call still rings.
     */
    final PhoneStateListener createPhoneStateListener()
    {
    	return new PhoneStateListener()
    	{
    		@Override
    		public void onCallStateChanged(int state, String incomingNumber)
    		{
		
    			switch (state)
    			{
    				case TelephonyManager.CALL_STATE_IDLE:
    	
    					if (mTeltelinRingtoneWasStopped && isTeltelinCallRinging()){
    						mActiveCall.startRingtone();
    					}
    					break;
    	
    				case TelephonyManager.CALL_STATE_RINGING:
    					if (isTeltelinCallRinging()){
    						mActiveCall.stopRingtone();
    						mTeltelinRingtoneWasStopped=true;
    					}
    					break;
    			}
    		}
    		
    	};
    	
	}


	/**
	 * Counts the call as ringing while its state is INACTIVE; a null call is not ringing.
	 */
	public boolean isTeltelinCallRinging(){
		boolean retVal = false;
		if (mActiveCall!=null && mActiveCall.getState()==CallDirection2.INACTIVE) {
			retVal = true;
		}
		Logger.info( "IncomingCallScreenActivity:: isTeltelinCallRinging = "+retVal);
		
		return retVal;
	}

	
	public void initPhoneStateListner(){
		
		// Posted to the main looper so the listener is made on the main thread; a second call
		// keeps the first listener.
		Handler handler = new Handler(Looper.getMainLooper());
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
		    	try{
		    			synchronized (this) {
		    				if (phoneStateListener==null){
				    	    	phoneStateListener = createPhoneStateListener();
				    	    	mTelephonyManager = (TelephonyManager)TeltelinApplication.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
				    	    	mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				    	    	Logger.info("IncomingCallScreenActivity::::initPhoneStateListner done)))))"+0);
		    				}else{
		    					Logger.info("IncomingCallScreenActivity::::initPhoneStateListner already intitialized");
		    				}
						}
    			}catch(NullPointerException e){
    				// A null application context or telephony service lands in this catch, leaving
    				// no listener.
    				Logger.error("IncomingCallScreenActivity::::Error trying to get the Telephony Manager system service. Might be that the device is not a phone.");
    				e.printStackTrace();
    			}
		    	
			}
		});
    	
	}

}
