/*
 * Puts the trainer's identity (cloud device id, product type, hardware and firmware versions,
 * serial) and the spindown reading into one JSON object. That object can be stored with
 * getJsonString and rebuilt with the JSON constructor. save reads the device id back from the JSON
 * to build the per-device URL and posts the object synchronously.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.support.database.StdDeviceIdManager;

import org.json.JSONObject;

/**
 * An automatic spindown result reported by an advanced trainer, to upload to the trainer's device
 * record in the cloud. Built from the trainer's result, or from JSON saved earlier (which carries
 * everything, including the device id).
 */
public class CloudAutoSpindownResult extends CloudObject {

    private static final String TAG = "CloudAutoSpindownResult";

    public CloudAutoSpindownResult(@NonNull CloudId cloudId,
                                   int deviceCloudId,
                                   @NonNull KickrAdvanced.AutoSpindownResult autoSpindownResult,
                                   int hardwareVersion,
                                   int productTypeId,
                                   @NonNull String firmwareVersion,
                                   @NonNull String serialNumber) {
        super(cloudId);

        // device_id is stored in the body too, because save finds its URL from it.
        put("device_id", deviceCloudId);
        put("product_type_id", productTypeId);
        put("hardware_version", hardwareVersion);
        put("firmware_version", firmwareVersion);
        put("serial_number", serialNumber);
        put("app_name", StdDeviceIdManager.get().getAppCodeName());
        putTimeInstant("timestamp", autoSpindownResult.getTimestamp());
        put("spindown_time", autoSpindownResult.getSpindownTimeMs());
        put("covariance", autoSpindownResult.getCovarianceMatrix());
        put("temperature", autoSpindownResult.getTemperatureC());
        // The trainer mode is sent as its toString text, not as a number.
        put("trainer_mode", autoSpindownResult.getTrainerMode().toString());
    }

    /**
     * @param productTypeId written over any product_type_id in the JSON
     */
    public CloudAutoSpindownResult(@NonNull CloudId cloudId, @NonNull JSONObject jsonObject, int productTypeId) {
        super(cloudId, jsonObject);
        put("product_type_id", productTypeId);
    }

    public String getJsonString() {
        return getRaw().toString();
    }

    /**
     * Posts the result, nested under "auto_spindown_result", to the device's auto spindown
     * results; blocks until the cloud answers.
     */
    public NetResult save() {
        final CloudId cloudId = getCloudId();
        // Falls back to -1 when the JSON has no device_id, and that value goes into the URL as it
        // is.
        final int deviceCloudId = getInteger("device_id", -1);
        final CloudUrl url = CloudServerType.getDevicesAutoSpindownResultsUrl(cloudId.getCloudServerType(), deviceCloudId);
        final CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);

        // The body is {"auto_spindown_result": {...}}, built in a fresh wrapper so that this
        // object's own JSON stays flat for storing.
        final JsonObject root = new JsonObject();
        root.put("auto_spindown_result", getJson());
        request.set(root.getRaw());

        return request.executeSync();
    }
}
