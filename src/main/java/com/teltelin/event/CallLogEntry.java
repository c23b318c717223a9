/*
 * Base for missed-call events. It fixes the shared notification behaviour: auto-dismiss,
 * dismissable, priority 10, empty extra text, a launch intent to the call log screen, the call-log
 * colour, and the missed title and subtitle. Subclasses supply the event type, media type and
 * texts. Of the members declared here, only the small icon, which defaults to the missed-call
 * drawable, stays overridable.
 */
package com.teltelin.event;

import android.content.Intent;

import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.tortanor.ui.CallLogActivity;

public abstract class CallLogEntry extends CallEvent {
	
	@Override
	public final boolean isAutoDismiss() {
		return true;
	}

	@Override
	public final Intent getLaunchIntent() {
		Intent intent = new Intent(TeltelinApplication.getInstance().getAppContext(), CallLogActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing call log activity in the task and closes the
		// activities above it, instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public int getSmallIconResId() {
		return Drawables.missed_call;
	}

	@Override
	public final int getNotificationColorResId() {
		return DrawableRes.notification_call_log;
	}

	@Override
	public final int getPriority() {
		return 10;
	}

	@Override
	public final boolean isDismissable() {
		return true;
	}

	@Override
	public final String getExtraText() {
		return "";
	}

	@Override
	public final long getTimestampFor(EventVisitor visitor) {
		// Delegates unchanged; being final, it stops subclasses from changing how the timestamp is
		// chosen.
		return super.getTimestampFor(visitor);
	}

	@Override
	public final int getTitleResId() {
		return DrawableRes.title_missed;
	}

	@Override
	public final int getSubtitleResId() {
        return Strings.subtitle_missed;
	}
}
