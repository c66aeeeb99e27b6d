/*
 * Drives one BTLE sensor by pairing a WFTNPCommsSM, which owns the link and the read/write/notify
 * queue, with a set of characteristic helpers and a CruxSensor. The state machine reports back
 * through mWFTNPCommsSMParent. On each characteristic discovery, every helper except Conn_Helper
 * is disabled, and the helpers that match the found UUIDs are then re-enabled or created. Each
 * read or notified value either becomes a Packet for processPacket or is fed raw to the
 * CruxSensor. The CruxSensor sends packets, BTLE reads and writes, and events back through
 * mCruxSensorParent, and its new-capability events register further Crux helpers. init() must run
 * after construction, because it starts the connection and registers the Conn_Helper and
 * CruxCapabilityHelper.
 */
package com.ralrevio.connector.conn.devices.tnp;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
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
import com.ralrevio.connector.conn.characteristics.bolt.BAngiHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BCfgHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BFileHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BNotifHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BSensorHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BShareHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BWifiHelper;
import com.ralrevio.connector.conn.characteristics.bolt.BWorkoutHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxAdvancedTrainerHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxCapabilityHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxKickrBikeHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxKickrConfigHelper;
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
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.WFTNPConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.conn.devices.btle.BaseBTLEDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.firmware.FirmwareChecker2;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * BTLE device driven by a {@link WFTNPCommsSM}.<br>
 * Creates characteristic helpers for the characteristics discovered on the device
 * and hands data that no helper packet handles to a {@link CruxSensor}.
 * @see BaseDevice
 * @see CharacteristicHelper
 */
public class WFTNPDevice extends BaseBTLEDevice {
	
	/**
	 * One instance of this class is handed to every helper the device creates, so all helpers read
	 * connection state, capabilities, packet size and sibling helpers from the same outer device.
	 * Most methods forward to WFTNPDevice.this. Both getMaxPacketSize overloads return the outer
	 * device's fixed value, so the write-without-response flag does not change the result.
	 */
	private class CharacteristicHelperObserver implements CharacteristicHelper.Observer,
			FCP_HelperManager.Observer, Conn_Helper.Observer, BAngiHelper.Observer, BNotifHelper.Observer, BWorkoutHelper.Observer,
			BCfgHelper.Observer, BFileHelper.Observer {


		@Override
		public CharacteristicHelper getCharacteristicHelper(Class<? extends CharacteristicHelper> characteristicHelperClass) {
			return WFTNPDevice.this.getCharacteristicHelper(characteristicHelperClass);
		}

		/**
		 * Reports the capability to the device observer with this device as the source, so
		 * observers see it as coming from the sensor rather than from the helper.
		 */
		@Override
		public void onNewCapabilityDetected(Capability.CapabilityType capabilityType) {
			WFTNPDevice.this.getObserver().onNewCapabilityDetected(WFTNPDevice.this, capabilityType);
		}
		
		@Override
		public Capability getCurrentCapability(Capability.CapabilityType capabilityType) {
			return WFTNPDevice.this.getCurrentCapability(capabilityType);
		}
		
		@Override
		public boolean isConnected() {
			return WFTNPDevice.this.isConnected();
		}
		
		@Override
		public boolean sendGetRssi() {
			return WFTNPDevice.this.sendGetRssi();
		}
		
		@Override
		public BaseBTLEDevice getBtleDevice() {
			return WFTNPDevice.this;
		}

		@Override
		public int getMaxPacketSize() {
			return WFTNPDevice.this.getMaxPacketSize();
		}

		@Override
		public int getMaxPacketSize(boolean isWriteWithoutResponse) {
			return WFTNPDevice.this.getMaxPacketSize();
		}

		@Override
		public void setValidatedMaxPacketSize(int maxPacketSize) {

		}

		@Override
		public ProductType getProductType() {
			return WFTNPDevice.this.getProductType();
		}
	}
	
	/**
	 * Created together with the device and never replaced, so every helper registered over the
	 * device's lifetime shares this same observer.
	 */
	private final CharacteristicHelperObserver mCharacteristicHelperObserver = new CharacteristicHelperObserver();
	
