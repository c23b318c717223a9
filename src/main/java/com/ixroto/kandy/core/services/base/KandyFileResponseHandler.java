/*
 * Streams a download response body into a given file and reports progress, cancellation, failure
 * or success to a KandyResponseProgressListener. The entry point is parseResponse(InputStream,
 * long), and the JSON variant throws. One KandyTransferProgress object is reused and changed for
 * every update, so a listener that keeps the reference sees later values. On success the listener
 * gets a Uri for the file. After cancellation, or after an I/O error once the file was opened, it
 * attempts to delete the partial file.
 */
package com.ixroto.kandy.core.services.base;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.chat.model.KandyTransferProgress;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class KandyFileResponseHandler extends KandyResponseHandler{

    private final static String TAG = KandyFileResponseHandler.class.getSimpleName();

    /**
     * A single instance is shared across all progress callbacks of this download.
     */
    private KandyTransferProgress mTransferProgress;

    /**
     * Held with its own type so progress callbacks can be made without casting the base listener.
     * It must not be null, since every path calls it.
     */
    private KandyResponseProgressListener mListener;

    private File mFile;

    /**
     * Each read pulls at most 1024 bytes, so the interrupt check and progress math run per chunk
     * of that size or smaller.
     */
    private final static int BUFFER_SIZE = 1024;

    public KandyFileResponseHandler(KandyResponseProgressListener listener, File file) {
        super(listener);
        mFile = file;
        mListener = listener;

        mTransferProgress = new KandyTransferProgress();
    }

    @Override
    public void parseResponse(JSONObject result) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void parseResponse(InputStream input, long contentLength) {
        mTransferProgress.setByteExpected(contentLength);
        // lastProgress starts at -1, so the first chunk always fires an update, even when it
        // rounds to 0%.
        int byteDownloaded, progress, lastProgress = -1;
        long byteReadCounter = 0;
        byte buff[] = new byte[BUFFER_SIZE];
        FileOutputStream fos = null;
        Uri uri = null;
        try {
            fos = new FileOutputStream(mFile);

            // The loop ends when read returns -1 at end of stream.
            while ((byteDownloaded = input.read(buff)) > 0) {
                // Interruption is checked only after a read returns. A read that is blocked delays
                // cancellation, and the chunk just read is not written.
                if (Thread.currentThread().isInterrupted()){
                    KandyLog.d(TAG, "parseResponse:read: interrupted download thread was interrupted ");
                    input.close();
                    fos.flush();
                    fos.close();
                    mTransferProgress.setState(KandyTransferState.CANCELED);
                    // The CANCELED progress update is sent before the failure callback, so
                    // listeners see the state change first.
                    mListener.onProgressUpdate(mTransferProgress);

                    String deleteMessage;
                    if (mFile.delete()) {
                        deleteMessage = "File deleted successfully" ;
                    } else {
                        deleteMessage = "Failed to delete the file";
                    }

                    // Cancellation reports code 70001, and the message says whether the partial
                    // file was deleted.
                    mListener.onRequestFailed(70001, "Download canceled "+ deleteMessage);
                    return;
                }

                fos.write(buff, 0, byteDownloaded);

                byteReadCounter += byteDownloaded;
                // Truncates to a whole percent; for example, 1500 of 4096 bytes gives 36.6, which
                // becomes 36. The result lies in 0 to 100 only when contentLength is the true
                // positive size of the body.
                progress = (int) (((float) byteReadCounter / contentLength) * 100);

                // A callback fires only when the whole percent changes, so a large file gives at
                // most about 101 updates instead of one per chunk.
                if (lastProgress != progress) {
                    mTransferProgress.setState(KandyTransferState.IN_PROGRESS);
                    mTransferProgress.setByteTransfer(byteReadCounter);
                    mTransferProgress.setProgress(progress);
                    mListener.onProgressUpdate(mTransferProgress);
                }
                lastProgress = progress;
            }
            input.close();
            fos.flush();
            fos.close();
            // The Uri is built only after both streams are closed, so the listener receives a
            // complete file.
            uri = Uri.fromFile(mFile);
        } catch (FileNotFoundException e) {
            // The file could not be opened for writing, so nothing was created to delete; this
            // reports code 10000. It is caught before IOException because it is a subclass of it.
            e.printStackTrace();
            closeQuietly(input);
            mListener.onRequestFailed(10000, e.getMessage());
            return;
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(input);
            // A non-null stream means the file was opened, so the partial file is removed before
            // reporting 10001.
            if (fos != null) {
                closeQuietly(fos);
                mFile.delete();
            }
            mListener.onRequestFailed(10001, e.getMessage());
            return;
        }
        mListener.onRequestSucceded(uri);
    }

    /**
     * Swallows close errors so cleanup cannot replace the original failure being reported.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
