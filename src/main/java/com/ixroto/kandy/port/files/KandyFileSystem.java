package com.ixroto.kandy.port.files;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Folders and files of the SDK under the application's storage.
 */
public class KandyFileSystem {

    private static final String TAG = KandyFileSystem.class.getSimpleName();

    private static final String THUMBNAILS_FOLDER = "thumbnails";

    private static KandyFileSystem sInstance = null;

    public static synchronized KandyFileSystem getInstance() {
        if (sInstance == null) {
            sInstance = new KandyFileSystem();
        }
        return sInstance;
    }

    private KandyFileSystem() {
    }

    /**
     * @param name relative folder, e.g. "Kandy/media"
     * @return the folder under the application's (external if present) files folder, created if needed
     */
    public File getDir(String name) {
        Context context = Kandy.getApplicationContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists() && !dir.mkdirs()) {
            KandyLog.w(TAG, "getDir: cannot create " + dir);
        }
        return dir;
    }

    /**
     * @return the file a "file" or media "content" Uri stands for
     */
    public File fileFromUri(Uri uri) {
        return new File(getRealPathFromURI(uri).getPath());
    }

    /**
     * Creates the folders above the given file.
     */
    public void makeDirsInPath(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            KandyLog.w(TAG, "makeDirsInPath: cannot create " + parent);
        }
    }

    /**
     * @return a "file" Uri for a media "content" Uri (read from its DATA column); other Uris as given
     */
    public static Uri getRealPathFromURI(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri;
        }
        Cursor cursor = null;
        try {
            cursor = Kandy.getApplicationContext().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                if (path != null) {
                    return Uri.fromFile(new File(path));
                }
            }
        } catch (RuntimeException e) {
            KandyLog.w(TAG, "getRealPathFromURI: " + uri + ": " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * Writes the bytes into the file at the path, creating its folders.
     *
     * @return the "file" Uri of the written file
     */
    public static Uri saveFile(String path, byte[] data) throws IOException {
        File file = new File(path);
        getInstance().makeDirsInPath(file);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    /**
     * @return root/subFolder/fileName
     */
    public static String createDefaultUploadPath(String root, String subFolder, String fileName) {
        return new File(new File(root, subFolder), fileName).getPath();
    }

    /**
     * @return root/subFolder/type/fileName, or root/subFolder/type/thumbnails/fileName for a thumbnail
     */
    public static File createDefaultDownloadPath(String root, String subFolder, String type, boolean isThumbnail, String fileName) {
        File dir = new File(new File(root, subFolder), type);
        if (isThumbnail) {
            dir = new File(dir, THUMBNAILS_FOLDER);
        }
        return new File(dir, fileName);
    }
}
