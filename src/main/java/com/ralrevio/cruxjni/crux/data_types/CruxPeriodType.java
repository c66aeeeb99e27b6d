package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Period types, with native access to helper functions related to them
 */
@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class CruxPeriodType {
	// The numbering skips 2 and 3. The values must match the native side, so new types cannot
	// simply fill the gap or be renumbered.
	public static final int SESSION 		= 0;
	
	public static final int LAP 			= 1;
	
	public static final int TOTAL	 		= 4;
	
	public static final int LENGTH		 	= 5;
	
	public static final int DAY		 		= 6;
	
	public static final int WORKOUT 		= 7;
	
	public static final int TOTAL_X_MIN 	= 8;
	
	// 255 is the largest value an unsigned byte can hold, unlike the other enums here where NONE
	// or ERROR is a different value.
	public static final int NONE 			= 255;
	
	/**
	 * Return this period type as a string
	 * @param cruxPeriodType period type
	 * @return period type name, or "NULL" if the native side has none
	 */
	public static String toString(@CruxPeriodTypeEnum int cruxPeriodType) {
		// The native side can return null for an unknown value. That is mapped to "NULL" so
		// callers always get a string.
		String debugName = CruxPeriodType.debug_string(cruxPeriodType);
		return debugName == null ? "NULL" : debugName;
	}
	
	/**
	 * Return this period type as a string
	 */
	public static native String debug_string(@CruxPeriodTypeEnum int cruxPeriodType);
	
	// Lint uses this to flag ints that are not one of these constants, such as 2 or 3. Values
	// passed through JNI are not checked.
	@IntDef({SESSION, LAP, TOTAL, LENGTH, DAY, WORKOUT, TOTAL_X_MIN, NONE})
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxPeriodTypeEnum {}
}
