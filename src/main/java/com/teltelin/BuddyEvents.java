package com.teltelin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltelin.chat.MessageAttachment;
import com.teltelin.comm.handler.CommHandler;
import com.teltelin.comm.message.ChatAckStatus;
import com.teltelin.core.TypingInfo;
import com.teltelin.event.ChatEvent;
import com.teltelin.logging.Logger;
import com.teltelin.session.MessagePayload;
import com.teltelin.session.MessageSource;
import com.teltelin.ui.NavigationManager;
import com.teltelin.ui.NavigationSection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The message manager: stores the chat messages (Messages_Table), sends them through the comm handler, follows
 * their status as the server reports it, and hands received ones to the IncomingImListeners.
 */
public final class BuddyEvents implements ContactsApi {

	/** Told of every change of a stored message's status, for the open chat's cursor */
	static final Uri MESSAGES = Uri.parse("content://com.teltelin.messages/");

	private final ArrayList<IncomingImListener> listeners = new ArrayList<IncomingImListener>();

	private static MessageSource table() {
		return (MessageSource) TeltelinApplication.getInstance().getDatabase().getTable("Messages_Table");
	}

	@Override
	public void start() {
		Logger.debug("BuddyEvents:start");
	}

	@Override
	public synchronized void release() {
		listeners.clear();
	}

