/*
 * Holds a user's heart rate zone settings as cloud JSON and links them to local config.
 * getCfgValue and setCfgValue map the six StdCfgType keys in CFG_ITEMS onto the maximum, resting
 * and zone_1 to zone_4 fields. fetch loads the record asynchronously, runs it through create to
 * adjust its seven numeric fields, and reports it to a CloudObjectCallback in two stages. save
 * posts the edited JSON back to the same per-user URL. Setters only change the JSON held in
 * memory, so nothing reaches the server until save is called.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgType;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;

public class CloudHeartRateZones extends CloudObject implements CloudCfgProvider {

    private static final String TAG = "CloudHeartRateZones";

    /**
     * supportsCfgType checks this list, so zone_5 can be read and written only through getZone5
     * and setZone5, not through the config methods.
     */
    public static final Collection<StdCfgType> CFG_ITEMS = Arrays.asList(StdCfgType.HR_ZONE_1_CEIL,
            StdCfgType.HR_ZONE_2_CEIL, StdCfgType.HR_ZONE_3_CEIL, StdCfgType.HR_ZONE_4_CEIL, StdCfgType.HR_MAX,
            StdCfgType.HR_RESTING);

    private CloudHeartRateZones(CloudId cloudId, JSONObject json) {
        super(cloudId, json);
    }

    @Override
    public Object getCfgValue(StdCfgType cfgType) {
        switch (cfgType) {
            case HR_ZONE_1_CEIL:
                return getZone1();

            case HR_ZONE_2_CEIL:
                return getZone2();

            case HR_ZONE_3_CEIL:
                return getZone3();

            case HR_ZONE_4_CEIL:
                return getZone4();

            case HR_MAX:
                return getMax();

            case HR_RESTING:
                return getResting();

            default:
                Log.w(TAG, "getCfgValue unexpected", cfgType);
                return null;
        }
    }

    public Integer getMax() {
        return getInteger("maximum");
    }

    public Integer getParticipantID() {
        return getInteger("participant_id");
    }

    public Integer getResting() {
        return getInteger("resting");
    }

    public Integer getZone1() {
        return getInteger("zone_1");
    }

    public Integer getZone2() {
        return getInteger("zone_2");
    }

    public Integer getZone3() {
        return getInteger("zone_3");
    }

    public Integer getZone4() {
        return getInteger("zone_4");
    }

    public Integer getZone5() {
        return getInteger("zone_5");
    }

    @Override
    public void save(NetResult.NetResultCallback callback) {
        Log.v(TAG, "save");

        CloudId cloudId = getCloudId();

        // The URL takes the user id from the stored CloudId but the server type from this object's
        // own getCloudServerType.
        CloudUrl cloudUrl = CloudServerType.getHrZonesUrl(cloudId.getUserCloudId(), getCloudServerType());

        CloudRequest cloudRequest = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);
        // The whole wrapped JSON is sent, including fields that were never changed locally. The
        // caller's callback is passed straight to executeAsync.
        cloudRequest.set(getJson());
        cloudRequest.executeAsync(callback);
    }

    @Override
    public boolean setCfgValue(StdCfgType cfgType, Object value) {
        // value is cast to int, so it must be a non-null Integer. Any other type throws
        // ClassCastException, and null throws NullPointerException.
        switch (cfgType) {
            case HR_ZONE_1_CEIL:
                return setZone1((int) value);

            case HR_ZONE_2_CEIL:
                return setZone2((int) value);

            case HR_ZONE_3_CEIL:
                return setZone3((int) value);

            case HR_ZONE_4_CEIL:
                return setZone4((int) value);

            case HR_MAX:
                return setMax((int) value);

            case HR_RESTING:
                return setResting((int) value);

            default:
                Log.w(TAG, "setCfgValue unexpected", cfgType, value);
                return false;
        }
    }

    public boolean setMax(int value) {
        return JsonHelper.put(getJson(), "maximum", value);
    }

    public boolean setResting(int value) {
        return JsonHelper.put(getJson(), "resting", value);
    }

    public boolean setZone1(int value) {
        return JsonHelper.put(getJson(), "zone_1", value);
    }

    public boolean setZone2(int value) {
        return JsonHelper.put(getJson(), "zone_2", value);
    }

    public boolean setZone3(int value) {
        return JsonHelper.put(getJson(), "zone_3", value);
    }

    public boolean setZone5(int value) {
        return JsonHelper.put(getJson(), "zone_5", value);
    }

    @Override
    public boolean supportsCfgType(StdCfgType cfgType) {
        return CFG_ITEMS.contains(cfgType);
    }

    private boolean setZone4(int value) {
        return JsonHelper.put(getJson(), "zone_4", value);
    }

    @Override
    public String toString() {
        return "CloudHeartRateZones [" + "]";
    }

    public static void fetch(final CloudId cloudId, final CloudObjectCallback<CloudHeartRateZones> cb) {
        CloudUrl cloudUrl = CloudServerType.getHrZonesUrl(cloudId.getUserCloudId(), cloudId.getCloudServerType());

        CloudRequest cloudRequest = new CloudRequest(cloudUrl, 3, cloudId.getAccessToken(), TAG);
        Log.v(TAG, ">> CloudRequest GET in fetch");
        cloudRequest.executeAsync(new NetResult.NetResultCallback() {
            // This field is set in onPreComplete when the reply succeeds and is then passed to
            // onComplete. It stays null when the reply failed or held no JSON object, so cb
            // receives null in both stages.
            CloudHeartRateZones cloudHeartRateZones;

            @Override
            public void onPreComplete(NetResult netResult) {
                JSONObject json = netResult.getJSONObject();
                boolean success = netResult.success() && (json != null);
                Log.ve(TAG, success, "<< CloudRequest GET onPreComplete in fetch", netResult);
                if (success) {
                    cloudHeartRateZones = create(cloudId, json);
                    cb.onPreComplete(netResult, cloudHeartRateZones);
                } else {
                    cb.onPreComplete(netResult, null);
                }
            }

            @Override
            public void onComplete(NetResult netResult) {
                // This success flag only feeds the log call; the object passed on was already
                // decided in onPreComplete.
                boolean success = netResult.success() && (netResult.getJSONObject() != null);
                Log.ve(TAG, success, "<< CloudRequest GET onComplete in fetch", netResult);
                cb.onComplete(netResult, cloudHeartRateZones);
            }
        });
    }

    private static CloudHeartRateZones create(CloudId cloudId, JSONObject jsonObject) {
        // Each of the seven numeric keys goes through fixNumber with 0 as the last argument before
        // the JSON is wrapped. The new instance wraps this same JSONObject; no copy is made here.
        fixNumber(jsonObject, "zone_1", 0);
        fixNumber(jsonObject, "zone_2", 0);
        fixNumber(jsonObject, "zone_3", 0);
        fixNumber(jsonObject, "zone_4", 0);
        fixNumber(jsonObject, "zone_5", 0);
        fixNumber(jsonObject, "maximum", 0);
        fixNumber(jsonObject, "resting", 0);
        return new CloudHeartRateZones(cloudId, jsonObject);
    }

}
