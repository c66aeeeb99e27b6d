/*
 * Feeds a CruxSensor raw measurement bytes through addPacketBtle and captures what it reports. The
 * anonymous parent's onPacket collects each emitted packet into mPackets, and the anonymous config
 * supplies the one number the sensor reads, the wheel circumference. Each test sends two
 * measurements because rates and deltas come from the difference between consecutive ones. The
 * tests then check the collected packets' data type, rate, delta and delta time.
 */
package com.ralrevio.crux.sensor;

import static org.junit.Assert.assertEquals;

import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxTrackCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard Bluetooth measurements a CruxSensor is handed come back as the rate and accumulated
 * values its parent receives: a heart rate in the uint16 format its flags announce, and speed and
 * cadence from cumulative revolutions whose event times roll over.
 */
@RunWith(RobolectricTestRunner.class)
public class CruxSensorBtleTest {

    /**
     * Filled only by the parent's onPacket, in the order the sensor emits. The cast there means
     * any other packet type ends the test with a ClassCastException.
     */
    private final List<CruxRateAccumPacket> mPackets = new ArrayList<>();

    private final CruxSensor mSensor = new CruxSensor("test", 0, new CruxTrackCfg() {
        @Override
        public float onGetValueNum(int id, int cfgType) {
            // Every config number other than type 12 reads as Float.MAX_VALUE.
            return cfgType == 12 ? 2.1f : Float.MAX_VALUE; // wheel circumference, m
        }

        @Override
        protected long onGetValuePtr(int id, int cfgType) {
            return 0;
        }

        @Override
        protected String onGetValueStr(int id, int cfgType) {
            return null;
        }

        @Override
        protected void onSetValueNum(int id, int cfgType, float value) {
        }

        @Override
        protected boolean onSetValuePtr(int id, int cfgType, long cObj) {
            return false;
        }

        @Override
        protected void onSetValueStr(int id, int cfgType, String value) {
        }
    }, 1, new CruxSensor.Parent() {
        @Override
        public boolean onSendBtleWriteData(int btleId, byte[] packetBytes) {
            return false;
        }

        @Override
        public boolean onSendBtleReadData(int btleId) {
            return false;
        }

        @Override
        public void onSendAntAckData(byte[] packetBytes, int antId) {
        }

        @Override
        public void onCruxEvent(int sensorEvent, int arg1, Object arg2) {
        }

        @Override
        public void onPacket(Packet packet) {
            mPackets.add((CruxRateAccumPacket) packet);
        }
    });

    @Test
    public void aUint16HeartRateIsReadWhole() {
        // Flags 0x01 mark the heart rate as uint16, so the next two bytes are read little-endian:
        // 0x2C + 0x01 × 256 = 300 bpm. The packet reports that per second, as 300 / 60 = 5.
        mSensor.addPacketBtle(1000, 0x2A37, new byte[]{0x01, 0x2C, 0x01});
        mSensor.addPacketBtle(2000, 0x2A37, new byte[]{0x01, 0x2C, 0x01});

        CruxRateAccumPacket p = mPackets.get(1);
        assertEquals(CruxDataType.HEARTRATE, p.getInstantType());
        assertEquals(300 / 60.0, p.getInstantValue(), 1e-9);
        assertEquals(5.0, p.getDeltaValue(), 1e-9); // beats in the second since the first packet
    }

    @Test
    public void speedAndCadenceComeFromRevolutionsAcrossTheEventTimeRollover() {
        // wheel: 100 revs at 65000/1024 s, crank: 10 revs at 64512/1024 s
        mSensor.addPacketBtle(1000, 0x2A5B, new byte[]{0x03, 100, 0, 0, 0, (byte) 0xE8, (byte) 0xFD, 10, 0, 0x00, (byte) 0xFC});
        // 2 wheel revs in 2 s (event time 1512 after the rollover), 1 crank rev in 1 s (event time 0)
        mSensor.addPacketBtle(2000, 0x2A5B, new byte[]{0x03, 102, 0, 0, 0, (byte) 0xE8, 0x05, 11, 0, 0x00, 0x00});

        // Flags 0x03 put both wheel and crank data in each measurement, all little-endian: a
        // uint32 wheel count, a uint16 wheel event time, a uint16 crank count and a uint16 crank
        // event time, with times in 1/1024 s. Both packets come from the second measurement. Wheel
        // time goes from 65000 to 1512, which is 1512 + 65536 − 65000 = 2048 ticks = 2 s. Crank
        // time goes from 64512 to 0, which is 1024 ticks = 1 s.
        assertEquals(2, mPackets.size());
        CruxRateAccumPacket speed = mPackets.get(0);
        assertEquals(CruxDataType.SPEED_BIKE, speed.getInstantType());
        // Two revolutions of a 2.1 m wheel in 2 s make 4.2 m at 2.1 m/s.
        assertEquals(2 * 2.1 / 2, speed.getInstantValue(), 1e-6);
        assertEquals(2 * 2.1, speed.getDeltaValue(), 1e-6);
        // The delta time is the 2 s between the event times, not the 1000 ms between the arrival
        // times passed to addPacketBtle.
        assertEquals(2000, speed.getDeltaMs());
        CruxRateAccumPacket cadence = mPackets.get(1);
        assertEquals(CruxDataType.CADENCE_BIKE, cadence.getInstantType());
        // One crank revolution in 1 s gives a rate of 1.0, in revolutions per second like the
        // heart rate.
        assertEquals(1.0, cadence.getInstantValue(), 1e-9);
        assertEquals(1000, cadence.getDeltaMs());
    }
}
