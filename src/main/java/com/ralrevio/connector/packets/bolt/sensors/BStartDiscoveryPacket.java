/*
 * Encodes the START_DISCOVERY request, the op code alone, and decodes the device's two result
 * bytes into a Rsp. decodeRsp reads the first byte as the ANT result and the second as the
 * Bluetooth (BTLE) result. toResultCode maps each byte, and the two results are stored in an
 * EnumMap keyed by NetworkType inside a DiscoveryResult. The class is abstract only to share the
 * constructor with Rsp; the map always holds exactly those two entries.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.util.EnumMap;
import java.util.Map;

/**
 * Asks the bike computer to look for sensors (op code START_DISCOVERY, no payload). It answers with
 * the same op code and one result per radio, ANT then Bluetooth, each as uint8: 0 success,
 * 1 hardware not enabled, 2 hardware not supported, 3 already discovering, anything else failed.
 */
public abstract class BStartDiscoveryPacket extends BSensorPacket {

    private static final Logger L = new Logger("BStartDiscoveryPacket");

    protected BStartDiscoveryPacket() {
        super(168);
    }

    public static class Rsp extends BStartDiscoveryPacket {

        private final DiscoveryResult result;

        Rsp(DiscoveryResult result) {
            this.result = result;
        }

        public DiscoveryResult getResult() {
            return result;
        }

        @Override
        public String toString() {
            return "BStartDiscoveryPacket.Rsp [" + result + "]";
        }
    }

    public static byte[] encodeReq() {
        Encoder encoder = new Encoder();
        encoder.uint8(OpCode.START_DISCOVERY);
        return encoder.toByteArray();
    }

    /**
     * @return the response, or null when either result is missing
     */
    public static Rsp decodeRsp(Decoder decoder) {
        // Both result bytes must be present before either is read, so a one-byte body gives null.
        // Bytes after the second are ignored.
        if (decoder.remaining() < 2) {
            L.e("decodeRsp too short", decoder.remaining());
            return null;
        }
        Map<NetworkType, DiscoveryResultCode> codes = new EnumMap<>(NetworkType.class);
        // The read order is the wire order: the first byte belongs to ANT, the second to BTLE.
        codes.put(NetworkType.ANT, toResultCode(decoder.uint8()));
        codes.put(NetworkType.BTLE, toResultCode(decoder.uint8()));
        return new Rsp(new DiscoveryResult(codes));
    }

    /**
     * Every unlisted code collapses into FAILED, e.g. 3 gives DISCOVERY_ALREADY_IN_PROGRESS while
     * 7 gives FAILED.
     */
    private static DiscoveryResultCode toResultCode(int code) {
        switch (code) {
        case 0:
            return DiscoveryResultCode.SUCCESS;
        case 1:
            return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
        case 2:
            return DiscoveryResultCode.HARDWARE_NOT_SUPPORTED;
        case 3:
            return DiscoveryResultCode.DISCOVERY_ALREADY_IN_PROGRESS;
        default:
            return DiscoveryResultCode.FAILED;
        }
    }
}
