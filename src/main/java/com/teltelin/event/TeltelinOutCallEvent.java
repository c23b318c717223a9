/*
 * Event for an outgoing audio call of type FRINGOUT_CALL. It supplies the call's string and
 * drawable resource ids and matches repeats by user id as well as by contact id. setUserId runs
 * the base lookup first and then overwrites the pending ContactId column with the result of
 * Buddy.findContactId.
 */
package com.teltelin.event;

import com.teltelin.Buddy;
import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.Strings;
import com.teltelin.UserId;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallType;

public class TeltelinOutCallEvent extends CallEvent {

    @Override
    public final int getTitleRes() {
        return Strings.teltelinOutCallTitle;
    }

    @Override
    public final int getSubtitleResId() {
        return Strings.teltelinOutCallSubtitle;
    }

    @Override
    public final int getLabelResId() {
        return DrawableRes.teltelinOutCallLabel;
    }

    @Override
    public final int getIconResId() {
        return DrawableRes.teltelinOutCallIcon;
    }

    @Override
    public final int getSmallIconResId() {
        return Drawables.teltelinOutCallSmallIcon;
    }

    @Override
    public final int getDetailResId() {
        return DrawableRes.teltelinOutCallDetail;
    }


    @Override
    public final CallDirection getDirection() {
        return CallDirection.OUTGOING;
    }

    @Override
    protected final CallType getMediaType() {
        return CallType.AUDIO;
    }

    @Override
    public EventType getEventType() {
        return EventType.FRINGOUT_CALL;
    }

    @Override
    public final void setUserId(UserId userId) {
        super.setUserId(userId);
        saveContactId(userId);
    }

    /**
     * Writes only the pending ContactId column. The contactId field is unchanged.
     */
    public void saveContactId(UserId uid) {
        long conctactId = Buddy.findContactId(uid.getValue());
        contentValues.put("ContactId", conctactId);
    }

    /**
     * The base match on contactId and type is tried first; otherwise equal user ids of the same
     * type match. For example, a call with contactId -1 and one with contactId 5 count as the same
     * when both have the same user id.
     */
    @Override
    public final boolean isSameEvent(TeltelinEvent event) {
        boolean same = super.isSameEvent(event);
        same = same || (userId != null && userId.equals(event.userId) && event.getEventType() == getEventType());
        return same;
    }

    /**
     * Passes the visitor to the base accept unchanged.
     */
    @Override
    public final long accept(EventVisitor visitor) {
        return super.accept(visitor);
    }
}
