package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAntPlusPageType {
	
	@Retention(value= RetentionPolicy.SOURCE)
	public @interface CruxAntPlusPageTypeEnum {}
	public static final int DEVICE_TYPE_SPECIFIC                     =   0;
	public static final int COMMON                                   =   1;
	public static final int BROADCAST_FIT                            =   2;
	public static final int MANUFACTURER_SPECIFIC                    =   3;
	/**
	 * UNKNOWN is 4, the next value after the known ones, not 255 as in the other ANT enums.
	 */
	public static final int UNKNOWN                                  =   4;
	
}
