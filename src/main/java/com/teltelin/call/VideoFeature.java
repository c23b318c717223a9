package com.teltelin.call;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.teltelin.LooperThread;
import com.teltelin.TeltelinApplication;
import com.teltelin.call.media.MediaChannel;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageDispatcher;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.VideoFrame;
import com.teltelin.comm.message2.ParticipantsMessage;
import com.teltelin.comm.message2.VideoMedia2Message;
import com.teltelin.comm.message2.StreamMessage;
import com.teltelin.comm.message2.VideoStartMessage;
import com.teltelin.comm.message2.VideoStopMessage;
import com.teltelin.comm.message2.VideoConfigurationMessage;
import com.teltelin.logging.Logger;
import com.teltelin.participant.ActionCallback;
import com.teltelin.video.VideoConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video side of a call. Stand-in for the native video engine, which can't be had: it sends the
 * call's video configuration and keeps the capture and stream states, but no camera or codec runs
 * and it carries no media. Capture tells the other side that video starts and stops ('*v' /
 * '*t'); the other side's start and stop mark the remote stream received or not, for the incoming
 * listeners, and while it is received the viewers get a plain picture of one colour in its place,
 * at the size its start gives. The server's participant lists of its call ('*p') go to its
 * participants listeners and are the incoming stream's participants.
 */
public final class VideoFeature {
    private final VideoHandler handler;
    private final LooperThread thread;
    private final ArrayList<VideoSink<VideoFrame>> viewers = new ArrayList<VideoSink<VideoFrame>>();
    private final ArrayList<VideoStateListener> stateListeners = new ArrayList<VideoStateListener>();
    private final ArrayList<IncomingVideoListener> incomingListeners = new ArrayList<IncomingVideoListener>();
    private final ArrayList<ParticipantsListener> participantsListeners = new ArrayList<ParticipantsListener>();
    private final ArrayList<OutgoingVideoListener> outgoingListeners = new ArrayList<OutgoingVideoListener>();
    private final VideoStream incomingStream = new VideoStream();
    private VideoEventsListener eventsListener;
    private boolean paused;
    private boolean switchingCamera;
    private MediaChannel mediaChannel;
    private boolean started;
    private boolean capturing;
    private boolean receiving;
    private VideoFrame picture;

    private final MessageObserver participantsObserver = new MessageObserver() {
        public void onMessage(Message2 message) {
            ParticipantsMessage participants = (ParticipantsMessage) message;
            if (participants.getCallId() == handler.getCall().getCallId()) {
                incomingStream.participants = new CopyOnWriteArrayList<ActionCallback>(participants.getParticipants());
                ArrayList<ParticipantsListener> listeners;
                synchronized (VideoFeature.this) {
                    listeners = new ArrayList<ParticipantsListener>(participantsListeners);
                }
                for (ParticipantsListener listener : listeners) {
                    listener.onParticipantsUpdated(participants.getParticipants());
                }
            }
        }
    };

    private final MessageObserver videoObserver = new MessageObserver() {
        public void onMessage(Message2 message) {
            boolean start = message instanceof VideoStartMessage;
            if (((StreamMessage) message).getCallId() != handler.getCall().getCallId() || receiving == start) {
                return;
            }
            receiving = start;
            ArrayList<IncomingVideoListener> incoming;
            ArrayList<VideoStateListener> states;
            ArrayList<VideoSink<VideoFrame>> sinks;
            VideoFrame frame = start ? placeholder((VideoStartMessage) message) : null;
            synchronized (VideoFeature.this) {
                picture = frame;
                incoming = new ArrayList<IncomingVideoListener>(incomingListeners);
                states = new ArrayList<VideoStateListener>(stateListeners);
                sinks = new ArrayList<VideoSink<VideoFrame>>(viewers);
            }
            for (IncomingVideoListener listener : incoming) {
                if (start) {
                    listener.onIncomingVideoStarted();
                } else {
                    listener.onIncomingVideoStopped();
                }
            }
            if (!start && !capturing) {
                for (VideoStateListener listener : states) {
                    listener.onVideoStop();
                }
            }
            if (frame != null) {
                for (VideoSink<VideoFrame> sink : sinks) {
                    sink.onFrame(frame);
                }
            }
        }
    };

