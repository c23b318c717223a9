/*
 * Represents a hint suggesting that a new buddy be viewed. Its label and description are format
 * strings filled with the friend's name, and opening it starts UserProfileActivity for that user.
 * The name is resolved lazily through getFriendName, which creates and caches the contact on first
 * use. Once the hint has been shown, it registers a filter on the profile manager's dispatcher
 * that matches every event of this type.
 */
package com.teltelin.event;

import android.content.Intent;

import com.teltelin.TeltelinApplication;
import com.teltelin.Buddy;
import com.teltelin.ContactFactory;
import com.teltelin.DrawableRes;
import com.teltelin.Strings;
import com.tortanor.ui.BaseTeltelinActivity;
import com.tortanor.ui.UserProfileActivity;

public final class AutoHintNewFriendEvent extends BuddyRelatedEvent
{
    @Override
    public void open(BaseTeltelinActivity activity)
    {
        activity.startActivity(getIntent());
    }

    public int getLabelRes()
    {
        return DrawableRes.new_friend_label;
    }

    public int getSortIndex()
    {
        return -1;
    }
    public int getGroupIndex()
    {
        return -1;
    }

    public int getCategory()
    {
        return 1;
    }

    public int getCount()
    {
        return 10;
    }

    public EventType getEventType()
    {
        return EventType.AUTO_HINT_NEW_FRIEND;
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }

    
    public String getDescription()
    {
        String desc = resources.getString(Strings.new_friend_description);

        desc = String.format(desc, getFriendName());

        return desc;
    }

    @Override
    public int getIcon()
    {
        return DrawableRes.ic_new_friend;
    }

    @Override
    public Intent getIntent()
    {
        Intent intent =
            new Intent(TeltelinApplication.getInstance().getAppContext(), UserProfileActivity.class);
        // The user id is passed in its string form. The device contact id is added only when one
        // is found, and it is parsed to a long, so it is expected to be numeric.
        intent.putExtra("buddyUserId", getUserId().toString());
        String contactId = Buddy.getDeviceContactId(getUserId().toString());
        if (contactId != null)
        {
            intent.putExtra("DeviceContactID", Long.parseLong(contactId));
        }
        return intent;
    }

    @Override
    public String getLabel()
    {
        String label = resources.getString(Strings.new_friend_label);

        label = String.format(label, getFriendName());

        return label;
    }

    @Override
    public String getName()
    {
        return getFriendName();
    }

    /**
     * Once this hint has been shown, registers a filter matching all new-friend hints.
     */
    public void onShown()
    {
        super.onShown();
        // Without a profile manager the filter is not registered; the base class's onShown has
        // already run either way.
        EventDispatcher dispatcher = TeltelinApplication.getInstance().getProfileManager();
        if (dispatcher != null)
            dispatcher.addFilter(new EventFilter()
            {
                @Override
                public boolean matches(TeltelinEvent event)
                {
                    // Matches by type only, not by user, so it matches the hints for every friend
                    // and not just this one.
                    return event.getEventType().equals(EventType.AUTO_HINT_NEW_FRIEND);
                }
            });
    }

    @Override
    public String getAction()
    {
        return resources.getString(Strings.new_friend_action);
    }

    @Override
    public String getData()
    {
        return resources.getString(Strings.new_friend_data);
    }

    private String getFriendName()
    {
        // A contact created here is cached in the shared contact field, so later label and
        // description calls reuse it. If there is no contact or no display name, the raw user id
        // text is shown instead.
        if (contact == null)
        {
            contact = ContactFactory.createContact(userId);
            if (contact != null)
                ((Buddy)contact).setUserId(userId);
        }
        
        if (contact != null && contact.getDisplayName() != null)
        {
            return contact.getDisplayName();
        }
        return userId.getId();
    }
}
