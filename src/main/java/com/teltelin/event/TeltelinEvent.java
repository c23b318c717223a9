/*
 * Base class for app events that are kept as rows of the events table and shown as list items and
 * notifications. Each setter writes its column into contentValues, the map that getContentValues
 * returns next to getEventTable. Most setters also move an event in state Normal to Modified, and
 * setState(Normal) empties the map, so it holds only the changes made since the event was last
 * Normal. loadFromCursor fills an event from a row, create builds the subclass for a stored type,
 * and isSameEvent together with mergeFrom folds repeated events into one item. The text getters
 * prefer a subclass's string resource ids and fall back to the event's own strings.
 */
package com.teltelin.event;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;

import com.teltelin.Buddy;
import com.teltelin.ContactField;
import com.teltelin.ContactFactory;
import com.teltelin.TeltelinApplication;
import com.teltelin.PhoneType;
import com.teltelin.UserId;
import com.teltelin.contacts.ContactIdResolver;
import com.teltelin.session.BaseEvent;
import com.teltelin.session.EventState;
import com.teltelin.session.Table;
import com.teltelin.ui.addressbook.AddressBookSource;
import com.teltelin.logging.Logger;
import com.tortanor.ui.BaseTeltelinActivity;

import java.util.Date;
import java.util.List;

public abstract class TeltelinEvent extends BaseEvent {

    protected Date creationTime;
    protected String extra;
    protected int newState;
    protected UserId userId;
    protected boolean hidden = false;
    protected boolean pinned = false;
    /**
     * -1 means no contact is known. Only loadFromCursor sets this field. isSameEvent compares it,
     * so two events of the same type that both lack a contact count as the same.
     */
    protected long contactId = -1;
    protected String contactName;
    /**
     * Read from column data_2. It stays 0 when that column is null.
     */
    protected int dataValue2;
    protected String dataText;
    /**
     * Read from column data_4. It stays null when the column is null or cannot be parsed.
     */
    protected PhoneType cachedPhoneType;
    /**
     * Starts at 1 and goes up by one for each mergeFrom call.
     */
    protected int repeatCount = 1;
    protected boolean consumed = false;
    /**
     * Pending column values keyed by column name. It is cleared whenever the state becomes Normal.
     */
    protected ContentValues contentValues = new ContentValues();
    protected Resources resources;

    /**
     * getEventType is called here, before a subclass's own fields are initialised, so overrides
     * must return a constant and not read instance fields. IsNew becomes 1 and CreationTime
     * becomes now. The final setState leaves every new event in state New, whatever the setters
     * did before it.
     */
    public TeltelinEvent() {
        super();
        contentValues.put("EventType", getEventType().getId());
        setNew(true);
        setCreationTime(new Date());
        resources = TeltelinApplication.getInstance().getAppContext().getResources();
        setState(EventState.New);
    }

    public final UserId getUserId() {
        return userId;
    }

    /**
     * uid must not be null, since its toString is written at once. The method builds a contact for
     * uid and gives it the resolved contact id if one exists, otherwise the user id. It then
     * writes UserId, ContactId and the name (data_1) to contentValues. An existing contactName is
     * kept; otherwise the contact's name is used.
     */
    public void setUserId(UserId uid) {
        this.userId = uid;
        contentValues.put("UserId", userId.toString());

        Buddy contact = ContactFactory.createContact(uid);
        // This local shadows the contactId field, which this method leaves unchanged.
        long contactId = ContactIdResolver.resolveContactId(this.userId.getValue(), contactName);
        if (contactId != -1) {
            contact.setContactId(contactId);
        } else {
            contact.setUserId(uid);
        }

        if (contactName == null) {
            contactName = contact.getName();
        }

        contentValues.put("UserId", userId.toString());
        contentValues.put("ContactId", contact.getContactId());
        contentValues.put("data_1", contactName);

        List<ContactField> listFields = contact.getContactFields();
        boolean found = false;
        // data_4 takes the type of the first contact field whose value equals the user id.
        for (ContactField contactField : listFields) {
            if (contactField.value.equals(uid.getValue())) {
                contentValues.put("data_4", contactField.type.getId());
                found = true;
                break;
            }
        }
        // With no such field, the phone type of the contact's phone number is used. If that is
        // null, data_4 is not written at all.
        if (!found) {
            PhoneType pt = Buddy.getPhoneType(contact.getPhoneNumber());
            if (pt != null) {
                contentValues.put("data_4", pt.getId());
            }
        }
        Logger.debug("TeltelinEvent:setUserId to :" + this.userId);
    }

