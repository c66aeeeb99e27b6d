/*
 * Ties each end-of-blob outcome to its wire code. PACKET_RECEIVED has no constant here because it
 * is not an outcome, and only SUCCESS counts as success.
 */
package com.ralrevio.connector.packets.bolt.blob;

/**
 * Outcome of receiving one blob, with its standard blob result code.
 */
public enum StdBlobResult {
    SUCCESS(StdBlobResultCode.SUCCESS),
    DECODING_ERROR(StdBlobResultCode.DECODING_ERROR),
    OUT_OF_SEQUENCE(StdBlobResultCode.OUT_OF_SEQUENCE);

    private final int code;

    StdBlobResult(int code) {
        this.code = code;
    }

    /** @return the StdBlobResultCode of the outcome */
    public int getCode() {
        return code;
    }

    public boolean success() {
        return this == SUCCESS;
    }
}
