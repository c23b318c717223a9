/*
 * Shows a shared contact card in chat and opens it. For an outgoing card that points at a device
 * contact, opening shows that contact's profile. Otherwise the stored vcf file is handed to a
 * viewer app, with a toast or log message when the file is missing or empty. The event type,
 * colours and background depend on direction and on whether a vcf path is known, and the card's
 * background is applied to the parent of the given view.
 */
package com.teltelin.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.teltelin.TeltelinApplication;
import com.teltelin.Contact2;
import com.teltelin.Drawables;
import com.teltelin.DrawableRes;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.chat.VcfChatItem;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.teltelin.util.Serializer;
import com.teltelin.ui.addressbook.AddressBookSource;
import com.tortanor.ui.BaseTeltelinActivity;
import com.tortanor.ui.UserProfileActivity;

import java.util.Date;

public final class ChatVcfEvent extends ChatEvent
{
    public ChatVcfEvent(Contact2 contact, String message)
    {
        super(contact, message);
    }

    public ChatVcfEvent(Contact2 contact, String message, Date date, boolean incoming, int status,
            String extra, TServiceId service)
    {
        super(contact, message, date, incoming, status, extra, service);
    }

    public void open(BaseTeltelinActivity activity)
    {
        // The contact id is parsed only for outgoing cards, because the direction is checked
        // first. An id of -1 sends outgoing cards down the file path too.
        if (isIncoming() == false && Long.parseLong(((VcfChatItem) chatItem).getContactId()) != -1)
        {
            Intent intent = new Intent(activity, UserProfileActivity.class);
            intent.putExtra("DeviceContactID", Long
                    .parseLong(((VcfChatItem) chatItem).getContactId()));
            // Passes both the numeric device contact id and the display name from the chat item to
            // the profile screen.
            intent.putExtra("DisplayNameKey", ((VcfChatItem) chatItem).getDisplayName());
            activity.startActivity(intent);
        }
        else
        {
            // A missing path shows a long toast with the vcf_not_found message; an existing but
            // empty file only logs a warning.
            if (getChatItem().getVcfPath() == null)
            {
                Logger.warning("ChatVcfEvent:activate vcf file was not found");
                Toast toast = Toast.makeText(activity.getApplicationContext(),
                                            Strings.vcf_not_found, Toast.LENGTH_LONG);
                toast.show();
            }
            else if (Serializer.hasContent(getChatItem().getVcfPath()))
            {
                try
                {
                    String path = getChatItem().getVcfPath();

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("file:" + path);
                    intent.setDataAndType(uri, "text/*");

                    activity.startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.error("ChatVcfEvent:activate" + e);
                }
            }
            else
            {
                Logger.warning("ChatVcfEvent:activate vcf file is empty");
            }
        }
    }

    @Override
    public Bitmap getThumbnail()
    {
        return super.getDefaultThumbnail();
    }

    @Override
    public EventType getChatEventType()
    {
        if (chatItem == null)
        {
            return getEventType();
        }
        else if (chatItem.getVcfPath() != null)
        {
            return isIncoming() ? EventType.CHAT_INCOMING_VCF : EventType.CHAT_OUTGOING_VCF;
        }
        else
        {
            return EventType.CHAT_VCF_THUMBNAIL;
        }
    }

    @Override
    public int getContentBackgroundRes()
    {
        return isIncoming() ? DrawableRes.vcf_background_incoming : DrawableRes.vcf_background_outgoing;
    }

    @Override
    public int getColorRes()
    {
        return isIncoming() ? Drawables.vcf_color_incoming : Drawables.vcf_color_outgoing;
    }

    @Override
    public int getBubbleRes()
    {
        return LayoutIds.chat_bubble_vcf;
    }

    @Override
    public int getThumbnailRes()
    {
        return LayoutIds.chat_vcf_thumbnail;
    }

    @Override
    public Bitmap getContentBitmap()
    {
        return null;
    }

    @Override
    public Bitmap getPlaceholderBitmap()
    {
        Bitmap placeholderBitmap = null;
        
        // When the named avatar feature is on, no placeholder image is decoded and null is
        // returned.
        if(FeatureFlags.isEnabled("featureEnable_named_avatar") == false)
        {
            placeholderBitmap =
                    BitmapFactory.decodeResource(TeltelinApplication.getInstance().getAppContext()
                        .getResources(), DrawableRes.vcf_placeholder);
        }
        return placeholderBitmap;
    }

    @Override
    public String getLabel()
    {
        return TeltelinApplication.getInstance().getStringResource(Strings.chat_vcf_message);
    }

    @Override
    public AddressBookSource getContactSource()
    {
        return AddressBookSource.TELTELIN_CONTACTS;
    }

    @Override
    public boolean isExpandable()
    {
        return false;
    }
    
    @Override
    public void applyBackground(View layoutView)
    {
        // The background goes on the parent of the given view, so that view must already be
        // attached to a parent that is a View.
        View mainLayout = (View)layoutView.getParent();
        mainLayout.setBackgroundResource(getContentBackgroundRes());
    }

}
