/*
 * Chat event for a video attachment. It draws a thumbnail from the attachment's file and opens the
 * video in an external viewer through its media store uri. It picks the list row type from the
 * message direction, the delivery status and whether a path and content are present. It cannot be
 * expanded and reports the app's own contacts as its address book source.
 */
package com.teltelin.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.widget.Toast;

import com.teltelin.BuddyEvents;
import com.teltelin.Contact2;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.MessageStatus;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.ui.addressbook.AddressBookSource;
import com.teltelin.logging.Logger;
import com.tortanor.ui.BaseTeltelinActivity;

import java.util.Date;

public final class ChatVideoEvent extends ChatEvent {

    public ChatVideoEvent(Contact2 contact, String uuid, Date creationTime, boolean current, int state, String echoUuid, TServiceId serviceId) {
        super(contact, uuid, creationTime, current, state, echoUuid, serviceId);
    }

    public ChatVideoEvent(Contact2 contact2, String stkId) {
        super(contact2, stkId);
    }

    @Override
    public final Bitmap getContentBitmap() {
        // Returns null when there is no attachment or no path. ThumbnailUtils also returns null
        // when the file cannot be decoded, so callers must handle null either way.
        if (attachment != null && attachment.getPath() != null) {
            return ThumbnailUtils.createVideoThumbnail(attachment.getPath(), 2);
        }
        return null;
    }

    @Override
    public final boolean isExpandable() {
        return false;
    }

    @Override
    public final void open(BaseTeltelinActivity activity) {
        // Playback is refused while a call is in progress: the user gets a toast and no activity
        // is started.
        if (TeltelinApplication.getInstance().getCallLogManager().isInCall()) {
            Toast.makeText(activity.getApplicationContext(), Strings.videoBlockedMessage, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The file path is looked up in the media store. If it is not found there, the user gets a
        // toast instead of an intent.
        Uri contentUri = BuddyEvents.findMediaUri(getAttachment().getPath(), TeltelinApplication.getInstance().getContentResolver());
        if (null == contentUri) {
            Logger.debug("ChatVideoEvent:activate video was not found in media store");
            Toast.makeText(activity.getApplicationContext(), Strings.videoNotFoundMessage, Toast.LENGTH_LONG).show();
        } else {
            intent.setData(contentUri);
            activity.startActivity(intent);
        }
    }

    @Override
    public final String getLabel() {
        return TeltelinApplication.getInstance().getStringResource(Strings.chatVideoLabel);
    }

    /**
     * Cases in order. No attachment falls back to getEventType. An outgoing message that failed or
     * expired always gives CHAT_OUTGOING_VIDEO, even without a path. With a path, an incoming
     * message gives CHAT_INCOMING_VIDEO, an outgoing one with content gives CHAT_OUTGOING_VIDEO,
     * and an outgoing one without content gives CHAT_VIDEO_THUMBNAIL. No path gives
     * CHAT_VIDEO_THUMBNAIL.
     */
    @Override
    public final EventType getDisplayType() {
        if (attachment == null) {
            return getEventType();
        }

        boolean isOutgoing = !isIncoming();
        boolean isFailed = (status == MessageStatus.FAILED || status == MessageStatus.EXPIRED);

        if (isOutgoing && isFailed) {
            return EventType.CHAT_OUTGOING_VIDEO;
        }
        if (attachment.getPath() != null) {
            return isIncoming() ? EventType.CHAT_INCOMING_VIDEO : ((attachment.content != null) ? EventType.CHAT_OUTGOING_VIDEO : EventType.CHAT_VIDEO_THUMBNAIL);
        }
        return EventType.CHAT_VIDEO_THUMBNAIL;
    }

    @Override
    public final int getBubbleRes() {
        return LayoutIds.chatVideoBubble;
    }

    @Override
    public final AddressBookSource getAddressBookSource() {
        return AddressBookSource.TELTELIN_CONTACTS;
    }
}
