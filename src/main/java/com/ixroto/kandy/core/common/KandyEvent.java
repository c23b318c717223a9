/*
 * Base for events that carry a UUID and a timestamp, with JSON loading and saving of both fields.
 * Subclasses add their own content. Acknowledging an event sends its current UUID to the events
 * core service chosen by Routing, so setUUID or initFromJson change which event gets acknowledged.
 */
package com.ixroto.kandy.core.common;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.utils.UUIDUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KandyEvent implements IKandyEvent {

    private static final String TAG = KandyEvent.class.getSimpleName();

    protected long timestamp;

    protected UUID uuid;

    /**
     * Gets a fresh UUID from UUIDUtils.generate; the timestamp stays 0 until it is set or loaded.
     */
    public KandyEvent() {
        init();
        uuid = UUIDUtils.generate();
    }

    public KandyEvent(UUID uuid) throws KandyIllegalArgumentException {

        // A null UUID is rejected up front, so events built this way always start with one.
        if (null == uuid) {
            throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
        }

        init();

        this.uuid = uuid;
    }

    private void init() {
        KandyLog.d(TAG, "init: ");


    }


    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public UUID getUUID() {
        return uuid;
    }

    @Override
    public void initFromJson(JSONObject data) {

        // Only keys that are present overwrite fields; a value that fails to parse is logged, and
        // the previous field value is kept.
        if (data != null) {

            if (data.has("UUID")) {

                try {
                    uuid = UUIDUtils.fromString(data.getString("UUID"));
                } catch (JSONException e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                }

            }

            if (data.has("timestamp")) {

                try {
                    timestamp = data.getLong("timestamp");
                } catch (JSONException e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                }

            }

        }

    }

    @Override
    public void markAsReceived(KandyResponseListener responseListener) {
        // The events provider is resolved on each call, so the acknowledgement follows
        // KandyConfig.forEventsUseProvider at that moment.
        KandyCore.getInstance().getRouting().getEventsService().ackEvent(uuid, responseListener);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public JSONObject toJson() {
        JSONObject eventJsonObject = new JSONObject();

        if (uuid != null) {

            try {
                eventJsonObject.put("UUID", uuid);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }

        }

        // Zero is treated as unset and left out. A zero timestamp therefore does not appear in the
        // output, and loading that output leaves the timestamp unchanged.
        if (timestamp != 0) {

            try {
                eventJsonObject.put("timestamp", timestamp);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }

        }

        return eventJsonObject;
    }
}
