/*
 * Event telling the user a friend was added. The extra string serves both as the key for looking
 * up the contact and as the fallback name. Texts are string templates filled with a resolved name:
 * getContact first asks the superclass, then searches the buddy list by extra, and getContactName
 * prefers the contact's display name over extra. Once the event is shown, it gives the profile
 * manager's dispatcher a filter that matches friend-added events for the same user.
 */
package com.teltelin.event;

import android.content.Intent;

import com.teltelin.BuddyListApi;
import com.teltelin.Contact2;
import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.tortanor.ui.BaseTeltelinActivity;

public final class FriendWasAddedCall extends BuddyRelatedEvent {

	public FriendWasAddedCall() {
	}

	@Override
	public final boolean isAutoDismiss() {
		return true;
	}

	@Override
	public final String getPrimaryText() {
        // Uses the raw extra, unlike the secondary, tertiary and detail texts, which go through
        // getContactName.
        return String.format(resources.getString(Strings.friend_added), getExtra());
	}

	/**
	 * Does nothing when opened from inside the app.
	 */
	@Override
	public final void open(BaseTeltelinActivity activity) {
	}

	@Override
	public final int getLabelResId() {
		return DrawableRes.label_friend_added;
	}

	@Override
	public final int getNotificationColorResId() {
		return DrawableRes.notification_friend_added;
	}

	@Override
	public final Intent getLaunchIntent() {
		// Targets whichever home screen activity BaseTeltelinActivity reports; CLEAR_TOP closes
		// the activities above an existing instance of it.
		Intent intent = new Intent(TeltelinApplication.getInstance().getAppContext(), BaseTeltelinActivity.getHomeScreenActivity());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public final void onShown() {
		super.onShown();
		TeltelinApplication teltelinApp = TeltelinApplication.getInstance();
		// The profile manager acts as the event dispatcher; when it is null, the filter step is
		// skipped.
		EventDispatcher dispatcher = teltelinApp.getProfileManager();
		if (dispatcher != null) {
			// The filter matches only FRIEND_WAS_ADDED events whose user id equals this event's
			// userId, so events of other types or for other friends do not match.
			dispatcher.filterEvents(new EventFilter() {
				@Override
				public final boolean matches(TeltelinEvent event) {
					EventType type = event.getEventType();
					if (type.equals(EventType.FRIEND_WAS_ADDED) && event.getUserId().equals(userId)) {
						return true;
					} else {
						return false;
					}
				}
			});
		}

	}

	@Override
	public final String getSecondaryText() {
        return String.format(resources.getString(Strings.friend_added), getContactName());
	}

	@Override
	public final String getTertiaryText() {
        return String.format(resources.getString(Strings.friend_added_detail), getContactName());
	}

	@Override
	public final String getDetailText() {
        return String.format(resources.getString(Strings.friend_added_detail), getContactName());
	}

	@Override
	public final int getPriority() {
		return 10;
	}

	@Override
	public final String getName() {
		return getContactName();
	}

	/**
	 * A contact whose getPerson() is non-null supplies the name. In every other case, including no
	 * contact or a contact without a person, extra is used: with extra "x" and no match, the
	 * result is "x".
	 */
	private String getContactName() {
		Contact2 person = getContact();
		String buddyName = extra;
		if (person != null) {
			if (person.getPerson() != null) {
				buddyName = person.getDisplayName();
			}
		}
		return buddyName;
	}

	@Override
	public final Contact2 getContact() {
		// Falls back to a buddy-list lookup by extra only when the superclass returns no contact
		// and the buddy list manager exists; otherwise the result is null.
		Contact2 person = super.getContact();
		if (person == null) {
			BuddyListApi buddyListManager = TeltelinApplication.getInstance().getBuddyListManager();
			if (buddyListManager != null) {
				person = buddyListManager.findContact(extra);
			}
		}
		return person;
	}

	@Override
	public final EventType getEventType() {
		return EventType.FRIEND_WAS_ADDED;
	}

	/**
	 * The detail, title and subtitle getters all return -1 instead of a resource id.
	 */
	@Override
	public final int getDetailResId() {
		return -1;
	}

	@Override
	public final int getTitleResId() {
		return -1;
	}

	@Override
	public final int getSubtitleResId() {
		return -1;
	}

	/** Friend events keep no sort or group position of their own and share category 1 with the new-friend hints. */
	@Override
	public final int getSortIndex() {
		return -1;
	}

	@Override
	public final int getGroupIndex() {
		return -1;
	}

	@Override
	public final int getCategory() {
		return 1;
	}
}
