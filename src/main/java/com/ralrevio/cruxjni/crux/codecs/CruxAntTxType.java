/*
 * Integer codes for the two ANT transmission kinds, acknowledged and broadcast messages, as 0 and
 * 1.
 */
package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAntTxType {
	
	@Retention(value= RetentionPolicy.SOURCE)
	public @interface CruxAntTxTypeEnum {}
	public static final int ACKNOWLEDGE_MESSAGE                      =   0;
	public static final int BROADCAST_MESSAGE                        =   1;
	
}
