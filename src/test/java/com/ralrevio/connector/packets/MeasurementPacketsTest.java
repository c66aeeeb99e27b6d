/*
 * Feeds hand-built little-endian payloads through Packet.create and create_CPMMW_Packet and checks
 * the decoded fields of cycling power, speed and cadence, heart rate, battery and device
 * information packets. Flag bits in the leading bytes decide which optional fields follow, so each
 * test pairs a flag value with exactly the fields it announces. Optional fields come back as boxed
 * values that are null when absent. A payload too short for its flags gives null instead of a
 * packet.
 */
package com.ralrevio.connector.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrevio.connector.firmware.FirmwareLocation;
import com.ralrevio.connector.packets.batt.BatteryLevelPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmm.CPMM_Packet;
import com.ralrevio.connector.packets.cpm_csc.cscm.CSCM_Packet;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;
import com.ralrevio.connector.packets.device.ManufacturerNamePacket;
import com.ralrevio.connector.packets.hrm.HRM_Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/**
 * Decoding of the Bluetooth SIG measurements the sensors send, through Packet's factories.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeasurementPacketsTest {

    /**
     * Narrows each int to its low byte so payloads can be written as unsigned hex.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void cyclingPowerMeasurement_decodesWheelAndCrankData() {
        // flags 0x0030: wheel and crank revolution data; 250 W; 1000 wheel revs at 2048/2048 s;
        // 100 crank revs at 1024/1024 s
        CPMM_Packet packet = Packet.create_CPMMW_Packet(bytes(0x30, 0x00, 0xFA, 0x00,
                0xE8, 0x03, 0x00, 0x00, 0x00, 0x08, 0x64, 0x00, 0x00, 0x04));

        // Fields are little-endian. 0xFA,0x00 is 250. 0xE8,0x03,0x00,0x00 is the four-byte wheel
        // count 1000, returned as Long. 0x00,0x08 is 2048 and 0x00,0x04 is 1024, and these
        // two-byte fields come back as Integer.
        assertTrue(packet.isType(Packet.PacketType.CPMM_Packet));
        assertEquals(250, packet.getInstantaneousPower());
        assertEquals(Long.valueOf(1000), packet.getWheelRevs());
        assertEquals(Integer.valueOf(2048), packet.getWheelRevsTime());
        assertEquals(Integer.valueOf(100), packet.getCrankRevs());
        assertEquals(Integer.valueOf(1024), packet.getCrankRevsTime());
        // Flag bit 0 is clear in 0x0030, so the balance getter returns null rather than 0.
        assertNull(packet.getPedalPowerBalancePercent());
    }

    @Test
    public void cyclingPowerMeasurement_signedPowerAndShortBuffer() {
        // flags 0x0001: pedal power balance (1/2 %); -5 W
        CPMM_Packet packet = Packet.create_CPMMW_Packet(bytes(0x01, 0x00, 0xFB, 0xFF, 0x64));
        // 0xFB,0xFF read as a signed 16-bit value is -5, so power is signed; 0x64 is 100
        // half-percent units, hence 50 %.
        assertEquals(-5, packet.getInstantaneousPower());
        assertEquals(50f, packet.getPedalPowerBalancePercent(), 0f);

        // crank data announced but missing
        assertNull(Packet.create_CPMMW_Packet(bytes(0x20, 0x00, 0x10, 0x00, 0x01)));
    }

    @Test
    public void cscMeasurement_decodesPresentHalves() {
        CSCM_Packet both = (CSCM_Packet) Packet.create(0x2A5B,
                bytes(0x03, 0x05, 0x00, 0x00, 0x00, 0x00, 0x04, 0x07, 0x00, 0x00, 0x08));
        // Flags 0x03 carry both halves: wheel revs 0x05,0,0,0 = 5, wheel time 0x00,0x04 = 1024,
        // crank revs 0x07,0x00 = 7, crank time 0x00,0x08 = 2048; the Hires getters return these
        // raw counts unchanged here.
        assertEquals(Long.valueOf(5), both.getWheelRevs());
        assertEquals(Integer.valueOf(1024), both.getWheelRevsTimeHires());
        assertEquals(Integer.valueOf(7), both.getCrankRevs());
        assertEquals(Integer.valueOf(2048), both.getCrankRevsTimeHires());

        CSCM_Packet crankOnly = (CSCM_Packet) Packet.create(0x2A5B, bytes(0x02, 0xFF, 0xFF, 0x00, 0x01));
        // With only bit 1 set, the crank data starts right after the flags; 0xFF,0xFF reads as
        // 65535, unsigned, and 0x00,0x01 as 256.
        assertFalse(crankOnly.hasWheelRevs());
        assertEquals(Integer.valueOf(0xFFFF), crankOnly.getCrankRevs());
        assertEquals(Integer.valueOf(256), crankOnly.getCrankRevsTimeHires());
    }

    @Test
    public void heartRateMeasurement_rrIntervalsFollowTheEnergyExpended() {
        // flags 0x18: energy expended and RR intervals present; 72 bpm; 291 kJ; RR 1024 and 512
        HRM_Packet packet = (HRM_Packet) Packet.create(0x2A37,
                bytes(0x18, 0x48, 0x23, 0x01, 0x00, 0x04, 0x00, 0x02));
        // Bit 0 of 0x18 is clear, so the heart rate is the single byte 0x48 = 72. The two energy
        // bytes 0x23,0x01 (291) are stepped over. The RR values 0x00,0x04 and 0x00,0x02 come back
        // raw as 1024 and 512.
        assertEquals(72, packet.getHeartrate());
        assertArrayEquals(new int[]{1024, 512}, packet.getRrIntervals());
    }

    @Test
    public void batteryLevel_percentOrUnknown() {
        // 0x55 is 85 %, 0xFF reports -1, and an empty payload gives no packet.
        assertEquals(85, ((BatteryLevelPacket) Packet.create(0x2A19, bytes(0x55))).getBatteryLevel());
        assertEquals(-1, ((BatteryLevelPacket) Packet.create(0x2A19, bytes(0xFF))).getBatteryLevel());
        assertNull(Packet.create(0x2A19, new byte[0]));
    }

    @Test
    public void deviceInfo_stringsAndFirmwareBank() {
        ManufacturerNamePacket name = (ManufacturerNamePacket) Packet.create(0x2A29,
                "Acme\0\0".getBytes(StandardCharsets.UTF_8));
        // Trailing NUL bytes are dropped from the decoded name.
        assertEquals("Acme", name.getManufacturerName());

        FirmwareRevisionPacket bankB = (FirmwareRevisionPacket) Packet.create(0x2A26,
                "1.4.2 B".getBytes(StandardCharsets.UTF_8));
        assertEquals("1.4.2 B", bankB.getFirmwareRevisionName());
        // A revision ending in " B" maps to the B side. A revision with no bank suffix, here built
        // directly from a string, is UNKNOWN.
        assertEquals(FirmwareLocation.B_SIDE, bankB.getCurrentFirmwareLocation());
        assertEquals(FirmwareLocation.UNKNOWN, new FirmwareRevisionPacket("3.1.0").getCurrentFirmwareLocation());
    }
}
