package com.ralrevio.cruxjni.crux.data_types;

/**
 * Native lookups of display titles and units for data definitions
 */
public class CruxDefnResources {

	/**
	 * Returns the title to display in the app. (example: Speed, Avg Speed, etc).
	 */
	public static native String get_title_boltapp(
			@CruxDefn.CruxDefnType.CruxDefnTypeEnum int def_type,
			boolean isDual, boolean isCompare, boolean showIntervalNumber);

	/**
	 * Returns the long title of a data defn.
	 */
	public static native String get_title_long(
			@CruxDefn.CruxDefnType.CruxDefnTypeEnum int defType,
			@CruxPeriodType.CruxPeriodTypeEnum int periodType);
	
	/**
	 * Returns the short title of a data defn. This title is displayed at the top
	 * of a datafield. Example: LAP DIST or DIST. Indicate if want to allow showing interval 
	 * number.  If not, interval will be displayed without number.
	 */
	public static native String get_title_short(
			@CruxDefn.CruxDefnType.CruxDefnTypeEnum int defType, 
			@CruxPeriodType.CruxPeriodTypeEnum int periodType, 
			long lapIdx, boolean showIntervalNumber);

	/**
	 * Get unit string to display for the defn.
	 */
	public static native String get_unit_title(
			@CruxDefn.CruxDefnType.CruxDefnTypeEnum int defType, 
			@CruxPeriodType.CruxPeriodTypeEnum int periodType, 
			boolean tiny, boolean isDefaultUnit, 
			boolean isLonghand, 
			boolean isInverse);
}
