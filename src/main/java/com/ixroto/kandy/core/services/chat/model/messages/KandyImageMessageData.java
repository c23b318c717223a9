/*
 * Extends the file item with image metadata: pixel size, date taken, orientation, description and
 * capture location. It redirects the media store hooks so that the inherited constructor queries
 * the Images table with the file columns and image columns joined. Its handleQuray fills the file
 * fields through the parent before the image fields. After that query, the constructor reads the
 * pixel size from the file header, and toJson and initFromJson add the image keys on top of the
 * file keys. Minus one marks a value as unknown, and such values are left out of the JSON.
 */
package com.ixroto.kandy.core.services.chat.model.messages;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.providers.kandy.KandyProvider;
import com.ixroto.kandy.utils.CursorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @brief This class represents Kandy Chat Image support for message
 *
 */
public class KandyImageMessageData extends KandyFileMessageData implements IKandyImageItem {

    //======================= CONSTANTS =======================//
    private static final String TAG = KandyImageMessageData.class.getSimpleName();

    //======================= VARIABLES =======================//
    protected Location capturedLocation;
    /**
     * These fields must stay without initializers: an initializer runs after the parent
     * constructor and would erase what the query set during it.
     */
    protected long height, width;
    protected long dateTaken;
    /**
     * Rotation in degrees, matching the media_orientation_degrees key. Minus one means unknown.
     */
    protected int orientation;
    protected String description;

    //======================= CONSTRUCTORS  =======================//
    /**
     * Default class constructor
     */
    public KandyImageMessageData() {
        super();
    }
    /**
     * Convenience class constructor
     * @param text
     * @param mediaUri I.e: External uri
     * @throws KandyIllegalArgumentException
     */
    public KandyImageMessageData(String text, Uri mediaUri) throws KandyIllegalArgumentException {
        // The parent constructor has already run the image query through the overridden hooks. The
        // dimensions are read only afterwards, from the file itself.
        super(text, mediaUri);

        // Resolve height, width
        setDimensionFromUri();
    }

    //======================= GET/SET =======================//

