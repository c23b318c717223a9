package com.teltelin.ui.topbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.message.LastSeenMessage;
import com.teltelin.comm.message.LongProfileRequestMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.PresenceState;
import com.teltelin.logging.Logger;

import java.io.IOException;

/**
 * Asks the app server when a user was last seen and reports it as text, such as "Online" or
 * "Last seen 5 minutes ago"; maybe on another thread. Once started for a user it asks again
 * every REFRESH_MS while resumed.
 */
public abstract class LastSeenHandler {

	static final long REFRESH_MS = 60000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private UserId user;
	private volatile UserId asked;
	private boolean listening;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			if (user != null) {
				requestLastSeen(user);
				handler.postDelayed(this, REFRESH_MS);
			}
		}
	};

	public abstract void onLastSeenChanged(String lastSeen);

	public void start(UserId userId) {
		user = userId;
		resume();
	}

	public void resume() {
		handler.removeCallbacks(poll);
		handler.post(poll);
	}

	/** Asks no more, and drops an answer still on its way. */
	public void pause() {
		handler.removeCallbacks(poll);
		asked = null;
	}

	public void stop() {
		pause();
		user = null;
		ConnectionManager connection = TeltelinApplication.getInstance().getConnectionManager();
		synchronized (this) {
			if (listening && connection != null) {
				connection.getMessageRegistry().unregister(MessageType.LAST_SEEN_MESSAGE, answer);
				listening = false;
			}
		}
	}

	/**
	 * Asks the app server for the user's profile, which it answers with the user's last seen
	 * ('#' 'l'); the answer is reported as "Online" while the user is, else as the time since.
	 */
	public void requestLastSeen(UserId userId) {
		ConnectionManager connection = TeltelinApplication.getInstance().getConnectionManager();
		if (connection == null || userId == null) {
			return;
		}
		asked = userId;
		synchronized (this) {
			if (!listening) {
				connection.getMessageRegistry().register(MessageType.LAST_SEEN_MESSAGE, answer);
				listening = true;
			}
		}
		try {
			connection.getSender().send(new LongProfileRequestMessage(userId, 1));
		} catch (IOException e) {
			Logger.error("LastSeenHandler: no last seen for " + userId + ": " + e);
		}
	}

	private final MessageObserver answer = new MessageObserver() {
		@Override
		public void onMessage(Message2 message) {
			LastSeenMessage lastSeen = (LastSeenMessage) message;
			UserId wanted = asked;
			if (wanted == null || !wanted.getId().equals(lastSeen.getUserId().getId())) {
				return;
			}
			Context context = TeltelinApplication.getInstance().getAppContext();
			if (lastSeen.getPresence() == PresenceState.ONLINE) {
				onLastSeenChanged(context.getString(Strings.last_seen_online));
			} else if (lastSeen.getLastSeen() > 0) {
				CharSequence ago = DateUtils.getRelativeTimeSpanString(lastSeen.getLastSeen());
				onLastSeenChanged(context.getString(Strings.last_seen_format, ago));
			}
		}
	};
}
