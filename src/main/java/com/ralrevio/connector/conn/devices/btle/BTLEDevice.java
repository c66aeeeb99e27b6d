/*
 * Connects one Bluetooth LE peripheral through a BTLEGattSM state machine and turns its GATT
 * characteristic traffic into characteristic helpers, parsed packets and CruxSensor input. When
 * the state machine reports the discovered characteristic types, the anonymous parent disables
 * every helper except Conn_Helper, then enables or creates the helpers that match the reported
 * types. Each incoming notification or read either becomes a Packet for processPacket or goes raw
 * to the CruxSensor. Crux events can register more helpers when a new capability appears. Reads,
 * writes, notification changes and disconnects from helpers, the CruxSensor and the exclusive-mode
 * methods all pass through the state machine's queue, and three static flags shared by every
 * instance gate some characteristic groups and raw packet copies.
 */
package com.ralrevio.connector.conn.devices.btle;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorCfg;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.ActivityControl_Helper;
import com.ralrevio.connector.conn.characteristics.ActivityDownload_Helper;
import com.ralrevio.connector.conn.characteristics.BaromHelper;
import com.ralrevio.connector.conn.characteristics.Batt_Helper;
import com.ralrevio.connector.conn.characteristics.CPMCPW_Helper;
import com.ralrevio.connector.conn.characteristics.CSCM_Helper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.Conn_Helper;
import com.ralrevio.connector.conn.characteristics.DT_Helper;
import com.ralrevio.connector.conn.characteristics.DeviceInfo_Helper;
import com.ralrevio.connector.conn.characteristics.FCP_HelperManager;
import com.ralrevio.connector.conn.characteristics.FD_Helper;
import com.ralrevio.connector.conn.characteristics.GenericCadenceHelper;
import com.ralrevio.connector.conn.characteristics.GenericGradeHelper;
import com.ralrevio.connector.conn.characteristics.GenericPowerHelper;
import com.ralrevio.connector.conn.characteristics.GenericSpeedHelper;
import com.ralrevio.connector.conn.characteristics.HRM_Helper;
import com.ralrevio.connector.conn.characteristics.MAM_Helper;
import com.ralrevio.connector.conn.characteristics.RFLKT_Helper;
import com.ralrevio.connector.conn.characteristics.RSCM_Helper;
import com.ralrevio.connector.conn.characteristics.RunCalib_Helper;
import com.ralrevio.connector.conn.characteristics.SpinDownAdvancedHelper;
import com.ralrevio.connector.conn.characteristics.TempHelper;
import com.ralrevio.connector.conn.characteristics.WCCP_Helper;
import com.ralrevio.connector.conn.characteristics.WahooSensorDiagnosticHelper;
import com.ralrevio.connector.conn.characteristics.XMotion_Helper;
import com.ralrevio.connector.conn.characteristics.ant.RawAntBtleHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BAngiHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BCfgHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BFileHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BNotifHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BSensorHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BShareHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BSupersapiensHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BWifiHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BWorkoutHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxAdvancedTrainerHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxCapabilityHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxHeadwindHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxKickrBikeHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxKickrConfigHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxManualZeroCalibrationHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxPowrlinkHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxSpindownHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxTrainerHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FEControlHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FEMeasurementHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FEProgramNameHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FESensorInputHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FEStateHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FEStateNameHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FETypeHelper;
import com.ralrevio.connector.conn.characteristics.fitequip.FEUserDataControlPointHelper;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.firmware.FirmwareChecker2;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.ant.RawAntBtlePacket;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Represents a BTLE device.
 */
public final class BTLEDevice extends BaseBTLEDevice {

    // enables handling of the FTMS characteristics
    private static final AtomicBoolean sAllowFtmsChars = new AtomicBoolean(false);

    // enables handling of the KICKR bike status characteristic
    private static boolean sAllowKickrBikeStatus = false;

    /**
     * When true, incoming characteristic data in processCharacteristic and outgoing writes in
     * queueWrite are also wrapped in a RawAntBtlePacket and handed to processPacket, on top of
     * their normal handling. It is static, so setSendClmRawPackets changes the behaviour of every
     * device at once.
     */
    private static boolean sSendClmRawPackets = false;

    // Used as lock for exclusive mode, guards the exclusiveModeClientId.
    private static class MustLock {
        /**
         * Client id that currently owns exclusive mode, or null when no client does. It is read
         * and written only inside synchronized blocks on its MustLock instance. Because
         * exclusiveModeLock is an instance field, each device has its own owner, so exclusive mode
         * on one device never blocks another.
         */
        String exclusiveModeClientId = null;
    }

    /**
     * Per-device log tag, fixed in the constructor from the advertised name and returned by TAG()
     * to the base class.
     */
    private final String TAG;

    /**
     * One observer instance shared by every helper this device creates; helpers use it to query
     * the device and the GATT state machine and to report back.
     */
    private final CharacteristicHelperObserver mCharacteristicHelperObserver = new CharacteristicHelperObserver();

