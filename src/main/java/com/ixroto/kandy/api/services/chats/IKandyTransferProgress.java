package com.ixroto.kandy.api.services.chats;

/**
 * Progress of one upload or download: percent done, bytes expected, bytes transferred so far, and
 * the current KandyTransferState.
 */
public interface IKandyTransferProgress {

	/**
	 * Return value between 0-100 which is current upload or download
	 * progress.
	 * 
	 * @return current progress state
	 */
	int getProgress();

	/**
	 * Return value between 0/initial and expected value after finishing download chat data or upload to server.
	 */
	long getByteExpected();

	/**
	 * Return value which file size that was already proceeded.
	 */
	long getByteTransfer();

	/**
	 * Return current downloading/uploading state
	 * @return current transfer state
     */
	KandyTransferState getState();
}
