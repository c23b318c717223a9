package com.tortanor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store for a run (Robolectric has none): the video files the test adds, read
 * through the video table the app queries (all of them, one by its id, or one by its file path).
 */
public final class DeviceMedia extends ContentProvider {
    private final List<File> videos = new ArrayList<File>();

    /** Registers the provider for the run and returns it. */
    public static DeviceMedia setUp() {
        return Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** Adds a video file, as the media scanner does; returns its content Uri. */
    public Uri add(File video) {
        videos.add(video);
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        for (int i = videos.size(); i >= 1; i--) {
            File file = videos.get(i - 1);
            if (id != null && !id.equals(String.valueOf(i)) || selection != null && !file.getPath().equals(args[0])) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.MediaColumns._ID: row[c] = i; break;
                    case MediaStore.MediaColumns.DATA: row[c] = file.getPath(); break;
                    case MediaStore.MediaColumns.SIZE: row[c] = file.length(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME:
                    case MediaStore.MediaColumns.TITLE: row[c] = file.getName(); break;
                    case MediaStore.MediaColumns.DATE_ADDED:
                    case MediaStore.MediaColumns.DATE_MODIFIED: row[c] = file.lastModified() / 1000; break;
                    default: row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
