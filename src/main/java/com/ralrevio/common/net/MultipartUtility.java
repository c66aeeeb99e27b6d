/*
 * Streams a multipart/form-data body onto a caller's DataOutputStream. Each add call writes one
 * part as a boundary line, headers, a blank line and the content, and finish writes the closing
 * boundary. Parts go out in call order and nothing is buffered here, so finish must come last and
 * only once. finish flushes the stream but leaves it open for the caller.
 */
package com.ralrevio.common.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a multipart/form-data body (RFC 7578) to a connection's output stream. The boundary must
 * be the one given in the request's Content-Type header. finish() ends the body.
 */
public class MultipartUtility {

    private static final String CRLF = "\r\n";

    /**
     * Told the percentage of a file part written so far.
     */
    public interface UploadListener {
        void onFileUploadProgress(int percent);
    }

    @NonNull
    private final DataOutputStream mOut;

    @NonNull
    private final String mBoundary;

    @Nullable
    private UploadListener mUploadListener;

    public MultipartUtility(@NonNull DataOutputStream out, @NonNull String boundary) {
        mOut = out;
        mBoundary = boundary;
    }

    public void setUploadListener(@Nullable UploadListener uploadListener) {
        mUploadListener = uploadListener;
    }

    /**
     * Adds a text field.
     */
    public void addStringBody(@NonNull String name, @NonNull String value) throws IOException {
        write("--" + mBoundary + CRLF);
        // name and value are written as given, with no quoting or escaping, in UTF-8 through
        // write, matching the charset declared below.
        write("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF);
        write("Content-Type: text/plain; charset=UTF-8" + CRLF);
        write(CRLF);
        write(value);
        write(CRLF);
    }

    /**
     * Adds a file field, sent as application/octet-stream under the file's name.
     */
    public void addFileBody(@NonNull String name, @NonNull File file) throws IOException {
        write("--" + mBoundary + CRLF);
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + CRLF);
        write("Content-Type: application/octet-stream" + CRLF);
        write("Content-Transfer-Encoding: binary" + CRLF);
        write(CRLF);

        // File.length gives 0 for a missing file; the FileInputStream below then throws, after
        // this part's headers are already on the stream.
        long total = file.length();
        long written = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[4096];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                mOut.write(buffer, 0, n);
                written += n;
                if (mUploadListener != null && total > 0) {
                    // The product is a long, so large files do not overflow; e.g. a 10000-byte
                    // file read in 4096-byte chunks reports 40, 81 and then 100.
                    int percent = (int) (100 * written / total);
                    // A listener hears each percentage at most once and may miss some when one
                    // chunk spans several percent; an empty file, with total 0, reports nothing.
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        mUploadListener.onFileUploadProgress(percent);
                    }
                }
            }
        }
        // Ends the content; the next part's boundary line or finish follows this CRLF.
        write(CRLF);
    }

    /**
     * Writes the closing boundary and flushes.
     */
    public void finish() throws IOException {
        write("--" + mBoundary + "--" + CRLF);
        mOut.flush();
    }

    private void write(@NonNull String str) throws IOException {
        mOut.write(str.getBytes(StandardCharsets.UTF_8));
    }
}
