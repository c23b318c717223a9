/*
 * Represents a chat location item. It holds an Android Location plus a map zoom level, and maps
 * them to and from the JSON keys location_latitude, location_longitude, media_accuracy and
 * media_map_zoom. Both constructors set the mime type and a default zoom of 7. The no-argument
 * constructor, used for incoming messages, creates an empty Location so that initFromJson has an
 * object to fill. The item has no media-store query and no file payload, so the query hooks return
 * null or do nothing, the size is 0, and the transfer flags ask for download but never for upload
 * or save.
 */
package com.ixroto.kandy.core.services.chat.model.messages;

import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyLocationItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.providers.kandy.KandyProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete class for KandyChat messages of type location
 */
public class KandyLocationMessageData extends KandyBaseMessageData implements IKandyLocationItem {
    private static final String TAG = KandyLocationMessageData.class.getSimpleName();
    // For sending location with media format
    private Location mLocation;
    /**
     * Map zoom level. It starts at 7 and is replaced by media_map_zoom when that key is present in
     * incoming JSON.
     */
    private int mZoom;


    public KandyLocationMessageData() {
        // The Location's provider name is the simple class name of KandyProvider. Latitude and
        // longitude keep the Location defaults of 0.0 until initFromJson sets them.
        this(null, new Location(KandyProvider.class.getSimpleName()));
    }

    public KandyLocationMessageData(final String optionalText, final Location location) {
        super(optionalText);

        init();
        mLocation = location;

        mZoom  = 7;

    }

    private void init(){
        mimeType = "location/utm";
    }

    @Override
    protected Uri getEXTERNAL_CONTENT_URI() {
        return null;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.LOCATION;
    }

    @Override
    protected String[] getPROJECTION() {
        return null;
    }

    @Override
    protected String getSELECTION() {
        return null;
    }

    @Override
    public Location getLocation() {
        return mLocation;
    }

    @Override
    protected void handleQuray(Cursor cursor) {
    }

    @Override
    public boolean isExceedsMaxSize() {
        return false;
    }

    @Override
    public boolean shouldDownloadData() {
        return true;
    }

    @Override
    public boolean shouldDownloadThumbnail() {
        return true;
    }

    @Override
    public boolean shouldSaveData() {
        return false;
    }

    @Override
    public boolean shouldSaveThumbnail() {
        return false;
    }

    @Override
    public boolean shouldUploadData() {
        return false;
    }

    @Override
    public long getMediaSize() {
        return 0;
    }
    
    @Override
    public boolean shouldForceDownloadData() {
        return true;
    }

	public int getZoom() {
		return mZoom;
	}
	
	public void setZoom(int zoom) {
		this.mZoom = zoom;
	}


    @Override
    public void initFromJson(JSONObject jsonObject) {

        super.initFromJson(jsonObject);

        // Each key is read in its own try block, so a missing or non-numeric key only logs a
        // warning and keeps the earlier value while the remaining keys are still read. For
        // example, JSON with only location_latitude 48.1 leaves longitude at 0.0 and zoom at 7.
        try {
            mLocation.setLatitude(jsonObject.getDouble("location_latitude"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            mLocation.setLongitude(jsonObject.getDouble("location_longitude"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            // Accuracy arrives as a JSON double and is narrowed to float for Location.
            mLocation.setAccuracy((float)jsonObject.getDouble("media_accuracy"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            mZoom = jsonObject.getInt("media_map_zoom");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

    }

    @Override
    public JSONObject toJson() {
        JSONObject res = super.toJson();

        // Coordinates and accuracy are written only when a Location is set, but zoom is always
        // written, so a null location still yields media_map_zoom.
        if (mLocation != null) {

            try {
                res.put("location_latitude", mLocation.getLatitude());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }

            try {
                res.put("location_longitude", mLocation.getLongitude());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }

            try {
                res.put("media_accuracy", mLocation.getAccuracy());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        try {
            res.put("media_map_zoom", mZoom);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        
        return res;
    }

}
