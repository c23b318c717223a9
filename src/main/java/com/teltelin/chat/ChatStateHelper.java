package com.teltelin.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltelin.Buddy;
import com.teltelin.ContactFactory;
import com.teltelin.ImSession;
import com.teltelin.IncomingImListener;
import com.teltelin.LayoutIds;
import com.teltelin.MessageStatus;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.account.AccountManager2;
import com.teltelin.analytics.EventAction;
import com.teltelin.call.ActiveCall;
import com.teltelin.call.CallType;
import com.teltelin.chat.types.ChatType;
import com.teltelin.comm.MiniServerConnectionMonitor;
import com.teltelin.comm.handler.CommHandler;
import com.teltelin.comm.handler.TypingListener;
import com.teltelin.comm.message.MessageParseException;
import com.teltelin.config.FeatureFlags;
import com.teltelin.contacts.Contact;
import com.teltelin.contacts.ContactActions;
import com.teltelin.db.GroupsTable;
import com.teltelin.event.ChatEvent;
import com.teltelin.event.ChatLocationEvent;
import com.teltelin.event.ChatStickerEvent;
import com.teltelin.event.ChatVcfEvent;
import com.teltelin.event.ChatVideoEvent;
import com.teltelin.logging.Logger;
import com.teltelin.ui.NavigationManager;
import com.teltelin.ui.NavigationSection;
import com.teltelin.ui.topbar.MenuTopFragment;
import com.tortanor.ui.BaseTeltelinActivity;
import com.tortanor.ui.ChatSource;
import com.tortanor.ui.MediaViewActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * A one to one conversation on the chat screen: who it is with (extras buddyUserId and
 * DisplayNameKey), its messages as a list kept current while the screen is shown, and sending.
 * create picks the state for the extras: a group chat, a group being created, or this.
 */
public class ChatStateHelper implements IncomingImListener, TypingListener {

	static final String USER = "buddyUserId";
	static final String NAME = "DisplayNameKey";
	/** The participant's service when it isn't the application's (a phone number texted by SMS) */
	public static final String SERVICE = "buddyServiceId";

	protected final ChatStateCallback callback;
	protected UserId userId;
	protected String displayName;
	protected final ArrayList<Contact> contacts = new ArrayList<Contact>();
	private MessagesAdapter adapter;
	protected MenuTopFragment titleFragment;

	protected ChatStateHelper(ChatStateCallback callback) {
		this.callback = callback;
	}

	public static ChatStateHelper create(ChatStateCallback callback, Bundle extras) {
		ChatStateHelper helper;
		UserId user = extras == null ? null : parse(extras.getString(USER));
		if (extras != null && extras.getBoolean("new_group_chat")) {
			helper = new GroupCreationChatState(callback);
		} else if (user != null && GroupsTable.isGroup(user)) {
			helper = new GroupChatState(callback);
		} else {
			helper = new ChatStateHelper(callback);
		}
		if (extras != null) {
			helper.loadFromExtras(extras);
		}
		return helper;
	}

	static UserId parse(String id) {
		if (id == null) {
			return null;
		}
		try {
			return new UserId(id);
		} catch (MessageParseException e) {
			Logger.error("ChatStateHelper: bad user id " + id);
			return null;
		}
	}

	public void loadFromExtras(Bundle extras) {
		UserId user = parse(extras.getString(USER));
		if (user != null && extras.containsKey(SERVICE)) {
			user = new UserId(user.getId(), TServiceId.fromCode(extras.getInt(SERVICE)));
		}
		if (user != null) {
			setParticipant(user, extras.getString(NAME));
		}
	}

	/** The conversation is with this user (or group), under this name */
	protected void setParticipant(UserId user, String name) {
		userId = user;
		displayName = name;
		contacts.clear();
		Contact contact = new Contact();
		contact.userId = user;
		contact.name = name;
		contact.info = ContactFactory.createContact(user);
		contacts.add(contact);
	}

	public void saveState(Bundle out) {
		if (userId != null) {
			out.putString(USER, userId.toString());
			out.putString(NAME, displayName);
			if (userId.getServiceId() != TServiceId.EOFServiceId) {
				out.putInt(SERVICE, userId.getServiceId().getCode());
			}
		}
	}

	public void restoreState(Bundle in) {
		loadFromExtras(in);
	}

	public UserId getUserId() {
		return userId;
	}

