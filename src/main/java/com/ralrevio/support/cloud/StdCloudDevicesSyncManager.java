/*
 * Mirrors paired sensors, and the remote-only sensors seen through them, as CloudDevice records
 * and uploads the changed ones for the current cloud id. onPreSync walks the paired sensors and
 * creates or updates one record per sensor, keyed by StdCloudDeviceSyncId, and marks a record with
 * KEY_DIRTY when its data changes. onSync must run on a worker thread: it collects the dirty
 * records, clears their marks and sends them, then applies the per-device settings in the reply or
 * marks the records dirty again. The record map is only read or changed while holding mustLock. A
 * device-info listener, started and stopped with the manager, asks for a sync whenever a sensor's
 * device info changes.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.codecs.clm.CruxClmTypeList;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.crux.product_specific.bolt.CruxBoltType;
import com.ralrevio.crux.sensor.CruxWahooProductTypeDevice;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Syncs data for the collection of CloudDevices with the Cloud.
 */
public class StdCloudDevicesSyncManager extends StdCloudSyncManager {
    
    private static final String TAG = "StdCloudDevicesSyncManager";

    @Override
    protected String TAG() {
        return TAG;
    }
    
    public StdCloudDevicesSyncManager(Context context) {
        super(context, TAG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Context context = getContext();
        // From here on, each device-info change calls syncSoon with the sensor id in the reason.
        mStdDeviceInfoProcessorListener.start(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStdDeviceInfoProcessorListener.stop();
    }

    @Override
    protected boolean onPreSync(String reason) {        
        // Returns true when any paired sensor produced a new or changed record. Every sensor is
        // still visited after one reports a change, because |= does not short-circuit.
        Collection<StdSensor> stdSensors = StdSensorManager.get().getSensors(ONLY_PAIRED);
        
        Log.v(TAG, "onPreSync", stdSensors.size(), "paired sensors");
        
        boolean localCloudDevicesChanged = false;
        
        for (StdSensor stdSensor : stdSensors) {
            localCloudDevicesChanged |= updateLocalSensor(stdSensor);
        }

        return localCloudDevicesChanged;
    }

    @Override
    protected Object onSync(String reason) {
        ThreadChecker.assertWorker();

        Log.v(TAG, "onSync", reason);
        
        final long startMs = TimePeriod.upTimeMs();
        final CloudId cloudId = CloudId.getCurrent();
        
        if (cloudId == null) {
            Log.w(TAG, "onSync no cloudId");
            return null;
        }
        
        List<CloudDevice> cloudDevicesToSync = new ArrayList<>();
        
        // The dirty records are taken and their flags cleared in one locked pass, so a change
        // marked after this point sets the flag again and goes out on a later sync.
        synchronized (mustLock) {
            int numCloudDevices = mustLock.cloudDevices.size();
            Log.v(TAG, "onSync checking", numCloudDevices, "devices");
            
            for (StdCloudDeviceSyncId stdCloudDeviceSyncId : mustLock.cloudDevices.keySet()) {
                CloudDevice cloudDevice = mustLock.cloudDevices.get(stdCloudDeviceSyncId);

                if (cloudDevice.getBoolean(KEY_DIRTY, false)) {
                    cloudDevicesToSync.add(cloudDevice);
                    cloudDevice.remove(KEY_DIRTY);
                }
            }
        }
        
        Log.v(TAG, "onSync sending", cloudDevicesToSync.size(), "devices");
        
        // The list can be empty when nothing is dirty; it is still passed to CloudDevice.send.
        NetResult result = CloudDevice.send(cloudId, cloudDevicesToSync);
        final boolean success = result.success();
        
        Log.ve(TAG, success, "onSync send", result);
        
        if (success) {
            // On success, the reply array is matched back to records by serial number. On failure,
            // every record in this batch is marked dirty again so the next sync resends it.
            onCloudDeviceRegistrationRsp(result.getJSONArray());

        } else {
            for (CloudDevice cloudDevice : cloudDevicesToSync) {
                cloudDevice.put(KEY_DIRTY, true);
            }
        }
        
        Log.v(TAG, "onSync took", TimePeriod.upTimeElapsedMs(startMs), "ms");

        return null;
    }
    
    /**
     * Returns true when a new record was created for the sensor, when its record changed, or when
     * any of its remote-only sensors changed. The sensor is skipped and false returned unless it
     * maps to a Wahoo product type, a cloud id is set, and both its serial number and firmware
     * revision are known.
     */
    private boolean updateLocalSensor(StdSensor stdSensor) {
        
        ProductType productType = stdSensor.getProductType();
        Integer wfProductType;
        
        // ELEMNT computers are mapped through the bolt type derived from their connection
        // parameter set. All other sensors map directly from their ProductType, and a null mapping
        // means the sensor is not synced.
        if (productType.isElemntComputer()) {
            final Integer boltType = CruxBoltType.getCruxBoltTypeFromConnectionParamsSet(stdSensor.getConnectionParamsSet()).first;
            wfProductType = CruxWahooProductTypeDevice.fromBoltType(boltType);            
        } else {
            wfProductType = CruxWahooProductTypeDevice.fromProductType(productType);            
        }
        
        if (wfProductType == null) {
            Log.v(TAG, "updateLocalSensor not Wahoo", stdSensor);
            return false;
        }
        final CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG, "updateLocalSensor no cloudId", stdSensor);
            return false;
        }
        if (null == stdSensor.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER)) {
            Log.v(TAG, "updateLocalSensor no serial number", stdSensor);
            return false;
        }
        
