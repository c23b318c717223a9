/*
 * A chat message row. Each setter keeps its value in a field and mirrors it into a ContentValues
 * column, which getValues hands out. Most setters also move the event from Normal to Modified to
 * mark it as changed. A new message starts in the New state with a random unique id, and static
 * helpers turn a UUID into 16 bytes and back.
 */
package com.teltelin;

import android.content.ContentValues;

import com.teltelin.chat.types.ChatType;
import com.teltelin.comm.handler.FrameSizes;
import com.teltelin.session.BaseEvent;
import com.teltelin.session.EventState;
import com.teltelin.session.MessagePayload;
import com.teltelin.session.MessageSource;
import com.teltelin.session.Table;

import java.util.Date;
import java.util.UUID;

public final class ChatMessage extends BaseEvent {
	/**
	 * Column values for the message row; getValues returns this map itself, not a copy.
	 */
	protected  ContentValues values = new ContentValues();

	private UserId sender;
	private String content = "";
	private Date date;
	private boolean isIncoming;
	/**
	 * Starts as PENDING, but its column is written only when setStatus runs.
	 */
	private MessageStatus status = MessageStatus.PENDING;
	private UUID uniqueId = null;
	private TServiceId serviceId;
	private MessagePayload payload;
	private UserId recipient;
	private boolean isGroupChat = false;
	private MessageSource source;
	
	private String extraData = "";
	
	/**
	 * Creates a new message with a fresh unique identifier.
	 * 
	 * @param source
	 *            the table where the message is stored
	 */
	public ChatMessage( MessageSource source) {
		super();
		this.source = source;
		setState(EventState.New);
		// uniqueId is always null here, because its initializer has just run, so every new message
		// gets a random id.
		if (uniqueId == null) {
			uniqueId = UUID.randomUUID();

			values.put("MsgUniqueIdentifier", uniqueId.toString());

			// Set the modified state in order to mark that it is not necessary to reinsert
			// the entity upon the next commit.
			if (getState() == EventState.Normal) {
				setState(EventState.Modified);
			}
		}
	}
	/**
	 * The random id set by the other constructor is replaced by the parsed one; a malformed string
	 * makes UUID.fromString throw IllegalArgumentException.
	 */
	public ChatMessage( MessageSource source, String uniqueId) {
		this(source);
		setUniqueIdentifier(UUID.fromString(uniqueId));
	}
	@Override
	public  Table getSource() {
		return source;
	}
	
	@Override
	public  ContentValues getValues() {
		return values;
	}
	
	public  UserId getSender() {
		return sender;
	}
	
	/**
	 * Writes both the sender's service byte and its id, and a null sender throws. setServiceId
	 * writes the same UserServiceId column, so whichever runs later wins.
	 */
	public void setSender( UserId sender) {
		this.sender = sender;
		byte serviceId = this.sender.getServiceId().getValue();
		String number = this.sender.getId();
		values.put("UserServiceId", serviceId);
		values.put("UserId", number);
		if (getState() == EventState.Normal) {
			setState(EventState.Modified);
		}
	}

	public  String getContent() {
		return content;
	}
	
	public void setContent( String content) {
		this.content = content;
		values.put("Content", this.content);
		if (getState() == EventState.Normal) {
			setState(EventState.Modified);
		}
	}
	
	public  Date getDate() {
		return date;
	}
	
	public void setDate( Date date) {
		this.date = date;
		// Stored as milliseconds since the epoch; a null date throws.
		values.put("Date", Long.valueOf(this.date.getTime()));
		if (getState() == EventState.Normal) {
			setState(EventState.Modified);
		}
	}
	
	public void setIncoming( boolean isIncoming) {
		this.isIncoming = isIncoming;
		// Stored as 1 or 0.
		values.put("IsIncoming", this.isIncoming ? 1: 0);
		if (getState() == EventState.Normal) {
			setState(EventState.Modified);
		}
	}

	public  TServiceId getServiceId() {
		return serviceId;
	}
	
	/**
	 * Unlike setSender, this does not move the state to Modified.
	 */
	public void setServiceId( TServiceId serviceId) {
		this.serviceId = serviceId;
		values.put("UserServiceId", this.serviceId.getValue());
	}
	
	public  MessageStatus getStatus() {
		return status;
	}
	
	public void setStatus( MessageStatus status) {
		this.status = status;
		// Stored by its numeric code, which MessageStatus.fromCode turns back into a status.
		values.put("MsgStatus", this.status.getCode());
		if (getState() == EventState.Normal) {
			setState(EventState.Modified);
		}
	}
	
	/**
	 * Returns null unless the array holds exactly 16 bytes. The first 8 bytes form the most
	 * significant half and the next 8 the least, both read with FrameSizes.readLong.
	 */
	public static  String bytesToUuidString( byte[] bytes) {
		if (bytes.length != 16) {
			return null;
		}
		long msb = FrameSizes.readLong(bytes, 0);
		long lsb = FrameSizes.readLong(bytes, 8);
		
		return new UUID(msb, lsb).toString();
	}
	
	/**
	 * Uses the same layout as bytesToUuidString, with the most significant half at offset 0 and
	 * the least at offset 8. An unparseable string throws IllegalArgumentException.
	 */
	public static byte[] uuidStringToBytes( String uuid) {
		UUID uuidObj = UUID.fromString(uuid);
		long msb = uuidObj.getMostSignificantBits();
		long lsb = uuidObj.getLeastSignificantBits();
		byte[] bytes = new byte[16];
		FrameSizes.writeLong(bytes, 0, msb);
		FrameSizes.writeLong(bytes, 8, lsb);
		
		return bytes;
	}
	
	public  String getUniqueIdentifier() {
		return uniqueId.toString();
	}
	
	public void setUniqueIdentifier( UUID uniqueIdentifier) {
		uniqueId = uniqueIdentifier;
		values.put("MsgUniqueIdentifier", uniqueId.toString());
		
		// Set the modified state in order to mark that it is not necessary to reinsert
		// the entity upon the next commit.
		if (getState() == EventState.Normal) {
			setState(EventState.Modified);
		}
	}
	
	 /**
	  * Needs both sender and date set, otherwise it throws.
	  */
	 @Override
	public String toString() {
		 return "From: " + sender.toString() + "; SentOn=" + date.toLocaleString();
	}
	public void setPayload( MessagePayload payload) {
		this.payload = payload;
		values.put("data_1", this.payload.toString());
		
		// Set the modified state in order to mark that it is not necessary to reinsert
		// the entity upon the next commit.
		if (getState() == EventState.Normal) {
			setState(EventState.Modified);
		}
	}
	/**
	 * This setter and the two below only update their columns and leave the state alone.
	 */
	public void markGroupChat() {
		isGroupChat = true;
		values.put("data_3", Integer.valueOf(ChatType.GROUP_CHAT.getValue()));
	}
	public void setRecipient(UserId recipient) {
		this.recipient = recipient;
		values.put("data_2", this.recipient.getId());
	}
	
	public void setExtraData(String extraData) {
		this.extraData = extraData;
		values.put("data_4", this.extraData);
	}
}
