/*
 * Drives Packet.create with raw payloads for several characteristic ids and checks the typed
 * packet each one yields, alongside the static encodeRequest builders that produce outgoing
 * writes. The same id can yield different packet classes depending on the payload, and a payload
 * no class accepts comes back as null rather than throwing. The blob test sends the parts from
 * BNotifEventCodec.encodeReqParts back through Packet.create into a StdBlobReceiver. The
 * receiver's onBlob and onComplete callbacks record, in order, what arrived and how each blob
 * ended.
 */
package com.ralrevio.connector.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResult;
import com.ralrevio.connector.packets.bolt.notif.BNotifEventCodec;
import com.ralrevio.connector.packets.bolt.notif.BNotifPacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_Packet;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_ValidateFirmwarePacket;
import com.ralrevio.connector.packets.dfu4.DFU4CP_Packet;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_StartDfuPacket;
import com.ralrevio.connector.packets.firmware.response.FCPR_GoToDfuModePacket;
import com.ralrevio.connector.packets.firmware.response.FCPR_InitDataTansferPacket;
import com.ralrevio.connector.packets.wccp.WCCPR_ConnectionAppNamePacket;
import com.ralrevio.connector.packets.wccp.WCCPR_ConnectionInitPacket;
import com.ralrevio.connector.packets.wccp.WCCP_ConnectionConfirmPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests and responses of the control points: connection confirmation, firmware update, and the
 * blob framing of the bike computer's multi-packet messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlPointPacketsTest {

    /**
     * Each int is narrowed to its low 8 bits, so tests can write unsigned bytes such as 0xFF,
     * which is stored as -1.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void connectionConfirmation_requestsAndAnswers() {
        assertArrayEquals(bytes(0x02, 0x00), WCCPR_ConnectionInitPacket.encodeRequest(ConfirmConnection.Role.MASTER));

        // This payload and the confirmation payload after it share id 0xE009 but differ from the
        // first byte on, and each becomes a different class; here the 7 appears only as the last
        // byte, and it is what getConnectionId returns.
        WCCPR_ConnectionInitPacket init = (WCCPR_ConnectionInitPacket) Packet.create(0xE009, bytes(0x01, 0x02, 0x01, 0x07));
        assertTrue(init.getRspCode().success());
        assertEquals(7, init.getConnectionId());

        WCCP_ConnectionConfirmPacket confirmed = (WCCP_ConnectionConfirmPacket) Packet.create(0xE009, bytes(0x07, 0x07, 0x01));
        assertEquals(7, confirmed.getConnectionId());
        assertEquals(WCCP_ConnectionConfirmPacket.Result.SUCCESS, confirmed.getResult());

        // one write: op code, connection id, 17 bytes of name, NUL
        byte[] appName = WCCPR_ConnectionAppNamePacket.encodeRequest(7, "A rather long application name");
        // 1 op-code byte + 1 connection-id byte + 17 name bytes + 1 NUL = 20, so the 30-character
        // name is cut to 17 characters to fit the single write.
        assertEquals(20, appName.length);
        assertEquals(0, appName[19]);
        // A null name gives no request at all, not a write with an empty name.
        assertNull(WCCPR_ConnectionAppNamePacket.encodeRequest(7, null));

        // A lone byte that no 0xE009 class accepts makes the factory return null.
        assertNull(Packet.create(0xE009, bytes(0x55)));
    }

    @Test
    public void firmwareUpdate_responses() {
        DFUCPR_ValidateFirmwarePacket validate = (DFUCPR_ValidateFirmwarePacket) Packet.create(0x1531, bytes(0x10, 0x04, 0x05));
        // A response carrying CRC_ERROR counts as unsuccessful.
        assertFalse(validate.successfull());
        assertEquals(DFUCPR_Packet.DFUCPR_RspCode.CRC_ERROR, validate.getRspCode());
        // A five-byte payload starting with 0x11 on the same id is rejected with null.
        assertNull(Packet.create(0x1531, bytes(0x11, 0x00, 0x10, 0x00, 0x00)));

        assertArrayEquals(bytes(0x01, 0x04), DFU4CPR_StartDfuPacket.encodeRequest(DFU4CP_Packet.DFU4CP_ReqCode.REQ_OP_CODE_APP));
        assertTrue(((DFU4CPR_StartDfuPacket) Packet.create(0xE030, bytes(0x10, 0x01, 0x01))).successfull());

        // Both capability flags have a "known" getter beside the value, so a payload can report
        // encryption as known but unsupported, as this one does next to bootloader command version
        // 2.
        FCPR_InitDataTansferPacket init = (FCPR_InitDataTansferPacket) Packet.create(0xE002, bytes(0x01, 0x03, 0x01, 0x02, 0x00));
        assertTrue(init.successfull());
        assertTrue(init.isBootloaderCommandVersionKnown());
        assertEquals(2, init.getBootloaderCommandVersion());
        assertTrue(init.isSupportsEncryptionKnown());
        assertFalse(init.isSupportsEncryption());

        // This payload starts with the same 0x01 as the init-transfer payload on 0xE002 but
        // differs at the second byte, and it comes back as the go-to-DFU response.
        assertTrue(((FCPR_GoToDfuModePacket) Packet.create(0xE002, bytes(0x01, 0x80, 0x01))).successfull());
    }

    @Test
    public void blob_reassemblesInSequenceAndFailsOutOfSequence() {
        final List<Object> results = new ArrayList<>();
        // The anonymous receiver appends the decoded event type in onBlob and the result in
        // onComplete, so the list order shows onBlob running before onComplete for a complete
        // blob.
        StdBlobReceiver receiver = new StdBlobReceiver() {
            @Override
            protected String TAG() {
                return "test";
            }

            @Override
            protected StdBlobResult onBlob(int requestId, int version, IBlob blob) {
                results.add(BNotifEventCodec.decodeReq(blob).getNotifEventType());
                return StdBlobResult.SUCCESS;
            }

            @Override
            protected void onComplete(int requestId, int version, StdBlobResult result) {
                results.add(result);
            }
        };

        // 5-byte packets: one byte of blob each, the blob being version, length and the event type
        List<byte[]> parts = BNotifEventCodec.encodeReqParts(BNotifPacket.BNotifEventType.FIND_MY_PHONE, 9, 5);
        // The part count pins how encodeReqParts splits the blob at a packet size of 5.
        assertEquals(6, parts.size());
        for (byte[] part : parts) {
            // The factory must return a ReqPart for each part on id 0xE022, or the cast fails.
            receiver.addPacket((BNotifEventCodec.ReqPart) Packet.create(0xE022, part));
        }
        assertEquals(BNotifPacket.BNotifEventType.FIND_MY_PHONE, results.get(0));
        assertEquals(StdBlobResult.SUCCESS, results.get(1));

        results.clear();
        // After the first blob completed, part 0 starts a new one; skipping part 1 makes the
        // receiver finish with OUT_OF_SEQUENCE without calling onBlob, so the result is the list's
        // first entry.
        receiver.addPacket((BNotifEventCodec.ReqPart) Packet.create(0xE022, parts.get(0)));
        receiver.addPacket((BNotifEventCodec.ReqPart) Packet.create(0xE022, parts.get(2)));
        assertEquals(StdBlobResult.OUT_OF_SEQUENCE, results.get(0));
    }
}
