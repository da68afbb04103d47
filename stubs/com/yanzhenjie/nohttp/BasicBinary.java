// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): one file part of a multipart upload.
// Subclasses supply the bytes; this class streams them and reports progress to its OnUploadListener.
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public abstract class BasicBinary {
    private final String fileName;
    private final String mimeType;
    private int what;
    private OnUploadListener uploadListener;
    private volatile boolean canceled;

    protected BasicBinary(String fileName, String mimeType) {
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    /** Content type from the constructor, else guessed from the file name, else octet-stream. */
    public String getMimeType() {
        if (mimeType != null && mimeType.length() > 0) {
            return mimeType;
        }
        String guessed = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
        return guessed == null ? "application/octet-stream" : guessed;
    }

    public void setUploadListener(int what, OnUploadListener listener) {
        this.what = what;
        this.uploadListener = listener;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Length in bytes, or -1 when unknown before writing. */
    public abstract long getBinaryLength();

    /** Opens the data to send; may be called again when a request is redirected or retried. */
    protected abstract InputStream getInputStream() throws IOException;

    /**
     * Writes the whole part to the stream, telling the listener start, progress (whole percents),
     * then finish; an IOException is reported through onError and rethrown, a cancel through
     * onCancel.
     */
    public void writeTo(OutputStream out) throws IOException {
        if (uploadListener != null) {
            uploadListener.onStart(what);
        }
        long total = getBinaryLength();
        long written = 0;
        int lastProgress = 0;
        InputStream in = null;
        try {
            in = getInputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (canceled) {
                    if (uploadListener != null) {
                        uploadListener.onCancel(what);
                    }
                    throw new IOException("upload canceled");
                }
                out.write(buffer, 0, len);
                written += len;
                if (total > 0 && uploadListener != null) {
                    int progress = (int) (written * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        uploadListener.onProgress(what, progress);
                    }
                }
            }
            if (uploadListener != null) {
                if (lastProgress != 100) {
                    uploadListener.onProgress(what, 100);
                }
                uploadListener.onFinish(what);
            }
        } catch (IOException e) {
            if (!canceled && uploadListener != null) {
                uploadListener.onError(what, e);
            }
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
    }
}
