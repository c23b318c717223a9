/*
 * Describes a file attached to a chat message, built either from a local Uri or from received
 * JSON. The Uri constructor fixes the order of steps: normalise the Uri, derive the extension and
 * mime type, and query the media store through the overridable hooks getEXTERNAL_CONTENT_URI,
 * getPROJECTION, getSELECTION and handleQuray. It then falls back to the file on disk for size and
 * name. Subclasses change those hooks to read extra columns; because the constructor calls them,
 * an override runs before the subclass's own constructor body. toJson and initFromJson share the
 * same key names, so a message can be sent and rebuilt.
 */
package com.ixroto.kandy.core.services.chat.model.messages;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.chat.model.KandyTransferProgress;
import com.ixroto.kandy.port.files.KandyFileSystem;
import com.ixroto.kandy.utils.CursorUtils;
import com.ixroto.kandy.utils.UUIDUtils;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @brief This class represents Kandy Chat File support for message
 *
 */
public class KandyFileMessageData extends KandyBaseMessageData implements IKandyFileItem{
    //======================= CONSTANTS =======================//
    private static final String TAG = KandyFileMessageData.class.getSimpleName();

    //======================= VARIABLES =======================//
    protected UUID serverDataUUID;
    /**
     * Byte count. Zero means unknown, and toJson then leaves out file_length_bytes.
     */
    protected long mediaSize;
    protected String title;
    protected String extension;
    /**
     * Media store times as read from the cursor or the JSON. toJson treats 0 as unset.
     */
    protected long dateAdded;
    protected long dateModified;
    /**
     * Display name, taken from DISPLAY_NAME, else from the file name on disk, else from the server
     * UUID string.
     */
    protected String filename;
    protected Uri localDataUri;
    /**
     * Set here only through its setter; the image subclass fills it from the DATA column.
     */
    protected Uri localThumbnailUri;
    protected KandyTransferProgress transferProgress;
    /**
     * Holds the cursor from the last query, between queryForDataFromUri and the close in the
     * constructor.
     */
    private Cursor mCursor;

    //======================= CONSTRUCTORS =======================//
    /**
     * Default class constructor
     */
    public KandyFileMessageData() {
        super();
        // Gives each instance a fresh random server UUID, which initFromJson replaces when
        // content_uuid is present.
        init();
    }

    /**
     * Convenience class constructor
     * @param text
     * @param mediaUri External uri for media
     * @throws KandyIllegalArgumentException
     */
    public KandyFileMessageData(String text, Uri mediaUri) throws KandyIllegalArgumentException {
        super(text);

        // Check param
        if (mediaUri == null) throw new KandyIllegalArgumentException("Invalid uri");

        // Init
        init();

        // The raw Uri is stored first because normalizeUri reads this field rather than a
        // parameter.
        localDataUri = mediaUri;

        // Normalize uri
        localDataUri = normalizeUri();

        // Set mime type
        setMimeTypeFromUri();

        // Extract more data
        queryForDataFromUri(getEXTERNAL_CONTENT_URI(), getPROJECTION(), getSELECTION());
        if (mCursor != null) {
            // handleQuray has already copied what it needs into fields, so the cursor can be
            // closed at once.
            mCursor.close(); // cursor not more needed
        }
        // A file the media store does not know leaves mediaSize at 0. File.length then reads the
        // size from disk, and gives 0 again if the path does not exist.
        if (mediaSize == 0) {
            KandyLog.d(TAG, " File not from DB will create new File and then will get media size ");
              mediaSize = new File(localDataUri.getPath()).length();
        }

        /// Check for file name
        if (filename == null) {
            KandyLog.d(TAG, " File not from DB will create new File and then will get name");
            // No name in db
            File f = new File(localDataUri.getPath());

            String name = f.getName();
            // An empty name, as for a path that ends in a separator, falls back to the random
            // server UUID string, so the item still gets a display name.
            if (name == null || TextUtils.isEmpty(name)) {
                filename = serverDataUUID.toString();
            } else {
                filename = f.getName();
            }

        }
    }

    /**
     * Initiate class data
     */
    private void init() {
        // Random file UUID
        serverDataUUID = UUIDUtils.generate();
        // Each instance starts with its own progress object, which setTransferProgress can
        // replace.
        transferProgress = new KandyTransferProgress();
    }

    //======================= GET/SET =======================//

    @Override
    public long getDateAdded() {
        return dateAdded;
    }

    @Override
    public long getDateModified() {
        return dateModified;
    }

    @Override
    public String getDisplayName() {
        return filename;
    }

