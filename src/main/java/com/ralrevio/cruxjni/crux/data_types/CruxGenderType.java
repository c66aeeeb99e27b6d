/*
 * Integer codes for gender, 0 to 3, with an @IntDef so Android lint flags marked int arguments
 * outside these four constants.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class CruxGenderType {

	public static final int MALE		= 0;
	public static final int FEMALE		= 1;
	public static final int OTHER		= 2;
	public static final int REFUSED		= 3;
	
	@IntDef({MALE, FEMALE, OTHER, REFUSED})
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxGenderTypeEnum {}
}
