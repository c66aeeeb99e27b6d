/*
 * Turns an integer unit code into an Android string resource id, and from there into display text.
 * getStringId is a single switch from code to resource. getString looks that resource up through
 * the Context, and its overload also changes the case. A code that has no case is passed to
 * Log.assert_ and then shown with the blank-unit resource, so callers always get a resource id
 * they can resolve.
 */
package com.ralrevio.crux.track;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

import java.util.Locale;

public class CruxUnitsUtils {

	public static String getString(Context context, int cruxUnit) {
		return context.getString(getStringId(cruxUnit));
	}
	/**
	 * The flag only chooses between upper and lower case, so the text is never returned in its
	 * original case. Locale.US keeps the case change from following the device language, whose own
	 * case rules could alter some letters.
	 */
	public static String getString(Context context, int cruxUnit, boolean upperCase) {
		String string = getString(context, cruxUnit);
		return upperCase ? string.toUpperCase(Locale.US) : string.toLowerCase(Locale.US);
	}

	/**
	 * Several codes share a resource: 24, 41 and 47 all give unit_spm, 2 and 28 give unit_kjoules,
	 * 35 and 40 give unit_lbs, and 7 and 37 give unit_blank. Code 6 has no case here, so it goes
	 * to the default branch.
	 */
	public static int getStringId(int cruxUnit) {
		switch (cruxUnit) {
		case 0:
			return R.string.unit_calories;
		case 1:
			return R.string.unit_joules;
		case 2:
			return R.string.unit_kjoules;
		case 3:
			return R.string.unit_kcal_per_hour;
		case 4:
			return R.string.unit_pwr_watts;
		case 5:
			return R.string.unit_kj_per_hour;
		case 7:
			return R.string.unit_blank;
		case 8:
			return R.string.unit_pressure_n_m2;
		case 9:
			return R.string.unit_accel_m_s_s;
		case 10:
			return R.string.unit_percent;
		case 11:
			return R.string.unit_distance_kilometers;
		case 12:
			return R.string.unit_distance_miles;
		case 13:
			return R.string.unit_speed_kph;
		case 14:
			return R.string.unit_speed_mph;
		case 15:
			return R.string.unit_bpm;
		case 16:
			return R.string.unit_rpm;
		case 17:
			return R.string.unit_degrees;
		case 18:
			return R.string.unit_temperature_c;
		case 19:
			return R.string.unit_temperature_f;
		case 20:
			return R.string.unit_distance_meters;
		case 21:
			return R.string.unit_distance_feet;
		case 22:
			return R.string.unit_speed_meters_per_minute;
		case 23:
			return R.string.unit_speed_feet_per_minute;
		case 24:
		case 41:
		case 47:
			return R.string.unit_spm;
		case 25:
			return R.string.unit_fuel;
		case 26:
			return R.string.unit_fuel_per_min;
		case 27:
			return R.string.unit_newton_meters;
		case 28:
			return R.string.unit_kjoules;
		case 29:
			return R.string.unit_grams_per_deciliter;
		case 30:
			return R.string.unit_speed_meters_per_hr;
		case 31:
			return R.string.unit_min_per_km;
		case 32:
			return R.string.unit_min_per_mi;
		case 33:
			return R.string.unit_cm;
		case 34:
			return R.string.unit_kg;
		case 35:
			return R.string.unit_lbs;
		case 36:
			return R.string.unit_speed_meters_per_second;
		case 37:
			return R.string.unit_blank;
		case 38:
			return R.string.unit_strides;
		case 39:
			return R.string.unit_steps;
		case 40:
			return R.string.unit_lbs;
		case 42:
			return R.string.unit_milliseconds;
		case 43:
			return R.string.unit_mg_per_dl;
		case 44:
			return R.string.unit_per_100_m;
		case 45:
			return R.string.unit_per_100_yds;
		case 46:
			return R.string.unit_distance_yards;
		case 48:
			return R.string.unit_swim_strokes;
		case 49:
			return R.string.unit_mg_per_dl_per_min;
		case 50:
			return R.string.unit_kilonewton_per_meter;
		case 51:
			return R.string.unit_kilograms_per_newton;
		// The unmatched code goes to Log.assert_ for reporting, and unit_blank is returned so the
		// caller still gets a valid id.
		default:
			Log.assert_(cruxUnit);
			return R.string.unit_blank;
		}
	}
}
