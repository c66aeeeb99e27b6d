/*
 * Keeps trainer settings (ERG watts, mode, resistance percent, level, rider weight, and the route
 * and sim bike type, grade, rolling and wind coefficients and wind speed) in a Prefs store named
 * "BKickrProcessorStore". Tilt state (target tilt, climb lock and tilt limits) lives in static
 * fields instead, shared across instances for the life of the process and never written to Prefs.
 * The two meet in the sim grade: while a target tilt is set and the climb is explicitly unlocked,
 * getSimGrade derives the grade from the tilt and writes it back, otherwise it reads the stored
 * grade clamped to ±0.4.
 */
package com.ralrevio.support.kickr;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.android.Prefs;

/**
 * Persistent KICKR settings, plus tilt state shared in memory.
 */
public class StdKickrStore {

	/**
	 * Null means never set, and isClimbLocked returns that null; getSimGrade and
	 * getMinimumTiltSlopeLimit treat only an explicit false as unlocked.
	 */
	private static Boolean sClimbLocked;
	/**
	 * Target tilt in percent; null means no tilt target, which turns off the tilt-driven grade and
	 * the negative-grade clamp in setSimGrade.
	 */
	private static Double sTargetTilt;
	private static Double sTiltLimitMax;
	/**
	 * Minimum tilt in percent; getMinimumTiltSlopeLimit divides it by 100 to get a grade fraction.
	 */
	private static Double sTiltLimitMin;

	private final Prefs mPrefs;

	public StdKickrStore(@NonNull Context context) {
		mPrefs = new Prefs(context, "BKickrProcessorStore");
	}

	public int getErgPower() {
		return mPrefs.getInt("erg-watts", 100);
	}

	public void setErgPower(int ergPower) {
		mPrefs.putInt("erg-watts", ergPower);
	}

	public int getMode() {
		int mode = mPrefs.getInt("mode", -1);
		// -1 marks an unset mode, which reads as 0.
		return mode != -1 ? mode : 0;
	}

	/**
	 * Set the mode for this processor.
	 * <p/>
	 * Note that this settings persists.
	 * 
	 * @param mode
	 *            the mode to store.
	 * @return true if changed
	 */
	public boolean setMode(int mode) {
		// Compares against the raw value with its -1 default, so setMode(0) on an empty store
		// writes and returns true even though getMode already reported 0.
		if (mPrefs.getInt("mode", -1) != mode) {
			mPrefs.putInt("mode", mode);
			return true;
		}
		return false;
	}
	

	public int getResistance() {
		return mPrefs.getInt("res-percent", 25);
	}

	public void setResistance(int resistance) {
		mPrefs.putInt("res-percent", resistance);
	}

	public StdKickrSimBikeType getRouteBikeType() {
		// An unset key yields -1, and ROAD_BIKE is given to fromCode as the fallback.
		return StdKickrSimBikeType.fromCode(mPrefs.getInt("route-BikeType", -1), StdKickrSimBikeType.ROAD_BIKE);
	}

	public void setRouteBikeType(StdKickrSimBikeType routeBikeType) {
		// Storing a bike type also overwrites both route coefficients with its values, so a custom
		// coefficient must be set after the bike type or it is lost.
		mPrefs.putInt("route-BikeType", routeBikeType.getCode());
		setRouteRollResisCoef(routeBikeType.getRollingResistanceCoefficient());
		setRouteWindResisCoef(routeBikeType.getDragCoefficient());
	}

	public float getRouteGrade() {
		float rawGrade = mPrefs.getFloat("route-grade", 0.0f);
		// Clamped on read only: a stored 0.55 reads as 0.4 and -1.0 as -0.4, while the stored
		// value is left as it is.
		float grade = Math.min(0.4f, Math.max(-0.4f, rawGrade));
		return grade;
	}

	public void setRouteGrade(float grade) {
		mPrefs.putFloat("route-grade", grade);
	}

	public float getRouteRollResisCoef() {
		return mPrefs.getFloat("route-rollResisCoef", 0.0033f);
	}

	public void setRouteRollResisCoef(float routeRollResisCoef) {
		mPrefs.putFloat("route-rollResisCoef", routeRollResisCoef);
	}

	public float getRouteWindResisCoef() {
		return mPrefs.getFloat("route-windResisCoef", 0.6f);
	}

	public void setRouteWindResisCoef(float routeWindResisCoef) {
		mPrefs.putFloat("route-windResisCoef", routeWindResisCoef);
	}

	public float getRouteWindSpeed() {
		return mPrefs.getFloat("route-windSpeed", 0);
	}

	public void setRouteWindSpeed(float routeWindSpeed) {
		mPrefs.putFloat("route-windSpeed", routeWindSpeed);
	}

	public StdKickrSimBikeType getSimBikeType() {
		return StdKickrSimBikeType.fromCode(mPrefs.getInt("sim-BikeType", -1), StdKickrSimBikeType.ROAD_BIKE);
	}