    /**
     * Receives every callback of the GATT state machine (discovered characteristic types,
     * characteristic data, connection state, RSSI and errors) and routes each one to the helpers,
     * to processPacket, to the CruxSensor or to the device observer.
     */
    private final BTLEGattSM.Parent mBTLEGattSMParent = new BTLEGattSM.Parent() {

        // True only when an FCP_HelperManager is registered and reports a legacy CPMM device.
        // processCharacteristic uses it to decide whether type 10851 data is parsed here as a
        // CPMMW packet or left for the CruxSensor.
        private boolean isLegacyCpmmDevice() {
            FCP_HelperManager helper = (FCP_HelperManager) getCharacteristicHelper(FCP_HelperManager.class);
            if (helper != null) {
                return helper.isLegacyCpmmDevice();
            }
            return false;
        }

        @Override
        public void onConnectedPoll(final long pollTimeMs) {
            // The pollTimeMs argument is ignored; the CruxSensor is polled with the uptime read at
            // this moment.
            mCruxSensor.onPoll(TimePeriod.upTimeMs());
        }

        @Override
        public Context getContext() {
            return BTLEDevice.this.getContext();
        }

        @Override
        public ProductType getProductType() {
            return BTLEDevice.this.getProductType();
        }

        @Override
        public void onCharacteristicsDiscovered(Set<Integer> charTypes) {
            Log.d(TAG, "<< BTLEGattSM onCharacteristicsDiscovered", charTypes.size());

            Context context = getContext();
            // All helper lookups below go to the map that copyHelpers returns at this point,
            // before any helper is created in this call.
            Map<Class<? extends CharacteristicHelper>, CharacteristicHelper> helpers = copyHelpers();

            // Every helper except Conn_Helper is disabled first. After a rediscovery only the
            // helpers that match the newly reported types end up enabled again. Conn_Helper,
            // registered in init independently of discovery, stays enabled throughout.
            for (CharacteristicHelper ch : helpers.values()) {
                if (ch instanceof Conn_Helper == false) {
                    ch.disable();
                }
            }

            // RFLKT_Helper needs both types 57350 and 57351. If only one of them is present, no
            // helper is enabled or created, and a warning logs which of the two was seen.
            if (charTypes.contains(57350) //
                    && charTypes.contains(57351)) {
                CharacteristicHelper bh = helpers.get(RFLKT_Helper.class);
                if (bh != null) {
                    Log.i(TAG, "onCharacteristicsDiscovered special RFLKT helper already exists");
                    bh.enable();
                } else {
                    Log.i(TAG, "onCharacteristicsDiscovered special RFLKT helper created");
                    bh = new RFLKT_Helper(mCharacteristicHelperObserver, context);
                    registerHelper(bh);
                }
            } else if (charTypes.contains(57350) //
                    || charTypes.contains(57351)) {
                Log.w(TAG, "onCharacteristicsDiscovered insufficient characteristics for RFLKT", //
                        charTypes.contains(57350),
                        charTypes.contains(57351));
            }

            // Any one of the three types is enough to enable or create Batt_Helper. A new one
            // receives the GATT state machine itself as well as the shared observer.
            if (charTypes.contains(10777) //
                    || charTypes.contains(10779)
                    || charTypes.contains(10778)) {

                CharacteristicHelper bh = helpers.get(Batt_Helper.class);
                if (bh != null) {
                    Log.i(TAG, "onCharacteristicsDiscovered special battery helper already exists");
                    bh.enable();
                } else {
                    Log.i(TAG, "onCharacteristicsDiscovered special battery helper created");
                    bh = new Batt_Helper(mCharacteristicHelperObserver, mBTLEGattSM);
                    registerHelper(bh);
                }
            }

            {
                // DeviceInfo_Helper is enabled or created on every discovery, whatever types were
                // reported. A new one is built with the id from the connection parameters.
                CharacteristicHelper bh = helpers.get(DeviceInfo_Helper.class);
                if (bh != null) {
                    Log.i(TAG, "onCharacteristicsDiscovered special device info helper already exists");
                    bh.enable();
                } else {
                    Log.i(TAG, "onCharacteristicsDiscovered special device info helper created");
                    final String scanId = getConnectionParams().getId();
                    bh = new DeviceInfo_Helper(getContext(), scanId, mCharacteristicHelperObserver, BTLEDevice.this);
                    registerHelper(bh);
                }
            }

            // For the 5425/5426 pair, the firmware helper must already exist and is only told that
            // the pair arrived. Without an FCP_HelperManager, the device observer receives
            // BTLE_UNEXPECTED_DFU_DEVICE and no helper is created. A single type of the pair only
            // logs an error.
            if (charTypes.contains(5425) && charTypes.contains(5426)) {
                FCP_HelperManager bh = getFirmwareControlPointHelper();
                if (bh != null) {
                    bh.setDfuCharacteristicsRcvdGen3();
                } else {
                    Log.e(TAG, "onCharacteristicsDiscovered nordic dfu characteristics received, but no firmware helper found");
                    getObserver().onDeviceError(BTLEDevice.this,
                            HardwareConnectorEnums.SensorConnectionError.BTLE_UNEXPECTED_DFU_DEVICE);
                }
            } else if (charTypes.contains(5425) || charTypes.contains(5426)) {
                Log.e(TAG, "onCharacteristicsDiscovered only one nordic dfu characteristic received", //
                        charTypes.contains(5425), charTypes.contains(5426));
            }

            // For the 57391/57392 pair, an existing FCP_HelperManager is told that the pair
            // arrived. Otherwise a new one is registered with the boolean argument true, where the
            // loop below passes false when it creates one for type 57346.
            if (charTypes.contains(57391) && charTypes.contains(57392)) {
                FCP_HelperManager fcp_helper = getFirmwareControlPointHelper();
                if (fcp_helper != null) {
                    fcp_helper.setDfuCharacteristicsRcvdGen4();
                } else {
                    fcp_helper = new FCP_HelperManager(getContext(), true, mCharacteristicHelperObserver);
                    registerHelper(fcp_helper);
                }
            } else if (charTypes.contains(57392) || charTypes.contains(57391)) {
                Log.e(TAG, "onCharacteristicsDiscovered only one wahoo dfu characteristic received", //
                        charTypes.contains(57392), charTypes.contains(57391));
            }

            // FD_Helper needs both 57346 and 57348. Type 57346 alone still brings in
            // FCP_HelperManager in the loop below.
            if (charTypes.contains(57346) && charTypes.contains(57348)) {
                CharacteristicHelper bh = helpers.get(FD_Helper.class);
                if (bh != null) {
                    Log.i(TAG, "onCharacteristicsDiscovered special FD_Helper already exists");
                    bh.enable();
                } else {
                    Log.i(TAG, "onCharacteristicsDiscovered special FD_Helper created");
                    bh = new FD_Helper(mCharacteristicHelperObserver);
                    registerHelper(bh);
                }
            }

            // Each reported type maps to one or more helpers. For each helper, one found in the
            // map is enabled and a missing one is created and registered; types that match no case
            // are ignored. For example, the set {10843, 57355} enables or creates CSCM_Helper for
            // the first type and both BaromHelper and TempHelper for the second.
            for (Integer charType : charTypes) {
                CharacteristicHelper ch;
                switch (charType) {

                    case 10807:
                        ch = helpers.get(HRM_Helper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final HRM_Helper helper = new HRM_Helper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 10835:
                        ch = helpers.get(RSCM_Helper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final RSCM_Helper helper = new RSCM_Helper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 10843:
                        ch = helpers.get(CSCM_Helper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final CSCM_Helper helper = new CSCM_Helper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57346:
                        ch = helpers.get(FCP_HelperManager.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final FCP_HelperManager helper = new FCP_HelperManager(context, false, mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57349:
                        // Type 57349 brings two independent helpers, CPMCPW_Helper and
                        // SpinDownAdvancedHelper, each enabled if present and created otherwise.
                        ch = helpers.get(CPMCPW_Helper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final CPMCPW_Helper helper = new CPMCPW_Helper(mCharacteristicHelperObserver, context);
                            registerHelper(helper);
                        }
                        ch = helpers.get(SpinDownAdvancedHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final SpinDownAdvancedHelper helper = new SpinDownAdvancedHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57353:
                        ch = helpers.get(WCCP_Helper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final WCCP_Helper helper = new WCCP_Helper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57355:
                        ch = helpers.get(BaromHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final BaromHelper helper = new BaromHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        ch = helpers.get(TempHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final TempHelper helper = new TempHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    // Either of the two types 57358 and 57360 enables or creates the same three
                    // helpers: MAM_Helper, DT_Helper and XMotion_Helper.
                    case 57358:
                    case 57360:
                        ch = helpers.get(MAM_Helper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final MAM_Helper helper = new MAM_Helper(context, mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        ch = helpers.get(DT_Helper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final DT_Helper helper = new DT_Helper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        ch = helpers.get(XMotion_Helper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final XMotion_Helper helper = new XMotion_Helper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57361:
                        // Type 57361 brings three helpers: ActivityDownload_Helper,
                        // RunCalib_Helper, which also receives the context, and
                        // ActivityControl_Helper.
                        ch = helpers.get(ActivityDownload_Helper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final ActivityDownload_Helper helper = new ActivityDownload_Helper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        ch = helpers.get(RunCalib_Helper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final RunCalib_Helper helper = new RunCalib_Helper(context, mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        ch = helpers.get(ActivityControl_Helper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final ActivityControl_Helper helper = new ActivityControl_Helper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57366:
                        ch = helpers.get(FESensorInputHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final FESensorInputHelper helper = new FESensorInputHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57368:
                        ch = helpers.get(BWifiHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final BWifiHelper bh = new BWifiHelper(mCharacteristicHelperObserver);
                            registerHelper(bh);
                        }
                        break;

                    case 57369:
                        ch = helpers.get(BCfgHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final BCfgHelper helper = new BCfgHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57370:
                        ch = helpers.get(BShareHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final BShareHelper helper = new BShareHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57371:
                        ch = helpers.get(FEProgramNameHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final FEProgramNameHelper helper = new FEProgramNameHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57372:
                        ch = helpers.get(BWorkoutHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final BWorkoutHelper helper = new BWorkoutHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        // BSupersapiensHelper is added only while feature 26 is enabled.
                        // BWorkoutHelper is handled for 57372 either way.
                        if (Features.isEnabled(26)) {
                            ch = helpers.get(BSupersapiensHelper.class);
                            if (ch != null) {
                                ch.enable();
                            } else {
                                final BSupersapiensHelper helper = new BSupersapiensHelper(mCharacteristicHelperObserver);
                                registerHelper(helper);
                            }
                        }
                        break;

                    case 57373:
                        // Type 57373 alone brings six helpers: FEMeasurementHelper, HRM_Helper and
                        // the generic speed, power, cadence and grade helpers.
                        ch = helpers.get(FEMeasurementHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final FEMeasurementHelper helper = new FEMeasurementHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        ch = helpers.get(HRM_Helper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final HRM_Helper helper = new HRM_Helper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        ch = helpers.get(GenericSpeedHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final GenericSpeedHelper helper = new GenericSpeedHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        ch = helpers.get(GenericPowerHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final GenericPowerHelper helper = new GenericPowerHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        ch = helpers.get(GenericCadenceHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final GenericCadenceHelper helper = new GenericCadenceHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        ch = helpers.get(GenericGradeHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final GenericGradeHelper helper = new GenericGradeHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57374:
                        ch = helpers.get(FEStateHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final FEStateHelper helper = new FEStateHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57375:
                        ch = helpers.get(FETypeHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final FETypeHelper helper = new FETypeHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57376:
                        ch = helpers.get(FEStateNameHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final FEStateNameHelper helper = new FEStateNameHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57378:
                        ch = helpers.get(BNotifHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final BNotifHelper helper = new BNotifHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        // BAngiHelper depends on feature 24, while BNotifHelper is handled for
                        // 57378 either way.
                        if (Features.isEnabled(24)) {
                            ch = helpers.get(BAngiHelper.class);
                            if (ch != null) {
                                ch.enable();
                            } else {
                                final BAngiHelper helper = new BAngiHelper(mCharacteristicHelperObserver);
                                registerHelper(helper);
                            }
                        }
                        break;

                    case 57379:
                        ch = helpers.get(BSensorHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final BSensorHelper helper = new BSensorHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57380:
                        ch = helpers.get(FEUserDataControlPointHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final FEUserDataControlPointHelper helper = new FEUserDataControlPointHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57384:
                        ch = helpers.get(FEControlHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final FEControlHelper helper = new FEControlHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57398:
                        ch = helpers.get(BFileHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final BFileHelper helper = new BFileHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    case 57403:
                        ch = helpers.get(WahooSensorDiagnosticHelper.class);
                        if (ch != null) {
                            ch.enable();
                        } else {
                            final WahooSensorDiagnosticHelper helper = new WahooSensorDiagnosticHelper(mCharacteristicHelperObserver);
                            registerHelper(helper);
                        }
                        break;

                    // left for the CruxSensor to handle
                    case 10851:
                    // These types create no helper here and are only logged at verbose level.
                    // Whatever happens to their data is decided in processCharacteristic and by
                    // the CruxSensor.
                    case 10854:
                    case 10904:
                    case 10956:
                    case 10962:
                    case 10966:
                    case 10968:
                    case 10969:
                    case 10970:
                    case 57400:
                    case 57401:
                    case 57402:
                    case 57407:
                        Log.v(TAG, "onCharacteristicsDiscovered leaving for Crux", charType);
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public DiscoveryResult startDiscovery(DiscoveryListener listener) {
            // Discovery is delegated to the device observer and is always restricted to the BTLE
            // network type.
            final DiscoveryResult result = getObserver().startDiscovery(listener, HardwareConnectorTypes.NetworkType.BTLE);
            return result;
        }

        @Override
        public boolean isDiscovering() {
            return getObserver().isDiscovering(HardwareConnectorTypes.NetworkType.BTLE);
        }

        @Override
        public void stopDiscovery(DiscoveryListener listener) {
            getObserver().stopDiscovery(listener);
        }

        @Override
        public void onCharacteristicChanged(int characteristicType, byte[] data) {
            // Notifications go straight to processCharacteristic, with no success or null check of
            // their own.
            processCharacteristic(characteristicType, data);
        }

        @Override
        public void onCharacteristicRead(boolean success, int characteristicType, byte[] data) {
            // Failed reads and reads without data are logged and dropped. Only successful reads
            // with a byte array reach processCharacteristic, the same path that notifications
            // take.
            if (!success) {
                Log.v(TAG, "<< BTLEGattSM onCharacteristicRead", //
                        BluetoothCharacteristicType.toString(characteristicType), "FAILED");
                return;
            }

            if (data == null) {
                Log.e(TAG, "<< BTLEGattSM onCharacteristicRead", //
                        BluetoothCharacteristicType.toString(characteristicType), "no data");
                return;
            }

            processCharacteristic(characteristicType, data);
        }

        // Used by processCharacteristic for parsed packets; it hands each packet to the device's
        // processPacket.
        public void onPacketReceived(Packet packet) {
            processPacket(packet);
        }

        // Decides for each chunk of characteristic data whether it becomes a Packet for
        // processPacket or raw input for the CruxSensor. Normally only one of the two receives it;
        // for packet type 53 both do.
        private void processCharacteristic(int characteristicType, byte[] data) {
            // Empty data is dropped before any other step, so it produces neither a raw copy nor
            // CruxSensor input.
            if (data.length == 0) {
                Log.w(TAG, "<< BTLEGattSM 0 length packet");
                return;
            }

            // The raw copy is sent in addition to the handling below, not instead of it.
            if (sSendClmRawPackets) {
                final RawAntBtlePacket raPacket = new RawAntBtlePacket(getBtleConnectionParams(), data, true, true,
                        characteristicType);
                processPacket(raPacket);
            }

            Packet packet = null;
            // packet stays null in these cases: 10851 on a non-legacy device, 10853 and 10854, and
            // the FTMS-group types and 57402 when their flags allow them. A null packet sends the
            // data to the CruxSensor further down.
            switch (characteristicType) {
                case 10851:
                    if (isLegacyCpmmDevice()) {
                        packet = Packet.create_CPMMW_Packet(data);
                    }
                    break;
                case 10853:
                case 10854:
                    break;
                case 10904:
                case 10956:
                case 10962:
                case 10966:
                case 10968:
                case 10969:
                case 10970:
                    // While FTMS handling is off, the early return drops data of these types
                    // entirely, so it reaches neither processPacket nor the CruxSensor.
                    if (!sAllowFtmsChars.get()) {
                        return;
                    }
                    break;
                case 57402:
                    // The same rule applies to 57402 while sAllowKickrBikeStatus is false.
                    if (!sAllowKickrBikeStatus) {
                        return;
                    }
                    break;
                default:
                    // Every other type is parsed by Packet.create. If that yields null, the data
                    // goes to the CruxSensor instead.
                    packet = Packet.create(characteristicType, data);
                    break;
            }

            if (packet != null && packet.getPacketType() == 53) {
                onPacketReceived(packet);
                packet = null; // delivered, the raw data still goes to the CruxSensor below
            }

            // When the cfg_BTLEDevice_ForceCruxDecoding file existed at construction, every parsed
            // packet is discarded here, so all data goes to the CruxSensor. A type-53 packet was
            // already delivered above and is not affected.
            if (mForceCruxDecoding) {
                packet = null;
            }

            Log.v(TAG, "<< BTLEGattSM", packet, ToString.toSmallString(data));

            if (packet != null) {
                onPacketReceived(packet);
            } else {
                // Raw data is stamped with the current uptime before it goes to the CruxSensor. It
                // is hex-logged first if the packet logging file existed when the device was
                // built.
                final long nowMs = TimePeriod.upTimeMs();
                if (mLogPackets) {
                    Log.v(TAG(), "<< BTLEGattSM log packet:", nowMs, characteristicType, ToString.hex(data));
                }
                mCruxSensor.addPacketBtle(nowMs, characteristicType, data);
            }
        }

        @Override
        public void onSensorConnectionError(HardwareConnectorEnums.SensorConnectionError error) {
            Log.w(TAG, "<< BTLEGattSM onSensorConnectionError", error);
            // Connection errors go straight to the device observer, with this device as the
            // source.
            getObserver().onDeviceError(BTLEDevice.this, error);
        }

        @Override
        public void onDeviceConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
            Log.d(TAG, "<< BTLEGattSM onDeviceConnectionStateChanged", sensorConnectionState);
            // The call goes through the device's override, so both the base class and the
            // CruxSensor see the new state.
            BTLEDevice.this.onSensorConnectionStateChanged(sensorConnectionState);

        }

        @Override
        public void onReadRemoteRssi(int rssi) {
            Log.d(TAG, "<< BTLEGattSM onReadRemoteRssi", rssi);
            // The reading is stored in the connection parameters first; Conn_Helper, if
            // registered, is then told about it.
            getConnectionParams().setRssi(rssi);
            Conn_Helper helper = (Conn_Helper) getCharacteristicHelper(Conn_Helper.class);
            if (helper != null) {
                helper.onRssi(rssi);
            }
        }

        @Override
        public void onSetNotifResult(boolean success, int charType) {
        }
    };

    /**
     * Fed with raw characteristic data by processCharacteristic and polled on every connected
     * poll. It talks back to this device through mCruxSensorParent.
     */
    private final CruxSensor mCruxSensor;
    /**
     * Lets the CruxSensor report events and parsed packets and issue GATT reads and writes through
     * this device's queue.
     */
    private final CruxSensor.Parent mCruxSensorParent = new CruxSensor.Parent() {

        // Source of command ids for CruxSensor writes; it starts at 0 and advances by one on every
        // write.
        final AtomicInteger mBtleWriteCmdId = new AtomicInteger(0);

        @Override
        public void onCruxEvent(int eventType, int intArg, Object objArg) {
            BTLEDevice.this.onCruxEvent(eventType, intArg, objArg);
        }

        @Override
        public void onPacket(Packet packet) {
            processPacket(packet);
        }

        // Reports only whether queueRead accepted the request, not whether the read later
        // succeeds.
        @Override
        public boolean onSendBtleReadData(int characteristicType) {
            BTLEQueueResult queueResult = queueRead(characteristicType);
            return queueResult.success();
        }

        @Override
        public boolean onSendBtleWriteData(int characteristicType, byte[] data) {
            // CruxSensor writes use write type 319 and the next id from mBtleWriteCmdId. They go
            // through queueWrite, so a raw copy is also made while sSendClmRawPackets is set.
            BTLEQueueResult queueResult = queueWrite(characteristicType, data, 319,
                    mBtleWriteCmdId.getAndIncrement());
            return queueResult.success();
        }

        @Override
        public void onSendAntAckData(byte[] antData, int txType) {
            // A BTLE connection has no path for ANT acknowledged data, so the call is only logged
            // as an error.
            Log.e(TAG, "onSendAntAckData unexpected", ToString.toSmallString(antData), txType);
        }

    };

    /**
     * Both flags are read once per device from whether a file exists on the SD card root. Creating
     * or deleting a file affects only devices built afterwards.
     */
    private final boolean mLogPackets = FileHelper.isSdRootFileExists("cfg_BTLEDevice_LogPackets");
    private final boolean mForceCruxDecoding = FileHelper.isSdRootFileExists("cfg_BTLEDevice_ForceCruxDecoding");

    /**
     * GATT state machine that owns the connection. Every read, write, notification change, RSSI
     * request and disconnect from this class is queued through it.
     */
    private final BTLEGattSM mBTLEGattSM;

    /**
     * Per-device lock, which also holds the current exclusive-mode owner.
     */
    private final MustLock exclusiveModeLock = new MustLock();

    public BTLEDevice(final Context context, final BTLEConnectionParams btleConnectionParams, final CruxTrackCfg cruxTrackCfg,
                      final int cruxSensorFlags, BaseDevice.Observer observer) {
        super(context, btleConnectionParams, observer);

        // FTMS handling is switched on here when the cfg_enableFtms file exists, but only if it is
        // currently off. The constructor never switches it off, and because the flag is static the
        // result holds for every device, including ones already built.
        final AtomicBoolean atomicBoolean = sAllowFtmsChars;
        if (atomicBoolean.get() == false) {
            atomicBoolean.set(FileHelper.isSdRootFileExists("cfg_enableFtms"));
        }

        String scanName = btleConnectionParams.getBtleAdvName();
        // Spaces are removed from the advertised name, so "My Sensor" gives the tag
        // "BTLEDevice-MySensor". The advertised name must not be null, or replaceAll throws
        // NullPointerException.
        TAG = "BTLEDevice-" + scanName.replaceAll(" ", "");

        final HardwareConnectorCfg connectorCfg = new HardwareConnectorCfg(context);
        // Both the state machine and the CruxSensor receive the anonymous parents above. Those
        // already exist here, because field initialisers run before the rest of the constructor
        // body.
        mBTLEGattSM = new BTLEGattSM(mBTLEGattSMParent, connectorCfg, btleConnectionParams);
        // The CruxSensor gets the advertised name unchanged, with its spaces, not the tag.
        mCruxSensor = new CruxSensor(scanName, 65535, cruxTrackCfg, cruxSensorFlags, mCruxSensorParent);

        // A larger MTU is requested only for the four product types listed, and only when both the
        // phone supports it and feature 16 is enabled. For every other product type no request is
        // made.
        switch (btleConnectionParams.getProductType()) {
            case WAHOO_ELEMNT_BOLT:
            case WAHOO_ELEMNT_ROAM:
            case WAHOO_ELEMNT_RIVAL:
            case WAHOO_ELEMNT:
                final boolean phoneSupported = connectorCfg.isBtleLargeMtuSupported();
                final boolean featureEnabled = Features.isEnabled(16);
                Log.v(TAG, "BTLEDevice isBtleLargeMtuSupported=" + phoneSupported, "isBaca=" + featureEnabled);

                if (phoneSupported && featureEnabled) {
                    mBTLEGattSM.requestLargeMtu();
                }
                break;

            default:
                Log.v(TAG, "BTLEDevice no MTU required");
                break;
        }
    }

    @Override
    public int clearCmdsWithPacketType(int pktType) {
        Log.i(TAG, "clearCmdsWithPacketType", pktType);
        // The state machine's count is returned unchanged.
        return mBTLEGattSM.clearCmdsWithPacketType(pktType);
    }

    /**
     * Disconnect from the physical device. The disconnect is delayed while a firmware upgrade is being cancelled or a
     * Timex device is being sent a shutdown.
     */
    @Override
    public void disconnect() {
        // Either condition below sets the delay: a firmware upgrade in progress, which is
        // cancelled first, or the product type tested below with a WCCP_Helper present to send its
        // shutdown. Both can apply together.
        boolean delayDisconnect = false;

        FCP_HelperManager fcpHelper = getFirmwareControlPointHelper();
        if (fcpHelper != null && fcpHelper.isFirmwareUpgradeInProgress()) {
            Log.w(TAG, "disconnect firmware upgrade in progress, cancel and delay disconnect");
            fcpHelper.cancelFirmwareUpgrade();
            delayDisconnect = true;
        }

        // Pending RFLKT updates are dropped on every disconnect, delayed or not.
        final RFLKT_Helper ch = (RFLKT_Helper) getCharacteristicHelper(RFLKT_Helper.class);
        if (ch != null) {
            ch.clearUpdateQueue();
        }

        if (getProductType() == ProductType.TIMEX_M054) {
            final WCCP_Helper wcc = (WCCP_Helper) getCharacteristicHelper(WCCP_Helper.class);
            if (wcc != null) {
                Log.w(TAG, "disconnect device is timex, send shutdown and delay disconnect");
                delayDisconnect = true;
                wcc.sendShutdown();
            }
        }

        Log.i(TAG, "disconnect delayDisconnect=", delayDisconnect);

        if (delayDisconnect) {
            Log.i(TAG, "disconnect delaying disconnect");
            // The delayed branch posts to the main handler with a delay of 10000, so the state
            // machine stays connected while the cancel or shutdown queued above is processed. The
            // other branch disconnects at once.
            Handler.main("BTLEDevice-delayDisconnect").postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "disconnect delay complete");
                    mBTLEGattSM.disconnect();
                }
            }, 10000);
        } else {
            Log.i(TAG, "disconnect");
            mBTLEGattSM.disconnect();
        }
    }

    @Override
    public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
        return mBTLEGattSM.getSensorConnectionState();
    }

    /**
     * Returns null when no FCP_HelperManager is registered.
     */
    public FirmwareChecker2 getFirmwareChecker() {
        final FCP_HelperManager fcsh = getFirmwareControlPointHelper();
        if (fcsh != null) {
            return fcsh.getFirmwareChecker();
        }

        return null;
    }

    public FCP_HelperManager getFirmwareControlPointHelper() {
        // The cast holds because the helper map is keyed by class, and FCP_HelperManager is only
        // ever registered under its own class.
        return (FCP_HelperManager) getCharacteristicHelper(FCP_HelperManager.class);
    }

    public int getMaxPacketSize() {
        // Helpers reach this through the no-argument getMaxPacketSize of
        // CharacteristicHelperObserver.
        return mBTLEGattSM.getMaxPacketSize();
    }

    /**
     * Starts the connection and registers the initial helpers.
     */
    @Override
    public void init() {
        Log.i(TAG, "init");
        // The connection starts before any helper is registered. Conn_Helper is registered first
        // and its capability registered at once; it is the only helper that
        // onCharacteristicsDiscovered leaves enabled.
        mBTLEGattSM.connect();

        final Conn_Helper ch1 = new Conn_Helper(mCharacteristicHelperObserver);
        registerHelper(ch1);
        ch1.registerCapability();

        // CruxCapabilityHelper is tied to this device's CruxSensor instance, the same one that
        // processCharacteristic feeds.
        registerHelper(new CruxCapabilityHelper(mCruxSensor, mCharacteristicHelperObserver));

        registerHelper(new RawAntBtleHelper(mCharacteristicHelperObserver));
    }

    @Override
    public void interrupt(String reason) {
        Log.i(TAG, "interrupt", reason);
        mBTLEGattSM.interrupt(reason);
    }

    public boolean isConnected() {
        return mBTLEGattSM.isConnected();
    }

    @Override
    public boolean isPacketTypeQueued(int packetType) {
        return mBTLEGattSM.isPacketTypeQueued(packetType);
    }

    @Override
    public BTLEQueueResult queueRead(int btleCharType) {
        return mBTLEGattSM.queueRead(btleCharType);
    }

    @Override
    public BTLEQueueResult queueSetNotif(int btleCharType, boolean enabled) {
        // Enabling maps to mode 1 and disabling to mode 2 of queueSetupNotification.
        final BTLEQueueResult queueResult = mBTLEGattSM.queueSetupNotification(btleCharType, enabled ? 1 : 2);
        return queueResult;
    }

    @Override
    public BTLEQueueResult queueWrite(int btleCharType, byte[] data, int writeType, int writeCmdId) {
        // Outgoing data is copied as a raw packet with the third argument false, where the
        // incoming path in processCharacteristic passes true. The copy is made before the write is
        // queued, so it appears even if the queue rejects the write.
        if (sSendClmRawPackets) {
            final RawAntBtlePacket raPacket = new RawAntBtlePacket(getBtleConnectionParams(), data, false, true, btleCharType);
            processPacket(raPacket);
        }
        return mBTLEGattSM.queueWrite(btleCharType, data, writeType, writeCmdId);
    }

    @Override
    public boolean releaseExclusiveMode(final String senderId) {
        synchronized (exclusiveModeLock) {
            // Only the current owner can release. With no owner, or with another sender id, the
            // call returns false and changes no notifications.
            if (exclusiveModeLock.exclusiveModeClientId == null || !exclusiveModeLock.exclusiveModeClientId.equals(senderId)) {
                return false;
            }

            Log.i(TAG, "releaseExclusiveMode", senderId);
            exclusiveModeLock.exclusiveModeClientId = null;
        }

        // After release, notifications return to their per-product defaults: types that do not
        // require notification for this product type are disabled first, then the required ones
        // are enabled. Queue failures are only logged, and the method still returns true.
        final ProductType productType = getBtleConnectionParams().getProductType();
        final Set<Integer> btleCharTypes = mBTLEGattSM.getCharTypes();
        for (final int btleCharType : btleCharTypes) {
            if (BluetoothCharacteristicType.requiresNotification(btleCharType, productType)) {
                continue;
            }
            final boolean queueResultSuccess = queueSetNotif(btleCharType, false).success();
            Log.ve(TAG, queueResultSuccess, "releaseExclusiveMode queueSetNotif", btleCharType, "DISABLE",
                    queueResultSuccess ? "OK" : "FAILED");
        }
        for (final int btleCharType : btleCharTypes) {
            if (!BluetoothCharacteristicType.requiresNotification(btleCharType, productType)) {
                continue;
            }
            final boolean queueResultSuccess = queueSetNotif(btleCharType, true).success();
            Log.ve(TAG, queueResultSuccess, "releaseExclusiveMode queueSetNotif", btleCharType, "ENABLE",
                    queueResultSuccess ? "OK" : "FAILED");
        }

        return true;
    }

    @Override
    public boolean requestExclusiveMode(final String senderId, final Integer... characteristics) {
        synchronized (exclusiveModeLock) {
            // A repeat request from the current owner returns true without touching notifications,
            // even if it names other characteristics. Any other sender is refused while an owner
            // is set.
            if (exclusiveModeLock.exclusiveModeClientId != null) {
                if (exclusiveModeLock.exclusiveModeClientId.equals(senderId)) {
                    Log.w(TAG, "requestExclusiveMode", senderId, "already exclusive");
                    return true;
                } else {
                    Log.e(TAG, "requestExclusiveMode cannot enter", senderId, "busy with", exclusiveModeLock.exclusiveModeClientId);
                    return false;
                }
            }

            Log.i(TAG, "requestExclusiveMode", senderId);
            exclusiveModeLock.exclusiveModeClientId = senderId;
        }

        // Outside the lock, every known type that was not requested is disabled first, and only
        // then is every requested type enabled. For known types {10807, 10843, 57349} and a
        // request for 10843, disable requests for 10807 and 57349 are queued before the enable for
        // 10843. Requested types the state machine does not report are ignored, and queue failures
        // are only logged.
        final List<Integer> requestedChars = new Array<Integer>(characteristics);
        final Set<Integer> btleCharTypes = mBTLEGattSM.getCharTypes();
        for (final int btleCharType : btleCharTypes) {
            if (!requestedChars.contains(btleCharType)) {
                final boolean queueResultSuccess = queueSetNotif(btleCharType, false).success();
                Log.ve(TAG, queueResultSuccess, "requestExclusiveMode queueSetNotif", btleCharType, "DISABLE",
                        queueResultSuccess ? "OK" : "FAILED");
            }
        }
        for (final int btleCharType : btleCharTypes) {
            if (requestedChars.contains(btleCharType)) {
                final boolean queueResultSuccess = queueSetNotif(btleCharType, true).success();
                Log.ve(TAG, queueResultSuccess, "requestExclusiveMode queueSetNotif", btleCharType, "ENABLE",
                        queueResultSuccess ? "OK" : "FAILED");
            }
        }

        return true;
    }

    @Override
    public void setCharChangeImminent(String deviceId) {
        Log.i(TAG, "setCharChangeImminent", deviceId);
        // The device id is passed on unchanged; this class keeps no state of its own for the
        // imminent change.
        mBTLEGattSM.setCharChangeImminent(deviceId);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected CharacteristicHelper.Observer getHelperObserver() {
        return mCharacteristicHelperObserver;
    }

    @Override
    protected void onSensorConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
        super.onSensorConnectionStateChanged(sensorConnectionState);
        // The base class is updated before the CruxSensor learns the new state.
        mCruxSensor.setConnectionState(sensorConnectionState);
    }

    BTLEConnectionParams getBtleConnectionParams() {
        return mBTLEGattSM.getBTLEConnectionParams();
    }

    private void onCruxEvent(int eventType, int intArg, Object objArg) {
        // Each crux event is first offered to every registered CruxHelper. A new-capability event
        // then also registers a matching helper through onCruxEventNewCapability.
        for (CharacteristicHelper ch : mHelpers.values()) {
            if (ch instanceof CruxHelper) {
                ((CruxHelper) ch).onCruxEvent(eventType, intArg, objArg);
            }
        }

        // new capability detected
        if (eventType == 4) {
            onCruxEventNewCapability(intArg);
        }
    }

    private void onCruxEventNewCapability(int cruxCapabilityId) {
        // Capability ids 0 and 1 register a helper only while FTMS handling is enabled. Ids 2, 11,
        // 13, 14, 15 and 16 always register theirs, and any other id is ignored. Every
        // registration creates a new helper bound to this device's CruxSensor.
        switch (cruxCapabilityId) {
            case 0:
                if (sAllowFtmsChars.get()) {
                    registerHelper(new CruxTrainerHelper(mCruxSensor, mCharacteristicHelperObserver));
                }
                break;
            case 1:
                if (sAllowFtmsChars.get()) {
                    registerHelper(new CruxSpindownHelper(mCruxSensor, mCharacteristicHelperObserver));
                }
                break;
            case 2:
                registerHelper(new CruxManualZeroCalibrationHelper(mCruxSensor, getHelperObserver()));
                break;
            case 11:
                registerHelper(new CruxHeadwindHelper(mCruxSensor, getHelperObserver()));
                break;
            case 13:
                registerHelper(new CruxKickrBikeHelper(mCruxSensor, getHelperObserver()));
                break;
            case 14:
                registerHelper(new CruxPowrlinkHelper(mCruxSensor, getHelperObserver()));
                break;
            case 15:
                registerHelper(new CruxAdvancedTrainerHelper(mCruxSensor, getHelperObserver()));
                break;
            case 16:
                registerHelper(new CruxKickrConfigHelper(mCruxSensor, getHelperObserver()));
                break;
            default:
                break;
        }
    }

    @Override
    public CruxSensor getCruxSensor() {
        return mCruxSensor;
    }

    @Override
    public boolean sendGetRssi() {
        // Reports only whether the state machine queued the RSSI read. The value arrives later
        // through onReadRemoteRssi, which stores it and passes it to Conn_Helper.
        return mBTLEGattSM.queueReadRssi();
    }

    public static void setAllowFtmsChars(boolean allowFtmsChars) {
        // This static setter affects every BTLEDevice. It changes which data processCharacteristic
        // drops and which trainer helpers later new-capability events register, and a later
        // constructor can still turn the flag back on from the cfg_enableFtms file.
        sAllowFtmsChars.set(allowFtmsChars);
    }

    public static void setSendClmRawPackets(boolean sendClmRawPackets) {
        // This applies to every device at once, to both incoming data and outgoing writes.
        sSendClmRawPackets = sendClmRawPackets;
    }

    public static void setAllowKickrBikeStatus(boolean allowKickrBikeStatus) {
        // This applies to every device at once. While the flag is false, type 57402 data is
        // dropped before it reaches the CruxSensor.
        sAllowKickrBikeStatus = allowKickrBikeStatus;
    }

    /**
     * One object implements the observer interfaces of every helper kind registered here, so the
     * same instance can be passed to every helper. Each method delegates to the device or to the
     * GATT state machine.
     */
    private class CharacteristicHelperObserver implements CharacteristicHelper.Observer,
                                                          FCP_HelperManager.Observer,
                                                          Conn_Helper.Observer, BAngiHelper.Observer, BNotifHelper.Observer,
                                                          BWorkoutHelper.Observer, BCfgHelper.Observer, BFileHelper.Observer,
                                                          BSupersapiensHelper.Observer {

        @Override
        public BTLEDevice getBtleDevice() {
            return BTLEDevice.this;
        }

        @Override
        public boolean isConnected() {
            return BTLEDevice.this.isConnected();
        }

        @Override
        public boolean sendGetRssi() {
            // Goes through getBtleDevice and ends in the state machine's queueReadRssi.
            return getBtleDevice().sendGetRssi();
        }

        @Override
        public int getMaxPacketSize() {
            // The no-argument form goes through the device, while the boolean form below asks the
            // state machine directly.
            return BTLEDevice.this.getMaxPacketSize();
        }

        @Override
        public ProductType getProductType() {
            return BTLEDevice.this.getProductType();
        }

        @Override
        public CharacteristicHelper getCharacteristicHelper(Class<? extends CharacteristicHelper> cls) {
            // Lets one helper find another by class, for example FCP_HelperManager or Conn_Helper,
            // without holding a reference to the device.
            return BTLEDevice.this.getCharacteristicHelper(cls);
        }

        @Override
        public void onNewCapabilityDetected(Capability.CapabilityType capabilityType) {
            // Capability reports from helpers go to the device observer, with this device as the
            // source.
            BTLEDevice.this.getObserver().onNewCapabilityDetected(BTLEDevice.this, capabilityType);
        }

        @Override
        public Capability getCurrentCapability(final Capability.CapabilityType cap) {
            return BTLEDevice.this.getCurrentCapability(cap);
        }

        @Override
        public int getMaxPacketSize(boolean forWrite) {
            return mBTLEGattSM.getMaxPacketSize(forWrite);
        }

        @Override
        public void setValidatedMaxPacketSize(int validatedMaxPacketSize) {
            // A size validated by a helper is handed to the state machine.
            mBTLEGattSM.setValidatedMaxPacketSize(validatedMaxPacketSize);
        }

    }

}
