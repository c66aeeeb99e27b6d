/*
 * Computes a CRC-16 over a byte array: each byte is XORed into the register's high half, then
 * eight left shifts XOR in the polynomial whenever the top bit was set.
 */
package com.ralrevio.connector.data;

/**
 * Data sent to a Bluetooth LE device in chunks. The receiver checks the whole of it against a
 * CRC-16 sent with the last chunk.
 */
public class BTLEDataStream {

    /**
     * CRC-16/CCITT-FALSE of the data: polynomial 0x1021, initial value 0xFFFF, no reflection, no
     * final XOR ("123456789" gives 0x29B1).
     *
     * @return the CRC, 0 to 0xFFFF
     */
    public static int computeCRC16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
            }
            // Shifts carry bits past bit 15, so masking after each byte keeps the register, and
            // the result, within 0 to 0xFFFF.
            crc &= 0xFFFF;
        }
        return crc;
    }
}
