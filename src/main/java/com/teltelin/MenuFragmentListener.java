package com.teltelin;

/**
 * Told by each page of the call screen's menu once it is created.
 */
public interface MenuFragmentListener {
	void onFinishCreateMenuFragment(int fragmentIndex);
}
