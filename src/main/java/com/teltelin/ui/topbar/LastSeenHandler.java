package com.teltelin.ui.topbar;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.core.KandyCore;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

import java.util.ArrayList;

/**
 * Asks the presence service when a user was last seen and reports it as text, such as
 * "Last seen 5 minutes ago"; maybe on another thread. Once started for a user it asks again
 * every REFRESH_MS while resumed.
 */
public abstract class LastSeenHandler {

	static final long REFRESH_MS = 60000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private UserId user;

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

	public void pause() {
		handler.removeCallbacks(poll);
	}

	public void stop() {
		pause();
		user = null;
	}

	public void requestLastSeen(UserId userId) {
		ArrayList<KandyRecord> users = new ArrayList<KandyRecord>();
		try {
			users.add(new KandyRecord(userId.getId(), FeatureFlags.getString("domain_name")));
		} catch (Exception e) {
			Logger.error("LastSeenHandler: no presence for " + userId + ": " + e);
			return;
		}
		KandyCore.getInstance().getRouting().getPresenceService().retrievePresence(users, new KandyPresenceResponseListener() {
			@Override
			public void onRequestSucceed(ArrayList<IKandyPresence> presences, ArrayList<KandyRecord> absences) {
				if (!presences.isEmpty() && presences.get(0).getLastSeenDate() != null) {
					CharSequence ago = DateUtils.getRelativeTimeSpanString(presences.get(0).getLastSeenDate().getTime());
					onLastSeenChanged(TeltelinApplication.getInstance().getAppContext().getString(Strings.last_seen_format, ago));
				}
			}

			@Override
			public void onRequestFailed(int errCode, String errMsg) {
				Logger.error("LastSeenHandler: " + errCode + " " + errMsg);
			}
		});
	}
}
