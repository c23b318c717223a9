/*
 * Turns a JSON payload from push or from the web socket into a typed IKandyEvent. Both static
 * methods read a message type string, map it with KandyEventType.byType, pick the matching event
 * class in a switch, and let that event fill itself through initFromJson with the same object.
 * Each returns null when the payload is null or when the mapped type has no case in its switch.
 */
package com.ixroto.kandy.core.services.push.model;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.common.KandyFetchPendingMessages;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.websocket.KandyPingMessage;
import com.ixroto.kandy.communication.websocket.KandyPongMessage;
import com.ixroto.kandy.core.common.KandyEventType;
import com.ixroto.kandy.core.services.groups.model.KandyGroupDestroyed;
import com.ixroto.kandy.core.services.groups.model.KandyGroupParticipantJoined;
import com.ixroto.kandy.core.services.groups.model.KandyGroupParticipantKicked;
import com.ixroto.kandy.core.services.groups.model.KandyGroupParticipantLeft;
import com.ixroto.kandy.core.services.groups.model.KandyGroupUpdated;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push message builder.
 *
 */
public class KandyPushMessageBuilder {
    /**
     * The Constant TAG.
     */
    private static final String TAG = KandyPushMessageBuilder.class.getSimpleName();

    /**
     * Push payloads must carry a UUID key; only its presence is checked, not its value, and
     * without it null is returned. The type is read from "messageType". For example, a payload
     * with a UUID key whose type maps to MISSED_CALL yields a KandyMissedCallMessage initialised
     * from that payload.
     */
    public final static IKandyEvent createEvent(JSONObject dataJsonObject){
        IKandyEvent kandyPushEventInfo = null;
        KandyLog.d(TAG, "createEvent: dataJsonObject: " + dataJsonObject);

        if(dataJsonObject == null){
            KandyLog.d(TAG, "createEvent:  invalid data: " + dataJsonObject);
        } else if (!dataJsonObject.has("UUID")) {
            KandyLog.w(TAG, "createEvent:  UUID not found. this notification isn't from Kandy servers ");
        } else {
            String msgType = null;
            try {
                msgType = dataJsonObject.getString("messageType");
            } catch (JSONException e) {
                KandyLog.w(TAG, "createEvent:  message type not found, we just try to ack it " + e.getLocalizedMessage());
            }
            // When messageType is missing, msgType stays null and is still passed to byType,
            // unlike the web socket path, which returns null on a missing type.
            KandyEventType type = KandyEventType.byType(msgType);

            switch (type) {
                case INCOMING_CALL:
                    kandyPushEventInfo = new KandyIncomingCallMessage();
                    break;
                case GROUP_CHAT_MESSAGE:
                case CHAT_MESSAGE:
                    // Both chat types share one class; it is built with null and an empty string,
                    // and the payload is then given to it by initFromJson below.
                    kandyPushEventInfo = new KandyChatMessage(null , "");
                    break;
                case CHAT_MESSAGE_DELIVERED: // handled like UNKNOWN
                case UNKNOWN:
                    // Delivered notices and unrecognised types both become a delivery
                    // acknowledgement, so a payload that has a UUID but an unrecognised type still
                    // yields a non-null event.
                    kandyPushEventInfo = new KandyDeliveryAck();
                    break;
                case FETCH_PENDING_MESSAGES:
                    kandyPushEventInfo = new KandyFetchPendingMessages();
                    break;
                case WAITING_VOICE_MAIL:
                    kandyPushEventInfo = new KandyWaitingVoiceMailMessage();
                    break;
                case MISSED_CALL:
                    kandyPushEventInfo = new KandyMissedCallMessage();
                    break;
                case GROUP_CHAT_GROUP_INVITE_MESSAGE:
                    kandyPushEventInfo = new KandyGroupParticipantJoined();
                    break;
                case GROUP_CHAT_GROUP_LEAVE_MESSAGE:
                    kandyPushEventInfo = new KandyGroupParticipantLeft();
                    break;
                case GROUP_CHAT_GROUP_UPDATE_MESSAGE:
                    kandyPushEventInfo = new KandyGroupUpdated();
                    break;
                case GROUP_CHAT_GROUP_DESTROYED_MESSAGE:
                    kandyPushEventInfo = new KandyGroupDestroyed();
                    break;
                case GROUP_CHAT_GROUP_BOOT_MESSAGE:
                    kandyPushEventInfo = new KandyGroupParticipantKicked();
                    break;
                // Types that byType maps but that have no case here, such as PING or PONG, leave
                // the event null.
                default:
                    KandyLog.e(TAG, "createEvent:  default fro event type error " + dataJsonObject);
                    break;
            }

            // This check keeps initFromJson from running after the default branch, where no event
            // was created.
            if (kandyPushEventInfo != null) {
                kandyPushEventInfo.initFromJson(dataJsonObject);
            }
        }

        return kandyPushEventInfo;
    }

    /**
     * Web socket management payloads use "message_type", with an underscore, rather than
     * "messageType". Only PING and PONG produce events; every other case returns early, so
     * initFromJson is reached only with a non-null event.
     */
    public static IKandyEvent createWebSocketManagementEvent(JSONObject dataJsonObject) {
        IKandyEvent kandyWebSocketMangEventInfo = null;
        KandyLog.d(TAG, "createWebSocketManagementEvent: dataJsonObject: " + dataJsonObject);

        if(dataJsonObject == null){
            KandyLog.d(TAG, "createWebSocketManagementEvent:  invalid data: " + dataJsonObject);
        } else {
            String msgType = null;
            try {
                msgType = dataJsonObject.getString("message_type");
            } catch (JSONException e) {
                KandyLog.e(TAG, "createWebSocketManagementEvent:  " + e.getLocalizedMessage(), e);
                // A missing type returns null at once, instead of going on to byType as the push
                // path does.
                return kandyWebSocketMangEventInfo;
            }

            KandyEventType type = KandyEventType.byType(msgType);
            switch (type) {
                case PING:
                    kandyWebSocketMangEventInfo = new KandyPingMessage();
                    break;
                case PONG:
                    kandyWebSocketMangEventInfo = new KandyPongMessage();
                    break;
                default:
                    KandyLog.e(TAG, "createWebSocketManagementEvent:  unsupported event type " + dataJsonObject);
                    return kandyWebSocketMangEventInfo;
            }
            kandyWebSocketMangEventInfo.initFromJson(dataJsonObject);
        }
        return kandyWebSocketMangEventInfo;
    }
}
