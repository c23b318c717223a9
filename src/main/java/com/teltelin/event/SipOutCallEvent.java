/*
 * Marks an outgoing SIP audio call, with its own event type, labels, colour and resource ids.
 * Setting its user also records the device contact id in contentValues. It counts as the same
 * event as another SIP out call from the same user.
 */
package com.teltelin.event;

import com.teltelin.Buddy;
import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.Strings;
import com.teltelin.UserId;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallType;

public final class SipOutCallEvent extends CallEvent
{
    @Override
    protected CallType getMediaType()
    {
        return CallType.AUDIO;
    }

    public int getLabelRes()
    {
        return DrawableRes.sip_out_call_label;
    }
    public int getTitleRes()
    {
        return Strings.sip_out_call_title;
    }
    public EventType getEventType()
    {
        return EventType.SIP_OUT_CALL;
    }
    
    @Override
    public void setUserId(UserId user)
    {
        super.setUserId(user);
        // The contact id is looked up from the user id text and stored under ContactId, so user
        // must not be null.
        long contactId = Buddy.getContactId(user.getId());
        contentValues.put("ContactId", contactId);
    }
    public boolean isSameEvent(TeltelinEvent event)
    {
        boolean createdFromEvent = super.isSameEvent(event);
       
        // Either the base class's check or a matching user on another SIP_OUT_CALL event is enough
        // to count as the same event.
        boolean sameSipCall = (userId != null && userId.equals(event.userId) && event.getEventType() == EventType.SIP_OUT_CALL);
        
        return createdFromEvent || sameSipCall;
    }
    @Override
    public long accept(EventVisitor visitor)
    {
        return super.accept(visitor);
    }
    public int getCategory()
    {
        return DrawableRes.sip_out_call_category;
    }


    public int getGroupIndex()
    {
        return Strings.sip_out_call_group;
    }

 
    public int getSortIndex()
    {
        return DrawableRes.sip_out_call_icon;
    }

    @Override
    public CallDirection getDirection()
    {
        return CallDirection.OUTGOING;
    }

    @Override
    public int getColorRes()
    {
        return Drawables.sip_out_call_color;
    }

}