    /** The picture in place of the received video: one colour, at the size of the other side's video start. */
    private static VideoFrame placeholder(VideoStartMessage start) {
        if (start.getConfiguration() == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(start.getConfiguration().getWidth(), start.getConfiguration().getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return new VideoMedia2Message(0, start.getCallId(), png.toByteArray(), 0, png.size(), 0);
    }

    public VideoFeature(VideoHandler handler, LooperThread thread) {
        this.handler = handler;
        this.thread = thread;
        MessageDispatcher dispatcher = TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher();
        dispatcher.addObserver(MessageType.PARTICIPANTS_MESSAGE, participantsObserver);
        dispatcher.addObserver(MessageType.VIDEO_START, videoObserver);
        dispatcher.addObserver(MessageType.VIDEO_STOP, videoObserver);
    }

    /** Tells the other side that this side's video starts or stops. */
    private void sendVideoState(boolean start) {
        long callId = handler.getCall().getCallId();
        try {
            TeltelinApplication.getInstance().getConnectionManager().getMessageSender().send(start
                    ? new VideoStartMessage(callId, 0, VideoConfiguration.getPresets().get(0), new byte[0]) : new VideoStopMessage(callId, 0));
        } catch (IOException e) {
            Logger.error("VideoFeature:sendVideoState failed " + e);
        }
    }

    /** Sends the video presets this device can take. A failure is logged and the call goes on. */
    public final void sendConfiguration() {
        try {
            TeltelinApplication.getInstance().getConnectionManager().getMessageSender()
                    .send(new VideoConfigurationMessage(handler.getCall().getCallId(), VideoConfiguration.getPresets()));
        } catch (IOException e) {
            Logger.error("VideoFeature:sendConfiguration failed " + e);
        }
    }

    public final void setMediaChannel(MediaChannel channel) {
        this.mediaChannel = channel;
    }

    public final MediaChannel getMediaChannel() {
        return mediaChannel;
    }

    /**
     * The conversation starts: in a video call the camera runs from here on, and the other side,
     * now in the call, hears that this side's video starts.
     */
    public final void start() {
        started = true;
        if (handler.getCall().getCallType() != CallType.AUDIO) {
            if (capturing) {
                sendVideoState(true);
            } else {
                startCapture();
            }
        }
    }

    /** Video is being sent from here on: the state and outgoing listeners hear that it starts. */
    public final void startCapture() {
        switchingCamera = false;
        if (!capturing) {
            capturing = true;
            // the camera opens, though a video screen that is gone paused it
            paused = false;
            sendVideoState(true);
            for (VideoStateListener listener : new ArrayList<VideoStateListener>(stateListeners)) {
                listener.onVideoStart();
            }
            tellOutgoing();
        }
    }

    public final void stopCapture() {
        if (capturing) {
            capturing = false;
            sendVideoState(false);
            // video stops when none comes in either
            if (!receiving) {
                for (VideoStateListener listener : new ArrayList<VideoStateListener>(stateListeners)) {
                    listener.onVideoStop();
                }
            }
            tellOutgoing();
        }
    }

    private synchronized void tellOutgoing() {
        if (paused) {
            return;
        }
        for (OutgoingVideoListener listener : outgoingListeners) {
            if (capturing) {
                listener.onOutgoingVideoStarted();
            } else {
                listener.onOutgoingVideoStopped();
            }
        }
    }

    /** The screen is hidden: its listeners hear nothing until resume. */
    public final synchronized void pause() {
        paused = true;
    }

    /** The screen is shown again: its outgoing listeners hear the current state. */
    public final void resume() {
        synchronized (this) {
            paused = false;
            switchingCamera = false;
        }
        tellOutgoing();
    }

    /** The camera in use is let go for the switch: the camera counts as off until capture restarts. */
    public final synchronized void prepareCameraSwitch() {
        switchingCamera = true;
    }

    public final boolean isCameraSwitchAllowed() {
        return capturing && new CameraSupport().isSwitchCameraSupported();
    }

    /** The remote video while it is received, else null. */
    public final VideoStream getIncomingStream() {
        return receiving ? incomingStream : null;
    }

    /** Each set* keeps that one listener only; null clears. */
    public final synchronized void setOutgoingVideoListener(OutgoingVideoListener listener) {
        outgoingListeners.clear();
        if (listener != null) {
            outgoingListeners.add(listener);
        }
    }

    public final synchronized void setIncomingVideoListener(IncomingVideoListener listener) {
        incomingListeners.clear();
        if (listener != null) {
            incomingListeners.add(listener);
        }
    }

    public final synchronized void setParticipantsListener(ParticipantsListener listener) {
        participantsListeners.clear();
        if (listener != null) {
            participantsListeners.add(listener);
        }
    }

    public final synchronized void setVideoEventsListener(VideoEventsListener listener) {
        eventsListener = listener;
    }

    public final synchronized VideoEventsListener getVideoEventsListener() {
        return eventsListener;
    }

    public final synchronized void addVideoStateListener(VideoStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public final synchronized void addIncomingVideoListener(IncomingVideoListener listener) {
        if (!incomingListeners.contains(listener)) {
            incomingListeners.add(listener);
        }
    }

    public final synchronized void addParticipantsListener(ParticipantsListener listener) {
        if (!participantsListeners.contains(listener)) {
            participantsListeners.add(listener);
        }
    }

    public final void stop() {
        stopCapture();
        receiving = false;
        picture = null;
        started = false;
    }

    public final void disconnect() {
        MessageDispatcher dispatcher = TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher();
        dispatcher.removeObserver(MessageType.PARTICIPANTS_MESSAGE, participantsObserver);
        dispatcher.removeObserver(MessageType.VIDEO_START, videoObserver);
        dispatcher.removeObserver(MessageType.VIDEO_STOP, videoObserver);
        synchronized (this) {
            // the call ends: its screens show the end, not a switch to audio
            stateListeners.clear();
        }
        stop();
        mediaChannel = null;
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isCapturing() {
        return capturing;
    }

    public final synchronized boolean isCameraOn() {
        return capturing && !paused && !switchingCamera;
    }

    public final boolean isVideoActive() {
        return capturing || receiving;
    }

    public final boolean isReceiving() {
        return receiving;
    }

    public final synchronized void addViewer(VideoSink<VideoFrame> viewer) {
        if (!viewers.contains(viewer)) {
            viewers.add(viewer);
            if (picture != null) {
                viewer.onFrame(picture);
            }
        }
    }

    public final synchronized void removeViewer(VideoSink<VideoFrame> viewer) {
        viewers.remove(viewer);
    }

    public final VideoHandler getHandler() {
        return handler;
    }
}
