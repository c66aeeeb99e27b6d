/*
 * Turns one firmware image into the sequence of bootloader packets, one packet for each call to
 * encodeDataPacket. The state is a code pointer into the image, the start of the open block and an
 * end flag. Each call reads them to choose START_BLOCK, DATA, END_BLOCK or END_IMAGE, writes that
 * packet and advances. setBootloadCommandVersion must come before the first packet, and
 * resetCodePointer restarts the sequence.
 */
package com.ralrevio.connector.firmware;

import androidx.annotation.NonNull;

import com.ralrevio.connector.data.BTLEDataStream;

import java.nio.ByteBuffer;

/**
 * One firmware image (plain or encrypted) to flash at a base address, and the stream of data
 * packets that carries it to the device's bootloader. The image goes in blocks; each block is
 * <pre>
 *   4 START_BLOCK  [4][address u32][length u16]        address of the block, its length
 *   5 DATA         [5][up to 19 image bytes]           as many as the block needs
 *   6 END_BLOCK    [6][crc16 u16]                      CRC-16 of the block
 * </pre>
 * and after the last block
 * <pre>
 *   7 END_IMAGE    [7][image length u32][crc16 u16]    CRC-16 of the whole image
 * </pre>
 * Numbers are little endian; the CRC is {@link BTLEDataStream#computeCRC16(byte[])}. Blocks are
 * 256 bytes for bootloaders of command version 1 and 1024 bytes from version 2.
 */
public class WBFirmware {

    private static final byte OPCODE_START_BLOCK = 4;
    private static final byte OPCODE_DATA = 5;
    private static final byte OPCODE_END_BLOCK = 6;
    private static final byte OPCODE_END_IMAGE = 7;

    /** Image bytes one DATA packet carries at most (a packet is at most 20 bytes). */
    private static final int DATA_PER_PACKET = 19;

    private final long mBaseAddress;

    private final byte[] mImage;

    private final boolean mEncrypted;

    /**
     * Block size until setBootloadCommandVersion is called; it matches command version 1.
     */
    private int mBlockSize = 256;

    /** Offset in the image of the next byte to send. */
    private int mCodePointer;

    /** Start of the block being sent, -1 before its START_BLOCK. */
    private int mBlockStart;

    private boolean mImageEnded;

    /**
     * @param baseAddress where the image goes in the device's memory
     * @param image       the image bytes
     * @param encrypted   true if the image is encrypted
     */
    public WBFirmware(long baseAddress, @NonNull byte[] image, boolean encrypted) {
        mBaseAddress = baseAddress;
        // The image is copied, so later changes to the caller's array do not alter what is sent or
        // checked.
        mImage = image.clone();
        mEncrypted = encrypted;
        resetCodePointer();
    }

    public long ulBaseAddress() {
        return mBaseAddress;
    }

    /**
     * @return 1 for an encrypted image, 0 for a plain one, as sent to the bootloader.
     */
    public byte getEncryptedByte() {
        return (byte) (mEncrypted ? 1 : 0);
    }

    /**
     * Sets the bootloader's command version, which decides the block size. Call before the
     * transfer starts.
     */
    public void setBootloadCommandVersion(int version) {
        // Any version below 2, including 0 or a negative one, gives 256-byte blocks; changing it
        // while a block is open moves that block's end.
        mBlockSize = version >= 2 ? 1024 : 256;
    }

    /**
     * Starts the transfer again from the beginning of the image.
     */
    public void resetCodePointer() {
        mCodePointer = 0;
        mBlockStart = -1;
        mImageEnded = false;
    }

    /**
     * @return true until the END_IMAGE packet has been encoded.
     */
    public boolean hasDataToSend() {
        return !mImageEnded;
    }

    /**
     * @return the share of the image sent so far, 0 to 100 percent.
     */
    public int blockPercent() {
        if (mImage.length == 0) {
            return 100;
        }
        // The long product avoids int overflow on large images; e.g. 512 of 1024 bytes sent gives
        // 50. Only DATA advances the pointer, so this reaches 100 before END_BLOCK and END_IMAGE
        // are sent.
        return (int) ((long) mCodePointer * 100 / mImage.length);
    }

    /**
     * Writes the next packet at the buffer's position.
     *
     * @return the packet's opcode, or 0 (nothing written) when the image has been sent.
     */
    public byte encodeDataPacket(@NonNull ByteBuffer buffer) {
        // The buffer needs room for a whole packet, up to 20 bytes; without it, ByteBuffer.put
        // throws BufferOverflowException.
        if (mImageEnded) {
            return 0;
        }

        if (mBlockStart < 0) {
            // Between blocks: once the whole image is sent, END_IMAGE follows. An empty image
            // comes here at once and gives a length-0 END_IMAGE with no blocks.
            if (mCodePointer >= mImage.length) {
                buffer.put(OPCODE_END_IMAGE);
                putUint32(buffer, mImage.length);
                putUint16(buffer, BTLEDataStream.computeCRC16(mImage));
                mImageEnded = true;
                return OPCODE_END_IMAGE;
            }
            mBlockStart = mCodePointer;
            buffer.put(OPCODE_START_BLOCK);
            putUint32(buffer, mBaseAddress + mBlockStart);
            // The length stops at the image end: a 600-byte image with 256-byte blocks gives
            // blocks at offsets 0, 256 and 512, with lengths 256, 256 and 88.
            putUint16(buffer, blockEnd() - mBlockStart);
            return OPCODE_START_BLOCK;
        }

        final int blockEnd = blockEnd();
        if (mCodePointer < blockEnd) {
            // A 256-byte block takes 14 DATA packets: 13 of 19 bytes (247 in all) and one of 9.
            final int n = Math.min(DATA_PER_PACKET, blockEnd - mCodePointer);
            buffer.put(OPCODE_DATA);
            buffer.put(mImage, mCodePointer, n);
            mCodePointer += n;
            return OPCODE_DATA;
        }

        // The block's CRC is computed afresh from the image bytes the block covered.
        final byte[] block = new byte[blockEnd - mBlockStart];
        System.arraycopy(mImage, mBlockStart, block, 0, block.length);
        buffer.put(OPCODE_END_BLOCK);
        putUint16(buffer, BTLEDataStream.computeCRC16(block));
        // Closing the block makes the next call open a new block or end the image.
        mBlockStart = -1;
        return OPCODE_END_BLOCK;
    }

    private int blockEnd() {
        return Math.min(mBlockStart + mBlockSize, mImage.length);
    }

    private static void putUint16(ByteBuffer buffer, int value) {
        // Low byte first: 0x29B1 is written as B1 and then 29.
        buffer.put((byte) value);
        buffer.put((byte) (value >> 8));
    }

    private static void putUint32(ByteBuffer buffer, long value) {
        // Only the low 32 bits of the long are sent, lowest byte first.
        buffer.put((byte) value);
        buffer.put((byte) (value >> 8));
        buffer.put((byte) (value >> 16));
        buffer.put((byte) (value >> 24));
    }

    @Override
    public String toString() {
        return "WBFirmware [base=0x" + Long.toHexString(mBaseAddress) + " size=" + mImage.length
                + (mEncrypted ? " encrypted" : " plain") + " sent=" + mCodePointer + "]";
    }
}
