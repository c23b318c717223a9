/*
 * Turns the server's pending-events JSON reply into a time-ordered list of events and hands it to
 * a KandyPendingEventsListner. When the reply has server_timestamp, the value is stored on the
 * core session. One event is built per entry in "messages" through KandyPushMessageBuilder, and
 * entries for which it returns null are dropped. The whole reply fails if the array is missing or
 * any entry lacks messageType. Sorting runs only after every entry is read, and only then does the
 * listener held by the base handler get the success call.
 */
package com.ixroto.kandy.core.services.events.cb;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.chat.model.KandyChatPendingMsgError;
import com.ixroto.kandy.core.services.push.model.KandyPushMessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyPendingEventsHandler extends KandyBaseResponseHandler {

    private static final String TAG = KandyPendingEventsHandler.class.getSimpleName();

    public KandyPendingEventsHandler(KandyPendingEventsListner responseListner) {
        super(responseListner);
    }

    @Override
    public void parseResponse(JSONObject result) {
        // A null reply or one without "messages" fails with EMPTY_RESPONSE before the timestamp is
        // touched.
        if (null == result || !result.has("messages")) {
            KandyLog.d(TAG, "parseResponse result is null");
            onResponseFailed(KandyChatPendingMsgError.EMPTY_RESPONSE.getId(),"KandyChatPendingMsgHandler empty response");
            return;
        }

        // A missing or non-numeric server_timestamp is only logged, and parsing goes on.
        try {
            long serverTimestamp = result.getLong("server_timestamp");
            KandyCore.getInstance().getSession().setServerTimestamp(serverTimestamp);
        } catch (JSONException e1) {
            KandyLog.w(TAG, "parseResponse:  " + e1.getLocalizedMessage());
        }

        ArrayList<IKandyEvent> itemsList = new ArrayList<IKandyEvent>();

        try {
            JSONArray messages = result.getJSONArray("messages");
            for (int i = 0; i < messages.length(); ++i) {
                try {
                    JSONObject messageObj = messages.getJSONObject(i);

                    // One entry without messageType aborts the whole reply, so entries already
                    // parsed are discarded and no success call follows.
                    if (!messageObj.has("messageType")) {
                        KandyLog.e(TAG, "parseResponse missing message type " + messageObj);
                        onResponseFailed(KandyChatPendingMsgError.EMPTY_RESPONSE.getId(),"missing message type " + messageObj);
                        return;
                    }

                    IKandyEvent messageObject = KandyPushMessageBuilder.createEvent( messageObj);
                    if (messageObject != null) {
                        itemsList.add(messageObject);
                    }
                } catch (JSONException e) {
                    // Any other bad entry is logged and skipped, so the list can be shorter than
                    // the array.
                    KandyLog.e(TAG, "parseResponse failed to parse message", e);
                }
            }
        }
        catch (JSONException e) {
            KandyLog.d(TAG, "parseResponse failed to get message array e=" + e);
            onResponseFailed(KandyChatPendingMsgError.NO_ARRAY_IN_RESPONSE_RESPONSE.getId(),"KandyChatPendingMsgHandler failed to get message array");
            return;
        }

        // Ascending by timestamp, so events at 300, 100 and 200 arrive as 100, 200, 300;
        // Collections.sort is stable, so equal timestamps keep their array order.
        Collections.sort(itemsList, new ChatInItemComparator());
        ((KandyPendingEventsListner)mListner).onResponseSucceded(itemsList);
    }

    // order messages by time
    public class ChatInItemComparator implements Comparator<IKandyEvent> {
        @Override
        public int compare(IKandyEvent u1, IKandyEvent u2) {
            // Long.compare gives the sign without the overflow that subtracting two longs could
            // cause.
            return Long.compare(u1.getTimestamp(), u2.getTimestamp());
        }
    }
}
