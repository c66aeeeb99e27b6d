/*
 * Checks the rules that connector jobs depend on, each against worked numbers. Integrator adds up
 * a rate over time using the previous rate. The CSC crank helper counts revolutions across 16-bit
 * rollovers and drops the speed to zero after a pause. SIM and TNP params keep their identity
 * through serialization. CapabilityStore remembers capabilities once seen. A TNP network message
 * parses into a read response or an error code. ANT RSSI given as unsigned is mapped back to dBm.
 */
package com.ralrevio.connector.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.nsd.NsdServiceInfo;


import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.capabilities.CrankRevs;
import com.ralrevio.connector.conn.characteristics.CSCM_Helper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.Integrator;
import com.ralrevio.connector.conn.connections.params.CapabilityStore;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.connections.params.WFTNPConnectionParams;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntServiceBinderAndroid;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.conn.devices.tnp.WFTNPService;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessage;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageReadCharacteristicResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPNetworkMessage;
import com.ralrevio.connector.packets.cpm_csc.cscm.CSCM_Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the connector's jobs rest on: rate integration, CSC revolution arithmetic, SIM params
 * identity and persistence, remembered capabilities, TNP message decoding and ANT RSSI repair.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnRulesTest {

    @Test
    public void integratorAccumulatesAtThePreviousRateAndResetsKeepingTheLastSample() {
        // Rate in events per minute, starting at 60 per minute at time 0.
        final Integrator integrator = new Integrator(Integrator.RateType.PER_MINUTE, 60, 0);
        // With nothing accumulated yet, the average rate is the starting rate.
        assertEquals(60, integrator.getAvgRate(), 0.0);

        // Each step is counted at the rate that held before it: 0 to 30000 ms at 60/min gives 30,
        // then 30000 to 60000 ms at 120/min gives 60, for 90 in total.
        integrator.registerRate(120, 30000);
        integrator.registerRate(120, 60000);
        assertEquals(90, integrator.getAccumulatedEvents(), 1e-9);
        assertEquals(60000, integrator.getAccumulationTimeMs());
        // 90 events in 60000 ms is 90 per minute.
        assertEquals(90, integrator.getAvgRate(), 1e-9);
        // The delta values describe only the last step: 60 events over 30000 ms.
        assertEquals(60, integrator.getDeltaEvents(), 1e-9);
        assertEquals(30000, integrator.getDeltaMs());

        // A sample not later than the last adds nothing.
        integrator.registerRate(100, 60000);
        assertEquals(90, integrator.getAccumulatedEvents(), 1e-9);

        // Reset clears what was accumulated but keeps the last sample.
        integrator.reset();
        integrator.registerRate(100, 66000);
        // 6000 ms at 100/min gives 10. So the same-time sample replaced the rate with 100 even
        // though it added no events; 120/min would have given 12.
        assertEquals(10, integrator.getAccumulatedEvents(), 1e-9);
    }

    @Test
    public void crankSpeedIsRevolutionsOverEventTimeAcrossTheSixteenBitRollover() {
        // The stub reports connected and has no current capabilities, so the helper handles
        // packets with nothing else set up.
        final CSCM_Helper helper = new CSCM_Helper(new StubObserver());
        final List<CrankRevs.Data> data = new ArrayList<>();
        // Every crank data update is collected, though only the latest is asserted.
        helper.addListener((CrankRevs.Listener) data::add);

        // The first packet only sets the baseline counts and event time.
        helper.processPacket(new CSCM_Packet(1000, 1000, 65534, 64000, null, null));
        // 3 revolutions (65534 -> 1 wraps) in 3072/1024 = 3 s, the event time wrapping too.
        helper.processPacket(new CSCM_Packet(4000, 4000, 1, (64000 + 3072) & 0xFFFF, null, null));

        final CrankRevs.Data last = helper.getCrankRevsData();
        assertEquals(1.0, last.getCrankSpeed().asRevolutionsPerSecond(), 1e-6);
        // The accumulated count and period come from the three revolutions and 3072/1024 s after
        // the baseline.
        assertEquals(3, last.getAccumCrankRevs());
        assertEquals(3000, last.getAccumulationPeriodMs());

        // No new revolution within the auto-zero time keeps the speed, after it drops to zero.
        helper.processPacket(new CSCM_Packet(5000, 5000, 1, (64000 + 3072) & 0xFFFF, null, null));
        assertEquals(1.0, helper.getCrankRevsData().getCrankSpeed().asRevolutionsPerSecond(), 1e-6);
        // Four seconds after the last revolution the speed is zero, so the auto-zero time falls
        // between 1 s and 4 s.
        helper.processPacket(new CSCM_Packet(8000, 8000, 1, (64000 + 3072) & 0xFFFF, null, null));
        assertEquals(0.0, helper.getCrankRevsData().getCrankSpeed().asRevolutionsPerSecond(), 1e-6);
    }

    @Test
    public void simParamsAreToldApartByNameAndSurviveSerialization() {
        // The two params differ only in name, and that alone makes them unequal with different
        // ids.
        final SIMConnectionParams hrm1 = new SIMConnectionParams(SensorType.HEARTRATE, ProductType.GENERIC_HEARTRATE, "HRM-1");
        final SIMConnectionParams hrm2 = new SIMConnectionParams(SensorType.HEARTRATE, ProductType.GENERIC_HEARTRATE, "HRM-2");
        hrm1.setAntId(4321);

        assertNotEquals(hrm1, hrm2);
        assertNotEquals(hrm1.getId(), hrm2.getId());

        // Deserialization returns the base ConnectionParams type and keeps the product type and
        // the ANT id.
        final ConnectionParams restored = ConnectionParams.deserialize(hrm1.serialize());
        assertEquals(hrm1, restored);
        assertEquals(hrm1.getId(), restored.getId());
        assertEquals(ProductType.GENERIC_HEARTRATE, restored.getProductType());
        assertEquals(4321, restored.getAntId());
    }

    @Test
    public void tnpParamsRestoredFromStorageShareTheDiscoveredOnesRssi() throws Exception {
        final NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("KICKR 1A2B");
        info.setServiceType("_wahoo-fitness-tnp._tcp");
        info.setHost(InetAddress.getByName("192.168.1.20"));
        info.setPort(36866);
        // An anonymous subclass whose onPollDiscovery does nothing. The null second argument is
        // passed through as given.
        final WFTNPService service = new WFTNPService(info, null) {
            @Override
            public void onPollDiscovery(WFTNPConnectionParams cp) {
            }
        };
        final WFTNPConnectionParams discovered = new WFTNPConnectionParams(service, SensorType.BIKE_POWER);
        discovered.setRssi(-48);

        // The params restored from their serialized form equal the discovered ones and report the
        // same -48 RSSI.
        final ConnectionParams restored = ConnectionParams.deserialize(discovered.serialize());
        assertEquals(discovered, restored);
        assertEquals(-48, restored.getRssi());
    }

    @Test
    public void capabilitiesSeenOnceAreExpectedAfterwards() {
        final Context context = RuntimeEnvironment.getApplication();
        final SIMConnectionParams cp = new SIMConnectionParams(SensorType.HEARTRATE, ProductType.GENERIC_HEARTRATE, "HRM-3");
        // Heartrate is expected from the sensor type alone, and RunSpeed is not expected until it
        // has been stored.
        assertTrue(cp.hasCapability(context, CapabilityType.Heartrate));
        assertTrue(!cp.hasCapability(context, CapabilityType.RunSpeed));

        // add returns true the first time and false for a duplicate. After that, the params expect
        // RunSpeed.
        assertTrue(CapabilityStore.add(context, cp, CapabilityType.RunSpeed));
        assertTrue(!CapabilityStore.add(context, cp, CapabilityType.RunSpeed));
        assertTrue(cp.hasCapability(context, CapabilityType.RunSpeed));
    }

    @Test
    public void tnpReadResponseDecodesItsCharacteristicAndAResponseCodeIsAnError() {
        final byte[] uuid = {0x00, 0x00, 0x2A, 0x37, 0x00, 0x00, 0x10, 0x00,
                (byte) 0x80, 0x00, 0x00, (byte) 0x80, 0x5F, (byte) 0x9B, 0x34, (byte) 0xFB};
        // The payload is the 16 characteristic bytes followed by two data bytes, 0x00 and 72.
        final List<Integer> payload = new ArrayList<>();
        for (byte b : uuid) payload.add(b & 0xFF);
        payload.addAll(Arrays.asList(0x00, 72));

        // A response code of 0 in the fourth byte parses into a read response with no error code.
        final WFTNPMessage ok = new WFTNPNetworkMessage((byte) 1, (byte) 3, (byte) 7, (byte) 0, payload.size(), payload).parse();
        assertNull(ok.getErrorCode());
        final WFTNPMessageReadCharacteristicResponse read = (WFTNPMessageReadCharacteristicResponse) ok;
        assertEquals(BluetoothCharacteristicType.HEARTRATE_MEASUREMENT, read.getCharacteristic().getBluetoothCharacteristicType());
        // The data bytes come through in order, so 72 is at index 1.
        assertEquals(72, read.getData()[1]);

        // A response code of 4 turns into error code 4.
        final WFTNPMessage refused = new WFTNPNetworkMessage((byte) 1, (byte) 3, (byte) 8, (byte) 4, payload.size(), payload).parse();
        assertEquals(Integer.valueOf(4), refused.getErrorCode());
    }

    @Test
    public void antRssiGivenUnsignedIsBroughtBackToDbm() {
        // 200 read as an unsigned byte is 200 - 256 = -56 dBm. A value that is already negative is
        // left as it is.
        assertEquals(-56, AntServiceBinderAndroid.fixRssi(200));
        assertEquals(-60, AntServiceBinderAndroid.fixRssi(-60));
    }

    /**
     * A minimal observer for CSCM_Helper: always connected, no current capabilities, and a fixed
     * product type.
     */
    private static class StubObserver implements CharacteristicHelper.Observer {
        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public void onNewCapabilityDetected(CapabilityType capabilityType) {
        }

        @Override
        public Capability getCurrentCapability(CapabilityType capabilityType) {
            return null;
        }

        @Override
        public ProductType getProductType() {
            return ProductType.WAHOO_RPM;
        }
    }
}
