/*
 * Shows a video call on top of the shared call screen. It ties the active AudioCall's video
 * feature to a render surface (an OpenGL GLRenderView or a plain SurfaceView), a camera preview
 * surface and per-participant overlay views. The lifecycle methods must run in order: onCreate
 * builds the layout, onStart creates the surfaces through initVideoUI, onResume attaches listeners
 * through resumeVideo, onPause detaches them through pauseVideo, and onStop removes the surfaces.
 * While mSwitchingOrientation is set, the start, resume and pause steps skip their video work.
 * Callbacks from call, renderer and message threads reach the views through runOnUiThread or the
 * application handler. When video stops or is not active, the screen finishes and opens
 * AudioCallScreenActivity instead.
 */
package com.tortanor.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelin.CameraManager;
import com.teltelin.Contact;
import com.teltelin.ContactFactory;
import com.teltelin.DeviceDetector;
import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.ImSession;
import com.teltelin.IncomingImListener;
import com.teltelin.LayoutIds;
import com.teltelin.Buddy;
import com.teltelin.BuddyEvents;
import com.teltelin.Strings;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.audio.device.AudioProfiles;
import com.teltelin.call.ActiveCall;
import com.teltelin.call.ActiveCallsManager;
import com.teltelin.call.AudioCall;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.CallDisconnectReason;
import com.teltelin.CallManager;
import com.teltelin.call.CallStatsListener;
import com.teltelin.call.CallType;
import com.teltelin.call.CameraSupport;
import com.teltelin.call.DestinationError;
import com.teltelin.call.IncomingVideoListener;
import com.teltelin.call.Orientation;
import com.teltelin.call.OutgoingVideoListener;
import com.teltelin.call.ParticipantsListener;
import com.teltelin.call.VideoEventsListener;
import com.teltelin.call.VideoFeature;
import com.teltelin.call.VideoRecorder;
import com.teltelin.call.VideoStream;
import com.teltelin.participant.ActionCallback;
import com.teltelin.config.FeatureFlags;
import com.teltelin.contacts.ContactActions;
import com.teltelin.logging.Logger;
import com.teltelin.format.BuddyInfoFormatter;
import com.teltelin.teltelin2Libs.ExtensionsLoader;
import com.teltelin.teltelin2Libs.ISMSParser;
import com.teltelin.quality.QualityIndication;
import com.teltelin.quality.QualityIndicationController;
import com.teltelin.ui.CallScreenState;
import com.teltelin.ui.GLRenderView;
import com.teltelin.ui.RendererListener;
import com.teltelin.ui.VideoDestination;
import com.teltelin.ui.VideoPreviewHelper;
import com.teltelin.ui.VideoViewListener;
import com.teltelin.util.MessageQueue;
import com.teltelin.util.ValueRunnable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also registers itself with the call's video feature as its VideoEventsListener, so onVideoStart,
 * onVideoStop and onAudioDelayExceedThreshold arrive here.
 */
public class VideoCallScreenActivity extends CallScreenActivity implements VideoEventsListener {

	/**
	 * Bundle key. onSaveInstanceState writes the bottom menu's open state under it, and onCreate
	 * reads it back so that onResume can reopen the menu.
	 */
	public static String IS_CHOCOLATE_BAR_OPEN = "isChocolateBarOpen";

	////////////////////////
	//  OBJECTS
	protected AudioCall mActiveVideoCall;
	/**
	 * Set in initVideoUI. handleParticipantsUpdate also uses it to inflate overlays, so overlays
	 * can only be built after initVideoUI has run.
	 */
	protected LayoutInflater mLayoutInflater;
	protected VideoPreviewHelper mVideoPreviewHelper;
	protected VideoDestination mVideoDestination;
	/**
	 * Fetched from CameraManager in onCreate only while null, handed to the preview helper on
	 * every resume, and released through CameraManager in onDestroy.
	 */
	VideoRecorder mVideRecorder;
	/**
	 * Created on the first camera switch and then reused for every later switchCamera call.
	 */
	protected SwitchCameraCallback mCameraSwitchResult;
	/**
	 * Holds the blink timer started by enableCameraOff. Both ways of turning the camera back on
	 * cancel it.
	 */
	Timer mCameraOffTimer;
	/**
	 * The local user's id, read in initVideoUI. handleParticipantsUpdate skips the participant
	 * with this id, so no overlay is drawn for the local user.
	 */
	UserId mMe;
	/**
	 * Set only from restored state. It makes onResume toggle the bottom menu open again.
	 */
	protected boolean mMenuWasOpened;

	////////////////////////
	//  VIEWS
	protected ImageView mSwitchCameraButton;
	/**
	 * Built fresh in each initVideoUI and removed and nulled in onStop, so it lives only between
	 * onStart and onStop.
	 */
	protected SurfaceView mPreviewView;
	/**
	 * Sits at index 1 of mVideoFrameLayout, above the video surface. It is shown when a
	 * participant list has exactly one entry and hidden on every other update and on pause.
	 */
	protected ViewGroup mBlankLayout;
	protected ImageButton mAudioSourcesButton;
	protected FrameLayout mPreviewFrameLayout;
	protected FrameLayout mVideoFrameLayout;
	/**
	 * Either the GLRenderView or a canvas SurfaceView. It is inserted at index 0 so every other
	 * child is drawn over it.
	 */
	protected SurfaceView mVideoFrame;
	/**
	 * Blinked by enableCameraOff when the camera is off. Tapping it cancels the blinking and
	 * toggles video mode through onVideoModeClicked.
	 */
	protected ImageView mImgCameraOff;
	protected TextView mActiveVideoCallTime;
	protected TextView mActiveVideoCallTitle;
	private TextView mActiveVideoCallInfo;
	private TextView mActiveVideoCallSubTitle;
	private View mActiveVideoCallSubTitleDivider;
	private ImageView mLogo;
	ImageView mVideoQualityImage;
	private View endVideoCallButton;

	/**
	 * Supplied by onVideoSizeCalculated. It maps a participant's rectangle from video frame
	 * coordinates to view coordinates. Until the first callback it is null, and
	 * handleParticipantsUpdate returns early.
	 */
	protected Matrix mVideoFrameMatrix;
	/**
	 * One-shot guard: the first audio delay report shuts the outgoing video down, and any later
	 * report for this activity instance does nothing.
	 */
	protected boolean mVideoWasStoppedDueToConnectionProblems = false;

	/**
	 * Looked up once by reflection in onCreate. It stays null when the platform's SurfaceView
	 * lacks the method, and SetSurfaceZOrderMediaOverlay then does nothing.
	 */
	protected Method mSetZOrderMediaOverlayMethod = null;
	/**
	 * Non-null only after a GLRenderView was built, and then it is the same object as mVideoFrame.
	 * resumeVideo and pauseVideo forward lifecycle calls to it.
	 */
	protected GLRenderView mGLRenderView = null;
	/**
	 * Created with capacity 4 on the first participant update. All of its views are removed and
	 * the list is cleared on every update and in pauseVideo.
	 */
	protected ArrayList<ViewGroup> mParticipantsOverlays = null;
	protected int mBlankColor = Color.BLACK;
	// video is letterboxed for a portrait display
	protected boolean mIsInPortrait = false;
	/**
	 * Gate for doShowMessage: true means no call message is on screen. onResume and onPause set it
	 * back to true.
	 */
	protected boolean mWaitingForMessage = true;
	/**
	 * Counts messages handed to doShowMessage whose completion step has not yet run.
	 */
	protected int mMessagesDisplayed = 0;
	/**
	 * The last quality level drawn. onCallTimerTick redraws only when the controller reports a
	 * different value.
	 */
	private QualityIndication mLastIndicationDisplayed;
	/**
	 * Index 0 is an unused placeholder. Indexes 1–4 are the normal icons and 5–8 the alt icons.
	 * onCallTimerTick picks offset + ordinal: an indication with ordinal 2 gives index 2,
	 * video_quality_2, or index 6, video_quality_alt_2, on device id 8 where the offset is 4.
	 */
	private int[] mVideoQualityResources = new int[]{0,
			DrawableRes.video_quality_1,
			DrawableRes.video_quality_2,
			DrawableRes.video_quality_3,
			DrawableRes.video_quality_4,
			DrawableRes.video_quality_alt_1,
			DrawableRes.video_quality_alt_2,
			DrawableRes.video_quality_alt_3,
			DrawableRes.video_quality_alt_4};
	/**
	 * Created once, the first time the call reaches in-progress with the video quality flag on. It
	 * is registered as the active calls stats listener, and onCallTimerTick polls it every tick.
	 */
	private QualityIndicationController mQualityIndicationController;
	/**
	 * Private and only read by enableCloseCamera.
	 */
	private boolean mCloseCameraEnabled = false;

