/*
 * Turns a spindown measurement into a JSON-backed cloud record and uploads it. Two constructors
 * copy the same fields from a SpinDown or a SpinDownAdvanced result plus device details, and a
 * third wraps JSON that already exists. save nests the fields under "spindown_result" and sends
 * them with a synchronous request to the spindown-results endpoint, returning its NetResult.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.connector.capabilities.SpinDown;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.support.database.StdDeviceIdManager;

import org.json.JSONObject;

public class CloudSpindownResult extends CloudObject {

    private static final String TAG = "CloudSpindownResult";

    public CloudSpindownResult(
            @NonNull CloudId cloudId,
            @NonNull SpinDown.SpinDownResult spindown,
            @NonNull String hwVersion,
            @NonNull Integer productId,
            @Nullable Double brakeStrength,
            @Nullable TimeInstant timestamp)
    {
        super(cloudId);

        put("hardware_version", hwVersion);
        put("spindown_time", spindown.getResultTime());
        // app_name is read from the StdDeviceIdManager instance at construction time, so that
        // manager must be available when a record is built.
        put("app_name", StdDeviceIdManager.get().getAppCodeName());
        put("product_id", productId);
        put("offset", spindown.getResultOffset());
        put("temperature", spindown.getResultTemp());
        // A null brake strength is written as 0 rather than left out; setBrakeStrength applies the
        // same rule later.
        put("brake_strength", brakeStrength != null ? brakeStrength : 0);
        // This constructor always writes 0 for brake_on_percent, while the advanced one writes the
        // caller's value.
        put("brake_on_percent", 0);
        put("timestamp", timestamp);

        final String firmwareVersion = spindown.getFirmwareVersion();
        // Firmware and serial fields are added only when known, so a null value leaves the key
        // absent instead of storing null.
        if (firmwareVersion != null)
            put("firmware_version", firmwareVersion);

        final String serialNumber = spindown.getSerialNumber();
        if (serialNumber != null)
            put("serial_number", serialNumber);
    }

    public CloudSpindownResult(
            @NonNull CloudId cloudId,
            @NonNull SpinDownAdvanced.SpinDownResult spindown,
            @NonNull String hwVersion,
            @NonNull Integer productId,
            @Nullable Double brakeStrength,
            double brakeOnPercent,
            @Nullable TimeInstant timestamp)
    {
        super(cloudId);

        put("hardware_version", hwVersion);
        put("spindown_time", spindown.getResultTime());
        put("app_name", StdDeviceIdManager.get().getAppCodeName());
        put("product_id", productId);
        put("offset", spindown.getResultOffset());
        put("temperature", spindown.getResultTemp());
        put("brake_strength", brakeStrength != null ? brakeStrength : 0);
        put("brake_on_percent", brakeOnPercent);
        put("timestamp", timestamp);

        final String firmwareVersion = spindown.getFirmwareVersion();
        if (firmwareVersion != null)
            put("firmware_version", firmwareVersion);

        final String serialNumber = spindown.getSerialNumber();
        if (serialNumber != null)
            put("serial_number", serialNumber);
    }

    public CloudSpindownResult(@NonNull CloudId cloudId,
                               @NonNull JSONObject jsonObject) {
        super(cloudId, jsonObject);
    }

    //---------------------------------------------------------------------------------------------
    // CloudSpindownResult
    //---------------------------------------------------------------------------------------------

    public String getJsonString() {
        // Serialises the underlying raw JSON, without the "spindown_result" wrapper that save
        // adds.
        return getRaw().toString();
    }

    /**
     * Runs on the calling thread and returns only when executeSync finishes, so the caller waits
     * for the whole network round trip. The request uses type 1 with the wrapped body.
     */
    public NetResult save() {
        final CloudId cloudId = getCloudId();
        final CloudUrl url = CloudServerType.getSpindownResultsUrl(cloudId.getCloudServerType());
        final CloudRequest request = new CloudRequest(url,
				                                        1,
                                                    cloudId.getAccessToken(),
                                                    TAG);

        final JsonObject root = new JsonObject();
        // The payload nests every field under one key, giving a body of the form
        // {"spindown_result":{"hardware_version":...}}.
        root.put("spindown_result", getJson());
        request.set(root.getRaw());

        return request.executeSync();
    }

    public void setBrakeStrength(@Nullable Double brakeStrength) {
        put("brake_strength", brakeStrength != null ? brakeStrength : 0);
    }
}
