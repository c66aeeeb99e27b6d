/*
 * Decodes an item-upload event whose body layout depends on an event code supplied by the caller.
 * Each field holds the value read for that event, or a fixed default where the event does not
 * carry it. The constructor reads only the bytes that event defines, so the decoder must already
 * be positioned at the start of the event body.
 */
package com.ralrevio.connector.packets.gymconn.udcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

public class GCUDCPE_ItemUploadPacket extends GCUDCPE_Packet {
    private final int eventCode;
    private final int errorCode;
    private final int numFatalIssues;
    private final int numWarningIssues;
    private final int uploadProgress;

    public GCUDCPE_ItemUploadPacket(Decoder dec, int eventCode) throws Packet.PacketDecodingError {
        super(204);
        // The defaults are errorCode 0 and -1 for the two issue counts and the progress. An event
        // code not matched below, such as 0x02, reads no bytes and keeps these values.
        int errorCode = 0;
        int numFatalIssues = -1;
        int numWarningIssues = -1;
        int uploadProgress = -1;
        this.eventCode = eventCode;

        switch (eventCode) {
            case 0x00: // rfu
            case 0x01: // rfu
            case 0x29: // rfu
            case 0x2a: // rfu
                // Reserved codes are rejected before any byte is read.
                throw new Packet.PacketDecodingError("GCUDCPE_ItemUploadPacket unexpected opCode " + eventCode);

            case 0x0b: // Upload Error Command
                errorCode = dec.uint8();
                break;

            case 0x0c: // Upload Issue Information
                numFatalIssues = dec.uint8();
                numWarningIssues = dec.uint8();
                break;

            case 0x0d: // Get Upload Processing Status Response
                uploadProgress = dec.uint8();
                break;
        }

        this.errorCode = errorCode;
        this.numFatalIssues = numFatalIssues;
        this.numWarningIssues = numWarningIssues;
        this.uploadProgress = uploadProgress;
    }

    public int getEventCode() {
        return eventCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getNumFatalIssues() {
        return numFatalIssues;
    }

    public int getNumWarningIssues() {
        return numWarningIssues;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    @Override
    public String toString() {
        return "GCUDCPE_ItemUploadPacket []";
    }

}