    public final int getNew() {
        return newState;
    }

    public abstract Intent getIntent();

    public abstract int getCount();

    public abstract void open(BaseTeltelinActivity activity);

    public AddressBookSource getAddressBookSource() {
        return AddressBookSource.NONE;
    }

    public abstract String getName();

    public abstract String getDescription();

    public final String getExtra() {
        return extra;
    }

    public abstract int getIcon();

    public abstract String getLabel();

    public abstract EventType getEventType();

    public abstract String getAction();

    public abstract String getData();

    public abstract boolean isSupported();

    /**
     * Unlike setExtra, this does not move a Normal event to Modified.
     */
    public final void setDataText(String aText) {
        dataText = aText;
        contentValues.put("data_3", dataText);
    }

    public final String getDataText() {
        return dataText;
    }

    /**
     * null is allowed and is written as a null Extra column.
     */
    public void setExtra(String extra) {
        this.extra = extra;
        contentValues.put("Extra", this.extra);
        if (EventState.Normal == getState()) {
            setState(EventState.Modified);
        }
    }

    public final void setUnread(boolean unread) {
        setNew(unread);
    }

    public final void setNew(boolean isNew) {
        setNew(isNew?1:0);
    }

    /**
     * Any int is stored as given. equals compares the exact value, while hashCode only
     * distinguishes 0 from non-zero.
     */
    public final void setNew(int isNew) {
        newState = isNew;
        contentValues.put("IsNew", newState);
        if (EventState.Normal == getState()) {
            setState(EventState.Modified);
        }
    }

    public final Date getCreationTime() {
        return creationTime;
    }

    /**
     * Does nothing by default.
     */
    public void markRead() {
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * A null date throws when getTime is called, after the field has already been assigned.
     */
    public final void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
        contentValues.put("CreationTime", this.creationTime.getTime());
        if (EventState.Normal == getState()) {
            setState(EventState.Modified);
        }
    }

    @Override
    public final Table getEventTable() {
        return TeltelinApplication.getInstance().getDatabase().getTable("Events_table");
    }

    @Override
    public final ContentValues getContentValues() {
        return contentValues;
    }


    /**
     * Expects the events table's columns. IsNew, CreationTime and Extra go through their setters,
     * so they are also written to contentValues, and a Normal event becomes Modified. The user id,
     * contact id, row id and name are assigned directly and do not touch contentValues. userId is
     * built from the text as it is, without the contact lookup that setUserId performs.
     */
    public void loadFromCursor(Cursor cursor) {
        setNew(cursor.getInt(cursor.getColumnIndex("IsNew")));

        long milisectime = cursor.getLong(cursor.getColumnIndex("CreationTime"));
        setCreationTime(new Date(milisectime));

        String userIdStr = cursor.getString(cursor.getColumnIndex("UserId"));
        userId = new UserId(userIdStr);
        contactId = cursor.getLong(cursor.getColumnIndex("ContactId"));

        setExtra(cursor.getString(cursor.getColumnIndex("Extra")));

        this.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        contactName = cursor.getString(cursor.getColumnIndex("data_1"));

        int colInd = cursor.getColumnIndex("data_2");
        // A null data_2 or data_3 keeps the value the field already had.
        if (!cursor.isNull(colInd)){
            dataValue2 = cursor.getInt(colInd);
        }

        colInd = cursor.getColumnIndex("data_3");
        if (!cursor.isNull(colInd)){
            dataText = cursor.getString(colInd);
        }

        colInd = cursor.getColumnIndex("data_4");
        if (!cursor.isNull(colInd)){
            try{
                // data_4 is read as text and parsed. Non-numeric text is logged and leaves
                // cachedPhoneType as it was.
                cachedPhoneType = PhoneType.fromId(Integer.parseInt(cursor.getString(colInd)));
            }catch(Exception e){
                Logger.error("TeltelinEvent:parseFromCursor failed to read mCahcedPhoneType " + e);
            }
        }
    }

