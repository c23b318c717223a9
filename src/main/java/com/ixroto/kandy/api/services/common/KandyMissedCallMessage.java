package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.core.common.KandyEventType;

/**
 * Class represents a Kandy missed call message
 */
public class KandyMissedCallMessage extends KandyCallEvent {
    
    /**
     * This method returns an event type (i.e. {@code KandyEventType.MISSED_CALL})
     * @return KandyEventType Event type
     */
    @Override
    public KandyEventType getEventType() {
        // This event adds no fields; all call data comes from KandyCallEvent parsing, and only the
        // event type differs.
        return KandyEventType.MISSED_CALL;
    }

}
