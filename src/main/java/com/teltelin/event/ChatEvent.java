package com.teltelin.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.teltelin.Contact2;
import com.teltelin.MessageStatus;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.chat.ChatItem;
import com.teltelin.ui.addressbook.AddressBookSource;
import com.tortanor.ui.BaseTeltelinActivity;
import com.tortanor.ui.TimeLineActivity;

import java.util.Date;

/**
 * A chat message in the time line. The text is kept in data_3, the message status in data_2, the direction in
 * data_4 ("in"/"out"); extra holds the JSON of its chat item (sticker, vcf, location, media).
 */
public class ChatEvent extends TeltelinEvent {

	protected Contact2 contact;

	protected ChatItem chatItem;
	protected ChatAttachment attachment;
	protected MessageStatus status = MessageStatus.PENDING;
	protected boolean incoming;
	protected TServiceId service;

	public ChatEvent() {
	}

	public ChatEvent(Contact2 contact, String message) {
		this.contact = contact;
		if (contact != null) {
			setUserId(contact.getUserId());
		}
		setDataText(message);
	}

	public ChatEvent(Contact2 contact, String message, Date date, boolean incoming, int status, String extra, TServiceId service) {
		this(contact, message);
		setCreationTime(date);
		this.incoming = incoming;
		contentValues.put("data_4", incoming ? "in" : "out");
		setStatus(MessageStatus.fromCode(status));
		this.service = service;
		contentValues.put("data_5", service == null ? null : (int) service.getCode()); // the service of its user (loadFromCursor)
		setExtra(extra);
	}

	/** A stored chat is its user's in the service kept in data_5 (UserId's text is the id alone) */
	@Override
	public void loadFromCursor(android.database.Cursor cursor) {
		super.loadFromCursor(cursor);
		int column = cursor.getColumnIndex("data_5");
		service = cursor.isNull(column) ? TServiceId.EOFServiceId : TServiceId.fromCode(cursor.getInt(column));
		incoming = "in".equals(cursor.getString(cursor.getColumnIndex("data_4")));
		int statusColumn = cursor.getColumnIndex("data_2");
		status = cursor.isNull(statusColumn) ? MessageStatus.PENDING : MessageStatus.fromCode(cursor.getInt(statusColumn));
		userId = new UserId(userId.getId(), service);
		contact = com.teltelin.ContactFactory.createContact(userId);
	}

	@Override
	public void setExtra(String extra) {
		super.setExtra(extra);
		chatItem = ChatItem.parse(extra);
		attachment = chatItem != null && chatItem.path != null ? new ChatAttachment(chatItem.path, null) : null;
	}

	public final void setStatus(MessageStatus status) {
		this.status = status;
		if (status != null) {
			contentValues.put("data_2", status.getCode());
		}
	}

	public final MessageStatus getStatus() {
		return status;
	}

	public final boolean isIncoming() {
		return incoming;
	}

	public final ChatItem getChatItem() {
		return chatItem;
	}

	public final ChatAttachment getAttachment() {
		return attachment;
	}

	public final Contact2 getContact() {
		return contact;
	}

	public final TServiceId getService() {
		return service;
	}

	@Override
	public EventType getEventType() {
		return EventType.CHAT;
	}

	/** The kind of chat message, which picks its layout. */
	public EventType getChatEventType() {
		return incoming ? EventType.CHAT_INCOMING : EventType.CHAT_OUT_GOING;
	}

	@Override
	public EventType getDisplayType() {
		return getChatEventType();
	}

	/** The picture the message carries; null for a message without one. */
	public Bitmap getContentBitmap() {
		return null;
	}

	public Drawable getContentDrawable() {
		return null;
	}

	/** Shown while the content is not there yet; null for a message without content. */
	public Bitmap getPlaceholderBitmap() {
		return null;
	}

	public Bitmap getThumbnail() {
		return getDefaultThumbnail();
	}

	/** The sender's small profile image. */
	protected final Bitmap getDefaultThumbnail() {
		return contact != null ? contact.getSmallImage() : null;
	}

	public AddressBookSource getContactSource() {
		return getAddressBookSource();
	}

	public int getBubbleRes() {
		return 0;
	}

	public int getContentBackgroundRes() {
		return 0;
	}

	public int getColorRes() {
		return 0;
	}

	public int getThumbnailRes() {
		return 0;
	}

	/** Puts the content background on the bubble's view. */
	public void applyBackground(View layoutView) {
		if (getContentBackgroundRes() != 0) {
			layoutView.setBackgroundResource(getContentBackgroundRes());
		}
	}

	/** The chat with the sender. */
	@Override
	public Intent getIntent() {
		Intent intent = new Intent(TeltelinApplication.getInstance().getAppContext(), TimeLineActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (userId != null) {
			intent.putExtra("buddyUserId", userId.toString());
			// a conversation with a service (the echo service) opens as that service's
			if (userId.getServiceId() != null && userId.getServiceId() != TServiceId.EOFServiceId) {
				intent.putExtra(com.teltelin.chat.ChatStateHelper.SERVICE, (int) userId.getServiceId().getCode());
			}
		}
		return intent;
	}

	@Override
	public int getCount() {
		return getRepeatCount();
	}

	@Override
	public void open(BaseTeltelinActivity activity) {
		activity.startActivity(getIntent());
	}

	@Override
	public String getName() {
		if (contact != null) {
			return contact.getDisplayName();
		}
		return userId != null ? userId.getId() : "";
	}

	/** The message, under the sender's name */
	@Override
	public String getSubtitle() {
		return getDataText();
	}

	@Override
	public String getDescription() {
		return getDataText();
	}

	@Override
	public int getIcon() {
		return 0;
	}

	@Override
	public String getLabel() {
		return getDataText();
	}

	@Override
	public String getAction() {
		return null;
	}

	@Override
	public String getData() {
		return getDataText();
	}

	@Override
	public boolean isSupported() {
		return true;
	}
}
