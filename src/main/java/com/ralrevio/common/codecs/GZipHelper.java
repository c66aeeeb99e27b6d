/*
 * Compresses and expands whole byte arrays in memory with the JDK GZIP streams, with no files
 * involved. The two-argument compress wraps the throwing one for callers that want a fallback
 * value instead of an exception, and decompress reverses compress.
 */
package com.ralrevio.common.codecs;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP (RFC 1952) compression of whole byte arrays.
 */
public class GZipHelper {

    @NonNull
    public static byte[] compress(@NonNull byte[] data) throws IOException {
        // The capacity is only a first guess, since the stream grows as needed; the floor of 32
        // keeps an empty input from starting at zero.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(32, data.length / 2));
        // Closing the GZIP stream at the end of the try block writes the remaining deflate data
        // and the trailer, so bos is read only after it.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bos)) {
            gzip.write(data);
        }
        return bos.toByteArray();
    }

    /**
     * @return the GZIP form of data, or valueOnError when compressing fails
     */
    public static byte[] compress(@NonNull byte[] data, byte[] valueOnError) {
        try {
            return compress(data);
        } catch (IOException e) {
            return valueOnError;
        }
    }

    /**
     * @throws IOException if data is not GZIP data or is cut short
     */
    @NonNull
    public static byte[] decompress(@NonNull byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length * 2);
        // An empty or headerless array already fails here, because the constructor reads the GZIP
        // header at once.
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at the end of the GZIP data; everything before it is appended
            // in chunks of up to 4096 bytes.
            while ((n = gzip.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
        }
        return bos.toByteArray();
    }
}
