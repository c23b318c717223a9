/*
 * Runs the audio side of a call, and its video side once callType is VIDEO, from dialing or
 * near-end ringing through the conversation to release. Outgoing calls go onDial, then
 * preDialToServer (codec list, in-call audio mode, new MediaEngine), dialToServer (dial request)
 * and postDialToServer (engine start). Incoming calls build the engine in onNearEndRinging, then
 * prepare and start it in onAnswer. changeMediaChannel connects the engine's streams to a
 * MediaStream2 and the NetworkTestHandler, and onConversationNew starts the test handler and the
 * recorder. Speaker requests are stored and then applied on the call thread by
 * AudioCallSpeakerRunnable, and releaseAudio restores the saved ringer and audio modes.
 */
package com.teltelin.call;

import android.media.AudioManager;
import android.widget.Toast;

import com.teltelin.AudioMode;
import com.teltelin.Buddy;
import com.teltelin.CallManager;
import com.teltelin.Contact;
import com.teltelin.DeviceDetector;
import com.teltelin.TeltelinApplication;
import com.teltelin.LooperThread;
import com.teltelin.Observable2;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.VideoFeatureFactory;
import com.teltelin.audio.AudioCodecSelector;
import com.teltelin.audio.device.AudioProfile;
import com.teltelin.audio.device.AudioProfiles;
import com.teltelin.call.media.ConnectionType;
import com.teltelin.call.media.DirectDecision;
import com.teltelin.call.media.MediaChannel;
import com.teltelin.call.media.MediaStream2;
import com.teltelin.call.media.NetworkTestConfig;
import com.teltelin.call.media.NetworkTestHandler;
import com.teltelin.call.media.NetworkTestType;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.MessageSender;
import com.teltelin.comm.message.VideoFrame;
import com.teltelin.comm.message.DialRequestMessage;
import com.teltelin.comm.message.DirectDecisionMessage;
import com.teltelin.comm.message.NetworkTestConfigurationMessage;
import com.teltelin.comm.message2.AnswerMessage;
import com.teltelin.comm.message2.AudioPauseMessage;
import com.teltelin.comm.message2.AudioResumeMessage;
import com.teltelin.comm.message2.CallIdMessage;
import com.teltelin.comm.message2.ConversationGroupMessage;
import com.teltelin.comm.message2.DialMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.logging.Logger;
import com.teltelin.config.FeatureFlags;
import com.teltelin.callhistory.CallSource;
import com.teltelin.event.CallEvent;
import com.teltelin.event.TeltelinOutCallEvent;
import com.teltelin.event.FringinAudioCall;
import com.teltelin.event.FringinAudioNamedCall;
import com.teltelin.event.InCallEvent;
import com.teltelin.event.IncomingVideoCall;
import com.teltelin.event.IncomingVoiceCall;
import com.teltelin.event.MissedFringinCall;
import com.teltelin.event.MissedFringinNamedCall;
import com.teltelin.event.MissedVideoCall;
import com.teltelin.event.MissedVoiceCall;
import com.teltelin.event.MvasCall;
import com.teltelin.event.OutgoingVideoCall;
import com.teltelin.event.OutgoingVoiceCall;
import com.teltelin.event.SipOutCallEvent;
import com.teltelin.event.TeltelinEvent;
import com.teltelin.video.VideoUtils;
import com.tortanor.ui.AudioCallScreenActivity;
import com.tortanor.ui.BaseTeltelinActivity;
import com.tortanor.ui.IncomingVideoCallActivity;
import com.tortanor.ui.VideoCallScreenActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public class AudioCall extends ActiveCall
{
  /**
   * Observers that setCodecMode notifies each time the codec mode actually changes.
   */
  private Observable2<CodecModeListener> listeners;
  /**
   * Whether audio is meant to go over Bluetooth. It is package-private so that
   * AudioCallBluetoothStateListener can set and clear it.
   */
  boolean bluetoothOn;
  /**
   * Set only by the Bluetooth listener on CONNECTED and cleared in releaseAudio.
   * isBluetoothAudioActive needs it as well as a live audio link.
   */
  boolean bluetoothConnected;
  private BluetoothManager bluetoothManager;
  BluetoothStateListener bluetoothListener;
  /**
   * Codec modes for the peer, filled in preDialToServer and sent in the dial message.
   */
  private ArrayList<AudioMode> codecModes;
  /**
   * Ringer mode as it was before onConversationNew changed it. releaseAudio restores it while
   * ringerModeChanged is set, and the flag makes sure it is saved only once.
   */
  private int savedRingerMode;
  private boolean ringerModeChanged;
  /**
   * Requested speaker state, which isSpeakerphoneOn reports. speakerphoneOn below holds the
   * applied state, and the speaker runnable applies the request only when the two differ.
   */
  protected boolean speakerRequested;
  boolean speakerphoneOn;
  private AudioCodecSelector audioCodecSelector;
  private AudioMode codecMode;
  /**
   * Viewer given before the call had a handler; setHandlerThread passes it to addVideoViewer.
   */
  private VideoSink<VideoFrame> pendingVideoViewer;
  /**
   * Created on the first media channel and closed and nulled in disconnectTransport.
   */
  protected MediaStream2 mediaStream;
  protected NetworkTestHandler networkTestHandler;
  protected NetworkTestConfig networkTestConfig;
  /**
   * Posted to the call thread by setSpeakerphoneOn.
   */
  Runnable speakerRunnable;
  protected AudioRoute audioRoute;

  /**
   * Both full constructors start with the earpiece route and Bluetooth off. initializeAudio sets
   * the type to AUDIO, so a video call needs initializeVideo after construction.
   */
  public AudioCall(CallDirection callDirection, Contact contact)
  {
    super(callDirection, contact);
    listeners = new Observable2();
    bluetoothOn = false;
    bluetoothConnected = false;
    bluetoothListener = null;
    speakerRequested = false;
    speakerphoneOn = false;
    ringerModeChanged = false;
    audioRoute = AudioRoute.EARPIECE;
    speakerRunnable = new AudioCallSpeakerRunnable(this);
    initializeAudio();
  }

  public AudioCall(CallDirection callDirection, String callerName, TServiceId serviceId, Contact contact, String peerServerId)
  {
    super(callDirection, callerName, serviceId, contact, peerServerId);
    listeners = new Observable2();
    bluetoothOn = false;
    bluetoothConnected = false;
    bluetoothListener = null;
    speakerRequested = false;
    speakerphoneOn = false;
    ringerModeChanged = false;
    audioRoute = AudioRoute.EARPIECE;
    speakerRunnable = new AudioCallSpeakerRunnable(this);
    initializeAudio();
  }

  public AudioCall(Contact contact)
  {
    this(CallDirection.OUTGOING, contact);
  }

  /**
   * Builds a new outgoing call to the same peer (name, service id, contact and peer server) as
   * audioCall. None of the other call's audio or Bluetooth state carries over.
   */
  public AudioCall(AudioCall audioCall)
  {
    this(CallDirection.OUTGOING, audioCall.getUserId().getName(), audioCall.getUserId().getServiceId(), audioCall.getContact(), audioCall.getPeerServerId());
  }

  @Override
  public Class getIncomingCallActivity()
  {
    // Only the VIDEO type gets the incoming video screen; every other type gets the audio screen.
    return this.callType == CallType.VIDEO ? IncomingVideoCallActivity.class : AudioCallScreenActivity.class;
  }

  @Override
  public Class getCallScreenActivity()
  {
    // Any non-AUDIO call uses the video screen. An AUDIO call also uses it while its video display
    // shows video, for example an audio call whose peer turned on video.
    return (this.callType != CallType.AUDIO) || ((this.videoDisplay != null) && (this.videoDisplay.isVideoVisible())) ? VideoCallScreenActivity.class : AudioCallScreenActivity.class;
  }

  /**
   * One NetworkTestConfig object is shared by the test handler, by the MediaStream2 built in
   * changeMediaChannel and by onNetworkTestConfiguration, so a later update reaches all three.
   */
  private void initializeAudio()
  {
    this.networkTestConfig = new NetworkTestConfig();
    this.networkTestConfig.setType(NetworkTestType.IN_CALL_NETWORK_TEST);
    this.callType = CallType.AUDIO;
    this.networkTestHandler = new NetworkTestHandler(this);
    this.networkTestHandler.setConfig(this.networkTestConfig);
    this.audioRoute = AudioRoute.EARPIECE;
    this.audioCodecSelector = new AudioCodecSelector();
    this.audioManager = ((AudioManager)TeltelinApplication.getInstance().getAppContext().getSystemService("audio"));
  }

  /**
   * Called from onDial and from onNearEndRinging, and each call builds a new manager.
   * setBluetoothOn and applyDefaultSpeaker dereference bluetoothManager without a check, so they
   * need this to have run. A headset that is already available takes the audio right away.
   */
  private void initializeBluetooth()
  {
    Logger.info("AudioCall:initializeBluetooth");
    this.bluetoothManager = new BluetoothManager();
    this.bluetoothManager.setStateListener(new AudioCallBluetoothStateListener(this));
    if (this.bluetoothManager.isAvailable())
      setBluetoothOn(true);
  }

  /**
   * After the base class handles the flag, audio is routed back to Bluetooth whenever a headset is
   * available, whatever the value of active.
   */
  @Override
  public final void setActive(boolean active)
  {
    super.setActive(active);
    if ((this.bluetoothManager != null) && (this.bluetoothManager.isAvailable()))
      setBluetoothOn(true);
  }

  public final AudioRoute getAudioRoute()
  {
    return this.audioRoute;
  }

  public final AudioMode getCodecMode()
  {
    return this.codecMode;
  }

  public final Observable2<CodecModeListener> getListeners()
  {
    return this.listeners;
  }

  /**
   * Listeners fire only on a real change; setting the same mode twice notifies no one.
   */
  private void setCodecMode(AudioMode newMode)
  {
    if (this.codecMode != newMode)
    {
      this.codecMode = newMode;
      ArrayList<CodecModeListener> observers = this.listeners.getObservers();
      for (int index = 0; index < observers.size(); index++)
        observers.get(index).onCodecModeChanged(this.codecMode);
    }
  }

  /**
   * True only with a manager, a live Bluetooth audio link and a CONNECTED report from the
   * listener.
   */
  public final boolean isBluetoothAudioActive()
  {
    return (this.bluetoothManager != null) && (this.bluetoothManager.isAudioConnected()) && (this.bluetoothConnected);
  }

  public final void setBluetoothListener(BluetoothStateListener callbacks)
  {
    this.bluetoothListener = callbacks;
  }

  /**
   * Turning on sets the route to BLUETOOTH and connects audio. Turning off disconnects audio and
   * puts the audio manager back in the profile's in-call mode, but leaves audioRoute as it was.
   */
  public final void setBluetoothOn(boolean on)
  {
    Logger.debug("AudioCall:setBluetoothOn " + on + " perv status:" + this.bluetoothOn);
    this.bluetoothOn = on;
    if (this.bluetoothOn)
    {
      this.audioRoute = AudioRoute.BLUETOOTH;
      this.bluetoothManager.connectAudio();
    }
    else
    {
      this.bluetoothManager.disconnectAudio();
      this.audioManager.setMode(AudioProfiles.getCurrent().getInCallMode());
    }
  }

  public final boolean isBluetoothOn()
  {
    return this.bluetoothOn;
  }

  /**
   * Reports the requested state rather than the applied one, so the UI sees the change before the
   * runnable runs.
   */
  @Override
  public final boolean isSpeakerphoneOn()
  {
    return this.speakerRequested;
  }

  public final boolean isBluetoothAvailable()
  {
    return (this.bluetoothManager != null) && (this.bluetoothManager.isAvailable());
  }

  /**
   * The user may pick the route (earpiece, speaker or headset) while a Bluetooth headset is there
   * and the profile doesn't force the speaker.
   */
  public final boolean isAudioRouteSelectable()
  {
    return isBluetoothAvailable() && !AudioProfiles.getCurrent().isSpeakerForced();
  }

  /**
   * A profile that forces the speaker makes the request true whatever the caller asked. The route
   * still follows the speakerOn argument. The actual switch happens later on the call thread.
   */
  @Override
  public final void setSpeakerphoneOn(boolean speakerOn)
  {
    Logger.debug("AudioCall:setSpeakerphoneOn speakerOn=" + speakerOn);
    if (AudioProfiles.getCurrent().isSpeakerForced())
    {
      Logger.debug("CallManager: override speaker request: the speaker is set to 'ON'");
      this.speakerRequested = true;
    }
    else
      this.speakerRequested = speakerOn;
    if (!speakerOn)
      this.audioRoute = AudioRoute.EARPIECE;
    else
      this.audioRoute = AudioRoute.SPEAKER;
    runOnCallThread(this.speakerRunnable);
  }

  // Applies the speaker state to the audio manager and the media engine
  final void internalSetSpeakerphoneOn(boolean speakerOn)
  {
    // Without a media engine nothing is applied and speakerphoneOn keeps its old value.
    if (this.mediaEngine != null)
    {
      this.speakerphoneOn = speakerOn;
      this.mediaEngine.beforeSpeakerChange();
      AudioProfile profile = AudioProfiles.getCurrent();
      // There are three cases. A forced speaker keeps speakerphoneOn true and touches no audio
      // manager setting. A profile with custom modes uses its own speaker and in-call modes. Any
      // other profile uses fixed modes.
      if (profile.isSpeakerForced())
        this.speakerphoneOn = true;
      else if (profile.usesCustomModes())
      {
        // The audio mode is left alone while Bluetooth carries or is meant to carry audio, so the
        // mode set for Bluetooth stays in place.
        if ((!isBluetoothAudioActive()) && (!this.bluetoothOn))
        {
          int mode;
          if (this.speakerphoneOn)
          {
            mode = profile.getSpeakerMode();
            int stream = AudioProfiles.getCurrent().getStreamType();
            Logger.debug("AudioCall:setSpeakerphoneOn stream=" + stream + " max=" + this.audioManager.getStreamMaxVolume(stream) + " currVol=" + this.audioManager.getStreamVolume(stream));
            // The speaker raises the profile's stream to its maximum volume, with no flags.
            this.audioManager.setStreamVolume(stream, this.audioManager.getStreamMaxVolume(stream), 0);
            Logger.debug("AudioCall:setSpeakerphoneOn stream=" + stream + " max=" + this.audioManager.getStreamMaxVolume(stream) + " currVol=" + this.audioManager.getStreamVolume(stream));
          }
          else
            mode = profile.getInCallMode();
          // setMode is called only when the mode differs, which avoids needless mode switches.
          if (this.audioManager.getMode() != mode)
            this.audioManager.setMode(mode);
        }
        this.audioManager.setSpeakerphoneOn(this.speakerphoneOn);
        if (profile.restartsRecorderOnRouteChange())
          this.mediaEngine.restartRecorder();
      }
      else
      {
        if (this.speakerphoneOn)
        {
          Logger.debug("AudioCall:setSpeakerphoneOn mAudioManager.setMode(AudioManager.MODE_NORMAL);");
          // The speaker uses the normal mode at full volume, and the earpiece uses the in-call
          // mode, as the logs name them.
          this.audioManager.setMode(0);
          int stream = AudioProfiles.getCurrent().getStreamType();
          this.audioManager.setStreamVolume(stream, this.audioManager.getStreamMaxVolume(stream), 0);
        }
        else
        {
          this.audioManager.setMode(2);
          Logger.debug("AudioCall:internalSetSpeakerphoneOn AudioManagerMode = MODE_IN_CALL");
        }
        if (profile.restartsRecorderOnRouteChange())
          this.mediaEngine.restartRecorder();
      }
      // The route is derived from the applied state in the order speaker, then Bluetooth, then
      // earpiece. For example, speaker off with bluetoothOn true gives BLUETOOTH.
      if (this.speakerphoneOn)
        this.audioRoute = AudioRoute.SPEAKER;
      else if (this.bluetoothOn)
        this.audioRoute = AudioRoute.BLUETOOTH;
      else
        this.audioRoute = AudioRoute.EARPIECE;
      this.mediaEngine.setSpeakerphoneOn(this.speakerphoneOn);
      // On device id 6, VR mode follows the speaker state, and releaseAudio turns it off again.
      if (DeviceDetector.getDeviceId() == 6)
        setVrModeOn(this.speakerphoneOn);
    }
  }

  @Override
  public final void setMuteOn(boolean mute)
  {
    Logger.debug("AudioCall:setMuteOn muteOn=" + mute);
    // Mute pauses the network test handler and sends an AudioPauseMessage, and unmute resumes it
    // and sends an AudioResumeMessage. After disconnectTransport the handler is null, so this does
    // nothing.
    if (this.networkTestHandler != null)
    {
      CallIdMessage message;
      if (mute)
      {
        message = new AudioPauseMessage(this.callId);
        this.networkTestHandler.pause();
      }
      else
      {
        message = new AudioResumeMessage(this.callId);
        this.networkTestHandler.resume();
      }
      // A failed send is only logged, so the handler stays paused or resumed even though the
      // server was not told.
      try
      {
        TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(message);
      }
      catch (IOException exception)
      {
        exception.printStackTrace();
        Logger.error("AudioCall:setMuteOn failed to post message");
      }
    }
  }

  @Override
  public final boolean isMuteOn()
  {
    // Mute state comes from the handler, so it reads false once the handler has been released.
    return this.networkTestHandler != null ? this.networkTestHandler.isPaused() : false;
  }

  @Override
  protected final boolean preDialToServer()
  {
    Logger.info("AudioCall:preDialToServer");
    // Setup runs only if the base class accepts the dial. The current audio mode is saved so
    // releaseAudio can restore it, and audioModeChanged marks that it needs restoring. The engine
    // is prepared here and started in postDialToServer.
    boolean bool = super.preDialToServer();
    if (bool)
    {
      this.codecModes = AudioCodecSelector.getCodecModes(getUserId());
      setCodecMode(AudioCodecSelector.defaultMode);
      this.previousAudioMode = this.audioManager.getMode();
      this.audioManager.setMode(AudioProfiles.getCurrent().getInCallMode());
      this.audioModeChanged = true;
      this.audioCodecSelector.setCall(this);
      AudioCodecSelector codecSelector = this.audioCodecSelector;
      this.mediaEngine = new MediaEngine(this, codecSelector);
      this.mediaEngine.prepare();
    }
    return bool;
  }

  @Override
  protected final boolean dialToServer()
  {
    Logger.debug("AudioCall:dialToServer:  ");
    boolean bool;
    // Non-AUDIO calls use dialToServerVideo, which differs only in sending this.callType.
    if (this.callType != CallType.AUDIO)
      bool = dialToServerVideo();
    else
    {
      try
      {
        // The only participant is the peer. The local address and the port from the feature flag
        // let the peer try a direct UDP path.
        ArrayList<Destination> participants = new ArrayList<>();
        UserId userId = getUserId();
        participants.add(new Destination(userId));
        TeltelinApplication.getInstance().getConnectionManager();
        InetAddress localAddress = ConnectionManager.getLocalAddress();
        int port = FeatureFlags.getInt("udpCallConnection_localPortForDirectUDP");
        ArrayList<AudioMode> modes = this.codecModes;
        DialMessage dialMessage = new DialMessage(participants, localAddress, port, modes, CallType.AUDIO, this.callId);
        TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(new DialRequestMessage(dialMessage));
        bool = true;
      }
      catch (IOException exception)
      {
        Logger.error("AudioCall:dialToServer error dialing to server. " + exception.toString());
        exception.printStackTrace();
        bool = false;
      }
    }
    return bool;
  }

  @Override
  protected final boolean postDialToServer()
  {
    Logger.debug("AudioCall:postDialToServer:  ");
    // Video configuration is sent for audio calls too, but capture starts only for video calls.
    boolean bool = super.postDialToServer();
    if (bool)
    {
      this.mediaEngine.start();
      applyDefaultSpeaker();
      this.videoFeature.sendConfiguration();
      if (this.callType != CallType.AUDIO)
      {
        Logger.info("AudioCall:videoPostDialToServer");
        this.videoFeature.startCapture();
      }
    }
    return bool;
  }

  @Override
  protected boolean isAudioOnlyView()
  {
    return (this.videoDisplay == null) || (!this.videoDisplay.isVideoVisible());
  }

  @Override
  public void createInCallNotification()
  {
    // Only one notification is created per call. Later calls just log a warning.
    if (this.inCallNotification == null)
    {
      Logger.info("AudioCall:createInCallNotification");
      InCallEvent notification = new InCallEvent();
      notification.setUserId(getUserId());
      if (getContact() != null)
      {
        ((Buddy)getContact()).setPeerServerId(getPeerServerId());
        notification.setContact(getContact());
      }
      this.inCallNotification = notification;
    }
    else
      Logger.warn("AudioCall:createInCallNotification tried to create a notification while there is already one");
  }

  @Override
  protected TeltelinEvent createCallEvent()
  {
    CallEvent event;
    // Picks the call-history event. A call counts as missed when its state is INCOMING and it was
    // never answered. Missed events keep their default unread flag, and all other events are
    // marked read.
    if (this.callType == CallType.VIDEO)
    {
      Logger.info("AudioCall:videoCreateCallEvent");
      if ((getState() == CallDirection2.INCOMING) && (!wasAnswered()))
        event = new MissedVideoCall();
      else
      {
        if (getDirection() == CallDirection.INCOMING)
          event = new IncomingVideoCall();
        else
          event = new OutgoingVideoCall();
        event.setUnread(false);
      }
      event.setCall(this);
    }
    else
    {
      if ((getState() == CallDirection2.INCOMING) && (!wasAnswered()))
      {
        if (getServiceId().equals(TServiceId.EfringIn))
        {
          if (getCallerDetails() == null)
            event = new MissedFringinCall();
          else
            event = new MissedFringinNamedCall(getCallerDetails());
        }
        else
          event = new MissedVoiceCall();
      }
      else
      {
        // EfringOut and echo-service calls become MvasCall when the contact's source is
        // MVAS_CONTACT, and TeltelinOutCallEvent otherwise. For example, an answered incoming
        // EfringIn call with caller details gives FringinAudioNamedCall.
        if ((getServiceId() != TServiceId.EfringOut) && (getServiceId() != TServiceId.EOFEchoServiceId))
        {
          if (getDirection() == CallDirection.INCOMING)
          {
            if (getServiceId().equals(TServiceId.EfringIn))
            {
              if (getCallerDetails() == null)
                event = new FringinAudioCall();
              else
                event = new FringinAudioNamedCall(getCallerDetails());
            }
            else
              event = new IncomingVoiceCall();
          }
          else if (getServiceId().equals(TServiceId.ESIPServiceId))
            event = new SipOutCallEvent();
          else
            event = new OutgoingVoiceCall();
        }
        else if ((this.contact != null) && (((Buddy)this.contact).getSource() == CallSource.MVAS_CONTACT))
          event = new MvasCall();
        else
          event = new TeltelinOutCallEvent();
        event.setUnread(false);
      }
      event.setCall(this);
    }
    return event;
  }

  @Override
  protected final int getMediaTypeCode()
  {
    return this.callType != CallType.AUDIO ? 26 : 6;
  }

  @Override
  protected final void changeMediaChannel(MediaChannel channel)
  {
    // Channel changes are ignored until a media engine exists.
    if (this.mediaEngine == null)
      Logger.error("AudioCall:changeMediaChannel channel changed but media engine is null. Ignoring..");
    else
    {
      // Only while no channel is set yet: a MediaStream2 is built over the channel's sender and
      // takes the engine's outgoing stream, and the test handler takes the incoming stream. Later
      // channels only retarget the receiver, the video feature and the statistics.
      if (this.mediaChannel == null)
      {
        this.mediaStream = new MediaStream2(this, channel.getSender());
        this.mediaStream.setConfig(this.networkTestConfig);
        this.mediaStream.start();
        this.mediaEngine.getIncomingStream().setConsumer(this.networkTestHandler);
        this.mediaEngine.getOutgoingStream().setConsumer(this.mediaStream);
      }
      this.networkTestHandler.setReceiver(channel.getReceiver());
      Logger.info("AudioCall:videoChangeMediaChannel channel=" + channel.getName());
      if (this.videoFeature == null)
        Logger.error("VideoCall:changeMediaChannel channel changed but video feature is null. Ignoring..");
      else
      {
        this.videoFeature.setMediaChannel(channel);
        // Statistics reporting uses the current state, so before the conversation starts it only
        // attaches the reporter.
        startStatisticsReporting(channel, getState());
      }
    }
  }

  @Override
  protected final boolean onAnswer()
  {
    // This is the incoming path: the engine built in onNearEndRinging is prepared and started only
    // once the base class accepts the answer.
    boolean bool = super.onAnswer();
    if (bool)
    {
      this.audioManager.setMode(AudioProfiles.getCurrent().getInCallMode());
      this.audioModeChanged = true;
      this.mediaEngine.prepare();
      this.mediaEngine.start();
      applyDefaultSpeaker();
      Logger.info("AudioCall:videoOnAnswer");
      // The quality warning toast depends only on VideoUtils, not on the call type.
      if (VideoUtils.shouldShowQualityPopup())
        Toast.makeText(TeltelinApplication.getInstance().getAppContext(), Strings.videoQualityWarning, Toast.LENGTH_LONG).show();
    }
    return bool;
  }

  /**
   * Needs initializeBluetooth to have run. With no Bluetooth audio link it reapplies the current
   * route, so the speaker turns on only if audioRoute is already SPEAKER (as initializeVideo can
   * set) and otherwise the earpiece is used.
   */
  private void applyDefaultSpeaker()
  {
    if (!this.bluetoothManager.isAudioConnected())
    {
      Logger.debug("AudioCall:setSpeakerphoneOnAtCallStart no bluetouth so turning speaker on");
      setSpeakerphoneOn(this.audioRoute == AudioRoute.SPEAKER);
    }
  }

  @Override
  protected final void sendAnswer() throws IOException
  {
    // Answers with the codec mode picked in onNearEndRinging.
    AnswerMessage answerMessage = new AnswerMessage(this.codecMode, this.callId);
    TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(answerMessage);
  }

  @Override
  protected final void onConversationNew(ConversationGroupMessage message)
  {
    // The statistics reporter is reset and then started with IN_PROGRESS, so figures from before
    // the conversation are not carried over.
    Logger.info("AudioCall:videoOnConversationNew");
    this.videoFeature.start();
    StatisticsManager.getInstance().getReporter().reset();
    startStatisticsReporting(this.mediaChannel, CallDirection2.IN_PROGRESS);
    super.onConversationNew(message);
    Logger.debug("AudioCall:onConversationNew Selecting codec " + message.getAudioCodec());
    // The codec chosen by the server replaces the one picked while ringing.
    setCodecMode(message.getAudioCodec());
    this.networkTestHandler.start();
    if (this.mediaEngine != null)
      this.mediaEngine.onConversationStarted();
    // The ringer mode is saved only the first time, so a repeated conversation-new message does
    // not overwrite the original that releaseAudio restores.
    if (!this.ringerModeChanged)
    {
      this.savedRingerMode = this.audioManager.getRingerMode();
      this.ringerModeChanged = true;
      AudioManager manager = this.audioManager;
      AudioProfiles.getCurrent();
      // Sets a fixed ringer mode for the length of the call.
      manager.setRingerMode(2);
    }
    // Profiles with custom modes get their in-call mode set again, and full volume if the speaker
    // is already applied.
    if (AudioProfiles.getCurrent().usesCustomModes())
    {
      int stream = AudioProfiles.getCurrent().getStreamType();
      int volume = this.audioManager.getStreamVolume(stream);
      Logger.debug("AudioCall:onConversationNew stream=" + stream + " max=" + this.audioManager.getStreamMaxVolume(stream) + " currVol=" + volume);
      this.audioManager.setMode(AudioProfiles.getCurrent().getInCallMode());
      if (this.speakerphoneOn)
      {
        this.audioManager.setStreamVolume(stream, this.audioManager.getStreamMaxVolume(stream), 0);
        Logger.debug("AudioCall:onConversationNew stream=" + stream + " max=" + this.audioManager.getStreamMaxVolume(stream) + " currVol=" + this.audioManager.getStreamVolume(stream));
      }
    }
    if ((isBluetoothAvailable()) && (isBluetoothAudioActive()))
      setBluetoothOn(true);
    this.audioModeChanged = true;
    // A recorder failure is logged and rethrown, so in that case the in-call notification is not
    // added.
    try
    {
      this.mediaEngine.startAudioRecorder();
    }
    catch (IllegalStateException exception)
    {
      Logger.error("AudioCall:onConversationNew startAudioRecorder failed (IllegalStateException)");
      exception.printStackTrace();
      throw exception;
    }
    if (this.inCallNotification != null)
      TeltelinApplication.getInstance().getProfileManager().addNotification(this.inCallNotification);
  }

  @Override
  public final void onNearEndRinging(NearEndGroupMessage message)
  {
    // Takes the codec from the peer's offered list. A direct path is allowed only if at least one
    // of the four listed modes is offered. For example, a list holding none of them sends a
    // DirectDecisionMessage with NONE and disallows direct.
    ArrayList<AudioMode> modes = message.getAudioCodecs();
    setCodecMode(AudioCodecSelector.selectCodecMode(modes));
    boolean supportedCodecsExist = modes.contains(AudioMode.MODE_SPEEX_15) || modes.contains(AudioMode.MODE_SPEEX_8) || modes.contains(AudioMode.MODE_AMR_4_75) || modes.contains(AudioMode.MODE_AMR_12_2);
    if (!supportedCodecsExist)
    {
      Logger.debug("AudioCall:onNearEndRinging This call won't be direct since there are no supported audio codecs.");
      try
      {
        MessageSender transport = TeltelinApplication.getInstance().getConnectionManager().getMessageSender();
        DirectDecision decision = DirectDecision.NONE;
        transport.send(new DirectDecisionMessage(decision));
      }
      catch (IOException exception)
      {
        Logger.error("AudioCall:onNearEndRinging Failed to send the direct decision message with NONE");
        exception.printStackTrace();
      }
    }
    setDirectAllowed(supportedCodecsExist);
    // The remote endpoint is the peer's local address and port from the ringing message.
    setRemoteEndpoint(new InetSocketAddress(message.getLocalAddress(), message.getLocalPort()));
    this.audioCodecSelector.setCall(this);
    // Bluetooth and the engine are created before the base class handles ringing. The engine is
    // prepared later, in onAnswer.
    initializeBluetooth();
    AudioCodecSelector codecSelector = this.audioCodecSelector;
    this.mediaEngine = new MediaEngine(this, codecSelector);
    super.onNearEndRinging(message);
  }

  @Override
  protected final void disconnectTransport()
  {
    // After the base transport is closed, statistics, video, the stream and the test handler are
    // shut down, and the last two are nulled. setMuteOn and isMuteOn then see no handler.
    super.disconnectTransport();
    Logger.info("AudioCall:videoDisconnectTransport");
    StatisticsManager.getInstance().stop();
    if (this.videoFeature == null)
      Logger.warn("AudioCall:videoDisconnectTransport mVideoFeature is null");
    else
      this.videoFeature.disconnect();
    if (this.mediaStream != null)
    {
      this.mediaStream.close();
      this.mediaStream = null;
    }
    if (this.networkTestHandler != null)
    {
      this.networkTestHandler.release();
      this.networkTestHandler = null;
    }
  }

  @Override
  protected final void stopMediaEngine()
  {
    try
    {
      Logger.info("AudioCall:stopMediaEngine " + this.mediaEngine);
      if (this.mediaEngine != null)
      {
        // The recorder is stopped before the engine is released. Detaching the selector from the
        // call drops its link to this call.
        this.mediaEngine.stopAudioRecorder();
        this.mediaEngine.release();
        this.mediaEngine = null;
        this.audioCodecSelector.setCall(null);
      }
      if (this.videoFeature != null)
        this.videoFeature.stop();
    }
    catch (NullPointerException exception)
    {
      Logger.error("AudioCall:onPostTerminationSound NullPointerException " + exception.toString());
      exception.printStackTrace();
    }
    super.stopMediaEngine();
  }

  @Override
  public final void releaseAudio()
  {
    super.releaseAudio();
    // Restores the ringer mode saved in onConversationNew, at most once.
    if (this.ringerModeChanged)
    {
      this.audioManager.setRingerMode(this.savedRingerMode);
      this.ringerModeChanged = false;
      Logger.info("RingerMode = " + this.savedRingerMode);
    }
    this.bluetoothConnected = false;
    CallManager callManager = TeltelinApplication.getInstance().getCallLogManager();
    // The audio mode is restored only if this call changed it and no other call is active. A null
    // call manager counts as no active call. Bluetooth is switched off first, because
    // setBluetoothOn(false) also sets the in-call mode.
    if ((this.audioModeChanged) && ((callManager == null) || (!callManager.isInCall())))
    {
      if ((this.bluetoothManager != null) && (this.bluetoothManager.isAvailable()))
        setBluetoothOn(false);
      this.audioManager.setMode(this.previousAudioMode);
      this.audioModeChanged = false;
      Logger.info("AudioMode = 0");
      if (DeviceDetector.getDeviceId() == 6)
        setVrModeOn(false);
    }
    // The speakerphone is turned off in every case.
    this.audioManager.setSpeakerphoneOn(false);
    Logger.info("Speakerphone is off");
  }

  // Toggles the firmware-specific VR mode through reflection, as the method is not part of the public API
  final void setVrModeOn(boolean on)
  {
    try
    {
      // Any reflection failure, such as firmware without the method, is caught and only logged at
      // debug level.
      AudioManager.class.getMethod("setVRModeOn", new Class[] { Boolean.TYPE }).invoke(this.audioManager, new Object[] { Boolean.valueOf(on) });
      Logger.info("AudioCall:dellStreakDisableAGC " + on + "): Success");
    }
    catch (Exception exception)
    {
      Logger.debug("AudioCall:dellStreakDisableAGC " + on + "): couldn't disable or enable AGC on Dell Streak, might be a different firmware");
    }
  }

  @Override
  public final void setHandlerThread(LooperThread handlerThread)
  {
    // Builds the video handler, the feature and the display here, so video methods that use
    // videoFeature need this to have run. A viewer stored earlier is then passed to
    // addVideoViewer.
    super.setHandlerThread(handlerThread);
    Logger.info("AudioCall:videoSetHandlerThread");
    this.videoHandler = new VideoHandler(this);
    this.videoHandler.setEventDispatcher(this.eventDispatcher);
    this.videoFeature = ((VideoFeature)VideoFeatureFactory.create(this.videoHandler, handlerThread));
    this.videoDisplay = this.videoHandler;
    if (this.pendingVideoViewer != null)
      addVideoViewer(this.pendingVideoViewer);
  }

  public final VideoDisplay getVideoDisplay()
  {
    return this.videoDisplay;
  }

  @Override
  public final VideoFeature getVideoFeature()
  {
    return this.videoFeature;
  }

  public final void removeVideoViewer(VideoSink<VideoFrame> viewer)
  {
    // With no call handler the call isn't active, and the viewer is not removed.
    if (this.callHandler == null)
      Logger.debug("AudioCall:removeVideoViewer The call isn't active there is no need to remove the viewer");
    else
      this.videoFeature.removeViewer(viewer);
  }

  public final void addVideoViewer(VideoSink<VideoFrame> destination)
  {
    // Before the call has a handler, only one viewer is kept as pending, and a later one replaces
    // it.
    if (this.callHandler == null)
      this.pendingVideoViewer = destination;
    else
    {
      Logger.info("AudioCall:addVideoViewer destination=" + destination);
      this.videoFeature.addViewer(destination);
    }
  }

  public final void initializeVideo()
  {
    Logger.info("AudioCall:initializeVideo");
    // The route is chosen in this order: earpiece for a wired headset, then Bluetooth, then
    // speaker. speakerRequested is set to true in every case and is applied when the speaker
    // runnable next runs.
    this.callType = CallType.VIDEO;
    if (((AudioManager)TeltelinApplication.getInstance().getAppContext().getSystemService("audio")).isWiredHeadsetOn())
    {
      Logger.debug("AudioCAll::initializeVideo device is connected to headset turning sound to it");
      this.audioRoute = AudioRoute.EARPIECE;
    }
    else if (this.bluetoothOn)
      this.audioRoute = AudioRoute.BLUETOOTH;
    else
      this.audioRoute = AudioRoute.SPEAKER;
    this.speakerRequested = true;
  }

  @Override
  protected void onPostRing()
  {
    Logger.info("AudioCall:onPostRing");
    this.videoFeature.sendConfiguration();
  }

  @Override
  public final void sendVideoConfiguration()
  {
    Logger.info("AudioCall:sendVideoConfiguration");
    this.videoFeature.sendConfiguration();
  }

  @Override
  protected final boolean onDial(BaseTeltelinActivity context)
  {
    boolean bool = false;
    // Bluetooth is set up before any type check, so both audio and video dials have a manager.
    initializeBluetooth();
    if (this.callType != CallType.AUDIO)
    {
      Logger.info("AudioCall:videoOnDial");
      byte connectionType = TeltelinApplication.getInstance().getConnectionManager().getConnectionType();
      Logger.debug("VideoUtils:isNetworkSupportsVideo Connection type " + (int)connectionType);
      // Connection types 0 and 1 do not support video
      if ((connectionType != 0) && (connectionType != 1))
      {
        // A video dial goes ahead only when no quality popup is due. Otherwise the activity shows
        // a dialog, or a toast appears when there is no activity, and the method returns false.
        if (!VideoUtils.shouldShowQualityPopup())
          bool = super.onDial(context);
        else if (context != null)
          context.showDialog(2003);
        else
          Toast.makeText(TeltelinApplication.getInstance().getAppContext(), Strings.videoQualityWarning, Toast.LENGTH_LONG).show();
      }
      else if (context != null)
        context.showDialog(2004);
      else
        Toast.makeText(TeltelinApplication.getInstance().getAppContext(), Strings.videoNetworkUnsupported, Toast.LENGTH_LONG).show();
    }
    else
      bool = super.onDial(context);
    return bool;
  }

  private void startStatisticsReporting(MediaChannel channel, CallDirection2 state)
  {
    // Only enabled statistics on a DIRECT or SERVER_UDP channel are reported, and mediaStream must
    // already exist. The reporter is attached every time, but reporting and decisions start only
    // when the state is IN_PROGRESS.
    if ((isStatisticsEnabled()) && (channel != null) && ((channel.getConnectionType() == ConnectionType.DIRECT) || (channel.getConnectionType() == ConnectionType.SERVER_UDP)))
    {
      Logger.info("AudioCall:startStatisticsReporting Connecting the Statistics reporter (" + channel.getName() + ")");
      this.mediaStream.setStatisticsReporter(StatisticsManager.getInstance().getReporter());
      if (state == CallDirection2.IN_PROGRESS)
      {
        Logger.debug("AudioCall:startStatisticsReporting Starting reporting (" + channel.getName() + ")");
        StatisticsReporter statisticsReporter = StatisticsManager.getInstance().getReporter();
        DecisionsCalculator decisionsCalculator = StatisticsManager.getInstance().getDecisionsCalculator();
        statisticsReporter.start(channel.getReceiver(), this);
        decisionsCalculator.start(channel.getSender());
      }
    }
  }

  /**
   * Same dial as the audio branch of dialToServer, except that it sends this.callType.
   */
  private boolean dialToServerVideo()
  {
    Logger.info("AudioCall:videoDialToServer");
    boolean bool;
    try
    {
      ArrayList<Destination> participants = new ArrayList<>();
      UserId userId = getUserId();
      participants.add(new Destination(userId));
      TeltelinApplication.getInstance().getConnectionManager();
      InetAddress localAddress = ConnectionManager.getLocalAddress();
      int port = FeatureFlags.getInt("udpCallConnection_localPortForDirectUDP");
      ArrayList<AudioMode> modes = this.codecModes;
      DialMessage dialMessage = new DialMessage(participants, localAddress, port, modes, this.callType, this.callId);
      TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(new DialRequestMessage(dialMessage));
      bool = true;
    }
    catch (IOException exception)
    {
      Logger.error("VideoCall:dialToServer error dialing to server. " + exception.toString());
      exception.printStackTrace();
      bool = false;
    }
    return bool;
  }

  public final int getAudioPacketsPerPacket()
  {
    int packets;
    // The feature flag overrides the value. Without it, regular calls bundle 4 audio packets and
    // EfringOut, SIP and echo calls bundle 1. For example, a SIP call with the flag off gives 1.
    if (FeatureFlags.getBoolean("featureEnable_Control_UDP_packetization"))
      packets = FeatureFlags.getInt("audioPacketsPerPacket");
    else if ((this.serviceId != TServiceId.EfringOut) && (this.serviceId != TServiceId.ESIPServiceId) && (this.serviceId != TServiceId.EOFEchoServiceId))
      packets = 4;
    else
      packets = 1;
    return packets;
  }

  @Override
  protected final void onNetworkTestConfiguration(NetworkTestConfigurationMessage networkTestConfigurationMessage)
  {
    // Only the minimum packet-loss ratio is taken. It goes into the shared config, so the stream
    // and the test handler both see it.
    float minPacketLossRatio = networkTestConfigurationMessage.getMinPacketLossRatio();
    this.networkTestConfig.setMinPacketLossRatio(minPacketLossRatio);
  }
}
