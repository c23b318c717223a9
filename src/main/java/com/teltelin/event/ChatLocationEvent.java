/*
 * Shows a shared location in chat. The label is a fixed string, the bubble is the media layout,
 * and the placeholder image depends on whether the message is incoming. Opening it hands the chat
 * item's coordinates to any app that handles geo URIs. It is not expandable and takes its contacts
 * from the app's own address book source.
 */
package com.teltelin.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.teltelin.TeltelinApplication;
import com.teltelin.Contact2;
import com.teltelin.DrawableRes;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.chat.ChatItem;
import com.teltelin.chat.LocationChatItem;
import com.teltelin.ui.addressbook.AddressBookSource;
import com.tortanor.ui.BaseTeltelinActivity;

import java.util.Date;

public final class ChatLocationEvent extends ChatEvent
{

    public ChatLocationEvent(Contact2 contact, String message)
    {
        super(contact, message);
    }

    public ChatLocationEvent(Contact2 contact, String message, Date date, boolean incoming,
            int status, String extra, TServiceId service)
    {
        super(contact, message, date, incoming, status, extra, service);
    }

    @Override
    public final String getLabel()
    {
        return TeltelinApplication.getInstance().getStringResource(Strings.chat_location_message);
    }

    @Override
    public final void open(BaseTeltelinActivity activity)
    {
        // The chat item must be a LocationChatItem, since it is cast without a check.
        ChatItem item = getChatItem();
        double latitude = ((LocationChatItem) item).getLatitude();
        double longitude = ((LocationChatItem) item).getLongitude();

        // If either coordinate is exactly zero, nothing is opened. For example, latitude 48.1 and
        // longitude 11.5 give the URI geo:48.1,11.5.
        if (latitude != 0 && longitude != 0)
        {
            String uri = "geo:" + latitude + "," + longitude;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from the given activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TeltelinApplication.getInstance().getAppContext().startActivity(intent);
        }
    }

    @Override
    public final EventType getChatEventType()
    {
        return isIncoming() ? EventType.CHAT_INCOMING_LOCATION : EventType.CHAT_OUTGOING_LOCATION;
    }

    @Override
    public final Bitmap getContentBitmap()
    {
        Bitmap bmp = null;
        // The content image is decoded from the chat item's local file path; with no item or no
        // path, null is returned.
        if (chatItem != null && chatItem.path != null)
        {
            String localPath = chatItem.path;
            bmp = BitmapFactory.decodeFile(localPath);
        }
        return bmp;
    }

    @Override
    public final int getBubbleRes()
    {
        return LayoutIds.chat_bubble_media;
    }

    @Override
    public final Bitmap getPlaceholderBitmap()
    {
        int imageId = isIncoming() ? DrawableRes.location_placeholder_incoming : DrawableRes.location_placeholder_outgoing;
        Bitmap placeholderBitmap = BitmapFactory.decodeResource(TeltelinApplication.getInstance()
            .getAppContext().getResources(), imageId);
        return placeholderBitmap;
    }

    @Override
    public final AddressBookSource getContactSource()
    {
        return AddressBookSource.TELTELIN_CONTACTS;
    }

    @Override
    public final boolean isExpandable()
    {
        return false;
    }

}
