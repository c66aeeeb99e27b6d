/*
 * Two special period-index codes, 32767 (Short.MAX_VALUE) and one below it, grouped by an @IntDef
 * for lint checking.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class CruxPeriodIndexCode {
	public static final int LOWEST		= 32767;
	public static final int HIGHEST		= 32766;

	@IntDef({LOWEST, HIGHEST})
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxPeriodIndexCodeEnum {}
}
