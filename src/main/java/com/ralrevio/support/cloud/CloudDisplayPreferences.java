/*
 * Holds the user's display preferences as cloud JSON and exposes them through the config-provider
 * interface, with the time zone as the only supported item. Instances are made only by fetch,
 * which requests the preferences asynchronously and builds the object from the JSON response.
 * setCfgValue or setTimeZone change fields in that object, and save sends its JSON back
 * asynchronously.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgType;

import java.util.Arrays;
import java.util.Collection;
import java.util.TimeZone;

import org.json.JSONObject;

public class CloudDisplayPreferences extends CloudObject implements CloudCfgProvider {
	private static final String TAG = "CloudPowerZones";

	/**
	 * This list is what supportsCfgType checks against; any config type not in it is reported as
	 * unsupported.
	 */
	public static final Collection<StdCfgType> CFG_ITEMS = Arrays.asList(StdCfgType.TIME_ZONE);

	/**
	 * Private, so fetch, through create, is the only way to obtain an instance.
	 */
	private CloudDisplayPreferences(CloudId cloudId, JSONObject jsonObject) {
		super(cloudId, jsonObject);
	}

	@Override
	public Object getCfgValue(StdCfgType cfgType) {
		// Both branches return null; an unexpected type also logs a warning.
		switch(cfgType) {
			case TIME_ZONE:
				return null;
			default:
				Log.w("getCfgValue unexpected", cfgType);
				return null;
		}
	}

	/**
	 * Saves the display preferences of the user.
	 *
	 * @param resultCallback NetResultCallback
	 */
	@Override
	public void save(NetResult.NetResultCallback resultCallback) {
		Log.v(TAG, "save");
		CloudId cloudId = getCloudId();
		CloudUrl url = CloudServerType.getUsersDisplayPreferencesUrl(cloudId.getUserCloudId(),
				getCloudServerType());
		CloudRequest request = new CloudRequest(url, 0, cloudId.getAccessToken(), TAG);

		// The request body is this object's JSON as it stands, not wrapped under an outer key.
		request.set(getJson());
		request.executeAsync(resultCallback);
	}

	@Override
	public boolean setCfgValue(StdCfgType cfgType, Object value) {
		switch(cfgType) {
			case TIME_ZONE:
				// The value must be a TimeZone; any other type throws ClassCastException at this
				// cast.
				return setTimeZone((TimeZone) value);
			default:
				Log.w("getCfgValue unexpected", cfgType);
				return false;
		}
	}

	public boolean setTimeZone(TimeZone timeZone) {
		String id = timeZone.getID();
		// A null id writes nothing and returns false; otherwise the result is whether the stored
		// "time_zone" changed.
		return id != null ? put("time_zone", id) : false;
	}

	/**
	 * @param cfgType config item
	 * @return true if this config item is supported
	 */
	@Override
	public boolean supportsCfgType(StdCfgType cfgType) {
		return CFG_ITEMS.contains(cfgType);
	}

	/**
	 * Fetches the display preferences of the user.
	 *
	 * @param cloudId  CloudId
	 * @param callback CloudObjectCallback<CloudDisplayPreferences>
	 */
	public static void fetch(final CloudId cloudId, final CloudObject.CloudObjectCallback<CloudDisplayPreferences> callback) {
		CloudUrl url = CloudServerType.getUsersDisplayPreferencesUrl(cloudId.getUserCloudId(),
				cloudId.getCloudServerType());
		CloudRequest request = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);
		Log.v(TAG, ">> CloudRequest GET in fetch");
		request.executeAsync(new NetResult.NetResultCallback() {
			// Shared between the two callbacks: onPreComplete sets it from a successful response
			// and onComplete passes the same instance on, so it stays null when no JSON object was
			// received.
			CloudDisplayPreferences cloudDisplayPreferences;

			@Override
			public void onComplete(NetResult result) {
				boolean data = result.success() && result.getJSONObject() != null;
				Log.ve(TAG, data, "<< CloudRequest GET onComplete in fetch", result);
				callback.onComplete(result, cloudDisplayPreferences);
			}

			@Override
			public void onPreComplete(NetResult result) {
				JSONObject jsonObject = result.getJSONObject();
				boolean data = result.success() && jsonObject != null;
				Log.ve(TAG, data, "<< CloudRequest GET onPreComplete in fetch", result);

				// A successful result without a JSON object counts as no data, and the caller's
				// onPreComplete receives null.
				if (data) {
					cloudDisplayPreferences = create(cloudId, jsonObject);
					callback.onPreComplete(result, cloudDisplayPreferences);
				} else {
					callback.onPreComplete(result, null);
				}
			}
		});
	}

	private static CloudDisplayPreferences create(CloudId cloudId,
												  JSONObject jsonObject) {
		return new CloudDisplayPreferences(cloudId, jsonObject);
	}
}
