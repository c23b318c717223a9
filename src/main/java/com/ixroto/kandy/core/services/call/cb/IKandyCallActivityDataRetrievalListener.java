package com.ixroto.kandy.core.services.call.cb;

/**
 * This interface is responsible for knowing when there is enough data to create the call activity record.
 * 
 */
public interface IKandyCallActivityDataRetrievalListener {

	/**
	 * Called when there it the suitable time to create the activity record for
	 * the current call.
	 */
	public void createActivityRecord();
}
