/*
 * Turns the unread tail of a Decoder into a Java string. decodeToEnd consumes everything that is
 * left, then trims zero bytes from the end only, so a NUL in the middle stays in the text.
 */
package com.ralrevio.connector.packets;

import com.ralrevio.common.codecs.Decoder;

import java.nio.charset.StandardCharsets;

/**
 * Text values that fill the rest of a characteristic value (device information, device name,
 * fitness equipment program and state names): UTF-8 with no length and no terminator.
 */
public final class PacketStrings {

    private PacketStrings() {
    }

    /**
     * Reads every byte left as UTF-8. Trailing NUL padding that some devices add is dropped.
     */
    public static String decodeToEnd(Decoder decoder) {
        byte[] bytes = decoder.bytes(decoder.remaining());
        int len = bytes.length;
        // Example: bytes 0x41 0x42 0x00 0x00 stop the loop at len 2, giving "AB".
        while (len > 0 && bytes[len - 1] == 0) {
            len--;
        }
        return new String(bytes, 0, len, StandardCharsets.UTF_8);
    }
}
