/*
 * Wraps a multipart body holding a single "file" part and hands every metadata and content call
 * straight to it. Only writeTo adds behaviour: it slips a counting FilterOutputStream between the
 * inner entity and the real stream. The counting stream turns bytes written into a whole
 * percentage of getContentLength and reports to the listener only when that percentage changes.
 * Before each write it checks the current thread's interrupt flag. If the flag is set, it reports
 * CANCELED and throws, so a caller cancels an upload by interrupting the uploading thread.
 */
package com.ixroto.kandy.communication;

import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.utils.KandyTransferDataCanceledException;
import com.ixroto.kandy.core.services.chat.model.KandyTransferProgress;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Multipart body with one part "file" holding the uploaded file. While it is written it reports
 * the progress to the listener, and it stops with KandyTransferDataCanceledException when its
 * thread has been interrupted (the transfer was canceled).
 */
public class ProgressiveEntity implements HttpEntity {

    private final HttpEntity mEntity;
    private final KandyUploadProgressListener mListener;
    /**
     * One progress object is reused and passed to the listener on every update, so a listener that
     * keeps it sees its values change on the next report.
     */
    private final KandyTransferProgress mProgress = new KandyTransferProgress();

    public ProgressiveEntity(File file, KandyUploadProgressListener listener) {
        // The multipart body is built once here, so length, type and content stay fixed for the
        // life of this entity.
        mEntity = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .addBinaryBody("file", file)
                .build();
        mListener = listener;
    }

    @Override
    public boolean isRepeatable() {
        return mEntity.isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return mEntity.isChunked();
    }

    @Override
    public long getContentLength() {
        return mEntity.getContentLength();
    }

    @Override
    public Header getContentType() {
        return mEntity.getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return mEntity.getContentEncoding();
    }

    @Override
    public InputStream getContent() throws IOException {
        return mEntity.getContent();
    }

    @Override
    public boolean isStreaming() {
        return mEntity.isStreaming();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void consumeContent() throws IOException {
        mEntity.consumeContent();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A negative value means the length is unknown; the progress formula below then reports 0
        // percent throughout.
        final long total = getContentLength();
        mProgress.setByteExpected(total);
        // Counters live in the anonymous stream, so each call to writeTo counts from zero and
        // starts with no last percentage.
        mEntity.writeTo(new FilterOutputStream(out) {
            private long mWritten;
            private int mLastProgress = -1;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // isInterrupted leaves the flag set, so the code above this upload can still see
                // the interruption after catching the exception.
                if (Thread.currentThread().isInterrupted()) {
                    mProgress.setState(KandyTransferState.CANCELED);
                    if (mListener != null) {
                        mListener.onProgressUpdate(mProgress);
                    }
                    throw new KandyTransferDataCanceledException("Upload canceled");
                }
                // Writes the whole slice to the wrapped stream in one call; the inherited
                // FilterOutputStream method would instead send it byte by byte.
                out.write(b, off, len);
                mWritten += len;
                // Multiplying before dividing keeps precision in long arithmetic; for example,
                // 1,000 of 2,000 bytes written gives 100,000 / 2,000 = 50.
                int progress = total > 0 ? (int) (mWritten * 100 / total) : 0;
                // mLastProgress only moves while a listener is set, and an unchanged percentage
                // sends no update, so tiny writes do not flood the listener.
                if (progress != mLastProgress && mListener != null) {
                    mLastProgress = progress;
                    mProgress.setState(KandyTransferState.IN_PROGRESS);
                    mProgress.setByteTransfer(mWritten);
                    mProgress.setProgress(progress);
                    mListener.onProgressUpdate(mProgress);
                }
            }

            @Override
            public void write(int b) throws IOException {
                // Single bytes go through the array path, so they are counted and also checked for
                // cancellation.
                write(new byte[]{(byte) b}, 0, 1);
            }
        });
    }
}
