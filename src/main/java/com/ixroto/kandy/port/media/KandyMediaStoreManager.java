/*
 * A lazily created singleton that turns image and video Uris into Bitmaps. A full image is read
 * through the content resolver, and a thumbnail is decoded from the file path that
 * KandyFileSystem.getRealPathFromURI resolves. Failures while reading a full image are logged and
 * give null.
 */
package com.ixroto.kandy.port.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.port.files.KandyFileSystem;

import java.io.FileNotFoundException;
import java.io.IOException;

public class KandyMediaStoreManager implements IKandyMediaStore {

    private static KandyMediaStoreManager mInstance = null;
    private static final String TAG = KandyMediaStoreManager.class.getSimpleName();

    private KandyMediaStoreManager() {
    }

    public static KandyMediaStoreManager getInstance() {

        if (mInstance == null) {
            mInstance = new KandyMediaStoreManager();
        }
        return mInstance;
    }

    /**
     * Both thumbnail methods pass their Uri through here and then read getPath() of the result, so
     * the resolved Uri must carry a file path.
     */
    private Uri normalize(Uri path) {

        path = KandyFileSystem.getRealPathFromURI(path);
        return path;
    }

    /**
     * Either exception is logged under the prefix getContactImage and leaves ret null, so callers
     * must handle a null Bitmap.
     */
    public Bitmap getImageFromDbByUri(Uri imageUri) {

        Bitmap ret = null;
        try {
            ret = MediaStore.Images.Media.getBitmap(Kandy.getApplicationContext().getContentResolver(), imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getContactImage:  " + e.getLocalizedMessage(), e);
        } catch (IOException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getContactImage:  " + e.getLocalizedMessage(), e);
        }

        return ret;
    }

    @Override
    public Bitmap getImageThumbnail(Uri imageUri) {

        imageUri = normalize(imageUri);
        Bitmap bm = BitmapFactory.decodeFile(imageUri.getPath());
        // Produces a 100 by 100 thumbnail. OPTIONS_RECYCLE_INPUT recycles the decoded full-size
        // bitmap, so bm must not be used afterwards.
        return ThumbnailUtils.extractThumbnail(bm, 100, 100,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    @Override
    public Bitmap getVideoThumbnail(Uri videoUri) {

        videoUri = normalize(videoUri);
        return ThumbnailUtils.createVideoThumbnail(videoUri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
