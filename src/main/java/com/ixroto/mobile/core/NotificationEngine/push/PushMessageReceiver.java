/*
 * Handles push notifications on the topic it was created for. Only notifications whose eventType
 * is "call" are republished, on the topic TopicMapper gives for that event type. Any other event
 * type is only logged as a warning.
 */
package com.ixroto.mobile.core.NotificationEngine.push;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.NotificationEngine.Publisher;
import com.ixroto.mobile.core.NotificationEngine.TopicMapper;

public class PushMessageReceiver extends MessageReceiver {
	private static final String TAG = "PushMessageReceiver";
	public PushMessageReceiver(String topicName) {
		super(topicName);
	}

	@Override
	public void handleNotification(NotificationData notificationData) {
		
		if(notificationData.getData("eventType").equals("call")){
			try {
				// The topic comes from TopicMapper, so "call" goes out on spidr_call; a publish
				// failure is logged and not passed on to the caller.
				Publisher.publishMessage(TopicMapper.getInstance().getTopicNameForEventType(notificationData.getDataString("eventType")), notificationData);
			} catch (MobileException e) {
				LogManager.log(Constants.LogLevel.ERROR, TAG,"handleNotification error : "+e.getMessage());
			}
		}else {
			LogManager.log(Constants.LogLevel.WARNING, TAG,"Unexpected event type received : "+notificationData.getData("eventType"));
		}
		
	}

}
