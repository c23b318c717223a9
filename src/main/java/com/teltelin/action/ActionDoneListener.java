package com.teltelin.action;

/**
 * Told when an asynchronous action (such as a camera switch) is done
 */
public interface ActionDoneListener<T> {

	void onActionDone();
}
