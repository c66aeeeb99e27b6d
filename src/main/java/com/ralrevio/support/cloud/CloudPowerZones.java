/*
 * Holds a rider's power zone settings as a cloud JSON object and maps them to and from local
 * config items. The static fetch issues a GET, wraps a successful JSON reply through create, and
 * hands the resulting instance to both callback stages. The getters and setters then read and
 * write keys in the JSON held by the base object. getCfgValue, setCfgValue and supportsCfgType
 * translate between the nine StdCfgType items in CFG_ITEMS and those keys, and save sends the
 * current JSON back with a PUT to the same per-user URL.
 */
package com.ralrevio.support.cloud;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgType;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;

public class CloudPowerZones extends CloudObject implements CloudCfgProvider {
	private static final String TAG = "CloudPowerZones";

	/**
	 * Lists the nine config items this provider handles. supportsCfgType answers from this list,
	 * and both switch statements below cover exactly these nine, so an item added here also needs
	 * a case in each switch.
	 */
	public static final Collection<StdCfgType> CFG_ITEMS = Arrays.asList(new StdCfgType[] {
			StdCfgType.PWR_ZONE_1_CEIL, StdCfgType.PWR_ZONE_2_CEIL, StdCfgType.PWR_ZONE_3_CEIL,
			StdCfgType.PWR_ZONE_4_CEIL, StdCfgType.PWR_ZONE_5_CEIL, StdCfgType.PWR_ZONE_6_CEIL,
			StdCfgType.PWR_ZONE_7_CEIL, StdCfgType.PWR_ZONE_COUNT, StdCfgType.POWER_FTP });

	private CloudPowerZones(CloudId cloudId, JSONObject json) {
		super(cloudId, json);
	}

	@Override
	@Nullable
	public Object getCfgValue(@NonNull StdCfgType cfgType) {
		// Each case returns the matching getter's Integer, which may be null; any item outside
		// CFG_ITEMS logs a warning and returns null.
		switch (cfgType) {
		case PWR_ZONE_1_CEIL:
			return getZone1();
		case PWR_ZONE_2_CEIL:
			return getZone2();
		case PWR_ZONE_3_CEIL:
			return getZone3();
		case PWR_ZONE_4_CEIL:
			return getZone4();
		case PWR_ZONE_5_CEIL:
			return getZone5();
		case PWR_ZONE_6_CEIL:
			return getZone6();
		case PWR_ZONE_7_CEIL:
			return getZone7();
		case PWR_ZONE_COUNT:
			return getZoneCount();
		case POWER_FTP:
			return getFtp();
		default:
			Log.w(TAG, "getCfgValue unexpected", cfgType);
			return null;
		}
	}

	@Nullable
	public Integer getCtp() {
		return getInteger("critical_power");
	}

	@Nullable
	public Integer getOriginatorTypeID() {
		return getInteger("originator_type_id");
	}

	@Nullable
	public Integer getFitnessAppID() {
		return getInteger("fitness_app_id");
	}

	@Nullable
	public Integer getFtp() {
		return getInteger("ftp");
	}

	@Nullable
	public Integer getUserID() {
		return getInteger("user_id");
	}

	@Nullable
	public Integer getWorkoutTypeID() {
		return getInteger("workout_type_id");
	}

	@Nullable
	public Integer getWorkoutTypeFamilyID() {
		return getInteger("workout_type_family_id");
	}

	@Nullable
	public Integer getWorkoutTypeLocationID() {
		return getInteger("workout_type_location_id");
	}

	@Nullable
	public Integer getZone1() {
		return getInteger("zone_1");
	}

	@Nullable
	public Integer getZone2() {
		return getInteger("zone_2");
	}

	@Nullable
	public Integer getZone3() {
		return getInteger("zone_3");
	}

	@Nullable
	public Integer getZone4() {
		return getInteger("zone_4");
	}

	@Nullable
	public Integer getZone5() {
		return getInteger("zone_5");
	}

	@Nullable
	public Integer getZone6() {
		return getInteger("zone_6");
	}

	@Nullable
	public Integer getZone7() {
		return getInteger("zone_7");
	}

	@Nullable
	public Integer getZoneCount() {
		// Only 6, 7 or 8 are accepted. A stored 7 is returned as is, while a stored 5 is logged as
		// an error and reported as null, the same as a missing key. setZoneCount writes without
		// this check, so a value it stores outside that range reads back as null.
		Integer retval = getInteger("zone_count");

		if (retval == null) {
			return null;
		} else if ((retval != 6) && (retval != 7) && (retval != 8)) {
			Log.e(TAG, "getZoneCount invalid zone", retval, "we only accept 6,7,8");
			return null;
		} else {
			return retval;
		}
	}

	@Override
	public void save(@NonNull NetResult.NetResultCallback callback) {
		Log.v(TAG, "save");

		final CloudId cloudId = getCloudId();

		// The URL is built from the user's cloud id and this object's server type, and the whole
		// JSON, including any changes made through the setters, is sent as the body.
		final CloudUrl url = CloudServerType.getPwrZonesUrl(cloudId.getUserCloudId(), getCloudServerType());

		// Request method 1 (PUT)
		final CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
		request.set(getJson());

		request.executeAsync(callback);
	}

