/*
 * Maps notification event type names to the topic names they are published on, using one lazily
 * created shared instance. The private constructor fills a HashMap once, and
 * getTopicNameForEventType does a plain lookup. Several event types share a topic, so the map is
 * many-to-one.
 */
package com.ixroto.mobile.core.NotificationEngine;

import java.util.HashMap;

public class TopicMapper {
	
	private static TopicMapper instance;
	/**
	 * Keys are event types and values are topic names; it is filled only in the constructor and
	 * never changed afterwards.
	 */
	private HashMap<String, String> eventTypeList = new HashMap<String, String>();
	
	private TopicMapper(){
		//CALL
		addEventTypeToTopicList("call","spidr_call");
		addEventTypeToTopicList("respondCallUpdate","spidr_call");
		addEventTypeToTopicList("startCallUpdate","spidr_call");
		addEventTypeToTopicList("callCancel","spidr_call");
		addEventTypeToTopicList("callEnd","spidr_call");
		addEventTypeToTopicList("ringing","spidr_call");
		addEventTypeToTopicList("sessionComplete","spidr_call");
		addEventTypeToTopicList("sessionProgress","spidr_call");
		addEventTypeToTopicList("sessionFail","spidr_call");
		
		//IM
		addEventTypeToTopicList("IM","spidr_im");
		addEventTypeToTopicList("IMResponse","spidr_im");
		
		//PRESENCE
		addEventTypeToTopicList("presenceWatcher","spidr_presence");
		addEventTypeToTopicList("presenceListener","spidr_presence");
		
		//APPLICATION
		addEventTypeToTopicList("registerAnonym","registeration");
		addEventTypeToTopicList("unregisterAnonym","registeration");
		addEventTypeToTopicList("enteredBackGround","application");
		addEventTypeToTopicList("comesForeGround","application");
		addEventTypeToTopicList("notificationServiceStarted","application");
		
		
		//REGISTRATION
		addEventTypeToTopicList("registerFailure","spidr_call");
		addEventTypeToTopicList("registerSuccess","spidr_call");
		addEventTypeToTopicList("unregisterFailure","spidr_call");
		addEventTypeToTopicList("unregisterSuccess","spidr_call");
		addEventTypeToTopicList("connectorResult","registeration");
		addEventTypeToTopicList("webSocketEvent","registeration");
		addEventTypeToTopicList("webSocketEvent","registeration");
		addEventTypeToTopicList("renewalServiceBinder","registeration");
		
		//PUSH NOTIFICATION
		addEventTypeToTopicList("spidrPushMessage","spidr_push_notification");
	}
	
	private void addEventTypeToTopicList(String eventType, String topic)
	{
		// put replaces any earlier value for the same key, so when an event type is added more
		// than once the last call decides its topic.
		eventTypeList.put(eventType, topic);
	}
	
	public static TopicMapper getInstance()
	{
		// The map is built on the first call only, and every later call returns that same object.
		if(instance==null)
		{
			instance = new TopicMapper();
		}
		
		return instance;
	}
	
	public String getTopicNameForEventType(String eventType)
	{
		// An event type that was never added gives null, so callers get null for unknown or
		// misspelled events.
		return eventTypeList.get(eventType);
	}

}