	public synchronized void addIncomingImListener(IncomingImListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeIncomingImListener(IncomingImListener listener) {
		listeners.remove(listener);
	}

	/** Stores an outgoing text message as PENDING and queues it; returns its unique id. */
	public String sendMessage(UserId to, String text) {
		ChatMessage message = new ChatMessage(table());
		message.setSender(to);
		message.setRecipient(to);
		message.setContent(text);
		message.setDate(new Date());
		message.setIncoming(false);
		message.setStatus(MessageStatus.PENDING);
		message.save();
		send(message.getUniqueIdentifier(), to, text);
		logChat(to, text, message.getDate());
		return message.getUniqueIdentifier();
	}

	/**
	 * Sends the parts of a message to a contact in a service: a text part as its text, a media part as its
	 * address, with its type kept as the stored message's payload. The extra is not sent.
	 */
	public void sendMessage(TServiceId service, Buddy to, List<MessageAttachment> attachments, Object extra) {
		UserId user = new UserId(to.getUserId().getId(), service);
		for (MessageAttachment attachment : attachments) {
			if (attachment.isText()) {
				sendMessage(user, attachment.getContent());
			} else {
				ChatMessage message = new ChatMessage(table());
				message.setSender(user);
				message.setRecipient(user);
				message.setContent(attachment.getContent());
				message.setPayload(new MessagePayload(attachment.getMimeType()));
				message.setDate(new Date());
				message.setIncoming(false);
				message.setStatus(MessageStatus.PENDING);
				message.save();
				send(message.getUniqueIdentifier(), user, attachment.getContent());
				logChat(user, attachment.getContent(), message.getDate());
			}
		}
	}

	/** The messages list's entry of a sent chat (a ChatEvent), read: no notification. */
	private static void logChat(UserId to, String text, Date date) {
		ChatEvent event = new ChatEvent(ContactFactory.createContact(to), preview(text), date, false, MessageStatus.PENDING.getCode(), null,
				to.getServiceId());
		event.setUnread(false);
		TeltelinApplication.getInstance().getProfileManager().addEvent(event);
	}

	/**
	 * A message's text in the messages list and its notification: a picture, sticker, location, contact card or video
	 * reads as its label, as in its chat row
	 */
	private static String preview(String text) {
		com.teltelin.chat.ChatItem item = com.teltelin.chat.ChatItem.parse(text);
		ChatEvent rich = com.teltelin.chat.ChatStateHelper.richEvent(text, false, new Date());
		return item != null && item.isPicture() ? TeltelinApplication.getInstance().getAppContext().getString(Strings.chat_picture_message)
				: rich != null ? rich.getLabel() : text;
	}

	private static void send(String uuid, UserId to, String text) {
		TypingInfo info = new TypingInfo();
		info.uuid = uuid;
		info.userId = to;
		info.serviceId = to.getServiceId();
		info.text = text;
		info.time = new Date();
		CommHandler.getInstance().enqueueMessage(info);
	}

	/** Stores a message the user sent outside the application (a device SMS) as sent; once per uuid. */
	public void addSentMessage(UserId to, String text, String uuid, Date date) {
		if (getStatus(uuid) != null) {
			return;
		}
		ChatMessage message = new ChatMessage(table(), uuid);
		message.setSender(to);
		message.setRecipient(to);
		message.setContent(text);
		message.setDate(date);
		message.setIncoming(false);
		message.setStatus(MessageStatus.SENT_BY_SMS);
		message.save();
		logChat(to, text, date);
	}

	/** The session is up: messages still PENDING are sent again. */
	public void onSessionCreated() {
		Cursor c = table().getReadableDatabase().query("Messages_Table", new String[] { "MsgUniqueIdentifier", "UserServiceId", "UserId", "Content" },
				"MsgStatus = ? AND IsIncoming = 0", new String[] { String.valueOf(MessageStatus.PENDING.getCode()) }, null, null, "Date");
		try {
			while (c.moveToNext()) {
				send(c.getString(0), new UserId(c.getString(2), TServiceId.fromCode(c.getInt(1))), c.getString(3));
			}
		} finally {
			c.close();
		}
	}

	public void updateStatus(String messageId, MessageStatus status) {
		ContentValues values = new ContentValues();
		values.put("MsgStatus", status.getCode());
		int updated = table().getWritableDatabase().update("Messages_Table", values, "MsgUniqueIdentifier = ?", new String[] { messageId });
		if (updated != 1) {
			Logger.warn("BuddyEvents:updateStatus no message " + messageId);
		}
		TeltelinApplication.getInstance().getAppContext().getContentResolver().notifyChange(MESSAGES, null);
	}

	/** A failed message keeps the server's reason in data_4. */
	public void updateStatus(String messageId, MessageStatus status, ChatAckStatus reason) {
		updateStatus(messageId, status);
		ContentValues values = new ContentValues();
		values.put("data_4", String.valueOf(reason));
		table().getWritableDatabase().update("Messages_Table", values, "MsgUniqueIdentifier = ?", new String[] { messageId });
	}

	/** The status of a stored message; null for an unknown id. */
	public MessageStatus getStatus(String messageId) {
		Cursor c = table().getReadableDatabase().query("Messages_Table", new String[] { "MsgStatus" }, "MsgUniqueIdentifier = ?",
				new String[] { messageId }, null, null, null);
		try {
			return c.moveToFirst() ? MessageStatus.fromCode(c.getInt(0)) : null;
		} finally {
			c.close();
		}
	}

	/** Stores a received message (once: the server may repeat it) and tells the listeners. */
	public void deliverIncoming(UserId from, IncomingChatDelivery delivery) {
		TypingInfo chat = delivery.getChat();
		if (chat.uuid != null && getStatus(chat.uuid) != null) {
			Logger.debug("BuddyEvents:deliverIncoming repeated message " + chat.uuid);
			return;
		}
		ChatMessage message = new ChatMessage(table(), chat.uuid != null ? chat.uuid : UUID.randomUUID().toString());
		message.setSender(from);
		message.setContent(keepCard(chat.text, message.getUniqueIdentifier(), false));
		message.setDate(chat.time != null ? chat.time : new Date());
		message.setIncoming(true);
		message.setStatus(MessageStatus.DELIVERED);
		if (chat.sender != null) {
			// a group's message keeps the member who wrote it
			message.markGroupChat();
			message.setRecipient(chat.sender);
		}
		message.save();
		com.teltelin.chat.ChatItem item = com.teltelin.chat.ChatItem.parse(message.getContent());
		if (item instanceof com.teltelin.chat.LocationChatItem || item != null && item.isVideo() && downloadsNow()) {
			fetchLater(message.getUniqueIdentifier(), message.getContent());
		}
		ArrayList<IncomingImListener> toTell;
		synchronized (this) {
			toTell = new ArrayList<IncomingImListener>(listeners);
		}
		ImSession session = new ImSession(delivery.getBuddy(), chat);
		for (IncomingImListener listener : toTell) {
			listener.onNewIm(session);
		}
		// the messages list's entry; with the chat closed an unread one, shown as a notification that opens the chat;
		// a group's names the group (its stored name, though the message came before the group), and the member who
		// wrote it before the text, as the chat's rows do
		ChatEvent event = new ChatEvent(chat.sender == null ? delivery.getBuddy() : new com.teltelin.contacts.ServiceContact(from),
				chat.sender == null ? preview(chat.text) : ContactFactory.createContact(chat.sender).getDisplayName() + ": " + preview(chat.text),
				message.getDate(), true, MessageStatus.DELIVERED.getCode(), null, from.getServiceId());
		boolean closed = !NavigationManager.getInstance().isOpen(NavigationSection.Chat, from);
		event.setUnread(closed);
		event.setShowNotification(closed);
		TeltelinApplication.getInstance().getProfileManager().addEvent(event);
	}

	/**
	 * A received contact card or picture is kept in a file of its own, which its message then names
	 * instead of the content it carried
	 */
	private static String keepCard(String text, String uuid, boolean download) {
		com.teltelin.chat.ChatItem item = com.teltelin.chat.ChatItem.parse(text);
		byte[] content;
		String name;
		if (item instanceof com.teltelin.chat.VcfChatItem && ((com.teltelin.chat.VcfChatItem) item).getCard() != null) {
			content = ((com.teltelin.chat.VcfChatItem) item).getCard().getBytes(java.nio.charset.StandardCharsets.UTF_8);
			((com.teltelin.chat.VcfChatItem) item).setCard(null);
			name = "card_" + uuid + ".vcf";
		} else if (item != null && item.path == null && download && (item instanceof com.teltelin.chat.LocationChatItem || item.isVideo())) {
			return fetch(item, text, uuid);
		} else if (item != null && item.getPicture() != null && (download || downloadsNow())) {
			content = android.util.Base64.decode(item.getPicture(), android.util.Base64.DEFAULT);
			item.setPicture(null);
			name = "picture_" + uuid + ".jpg";
		} else {
			return text;
		}
		java.io.File folder = TeltelinApplication.getInstance().getAppContext().getFilesDir();
		// with "save to gallery" (message settings) a picture goes to the pictures folder the gallery scans
		boolean gallery = item.isPicture() && TeltelinApplication.getInstance().getPreferences().getBoolean("save_to_gallery",
				com.teltelin.config.FeatureFlags.getBoolean("message_setting_save_gallery"));
		if (gallery) {
			folder = new java.io.File(com.teltelin.util.Serializer.getExternalMediaFolder() + getValue("images_files_dir"));
			folder.mkdirs();
		}
		java.io.File file = new java.io.File(folder, name);
		try {
			java.nio.file.Files.write(file.toPath(), content);
		} catch (java.io.IOException e) {
			Logger.error("BuddyEvents: " + name + " not kept " + e);
			return text;
		}
		if (gallery) {
			TeltelinApplication.getInstance().getAppContext().sendBroadcast(
					new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		}
		item.path = file.getPath();
		return item.toJson();
	}

	/**
	 * A received location's static map (flag url_static_map) or a received video (from the SDK's
	 * content store) fetched into a file, which its message then names; the text as it was when the
	 * fetch fails
	 */
	private static String fetch(com.teltelin.chat.ChatItem item, String text, String uuid) {
		java.io.File file;
		boolean fetched;
		if (item instanceof com.teltelin.chat.LocationChatItem) {
			file = new java.io.File(TeltelinApplication.getInstance().getAppContext().getFilesDir(), "map_" + uuid + ".png");
			com.teltelin.chat.LocationChatItem location = (com.teltelin.chat.LocationChatItem) item;
			fetched = com.teltelin.stickers.StickerFileDownloader.download(
					com.teltelin.ui.MapViewHelper.mapImageUrl(location.getLatitude(), location.getLongitude()), file);
		} else {
			java.io.File folder = new java.io.File(com.teltelin.util.Serializer.getExternalMediaFolder() + getValue("videos_files_dir"));
			file = new java.io.File(folder, "video_" + uuid + ".mp4");
			fetched = downloadVideo(item.toJson(), file);
		}
		if (!fetched) {
			return text;
		}
		if (item.isVideo()) {
			// the media store then knows the video, which its row opens
			TeltelinApplication.getInstance().getAppContext().sendBroadcast(
					new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		}
		item.path = file.getPath();
		return item.toJson();
	}

	/** Downloads the video its item names in the SDK's content store into the file; waits for the end */
	private static boolean downloadVideo(String json, java.io.File file) {
		com.ixroto.kandy.core.services.chat.model.messages.KandyVideoMessageData video = new com.ixroto.kandy.core.services.chat.model.messages.KandyVideoMessageData();
		try {
			video.initFromJson(new org.json.JSONObject(json));
		} catch (org.json.JSONException e) {
			return false;
		}
		video.setLocalDataUri(Uri.fromFile(file));
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		final boolean[] downloaded = new boolean[1];
		com.ixroto.kandy.core.services.storage.KandyCloudStorageService.getInstance().downloadKandyFile(video, true,
				new com.ixroto.kandy.api.services.common.KandyResponseProgressListener() {
					@Override
					public void onRequestSucceded(Uri result) {
						downloaded[0] = true;
						done.countDown();
					}

					@Override
					public void onRequestFailed(int code, String error) {
						Logger.error("BuddyEvents: video not downloaded " + code + " " + error);
						done.countDown();
					}

					@Override
					public void onProgressUpdate(com.ixroto.kandy.api.services.chats.IKandyTransferProgress progress) {
					}
				});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return downloaded[0];
	}

	/** Keeps a received location's map or video, fetched on a thread of its own */
	public void fetchLater(final String messageId, final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(messageId, content);
			}
		}, "chat-fetch").start();
	}

