/*
 * Decodes a device's file listing. The packets of the answer are wrapped as BFileInfosPart. Once
 * the blob is complete, decodeFileInfos parses its payload into BoltFileInfo entries. md5 computes
 * the digest of a local file, and toHex gives it the same lower-case hex form used for the MD5 of
 * each entry, so the two strings can be compared directly.
 */
package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltFile.BoltFileInfo;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacketWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The answer to a file-info query: a blob (FILE_INFOS packets ended by FILE_INFOS_LAST) under the
 * query's request id. Its payload is the format (0), the count as uint16, then each entry: flags
 * as uint8 (bit 0 file, bit 1 MD5 present, bit 2 CRC32 present), the path (NUL terminated), the
 * update time as uint32 seconds, the size as uint64 (bytes for a file, children for a folder),
 * then the MD5 as 16 bytes and the CRC32 as uint32 when present.
 */
public class BFileInfosCodec {

    private static final String TAG = "BFileInfosCodec";

    /**
     * These are bit masks for the flags byte of each entry. For example, flags 0x05 mark a file
     * that has a CRC32 but no MD5.
     */
    private static final int FLAG_FILE = 0x01;
    private static final int FLAG_MD5 = 0x02;
    private static final int FLAG_CRC32 = 0x04;

    /** One packet of a file infos blob; every IBlobPacket call goes to the decoded packet. */
    public static class BFileInfosPart extends BFilePacket implements IBlobPacketWrapper {

        private final IBlobPacket blobPacket;

        BFileInfosPart(IBlobPacket blobPacket) {
            super(223);
            this.blobPacket = blobPacket;
        }

        @Override
        public IBlobPacket getBlobPacket() {
            return blobPacket;
        }

        @Override
        public String toString() {
            return "BFileInfosCodec.BFileInfosPart [" + blobPacket + "]";
        }
    }

    /**
     * @return the packet, or null when it cannot be decoded
     */
    public static BFileInfosPart decodeFileInfosPart(Decoder decoder, boolean last) {
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, last, TAG, "decodeFileInfosPart");
        return blobPacket != null ? new BFileInfosPart(blobPacket) : null;
    }

    /**
     * @return the entries, or null when the payload does not decode
     */
    public static Collection<BoltFileInfo> decodeFileInfos(IBlob blob) {
        try {
            Decoder decoder = new Decoder(blob.getData());
            // The format field comes first. Any exception from here on ends in the catch and gives
            // null, so a truncated blob never yields a partial list.
            decoder.format(0);
            int count = decoder.uint16();
            // A count of 0 gives an empty list, not null.
            List<BoltFileInfo> infos = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                int flags = decoder.uint8();
                String path = decoder.stringWithNull();
                // Seconds are turned into milliseconds, so 1000 on the wire gives 1,000,000 ms.
                TimeInstant updateTime = TimeInstant.fromMs(decoder.uint32() * 1000);
                long size = decoder.uint64();
                // Optional fields are read only when their flag is set, and always MD5 before
                // CRC32. Reading an absent field, or reading them in the other order, would
                // misread every entry after this one.
                String md5 = (flags & FLAG_MD5) != 0 ? toHex(decoder.bytes(16)) : null;
                Long crc32 = (flags & FLAG_CRC32) != 0 ? decoder.uint32() : null;
                infos.add(new BFileGetInfosCodec.BoltFileInfoImplem(path, (flags & FLAG_FILE) != 0, updateTime, md5,
                        crc32, size));
            }
            return infos;
        } catch (Exception e) {
            Log.e(TAG, "decodeFileInfos Exception", e);
            return null;
        }
    }

    /**
     * @return the file's MD5 as 32 lower-case hex digits, or null when it cannot be read
     */
    public static String md5(File file) {
        // try-with-resources closes the stream on success and on every exception.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of file, which ends the loop. The file is hashed in pieces of
            // at most 8192 bytes, so memory use does not grow with the file size.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            // The 16-byte digest becomes 32 hex characters.
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, "md5", file, e);
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift sign-extends a negative byte, so the mask keeps only the high nibble. For
            // example, byte 0xAB (-85) gives the digits a and b. forDigit with radix 16 returns
            // lower-case letters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