    public final String getDataName() {
        return contactName;
    }

    public final PhoneType getCachedPhoneType() {
        return cachedPhoneType;
    }

    /**
     * Like setDataText, this writes data_1 but does not move a Normal event to Modified.
     */
    public final void setDataName(String aDataName) {
        contactName = aDataName;
        contentValues.put("data_1", contactName);
    }

    @Override
    public String toString() {
        return getEventType() + " " + creationTime.toString() + " " + userId + " " + newState;
    }

    @Override
    public int hashCode() {
        // Mixes extra, whether newState is 0 (1231) or not (1237), creationTime and userId. These
        // all take part in equals, so equal events hash alike. The event type is left out, so
        // events of different types with the same values collide.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((extra == null) ? 0 : extra.hashCode());
        result = prime * result + ((newState == 0) ? 1231 : 1237);
        result = prime * result + ((creationTime == null) ? 0 : creationTime.hashCode());
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    /**
     * Compares the event type, extra, the exact newState, creationTime and userId. contactId, the
     * data fields, the row id and repeatCount are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TeltelinEvent)) {
            return false;
        }
        TeltelinEvent other = (TeltelinEvent) obj;
        if (!this.getEventType().equals(other.getEventType())) {
            return false;
        }
        if (extra == null) {
            if (other.extra != null) {
                return false;
            }
        } else if (!extra.equals(other.extra)) {
            return false;
        }
        if (newState != other.newState) {
            return false;
        }
        if (creationTime == null) {
            if (other.creationTime != null) {
                return false;
            }
        } else if (!creationTime.equals(other.creationTime)) {
            return false;
        }
        if (userId == null) {
            if (other.userId != null) {
                return false;
            }
        } else if (!userId.equals(other.userId)) {
            return false;
        }
        return true;
    }

    /**
     * Double dispatch: the visitor's accept is called with this event and its long result is
     * returned unchanged.
     */
    public long accept(EventVisitor visitor) {
        return visitor.accept(this);
    }

    public boolean isHidden() {
        return hidden;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Reaching Normal drops every pending column, so changes made before a persisted state must be
     * read from getContentValues before this call.
     */
    @Override
    public final void setState(EventState state) {
        super.setState(state);
        if (state == EventState.Normal) {
            this.contentValues.clear();
        }
    }

    /**
     * Builds an empty event of the right subclass for a stored type, to be filled by
     * loadFromCursor. Types without a case, such as CHAT_INCOMING_VIDEO or
     * GROUP_MANAGEMENT_CREATED, are logged and give null, so callers must check the result.
     */
    public static TeltelinEvent create(EventType eventType) {
        TeltelinEvent event;
        switch (eventType) {
            case TELTELIN_RUNNING:
                event = new AppRunningEvent();
                break;
            case IN_CALL:
                event = new InCallEvent();
                break;
            case MISSED_VOICE_CALL:
                event = new MissedVoiceCall();
                break;
            case MISSED_VIDEO_CALL:
                event = new MissedVideoCall();
                break;
            // The three plain chat types all map to the same ChatEvent class.
            case CHAT:
            case CHAT_INCOMING:
            case CHAT_OUT_GOING:
                event = new ChatEvent();
                break;
            case INCOMING_VOICE_CALL:
                event = new IncomingVoiceCall();
                break;
            case INCOMING_VIDEO_CALL:
                event = new IncomingVideoCall();
                break;
            case OUTGOING_VOICE_CALL:
                event = new OutgoingVoiceCall();
                break;
            case OUTGOING_VIDEO_CALL:
                event = new OutgoingVideoCall();
                break;
            case FRINGOUT_CALL:
                event = new TeltelinOutCallEvent();
                break;
            case FAILED_TO_LOGIN_TO_SERVICE:
                event = new ServiceLoginFailureEvent();
                break;
            case FRIEND_WAS_ADDED:
                event = new FriendWasAddedCall();
                break;
            case AUTO_HINT_NEW_FRIEND:
                event = new AutoHintNewFriendEvent();
                break;
            case MISSED_CONFERENCE_CALL:
                event = new MissedConferenceCall();
                break;
            case INCOMING_VIDEO_CONFERENCE_CALL:
                event = new IncomingVideoConferenceCall();
                break;
            case OUTGOING_VIDEO_CONFERENCE_CALL:
                event = new OutgoingVideoConferenceCall();
                break;
            case INCOMING_VOICE_CONFERENCE_CALL:
                event = new IncomingVoiceConferenceCall();
                break;
            case OUTGOING_VOICE_CONFERENCE_CALL:
                event = new OutgoingVoiceConferenceCall();
                break;
            case SIP_OUT_CALL:
                event = new SipOutCallEvent();
                break;
            case FRINGIN_CALL:
                event = new FringinAudioCall();
                break;
            case MISSED_FRINGIN_CALL:
                event = new MissedFringinCall();
                break;
            case MVAS_CALL:
                event = new MvasCall();
                break;
            case GROUP_CHAT:
                event = new GroupChatEvent();
                break;
            default:
                event = null;
                Logger.error("TeltelinEvent:createNotification " + eventType + " is not supported!");
                break;
        }
        return event;
    }


    public EventType getDisplayType() {
        return getEventType();
    }

    public boolean isVisibleInList() {
        return true;
    }

    /**
     * @return Header of the item.
     */
    public String getTitle() {
        return getName();
    }

    /**
     * @return Main string of the notification/item.
     */
    public String getSubtitle() {
        return "";
    }

    /* Override this method in derived classes to provide custom match criteria */
    public boolean isSameEvent(TeltelinEvent event) {
        return event.contactId == contactId && event.getEventType() == getEventType();
    }

    public final int getRepeatCount() {
        return repeatCount;
    }

    public final long getContactId() {
        return contactId;
    }

    /**
     * The argument's content is not used. One event that absorbs two repeats reports a count of 3.
     */
    public void mergeFrom(TeltelinEvent event) {
        repeatCount++;
    }

    /**
     * A one-way flag: nothing in this class clears it.
     */
    public final void markConsumed() {
        consumed = true;
    }

    public final boolean isConsumed() {
        return consumed;
    }

    public boolean isExpandable() {
        return true;
    }

    /*
     * How the event shows as a notification (AppEventListener) and in lists; subclasses refine these.
     */

    private boolean showNotification = true;

    /** Whether a new event is announced with a notification (it is by default). */
    public final void setShowNotification(boolean show) {
        showNotification = show;
    }

    public final boolean isShowNotification() {
        return showNotification;
    }

    /** Called once the event was shown to the user: it is no longer new. */
    public void onShown() {
        setNew(false);
    }

    /** The intent started when the notification is opened. */
    public Intent getLaunchIntent() {
        return getIntent();
    }

    public boolean isAutoDismiss() {
        return true;
    }

    public boolean isDismissable() {
        return true;
    }

    /** Notification priority; higher shows first. */
    public int getPriority() {
        return 0;
    }

    /** A colour resource for the notification, 0 for the default. */
    public int getNotificationColorResId() {
        return 0;
    }

    /** String resources of the texts; 0 where the text comes from the event itself. */
    public int getTitleResId() {
        return 0;
    }

    public int getSubtitleResId() {
        return 0;
    }

    public int getLabelResId() {
        return 0;
    }

    public int getDetailResId() {
        return 0;
    }

    /**
     * A non-zero id wins: for example, id 0 with fallback "Bob" gives "Bob". The fallback is
     * computed by the caller before this call, even when it goes unused.
     */
    protected final String textOf(int resId, String fallback) {
        return resId != 0 ? resources.getString(resId) : fallback;
    }

    public String getPrimaryText() {
        return textOf(getTitleResId(), getTitle());
    }

    public String getSecondaryText() {
        return textOf(getSubtitleResId(), getSubtitle());
    }

    public String getTertiaryText() {
        return textOf(getLabelResId(), getLabel());
    }

    public String getDetailText() {
        return textOf(getDetailResId(), getDescription());
    }

    /**
     * Returns the empty string in place of null.
     */
    public String getExtraText() {
        return extra == null ? "" : extra;
    }
}