	/**
	 * Whether a received picture is kept at once: the message settings' automatic download is
	 * always, or on Wi-Fi only and the device is on Wi-Fi; else it waits for the user's tap
	 */
	static boolean downloadsNow() {
		int mode = TeltelinApplication.getInstance().getPreferences().getInt("auto_download",
				com.teltelin.config.FeatureFlags.getInt("message_setting_auto_download"));
		return mode == 0 || mode == 1 && com.teltelin.comm.ConnectivityChecker.isOnWifi();
	}

	/** Keeps a received picture that waited for the user's tap, which its message then names */
	public void download(String messageId, String content) {
		ContentValues values = new ContentValues();
		values.put("Content", keepCard(content, messageId, true));
		table().getWritableDatabase().update("Messages_Table", values, "MsgUniqueIdentifier = ?", new String[] { messageId });
		TeltelinApplication.getInstance().getAppContext().getContentResolver().notifyChange(MESSAGES, null);
	}

	/** The messages with a user, oldest first: columns of Messages_Table. */
	public Cursor queryMessages(UserId user) {
		Cursor cursor = table().getReadableDatabase().query("Messages_Table", null, "UserServiceId = ? AND UserId = ?",
				new String[] { String.valueOf(user.getServiceId().getCode()), user.getId() }, null, null, "Date");
		cursor.setNotificationUri(TeltelinApplication.getInstance().getAppContext().getContentResolver(), MESSAGES);
		return cursor;
	}

