/*
 * Checks that the TopicMapper singleton maps gateway event types to topic names, with call and
 * register events sharing one topic, IM and web-socket events each going to their own, and an
 * unknown type yielding null.
 */
package com.ixroto.mobile.core.NotificationEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TopicMapperTest {

    @Test
    public void routesGatewayNotificationsToTheirTopics() {
        TopicMapper mapper = TopicMapper.getInstance();
        assertEquals("spidr_call", mapper.getTopicNameForEventType("ringing"));
        assertEquals("spidr_call", mapper.getTopicNameForEventType("registerSuccess"));
        assertEquals("spidr_im", mapper.getTopicNameForEventType("IM"));
        assertEquals("registeration", mapper.getTopicNameForEventType("webSocketEvent"));
        assertNull(mapper.getTopicNameForEventType("unknown"));
    }
}