	public void setSimBikeType(StdKickrSimBikeType simBikeType) {
		mPrefs.putInt("sim-BikeType", simBikeType.getCode());
		setSimRollResisCoef(simBikeType.getRollingResistanceCoefficient());
		setSimWindResisCoef(simBikeType.getDragCoefficient());
	}

	public float getSimGrade() {
		Double targetTilt = sTargetTilt;

		if (targetTilt != null) {
			Boolean climbLocked = sClimbLocked;
			// An unlocked climb follows the target tilt (given in percent)
			if ((climbLocked != null) && !climbLocked) {
				// Tilt is in percent, so 5.0 gives 0.05; the result is not clamped (60 returns
				// 0.6), and the write-back stores negatives as 0 while still returning them (-3
				// returns -0.03 but stores 0.0).
				float grade = targetTilt.floatValue() / 100.0f;
				setSimGrade(grade);
				return grade;
			}
		}

		// Reached when there is no target tilt or the lock is null or true.
		float rawGrade = mPrefs.getFloat("sim-grade", 0.0f);
		float grade = Math.min(0.4f, Math.max(-0.4f, rawGrade));
		return grade;
	}

	public void setSimGrade(float simGrade) {
		Double targetTilt = sTargetTilt;
		if ((targetTilt != null)) {
			// Negative grades are stored as flat while a target tilt is set
			float grade = simGrade < 0.0f ? 0.0f : simGrade;
			mPrefs.putFloat("sim-grade", grade);

		} else {
			// Stored unclamped; the ±0.4 limit is applied only by getSimGrade.
			mPrefs.putFloat("sim-grade", simGrade);
		}
	}

	public float getSimRollResisCoef() {
		return mPrefs.getFloat("sim-rollResisCoef", 0.0033f);
	}

	public void setSimRollResisCoef(float simRollResisCoef) {
		mPrefs.putFloat("sim-rollResisCoef", simRollResisCoef);
	}

	public float getSimWindResisCoef() {
		return mPrefs.getFloat("sim-windResisCoef", 0.6f);
	}

	public void setSimWindResisCoef(float simWindResisCoef) {
		mPrefs.putFloat("sim-windResisCoef", simWindResisCoef);
	}

	public float getSimWindSpeed() {
		return mPrefs.getFloat("sim-windSpeed", 0);
	}

	public void setSimWindSpeed(float simWindSpeed) {
		mPrefs.putFloat("sim-windSpeed", simWindSpeed);
	}

	public int getStandardLevel() {
		return mPrefs.getInt("std-level", 3);
	}

	public void setStandardLevel(int standardLevel) {
		mPrefs.putInt("std-level", standardLevel);
	}

	public Float getWeight() {
		float weight = mPrefs.getFloat("std-weight", -1.0f);
		// The -1 default, zero or any negative stored value all read as null.
		if (weight > 0) {
			return weight;
		} else {
			return null;
		}
	}

	public void setWeight(Float weight) {
		if (weight == null) {
			// Removing the key makes getWeight fall back to -1 and so return null.
			mPrefs.remove("std-weight");
		} else {
			mPrefs.putFloat("std-weight", weight);
		}
	}

	public static Boolean isClimbLocked() {
		  return sClimbLocked;
		}
		
		public static void setClimbLocked(boolean climbLock) {
		  sClimbLocked = climbLock;
		}
		
		public static Double getMaximumTiltSlopeLimit() {
		  // A constant 0.4 grade fraction, matching the read clamp; it does not consult
		  // getTiltLimitMax.
		  return Double.valueOf(0.4);
		}
		
		public static Double getMinimumTiltSlopeLimit() {
		  Double targetTilt = sTargetTilt;
		  if (targetTilt == null) {
		    return Double.valueOf(0.0);
		  }
		  // A null or true lock both give 0.0, so only an explicitly unlocked climb can go below
		  // flat.
		  if (!Boolean.FALSE.equals(isClimbLocked())) {
		    return Double.valueOf(0.0);
		  }
		  // A missing or zero minimum falls back to -0.4; otherwise it is divided by 100 with no
		  // clamp, so -10 gives -0.1 and -50 gives -0.5.
		  if ((getTiltLimitMin() == null) || (getTiltLimitMin().doubleValue() == 0.0)) {
		    return Double.valueOf(-0.4);
		  }
		  return Double.valueOf(getTiltLimitMin().doubleValue() / 100);
		}
		
		public static Double getTargetTilt()
		{
		  return sTargetTilt;
		}
		
		public static void setTargetTilt(Double targetTilt)
		{
		  sTargetTilt = targetTilt;
		}
		
		public static Double getTiltLimitMax()
		{
		  return sTiltLimitMax;
		}
		
		public static Double getTiltLimitMin()
		{
		  return sTiltLimitMin;
		}
		
		public static void setTiltLimitMax(Double tiltLimitMax)
		{
		  sTiltLimitMax = tiltLimitMax;
		}
		
		public static void setTiltLimitMin(Double tiltLimitMin)
		{
		  sTiltLimitMin = tiltLimitMin;
		}
}
