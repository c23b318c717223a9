package com.teltelin.chat;

/**
 * The chat screen, as its bottom panels see it
 */
public interface BottomPanelHost {

	boolean isBottomPanelShown();

	void closeBottomPanel();

	void onKeyboardHeightChanged(int height);

	void openRichMediaPanel();

	boolean isRichMessageOpen();

	/** Closes the rich media panel, then runs runnable */
	void closeRichMessagePanel(Runnable runnable);
}