	@Override
	public boolean setCfgValue(@NonNull StdCfgType cfgType, @NonNull Object value) {
		// Each value is cast to Integer and then unboxed into the setter's int parameter, so a
		// value of any other type throws ClassCastException. The result is whatever JsonHelper.put
		// returns, and unknown items log a warning and return false.
		switch (cfgType) {
		case PWR_ZONE_1_CEIL:
			return setZone1((Integer) value);
		case PWR_ZONE_2_CEIL:
			return setZone2((Integer) value);
		case PWR_ZONE_3_CEIL:
			return setZone3((Integer) value);
		case PWR_ZONE_4_CEIL:
			return setZone4((Integer) value);
		case PWR_ZONE_5_CEIL:
			return setZone5((Integer) value);
		case PWR_ZONE_6_CEIL:
			return setZone6((Integer) value);
		case PWR_ZONE_7_CEIL:
			return setZone7((Integer) value);
		case PWR_ZONE_COUNT:
			return setZoneCount((Integer) value);
		case POWER_FTP:
			return setFtp((Integer) value);
		default:
			Log.w(TAG, "setCfgValue unexpected", cfgType, value);
			return false;
		}
	}

	public boolean setFtp(int ftp) {
		return JsonHelper.put(getJson(), "ftp", ftp);
	}

	public boolean setZone1(int zone1) {
		return JsonHelper.put(getJson(), "zone_1", zone1);
	}

	public boolean setZone2(int zone2) {
		return JsonHelper.put(getJson(), "zone_2", zone2);
	}

	public boolean setZone3(int zone3) {
		return JsonHelper.put(getJson(), "zone_3", zone3);
	}

	public boolean setZone4(int zone4) {
		return JsonHelper.put(getJson(), "zone_4", zone4);
	}

	public boolean setZone5(int zone5) {
		return JsonHelper.put(getJson(), "zone_5", zone5);
	}

	public boolean setZone6(int zone6) {
		return JsonHelper.put(getJson(), "zone_6", zone6);
	}

	public boolean setZone7(int zone7) {
		return JsonHelper.put(getJson(), "zone_7", zone7);
	}

	public boolean setZoneCount(int zone_count) {
		return JsonHelper.put(getJson(), "zone_count", zone_count);
	}

	@Override
	public boolean supportsCfgType(@NonNull StdCfgType cfgItem) {
		return CFG_ITEMS.contains(cfgItem);
	}

	@Override
	public String toString() {
		return "CloudPowerZones []";
	}

	public static void fetch(@NonNull final CloudId cloudId,
			@NonNull final CloudObjectCallback<CloudPowerZones> callback) {
		final CloudUrl url = CloudServerType.getPwrZonesUrl(cloudId.getUserCloudId(), cloudId.getCloudServerType());

		// Request method 3 (GET)
		final CloudRequest request = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);
		Log.v(TAG, ">> CloudRequest GET in fetch");
		request.executeAsync(new NetResult.NetResultCallback() {
			// Holds the instance built in onPreComplete so that onComplete can pass the same
			// object on. It stays null when the reply failed or carried no JSON object.
			private CloudPowerZones cloudPowerZones;

			@Override
			public void onComplete(@NonNull NetResult result) {
				Log.ve(TAG, result.success() && (result.getJSONObject() != null),
						"<< CloudRequest GET onComplete in fetch", result);
				callback.onComplete(result, cloudPowerZones);
			}

			@Override
			public void onPreComplete(@NonNull NetResult result) {
				final JSONObject json = result.getJSONObject();

				// A successful status alone is not enough: without a JSON object there is nothing
				// to wrap, so the callback gets null.
				final boolean success = result.success() && (json != null);
				Log.ve(TAG, success, "<< CloudRequest GET onPreComplete in fetch", result);

				if (success) {
					this.cloudPowerZones = CloudPowerZones.create(cloudId, json);
					callback.onPreComplete(result, cloudPowerZones);
				} else {
					callback.onPreComplete(result, null);
				}
			}
		});
	}

	@Nullable
	private static CloudPowerZones create(@NonNull final CloudId cloudId, @NonNull JSONObject json) {
		// Each zone ceiling and ftp is passed to fixNumber with a default of 0 before the object
		// is built, so the getters read the JSON as adjusted there; zone_count and the other
		// fields are not passed.
		Integer DEFAULT_VALUE = 0;
        fixNumber(json, "zone_1", DEFAULT_VALUE);
        fixNumber(json, "zone_2", DEFAULT_VALUE);
        fixNumber(json, "zone_3", DEFAULT_VALUE);
        fixNumber(json, "zone_4", DEFAULT_VALUE);
        fixNumber(json, "zone_5", DEFAULT_VALUE);
        fixNumber(json, "zone_6", DEFAULT_VALUE);
        fixNumber(json, "zone_7", DEFAULT_VALUE);
        fixNumber(json, "ftp", DEFAULT_VALUE);

		return new CloudPowerZones(cloudId, json);
	}    
}