	/** Deletes the conversation with a buddy that is removed. */
	public static void removeBuddy(Contact2 buddy) {
		SQLiteDatabase db = table().getWritableDatabase();
		db.delete("Messages_Table", "UserServiceId = ? AND UserId = ?",
				new String[] { String.valueOf(buddy.getUserId().getServiceId().getCode()), buddy.getUserId().getId() });
	}

	/*
	 * Media files of the chats.
	 */

	/** The sub-folder names of the chat media under the external media folder. */
	public static String getValue(String key) {
		if ("images_files_dir".equals(key)) {
			return "/images";
		}
		if ("videos_files_dir".equals(key)) {
			return "/videos";
		}
		throw new IllegalArgumentException("BuddyEvents: no folder " + key);
	}

	/** The folders of the application's files: "settings_files_dir" is files/settings. */
	public static String getDirectoryPath(String key) {
		if ("settings_files_dir".equals(key)) {
			return new java.io.File(TeltelinApplication.getInstance().getAppContext().getFilesDir(), "settings").getPath();
		}
		throw new IllegalArgumentException("BuddyEvents: no directory " + key);
	}

	/** The sample size that brings the picture to about 1024 pixels on its longer side. */
	public static int calculateSampleSize(Uri uri) {
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			java.io.InputStream in = TeltelinApplication.getInstance().getAppContext().getContentResolver().openInputStream(uri);
			try {
				android.graphics.BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			Logger.warn("BuddyEvents:calculateSampleSize " + uri + " " + e);
			return 1;
		}
		int size = 1;
		while (Math.max(options.outWidth, options.outHeight) / (size * 2) >= 1024) {
			size *= 2;
		}
		return size;
	}

	/** A picked picture, sampled down to about 1024 pixels; null when it cannot be read. */
	public static android.graphics.Bitmap loadBitmap(Uri uri) {
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		options.inSampleSize = calculateSampleSize(uri);
		try {
			java.io.InputStream in = TeltelinApplication.getInstance().getAppContext().getContentResolver().openInputStream(uri);
			try {
				return android.graphics.BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			Logger.warn("BuddyEvents:loadBitmap " + uri + " " + e);
			return null;
		}
	}

	/** The file path of a file: or media store content: uri of that kind; null when there is none. */
	public static String getFilePath(Uri uri, com.teltelin.chat.MediaType type) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String column = type == com.teltelin.chat.MediaType.VIDEO ? MediaStore.Video.Media.DATA : MediaStore.Images.Media.DATA;
		Cursor c = TeltelinApplication.getInstance().getAppContext().getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The media store URI of a video file, null when the media store does not know it. */
	public static Uri findMediaUri(String path, ContentResolver resolver) {
		Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID },
				MediaStore.Video.Media.DATA + " = ?", new String[] { path }, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(c.getLong(0))) : null;
		} finally {
			c.close();
		}
	}
}
