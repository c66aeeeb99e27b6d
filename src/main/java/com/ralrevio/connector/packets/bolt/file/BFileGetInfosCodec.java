/*
 * Builds and parses the request that asks for file information, wraps the standard blob response
 * to it, and creates per-path info records. A request is format 0, a flags0 byte, a flags1 byte,
 * the base folder as a null-terminated string and a maxDepth byte, followed by nameMatch,
 * nameContains, nameRegex and updatedAfter, each present only when its flags0 bit is set. The
 * encoder writes these fields and the decoder reads them in the same order, and both depend on
 * matching bit positions: flags0 bits 0 to 7 are include files, include folders, return MD5,
 * return zipped, then the four has-field bits; flags1 bit 0 is return CRC32.
 * BoltFileInfoImplem.fromFile reads a path from disk and fills a record, computing checksums only
 * for regular files when asked.
 */
package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.connector.capabilities.bolt.BoltFileQuery;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;

import java.io.File;
import java.util.List;

public class BFileGetInfosCodec {
    private static final String TAG = "BFileGetInfosCodec";

    // =============================================================================================
    // REQUEST
    // =============================================================================================

    public static List<byte[]> encodeGetFileInfosReqParts(int requestId, BoltFileQuery query, int maxPacketSize) {

        // Collects the fields in memory; the finished bytes become one blob split into packets.
        final Encoder encoder = new Encoder();

        // build data
        int flags0 = encodeFlags0(query);
        // Only bit 0 is used in the second flag byte.
        int flags1 = encodeFlags1(query);
        String baseFolderPath = query.getBaseFolderPath();
        int maxDepth = query.getMaxDepth();
        String nameMatch = query.getNameMatch();
        String nameContains = query.getNameContains();
        String nameRegex = query.getNameRegex();
        TimeInstant updatedAfter = query.getUpdatedAfter();

        // encode data
        encoder.format(0);
        // Both flag bytes come before any variable-length field so the decoder knows which
        // optional fields follow.
        encoder.uint8(flags0);
        encoder.uint8(flags1);
        encoder.stringWithNull(baseFolderPath);
        // Written as one byte, so the depth must fit in 0 to 255.
        encoder.uint8(maxDepth);
        // Each optional field is written only when non-null, the same test that sets its flags0
        // bit, keeping flags and payload in step.
        if (nameMatch != null) {
            encoder.stringWithNull(nameMatch);
        }
        if (nameContains != null) {
            encoder.stringWithNull(nameContains);
        }
        if (nameRegex != null) {
            encoder.stringWithNull(nameRegex);
        }
        if (updatedAfter != null) {
            // Time goes on the wire as 32-bit seconds, so finer precision is dropped.
            encoder.timeInstantSec32(updatedAfter);
        }

        // encode blob
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), requestId, 0, 1, 2, maxPacketSize);
    }

    /**
     * Any decoding failure, such as truncated bytes, is logged and turns into a null return, so
     * callers must check for null.
     */
    public static BoltFileQuery decodeGetFileInfosReq(byte[] requestBytes) {
        try {
            final Decoder decoder = new Decoder(requestBytes);

            // decode data

            decoder.format(0);

            // Flag bytes are read first because they decide which optional strings come next.
            int flags0 = decoder.uint8();
            boolean isIncludeFiles = decodeFlags0_isIncludeFiles(flags0);
            boolean isIncludeFolders = decodeFlags0_isIncludeFolders(flags0);
            boolean hasNameMatch = decodeFlags0_hasNameMatch(flags0);
            boolean hasNameContains = decodeFlags0_hasNameContains(flags0);
            boolean hasNameRegex = decodeFlags0_hasNameRegex(flags0);
            boolean hasUpdatedAfter = decodeFlags0_hasUpdatedAfter(flags0);
            boolean isReturnMd5 = decodeFlags0_isReturnMd5(flags0);
            boolean isReturnZipped = decodeFlags0_isReturnZipped(flags0);

            int flags1 = decoder.uint8();
            boolean isReturnCrc32 = decodeFlags1_isReturnCrc32(flags1);

            String baseFolderPath = decoder.stringWithNull();
            int maxDepth = decoder.uint8();

            // Built from the base folder and the two include bits; the optional fields follow in
            // the same order the encoder wrote them.
            BoltFileQuery query = new BoltFileQuery(baseFolderPath, isIncludeFiles, isIncludeFolders);
            query.maxDepth(maxDepth);
            if (hasNameMatch) {
                query.nameMatch(decoder.stringWithNull());
            }
            if (hasNameContains) {
                query.nameContains(decoder.stringWithNull());
            }
            if (hasNameRegex) {
                query.nameRegex(decoder.stringWithNull());
            }
            // Read last, matching its last place in the encoder.
            if (hasUpdatedAfter) {
                query.updatedAfter(decoder.timeInstantSec32());
            }

            if (isReturnMd5) {
                query.returnMd5();
            }

            // Zipped is set from the bit either way, while MD5 and CRC32 are only switched on when
            // their bits are set.
            query.returnZipped(isReturnZipped);

            if (isReturnCrc32) {
            	query.returnCrc32();
            }

            return query;
        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
        }
        return null;
    }

    // =============================================================================================
    // RESPONSE
    // =============================================================================================

    public static class BFileGetInfosRsp extends BFilePacket {
        /**
         * Holds the decoded standard blob response; the getters below read from it.
         */
        private final StdBlobRsp mStdBlobRsp;

        public BFileGetInfosRsp(StdBlobRsp stdBlobRsp) {
            super(222);
            mStdBlobRsp = stdBlobRsp;
        }

        public int getRequestId() {
            return mStdBlobRsp.getRequestId();
        }

        public int getBlobResultCode() {
            return mStdBlobRsp.getBlobResultCode();
        }

        @Override
        public String toString() {
            return "BFileGetInfosRsp [" + mStdBlobRsp + "]";
        }
    }

    /**
     * Returns null when the standard blob response cannot be decoded.
     */
    public static BFileGetInfosRsp decodeGetFileInfosRsp(Decoder decoder) {
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder);
        if (stdBlobRsp != null) {
            return new BFileGetInfosRsp(stdBlobRsp);
        }
        Log.e(TAG, "decodeGetFileInfosRsp decodeStdBlobRsp FAILED");
        return null;
    }

    // =========================================================================
    // packet encoding decoding
    // =========================================================================

    static int encodeFlags0(BoltFileQuery query) {
        int flags = 0;
        int idx = 0;
        // idx++ ties each flag's bit to its line order, so moving a line changes the wire format;
        // these positions must match the decodeFlags0 readers below.
        flags = Encode.bit(flags, idx++, query.isIncludeFiles());
        flags = Encode.bit(flags, idx++, query.isIncludeFolders());
        flags = Encode.bit(flags, idx++, query.isReturnMd5());
        flags = Encode.bit(flags, idx++, query.isReturnZipped());
        // The has-field bits follow null checks on the same getters used when writing the payload.
        flags = Encode.bit(flags, idx++, query.getNameMatch() != null);
        flags = Encode.bit(flags, idx++, query.getNameContains() != null);
        flags = Encode.bit(flags, idx++, query.getNameRegex() != null);
        flags = Encode.bit(flags, idx++, query.getUpdatedAfter() != null);
        return flags;
    }

    static int encodeFlags1(BoltFileQuery query) {
        int flags = 0;
        int idx = 0;
        // Bit 0 of flags1 pairs with decodeFlags1_isReturnCrc32.
        flags = Encode.bit(flags, idx++, query.isReturnCrc32());
        return flags;
    }

    /**
     * Each reader names one fixed bit position that must match the order in encodeFlags0.
     */
    private static boolean decodeFlags0_isIncludeFiles(int flags0) {
        return Decode.bit(flags0, 0);
    }

    private static boolean decodeFlags0_isIncludeFolders(int flags0) {
        return Decode.bit(flags0, 1);
    }

    private static boolean decodeFlags0_isReturnMd5(int flags0) {
        return Decode.bit(flags0, 2);
    }

    static boolean decodeFlags0_isReturnZipped(int flags0) {
        return Decode.bit(flags0, 3);
    }

    private static boolean decodeFlags0_hasNameMatch(int flags0) {
        return Decode.bit(flags0, 4);
    }

    private static boolean decodeFlags0_hasNameContains(int flags0) {
        return Decode.bit(flags0, 5);
    }

    private static boolean decodeFlags0_hasNameRegex(int flags0) {
        return Decode.bit(flags0, 6);
    }

    private static boolean decodeFlags0_hasUpdatedAfter(int flags0) {
        return Decode.bit(flags0, 7);
    }

    static boolean decodeFlags1_isReturnCrc32(int flags1) {
        return Decode.bit(flags1, 0);
    }

    // =========================================================================
    // UTILITY
    // =========================================================================

    public static class BoltFileInfoImplem implements BoltFile.BoltFileInfo {
        private final String absolutePath;

        private final boolean isFile;

        private final TimeInstant updateTime;

        private final String md5;

        /**
         * Boxed so it can be null when CRC32 was not computed.
         */
        private final Long crc32;

        /**
         * File length in bytes for a file, but number of entries for a folder.
         */
        private final long size;

		public BoltFileInfoImplem(String absolutePath, boolean isFile, TimeInstant updateTime, String md5, Long crc32, long size) {
			this.absolutePath = absolutePath;
			this.isFile = isFile;
			this.updateTime = updateTime;
			this.md5 = md5;
			this.crc32 = crc32;
			this.size = size;
		}

        @Override
        public String getMd5() {
            return md5;
        }

        @Override
        public Long getCrc32() {
        	return crc32;
        }

        @Override
        public String getPath() {
            return absolutePath;
        }

        @Override
        public File getFile() {
            return new File(getPath());
        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public TimeInstant getUpdateTime() {
            return updateTime;
        }

        @Override
        public boolean isFile() {
            return isFile;
        }

        /**
         * Reads everything from disk at call time; a path that is not a regular file, even one
         * that does not exist, is treated as a folder.
         */
        public static BoltFileInfoImplem fromFile(File file, boolean returnMd5, boolean returnCrc32) {
            final String absolutePath = file.getAbsolutePath();
            final boolean isFile = file.isFile();
            // lastModified is in milliseconds, and File returns 0 when the path cannot be read.
            final TimeInstant updateTime = TimeInstant.fromMs(file.lastModified());

            final String md5;
            // Hashing is skipped for folders and when not requested, leaving md5 null.
            if (!isFile || !returnMd5) {
                md5 = null;
            } else {
                md5 = BFileInfosCodec.md5(file);
            }

            final Long crc32;
            if (!isFile || !returnCrc32) {
            	crc32 = null;
            } else {
        		// Computed only for regular files when CRC32 is requested.
        		crc32 = FileHelper.getCrc32(file);
            }

            final long size;
            if (isFile) {
                size = file.length();
            } else {
                // File.list returns null when the path is not a readable directory, which gives a
                // size of 0.
                String[] children = file.list();
                size = (children == null) ? 0 : children.length;
            }

            return new BoltFileInfoImplem(absolutePath, isFile, updateTime, md5, crc32, size);
        }

        @Override
        public String toString() {
            return "BoltFileInfoImplem [" + absolutePath + " isFile=" + isFile + " updateTime=" + updateTime + " md5=" + md5 + " size=" + size + "]";
        }
    }

}
