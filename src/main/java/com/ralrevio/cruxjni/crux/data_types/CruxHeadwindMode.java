/*
 * Integer codes for headwind modes, 0 to 5 with 0 as ERROR, grouped by an @IntDef so lint rejects
 * marked int arguments outside these six values.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class CruxHeadwindMode {

	public static final int ERROR		= 0;
	public static final int POWER_OFF	= 1;
	public static final int HEARTRATE	= 2;
	public static final int SPEED		= 3;
	public static final int DIRECT		= 4;
	public static final int STANDBY		= 5;

	@IntDef({ERROR, POWER_OFF, HEARTRATE, SPEED, DIRECT, STANDBY})
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxHeadwindModeEnum {}
}
