/*
 * Maps the type strings carried by incoming events to enum constants, with UNKNOWN as the fallback
 * for anything unrecognised; the events handler switches on these constants to route each event.
 */
package com.ixroto.kandy.core.common;

public enum KandyEventType {
	UNKNOWN("unknown"),

	FETCH_PENDING_MESSAGES("goFetch"),

	CHAT_MESSAGE("chat"),
	CHAT_MESSAGE_DELIVERED("chatRemoteAck"),
	GROUP_CHAT_MESSAGE("groupChat"),
	GROUP_CHAT_GROUP_INVITE_MESSAGE("chatGroupInvite"),
	GROUP_CHAT_GROUP_BOOT_MESSAGE("chatGroupBoot"),
	GROUP_CHAT_GROUP_LEAVE_MESSAGE("chatGroupLeave"),
	GROUP_CHAT_GROUP_UPDATE_MESSAGE("chatGroupUpdate"),
	GROUP_CHAT_GROUP_DESTROYED_MESSAGE("chatGroupDelete"),

	MISSED_CALL("missedCall"),
	INCOMING_CALL("incomingCall"),
	WAITING_VOICE_MAIL("wmi"),

	PING("ping"),
	PONG("pong");

	private String type;

	KandyEventType(String type){
		this.type = type;
	}

	/**
	 * Runs a case-insensitive linear search over values() and stops at the first match. Null or an
	 * unmatched string yields UNKNOWN, so callers never get null. For example, "CHATREMOTEACK"
	 * returns CHAT_MESSAGE_DELIVERED.
	 */
	public static KandyEventType byType(String type){
		KandyEventType result = UNKNOWN;
		if(type != null)
			for (KandyEventType kandyEventType : KandyEventType.values()) {
				if(kandyEventType.type.equalsIgnoreCase(type)){
					result = kandyEventType;
					break;
				}
			}

		return result;
	}

	public String getType(){
		return type;
	}
}
