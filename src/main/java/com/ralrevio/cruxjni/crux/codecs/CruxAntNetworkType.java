/*
 * Integer codes for the networks an ANT sensor can belong to: ANT_PLUS, SHIMANO and PIONEER, with
 * 255 as UNKNOWN.
 */
package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAntNetworkType {
	
	/**
	 * Source retention only, so the compiler drops this marker.
	 */
	@Retention(value= RetentionPolicy.SOURCE)
	public @interface CruxAntNetworkTypeEnum {}
	public static final int ANT_PLUS                                 =   0;
	public static final int SHIMANO                                  =   1;
	public static final int PIONEER                                  =   2;
	public static final int UNKNOWN                                  = 255;
	
}
