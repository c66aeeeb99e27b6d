/*
 * Integer codes that choose which measure a summary value holds, such as session count, duration,
 * distance, calories, strides, beats or ascent.
 */
package com.ralrevio.cruxjni.crux._247;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Crux247DataType {
	public static final int SESSION_COUNT	= 0;
	public static final int DURATION        = 1;
	public static final int DISTANCE        = 2;
	public static final int CALORIES        = 3;

	public static final int STRIDES        = 4;
	public static final int BEATS          = 5;
	
	public static final int ASCENT         = 6;

    /**
     * Source retention means the marker never reaches class files, so nothing checks ints
     * annotated with it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Crux247DataTypeEnum{}
}
