package com.teltelin.stickers;

/**
 * Told when stored stickers or their files changed
 */
public interface UpdateListener {

	void update();
}
