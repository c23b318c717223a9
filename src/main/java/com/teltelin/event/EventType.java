/*
 * Lists each kind of event with a fixed numeric id. The ids run without gaps from 1 to 60 and are
 * unique. getId maps a constant to its id and fromId maps an id back by scanning the constants.
 * Because the id, not the ordinal, is what identifies a type, the existing ids must stay as they
 * are. New constants need ids that no other constant uses.
 */
package com.teltelin.event;

public enum EventType {

    // Please don't change these IDs

    TELTELIN_RUNNING(1),
    IN_CALL(2),
    MISSED_VOICE_CALL(3),
    MISSED_VIDEO_CALL(4),
    INCOMING_VOICE_CALL(5),
    OUTGOING_VOICE_CALL(6),
    INCOMING_VIDEO_CALL(7),
    OUTGOING_VIDEO_CALL(8),
    FRINGOUT_CALL(9),
    FRIEND_REQUEST(10),
    FRIEND_WAS_ADDED(11),
    CHAT(12),
    FAILED_TO_LOGIN_TO_SERVICE(13),
    LONG_LOGIN_TO_TELTELIN(14),
    AUTO_HINT_NEW_FRIEND(15),
    MISSED_CONFERENCE_CALL(16),
    INCOMING_VIDEO_CONFERENCE_CALL(17),
    OUTGOING_VIDEO_CONFERENCE_CALL(18),
    NEW_PARTICIPANT_IN_ROOM(19),
    VIDEO_ROOM_CALL(20),
    MISSED_VIDEO_ROOM_CALL(21),
    VIDEO_ROOM_STATUS(22),
    GSM_CALL(23),

    TIME_LINE_DATE(24),
    TIME_LINE_HEAD(25),
    TIME_LINE_TAIL(26),

    CHAT_INCOMING(27),
    CHAT_OUT_GOING(28),

    SIP_OUT_CALL(29),
    FRINGIN_CALL(30),
    MISSED_FRINGIN_CALL(31),
    NATIVE_CHAT(32),

    CHAT_INCOMING_IMAGE(33),
    CHAT_INCOMING_VIDEO(34),
    CHAT_OUTGOING_IMAGE(35),
    CHAT_OUTGOING_VIDEO(36),
    CHAT_IMAGE_THUMBNAIL(37),
    CHAT_VIDEO_THUMBNAIL(38),

    CHAT_INCOMING_LOCATION(39),
    CHAT_OUTGOING_LOCATION(40),

    CHAT_INCOMING_AUDIO(41),
    CHAT_OUTGOING_AUDIO(42),
    CHAT_OUTGOING_AUDIO_THUMBNAIL(43),

    CHAT_INCOMING_VCF(44),
    CHAT_OUTGOING_VCF(45),
    CHAT_VCF_THUMBNAIL(46),

    MVAS_CALL(47),
    OUTGOING_VOICE_CONFERENCE_CALL(48),
    INCOMING_VOICE_CONFERENCE_CALL(49),
    CHAT_INCOMING_AUDIO_THUMBNAIL(50),
    GROUP_CHAT(51),

    GROUP_MANAGEMENT_CREATED(52),
    GROUP_MANAGEMENT_PARTICIPANT_ADDED(53),
    GROUP_MANAGEMENT_PARTICIPANT_LEFT(54),
    GROUP_MANAGEMENT_NAME_CHANGED(55),
    GROUP_MANAGEMENT_IMAGE_CHANGED(56),

    GROUP_MANAGEMENT_PARTICIPANT_ADD_FAILED(57),
    GROUP_MANAGEMENT_PARTICIPANT_REMOVED(58),

    CHAT_INCOMING_STICKER(59),
    CHAT_OUTGOING_STICKER(60);

    /**
     * The explicit id, independent of declaration order. Reordering the constants changes their
     * ordinals but not what fromId returns.
     */
    private int eventTypeId;

    private EventType(int id) {
        eventTypeId = id;
    }

    public final int getId() {
        return eventTypeId;
    }

    /**
     * Linear scan over values(). An unknown id, such as one from newer stored data, returns
     * TELTELIN_RUNNING rather than null.
     */
    public static EventType fromId(int id) {
        // values() returns a fresh array on each call, so each lookup allocates and makes up to 60
        // comparisons. For example, id 38 stops at CHAT_VIDEO_THUMBNAIL after 38 checks.
        EventType[] types = EventType.values();
        EventType returnValue = TELTELIN_RUNNING;
        for (EventType eventType : types) {
            if (eventType.eventTypeId == id) {
                returnValue = eventType;
                // Ids are unique, so the first match is the only one.
                break;
            }
        }
        return returnValue;
    }
}
