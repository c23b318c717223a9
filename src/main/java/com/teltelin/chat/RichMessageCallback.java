/*
 * Declares what the media and sticker panels need from the chat screen: starting activities and
 * dialogs, reading its contacts, display and text input, sending lists of messages, and switching
 * send and panel state. The implementing screen supplies each call.
 */
package com.teltelin.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.teltelin.contacts.Contact;
import com.teltelin.ui.MapViewHelper;
import com.teltelin.ui.widget.BaseAlertDialogFragment;

import java.util.ArrayList;

/**
 * The chat screen, as its media and sticker panels see it
 */
public interface RichMessageCallback {

	void showDialog(BaseAlertDialogFragment fragment);

	void startActivityForResult(Intent intent, int requestCode);

	void startActivity(Intent intent);

	ArrayList<Contact> getChatContacts();

	/**
	 * RichMessageHelper sends the pictures together in one list, and each uploaded video in a list
	 * of its own.
	 */
	void sendMessages(ArrayList<ChatMessage> list);

	boolean containsParticipants();

	void onMediaToSendChanged();

	void refreshChat();

	AlertDialog.Builder createAlertDialogBuilder();

	DisplayMetrics getDisplayMetrics();

	void setSendEnabled(boolean enabled);

	View getTextInput();

	MapViewHelper createMapHelper(GoogleMap map);

	void resetPanel();

	void startAudioCall();
}
