/*
 * Wraps a rider's indoor power profile, held as cloud JSON under the keys power_5s, power_1m,
 * power_5m and power_20m, and exposes it as the single RIDER_PROFILE_INDOOR config item. fetch
 * GETs the profile, create checks it before wrapping, and the result goes to both callback stages.
 * getCfgValue encodes the four values into CruxBoltRiderProfile bytes, and setCfgValue decodes
 * such bytes back into the JSON, which save then POSTs.
 */
package com.ralrevio.support.cloud;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.crux.codecs.bolt.CruxBoltRiderProfile;
import com.ralrevio.support.database.StdCfgType;

import org.json.JSONObject;

public class CloudRiderProfile extends CloudObject implements CloudCfgProvider {
	private static final String TAG = "CloudRiderProfile";

	/**
	 * Decides whether getCfgValue yields anything; fetch always creates instances with true.
	 */
	private final boolean mIsIndoor;

	private CloudRiderProfile(@NonNull CloudId cloudId, boolean isIndoor, @NonNull JSONObject json) {
		super(cloudId, json);
		mIsIndoor = isIndoor;
	}

	@NonNull
	public CruxBoltRiderProfile createCruxBoltRiderProfile() {
		final CruxBoltRiderProfile cruxBoltRiderProfile = new CruxBoltRiderProfile();

		cruxBoltRiderProfile.setPower_5s(getPower_5s());
		cruxBoltRiderProfile.setPower_1m(getPower_1m());
		cruxBoltRiderProfile.setPower_5m(getPower_5m());
		cruxBoltRiderProfile.setPower_20m(getPower_20m());

		return cruxBoltRiderProfile;
	}

	@Nullable
	@Override
	public Object getCfgValue(@NonNull StdCfgType cfgType) {
		// Only RIDER_PROFILE_INDOOR on an indoor instance returns encoded bytes. Every other case,
		// including that item on a non-indoor instance, returns null without logging.
		switch (cfgType) {
		case RIDER_PROFILE_INDOOR:
			if (mIsIndoor) {
				CruxBoltRiderProfile rp = createCruxBoltRiderProfile();
				return rp.encode();
			} else {
				return null;
			}
		default:
			return null;
		}
	}

	public int getPower_1m() {
		// A missing key is read through getInteger with 0 as the default, so an incomplete profile
		// encodes zeros rather than failing.
		return getInteger("power_1m", 0);
	}

	public int getPower_20m() {
		return getInteger("power_20m", 0);
	}

	public int getPower_5m() {
		return getInteger("power_5m", 0);
	}

	public int getPower_5s() {
		return getInteger("power_5s", 0);
	}

	@Override
	public void save(NetResult.NetResultCallback callback) {
		Log.v(TAG, "save");

		final CloudId cloudId = getCloudId();

		final CloudUrl url = CloudServerType.getRiderProfileIndoorsUrl(cloudId.getUserCloudId(),
				getCloudServerType());

		// Request method 0 (POST)
		final CloudRequest request = new CloudRequest(url, 0, cloudId.getAccessToken(), TAG);
		request.set(getJson());

		request.executeAsync(callback);
	}

	@Override
	public boolean setCfgValue(@NonNull StdCfgType cfgType, @NonNull Object value) {
		switch (cfgType) {
		case RIDER_PROFILE_INDOOR:
			// The value must be a byte array in the encoded profile form, and any other type
			// throws ClassCastException. The four decoded values overwrite the local JSON only,
			// and this case always reports true, so nothing reaches the cloud until save runs.
			updateFrom(new CruxBoltRiderProfile((byte[]) value));
			return true;

		default:
			return false;
		}
	}

	@Override
	public boolean supportsCfgType(@NonNull StdCfgType cfgType) {
		switch (cfgType) {
		case RIDER_PROFILE_INDOOR:
			return true;

		default:
			return false;
		}
	}

	@Override
	public String toString() {
		return "CloudRiderProfile [" + getPower_5s() + " " + getPower_1m() + " " + getPower_5m() + " "
				+ getPower_20m() + "]";
	}

	private void updateFrom(CruxBoltRiderProfile cruxBoltRiderProfile) {
		put("power_5s", cruxBoltRiderProfile.getPower_5s());
		put("power_1m", cruxBoltRiderProfile.getPower_1m());
		put("power_5m", cruxBoltRiderProfile.getPower_5m());
		put("power_20m", cruxBoltRiderProfile.getPower_20m());
	}

	public static void fetch(@NonNull final CloudId cloudId,
			@NonNull final CloudObjectCallback<CloudRiderProfile> callback) {
		final CloudUrl url = CloudServerType.getRiderProfileIndoorsUrl(cloudId.getUserCloudId(),
				cloudId.getCloudServerType());

		// Request method 3 (GET)
		final CloudRequest request = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);
		Log.v(TAG, ">> CloudRequest GET in fetch");
		request.executeAsync(new NetResult.NetResultCallback() {
			private CloudRiderProfile mCloudRiderProfile;

			@Override
			public void onComplete(@NonNull NetResult result) {
				Log.ve(TAG, result.success() && (result.getJSONObject() != null),
						"<< CloudRequest GET onComplete in fetch", result);
				callback.onComplete(result, mCloudRiderProfile);
			}

			@Override
			public void onPreComplete(@NonNull NetResult result) {
				final JSONObject json = result.getJSONObject();

				final boolean success = result.success() && (json != null);
				Log.ve(TAG, success, "<< CloudRequest GET onPreComplete in fetch", result);

				if (success) {
					// create can return null for JSON without power_5s, so a successful reply can
					// still hand null to both callback stages.
					mCloudRiderProfile = CloudRiderProfile.create(cloudId, true, json);
					callback.onPreComplete(result, mCloudRiderProfile);
				} else {
					callback.onPreComplete(result, null);
				}
			}
		});
	}

	@Nullable
	private static CloudRiderProfile create(@NonNull final CloudId cloudId, boolean isIndoors, @NonNull JSONObject json) {
		// Presence of power_5s is the only check; the other three keys may be absent and then read
		// as 0.
		if (!json.has("power_5s")) {
			Log.e(TAG, "create invalid JSON", json);
			return null;
		}

		return new CloudRiderProfile(cloudId, isIndoors, json);
	}
}
