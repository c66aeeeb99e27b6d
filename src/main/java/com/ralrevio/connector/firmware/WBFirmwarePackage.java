/*
 * Opens a firmware package file and builds the images for one slot from its Intel HEX entries.
 * fromFile reads each entry's text through readImage. parseIntelHex then collects every data byte
 * by absolute address and lays the bytes out in one contiguous image that starts at the lowest
 * address. Any parse problem surfaces as IllegalArgumentException, and fromFile turns it into a
 * null result, as it does with I/O errors.
 */
package com.ralrevio.connector.firmware;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A firmware package (.wffirmware) for a device with two firmware slots: a ZIP archive holding an
 * image for each slot, plain and/or encrypted, each in Intel HEX:
 * <pre>
 *   A.hex  A.enc.hex   images for slot A
 *   B.hex  B.enc.hex   images for slot B
 * </pre>
 * The image of a slot runs from its lowest to its highest address, gaps filled with 0xFF.
 */
public class WBFirmwarePackage {

    private static final String TAG = "WBFirmwarePackage";

    private final WBFirmware mPlain;

    private final WBFirmware mEncrypted;

    private WBFirmwarePackage(WBFirmware plain, WBFirmware encrypted) {
        mPlain = plain;
        mEncrypted = encrypted;
    }

    /**
     * Reads the images for one slot from a package file.
     *
     * @param sideA true for slot A, false for slot B
     * @return the package, or null if the file cannot be read or has no valid image for the slot.
     */
    @Nullable
    public static WBFirmwarePackage fromFile(@NonNull File file, boolean sideA) {
        final String side = sideA ? "A" : "B";
        // try-with-resources closes the archive on every path, including the null returns.
        try (ZipFile zip = new ZipFile(file)) {
            final WBFirmware plain = readImage(zip, side + ".hex", false);
            // Both entries are optional; a package needs only one of them for the slot.
            final WBFirmware encrypted = readImage(zip, side + ".enc.hex", true);
            if (plain == null && encrypted == null) {
                Log.e(TAG, "fromFile no image for side", side, file);
                return null;
            }
            return new WBFirmwarePackage(plain, encrypted);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "fromFile FAILED", file, e);
            return null;
        }
    }

    /**
     * @return the encrypted image, or null if the package has none.
     */
    @Nullable
    public WBFirmware getFirmwareEncrypted() {
        return mEncrypted;
    }

    /**
     * @return the plain image, or null if the package has none.
     */
    @Nullable
    public WBFirmware getFirmwarePlain() {
        return mPlain;
    }

    @Nullable
    private static WBFirmware readImage(ZipFile zip, String name, boolean encrypted) throws IOException {
        // The entry name must match exactly, with no folder prefix.
        final ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = zip.getInputStream(entry)) {
            final byte[] buffer = new byte[8192];
            int n;
            // The whole entry is read into memory before parsing starts.
            while ((n = in.read(buffer)) >= 0) {
                bytes.write(buffer, 0, n);
            }
        }
        // A byte outside ASCII decodes to a replacement character, which then fails the record
        // checks or the hex parsing.
        return parseIntelHex(new String(bytes.toByteArray(), StandardCharsets.US_ASCII), encrypted);
    }

    /**
     * Parses an Intel HEX text (records 00 data, 01 end of file, 02 extended segment address,
     * 04 extended linear address).
     *
     * @throws IllegalArgumentException if a record is malformed or its checksum is wrong.
     */
    @NonNull
    static WBFirmware parseIntelHex(@NonNull String hex, boolean encrypted) {
        // Keyed and sorted by absolute address, so firstKey and lastKey give the image's range; a
        // byte given twice keeps the later record's value.
        final TreeMap<Long, Byte> memory = new TreeMap<>();
        // The upper part of the address, set by the last 02 or 04 record; it is 0 until one
        // appears.
        long upperAddress = 0;
        boolean ended = false;

        // Splitting on LF with an optional CR before it accepts both line-end styles; blank lines
        // are skipped.
        for (String rawLine : hex.split("\\r?\\n")) {
            final String line = rawLine.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (ended) {
                // Only blank lines may follow the end-of-file record.
                throw new IllegalArgumentException("record after end of file");
            }
            // The shortest record is a colon and ten hex digits (count, two address bytes, type
            // and checksum), and the digits after the colon must pair up into bytes.
            if (line.charAt(0) != ':' || line.length() < 11 || (line.length() - 1) % 2 != 0) {
                throw new IllegalArgumentException("bad record " + line);
            }
            final byte[] record = new byte[(line.length() - 1) / 2];
            for (int i = 0; i < record.length; i++) {
                record[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
            }
            final int count = record[0] & 0xFF;
            // The length must agree with the count: the count of data bytes plus the five fixed
            // bytes.
            if (record.length != count + 5) {
                throw new IllegalArgumentException("bad record length " + line);
            }
            int sum = 0;
            for (byte b : record) {
                sum += b & 0xFF;
            }
            // All bytes, checksum included, must sum to 0 modulo 256; e.g. the end record
            // :00000001FF sums 0x00+0x00+0x00+0x01+0xFF = 0x100.
            if ((sum & 0xFF) != 0) {
                throw new IllegalArgumentException("bad checksum " + line);
            }
            final int offset = ((record[1] & 0xFF) << 8) | (record[2] & 0xFF);
            final int type = record[3] & 0xFF;
            switch (type) {
                case 0x00:
                    for (int i = 0; i < count; i++) {
                        // Each data byte lands at the upper address plus the record's 16-bit
                        // offset plus its position in the record.
                        memory.put(upperAddress + offset + i, record[4 + i]);
                    }
                    break;
                case 0x01:
                    ended = true;
                    break;
                case 0x02:
                    // The segment base is the value times 16, e.g. 0x1000 gives 0x10000.
                    upperAddress = (long) (((record[4] & 0xFF) << 8) | (record[5] & 0xFF)) << 4;
                    break;
                case 0x04:
                    // The linear base is the value shifted left 16 bits, e.g. 0x0800 gives
                    // 0x08000000.
                    upperAddress = (long) (((record[4] & 0xFF) << 8) | (record[5] & 0xFF)) << 16;
                    break;
                default:
                    // Start address records (03, 05) say where to run, not what to flash.
                    break;
            }
        }

        if (memory.isEmpty()) {
            throw new IllegalArgumentException("no data records");
        }

        final long base = memory.firstKey();
        final long size = memory.lastKey() - base + 1;
        // Gaps are filled with 0xFF: bytes at 0x100, 0x101 and 0x110 give a 17-byte image in which
        // 14 bytes are filled.
        final byte[] image = new byte[(int) size];
        java.util.Arrays.fill(image, (byte) 0xFF);
        for (Map.Entry<Long, Byte> e : memory.entrySet()) {
            image[(int) (e.getKey() - base)] = e.getValue();
        }
        // The lowest address that holds data becomes the image's base address.
        return new WBFirmware(base, image, encrypted);
    }
}