	public String getTitle() {
		if (displayName != null) {
			return displayName;
		}
		return userId == null ? "" : ContactFactory.createContact(userId).getDisplayName();
	}

	public void setTitleFragment(MenuTopFragment fragment) {
		titleFragment = fragment;
		if (fragment != null) {
			fragment.setTitle(getTitle());
		}
	}

	public ArrayList<Contact> getContacts() {
		return contacts;
	}

	public boolean isContainParticipants() {
		return !contacts.isEmpty();
	}

	public boolean isGroup() {
		return false;
	}

	public boolean isGroupChatAvailable() {
		return FeatureFlags.isEnabled("featureEnable_groupChat");
	}

	/** The group's picture holder; a one to one chat has none */
	public Buddy getGroupBuddy() {
		return null;
	}

	/** Every participant is an application user, so chat (not SMS) reaches them all */
	public boolean isAllBuddysFringers() {
		for (Contact contact : contacts) {
			if (contact.info == null || !contact.info.isTeltelinUser()) {
				return false;
			}
		}
		return !contacts.isEmpty();
	}

	/** Whether the bottom panels (stickers, media) may open */
	public boolean getPanelState() {
		return isContainParticipants();
	}

	public void attachViews(ViewGroup container) {
		Context context = callback.getContext();
		ListView list = (ListView) container.findViewById(ViewIds.chat_messages);
		if (list == null) {
			list = (ListView) LayoutInflater.from(context).inflate(LayoutIds.chat_messages, container, false);
			container.addView(list, 0);
		}
		adapter = new MessagesAdapter(context, query());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor row = (Cursor) adapter.getItem(position);
				ChatEvent event = richEvent(row);
				ChatItem item = ChatItem.parse(row.getString(row.getColumnIndexOrThrow("Content")));
				if (item != null && item.isVideo() && item.path == null) {
					// a received video not downloaded yet (message settings) is fetched on a tap
					if (row.getInt(row.getColumnIndexOrThrow("IsIncoming")) != 0) {
						TeltelinApplication.getInstance().getMessageManager().fetchLater(
								row.getString(row.getColumnIndexOrThrow("MsgUniqueIdentifier")), row.getString(row.getColumnIndexOrThrow("Content")));
					}
				} else if (event != null && callback.getContext() instanceof BaseTeltelinActivity) {
					event.open((BaseTeltelinActivity) callback.getContext());
				}
				if (item != null && item.isPicture() && item.path != null) {
					// a received picture opens in the media view
					Intent intent = new Intent(callback.getContext(), MediaViewActivity.class);
					intent.putExtra(MediaViewActivity.MEDIA_MIME_TYPE_GROUP, MediaType.IMAGE.name());
					intent.putExtra(MediaViewActivity.MEDIA_LOCATION, item.path);
					callback.openIntent(intent, false);
				} else if (item != null && item.isPicture() && row.getInt(row.getColumnIndexOrThrow("IsIncoming")) != 0) {
					TeltelinApplication.getInstance().getMessageManager().download(
							row.getString(row.getColumnIndexOrThrow("MsgUniqueIdentifier")), row.getString(row.getColumnIndexOrThrow("Content")));
				}
			}
		});
		if (callback.getTextingMethod() == ChatSource.UNKNOWN && userId != null) {
			// app users are reached by chat, others by SMS, until the user picks otherwise
			callback.setTextingMethod(isAllBuddysFringers() ? ChatSource.TELTELIN_CHAT : ChatSource.TEXT_OUT);
		}
	}

	private Cursor query() {
		return userId == null ? null : TeltelinApplication.getInstance().getMessageManager().queryMessages(userId);
	}

	public void refresh() {
		if (adapter != null) {
			adapter.changeCursor(query());
		}
	}

	/** Back to the screen's normal bottom area */
	public void resetPanel() {
		callback.updateToggleAndSend();
	}

	public void onResume() {
		TeltelinApplication.getInstance().getMessageManager().addIncomingImListener(this);
		CommHandler.getInstance().addListener(this);
		NavigationManager.getInstance().setSection(NavigationSection.Chat, userId);
		refresh();
	}

	public void onPause() {
		TeltelinApplication.getInstance().getMessageManager().removeIncomingImListener(this);
		CommHandler.getInstance().removeListener(this);
		NavigationManager.getInstance().clearSection(NavigationSection.Chat, userId);
	}

	/** The screen is gone: its messages cursor and the adapter's observer on it are let go */
	public void onDestroy() {
		if (adapter != null) {
			adapter.changeCursor(null);
		}
	}

	/** The participant's typing shows on the screen while it lasts */
	@Override
	public void onTypingChanged(UserId typingUser, final boolean isTyping) {
		if (userId != null && typingUser != null && userId.getId().equals(typingUser.getId())) {
			callback.runOnUi(new Runnable() {
				@Override
				public void run() {
					callback.showTyping(isTyping);
				}
			});
		}
	}

	@Override
	public void onNewIm(ImSession session) {
		if (session.getSender() != null && session.getSender().getUserId() != null && session.getSender().getUserId().equals(userId)) {
			callback.runOnUi(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	public boolean handleMenuItem(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			callback.onChatClosed(userId);
			return true;
		}
		return false;
	}

	/** Calls the participant; false when there is nobody to call */
	public boolean startCall(CallType type) {
		if (userId == null || !(callback.getContext() instanceof Activity)) {
			return false;
		}
		ContactActions.callContact(ContactFactory.createContactWithName(userId, displayName), (Activity) callback.getContext(), false);
		return true;
	}

	/** Shows the call screen of a call with this participant */
	public boolean handleBackToCall() {
		ActiveCall call = TeltelinApplication.getInstance().getCallLogManager().getActiveCall();
		if (call != null && call.getContact() != null && userId != null && userId.equals(call.getContact().getUserId())) {
			callback.showCall(call);
			return true;
		}
		return false;
	}

	/**
	 * Texts go out as chat, or as SMS when the user chose text out; media go as attachments
	 */
	public void sendMessages(ArrayList<ChatMessage> messages, TServiceId serviceId) {
		if (userId == null || messages == null) {
			return;
		}
		if (callback.getTextingMethod() == ChatSource.TEXT_OUT) {
			Buddy to = ContactFactory.createContactWithName(userId, displayName);
			to.setPhoneNumber(phoneNumber());
			if (callback.sendViaSms(messages, to)) {
				// the texts sent show in the chat as sent by SMS
				for (ChatMessage message : messages) {
					if (message.isText()) {
						TeltelinApplication.getInstance().getMessageManager().addSentMessage(userId, message.getContent(), UUID.randomUUID().toString(), new Date());
					}
				}
				refresh();
			}
			return;
		}
		UserId to = serviceId == null ? userId : new UserId(userId.getId(), serviceId);
		for (ChatMessage message : messages) {
			if (message.isText()) {
				TeltelinApplication.getInstance().getMessageManager().sendMessage(to, message.getContent());
			} else {
				ArrayList<MessageAttachment> attachments = new ArrayList<MessageAttachment>();
				attachments.add(message);
				TeltelinApplication.getInstance().getMessageManager().sendMessage(to.getServiceId(),
						ContactFactory.createContactWithName(to, displayName), attachments, null);
			}
		}
		refresh();
	}

	/** The participant's number: his id when he isn't a user, else the number of his device contact */
	private String phoneNumber() {
		if (userId.getServiceId() != TServiceId.EOFServiceId) {
			return userId.getPhoneNumber();
		}
		Buddy buddy = Buddy.getAppUserContact(userId.getId());
		return buddy == null ? null : buddy.getNumber();
	}

	/** Sends the waiting messages once the server connection is back */
	public MiniServerConnectionMonitor getConnectionMonitor() {
		return new MiniServerConnectionMonitor(EventAction.RECONNECT_REASON_TEXT_TEST) {
			@Override
			public void onConnected() {
				sendMessages(getMessages(), getServiceId());
			}

			@Override
			public void onConnectionFailed() {
				callback.sendMessagesWithDialog(getMessages());
			}
		};
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void sendTyping(CharSequence text) {
		if (userId != null) {
			callback.getTypingEngine().sendTyping(userId, text.length() > 0);
		}
	}

	/** Shows what an SMS to this participant costs, when known */
	public void refreshSmsRate() {
		if (userId == null || AccountManager2.smsRateCache == null) {
			return;
		}
		String rate = AccountManager2.smsRateCache.get(userId.getPhoneNumber());
		if (rate != null) {
			callback.setSmsRateText(rate);
		}
	}

	static int statusText(MessageStatus status) {
		switch (status) {
		case SENT_TO_SERVER:
			return Strings.chat_status_sent;
		case DELIVERED:
		case DELIVERED_BY_SMS:
			return Strings.chat_status_delivered;
		case SENT_BY_SMS:
			return Strings.chat_status_sms;
		case FAILED:
		case EXPIRED:
		case MEDIA_TRANSFER_CANCELED:
			return Strings.chat_status_failed;
		default:
			return Strings.chat_status_pending;
		}
	}

	/** A picture sent (still carried in its item) or received (kept in the item's file) */
	static Bitmap picture(ChatItem item) {
		if (item.path != null) {
			return BitmapFactory.decodeFile(item.path);
		}
		byte[] jpeg = Base64.decode(item.getPicture(), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/** The sticker or location of a message row; null for a text */
	static ChatEvent richEvent(Cursor cursor) {
		return richEvent(cursor.getString(cursor.getColumnIndexOrThrow("Content")), cursor.getInt(cursor.getColumnIndexOrThrow("IsIncoming")) != 0,
				new Date(cursor.getLong(cursor.getColumnIndexOrThrow("Date"))));
	}

	/** The sticker, location, contact card or video of a message's content; null for a text or a picture */
	public static ChatEvent richEvent(String content, boolean incoming, Date date) {
		ChatItem item = ChatItem.parse(content);
		if (item instanceof StickerChatItem) {
			return new ChatStickerEvent(null, null, date, incoming, 0, content, null);
		} else if (item instanceof LocationChatItem) {
			return new ChatLocationEvent(null, null, date, incoming, 0, content, null);
		} else if (item instanceof VcfChatItem) {
			return new ChatVcfEvent(null, null, date, incoming, 0, content, null);
		} else if (item != null && item.isVideo()) {
			return new ChatVideoEvent(null, null, date, incoming, 0, content, null);
		}
		return null;
	}

	/** The messages: own on the right, received on the left, with their time; own ones with their status */
	final class MessagesAdapter extends CursorAdapter {

		MessagesAdapter(Context context, Cursor cursor) {
			super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
		}

		@Override
		protected void onContentChanged() {
			refresh();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(LayoutIds.chat_message_row, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			boolean incoming = cursor.getInt(cursor.getColumnIndexOrThrow("IsIncoming")) != 0;
			((LinearLayout) view).setGravity(incoming ? Gravity.LEFT : Gravity.RIGHT);
			long date = cursor.getLong(cursor.getColumnIndexOrThrow("Date"));
			String content = cursor.getString(cursor.getColumnIndexOrThrow("Content"));
			ImageView image = (ImageView) view.findViewById(ViewIds.chat_message_image);
			image.setVisibility(View.GONE);
			ChatEvent event = richEvent(cursor);
			if (event != null) {
				// a sticker or a location shows as its picture (a placeholder while there is none)
				Drawable drawable = event.getContentDrawable();
				Bitmap bitmap = event.getContentBitmap();
				if (drawable != null) {
					image.setImageDrawable(drawable);
				} else {
					image.setImageBitmap(bitmap != null ? bitmap : event.getPlaceholderBitmap());
				}
				image.setVisibility(View.VISIBLE);
				content = event.getLabel();
			}
			ChatItem item = ChatItem.parse(content);
			if (item != null && item.isPicture() && incoming && item.path == null) {
				// a received picture not downloaded yet (message settings) waits for a tap
				content = context.getString(Strings.chat_picture_download);
			} else if (item != null && item.isPicture()) {
				image.setImageBitmap(picture(item));
				image.setVisibility(View.VISIBLE);
				content = context.getString(Strings.chat_picture_message);
			}
			TextView text = (TextView) view.findViewById(ViewIds.chat_message_text);
			String member = cursor.getString(cursor.getColumnIndexOrThrow("data_2"));
			if (incoming && member != null && String.valueOf(ChatType.GROUP_CHAT.getValue()).equals(cursor.getString(cursor.getColumnIndexOrThrow("data_3")))) {
				// a group's message under the name of the member who wrote it
				content = ContactFactory.createContact(new UserId(member)).getDisplayName() + ": " + content;
			}
			text.setText(content);
			// the size chosen in the message settings
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TeltelinApplication.getInstance().getPreferences()
					.getInt("text_size", FeatureFlags.getInt("message_setting_font_size")));
			String time = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME);
			if (!incoming) {
				time += " · " + context.getString(statusText(MessageStatus.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("MsgStatus")))));
			}
			((TextView) view.findViewById(ViewIds.chat_message_time)).setText(time);
		}
	}
}
