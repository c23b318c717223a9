package com.teltelin.event;

import android.content.Intent;

import com.teltelin.TeltelinApplication;
import com.teltelin.call.ActiveCall;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallType;
import com.tortanor.ui.BaseTeltelinActivity;
import com.tortanor.ui.CallLogActivity;
import com.tortanor.ui.UserProfileActivity;

/**
 * A call in the call log. The call's length in seconds is kept in column data_2.
 */
public abstract class CallEvent extends TeltelinEvent implements LogEvent {

	/** The call this event records (set by setCall), handed to the contact options. */
	protected Object eventData;

	protected abstract CallType getMediaType();

	public abstract CallDirection getDirection();

	public int getIconResId() {
		return 0;
	}

	public int getSmallIconResId() {
		return 0;
	}

	public int getColorRes() {
		return 0;
	}

	public int getTitleRes() {
		return getTitleResId();
	}

	public boolean isConference() {
		return getMediaType() == CallType.GROUP_CALL;
	}

	/** Takes the far end and the length of a finished call. */
	public void setCall(ActiveCall call) {
		eventData = call;
		if (call.getUserId() != null) {
			setUserId(call.getUserId());
		}
		dataValue2 = (int) (call.getDuration() / 1000);
		contentValues.put("data_2", dataValue2);
	}

	/** The call's length in seconds. */
	public final int getDurationSeconds() {
		return dataValue2;
	}

	public long getTimestampFor(EventVisitor visitor) {
		return getCreationTime().getTime();
	}

	@Override
	public Intent getIntent() {
		Intent intent = new Intent(TeltelinApplication.getInstance().getAppContext(), CallLogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** Picked in the call log: the far end's profile opens. */
	@Override
	public void accept(BaseTeltelinActivity activity) {
		Intent intent = new Intent(activity, UserProfileActivity.class);
		if (userId != null) {
			intent.putExtra("buddyUserId", userId.toString());
		}
		intent.putExtra("DeviceContactID", contactId);
		intent.putExtra("DisplayNameKey", getName());
		activity.startActivity(intent);
	}

	@Override
	public int getCount() {
		return getRepeatCount();
	}

	@Override
	public void open(BaseTeltelinActivity activity) {
		activity.startActivity(getIntent());
	}

	@Override
	public String getName() {
		if (contactName != null && contactName.length() > 0) {
			return contactName;
		}
		return userId != null ? userId.getId() : "";
	}

	/** The call's length as m:ss. */
	@Override
	public String getDescription() {
		return String.format("%d:%02d", dataValue2 / 60, dataValue2 % 60);
	}

	@Override
	public int getIcon() {
		return getIconResId();
	}

	@Override
	public String getLabel() {
		return textOf(getLabelResId(), getName());
	}

	/** Calling back: a tel: URI of the far end. */
	@Override
	public String getAction() {
		return Intent.ACTION_CALL;
	}

	@Override
	public String getData() {
		return userId != null ? "tel:" + userId.getId() : null;
	}

	@Override
	public boolean isSupported() {
		return true;
	}
}
