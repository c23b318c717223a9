package com.ixroto.mobile.impl.services.call.receivers;

/**
 * The call message receiver factory
 * 
 */
public class CallMessageReceiverFactory {
	
	/** Static Members. */
	private static CallMessageReceiver callMessageReceiver = null;
	/**
	 * Holds the instance being handed back after the main slot is cleared.
	 */
	private static CallMessageReceiver tmpCallMessageReceiver = null;

	/**
	 * Returns a call message receiver; alternates between creating a new
	 * instance and handing out the previously created one
	 *
	 * @param topicName The topic name
	 *
	 * @return an instance of the call message receiver
	 */
	public static CallMessageReceiver createCallMessageReceiver(String topicName) {

		// topicName is used only when a new receiver is created. For example, calling with "a" and
		// then "b" returns the receiver made for "a" both times, and the third call creates a new
		// one.
		if (callMessageReceiver == null) {
			callMessageReceiver = new CallMessageReceiver(topicName);
			return callMessageReceiver;
		} else {
			tmpCallMessageReceiver = callMessageReceiver;
			// Clear the stored instance so the next call creates a new one
			callMessageReceiver = null;
			// We need to return the old instance.
			return tmpCallMessageReceiver;

		}
	}
	
	/**
	 * Sets the call message receiver
	 *
	 * @param value The given value
	 */
	public static void setCallMessageReceiver(CallMessageReceiver value){
		// The stored value is returned by the next create call, which then clears the slot.
		// Passing null makes the next call create a new receiver.
		callMessageReceiver = value;
	}
}
