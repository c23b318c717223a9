/*
 * Lets the conversation reach the screen: reading and choosing the texting method, sending by chat
 * or SMS, showing typing and calls, and posting work to the UI thread.
 */
package com.teltelin.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.view.View;
import android.widget.EditText;

import com.teltelin.Buddy;
import com.teltelin.TServiceId;
import com.teltelin.TypingEngine;
import com.teltelin.UserId;
import com.teltelin.call.ActiveCall;
import com.tortanor.ui.ChatSource;

import java.util.ArrayList;

/**
 * The chat screen, as the conversation (ChatStateHelper) sees it
 */
public interface ChatStateCallback {

	TypingEngine getTypingEngine();

	EditText getTextInput();

	void openIntent(Intent intent, boolean finishAfter);

	Context getContext();

	/**
	 * UNKNOWN lets attachViews choose chat or SMS; TEXT_OUT makes sendMessages go through
	 * sendViaSms.
	 */
	ChatSource getTextingMethod();

	void setTextingMethod(ChatSource source);

	/**
	 * Only on true does the helper record each text as sent and refresh.
	 */
	boolean sendViaSms(ArrayList<ChatMessage> list, Buddy buddy);

	boolean isFinishing();

	void onChatClosed(UserId userId);

	void showCall(ActiveCall call);

	boolean isMediaRequired();

	void updateToggleAndSend();

	FragmentManager getFragmentManager();

	void setTabStripFont(PagerTabStrip strip);

	/**
	 * Typing and incoming message listeners post showTyping and refresh through here.
	 */
	void runOnUi(Runnable runnable);

	void setToggleIconsVisibility(int visibility);

	void checkNetworkConnection();

	void sendMessages(ArrayList<ChatMessage> list, TServiceId serviceId);

	/**
	 * The connection monitor falls back to this when reconnecting fails.
	 */
	boolean sendMessagesWithDialog(ArrayList<ChatMessage> messages);

	void onParticipantsChanged();

	void startChildActivity(Intent intent);

	boolean isContainTextToSend();

	View getSendButton();

	void showSmsDialog();

	void setSmsRateText(String rate);

	void showTyping(boolean typing);
}
