/*
 * Shows a sticker message in chat. The picture comes from getContentDrawable, which turns the chat
 * item into a Sticker and loads it from the sticker manager only if it has already been
 * downloaded; a placeholder decoded from resources is also provided. The bubble layout and event
 * type depend on whether extra and a chat item are present, and opening it does nothing.
 */
package com.teltelin.event;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.teltelin.TeltelinApplication;
import com.teltelin.Contact2;
import com.teltelin.DrawableRes;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.chat.StickerChatItem;
import com.teltelin.logging.Logger;
import com.teltelin.stickers.Sticker;
import com.teltelin.stickers.StickerManager;
import com.teltelin.ui.addressbook.AddressBookSource;
import com.tortanor.ui.BaseTeltelinActivity;

import java.util.Date;

public class ChatStickerEvent extends ChatEvent
{
    private static final String TAG = ChatStickerEvent.class.getSimpleName();

    public ChatStickerEvent(Contact2 contact, String message)
    {
        super(contact, message);
    }

    public ChatStickerEvent(Contact2 contact, String message, Date date, boolean incoming,
            int status, String extra, TServiceId service)
    {
        super(contact, message, date, incoming, status, extra, service);
    }

    @Override
    public final String getLabel()
    {
        return TeltelinApplication.getInstance().getStringResource(Strings.chat_sticker_message);
    }

    @Override
    public final int getBubbleRes()
    {
        // An event with extra data uses the media bubble; without it, the plain sticker bubble is
        // used.
        int resource = extra != null ? LayoutIds.chat_bubble_media : LayoutIds.chat_bubble_sticker;
        
        return resource;
    }

    @Override
    public final EventType getChatEventType()
    {
        EventType eventType = null;
        // Without a chat item the generic event type is returned, so the incoming or outgoing
        // sticker type is given only once the item exists.
        if (chatItem == null)
        {
            eventType = getEventType();
        }
        else
        {
            eventType = isIncoming() ? EventType.CHAT_INCOMING_STICKER : EventType.CHAT_OUTGOING_STICKER;
        }
        
        return eventType;
    }

    @Override
    public final void open(BaseTeltelinActivity activity)
    {

    }

    @Override
    public final boolean isExpandable()
    {
        return false;
    }

    @Override
    public final Bitmap getPlaceholderBitmap()
    {
        Bitmap placeholderBitmap =
            BitmapFactory.decodeResource(resources, DrawableRes.sticker_placeholder);
        return placeholderBitmap;
    }

    @Override
    public final AddressBookSource getContactSource()
    {
        return AddressBookSource.TELTELIN_CONTACTS;
    }

    @Override
    public final int getContentBackgroundRes()
    {
        return 0;
    }

    @Override
    public final Drawable getContentDrawable()
    {
        Drawable drawable = null;
        
        if (chatItem == null)
        {
            // A missing chat item is logged as fatal and yields null rather than a drawable.
            Logger.fatal(TAG + ":getContentDrawable stickerEvent.getExtra() is NULL");
            return drawable;
        }
        else
        {
            // The chat item must be a StickerChatItem. If no sticker can be made from it, null is
            // returned after logging.
            Sticker sticker = Sticker.fromChatItem((StickerChatItem) chatItem);
            if (sticker == null)
            {
                Logger.error(TAG + ":getContentDrawable sticker is NULL");
                return drawable;
            }
            else
            {
                // Analyze local storage
                StickerManager fstickManager = TeltelinApplication.getInstance().getStickerManager();
                // Only a downloaded sticker is loaded, and its local path is set first so the
                // sticker carries its stored location into getStickerDrawable. A sticker not yet
                // on the device leaves the drawable null, and that case is logged below.
                if (fstickManager.isStickerDownloaded(sticker) == true)
                {
                    sticker.setLocalPath(fstickManager.getStickerPath(sticker));
                    drawable = TeltelinApplication.getInstance().getStickerManager().getStickerDrawable(sticker);
                }                
                
                if (drawable == null)
                {
                    Logger.error(TAG + ":getContentDrawable sticker not found on local storage");
                }
            }
        }
        
        return drawable;
    }
    
}
