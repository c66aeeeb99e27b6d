/*
 * Collects one workout's battery statistics as JSON fields and uploads them to the cloud. The full
 * constructor fills the workout, display and firmware fields and the start level through the
 * setters. setBatteryEnd and setDurationSec are called separately, and whichever of the two
 * battery setters runs second also writes the start-minus-end delta. save then wraps the whole
 * JSON under "battery_stat" and posts it synchronously for a given workout cloud id.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.support.stdworkout.StdWorkoutId;

public class CloudBatteryStats extends CloudObject {
    private static final String TAG = "CloudBatteryStats";

    public CloudBatteryStats(CloudId cloudId) {
        super(cloudId);
    }

    /**
     * Delegates to the single-argument constructor first so the base object exists before any
     * field is put; the end level is not known here and is left unset.
     */
    public CloudBatteryStats(CloudId cloudId,
                             StdWorkoutId workoutId,
                             int backlight,
                             int ledMode,
                             boolean outdoor,
                             int batteryStart,
                             String firmwareVersion) {
        this(cloudId);

        setWorkoutId(workoutId);
        setBacklight(backlight);
        setLedMode(ledMode);
        setOutdoorMode(outdoor);
        setBatteryStart(batteryStart);
        setFirmwareVersion(firmwareVersion);
    }

    /**
     * Reads back the number that setWorkoutId stored under "workoutId"; it is null if that setter
     * never ran.
     */
    public Integer getWorkoutNum() {
        return getInteger("workoutId");
    }

    /**
     * Blocks the calling thread until the request finishes. The URL is built from the server type
     * of this object's cloud id plus the given workout cloud id, and the body is {"battery_stat":
     * <this object's JSON>}.
     */
    public NetResult save(int workoutCloudId) {
        CloudId cloudId = getCloudId();
        CloudUrl url = CloudServerType.getDevicesBatteryStatsUrl(cloudId.getCloudServerType(), workoutCloudId);
        CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);

        JsonObject body = new JsonObject();
        body.put("battery_stat", getJson());

        request.set(body.getRaw());

        return request.executeSync();
    }

    public void setBacklight(int backlight) {
        put("backlight", BoltCfg.BBacklightCfg.toString(backlight));
    }

    /**
     * Example: start 90 then end 72 gives a delta of 18. If no start has been stored yet, only the
     * end is written and the delta waits for setBatteryStart.
     */
    public void setBatteryEnd(int batteryEnd) {
        put("end_battery_percent", batteryEnd);
        Integer batteryStart = getInteger("start_battery_percent");
        if (batteryStart != null) {
            put("delta_battery_percent", batteryStart - batteryEnd);
        }
    }

    /**
     * Same delta rule as setBatteryEnd, so the two setters may be called in either order and the
     * delta is always start minus end.
     */
    public void setBatteryStart(int batteryStart) {
        put("start_battery_percent", batteryStart);
        Integer batteryEnd = getInteger("end_battery_percent");
        if (batteryEnd != null) {
            put("delta_battery_percent", batteryStart - batteryEnd);
        }
    }

    public void setDurationSec(long durationSec) {
        put("duration", durationSec);
    }

    public void setFirmwareVersion(String firmwareVersion) {
        put("device_firmware_version", firmwareVersion);
    }

    public void setLedMode(int ledMode) {
        put("led_mode", ledModeToString(ledMode));
    }

    public void setOutdoorMode(boolean outdoorMode) {
        put("workout_mode", outdoorToString(outdoorMode));
    }

    /**
     * Writes two keys from one id: the app token goes under "deviceId" and the workout number
     * under "workoutId".
     */
    public void setWorkoutId(StdWorkoutId workoutId) {
        put("deviceId", workoutId.getAppToken());
        put("workoutId", workoutId.getWorkoutNum());
    }

    /**
     * Codes 0 to 6 map to fixed names; any other code triggers Log.assert_ and yields an empty
     * string.
     */
    private static String ledModeToString(int ledMode) {
        switch (ledMode) {
            case 0:
                return "OFF";
            case 1:
                return "SPD_COMPARE";
            case 2:
                return "PWR_COMPARE";
            case 3:
                return "HR_COMPARE";
            case 4:
                return "SPD_ZONE";
            case 5:
                return "PWR_ZONE";
            case 6:
                return "HR_ZONE";
        }

        Log.assert_(ledMode);
        return "";
    }

    private static String outdoorToString(boolean outdoor) {
        return outdoor ? "OUTDOOR" : "INDOOR";
    }

}
