/*
 * Builds the cloud-side description of one device as JSON fields and sends a batch of them to the
 * cloud. Each instance is stamped with its product type when constructed. The updateFrom overloads
 * copy serial number and version fields from either a connected sensor or a remote sensor; for
 * sensors whose product type reports isElemntComputer, the combined app version string is split by
 * updateFromBoltAppData instead. Each update path ORs the results of its puts, so it returns true
 * if any field changed, and send posts all given devices synchronously on a worker thread.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.crux.product_specific.bolt.CruxBoltType;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdsensors.StdSensor;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudDevice extends CloudObject {
    private static final String TAG = "CloudDevice";

    /**
     * Group 1 is the single character after the first "W", group 2 is the shortest run up to the
     * next "-", and group 3 is everything after it; e.g. "W1.2-345" gives "1", ".2" and "345".
     */
    private static final Pattern BOLTAPP_VERSION_REGEX = Pattern.compile("W(.)(.*?)-(.*)");

    public CloudDevice(CloudId cloudId, int productType) {
        super(cloudId);
        put("product_type", productType);
    }

    public CloudDevice(CloudId cloudId, JSONObject jsonObject,
                       int productType) {
        super(cloudId, jsonObject);
        put("product_type", productType);
    }

    /**
     * Update CloudDevice's serialNumber
     *
     * @param serialNumber
     * @return true if field changed
     */
    public boolean setSerialNumber(String serialNumber) {
        return put("serial_number", serialNumber);
    }

    /**
     * Update CloudDevice with sensor's state.
     *
     * @param sensor
     * @return true if CloudDevice changed
     */
    public boolean updateFrom(StdSensor sensor) {
        // Uses |= rather than ||, so every put runs even after an earlier one has reported a
        // change.
        boolean changed = false;

        {
            String serialNumber = sensor.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
            if (serialNumber != null) {
                changed |= setSerialNumber(serialNumber);
            }
        }

        // For these sensors the software revision holds the combined app version string, and the
        // hardware version comes from the sensor's connection parameters rather than from its
        // device info.
        if (sensor.getProductType().isElemntComputer()) {
            String boltAppVersion = sensor.getDeviceInfo(DeviceInfo.Type.SOFTWARE_REVISION);
            if (boltAppVersion != null) {
                int boltHardwareVersion = CruxBoltType.getCruxBoltTypeFromConnectionParamsSet(sensor.getConnectionParamsSet()).second;
                changed |= updateFromBoltAppData(boltAppVersion, boltHardwareVersion);
            }
        } else {
            String hardwareRevision = sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);
            if (hardwareRevision != null) {
                changed |= put("hardware_version", hardwareRevision);
            }

            String firmwareVersion = sensor.getDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION);
            if (firmwareVersion != null) {
                changed |= put("firmware_version", firmwareVersion);
            }

            String softwareVersion = sensor.getDeviceInfo(DeviceInfo.Type.SOFTWARE_REVISION);
            if (softwareVersion != null) {
                changed |= put("software_version", softwareVersion);
            }
        }

        return changed;
    }

    /**
     * Update CloudDevice with sensor's state.
     *
     * @param sensor
     * @return true if CloudDevice changed
     */
    public boolean updateFrom(StdRemoteSensor sensor) {
        // An empty serial number or firmware version aborts the update with an error log and
        // false, and no field is written, not even the serial number.
        String serialNumber = sensor.getSerialNumber();
        if (serialNumber.isEmpty()) {
            Log.e(TAG, "updateFrom no serialNumber", sensor);
            return false;
        }

        String firmwareVersion = sensor.getFirmwareVersion();
        if (firmwareVersion.isEmpty()) {
            Log.e(TAG, "updateFrom no firmwareVersion", sensor);
            return false;
        }

        boolean changed = false;

        changed |= setSerialNumber(serialNumber);

        String hardwareVersionStr = sensor.getHardwareVersion();
        if (!hardwareVersionStr.isEmpty()) {
            // The hardware version is stored as the decimal text of the parsed integer; text that
            // does not parse is logged and the earlier value is kept.
            Integer hardwareVersion = Convert.toInt(hardwareVersionStr);
            if (hardwareVersion != null) {
                changed |= put("hardware_version", hardwareVersion + "");
            } else {
                Log.e(TAG, "updateFrom hardwareVersionStr not an int", hardwareVersionStr);
            }

        }

        changed |= put("firmware_version", firmwareVersion);

        return changed;
    }

    public boolean updateFromBoltAppData(String boltAppVersion, int hardwareVersion) {
        boolean changed = false;

        // find() searches for the pattern anywhere in the string, so text before the first "W" is
        // ignored; with no match nothing is written and false is returned.
        Matcher matcher = BOLTAPP_VERSION_REGEX.matcher(boltAppVersion);
        if (matcher.find()) {
            String group1 = matcher.group(1);
            String group2 = matcher.group(2);
            String group3 = matcher.group(3);
            if (group1 != null && group2 != null && group3 != null) {
                changed |= put("hardware_version", "" + hardwareVersion);
                // The firmware version is "W" followed by groups 1 and 2, e.g. "W1.2" for
                // "W1.2-345", while the software version is group 3 alone.
                changed |= put("firmware_version", "W" + group1 + group2);
                changed |= put("software_version", group3);
            } else {
                Log.e(TAG, "updateFromBoltAppData",
                        boltAppVersion + " regex FAILED hardware_version=" + hardwareVersion,
                        "firmware_version=" + group1 + group2,
                        "software_version=" + group3);
            }
        }

        return changed;
    }

    /**
     * Sends the devices of the user to the cloud.
     *
     * @param cloudId
     * @param cloudDevices
     * @return response
     */
    public static NetResult send(CloudId cloudId, Collection<CloudDevice> cloudDevices) {
        // Must run on a worker thread because the request below blocks until the response arrives.
        ThreadChecker.assertWorker();

        // All devices travel in one request as an array under "devices", each element being that
        // device's own JSON.
        JSONArray devices = new JSONArray();
        for (CloudDevice cloudDevice : cloudDevices) {
            devices.put(cloudDevice.getJson());
        }
        JsonObject body = new JsonObject();
        body.put("devices", devices);

        CloudUrl url = CloudServerType.getDevicesUrl(cloudId.getCloudServerType());
        CloudRequest request = new CloudRequest(url, 0, cloudId.getAccessToken(), TAG);
        request.set(body.getRaw());

        NetResult response = request.executeSync();
        return response;
    }
}