        if (null == stdSensor.getDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION)) {
            Log.v(TAG, "updateLocalSensor no firmware revision", stdSensor);
            return false;
        }

        final int localSensorId = stdSensor.getSensorId();
        
        boolean localCloudDevicesChanged = false;
        
        CloudDevice cloudDevice;
        
        // A null remote id marks the record for the paired sensor itself. It therefore never
        // collides with the records of its remote-only sensors, which share the same
        // localSensorId.
        StdCloudDeviceSyncId stdCloudDeviceSyncId = new StdCloudDeviceSyncId(localSensorId, null);
        
        synchronized (mustLock) {
            cloudDevice = mustLock.cloudDevices.get(stdCloudDeviceSyncId);
            
            // A record created here counts as a change even when updateFrom later reports nothing
            // new.
            if (cloudDevice == null) {
                cloudDevice = new CloudDevice(cloudId, wfProductType);
                mustLock.cloudDevices.put(stdCloudDeviceSyncId, cloudDevice);
                Log.v(TAG, "updateLocalSensor cloudDevice added", cloudDevice);
                localCloudDevicesChanged = true;
            }
        }
        
        // updateFrom reports whether the record's content changed; only then is KEY_DIRTY set so
        // that onSync sends it.
        if (cloudDevice.updateFrom(stdSensor)) {
            Log.v(TAG, "updateLocalSensor dirty", stdSensor);
            cloudDevice.put(KEY_DIRTY, true);
            localCloudDevicesChanged = true;
        } else {
            Log.v(TAG, "updateLocalSensor nothing to do", stdSensor);
        }
        
        // Now search for any remote sensors
        
        for (StdRemoteSensor remoteSensor : stdSensor.getRemoteOnlySensors(true)) {
            localCloudDevicesChanged |= updateRemoteSensor(cloudId, localSensorId, remoteSensor);
        }
        
        return localCloudDevicesChanged;
    }
    
    /**
     * Unlike updateLocalSensor, creating a new record here does not by itself count as a change;
     * only a true result from updateFrom marks the record dirty and returns true. Sensors without
     * a remote-only id, with no Wahoo product type, or with an empty serial number or firmware
     * version are skipped.
     */
    private boolean updateRemoteSensor(CloudId cloudId, int localSensorId, StdRemoteSensor remoteSensor) {
        final Integer remoteOnlySensorId = remoteSensor.getRemoteOnlySensorId();

        if (remoteOnlySensorId == null) {
            Log.v(TAG, "updateRemoteSensor remote-remote sensors not supported", remoteSensor);
            return false;
        }

        Integer wfProductType = CruxWahooProductTypeDevice.fromProductType(remoteSensor.getProductType());

        if (wfProductType == null) {
            Log.v(TAG, "updateRemoteSensor not Wahoo", remoteSensor);
            return false;
            
        } else if (remoteSensor.getSerialNumber().isEmpty()) {
            Log.v(TAG, "updateRemoteSensor no serial number", remoteSensor);
            return false;
            
        } else if (remoteSensor.getFirmwareVersion().isEmpty()) {
            Log.v(TAG, "updateRemoteSensor no firmware version", remoteSensor);
            return false;
        } else {
            boolean cloudDevicesChanged = false;

            CloudDevice cloudDevice;
            
            StdCloudDeviceSyncId stdCloudDeviceSyncId = new StdCloudDeviceSyncId(localSensorId, remoteOnlySensorId);

            synchronized (mustLock) {
                cloudDevice = mustLock.cloudDevices.get(stdCloudDeviceSyncId);

                if (cloudDevice == null) {
                    cloudDevice = new CloudDevice(cloudId, wfProductType);
                    mustLock.cloudDevices.put(stdCloudDeviceSyncId, cloudDevice);
                }
            }

            if (cloudDevice.updateFrom(remoteSensor)) {
                Log.v(TAG, "updateRemoteSensor dirty", remoteSensor);
                cloudDevice.put(KEY_DIRTY, true);
                cloudDevicesChanged = true;
            } else {
                Log.v(TAG, "updateRemoteSensor nothing to do", remoteSensor);
            }

            return cloudDevicesChanged;       
        }
    }

    /**
     * Map key for one CloudDevice record. It holds the paired sensor's local id, plus either the
     * id of a remote-only sensor seen through it or null for the paired sensor itself.
     */
    private static class StdCloudDeviceSyncId {
        
        final int localSensorId;
        final Integer remoteOnlySensorId;

        StdCloudDeviceSyncId(int localSensorId, Integer remoteOnlySensorId) {
            this.localSensorId = localSensorId;
            this.remoteOnlySensorId = remoteOnlySensorId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StdCloudDeviceSyncId that = (StdCloudDeviceSyncId) o;

            if (localSensorId != that.localSensorId) return false;
            return Objects.equals(remoteOnlySensorId, that.remoteOnlySensorId);

        }

        @Override
        public int hashCode() {
            // Combines both fields. For localSensorId 7, a null remote id gives 7 * 31 + 0 = 217,
            // and remote id 3 gives 217 + 3 = 220, so the local and remote records of one sensor
            // hash differently.
            int result = localSensorId;
            result = 31 * result + (remoteOnlySensorId != null ? remoteOnlySensorId.hashCode() : 0);
            return result;
        }
    }

    /**
     * Each reply entry is matched to the first record with the same serial_number, and the whole
     * pass runs under mustLock. A remote-only record only stores the returned cloud device id,
     * under the remote sensor's proxy app token and remote sensor id. A local record stores the
     * enabled CLM types and cloud device id under a null token. Then, if the sensor is still known
     * and has an app token, the profile, log level, release channel and CLM types are pushed to
     * that token's config.
     */
    private void onCloudDeviceRegistrationRsp(JSONArray array) {
        StdCfgManager cfgManager = StdCfgManager.get();
        StdSensorManager sensorManager = StdSensorManager.get();
        
        synchronized (mustLock) {
            for (int i = 0; i < array.length(); i++) {
                // These defaults apply when a field is missing or parsing throws: an id of -1,
                // empty strings, profile 0, log level 5 and no CLM types. If parsing throws part
                // way, the fields read before the exception keep their parsed values.
                int id = -1;
                String serialNumber = "";
                int appProfile = 0;
                int logLevel = 5;
                String releaseChannel = "";
                List<Integer> enabledClmTypes = new ArrayList<>();

                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    id = jsonObject.optInt("id", -1);
                    serialNumber = jsonObject.optString("serial_number", "");
                    appProfile = jsonObject.optInt("profile", 0);
                    logLevel = jsonObject.optInt("log_level", 5);
                    releaseChannel = jsonObject.optString("release_channel", "");

                    JSONArray enabledClmTypesJsonArray = jsonObject.optJSONArray("clm_types");

                    if (enabledClmTypesJsonArray != null) {
                        for (int j = 0, len = enabledClmTypesJsonArray.length(); j < len; j++) {
                            enabledClmTypes.add(enabledClmTypesJsonArray.getInt(j));
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onCloudDeviceRegistrationRsp Exception",  e);
                    e.printStackTrace();
                }
                
                StdCloudDeviceSyncId stdCloudDeviceSyncId = null;
                
                // An entry without a serial number matches a record whose serial_number is empty
                // or absent, because both fall back to the empty string.
                for (StdCloudDeviceSyncId id2 : mustLock.cloudDevices.keySet()) {
                    CloudDevice cloudDevice2 = mustLock.cloudDevices.get(id2);
                    if (cloudDevice2.getString("serial_number", "").equals(serialNumber)) {
                        stdCloudDeviceSyncId = id2;
                        break;
                    }
                }

                if (stdCloudDeviceSyncId != null) {
                    final StdSensor localSensor = sensorManager.getSensor(stdCloudDeviceSyncId.localSensorId);
                    
                    if (stdCloudDeviceSyncId.remoteOnlySensorId != null) {
                        
                        if (localSensor != null) {
                            StdRemoteSensor remoteSensor = localSensor.getRemoteOnlySensor(stdCloudDeviceSyncId.remoteOnlySensorId);
                            
                            if (remoteSensor != null) {
                                cfgManager.setSensorCloudDeviceId(remoteSensor.getProxyAppToken(), remoteSensor.getRemoteSensorId(), id);
                            }
                        }
                        
                    } else {
                        cfgManager.setSensorEnabledClmTypes(null, stdCloudDeviceSyncId.localSensorId, enabledClmTypes);

                        cfgManager.setSensorCloudDeviceId(null, stdCloudDeviceSyncId.localSensorId, id);
                        
                        if (localSensor == null) {
                            Log.e(TAG, "onCloudDeviceRegistrationRsp no stdSensor", stdCloudDeviceSyncId.localSensorId);
                            
                        } else {
                            String appToken = localSensor.getAppToken();
                            
                            if (appToken != null) {
                                Log.v(TAG, "onCloudDeviceRegistrationRsp updating", localSensor,
                                            "appProfile=" + CruxAppProfileType.toString(appProfile),
                                            "logLevel=" + logLevel, "releaseChannel=" + releaseChannel);
                                cfgManager.setAppProfile(appToken, appProfile);
                                cfgManager.setAppLogLevel(appToken, logLevel);
                                cfgManager.setAppReleaseChannel(appToken, releaseChannel);
                                cfgManager.setAppEnabledClmTypes(appToken, new CruxClmTypeList(enabledClmTypes));
                            }
                        }                        
                    }
                } else {
                    // An entry whose serial number matches no record is logged and skipped, and
                    // the rest of the array is still processed.
                    Log.e(TAG, "onCloudDeviceRegistrationRsp unexpected serialNumber", serialNumber);
                }
            }            
        }
    }

    //
    // In Memory
    //

    private final MustLock mustLock = new MustLock();
    
    private static class MustLock {
        /**
         * Keyed by StdCloudDeviceSyncId, so its equals and hashCode decide when two lookups reach
         * the same record.
         */
        final Map<StdCloudDeviceSyncId, CloudDevice> cloudDevices = new HashMap<>();
    }
    
    //
    // StdSensorManager
    //
    private static final StdSensorQuery ONLY_PAIRED = new StdSensorQuery().isPairedToAny();

    //
    // StdDeviceInfoProcessor
    //

    private final StdDeviceInfoProcessor.Listener mStdDeviceInfoProcessorListener = new StdDeviceInfoProcessor.Listener() {

        @Override
        protected void onDeviceInfoChanged(int sensorId) {
            Log.v(TAG, "<< StdDeviceInfoProcessor onDeviceInfoChanged");
            syncSoon("onDeviceInfoChanged sensorId=" + sensorId);
        }
    };
    
    /**
     * Flag stored on a CloudDevice to mark it as changed since it was last sent. onSync removes it
     * before sending and puts it back if the send fails.
     */
    private static final String KEY_DIRTY = "#dirty#";


}