	/**
	 * Given to the WFTNPCommsSM in the constructor. The state machine uses it for context,
	 * discovery control, characteristic discovery, connection state, RSSI and characteristic data.
	 */
	private final WFTNPCommsSM.Parent mWFTNPCommsSMParent = new WFTNPCommsSM.Parent() {
		
		@Override
		public ProductType getProductType() {
			return WFTNPDevice.this.getProductType();
		}
		
		@Override
		public Context getContext() {
			return WFTNPDevice.this.getContext();
		}

		/**
		 * Test if we are on an observed discovery session.
		 */
		@Override
		public boolean isDiscovering() {
			// Only TNP discovery sessions count here; a discovery on another network type reports
			// false.
			return getObserver().isDiscovering(HardwareConnectorTypes.NetworkType.TNP);
		}
		
		/**
		 * Stop discovery through the observer.
		 */
		@Override
		public void stopDiscovery(DiscoveryListener listener) {
			getObserver().stopDiscovery(listener);
		}
		
		/**
		 * Start TNP discovery through the observer.
		 * @param listener receives the discovery results.
		 * @return result of starting the discovery.
		 */
		@Override
		public DiscoveryResult startDiscovery(DiscoveryListener listener) {
			return getObserver().startDiscovery(listener, HardwareConnectorTypes.NetworkType.TNP);
		}
		
		@Override
		public void onCharacteristicsDiscovered(Set<Integer> foundCharsUUIDs) {
			// Runs on each discovery report. All helpers are first disabled, then enabled again
			// only when their characteristics are present. A helper whose UUIDs disappear between
			// discoveries therefore stays registered but disabled rather than being removed.
			// Within each case, an existing helper is re-enabled and a missing one is constructed
			// and registered.
			Log.d(TAG, "<< WFTNPCommsSM onCharacteristicsDiscovered", foundCharsUUIDs.size());
			
			Context context = getContext();
			
			// The enable-or-create lookups in this method read this map, which is obtained before
			// any helper is registered in this call.
			Map<Class<? extends CharacteristicHelper>, CharacteristicHelper> copyHelpers = copyHelpers();
			
			// Disable all helpers; the ones whose characteristics are found are enabled again below
			for (CharacteristicHelper helper : copyHelpers.values()) {
				if (helper instanceof Conn_Helper) 
					continue; // Conn is never disabled
				helper.disable();
			}
			
			{ // RFLKT
				// The RFLKT helper needs both UUIDs. If only one is present, the method logs a
				// warning, and any existing RFLKT helper stays disabled from the loop above.
				boolean rocketWriteUuidContained = foundCharsUUIDs.contains(57350);
				boolean rocketReadUuidContained = foundCharsUUIDs.contains(57351);
				
				if (rocketWriteUuidContained && rocketReadUuidContained) {
					RFLKT_Helper helper = (RFLKT_Helper) copyHelpers.get(RFLKT_Helper.class);
					if (helper != null) {
						Log.i(TAG, "onCharacteristicsDiscovered special RFLKT helper already exists");
						helper.enable();
					}
					else {
						Log.i(TAG, "onCharacteristicsDiscovered special RFLKT helper created");
						helper = new RFLKT_Helper(mCharacteristicHelperObserver, context);
						registerHelper(helper);
					}
				}
				else if (rocketWriteUuidContained || rocketReadUuidContained) {
					Log.w(TAG, "onCharacteristicsDiscovered insufficient characteristics for RFLKT", rocketWriteUuidContained, rocketReadUuidContained);
				}
			}
			
			{ // Battery
				boolean battReadUuidContained = foundCharsUUIDs.contains(10777);
				boolean battNotificUuidContained = foundCharsUUIDs.contains(10779);
				boolean battWriteUuidContained = foundCharsUUIDs.contains(10778);
				
				// One of the three battery UUIDs is enough. Unlike most helpers, Batt_Helper is
				// built with the state machine itself rather than the context.
				if (battReadUuidContained || battNotificUuidContained || battWriteUuidContained) { 
					// We found at least one battery characteristic
					Batt_Helper helper = (Batt_Helper) copyHelpers.get(Batt_Helper.class);
					if (helper != null) {
						Log.i(TAG, "onCharacteristicsDiscovered special battery helper already exists");
						helper.enable();
					}
					else {
						Log.i(TAG, "onCharacteristicsDiscovered special battery helper created");
						helper = new Batt_Helper(mCharacteristicHelperObserver, mWFTNPCommsSM);
						registerHelper(helper);
					}
				}
			}
			
			
			{ // DeviceInfo characteristic
				// Enabled or created on every discovery, whatever UUIDs were found. A new helper
				// is keyed by the id from the connection params, which is passed as the device
				// address.
				DeviceInfo_Helper helper = (DeviceInfo_Helper) copyHelpers.get(DeviceInfo_Helper.class);
				if (helper != null) {
					Log.i(TAG, "onCharacteristicsDiscovered special device info helper already exists");
					helper.enable();
				}
				else {
					Log.i(TAG, "onCharacteristicsDiscovered special device info helper created");
					
					String deviceAddress = getConnectionParams().getId();
					helper = new DeviceInfo_Helper(getContext(), deviceAddress, mCharacteristicHelperObserver, WFTNPDevice.this);
					registerHelper(helper);
				}

			}
			
			{ // Nordic DFU FCP
				// Both gen-3 UUIDs are required. The FCP lookup uses getCharacteristicHelper and
				// runs before the gen-4 block and the per-UUID loop, either of which can create an
				// FCP_HelperManager. On a first discovery, only a helper registered earlier is
				// found here. If none exists, no helper is made; a BTLE_UNEXPECTED_DFU_DEVICE
				// error is reported to the observer instead.
				boolean dfuCharReadGen3UuidFound = foundCharsUUIDs.contains(5425);
		        boolean dfuNotificGen3UuidFound = foundCharsUUIDs.contains(5426);
		        
		        if (dfuCharReadGen3UuidFound && dfuNotificGen3UuidFound) {
		        	FCP_HelperManager helper = getFirmwareControlPointHelper();
					if (helper != null) {
						helper.setDfuCharacteristicsRcvdGen3();
					}
					else {
						Log.e(TAG, "onCharacteristicsDiscovered nordic dfu characteristics received, but no firmware helper found");
						getObserver().onDeviceError(WFTNPDevice.this, HardwareConnectorEnums.SensorConnectionError.BTLE_UNEXPECTED_DFU_DEVICE);
					}	
		        }
		        else if (dfuCharReadGen3UuidFound || dfuNotificGen3UuidFound) {
		        	Log.e(TAG, "onCharacteristicsDiscovered only one nordic dfu characteristic received", dfuCharReadGen3UuidFound, dfuNotificGen3UuidFound);
		        }
			}
			
			
			{ // Wahoo DFU FCP
				boolean dfuCharReadGen4UuidFound = foundCharsUUIDs.contains(57392);
		        boolean dfuNotificGen4UuidFound = foundCharsUUIDs.contains(57391);
		        
		        // Both gen-4 UUIDs are required. An existing FCP helper is only marked, not
		        // enabled here. A missing one is created with true as its second argument, while
		        // the per-UUID loop creates it with false.
		        if (dfuCharReadGen4UuidFound && dfuNotificGen4UuidFound) {
		        	FCP_HelperManager helper = getFirmwareControlPointHelper();
					if (helper != null) {
						helper.setDfuCharacteristicsRcvdGen4();
					}
					else {
						helper = new FCP_HelperManager(getContext(), true, mCharacteristicHelperObserver);
						registerHelper(helper);
					}
		        }
		        else if (dfuCharReadGen4UuidFound || dfuNotificGen4UuidFound) {
		        	Log.e(TAG, "onCharacteristicsDiscovered only one wahoo dfu characteristic received", dfuCharReadGen4UuidFound, dfuNotificGen4UuidFound);
		        } 
			}
			
			{ // FD_Helper
				// FD_Helper needs both UUIDs. 57346 also has its own case in the loop below, so
				// that one UUID can enable both FD_Helper and FCP_HelperManager.
				boolean readUuidFound = foundCharsUUIDs.contains(57346);
		        boolean notifyUuidFound = foundCharsUUIDs.contains(57348);
		        if (readUuidFound && notifyUuidFound) {
		        	FD_Helper helper = (FD_Helper) copyHelpers.get(FD_Helper.class);
					if (helper != null) {
						Log.i(TAG, "onCharacteristicsDiscovered special FD_Helper already exists");
						helper.enable();
					}
					else {
						Log.i(TAG, "onCharacteristicsDiscovered special FD_Helper created");
						helper = new FD_Helper(mCharacteristicHelperObserver);
						registerHelper(helper);
					} 
		        }
			}
			
			{ // Normal helpers
				// Each found UUID selects one or more helpers, and UUIDs without a case fall to
				// default and are ignored. Several cases enable a group of helpers from a single
				// UUID. Iteration order follows the Set, and the cases do not depend on one
				// another's order.
				Iterator<Integer> iterator = foundCharsUUIDs.iterator();
				while (iterator.hasNext()) {
					int charUUId = iterator.next();
					switch(charUUId) {
					case 57346:
					{
						FCP_HelperManager fcpHelper = (FCP_HelperManager) copyHelpers.get(FCP_HelperManager.class);
						if (fcpHelper != null) {
							fcpHelper.enable();
						}
						else {
							fcpHelper = new FCP_HelperManager(context, false, mCharacteristicHelperObserver);
							registerHelper(fcpHelper);
						}
						break;
					}
					case 10807: 
					{
						HRM_Helper helper = (HRM_Helper) copyHelpers.get(HRM_Helper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new HRM_Helper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						break;
					}
					case 10843: {
						CSCM_Helper helper = (CSCM_Helper) copyHelpers.get(CSCM_Helper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new CSCM_Helper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						break;
					}
					// One UUID brings two helpers: CPMCPW_Helper and SpinDownAdvancedHelper.
					case 57349: {
						CPMCPW_Helper helper = (CPMCPW_Helper) copyHelpers.get(CPMCPW_Helper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new CPMCPW_Helper(mCharacteristicHelperObserver, context);
							registerHelper(helper);
						}
						SpinDownAdvancedHelper helper2 = (SpinDownAdvancedHelper) copyHelpers.get(SpinDownAdvancedHelper.class);
						if (helper2 != null) {
							helper2.enable();
						}
						else {
							helper2 = new SpinDownAdvancedHelper(mCharacteristicHelperObserver);
							registerHelper(helper2);
						}
						break;
					}
					// Either of the two UUIDs enables the same three helpers. If both are found,
					// the second pass re-enables the helpers that were already looked up.
					case 57358:
					case 57360: {
						MAM_Helper helper = (MAM_Helper) copyHelpers.get(MAM_Helper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new MAM_Helper(context, mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						DT_Helper dtHelper = (DT_Helper) copyHelpers.get(DT_Helper.class);
						if (dtHelper != null) {
							dtHelper.enable();
						}
						else {
							dtHelper = new DT_Helper(mCharacteristicHelperObserver);
							registerHelper(dtHelper);
						}
						XMotion_Helper xMotionHelper = (XMotion_Helper) copyHelpers.get(XMotion_Helper.class);
						if (xMotionHelper != null) {
							xMotionHelper.enable();
						}
						else {
							xMotionHelper = new XMotion_Helper(mCharacteristicHelperObserver);
							registerHelper(xMotionHelper);
						}
						break;
					}
					case 10835: 
					{
						RSCM_Helper helper = (RSCM_Helper) copyHelpers.get(RSCM_Helper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new RSCM_Helper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						break;
					}
					// A single UUID enables both the barometer and the temperature helper.
					case 57355: {
						BaromHelper helper = (BaromHelper) copyHelpers.get(BaromHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new BaromHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						TempHelper helper2 = (TempHelper) copyHelpers.get(TempHelper.class);
						if (helper2 != null) {
							helper2.enable();
						}
						else {
							helper2 = new TempHelper(mCharacteristicHelperObserver);
							registerHelper(helper2);
						}
						break;
					}
					// Activity download, run calibration and activity control are all enabled
					// together from one UUID.
					case 57361: {
						ActivityDownload_Helper activityDownload_helper = (ActivityDownload_Helper) copyHelpers.get(ActivityDownload_Helper.class);
						if (activityDownload_helper != null) {
							activityDownload_helper.enable();
						}
						else {
							activityDownload_helper = new ActivityDownload_Helper(mCharacteristicHelperObserver);
							registerHelper(activityDownload_helper);
						}
						RunCalib_Helper runCalib_helper = (RunCalib_Helper) copyHelpers.get(RunCalib_Helper.class);
						if (runCalib_helper != null) {
							runCalib_helper.enable();
						}
						else {
							runCalib_helper = new RunCalib_Helper(context, mCharacteristicHelperObserver);
							registerHelper(runCalib_helper);
						}
						ActivityControl_Helper activityControl_helper = (ActivityControl_Helper) copyHelpers.get(ActivityControl_Helper.class);
						if (activityControl_helper != null) {
							activityControl_helper.enable();
						}
						else {
							activityControl_helper = new ActivityControl_Helper(mCharacteristicHelperObserver);
							registerHelper(activityControl_helper);
						}

						break;
					}
					case 57353: {
						WCCP_Helper helper = (WCCP_Helper) copyHelpers.get(WCCP_Helper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new WCCP_Helper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}

						break;
					}
					case 57371: {
						FEProgramNameHelper helper = (FEProgramNameHelper) copyHelpers.get(FEProgramNameHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new FEProgramNameHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}

						break;
					}
					case 57384: {
						FEControlHelper helper = (FEControlHelper) copyHelpers.get(FEControlHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new FEControlHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}

						break;
					}
					case 57376: {
						FEStateNameHelper helper = (FEStateNameHelper) copyHelpers.get(FEStateNameHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new FEStateNameHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}

						break;
					}
					case 57374: {
						FEStateHelper helper = (FEStateHelper) copyHelpers.get(FEStateHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new FEStateHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}

						break;
					}
					case 57375: {
						FETypeHelper helper = (FETypeHelper) copyHelpers.get(FETypeHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new FETypeHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}

						break;
					}
					// The measurement UUID also enables HRM, speed, power, cadence and grade
					// helpers. This lets FE measurement data reach the generic per-metric helpers
					// even without their own UUIDs. HRM_Helper can be reached both from here and
					// from case 10807.
					case 57373: {
						FEMeasurementHelper helper = (FEMeasurementHelper) copyHelpers.get(FEMeasurementHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new FEMeasurementHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						
						{
							HRM_Helper hrmHelper = (HRM_Helper) copyHelpers.get(HRM_Helper.class);
							if (hrmHelper != null) {
								hrmHelper.enable();
							}
							else {
								hrmHelper = new HRM_Helper(mCharacteristicHelperObserver);
								registerHelper(hrmHelper);
							}
						}
						
						{
							GenericSpeedHelper speedHelper = (GenericSpeedHelper) copyHelpers.get(GenericSpeedHelper.class);
							if (speedHelper != null) {
								speedHelper.enable();
							}
							else {
								speedHelper = new GenericSpeedHelper(mCharacteristicHelperObserver);
								registerHelper(speedHelper);
							}
							
						}

						{
							GenericPowerHelper powerHelper = (GenericPowerHelper) copyHelpers.get(GenericPowerHelper.class);
							if (powerHelper != null) {
								powerHelper.enable();
							}
							else {
								powerHelper = new GenericPowerHelper(mCharacteristicHelperObserver);
								registerHelper(powerHelper);
							}
						}

						{
							GenericCadenceHelper cadenceHelper = (GenericCadenceHelper) copyHelpers.get(GenericCadenceHelper.class);
							if (cadenceHelper != null) {
								cadenceHelper.enable();
							}
							else {
								cadenceHelper = new GenericCadenceHelper(mCharacteristicHelperObserver);
								registerHelper(cadenceHelper);
							}
						}

						{
							GenericGradeHelper gradeHelper = (GenericGradeHelper) copyHelpers.get(GenericGradeHelper.class);
							if (gradeHelper != null) {
								gradeHelper.enable();
							}
							else {
								gradeHelper = new GenericGradeHelper(mCharacteristicHelperObserver);
								registerHelper(gradeHelper);
							}
						}
						break;
					}

					case 57366: {
						FESensorInputHelper helper = (FESensorInputHelper) copyHelpers.get(FESensorInputHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new FESensorInputHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}

						break;

					}
					case 57380: {
						FEUserDataControlPointHelper helper = (FEUserDataControlPointHelper) copyHelpers.get(FEUserDataControlPointHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new FEUserDataControlPointHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}

						break;
					}
					case 57369: {
						BCfgHelper helper = (BCfgHelper) copyHelpers.get(BCfgHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new BCfgHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}

						break;
					}

					case 57368: {
						BWifiHelper helper = (BWifiHelper) copyHelpers.get(BWifiHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new BWifiHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						break;
					}

					case 57370: {
						BShareHelper helper = (BShareHelper) copyHelpers.get(BShareHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new BShareHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						break;
					}

					case 57378: {
						BNotifHelper helper = (BNotifHelper) copyHelpers.get(BNotifHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new BNotifHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						// BAngiHelper depends on the feature check as well as the UUID. When the
						// check is false, an existing BAngiHelper stays disabled from the blanket
						// disable above.
						if (Features.isEnabled(24)) {
							BAngiHelper bAngiHelper = (BAngiHelper) copyHelpers.get(BAngiHelper.class);
							if (bAngiHelper != null) {
								bAngiHelper.enable();
							}
							else {
								bAngiHelper = new BAngiHelper(mCharacteristicHelperObserver);
								registerHelper(bAngiHelper);
							}
						}
						break;
					}

					case 57379: {
						BSensorHelper helper = (BSensorHelper) copyHelpers.get(BSensorHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new BSensorHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						break;
					}

					case 57403: {
						WahooSensorDiagnosticHelper helper = (WahooSensorDiagnosticHelper) copyHelpers.get(WahooSensorDiagnosticHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new WahooSensorDiagnosticHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						break;
					}
					
					case 57372: {
						BWorkoutHelper helper = (BWorkoutHelper) copyHelpers.get(BWorkoutHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new BWorkoutHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						break;
					}

					case 57398: {
						BFileHelper helper = (BFileHelper) copyHelpers.get(BFileHelper.class);
						if (helper != null) {
							helper.enable();
						}
						else {
							helper = new BFileHelper(mCharacteristicHelperObserver);
							registerHelper(helper);
						}
						break;
					}

					// Characteristics handled by the CruxSensor
					case 10904:
					case 10956:
					case 10962:
					case 10966:
					case 10968:
					case 10969:
					case 10970:
					case 57399:
					case 57400:
					case 57401:
					case 57402:
					case 57407:
						// These UUIDs get no helper. Their values reach the CruxSensor in
						// processCharacteristic, where the first seven are passed on only when
						// mFtmsEnabled is true.
						Log.v(TAG, "onCharacteristicsDiscovered leaving for Crux", charUUId);
						break;

					default:
						break;
					}
				}
			}

		}
		
		@Override
		public void onDeviceConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState s) {
			Log.d(TAG, "<< WFTNPCommsSM onDeviceConnectionStateChanged", s);
			// Goes through the device's override, so both the base device and the CruxSensor see
			// the new state.
			onSensorConnectionStateChanged(s);
		}
		
		@Override
		public void onConnectedPoll(long uptimeMs) {
			// The CruxSensor is polled with a fresh TimePeriod.upTimeMs() reading rather than the
			// uptimeMs argument.
			mCruxSensor.onPoll(TimePeriod.upTimeMs());
		}
		
		@Override
		public void onSensorConnectionError(HardwareConnectorEnums.SensorConnectionError error) {
			Log.w(TAG, "<< WFTNPCommsSM onSensorConnectionError", error);
			getObserver().onDeviceError(WFTNPDevice.this, error);
		}
		
		@Override
		public void onSetNotifResult(boolean enabled, int btleCharType) {}
		
		// Has no @Override. It is reached from processCharacteristic when a value parses into a
		// Packet.
		public void onPacketReceived(Packet packet) {
			processPacket(packet);
		}
		
		@Override
		public void onReadRemoteRssi(int rssi) {
			Log.d(TAG, "<< WFTNPCommsSM onReadRemoteRssi", rssi);
			
			// The RSSI is stored in the connection params before Conn_Helper is told, so the
			// params already hold the new value when the helper's onRssi runs. If no Conn_Helper
			// is registered, only the params are updated.
			getConnectionParams().setRssi(rssi);
			
			Conn_Helper connHelper = (Conn_Helper) getCharacteristicHelper(Conn_Helper.class);
			if (connHelper != null) {
				connHelper.onRssi(rssi);
			}
		}

		@Override
		public void onCharacteristicRead(boolean success, int characteristicUuid, byte[] data) {
			// Only successful reads with data go on. A failed read is logged at verbose level, and
			// a successful read without data is logged as an error. Notifications from
			// onCharacteristicChanged skip these checks.
			if (!success) {
				Log.v(TAG, "<< WFTNPCommsSM onCharacteristicRead", BluetoothCharacteristicType.toString(characteristicUuid), "FAILED");
			}
			else if (data == null) {
				Log.e(TAG, "<< WFTNPCommsSM onCharacteristicRead", BluetoothCharacteristicType.toString(characteristicUuid), "no data");
			}
			else {
				processCharacteristic(characteristicUuid, data);
			}
		}
		
		@Override
		public void onCharacteristicChanged(int characteristicUuid, byte[] data) {
			processCharacteristic(characteristicUuid, data);
		}
		
		// Returns false when no FCP_HelperManager is registered. In processCharacteristic, this
		// sends 10851 data to the CruxSensor.
		private boolean isLegacyCpmmDevice() {
			FCP_HelperManager fcpHelperManager = (FCP_HelperManager) getCharacteristicHelper(FCP_HelperManager.class);
			if (fcpHelperManager != null) {
				return fcpHelperManager.isLegacyCpmmDevice();
			}
			return false;
		}
		
		// Routes one value either to a Packet for processPacket, or raw to the CruxSensor when no
		// packet results. Some UUIDs are dropped entirely.
		private void processCharacteristic(int characteristicUuid, byte[] data) {
			// Zero-length values are dropped before any routing. Neither helpers nor the
			// CruxSensor see them.
			if (data.length == 0) {
				Log.w(TAG, "<< WFTNPCommsSM 0 length packet", BluetoothCharacteristicType.toString(characteristicUuid));
				return;
			}
			
			Packet packet = null;
			
			switch (characteristicUuid) {
			
			// For a legacy CPMM device, the value becomes a CPMMW packet. Otherwise packet stays
			// null, and the value falls through to the CruxSensor below.
			case 10851:
			{
				// Otherwise the data goes to the CruxSensor
				if (isLegacyCpmmDevice()) {
					packet = Packet.create_CPMMW_Packet(data);
				}
				break;
			}
			
			case 10904:
			case 10956:
			case 10962:
			case 10966:
			case 10968:
			case 10969:
			case 10970:
				// Passed to the CruxSensor only when FTMS is enabled
				if (!mFtmsEnabled) {
					return;
				}
				break;

			// These two UUIDs never become packets here, so their values always go to the
			// CruxSensor.
			case 10853:
			case 10854:
				break;
			
			default:
			{
				// All other UUIDs try the generic Packet.create. If it returns null, for example
				// for 57399, the raw bytes go to the CruxSensor. If it returns a packet, the bytes
				// do not.
				packet = Packet.create(characteristicUuid, data);
				break;
			}
			}
			
			Log.v(TAG, "<< WFTNPCommsSM", packet, ToString.toSmallString(data));
			
			// A packet and a CruxSensor feed are mutually exclusive for one value. The early
			// return keeps parsed data out of the CruxSensor.
			if (packet != null) {
				onPacketReceived(packet);
				return;
			}
			
			// The CruxSensor receives the arrival uptime together with the UUID and raw bytes.
			long nowUptimeMs = TimePeriod.upTimeMs();
			mCruxSensor.addPacketBtle(nowUptimeMs, characteristicUuid, data);
		}
		
	};
	
	private final WFTNPCommsSM mWFTNPCommsSM;
	
	private final WFTNPConnectionParams mWFTNPConnectionParams;

	private final CruxSensor mCruxSensor;
	
	private final CruxSensor.Parent mCruxSensorParent = new CruxSensor.Parent() {
		// Gives each CruxSensor write a command id. getAndIncrement returns the value before
		// incrementing, so the first write uses 0, the next 1, and so on. The atomic type keeps
		// ids distinct if writes come from more than one thread.
		final AtomicInteger mBtleWriteCmdId = new AtomicInteger(0);

		@Override
		public void onPacket(Packet packet) {
			processPacket(packet);
		}

		@Override
		public void onCruxEvent(int eventType, int eventValue, Object eventData) {
			WFTNPDevice.this.onCruxEvent(eventType, eventValue, eventData);
		}

		@Override
		public boolean onSendBtleReadData(int btleDataType) {
			// Reports only whether the read was queued; the value itself arrives later through
			// onCharacteristicRead.
			return queueRead(btleDataType).success();
		}

		@Override
		public boolean onSendBtleWriteData(int btleDataType, byte[] data) {
			// Every CruxSensor write uses packet type 319. That is the value isPacketTypeQueued
			// and clearCmdsWithPacketType take to find or clear these writes together.
			BTLEQueueResult queueWrite = queueWrite(btleDataType, data, 319, mBtleWriteCmdId.getAndIncrement());
			return queueWrite.success();
		}

		@Override
		public void onSendAntAckData(byte[] data, int txType) {
			// This device has no ANT path, so ANT acknowledged data from the CruxSensor is only
			// logged and nothing is sent.
			Log.e(TAG, "onSendAntAckData unexpected", ToString.toSmallString(data), txType);
		}
	};

	/**
	 * Read once, during field initialisation before the constructor body runs, from whether
	 * FileHelper finds the named file. It then stays fixed for the device's lifetime. It gates the
	 * FTMS-only UUIDs in processCharacteristic and the trainer and spindown Crux helpers.
	 */
	private final boolean mFtmsEnabled =
			FileHelper.isSdRootFileExists("cfg_enableFtms");

	/**
	 * Set in the constructor from the device name with spaces removed. For example, the name "My
	 * Sensor" gives "WFTNPDevice-MySensor".
	 */
	private final String TAG;
	
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// PROTECTED AND PACKAGE METHODS
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected CharacteristicHelper.Observer getHelperObserver() {
		return mCharacteristicHelperObserver;
	}

	@Override
	protected void onSensorConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState s) {
		// The base class handles the state first, then the CruxSensor is given the same state.
		super.onSensorConnectionStateChanged(s);
		mCruxSensor.setConnectionState(s);
	}

	/**
	 * Package-level access to the params from the constructor, kept typed as
	 * WFTNPConnectionParams.
	 */
	WFTNPConnectionParams getTnpConnectionParams() {
		return mWFTNPConnectionParams;
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	
	
	private void onCruxEvent(int eventType, int eventValue, Object eventData) {
		// Notify all CruxHelpers
		for (CharacteristicHelper helper : mHelpers.values()) {
			if (helper instanceof CruxHelper) {
				((CruxHelper) helper).onCruxEvent(eventType, eventValue, eventData);
			}
		}
		// Every event reaches every registered CruxHelper first. Only event type 4 also leads to
		// new helpers being registered.
		switch (eventType) {
		case 4: // new capability
			onCruxEventNewCapability(eventValue);
			break;
		}
	}
	
	/**
	 * Registers a new Crux helper for each recognised capability value. Values 1 and 0 register
	 * helpers only when mFtmsEnabled is true, 15, 16 and 13 always register, and any other value
	 * is ignored. No lookup for an existing helper precedes the registration.
	 */
	private void onCruxEventNewCapability(int eventValue) {
		switch (eventValue) {
		

		case 1:
			if (mFtmsEnabled) {
				registerHelper(new CruxSpindownHelper(mCruxSensor, mCharacteristicHelperObserver));
			}
			break;

		case 0:
			if (mFtmsEnabled) {
				registerHelper(new CruxTrainerHelper(mCruxSensor, mCharacteristicHelperObserver));
			}
			break;
			
		case 15:
			registerHelper(new CruxAdvancedTrainerHelper(mCruxSensor, getHelperObserver()));
			break;
			
		case 16:
			registerHelper(new CruxKickrConfigHelper(mCruxSensor, mCharacteristicHelperObserver));
			break;
		
		case 13:
			registerHelper(new CruxKickrBikeHelper(mCruxSensor, getHelperObserver()));
			break;
		}
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.<br>
	 * @param context Android context
	 * @param params This device's params which identify it and provide its service
	 * @param trackConfig track configuration passed to the CruxSensor
	 * @param configMask value passed to the CruxSensor
	 * @param observer device observer
	 */
	public WFTNPDevice(Context context, WFTNPConnectionParams params, CruxTrackCfg trackConfig, int configMask, BaseDevice.Observer observer) {
		// The base device is set up before the fields that depend on it. The name must be
		// non-null, since replaceAll is called on it. Both the state machine and the CruxSensor
		// are built here, but nothing connects until init().
		super(context, params, observer);
		String name = params.getName();
		TAG = "WFTNPDevice-" + name.replaceAll(" ", "");
		mWFTNPConnectionParams = params;
		mWFTNPCommsSM = new WFTNPCommsSM(mWFTNPCommsSMParent, params.getService(), name);
		mCruxSensor = new CruxSensor(name, 65535, trackConfig, configMask, mCruxSensorParent);
	}
	
	@Override
	public void init() {
		// Connection starts before the helpers are registered. Conn_Helper registers its
		// capability right after registration, so the connection capability exists from init
		// onward.
		mWFTNPCommsSM.connect();
		
		{
			Conn_Helper connHelper = new Conn_Helper(mCharacteristicHelperObserver);
			registerHelper(connHelper);
			connHelper.registerCapability();
		}
		
		registerHelper(new CruxCapabilityHelper(mCruxSensor, mCharacteristicHelperObserver));
	}

	@Override
	public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
		// The connection state comes from the state machine, not from state held by the base
		// class.
		return mWFTNPCommsSM.getSensorConnectionState();
	}
	
	/**
	 * Disconnects from sensor.
	 */
	@Override
	public void disconnect() {
		// Two conditions can delay the disconnect: cancelling a firmware upgrade that is in
		// progress, and sending a shutdown command. Both use the same single delay. The RFLKT
		// update queue is cleared in every case.
		boolean delay = false; 
		FCP_HelperManager fcpHelperManager = getFirmwareControlPointHelper();
		if (fcpHelperManager != null) {
			if (fcpHelperManager.isFirmwareUpgradeInProgress()) {
				Log.w(TAG, "disconnect firmware upgrade in progress, cancel and delay disconnect");
				fcpHelperManager.cancelFirmwareUpgrade();
				delay = true;
			}	
		}
		
		RFLKT_Helper rflktHelper = (RFLKT_Helper) getCharacteristicHelper(RFLKT_Helper.class);
		if (rflktHelper != null) {
			rflktHelper.clearUpdateQueue();
		}
		
		// Only for this product type, and only if a WCCP_Helper is registered, a shutdown is sent
		// before disconnecting.
		if (getProductType() == ProductType.TIMEX_M054) {
			WCCP_Helper helper = (WCCP_Helper) getCharacteristicHelper(WCCP_Helper.class);
			if (helper != null) {
				Log.w(TAG, "disconnect device is timex, send shutdown and delay disconnect");
				helper.sendShutdown();
				delay = true;
			}
		}
		
		Log.i(TAG, "disconnect delayDisconnect=", delay);
		
		if (delay) {
			Log.i(TAG, "disconnect delaying disconnect");
			// The disconnect is posted to the main handler with a 10000 delay passed to
			// postDelayed, so the cancelled upgrade or shutdown command can go out first. Without
			// a delay, the state machine disconnects at once.
			Handler.main("BTLEDevice-delayDisconnect").postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "disconnect delay complete");
					mWFTNPCommsSM.disconnect();
				}
			}, 10000);
		} else {
			Log.i(TAG, "disconnect");
			mWFTNPCommsSM.disconnect();
		}
	}
	
	@Override
	public void interrupt(String reason) {
		Log.i(TAG, "interrupt", reason);
		mWFTNPCommsSM.interrupt(reason);
	}
	
	public boolean isConnected() {
		return mWFTNPCommsSM.isConnected();
	}

	@Override
	public void setCharChangeImminent(String charName) {
		Log.i(TAG, "setCharChangeImminent", charName);
		mWFTNPCommsSM.setCharChangeImminent(charName);
	}
	
	@Override
	public BTLEQueueResult queueRead(int characteristicUuid) {
		return mWFTNPCommsSM.queueRead(characteristicUuid);
	}
	
	@Override
	public BTLEQueueResult queueWrite(int characteristicUuid, byte[] data, int packetType, int cmdId) {
		return mWFTNPCommsSM.queueWrite(characteristicUuid, data, packetType, cmdId);
	}
	
	@Override
	public BTLEQueueResult queueSetNotif(int characteristicUuid, boolean enable) {
		// The boolean maps to the state machine's numeric mode: true passes 1 and false passes 2.
		return mWFTNPCommsSM.queueSetupNotification(characteristicUuid, enable ? 1 : 2);
	}
	
	@Override
	public boolean sendGetRssi() {
		// Only queues the request; the RSSI value arrives later through onReadRemoteRssi.
		return mWFTNPCommsSM.queueReadRssi();
	}
	
	@Override
	public int clearCmdsWithPacketType(int packetType) {
		Log.i(TAG, "clearCmdsWithPacketType", packetType);
		return mWFTNPCommsSM.clearCmdsWithPacketType(packetType);
	}

	@Override
	public boolean isPacketTypeQueued(int packetType) {
		return mWFTNPCommsSM.isPacketTypeQueued(packetType);
	}

	public int getMaxPacketSize() {
		// This fixed value is the size both observer overloads report to helpers, whatever the
		// link negotiated.
		return 200;
	}


	/**
	 * Returns null when no FCP_HelperManager is registered, as before a discovery has created one.
	 */
	public FirmwareChecker2 getFirmwareChecker() {
		FCP_HelperManager fcpHelperManager = getFirmwareControlPointHelper();
		if (fcpHelperManager != null) {
			return fcpHelperManager.getFirmwareChecker();
		}
		else {
			return null;
		}
	}

	public FCP_HelperManager getFirmwareControlPointHelper() {
		return (FCP_HelperManager) getCharacteristicHelper(FCP_HelperManager.class);
	}
	
	@Override
	public boolean requestExclusiveMode(String tag, Integer... params) {
		// This device never grants exclusive mode: both request and release return false without
		// any other action.
		return false;
	}
	
	@Override
	public boolean releaseExclusiveMode(String tag) {
		return false;
	}

}
