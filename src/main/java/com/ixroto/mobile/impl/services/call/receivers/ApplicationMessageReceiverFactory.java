package com.ixroto.mobile.impl.services.call.receivers;

public class ApplicationMessageReceiverFactory {

	private static ApplicationMessageReceiver applicationMessageReceiver = null;
	private static ApplicationMessageReceiver tmpApplicationMessageReceiver = null;

	/**
	 * Calls alternate: call 1 creates receiver A, call 2 returns A and clears the slot, and call 3
	 * creates B. topicName is ignored on the returning calls.
	 */
	public static ApplicationMessageReceiver createApplicationMessageReceiver(
			String topicName) {

		// Alternates between creating a new receiver and handing out
		// the previously created one
		if (applicationMessageReceiver == null) {
			applicationMessageReceiver = new ApplicationMessageReceiver(
					topicName);
			return applicationMessageReceiver;
		} else {
			tmpApplicationMessageReceiver = applicationMessageReceiver;
			// Clear the stored instance so the next call creates a new one
			applicationMessageReceiver = null;
			// We need to return the old instance.
			return tmpApplicationMessageReceiver;

		}
	}
	
	/**
	 * A value stored here is returned by the next create call, which then clears it.
	 */
	public static void setApplicationMessageReceiver(ApplicationMessageReceiver value){
		applicationMessageReceiver = value;
	}
}
