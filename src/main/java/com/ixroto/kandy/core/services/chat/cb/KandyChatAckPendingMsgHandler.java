/*
 * Parses the server reply to a request that acknowledges pending chat messages, and hands the
 * listed message IDs to a KandyChatAckPendingMsgListner. On success the IDs go to
 * onRequestSucceded. On failure the error fields are logged and the IDs from the same reply go to
 * onRequestFailed. Both paths share parseMessages, and any JSONException ends in onParseFailed
 * instead of a listener callback. mListner is cast to KandyChatAckPendingMsgListner, so the
 * listener given to the constructor must be one.
 */
package com.ixroto.kandy.core.services.chat.cb;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyChatAckPendingMsgHandler extends KandyBaseResponseHandler {

  private static final String TAG = KandyChatAckPendingMsgHandler.class.getSimpleName();

  public KandyChatAckPendingMsgHandler(KandyBaseResponseListener listner) {
    super(listner);
  }

  /**
   * Builds the ID list in array order, and an empty array gives an empty list. A missing or
   * non-array "messages" value throws JSONException to the caller.
   */
  private ArrayList<String> parseMessages(JSONObject result) throws JSONException {

    JSONArray messages = result.getJSONArray("messages");
    ArrayList<String> list = new ArrayList<String>();

    for (int i = 0; i < messages.length(); i++) {
      list.add(messages.getString(i));
    }

    return list;
  }

  @Override
  public void onResponseFailed(int code, String jsonString, JSONObject result) {

    try {

      // Both error fields must be present. If either is missing, the JSONException skips the
      // failure callback and reports onParseFailed instead.
      int errorCode = result.getInt("errorCode");
      String errorString = result.getString("errorString");

      KandyLog.d(TAG, "AonResponseFailed: errorCode: " + errorCode + " errorString: " + errorString);

      // Get messages ids that were not acked
      ArrayList<String> messages = parseMessages(result);

      ((KandyChatAckPendingMsgListner) mListner).onRequestFailed(code, jsonString, messages);

    } catch (JSONException e) {
      onParseFailed();
      e.printStackTrace();
    }
  }

  @Override
  public void parseResponse(JSONObject result) {

    try {

      // Get messages ids that were acked
      ArrayList<String> messages = parseMessages(result);

      ((KandyChatAckPendingMsgListner) mListner).onRequestSucceded(messages);

    } catch (JSONException e) {
      onParseFailed();
      e.printStackTrace();
    }
  }

}
