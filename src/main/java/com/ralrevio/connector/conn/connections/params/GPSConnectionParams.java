/*
 * Holds the settings for a built-in GPS connection: update interval, distance, accuracy, satellite
 * count and motion-detector thresholds. Instances come either from create, which first checks GPS
 * hardware support, or from the JSON constructor. toJson writes the same keys that the JSON
 * constructor reads, so settings survive a save and reload. Both constructors build mId from the
 * fields in the same order, so equal settings give equal ids.
 */
package com.ralrevio.connector.conn.connections.params;

import android.content.Context;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.stacks.internal.GPSStack;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSConnectionParams extends ConnectionParams {

	/** Returns null when the device's GPS hardware is not supported. */
	public static GPSConnectionParams create(Context context, long minTimeMs, float minDistanceMeters, float minAccuracyMeters, int minNumberOfSatellites, boolean lowSpeedProfile, boolean relaxedAccuracy) {
		// The hardware check runs before anything is built, so callers must handle a null result
		// rather than an unusable instance.
		if (!GPSStack.getHardwareState(context).isSupported()) {
			return null;
		}

		return new GPSConnectionParams(minTimeMs, minDistanceMeters, minAccuracyMeters, minNumberOfSatellites, lowSpeedProfile, relaxedAccuracy);
	}

	/**
	 * The only capability expected from this connection is Gps; getExpectedCapabilities hands back
	 * this shared list.
	 */
	private static final Collection<Capability.CapabilityType> CAPS = Arrays.asList(Capability.CapabilityType.Gps);

	private final long mMinTimeMs;
	private final float mMinDistanceMeters;
	private final float mMinAccuracyMeters;
	private final int mMinNumberOfSatellites;
	private final int mHorAccThresholdMeters;
	private final double mMotionDetector_HorAccM_Good;
	private double mMotionDetector_MotionSpeedMps_Good;
	private final double mMotionDetector_MotionSpeedMps_Bad;
	private final String mId;

	private GPSConnectionParams(long minTimeMs, float minDistanceMeters, float minAccuracyMeters, int minNumberOfSatellites, boolean lowSpeedProfile, boolean relaxedAccuracy) {
		super(HardwareConnectorTypes.NetworkType.GPS, HardwareConnectorTypes.SensorType.GPS, "GPS");
		mMinTimeMs = minTimeMs;
		mMinDistanceMeters = minDistanceMeters;
		mMinAccuracyMeters = minAccuracyMeters;
		mMinNumberOfSatellites = minNumberOfSatellites;
		mHorAccThresholdMeters = 4;
		// lowSpeedProfile takes precedence, and relaxedAccuracy is ignored when it is set. For
		// example, lowSpeedProfile=false with relaxedAccuracy=true gives HorAccM_Good 30.00 with
		// the standard speeds 0.56/2.00.
		if (lowSpeedProfile) {
			mMotionDetector_HorAccM_Good = 8.00;
			// The speed thresholds are in metres per second, and the kph notes are multiplied by
			// 3.6, for example 0.28 × 3.6 ≈ 1.0.
			mMotionDetector_MotionSpeedMps_Good = 0.28; // 1.0 kph
			mMotionDetector_MotionSpeedMps_Bad = 1.00; // 3.6 kph
		} else {
			mMotionDetector_HorAccM_Good = relaxedAccuracy ? 30.00 : 4.00;
			mMotionDetector_MotionSpeedMps_Good = 0.56; // 2.0 kph
			mMotionDetector_MotionSpeedMps_Bad = 2.00; // 7.2 kph
		}
		// The literal 4 equals mHorAccThresholdMeters set above. Note that the Bad speed comes
		// before the Good speed, the same order the JSON constructor uses, so ids from both paths
		// match.
		mId = "GPS" + ":" + mMinTimeMs + ":" + mMinDistanceMeters + ":" + mMinAccuracyMeters + ":" + mMinNumberOfSatellites + ":" + 4 + ":" + mMotionDetector_HorAccM_Good + ":" + mMotionDetector_MotionSpeedMps_Bad + ":" + mMotionDetector_MotionSpeedMps_Good;
	}

	public GPSConnectionParams(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		// These four keys are required, and getLong, getDouble and getInt throw JSONException when
		// a key is absent.
		mMinTimeMs = jsonObject.getLong("minTimeMs");
		// toJson stores the float as a double, and casting it back here recovers the same float,
		// so the id string is unchanged after a round trip.
		mMinDistanceMeters = (float) jsonObject.getDouble("minDistanceMeters");
		mMinAccuracyMeters = (float) jsonObject.getDouble("minAccuracyMeters");
		mMinNumberOfSatellites = jsonObject.getInt("minNumberOfSatellites");
		// Data without the threshold key falls back to 4, the value the factory path always uses.
		mHorAccThresholdMeters = jsonObject.optInt("horAccThresholdMeters", 4);
		// The third arguments equal the standard, non-low-speed, non-relaxed profile values.
		mMotionDetector_HorAccM_Good = JsonHelper.queryDouble(jsonObject, "horAccM_Good", 4.00);
		mMotionDetector_MotionSpeedMps_Bad = JsonHelper.queryDouble(jsonObject, "motionSpeedMps_Bad", 2.00);
		mMotionDetector_MotionSpeedMps_Good = JsonHelper.queryDouble(jsonObject, "motionSpeedMps_Good", 0.56);
		mId = "GPS" + ":" + mMinTimeMs + ":" + mMinDistanceMeters + ":" + mMinAccuracyMeters + ":" + mMinNumberOfSatellites + ":" + mHorAccThresholdMeters + ":" + mMotionDetector_HorAccM_Good + ":" + mMotionDetector_MotionSpeedMps_Bad + ":" + mMotionDetector_MotionSpeedMps_Good;
	}

	public int getHorAccThresholdMeters() {
		return mHorAccThresholdMeters;
	}

	@Override
	public String getId() {
		return mId;
	}

	public float getMinAccuracyMeters() {
		return mMinAccuracyMeters;
	}

	public float getMinDistanceMeters() {
		return mMinDistanceMeters;
	}

	public int getMinNumberOfSatellites() {
		return mMinNumberOfSatellites;
	}

	public long getMinTimeMs() {
		return mMinTimeMs;
	}

	public double getMotionDetector_HorAccM_Good() {
		return mMotionDetector_HorAccM_Good;
	}

	public double getMotionDetector_MotionSpeedMps_Bad() {
		return mMotionDetector_MotionSpeedMps_Bad;
	}

	public double getMotionDetector_MotionSpeedMps_Good() {
		return mMotionDetector_MotionSpeedMps_Good;
	}

	@Override
	public ProductType getProductType() {
		return ProductType.INTERNAL_GPS;
	}

	@Override
	public String toString() {
		return "GPSConnectionParams [" + super.toString() + 
				" id=" + mId + 
				" minAccM=" + mMinAccuracyMeters + 
				" minDistM=" + mMinDistanceMeters + 
				" minSats=" + mMinNumberOfSatellites + 
				" minTimeMs=" + mMinTimeMs + 
				" mHorAccThresholdMeters=" + mHorAccThresholdMeters + "]";
	}

	@Override
	protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
		return CAPS;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		// Base fields are written first, and this class's keys are added to the same object.
		JSONObject jsonObject = super.toJson();
		jsonObject.put("minTimeMs", mMinTimeMs);
		jsonObject.put("minDistanceMeters", mMinDistanceMeters);
		jsonObject.put("minAccuracyMeters", mMinAccuracyMeters);
		jsonObject.put("minNumberOfSatellites", mMinNumberOfSatellites);
		jsonObject.put("horAccThresholdMeters", mHorAccThresholdMeters);
		jsonObject.put("horAccM_Good", mMotionDetector_HorAccM_Good);
		jsonObject.put("motionSpeedMps_Bad", mMotionDetector_MotionSpeedMps_Bad);
		jsonObject.put("motionSpeedMps_Good", mMotionDetector_MotionSpeedMps_Good);
		return jsonObject;
	}

	@Override
	public int getAntId() {
		// A constant -1 is returned whatever the settings.
		return -1;
	}
}
