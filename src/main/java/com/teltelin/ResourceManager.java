package com.teltelin;

/**
 * Follows whether a screen of the application is in the foreground and whether a call is on; coming to the
 * foreground can resume the connections. A listener hears each change.
 */
public final class ResourceManager {

	/** Told when the foreground or in-call state changes. */
	public interface Listener {
		void onResourceStateChanged(boolean inForeground, boolean inCall);
	}

	private boolean inForeground = false;
	private boolean inCall = false;
	private Listener listener;

	public synchronized void setListener(Listener listener) {
		this.listener = listener;
	}

	public synchronized boolean isInForeground() {
		return inForeground;
	}

	public synchronized boolean isInCall() {
		return inCall;
	}

	/** A screen came or left; coming to the foreground resumes the connections when connect is set. */
	public void setForeground(boolean foreground, boolean connect) {
		boolean changed;
		synchronized (this) {
			changed = inForeground != foreground;
			inForeground = foreground;
		}
		if (foreground && connect) {
			TeltelinApplication.getInstance().resumeConnections();
		}
		if (changed) {
			notifyListener();
		}
	}

	public void onInCallChanged(boolean isInCall) {
		synchronized (this) {
			inCall = isInCall;
		}
		notifyListener();
	}

	private void notifyListener() {
		Listener l;
		boolean fg;
		boolean call;
		synchronized (this) {
			l = listener;
			fg = inForeground;
			call = inCall;
		}
		if (l != null) {
			l.onResourceStateChanged(fg, call);
		}
	}
}