    @Override
    public Location getCapturedLocation() {
        return capturedLocation;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    public String getDescription() {
        return description;
    }

    @Override
    protected Uri getEXTERNAL_CONTENT_URI() {
        // Images table, so the DATA selection only matches files the store has indexed as images.
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public long getHeight() {
        return height;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.IMAGE;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    protected String[] getPROJECTION() {
        // Only the image columns are listed here. queryForDataFromUri joins them with the file
        // columns, which is why handleQuray can also read SIZE and DISPLAY_NAME.
        return new String[]{
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DESCRIPTION,
                MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.LONGITUDE,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.Media.DATA,
        };
    }

    @Override
    protected String getSELECTION() {
        return MediaStore.Images.ImageColumns.DATA + "=?";
    }

    @Override
    public long getWidth() {
        return width;
    }

    @Override
    protected void handleQuray(Cursor cursor) {
        // The parent first reads date added, date modified, name, size and title from the same
        // cursor. This method then reads the image columns, and its SIZE read repeats the
        // parent's.
        super.handleQuray(cursor);

        // Sanity
        if (cursor == null || cursor.getCount() < 1){
            // Not found in the media store, mark the values as unknown
            width = height = dateTaken =-1;
            // In the constructor, setDimensionFromUri then replaces width and height, but
            // dateTaken and orientation stay -1, which toJson omits.
            orientation = -1 ;
            return;
        }

        // Move to start
        cursor.moveToFirst();

        // As in the parent, each row overwrites the fields, so the last matching row wins.
        do {
            // Set date taken
            dateTaken = CursorUtils.getLong(cursor, MediaStore.Images.ImageColumns.DATE_TAKEN);

            // Get description
            description = CursorUtils.getString(cursor, MediaStore.Images.ImageColumns.DESCRIPTION);

            // Location
            if (capturedLocation == null) capturedLocation = new Location(KandyProvider.class.getSimpleName());
            // The Location is created once and reused. toJson leaves out a latitude or longitude
            // of exactly 0.
            capturedLocation.setLatitude(CursorUtils.getDouble(cursor, MediaStore.Images.ImageColumns.LATITUDE));
            capturedLocation.setLongitude(CursorUtils.getDouble(cursor, MediaStore.Images.ImageColumns.LONGITUDE));

            // Get orientation
            orientation = CursorUtils.getInt(cursor, MediaStore.Images.ImageColumns.ORIENTATION);

            // Size
            mediaSize = CursorUtils.getLong(cursor, MediaStore.Images.ImageColumns.SIZE);

            // Set the thumbnail uri
            String data = CursorUtils.getString(cursor, MediaStore.MediaColumns.DATA);
            // The DATA column holds the file path, which becomes the thumbnail Uri, so the
            // thumbnail points at the full image file.
            if (data != null) localThumbnailUri = Uri.parse(data);

        } while (cursor.moveToNext());
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        super.initFromJson(jsonObject);
        // Get content height
        try {
            // Image keys are read after the file keys, each on its own, so a missing key keeps the
            // current value. A default-constructed item keeps 0 for height and width.
            height = jsonObject.getLong("media_height_pixels");

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        // Get content width
        try {
            width = jsonObject.getLong("media_width_pixels");

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        // Get content date taken
        try {
            dateTaken = jsonObject.getLong("media_date_taken");

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        // Get content orientation
        try {
            orientation = jsonObject.getInt("media_orientation_degrees");

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        // Get content latitude
        try {
            double latitude = jsonObject.getDouble("file_captured_latitude");
            // The Location is created on demand, so latitude alone or longitude alone can arrive
            // and be stored.
            if (capturedLocation == null) capturedLocation = new Location(KandyProvider.class.getSimpleName());
            capturedLocation.setLatitude(latitude);

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        // Get content longitude
        try {
            double longitude = jsonObject.getDouble("file_captured_longitude");
            if (capturedLocation == null) capturedLocation = new Location(KandyProvider.class.getSimpleName());
            capturedLocation.setLongitude(longitude);

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }


    }

    @Override
    protected void queryForDataFromUri(Uri uri, String[] projection, String selection) {
        // The projection argument is ignored. super.getPROJECTION() is the file list and
        // getPROJECTION() is the image list, joined so that one query serves both handleQuray
        // levels: 5 plus 6 gives 11 columns.
        projection = CursorUtils.concatenate(super.getPROJECTION(), getPROJECTION());
        super.queryForDataFromUri(getEXTERNAL_CONTENT_URI(), projection, getSELECTION());
    }

    public void setCapturedLocation(Location location) {
        this.capturedLocation = location;
    }

    public void setDateTaken(long date) {
        this.dateTaken = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    protected void setDimensionFromUri() {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the image header, filling outHeight and outWidth without
        // loading pixels. Both are -1 when the file cannot be decoded.
        BitmapFactory.decodeFile(localDataUri.getPath(), bmpFactoryOptions);

        height= bmpFactoryOptions.outHeight;
        width = bmpFactoryOptions.outWidth;

    }


    public void setHeight(long height) {
        this.height = height;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    @Override
    public boolean shouldDownloadData() {
        return  false;
    }

    @Override
    public boolean shouldDownloadThumbnail() {
        return false;
    }

    @Override
    public boolean shouldForceDownloadData() {
        return false;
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
        // As for a plain file, the image data is marked for upload, and the JSON carries only
        // metadata.
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        // Add content height to json
        if (height != -1) {
            // Minus one means unknown and is omitted. A default-constructed item still holds 0,
            // which is written.
            try {
                result.put("media_height_pixels", height);

            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // Add content width to json
        if (width != -1) {
            try {
                result.put("media_width_pixels", width);

            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // Add content media date taken to json
        if (dateTaken != 0 && dateTaken != -1) {
            // dateTaken is skipped both at 0 and at -1, because the empty-query path sets -1 and
            // an unset field stays 0.
            try {
                result.put("media_date_taken", dateTaken);

            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // Add content orientation to json
        if (orientation != -1) {
            try {
                result.put("media_orientation_degrees", orientation);

            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // Add content location to json
        if (capturedLocation != null) {
            // A coordinate of exactly 0 counts as missing, so a point on the equator or the prime
            // meridian loses that coordinate in the JSON.
            if (capturedLocation.getLatitude() != 0) {
                try {
                    result.put("file_captured_latitude", capturedLocation.getLatitude());

                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }
            if (capturedLocation.getLongitude() != 0) {
                try {
                    result.put("file_captured_longitude", capturedLocation.getLongitude());

                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }

        return result;
    }
}
