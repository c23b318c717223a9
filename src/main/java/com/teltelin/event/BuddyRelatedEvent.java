/*
 * Provides the shared base for events tied to one buddy or group. It keeps the related contact,
 * the sender, an overriding data string and a list of attachments, and mirrors sender, group type
 * and data into contentValues. Most display getters return empty defaults for subclasses to
 * override. The static mergeEvents combines two date-ordered event lists into one, optionally
 * filtering by a word-start pattern, and through groupByDate it can insert date separators. A
 * single static date format is created lazily and shared by getFormattedTime and groupByDate.
 */
package com.teltelin.event;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltelin.TeltelinApplication;
import com.teltelin.Buddy;
import com.teltelin.BuddyInfo;
import com.teltelin.Contact2;
import com.teltelin.ContactFactory;
import com.teltelin.Drawables;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.action.ActionCallback;
import com.teltelin.chat.timeline.TimeLineEvent;
import com.teltelin.group.model.GroupType;
import com.teltelin.logging.Logger;
import com.teltelin.db.GroupsTable;
import com.teltelin.util.TimeFormats;
import com.tortanor.ui.BaseTeltelinActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class BuddyRelatedEvent extends TeltelinEvent
{

    protected Contact2 contact;
    private ArrayList<ActionCallback> attachments = new ArrayList<ActionCallback>();
    private UserId senderId;
    private String data;
    private GroupType groupType;
    /**
     * Holds the device's date format; it stays null until getFormattedTime or groupByDate first
     * needs it.
     */
    private static DateFormat dateFormat;
    public int displayCount = 1;

    public Contact2 getContact()
    {
        // Built lazily from userId and contactId, so userId must already be set. Ids found in the
        // application's alien contacts hash get a BuddyInfo; all others get a Buddy.
        if (contact == null)
        {
            UserId id = userId;
            long contactId = this.contactId;

            if (TeltelinApplication.getInstance().getAlienContactsHash().containsKey(id.getId()))
            {
                contact = new BuddyInfo(id, contactId);
            }
            else
            {
                contact = new Buddy(id, contactId);
            }
        }
        
        return contact;
    }

    public final void setContact(Contact2 contact2)
    {
        this.contact = contact2;
        // The user id is taken from the new contact, which keeps the two fields consistent; the
        // argument must therefore not be null.
        this.userId = contact.getUserId();
    }
    
    @Override
    public void setUserId(UserId userId)
    {
        super.setUserId(userId);
        // The contact is recreated only when none exists or it belongs to another user, so setting
        // the same id keeps the cached contact.
        if (contact == null || !contact.getUserId().equals(userId))
        {
            contact = ContactFactory.createContact(userId);
        }
    }

    @Override
    public long accept(EventVisitor visitor)
    {
        if (contact != null)
        {
            UserId userId = contact.getUserId();
            if (userId != null)
            {
                TServiceId serv = userId.getServiceId();
                // Events whose contact is on the echo service are not visited and return -1
                // instead of the visitor's result.
                if (serv == TServiceId.EOFEchoServiceId)
                {
                    return -1;
                }
            }
        }
        return visitor.visit(this);
    }

    @Override
    public String getName()
    {
        return contactName;
    }


    @Override
    public String getTitle()
    {
        return getName();
    }
    
    @Override
    public boolean isSupported()
    {
        return false;
    }

    public int getTitleRes()
    {
        return -1;
    }

    public int getLabelRes()
    {
        return 0;
    }

    @Override
    public EventType getEventType()
    {
        return null;
    }
    
    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public int getIcon()
    {
        return 0;
    }
    
    @Override
    public String getLabel()
    {
        return null;
    }

    @Override
    public String getAction()
    {
        return null;
    }
    
    @Override
    public String getData()
    {
        return null;
    }

    @Override
    public Intent getIntent()
    {
        return null;
    }
    
    @Override
    public void open(BaseTeltelinActivity activity)
    {
    
    }
    
    @Override
    public int getCount()
    {
        return 0;
    }
    
    public int getColorRes()
    {
        return Drawables.default_event_color;
    }

    public int getBackgroundRes()
    {
        return Drawables.default_event_color;
    }

    public boolean isGroup()
    {
        // An event without a user id is never treated as a group; otherwise the groups table
        // decides.
        if (userId == null)
        {
            return false;
        }
        return GroupsTable.isGroup(userId);
    }

    /**
     * Returns only the time of day for events created today, otherwise the date.
     */
    public final String getFormattedTime()
    {
        String dateString = "";
        if (dateFormat == null)
        {
            dateFormat = android.text.format.DateFormat
                .getDateFormat(TeltelinApplication.getInstance().getAppContext());
        }

        String myDate = dateFormat.format(creationTime);
        // Compares the two dates as formatted text, so "today" means the same calendar date in the
        // device format. For example, an event from this morning shows only its time, while one
        // from yesterday shows its date.
        if (myDate.equals(dateFormat.format(System.currentTimeMillis())))
        {
            DateFormat timeFormat = TimeFormats.getTimeFormat();
            dateString = timeFormat.format(creationTime);
        }
        else
        {
            dateString = dateFormat.format(creationTime);
        }

        return dateString;
    }

    @Override
    public boolean isSameEvent(TeltelinEvent event)
    {
        // Two events match only when both have the same non-null user id and the same event type;
        // a null user id on the other event never matches.
        boolean sameBuddy =
            event.userId != null && event.userId.equals(userId);
        boolean sameEvent = event.getEventType() == getEventType();
        return sameBuddy && sameEvent;
    }

    public final UserId getSenderId()
    {
        return senderId;
    }

    public final void setGroupType(GroupType groupType)
    {
        this.groupType = groupType;
        // The value is also written to contentValues under group_type, so groupType must not be
        // null.
        contentValues.put("group_type", groupType.getValue());
    }

    public final void setSenderId(UserId senderId)
    {
        this.senderId = senderId;
        // Mirrored into contentValues as the id text under sender_id, so a null sender is not
        // accepted.
        contentValues.put("sender_id", senderId.getId());
    }
    
    public final String getSenderLabel()
    {
        // A non-empty data string takes priority. Otherwise the sender's id is used, and without a
        // sender getDataName is the fallback.
        if (TextUtils.isEmpty(data))
        {
            if (senderId == null)
            {
                return getDataName();
            }
            return senderId.getId();

        }
        //if data was overriden, return it instead
        return data;
    }
    
    public final void setData(String data)
    {
        this.data = data;
        // Stored in contentValues as data_5, so the override is kept together with the other
        // mirrored fields.
        contentValues.put("data_5", data);
    }
    
    @Override
    public void loadFromCursor(Cursor c)
    {
        super.loadFromCursor(c);
        // Rebuilds the contact after the base class has loaded userId and contactName from the
        // row, so the cached contact matches the loaded values.
        contact = ContactFactory.createContactWithName(userId, contactName);
    }
    
    public final ArrayList<ActionCallback> getAttachments()
    {
        return attachments;
    }
    
    public final String getCurrentAttachmentText()
    {
        String text = null;

        ActionCallback a = getCurrentAttachment();
        if (a != null)
        {
            text = a.getText();
        }
        return text;
    }

    /**
     * Returns the first attachment that does not belong to the signed-in user.
     */
    public final ActionCallback getCurrentAttachment()
    {
        UserId userId = null;
        // The signed-in user comes from the session manager when there is one, otherwise from the
        // stored username on the EOF service. With neither, no attachment is returned.
        if (TeltelinApplication.getInstance().getSessionManager() != null)
        {
            userId = TeltelinApplication.getInstance().getSessionManager().getUser().getUserId();
        }
        else
        {
            String username = TeltelinApplication.getInstance().getUsername();
            if (username != null)
                userId = new UserId(username, TServiceId.EOFServiceId);
        }

        if ((userId != null) && (attachments != null))
        {
            for (ActionCallback a : attachments)
            {
                // Attachments are checked in list order, so the first one from someone other than
                // the current user wins.
                if (!a.getUserId().equals(userId))
                {
                    return a;
                }
            }
        }
        return null;
    }
    
    public final void setAttachments(ArrayList<ActionCallback> callbacks)
    {
        this.attachments = callbacks;
    }

    public static ArrayList<TeltelinEvent> mergeEvents(ArrayList<TeltelinEvent> arrayA, ArrayList<TeltelinEvent> arrayB, String filter, boolean grouping,
    boolean newFirst)
    {
    
        Pattern p = null;
    
        if(TextUtils.isEmpty(filter) == false)
        {
            try
            {
                // The filter is used as a case-insensitive regular expression behind a word
                // boundary, so "an" matches "Anna" or "big ant" but not "Dan". If it fails to
                // compile, p stays null and no event is filtered out.
                p = Pattern.compile("\\b" + filter, Pattern.CASE_INSENSITIVE);
            } 
            catch (PatternSyntaxException e)
            {
                Logger.error("BuddyRelatedEvent::MergeWithFilter failed to compile pattern " + filter);
            }
        }
        
        ArrayList<TeltelinEvent> retList = new ArrayList<TeltelinEvent>(arrayA.size() + arrayB.size());
        int lenA = arrayA.size();
        int lenB = arrayB.size();
        // Both lists are walked from their last element, and matchesFilter prepends each chosen
        // event. The result therefore keeps the order of the inputs: newest first when newFirst is
        // true, oldest first otherwise.
        int a = lenA - 1;
        int b = lenB - 1;
        
        while (a >= 0 && a < lenA && b >= 0 && b < lenB) 
        {
            Date dateA = arrayA.get(a).getCreationTime();
            Date dateB = arrayB.get(b).getCreationTime();
    
            // When the two current events have equal creation times, only the one from arrayB is
            // skipped, so the arrayA event is kept.
            if(dateA.equals(dateB))
            {
                b--;
            }
            else 
            {
                // Takes the event that belongs nearer the end of the result. Example with newFirst
                // and creation times A=[3,1], B=[4,2]: 1 is before 2 so A's 1 is taken, then 2 is
                // before 3 so B's 2 is taken, then 3 is before 4 so A's 3 is taken, and the
                // leftover 4 gives [4,3,2,1].
                if((newFirst && dateB.after(dateA)) || (newFirst == false && dateA.after(dateB)))
                {
                    matchesFilter(arrayA.get(a--), retList, p);
                }
                else
                {
                    matchesFilter(arrayB.get(b--), retList, p);
                }
            }
        }
    
        // Whatever remains in either list is prepended in the same backward order once the other
        // list is used up.
        for(int i = a; i >= 0; i--)
        {
            matchesFilter(arrayA.get(i), retList, p);
        }
        
        for(int i = b; i >= 0; i--)
        {
            matchesFilter(arrayB.get(i), retList, p);
        }
    
    
        return groupByDate(retList, grouping);
    }

    private static boolean matchesFilter(TeltelinEvent e, ArrayList<TeltelinEvent> toReturn, Pattern p)
    {
        // With a filter, every event passed in must be a BuddyRelatedEvent, since it is cast
        // without a check.
        if (p != null)
        {
            BuddyRelatedEvent be = (BuddyRelatedEvent) e;
            boolean found = false;

            if (be.isGroup())
            {
                Matcher m;
                // for groups search only the attachments
                for (ActionCallback a : be.attachments)
                {
                    m = p.matcher(a.getText());
                    if (m.find() != false)
                    {
                        found = true;
                        break;
                    }
                }
            }
            else
            {
                String n = be.getName();
                if (n != null)
                {
                    Matcher m;
                    // else search the name
                    m = p.matcher(n);
                    if (m.find() != false)
                    {
                        found = true;
                    }
                }
                else
                {
                    found = false;
                }
            }
            if (found == false)
                return false;
        }
        toReturn.add(0, e);
        return true;
    }

    private static ArrayList<TeltelinEvent> groupByDate(ArrayList<TeltelinEvent> events, boolean grouping)
    {
        // Without grouping, or for a null or empty list, the same list is returned unchanged.
        if (grouping == false || events == null || events.size() == 0)
        {
            return events;
        }

        ArrayList<TeltelinEvent> timed_events = new ArrayList<TeltelinEvent>();
        Date lastDate = null;
        for (TeltelinEvent event : events)
        {
            if (dateFormat == null)
            {
                dateFormat = android.text.format.DateFormat
                    .getDateFormat(TeltelinApplication.getInstance().getAppContext());
            }
    
            // Dates are compared through the shared date format, so the separator step runs on the
            // first event and whenever the calendar date changes from the previous event.
            if (lastDate == null || !dateFormat.format(lastDate).equals(dateFormat.format(event.getCreationTime())))
            {
                // We signal we have a new date
                EventType type = event.getEventType();
                // Only chat events get a separate TIME_LINE_DATE event with the same creation time
                // placed before them. For any other type, the event itself is marked consumed and
                // no separator is added. For example, two chats on one day and one on the next
                // give separator, chat, chat, separator, chat.
                if (type ==  EventType.CHAT_INCOMING || type == EventType.CHAT_OUT_GOING || type == EventType.NATIVE_CHAT || type == EventType.GROUP_CHAT)
            	{
	                Date date = event.getCreationTime();
	                TeltelinEvent timaLineEvent = new TimeLineEvent(EventType.TIME_LINE_DATE);
	                timaLineEvent.markConsumed();
	                timaLineEvent.setCreationTime(date);
	                timed_events.add(timaLineEvent);
            	}
            	else
            	{
            		event.markConsumed();
            	}
            }
            lastDate = event.getCreationTime();
            timed_events.add(event);
        }

        return timed_events;
    }

    public abstract int getSortIndex();

    public abstract int getGroupIndex();

    public abstract int getCategory();
    
}