    @Override
    protected Uri getEXTERNAL_CONTENT_URI() {
        // The Files table covers all media kinds, so a plain document can still be matched by its
        // path.
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    public String getFileExtension() {
        return extension;
    }

    @Override
    public Uri getLocalDataUri() {
        return localDataUri;
    }

    @Override
    public Uri getLocalThumbnailUri() {
        return localThumbnailUri;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.FILE;
    }

    @Override
    public long getMediaSize() {
        return mediaSize;
    }

    @Override
    protected String[] getPROJECTION() {
        // Only these five columns are read back in handleQuray. A subclass that adds columns must
        // still include them, as the image class does by joining both lists.
        return new String[]{
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.TITLE,
        };
    }

    @Override
    protected String getSELECTION() {
        // The single argument is the decoded path of localDataUri, matched against the DATA
        // column.
        return MediaStore.MediaColumns.DATA + "=?";
    }

    @Override
    public UUID getServerUUID() {
        return serverDataUUID;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public KandyTransferProgress getTransferProgress() {
        return transferProgress;
    }

    @Override
    protected void handleQuray(Cursor cursor) {
        // Sanity
        if (cursor == null || cursor.getCount() < 1) return;
        // Move to start
        cursor.moveToFirst();


        // Every row overwrites the same fields, so if several rows share the path, the last one
        // wins. DISPLAY_NAME replaces filename only when non-null, while the other columns are
        // taken as returned.
        do {
            // Add date
            dateAdded = CursorUtils.getLong(cursor, MediaStore.MediaColumns.DATE_ADDED);

            // Modified date
            dateModified = CursorUtils.getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED);

            // Get filename
            String name = CursorUtils.getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME);
            if (name != null) filename = name;

            // Get size
            mediaSize = CursorUtils.getLong(cursor, MediaStore.MediaColumns.SIZE);

            title = CursorUtils.getString(cursor, MediaStore.MediaColumns.TITLE);
        } while (cursor.moveToNext());

    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        super.initFromJson(jsonObject);
        // Get content uuid
        try {
            // Each key has its own try, so a missing or malformed key only logs and keeps the
            // earlier value. For example, JSON without content_uuid keeps the random UUID from
            // init.
            serverDataUUID = UUIDUtils.fromString(jsonObject.getString("content_uuid"));

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        // Get file extension
        try {
            extension = jsonObject.getString("file_extension");

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        // Get file length
        try {
            mediaSize = jsonObject.getLong("file_length_bytes");

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        // Get file media date added
        try {
            dateAdded = jsonObject.getLong("media_date_added");

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        // Get file media date modified
        try {
            dateModified = jsonObject.getLong("media_date_modified");

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
        // Get content name
        try {
            filename = jsonObject.getString("content_name");

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }


    }

    /**
     * Normalize the uri to new one
     * @return normalized uri
     */
    protected Uri normalizeUri() {
        // The result replaces localDataUri in the constructor. Every later step depends on it,
        // including the mime lookup, the query's path argument and the disk fallbacks.
        return KandyFileSystem.getRealPathFromURI(localDataUri);
    }

    /**
     * Extract some data from given uri
     * @param uri
     * @param projection
     * @param selection
     */
    protected void queryForDataFromUri(Uri uri, String[] projection, String selection) {
        // Query for media values
        mCursor = Kandy.getApplicationContext().getContentResolver().query(uri, projection,
                selection, (selection != null) ? new String[]{(localDataUri.getPath())} : null, null);
        // Let the sub class handle this
        handleQuray(mCursor);

    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDisplayName(String displayName) {
        this.filename = displayName;
    }

    public void setLocalDataUri(Uri fileUri) {
        this.localDataUri = fileUri;
    }

    public void setLocalThumbnailUri(Uri fileUri) {
        this.localThumbnailUri = fileUri;
    }

    public void setMediaSize(long size) {
        this.mediaSize = size;
    }

    /**
     * Set the mimetype for this media data uri.
     */
    protected void setMimeTypeFromUri(){
        // Get extension using mime type
        extension = MimeTypeMap.getFileExtensionFromUrl(localDataUri.toString());

        if (extension == null || TextUtils.isEmpty(extension)) {
            // Try some other way
            int dotPos = localDataUri.toString().lastIndexOf(".");

            if (dotPos != -1) {
                extension = localDataUri.toString().substring(dotPos+1);
            }
        }

        // The mime type comes only from the extension; the file content is never inspected.
        if (extension != null) mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // With no known mime type, construction is aborted by the unchecked
        // IllegalArgumentException, not by the declared KandyIllegalArgumentException.
        if (mimeType == null) throw new IllegalArgumentException("Unsupported media file");
    }

    @Override
    public void setServerUUID(UUID serverDataUri) {
        this.serverDataUUID = serverDataUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransferProgress(KandyTransferProgress progress) {
        transferProgress = progress;
    }

    @Override
    public boolean shouldDownloadData() {
        return false;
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
        // This is the only transfer flag that is true for a file: the data is marked for upload,
        // while the JSON below carries only metadata.
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();

        // Add content uuid to json
        if (serverDataUUID != null) {
            try {
                // The UUID object is stored as is. initFromJson reads it back as a string through
                // UUIDUtils.fromString.
                result.put("content_uuid", serverDataUUID);

            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // Add file extension to json
        if (extension != null) {
            try {
                result.put("file_extension", extension);

            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        // Add file length data to json
        if (mediaSize != 0) {
            try {
                result.put("file_length_bytes", mediaSize);

            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // Add media date added
        if (dateAdded != 0) {
            try {
                result.put("media_date_added", dateAdded);

            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // Add media date modified
        if (dateModified != 0) {
            try {
                result.put("media_date_modified", dateModified);

            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // Add file content name
        if (filename != null) {
            try {
                // filename is always set by the Uri constructor, so items built from a Uri always
                // carry content_name.
                result.put("content_name", filename);

            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        return  result;
    }
}