	/**
	 * Renderer stream changes go to handleIncomingVideoChange, which moves the work to the UI
	 * thread.
	 */
	protected RendererListener mRendererListener = new RendererListener() {
		@Override
		public void onStreamChanged(VideoStream stream) {
			handleIncomingVideoChange(stream);
		}
	};

	/**
	 * Outgoing video starting and stopping are handled the same way: both only refresh the
	 * preview.
	 */
	OutgoingVideoListener mOutgoingVideoListener = new OutgoingVideoListener() {
		@Override
		public void onOutgoingVideoStopped() {
			handleOutgoingVideoChange();
		}

		@Override
		public void onOutgoingVideoStarted() {
			handleOutgoingVideoChange();
		}
	};

	/**
	 * When the renderer has worked out the displayed video size, keeps its matrix and posts a
	 * participant update built from the current incoming stream. Overlays are then repositioned
	 * for the new geometry.
	 */
	VideoViewListener mVideoViewListener = new VideoViewListener() {
		@Override
		public void onVideoSizeCalculated(Matrix videoFrameMatrix, int frameWidth, int frameHeight, int viewWidth, int viewHeight) {
			Logger.verbose("VideoCallScreenActivity.mVideoViewListener.onVideoSizeCalculated");
			// Stored before the post so that handleParticipantsUpdate, which returns while the
			// matrix is null, sees the new value.
			mVideoFrameMatrix = videoFrameMatrix;
			TeltelinApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mActiveAudioCall != null) {
						VideoFeature videoFeature = mActiveAudioCall.getVideoFeature();
						if (videoFeature != null) {
							VideoStream stream = videoFeature.getIncomingStream();
							handleParticipantsUpdate(stream != null ? stream.participants : null);
						}
					}
				}
			});
		}

		// Rotation reports are ignored; orientation reaches the destination through
		// onConfigurationChanged instead.
		@Override
		public void onRotation(int rotation) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("VideoCallScreenActivity:onCreate");
		// The call is read from mActiveCall after super.onCreate and cast to AudioCall.
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			if (savedInstanceState.getBoolean(IS_CHOCOLATE_BAR_OPEN)) {
				mMenuWasOpened = true;
			}
		}
		mActiveVideoCall = (AudioCall) mActiveCall;
		if (mActiveVideoCall == null) {
			Logger.error("VideoCallScreenActivity:onCreate Active call is null");
			// Finishing here skips all remaining setup. onDestroy checks mActiveVideoCall for null
			// before it touches the call.
			finish();
			return;
		}
		if (null == mVideRecorder)
		{
			mVideRecorder = CameraManager.getInstance().getVideoRecorder();
		}
		// Passing the same bits as flags and mask turns on full screen and keep-screen-on and
		// leaves every other window flag as it was.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		buildUI();

		//
		// Look up the optional setZOrderMediaOverlay method for proper Z-ordering of SurfaceViews
		//

		try {
			// setZOrderMediaOverlay is looked up by reflection. If the lookup fails the field
			// stays null and the preview surface keeps its default z-order.
			mSetZOrderMediaOverlayMethod = SurfaceView.class.getMethod("setZOrderMediaOverlay", new Class[]{boolean.class});
		} catch (SecurityException e) {
			e.printStackTrace();
			Logger.warn("VideoCallScreenActivity:onCreate "+e.toString());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logger.warn("VideoCallScreenActivity:onCreate "+e.toString());
		}
		// Any progress dialog still showing is closed once the video layout exists.
		if (null != mProgressDialog)
		{
			mProgressDialog.dismiss();
		}
	}


	@Override
	public void onResume() {
		Logger.debug("VideoCallScreenActivity:onResume mSwitchingOrientation=" + mSwitchingOrientation);

		super.onResume();

		CallManager callManagerImpl = TeltelinApplication.getInstance().getCallLogManager();
		// The quality monitor is null-checked before this screen registers as its listener.
		if( callManagerImpl.getCallQualityMonitor() != null ) {
			callManagerImpl.getCallQualityMonitor().setListener(this);
		}
		if (mQualityIndicationController != null) {
			ActiveCallsManager activeCallsManager = callManagerImpl.getActiveCallsManager();
			if (activeCallsManager != null) {
				activeCallsManager.setStatsListener(mQualityIndicationController);
			}
		}

		// A one-to-one call that is already in progress but has no active video belongs on the
		// audio screen. Returning here also skips registering the SMS receiver, and onPause
		// catches the IllegalArgumentException that unregistering then throws.
		if (mActiveAudioCall != null && mActiveAudioCall.getCallType() != CallType.GROUP_CALL &&
				mActiveAudioCall.getState() == CallDirection2.IN_PROGRESS && !mActiveAudioCall.getVideoFeature().isVideoActive()) {
			launchAudioCallScreen();
			return;
		}
		// While the activity is being turned to portrait, video resume, the camera-off check and
		// message display are all skipped.
		if (!mSwitchingOrientation) {
			resumeVideo();

			if (mActiveAudioCall != null && mActiveAudioCall.getState() == CallDirection2.IN_PROGRESS && mActiveAudioCall.getVideoFeature().isVideoActive()) {
				// The remote side's camera state decides whether the camera-off icon starts
				// blinking.
				if (!mActiveAudioCall.getVideoFeature().isCameraOn()) {
					Logger.debug("VideoCallScreenActivity:enableCameraOff from onresume");
					enableCameraOff();
				}
			}

			// The gate is reopened and the head of the queue is only peeked. The message stays
			// queued until its display finishes and polls it off.
			mWaitingForMessage = true;
			String message = null;
			if (mActiveAudioCall != null) {
				message = mActiveAudioCall.getMessageQueue().peek();
			}
			if (null != message) {
				showMessage(message);
			}
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// A new receiver is built on every resume and unregistered in onPause. Each SMS_RECEIVED
		// broadcast becomes a toast through parseRecivedSMS.
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				parseRecivedSMS(intent, this);
			}
		};

		registerReceiver(smsReceiver, filter);

		TeltelinApplication.getInstance().getMessageManager().addIncomingImListener(incomingImListener);

		// Reopens the bottom menu that was open when state was saved; onBottomMenuBtnClicked
		// toggles it from closed to open.
		if (mMenuWasOpened){
			onBottomMenuBtnClicked();
			mMenuWasOpened = false;
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Nothing is resized before initVideoUI has created the destination.
		if(mVideoDestination==null) {
			return;
		}

		mVideoDestination.setOrientation(newConfig.orientation);

		// An open bottom menu is closed by toggling it once.
		if(mIsChocolateBarMenuOpen){
			onBottomMenuBtnClicked();
		}
		// In landscape the bottom section is hidden, before the frame size is read, so the video gets the whole screen.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			mActiveCallBottomSectionLayout.setVisibility(View.GONE);
		}
		else{
			mActiveCallBottomSectionLayout.setVisibility(View.VISIBLE);
		}
		// The frame layout size is read 200 ms later, after the new configuration has been laid
		// out, so getWidth and getHeight match the new orientation.
		mVideoFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				int overlayCount = mParticipantsOverlays != null ? mParticipantsOverlays.size() : 0;
				Log.e("mParticipantsOverlays", "Size: "+overlayCount);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mVideoFrameLayout.getWidth(), mVideoFrameLayout.getHeight());
				layoutParams.gravity = Gravity.LEFT|Gravity.BOTTOM;

				// With overlays present the video surface is resized; otherwise the preview
				// surface and its frame take the full frame size, anchored bottom-left.
				if(overlayCount>0){
					mVideoFrame.setLayoutParams(layoutParams);
				}
				else{
					mPreviewFrameLayout.setLayoutParams(layoutParams);
					mPreviewView.setLayoutParams(layoutParams);
				}

				mVideoFrame.requestLayout();
				mPreviewFrameLayout.requestLayout();
				mPreviewView.requestLayout();
			}
		}, 200);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing the menu and returning false means no options menu is ever shown on this
		// screen.
		menu.clear();
		return false;
	}

	/**
	 * Overridden to do nothing. The camera is released only in onPause, through CameraManager,
	 * when mShouldRelaseCamera is set.
	 */
	@Override
	protected void releaseCamera() {

	}



	@Override
	public void onPause() {
		Logger.debug("VideoCallScreenActivity:onPause mSwitchingOrientation=" + mSwitchingOrientation);
		super.onPause();

		// Video teardown and camera release are skipped while the activity is being turned to
		// portrait, matching onResume.
		if (!mSwitchingOrientation) {
			pauseVideo();

			if (mShouldRelaseCamera) {
				CameraManager.getInstance().release();
			}

			if(mActiveCall != null) {
				mWaitingForMessage = true;
			}
		}

		BuddyEvents messageManager = TeltelinApplication.getInstance().getMessageManager();
		if( messageManager != null) {
			messageManager.removeIncomingImListener(incomingImListener);
		}

		// Unregistering throws IllegalArgumentException when onResume returned before registering
		// the receiver; that case is ignored here.
		try {
			unregisterReceiver(smsReceiver);
		} catch (IllegalArgumentException e) {
			// ignore, already unregistered
		}

		CallManager callManagerImpl = TeltelinApplication.getInstance().getCallLogManager();
		if( callManagerImpl != null ) {
			// The quality monitor listener and the stats listener set during resume and
			// in-progress handling are cleared here.
			callManagerImpl.getCallQualityMonitor().clearListener();

			ActiveCallsManager activeCallsManager = callManagerImpl.getActiveCallsManager();

			if( activeCallsManager != null ) {
				// Null is cast to CallStatsListener to pick that setStatsListener overload.
				activeCallsManager.setStatsListener((CallStatsListener) null);
			}
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug("VideoCallScreenActivity:onDestroy");
		if (mActiveVideoCall != null) {
			// The destination built in initVideoUI is detached from the call before the activity
			// goes away.
			mActiveVideoCall.removeVideoViewer(mVideoDestination);
			CallManager callManagerImpl = TeltelinApplication.getInstance().getCallLogManager();
			if( callManagerImpl  != null ) {
				ActiveCallsManager activeCallsManager = callManagerImpl.getActiveCallsManager();
				if( activeCallsManager != null ) {
					activeCallsManager.setStatsListener((CallStatsListener) null);
				}
			}
		}

		if(mVideRecorder != null){

			// The field is nulled before the recorder is released through CameraManager, so
			// nothing later in this activity uses the released recorder.
			mVideRecorder = null;
			CameraManager.getInstance().releaseVideoRecorder();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		Logger.debug("VideoCallScreenActivity:onStart mSwitchingOrientation=" + mSwitchingOrientation);
		super.onStart();
		// Skipped during the forced orientation change because buildUI did not look up the frame
		// layouts that initVideoUI fills.
		if (!mSwitchingOrientation) {
			initVideoUI();
		}
	}

	@Override
	protected void onStop() {
		Logger.debug("VideoCallScreenActivity:onStop");
		super.onStop();

		// Both surfaces and the blank layout are removed and nulled, so the next onStart builds
		// new ones through initVideoUI.
		if ((mVideoFrameLayout != null) && (mVideoFrame != null))
		{
			mVideoFrameLayout.removeView(mVideoFrame);
			mVideoFrameLayout.removeView(mBlankLayout);
			mBlankLayout = null;
			mVideoFrame = null;
		}

		if ((mPreviewFrameLayout != null) && (mPreviewView != null))
		{
			mPreviewFrameLayout.removeView(mPreviewView);
			mPreviewView = null;
		}
	}

	/**
	 * Builds the video surface and preview views and the objects that drive them.
	 * mVideoFrameLayout and mPreviewFrameLayout must already be set by buildUI. The blank layout
	 * is inserted at index 1 above the video, and the preview is set as a media overlay so its
	 * surface draws above the video surface. The VideoDestination and VideoPreviewHelper built
	 * last hold these views; resumeVideo and pauseVideo then start and stop them.
	 */
	protected void initVideoUI() {
		//
		// 0. If OpenGL is supported, and was not disabled by configuration
		// create a GLRenderView.
		//
		if ((DeviceDetector.getApiLevel() >= 9) && (DeviceDetector.getDeviceId() != 36)) {
			// OpenGL rendering is on by default; the ENABLE_OPENGL_VIDEO_RENDERING preference can
			// turn it off.
			boolean enableGLRendering = TeltelinApplication.getInstance().getPreferences().getBoolean("ENABLE_OPENGL_VIDEO_RENDERING", true);
			if (enableGLRendering) {
				try {
					mGLRenderView = new GLRenderView(this);
					mVideoFrame = mGLRenderView;
					Logger.info("VideoCallScreenActivity:initVideoUI Using OpenGL Renderer");
				} catch (Exception ex) {
					Logger.error("VideoCallScreenActivity:initVideoUI "+ex.toString());
					String desc = DeviceDetector.getDeviceString() + ": " + ex.toString();
					Analytics.logEvent(EventCategory.ERRORS, EventAction.FAILED_TO_CREATE_OPENGL_RENDERER, desc, 0);
				}
			} else {
				Logger.debug("VideoCallScreenActivity:initVideoUI OpenGL Rendering is DISABLED");
			}
		}
		if (mGLRenderView == null) {
			Logger.info("VideoCallScreenActivity:initVideoUI Using Canvas Renderer");
			mVideoFrame = new SurfaceView(this);
		}

		FrameLayout.LayoutParams videoFrameLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// Index 0 keeps the video surface under the blank layout and all participant overlays.
		mVideoFrameLayout.addView(mVideoFrame, 0,videoFrameLayout);

		mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBlankLayout = (ViewGroup)mLayoutInflater.inflate(LayoutIds.video_blank_layout, null);
		mBlankLayout .setBackgroundColor(mBlankColor);
		mBlankLayout.setVisibility(View.INVISIBLE);
		// The blank layout uses the same match-parent params as the video surface, so when visible
		// it covers the video completely.
		mVideoFrameLayout.addView(mBlankLayout, 1, videoFrameLayout);

		mPreviewView = new SurfaceView(this);
		// The media-overlay z-order places the preview surface above the video surface.
		SetSurfaceZOrderMediaOverlay(mPreviewView, true);

		FrameLayout.LayoutParams previewFrameLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		mPreviewFrameLayout.addView(mPreviewView, previewFrameLayout);
		// The destination renders the call's incoming video into whichever surface was chosen
		// above.
		mVideoDestination= new VideoDestination(mVideoFrame, mActiveVideoCall);
		mVideoDestination.init();
		mMe = TeltelinApplication.getInstance().getSessionManager().getUser().getUserId();
		mVideoPreviewHelper = new VideoPreviewHelper(mPreviewView, this, mVideoQualityImage);
		mVideoPreviewHelper.setCall(mActiveAudioCall);
	}


	/**
	 * Calls setZOrderMediaOverlay through the reflected Method. It does nothing when the lookup
	 * failed, and reflection errors are logged and dropped, so the preview keeps the default
	 * z-order.
	 */
	protected void SetSurfaceZOrderMediaOverlay(SurfaceView view, boolean insetSurface) {
		//
		// Use reflection to call setZOrderMediaOverlay if available
		//
		if (mSetZOrderMediaOverlayMethod != null) {
			try {
				mSetZOrderMediaOverlayMethod.invoke(view, insetSurface);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Logger.warn("VideoCallScreenActivity:initVideoUI "+e.toString());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Logger.warn("VideoCallScreenActivity:initVideoUI "+e.toString());
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				Logger.warn("VideoCallScreenActivity:initVideoUI "+e.toString());
			}
		}
	}


	/**
	 * Restarts rendering and capture on resume. initVideoUI must already have created
	 * mVideoDestination and mVideoPreviewHelper, because both are used without null checks. The GL
	 * view resumes before the destination starts. The video feature's listeners are attached
	 * before mVideoFeature.resume() so the first callbacks reach this screen. This relies on
	 * obtainCallVideoFeature leaving mVideoFeature set whenever it returns true.
	 */
	protected void resumeVideo() {
		Logger.debug("VideoCallScreenActivity:resumeVideo mGLRenderView=" + mGLRenderView);
		// A preview helper that reports not initialized makes the views be built again through
		// initVideoUI, after the surfaces still attached are removed.
		if (!mVideoPreviewHelper.isInitialized()) {
			if ((mVideoFrameLayout != null) && (mVideoFrame != null)) {
				mVideoFrameLayout.removeView(mVideoFrame);
				mVideoFrameLayout.removeView(mBlankLayout);
			}
			if ((mPreviewFrameLayout != null) && (mPreviewView != null)) {
				mPreviewFrameLayout.removeView(mPreviewView);
			}
			initVideoUI();
		}
		if (mGLRenderView != null) {
			mGLRenderView.onResume();
		}
		mVideoDestination.setPortrait(mIsInPortrait);
		mVideoDestination.start();
		mVideoPreviewHelper.setVideoRecorder(mVideRecorder);
		mVideoPreviewHelper.setPortrait(mIsInPortrait);
		mVideoPreviewHelper.setConference(isInConference());
		// listen to rendering events
		mVideoDestination.addVideoViewListener(mVideoViewListener);
		mVideoDestination.addPreviewHelper(mVideoPreviewHelper);
		mVideoDestination.setRendererListener(mRendererListener);
		if (obtainCallVideoFeature()) {
			mVideoFeature.setOutgoingVideoListener(mOutgoingVideoListener);
			mVideoFeature.setIncomingVideoListener(mIncomingVideoListener);
			mVideoFeature.setParticipantsListener(mParticipantsListener);
			mVideoFeature.setVideoEventsListener(this);
			mVideoFeature.resume();
		} else {
			Logger.error("VideoCallScreenActivity:resumeVideo Failed to obtain IVideoFeature");
		}
	}

	/**
	 * Undoes resumeVideo. Overlays are removed first, then the feature is paused and its listeners
	 * are cleared. The recorder is detached from the preview before the destination is stopped and
	 * released, the helper is released after the destination lets go of it, and the GL view is
	 * paused last. Every step is null-guarded, so it also works when initVideoUI never ran.
	 */
	protected void pauseVideo() {
		Logger.debug("VideoCallScreenActivity:pauseVideo");
		if ((mVideoFrameLayout != null) && (mParticipantsOverlays != null)) {
			for (ViewGroup view : mParticipantsOverlays) {
				mVideoFrameLayout.removeView(view);
			}
			mParticipantsOverlays.clear();
		}
		if (mBlankLayout != null) {
			mBlankLayout.setVisibility(View.INVISIBLE);
		}

		if (obtainCallVideoFeature()) {
			mVideoFeature.pause();
			mVideoFeature.setOutgoingVideoListener((OutgoingVideoListener)null);
			mVideoFeature.setIncomingVideoListener((IncomingVideoListener)null);
			mVideoFeature.setParticipantsListener((ParticipantsListener)null);
		}
		if (mVideoPreviewHelper!= null) {
			mVideoPreviewHelper.detachRecorder();
		}
		if (mVideoDestination!= null) {
			mVideoDestination.stop();
			mVideoDestination.release();
			mVideoDestination.removeVideoViewListener(mVideoViewListener);
			mVideoDestination.removePreviewHelper(mVideoPreviewHelper);
			mVideoDestination.setRendererListener((RendererListener) null);
		}
		if (mVideoPreviewHelper != null) {
			mVideoPreviewHelper.release();
		}
		if (mGLRenderView != null) {
			mGLRenderView.onPause();
		}
	}
	@Override
	public void handleCallStateChange(ActiveCall session, CallDirection2 callState) {
		super.handleCallStateChange(session, callState);
		switch(callState) {
		case IN_PROGRESS:
			// Each time the call reaches in-progress, this screen registers again as the quality
			// monitor's listener.
			TeltelinApplication.getInstance().getCallLogManager().getCallQualityMonitor().setListener(this);
			break;
		case TERMINATED:
			break;
		default:
			break;
		}
	}

	@Override
	protected void hangUp() {
		// Rendering is stopped before the base class hangs up the call.
		if (mVideoDestination != null) {
			mVideoDestination.stop();
		}
		super.hangUp();
	}

	@Override
	protected void onCallTimerTick(int secs) {
		Logger.verbose("setElapsedTime secs="+secs);
		// Zero seconds leaves the time view as it is. For example, 75 seconds is shown as 01:15 by
		// formatElapsedTime.
		if ((mActiveVideoCallTime != null) && (secs > 0)) {
			mActiveVideoCallTime.setText(DateUtils.formatElapsedTime(secs));
		}

		if (mQualityIndicationController != null) {
			QualityIndication videoQualityIndication = mQualityIndicationController.getIndication();
			// Comparing with the last shown value means the icon is only changed when the quality
			// level actually changes.
			if (videoQualityIndication != mLastIndicationDisplayed) {
				mLastIndicationDisplayed = videoQualityIndication;
				if (mLastIndicationDisplayed == QualityIndication.NONE) {
					mVideoQualityImage.setVisibility(View.GONE);
				} else {
					// Device id 8 moves the lookup into the alt half of mVideoQualityResources,
					// indexes 5–8.
					int offset = (DeviceDetector.getDeviceId() == 8)
							? 4
									: 0;
					int resourceId = mVideoQualityResources[offset + mLastIndicationDisplayed.ordinal()];
					mVideoQualityImage.setImageResource(resourceId);
					mVideoQualityImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected synchronized void switchStateDialing() {
		super.switchStateDialing();
		Logger.debug("VideoCallScreenActivity:switchStateDialing ");
		// The busy or redial panel from a terminated attempt is hidden again while dialing.
		mBusyLayout.setVisibility(View.GONE);
		if (mActiveVideoCallTitle != null) {
			String sipUserNameToDisplay = mActiveCall.getContact().getDisplayName();
			mActiveVideoCallTitle.setText(sipUserNameToDisplay);
			setSubtitleText(getString(Strings.dialing));
		}


		// If no video feature was attached yet, one is obtained and its outgoing, incoming and
		// participant listeners are attached, and the preview helper is pointed at the call.
		if (mVideoFeature == null) {
			if (obtainCallVideoFeature()) {
				mVideoFeature.setOutgoingVideoListener(mOutgoingVideoListener);
				mVideoFeature.setIncomingVideoListener(mIncomingVideoListener);
				mVideoFeature.setParticipantsListener(mParticipantsListener);
				if (mVideoPreviewHelper != null) {
					mVideoPreviewHelper.setCall(mActiveVideoCall);
				}
			} else {
				Logger.verbose("VideoCallScreenActivity:switchStateDialing Failed to obtain IVideoFeature");
			}
		}
	}

	@Override 	
	protected synchronized void switchStateCallInProgress(){
		super.switchStateCallInProgress();

		// The quality controller is created at most once per activity, because it is built only
		// while the field is still null.
		if (FeatureFlags.isEnabled("featureEnable_videoQuality")) {
			if ((mVideoQualityImage != null) && (mQualityIndicationController == null)) {
				mQualityIndicationController = new QualityIndicationController();
				TeltelinApplication.getInstance().getCallLogManager().getActiveCallsManager().setStatsListener(mQualityIndicationController);
			}
		}
		if (mActiveAudioCall != null && mActiveAudioCall.getVideoFeature().isCameraOn()) {
			// Camera.getNumberOfCameras exists only on API 9 and later, so the switch button is
			// shown only there and only with more than one camera. It is enabled either way.
			if (Build.VERSION.SDK_INT > 8 && Camera.getNumberOfCameras() > 1) {
				mSwitchCameraButton.setVisibility(View.VISIBLE);
			}
			mSwitchCameraButton.setEnabled(true);
			mIsVideoCameraOn = true;
		}


		if(mActiveVideoCallTitle != null) {
			// A group call shows the conference title with no subtitle; a one-to-one call shows
			// the remote name with the in-progress subtitle.
			if (mActiveCall.getCallType() == CallType.GROUP_CALL) {
				String conferenceText = getString(Strings.conference_call);
				mActiveVideoCallTitle.setText(conferenceText);
				setSubtitleText(null);
			} else {
				String sipUserNameToDisplay = mActiveCall.getContact().getDisplayName();
				mActiveVideoCallTitle.setText(sipUserNameToDisplay);
				setSubtitleText(getString(Strings.call_in_progress));
			}
		}

	}


	@Override
	protected synchronized void switchStateTerminated() {
		super.switchStateTerminated();

		// An add-to-call hangup or a transfer in progress leaves the screen to the new call, so
		// only log lines are written for these cases.
		boolean doingAddToCall = (mActiveCall.getDisconnectReason() == DestinationError.hangupAddToCall);

		// if we are doing an add-to-call or a call transfer, we do not display anything here;
		// the new call handles that
		if (!doingAddToCall && !mActiveCall.isTransferring()) {
			if(mActiveVideoCallTitle != null){
				mActiveVideoCallTitle.setText(Strings.call_ended);
			}
			if (endVideoCallButton != null) {
				endVideoCallButton.setEnabled(true);
			}
		} else {
			if (doingAddToCall) {
				Logger.verbose("VideoCallScreenActivity:: switchStateTerminated returning since we are doing add to call");
			}
			if (mActiveCall.isTransferring()) {
				Logger.verbose("VideoCallScreenActivity:: switchStateTerminated returning since we are doing call transfer");
			}
		}
	}

	@Override
	protected CallDisconnectReason updateUIAfterTermination() {
		return super.updateUIAfterTermination();
	}

	@Override
	protected void switchStateTerminating() {
		// Shows the busy panel with cancel and redial buttons. A 10 s termination timer runs
		// meanwhile.
		Logger.debug("VideoCallScreenActivity:switchStateBusy ");
		super.switchStateTerminating();
		mBusyLayout.setVisibility(View.VISIBLE);
		String displayName = null;
		// For group calls the termination message is used as both the title and the subtitle.
		if (mActiveCall.getCallType() == CallType.GROUP_CALL) {
			displayName = getTerminationMessage(mActiveCall);
		} else {
			displayName = mActiveCall.getContact().getDisplayName();
		}
		if (mActiveVideoCallTitle != null) {
			mActiveVideoCallTitle.setText(displayName);
			setSubtitleText(getTerminationMessage(mActiveCall));
		}
		updateUIAfterTermination();
		Button cancelButotn = (Button) findViewById(ViewIds.cancel_redial_button);

		cancelButotn.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.button_font));

		cancelButotn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Analytics.logEvent(EventCategory.NAVIGATION, EventAction.GENERIC_BUTTON_CLICKED, "Cancel redial button", 0);
				// Cancel ends the old call for good and closes the screen.
				mActiveVideoCall.releaseAudio();
				finish();
			}

		});

		Button redialButton = (Button) findViewById(ViewIds.redial_button);
		redialButton.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.button_font));
		redialButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Logger.debug("VideoCallScreenActivity.switchStateBusy() redial button clicked.");
				Analytics.logEvent(EventCategory.NAVIGATION, EventAction.GENERIC_BUTTON_CLICKED, "Redial button", 0);
				// Redial stops the termination timer and ends the old call. It then makes a copy
				// of the call with video set up, makes the copy the active call and listens to it.
				// Finally it recomputes the UI state and layout from the copy.
				stopTerminationTimer();
				mActiveVideoCall.releaseAudio();
				AudioCall audioCall = duplicateCurrentCall();
				setActiveCall(audioCall);
				mActiveVideoCall = audioCall;
				audioCall.dial(VideoCallScreenActivity.this);
				mUiCallState = CallScreenState.fromCall(audioCall);
				updateScreenLayout();
			}

		});

		// Starts the termination timer with 10000 ms.
		startTerminationTimer(10000);
		Analytics.logEvent(EventCategory.NAVIGATION, EventAction.REDIAL_UI_SHOWN, DeviceDetector.getDeviceString(), 0);

	}

	/**
	 * Picks the layout by device. Device id 8 always gets the portrait layout with letterboxed
	 * video. On API levels below 9, other than device ids 14 and 11, portrait is requested and the
	 * layout is still inflated, with mIsInPortrait left false. In all other cases portrait is
	 * requested, and the layout is inflated only when no switch is needed; mIsInPortrait is then
	 * set true. For example, device id 3 on API 8 held in landscape sets mSwitchingOrientation but
	 * still inflates video_call_screen.
	 */
	@Override
	protected void buildUI() {
		Logger.debug("VideoCallScreenActivity:buildUI");
		int deviceId = DeviceDetector.getDeviceId();
		if (deviceId == 8) {
			mIsInPortrait = true;	//Device is always in portrait, video should be letterboxed
			setContentView(LayoutIds.video_call_screen_portrait);
		} else if (deviceId != 14 && deviceId != 11 && DeviceDetector.getApiLevel() < 9) {
			Logger.info("VideoCallScreenActivity:buildUI orientation="+getResources().getConfiguration().orientation);
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				mSwitchingOrientation = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			//Need to set the orientation prior to setting the content view.

			setContentView(LayoutIds.video_call_screen);
		} else {
			Logger.info("VideoCallScreenActivity:buildUI orientation="+getResources().getConfiguration().orientation);
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				mSwitchingOrientation = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			//Need to set the orientation prior to setting the content view.
			if (!mSwitchingOrientation) {
				setContentView(LayoutIds.video_call_screen);
			}
			mIsInPortrait = true;
		}

		// View lookups are skipped while switching, because in the last branch no layout was
		// inflated yet.
		if (!mSwitchingOrientation) {
			mVideoFrameLayout = (FrameLayout)findViewById(ViewIds.video_frame_layout);
			mPreviewFrameLayout = (FrameLayout)findViewById(ViewIds.preview_frame_layout);
			mVideoQualityImage = (ImageView) findViewById(ViewIds.video_quality_image);

			initActiveCallLayout();
			initMuteIndicator();
		}

	}

	@Override
	protected void updateDisplayName(String displayName) {
		if (mActiveVideoCallTitle != null) {
			mActiveVideoCallTitle.setText(displayName);
		}
	}

	/**
	 * Finds the title, info, subtitle, divider and time views. The bottom menu starts closed, with
	 * the pager hidden and the swipe arrows hidden inside a visible indicator row. Buddy info is
	 * filled only for one-to-one calls, and only when the title view exists, since setBuddyInfo
	 * writes to it unchecked.
	 */
	private void initVideoInfoSection() {
		mActiveVideoCallTitle = (TextView)this.findViewById(ViewIds.video_call_title);
		mActiveVideoCallInfo = (TextView)findViewById(ViewIds.video_call_info);
		mActiveVideoCallSubTitle = (TextView)findViewById(ViewIds.video_call_subtitle);
		mActiveVideoCallSubTitleDivider = (TextView)this.findViewById(ViewIds.video_call_subtitle_divider);
		mActiveVideoCallTime = (TextView)this.findViewById(ViewIds.video_call_time);
		mActiveMenu.setVisibility(View.VISIBLE);
		mPager.setVisibility(View.GONE);
		mIsChocolateBarMenuOpen = false;
		mSwipeIndLayout.setVisibility(View.VISIBLE);
		mSwipeIndLeft.setVisibility(View.GONE);
		mSwipeIndRight.setVisibility(View.GONE);

		if (mActiveVideoCallTitle != null) {
			mActiveVideoCallTitle.setVisibility(View.VISIBLE);
			if (mActiveVideoCallInfo != null) {
				mActiveVideoCallInfo.setVisibility(View.VISIBLE);
			}
			if (mActiveVideoCallSubTitle != null) {
				mActiveVideoCallSubTitle.setVisibility(View.VISIBLE);
			}
			if (mActiveCall != null && mActiveCall.getCallType() != CallType.GROUP_CALL) {
				setBuddyInfo();
			}
		}
		if (mActiveVideoCallTime != null) {
			mActiveVideoCallTime.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The menu state is saved so onCreate can restore it into mMenuWasOpened after the
		// activity is recreated.
		outState.putBoolean(IS_CHOCOLATE_BAR_OPEN, mIsChocolateBarMenuOpen);
	}

	@Override
	protected void onBottomMenuBtnClicked(){
		Logger.debug("onBottomMenuBtnClicked()");
		// Marks the button with the state it is about to switch to.
		mBottomMenu.setSelected(!mIsChocolateBarMenuOpen);
		// Closing puts back the mute indicator for a muted call, closes any open keypad and hides
		// the pager, then puts back the normal title: conference text with info cleared for group
		// calls, or the buddy name and info for one-to-one calls.
		if(mIsChocolateBarMenuOpen){
			if (mActiveCall.isMuteOn()) {
				mMuteIndicator.setVisibility(View.VISIBLE);
			}
			if(mIsKeyPadOpen){
				closeKeypad();
			}

			closeChocolateBar();

			if(mActiveVideoCallTitle != null) {
				if (mActiveCall.getCallType() == CallType.GROUP_CALL) {
					String conferenceText = getString(Strings.conference_call);
					mActiveVideoCallTitle.setText(conferenceText);
					if (mActiveVideoCallInfo != null) mActiveVideoCallInfo.setText(null);
					setSubtitleText(null);
				} else {
					setBuddyInfo();
					setSubtitleText(null);
				}
			}
		}
		else if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// If device is not in landscape state - open chocolate bar
			if (mMuteIndicator != null) mMuteIndicator.setVisibility(View.INVISIBLE);
			if(mIsKeyPadOpen){
				closeKeypad();
			}
			mPager.setVisibility(View.VISIBLE);
			if(NUM_OF_ACTIVE_MENU_PAGES<2){
				mSwipeIndLeft.setVisibility(View.GONE);
				mSwipeIndRight.setVisibility(View.GONE);
			}
			mIsChocolateBarMenuOpen = true;

			String sipUserNameToDisplay = mActiveCall.getContact().getDisplayName();
			if (mActiveCall.getCallType() == CallType.GROUP_CALL) {
				String conferenceText = getString(Strings.conference_call);
				mActiveVideoCallTitle.setText(conferenceText);
			} else {
				mActiveVideoCallTitle.setText(sipUserNameToDisplay);
			}
		}
	}

	/**
	 * Needs a non-null mActiveVideoCallTitle; every caller checks it first. The info line is
	 * filled from the buddy list using the remote display name as the key.
	 */
	private void setBuddyInfo() {
		String sipUserNameToDisplay = mActiveCall.getContact().getDisplayName();
		mActiveVideoCallTitle.setText(sipUserNameToDisplay);
		if (mActiveVideoCallInfo != null) BuddyInfoFormatter.fill(mActiveVideoCallInfo, TeltelinApplication.getInstance().getBuddyListManager(), sipUserNameToDisplay);
	}

	/**
	 * Passing null clears the subtitle and also hides its divider; any non-null text, even empty,
	 * shows the divider.
	 */
	private void setSubtitleText(String text) {
		if (mActiveVideoCallSubTitle != null) {
			mActiveVideoCallSubTitle.setText(text);
			if (mActiveVideoCallSubTitleDivider != null) {
				mActiveVideoCallSubTitleDivider.setVisibility(text == null ? View.GONE : View.VISIBLE);
			}
		}
	}

	@Override
	protected void initActiveCallLayout() {
		// The bottom menu is set up before the info section, which then sets the pager, swipe
		// indicators and menu flag to their closed state.
		initBottomMenu();
		initVideoInfoSection();
	}

	/**
	 * The switch camera button follows the enabled flag only while the UI state is IN_PROGRESS and
	 * either the device supports switching or the call's video feature allows it. Otherwise it is
	 * disabled whatever the flag says. The speaker button also needs the audio profile not to force the
	 * speaker on.
	 */
	@Override
	protected void updateButtonsState(boolean enabled) {
		Logger.debug("VideoCallScreenActivity:updateButtonsState enabled=" + enabled);
		if (mSwitchCameraButton != null) {
			boolean cameraSwitchAllowed = false;
			if (mActiveAudioCall != null) {
				VideoFeature videoFeature = mActiveAudioCall.getVideoFeature();
				if (videoFeature != null) {
					cameraSwitchAllowed = videoFeature.isCameraSwitchAllowed();
				}
			}
			CameraSupport cameraSupport = new CameraSupport();
			if (mUiCallState == CallScreenState.IN_PROGRESS && (cameraSupport.isSwitchCameraSupported() || cameraSwitchAllowed)) {
				mSwitchCameraButton.setEnabled(enabled);
			} else {
				mSwitchCameraButton.setEnabled(false);
			}
		}
		if (mAudioSourcesButton != null) {
			mAudioSourcesButton.setEnabled(enabled);
		}
		if (mSpeakerButton != null) {
			mSpeakerButton.setEnabled(enabled && !AudioProfiles.getCurrent().isSpeakerForced());
		}
	}

	@Override
	protected void onVideoModeClicked(View view) {

		super.onVideoModeClicked(view);

		// disabling camera
		if (!mIsVideoCameraOn && mActiveAudioCall != null) {
			mVideoFeature.stopCapture();
			mSwitchCameraButton.setVisibility(View.GONE);
			Logger.debug("VideoCallScreenActivity:enableCameraOff from onVideoModeClicked");
			enableCameraOff();
		} else {
			// enabling camera
			Runnable go = new Runnable() {

				@Override
				public void run() {
					if (Build.VERSION.SDK_INT > 8 && Camera.getNumberOfCameras() > 1 ) {	//Check if multiple cameras
						mSwitchCameraButton.setVisibility(View.VISIBLE);
					}
					mSwitchCameraButton.setEnabled(false);
					mImgCameraOff.setVisibility(View.GONE);
					// finishing timer when camera is on
					if (mCameraOffTimer != null) {
						mCameraOffTimer.cancel();
					}

					if(mCameraSwitchResult == null){
						mCameraSwitchResult= new SwitchCameraCallback(VideoCallScreenActivity.this);
					}
					mVideRecorder.switchCamera(1, mCameraSwitchResult);
				}
			};
			// shutDownVideo passes a null view, and the switch then goes through runOnUiThread. It
			// runs at once when already on the UI thread.
			if (view != null) {
				view.post(go);
			} else {
				runOnUiThread(go);
			}
		}

	}

	@Override
	protected void setupCallButtons() {
		Logger.debug("VideoCallScreenActivity:setupCallButtons");
		mSwitchCameraButton = (ImageView) findViewById(ViewIds.switch_camera_button);
		mSwitchCameraButton.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(final View view) {
				if(mCameraSwitchResult == null){
					mCameraSwitchResult= new SwitchCameraCallback(VideoCallScreenActivity.this);
				}
				// Toggles between camera indexes: 0 goes to 1, and any other index goes back to 0.
				// In both cases prepareCameraSwitch runs before the posted switch, and the button
				// stays disabled until the callback.
				if(mVideRecorder.getCameraIndex() == 0) {
					mVideoFeature.prepareCameraSwitch();
					view.post(new Runnable() {
						@Override
						public void run() {
							mSwitchCameraButton.setEnabled(false);
							mVideRecorder.switchCamera(1, mCameraSwitchResult);
						}
					});
				} else{
					mVideoFeature.prepareCameraSwitch();
					view.post(new Runnable() {
						@Override
						public void run() {
							mSwitchCameraButton.setEnabled(false);
							mVideRecorder.switchCamera(0, mCameraSwitchResult);
						}
					});
				}
			}
		});
		mImgCameraOff = (ImageView) findViewById(ViewIds.camera_off_image);
		mImgCameraOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// finishing timer when camera is on
				if (mCameraOffTimer != null) {
					mCameraOffTimer.cancel();
				}
				mImgCameraOff.setVisibility(View.INVISIBLE);
				onVideoModeClicked(view);
			}
		});
		initEndCallButton();

		// The bar's pages, which wire its buttons once made, are made only when the bar opens, and
		// this screen starts with it closed; its buttons are in the screen's layout.
		setupCallChocklateButtons();

	}

	/**
	 * Fixed at false in this class. resumeVideo hands the value to the preview helper.
	 */
	protected boolean isInConference() {
		return false;
	}

	protected boolean enableCloseCamera() {
		return mCloseCameraEnabled;
	}

	/**
	 * Lets a message through only while mWaitingForMessage is true. The first message closes the
	 * gate, and later calls return until it reopens. The message shows in the title view, and after
	 * 100 ms per character the completion step runs: it lowers the counter, and when the counter
	 * reaches zero it polls the shown message off the call's queue, reopens the gate and chains to
	 * the next queued message.
	 */
	final void doShowMessage(final String message)
	{
		if (mWaitingForMessage)
		{
			mWaitingForMessage = false;
			if (message != null)
			{
				mMessagesDisplayed += 1;
				displayCallMessage(message, message.length() * 100, new Runnable()
				{
					@Override
					public void run()
					{
						if (mActiveCall != null)
						{
							mMessagesDisplayed -= 1;

							if (mMessagesDisplayed == 0)
							{
								MessageQueue<String> messageQueue = mActiveCall.getMessageQueue();
								messageQueue.poll();		//Remove the displayed message
								mWaitingForMessage = true;
								String nextMessage = messageQueue.peek();
								if (null != nextMessage)
								{
									doShowMessage(nextMessage);
								}
							}
						}
					}
				});
			}			
		}
	}


	/**
	 * Shows the message in the title view, which must be non-null, and posts the callback on that
	 * view after delay ms. A null callback schedules nothing.
	 */
	protected void displayCallMessage(String message, int delay, Runnable callback) {
		mActiveVideoCallTitle.setText(message);
		mActiveVideoCallTitle.setVisibility(View.VISIBLE);
		mActiveVideoCallTitle.requestLayout();
		if (callback != null) {
			mActiveVideoCallTitle.postDelayed(callback, delay);			
		}
	}

	private void showMessage(final String message) {
		// ValueRunnable carries the message as value into the UI thread.
		runOnUiThread(new ValueRunnable<String>(message) {
			@Override
			public void run()
			{
				doShowMessage(value);
			}
		});
	}

	/**
	 * Swaps this screen for the audio call screen on the UI thread. The isFinishing check makes a
	 * second request, for example from onResume and onVideoStop both firing, do nothing. The
	 * switch button is disabled first, and the call is marked video-inactive after the new
	 * activity is started.
	 */
	private void launchAudioCallScreen() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.debug("VideoCallScreenActivity.launchAudioCallScreen isFinishing="+isFinishing());
				if(!isFinishing()){
					if(mSwitchCameraButton!= null){

						mSwitchCameraButton.setEnabled(false);
					}
					finish();
					Intent intent = new Intent(VideoCallScreenActivity.this, AudioCallScreenActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is added so the audio screen starts in a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					mActiveAudioCall.getVideoFeature().stop();

				}
			}
		});

	}

	@Override
	public void onVideoStart() {
		Logger.info("VideoCallScreenActivity:onVideoStart");
	}

	@Override
	public void onVideoStop() {
		// Video stopping moves the call to the audio screen.
		Logger.debug("VideoCallScreenActivity:onVideoStop going to audio call screen");
		launchAudioCallScreen();
	}

	@Override
	protected void handleIncomingVideoStopped() {
		// A stopped incoming stream is handled as a null stream, which clears every participant
		// overlay.
		handleIncomingVideoChange(null);
	}

	@Override
	void handleIncomingVideoStarted() {
		launchVideoCallScreen();
	}


	/**
	 * Hands the new stream to the preview helper on the UI thread, refreshes it, and rebuilds
	 * overlays from the stream's participants. A null stream clears them. mVideoPreviewHelper must
	 * already exist.
	 */
	protected void handleIncomingVideoChange(final VideoStream stream) {
		Logger.verbose("VideoCallScreenActivity:handleIncomingVideoChange stream="+stream);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mVideoPreviewHelper.setIncomingStream(stream);
				mVideoPreviewHelper.refresh();
				handleParticipantsUpdate(stream != null ? stream.participants : null);
			}
		});

	}

	protected void handleOutgoingVideoChange() {
		Logger.verbose("VideoCallScreenActivity:handleOutgoingVideoChange");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mVideoPreviewHelper.refresh();
			}
		});
	}

	/**
	 * Rebuilds participant overlays on the UI thread. It returns early until both the frame layout
	 * and the video matrix exist. Then it clears old overlays; a null list leaves none. Exactly
	 * one entry shows the blank layout. Every participant other than mMe gets an overlay placed
	 * from its portrait rectangle mapped through mVideoFrameMatrix.
	 */
	@Override
	protected void handleParticipantsUpdate(final List<ActionCallback> input) {

		super.handleParticipantsUpdate(input);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (mVideoFrameLayout == null) {
					Logger.debug("VideoCallScreenActivity:handleParticipantsUpdate mVideoFrameLayout is null");
					return;
				}

				if (mVideoFrameMatrix == null) {
					Logger.debug("VideoCallScreenActivity:handleParticipantsUpdate mVideoFrameMatrix is null");
					return;
				}

				if (mBlankLayout != null) {
					mBlankLayout.setVisibility(View.INVISIBLE);
				}

				if (mParticipantsOverlays != null) {
					for (ViewGroup view : mParticipantsOverlays) {
						mVideoFrameLayout.removeView(view);
					}

					mParticipantsOverlays.clear();
				} else {
					mParticipantsOverlays = new ArrayList<>(4);
				}

				if (input == null) {
					Logger.debug("VideoCallScreenActivity.handleParticipantsUpdate participants is null");
					return;
				}

				if (input.size() == 1) {
					Logger.debug("VideoCallScreenActivity.handleParticipantsUpdate Showing Blank Layout");
					mBlankLayout.setVisibility(View.VISIBLE);
				}

				for (final ActionCallback p : input) {
					if (!p.getUserId().equals(mMe)) {
						Rect srcRect = p.getRect(Orientation.PORTRAIT);
						RectF srcRectF = new RectF(srcRect);
						RectF dstRectF = new RectF();
						// mapRect moves the rectangle into view coordinates, and roundOut widens
						// it to whole pixels: left 10.4 and bottom 79.2 become 10 and 80.
						mVideoFrameMatrix.mapRect(dstRectF, srcRectF);
						Rect dstRect = new Rect();
						dstRectF.roundOut(dstRect);
						Logger.debug("VideoCallScreenActivity:handleParticipantsUpdate ["+p.getId()+"] srcRect="+srcRectF+" "+srcRectF.width()+"x"+srcRectF.height()+", dstRect="+dstRect+" "+dstRect.width()+"x"+dstRect.height());
						// Width and height are swapped. For dstRect left 10, top 20, right 110,
						// bottom 80 (100 by 60), the overlay is 60 wide and 100 tall. Portrait
						// margins are left -80, top 10; otherwise they are left 10, top 20.
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dstRect.height(), dstRect.width());
						layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
						if (mIsInPortrait) {
							layoutParams.setMargins(-dstRect.bottom, dstRect.left, 0, 0);
						} else {
							layoutParams.setMargins(dstRect.left, dstRect.top, 0, 0);
						}

						ViewGroup overlay = (ViewGroup)mLayoutInflater.inflate(LayoutIds.participant_overlay, null);

						// A blank participant's overlay is filled with the blank color. A
						// participant with video disabled gets the disabled text and camera-off
						// image, and the text shrinks to 18 dip when there are more than two
						// entries.
						if (p.isBlank()) {
							overlay.setBackgroundColor(mBlankColor);
						} else if (p.isVideoDisabled()) {
							TextView videoDisabledText = (TextView)overlay.findViewById(ViewIds.video_disabled_text);
							ImageView cameraOff = (ImageView)overlay.findViewById(ViewIds.participant_camera_off_image);
							if (input.size() > 2) {
								videoDisabledText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
							}
							videoDisabledText.setVisibility(View.VISIBLE);
							cameraOff.setVisibility(View.VISIBLE);
						}

						final View overlayContent = overlay.findViewById(ViewIds.overlay_content);
						TextView displayName = (TextView)overlay.findViewById(ViewIds.participant_name);
						displayName.setText(p.getDisplayName());
						// In group calls, tapping an overlay toggles its content. With the quality
						// flag on, the quality icon takes the opposite visibility.
						if (mActiveAudioCall.getCallType() == CallType.GROUP_CALL) {
							overlay.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {	
									boolean isVisible = (overlayContent.getVisibility() == View.VISIBLE);
									overlayContent.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
									if ((FeatureFlags.isEnabled("featureEnable_videoQuality") && (mVideoQualityImage != null))) {
										mVideoQualityImage.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
									}
								}
							});
						}
						overlay.findViewById(ViewIds.participant_info_button).setOnClickListener (new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ContactActions.showContactDetails(p.getUserId());
							}
						});

						mParticipantsOverlays.add(overlay);
						// Insertion at index 1 keeps the overlay above the video surface at index
						// 0 and below the blank layout and earlier overlays, which move up one
						// index.
						mVideoFrameLayout.addView(overlay, 1, layoutParams);
					}
				}
				mVideoFrameLayout.requestLayout();
			}
		});
	}

	protected AudioCall duplicateCurrentCall() {
		// Redial uses a copy-constructed AudioCall with video set up again instead of the ended
		// one.
		AudioCall audioCall = new AudioCall(mActiveVideoCall);
		audioCall.initializeVideo();
		return audioCall;
	}

	@Override
	public void onCallHoldChanged(final boolean isCallOnHold) {
		runOnUiThread(new Runnable()  {

			@Override
			public void run() {
				// Hold changes can arrive off the UI thread, so the state refresh is moved onto
				// it.
				updateActiveCallState();
			}
		});
	}

	@Override
	public void handleCallHoldActions() {
		if (mActiveVideoCallTitle != null) {
			setBuddyInfo();
			// Shows the buddy info with an on-hold subtitle; handleCallResumeActions puts back the
			// in-progress subtitle.
			setSubtitleText(getString(Strings.on_hold));
		}
	}

	@Override
	public void handleCallResumeActions() {
		if (mActiveVideoCallTitle != null) {
			setBuddyInfo();
			setSubtitleText(getString(Strings.call_in_progress));
		}
	}

	@Override
	protected void setBluetoothButtonImage() {
	}
	/**
	 * Reported delays turn the outgoing video off once per activity instance.
	 */
	@Override
	public void onAudioDelayExceedThreshold()
	{
		if (!mVideoWasStoppedDueToConnectionProblems)
		{
			mVideoWasStoppedDueToConnectionProblems = true;
			shutDownVideo();
		}
	}

	/**
	 * Acts only when the camera is on. It shows the slow connection popup and toggles video mode
	 * with a null view, which goes through the camera-off branch of onVideoModeClicked when
	 * mIsVideoCameraOn reads false after the base handling.
	 */
	private synchronized void shutDownVideo()
	{
		Logger.verbose(":VideoCallScreenActivity : shutDownVideo cameraonis "+mIsVideoCameraOn);

		if (mActiveAudioCall != null){
			VideoFeature videoFeature = mActiveAudioCall.getVideoFeature();

			if (videoFeature.isCameraOn())
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() {

						showSlowConnectionPopup();
						onVideoModeClicked(null);
					}
				});
			}
		}
	}

	final void showSlowConnectionPopup()
	{
		AlertDialog.Builder popup = new AlertDialog.Builder(this);
		popup.setMessage(Strings.slow_connection_message);
		// A null listener on the neutral button means tapping OK just dismisses the dialog.
		popup.setNeutralButton(Strings.ok, null);

		AlertDialog alert = popup.create();
		alert.show();
	}

	/**
	 * Blinks the camera-off icon every 700 ms, starting at once. Runs with tickCount 0 to 5 each
	 * flip the visibility; the seventh run, at about 4200 ms, leaves the icon visible and cancels
	 * the timer. An icon that starts invisible goes visible, invisible, and so on through six
	 * flips, then stays visible.
	 */
	private void enableCameraOff() {
		if (mCameraOffTimer != null) {
			mCameraOffTimer.cancel();
		}
		final Timer timer = new Timer();
		mCameraOffTimer = timer;
		mCameraOffTimer.scheduleAtFixedRate(new TimerTask() {

			volatile short tickCount = 0;

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (tickCount > 5){
							mImgCameraOff.setVisibility(View.VISIBLE);
							// Cancelling the Timer that runs this task also ends its thread.
							timer.cancel();
						} else {
							if (mImgCameraOff.getVisibility() == View.VISIBLE) {
								mImgCameraOff.setVisibility(View.INVISIBLE);
							} else {
								mImgCameraOff.setVisibility(View.VISIBLE);
							}
							tickCount += 1;
						}
					}
				});
			}
		}, 0, 700);
	}

	final void parseRecivedSMS(Intent intent, BroadcastReceiver receiver){
		Logger.verbose("VideoCallScreenActivity:parseRecivedSMS ");
		// The SMS parser from ExtensionsLoader pulls the messages out of the broadcast intent; a
		// null result shows nothing.
		ISMSParser.SMSMessage[] messages  = new ExtensionsLoader().getSMSParser().getSmsMessages(intent);
		if (messages != null) {
			for (int smsMessage = 0; smsMessage < messages.length; smsMessage ++)
			{
				String msg = messages[smsMessage].mMessage;
				String rcvInCall  = messages[smsMessage].mSender;
				String disp_name = null;

				if (rcvInCall != null)
				{
					// The sender number is looked up in contacts, and the raw number is shown when
					// no name is found or the sender is null.
					disp_name = Buddy.getNameForNumber(rcvInCall);
				}
				if (disp_name == null)
				{
					disp_name = rcvInCall;
				}

				Logger.verbose("VideoCallScreenActivity:parseRecivedSMS msg="+msg+" sender="+disp_name);
				Toast toast = Toast.makeText(this, getResources().getString(Strings.sms_received_prefix) + disp_name + "\n" + msg, Toast.LENGTH_SHORT);
				// Each SMS is shown as a short toast at the top-left: prefix, sender, a line
				// break, then the body.
				toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	protected void displayMessageOnScreen(String message) {
		// Messages are shown as a long toast at the top centre, and only while a call is active.
		if (mActiveCall != null) 
		{
			Toast messageToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			messageToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			messageToast.show();
		}
	}

	@Override
	protected void closeChocolateBar() {
		// Hides the pager and swipe arrows and marks the bottom menu closed; the arrows are
		// null-checked.
		mPager.setVisibility(View.GONE);
		if(mSwipeIndLeft!=null && mSwipeIndRight!=null){

			mSwipeIndLeft.setVisibility(View.GONE);
			mSwipeIndRight.setVisibility(View.GONE);
		}
		mIsChocolateBarMenuOpen = false;
	}

	/**
	 * Replaced on every onResume and unregistered in onPause.
	 */
	private BroadcastReceiver smsReceiver;
	/**
	 * Registered in onResume and removed in onPause. Each new IM shows the sender's display name
	 * and last message in incoming_im_text, fading in over 3 s. Tapping the text hides it and
	 * opens the chat with that contact.
	 */
	IncomingImListener incomingImListener = new IncomingImListener(){

		@Override
		public void onNewIm(final ImSession imSession) {
			Logger.verbose("VideoCallScreenActivity:newIM");

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					final TextView incomingIM = (TextView)findViewById(ViewIds.incoming_im_text);
					incomingIM.setVisibility(View.VISIBLE);

					final Contact contact = ContactFactory.createContact(imSession.getSender().getUserId());
					((Buddy) contact).setUserId(contact.getUserId());
					incomingIM.setText(contact.getDisplayName() + ":\n" + imSession.getLastMessage().text);

					AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
					fade.setDuration(3000);
					incomingIM.setAnimation(fade);
					fade.start();

					incomingIM.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Logger.verbose("VideoCallScreenActivity:newIM clicked");
							incomingIM.setVisibility(View.GONE);
							ContactActions.openChat(contact, VideoCallScreenActivity.this, false);						
						}
					});
				}
			});

		}
	};
}
