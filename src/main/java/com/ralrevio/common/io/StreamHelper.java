/*
 * Moves bytes between streams and files, with copy as the one loop all transfers share. fromStream
 * drains a stream into a UTF-8 string and always closes it, and writeFile sends a file to an
 * output stream the caller still owns. Failures are logged and turned into null or false rather
 * than thrown, except in copy, which throws so its callers can choose.
 */
package com.ralrevio.common.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers for network and file transfers.
 */
public class StreamHelper {

    private static final String TAG = "StreamHelper";

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     *
     * @return the text, or null when the stream is null or reading fails
     */
    @Nullable
    public static String fromStream(@Nullable InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(inputStream, bos);
            // The bytes are decoded only once all are read, so a multi-byte UTF-8 character split
            // across two reads is not broken.
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "fromStream IOException", e);
            return null;
        } finally {
            // Runs on success, on IOException and on any other exception, so the caller never has
            // to close the stream.
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "fromStream close IOException", e);
            }
        }
    }

    /**
     * Writes the content of file to outputStream and flushes it; the stream stays open.
     *
     * @return true on success
     */
    public static boolean writeFile(@NonNull File file, @NonNull OutputStream outputStream) {
        try (FileInputStream fis = new FileInputStream(file)) {
            copy(fis, outputStream);
            // Flushed so buffered bytes reach the stream, but not closed: outputStream belongs to
            // the caller, and only fis is closed by the try block.
            outputStream.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeFile IOException", file, e);
            return false;
        }
    }

    /**
     * Copies in to out until the end of in.
     *
     * @return the bytes copied
     */
    static long copy(@NonNull InputStream in, @NonNull OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        // A read of fewer than 8192 bytes is not the end; only -1 is, so partial reads are written
        // and the loop goes on. Neither stream is flushed or closed here.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            // A long, so counts past 2 GB do not overflow.
            total += n;
        }
        return total;
    }
}
