/*
 * Declares one static native entry point, set_fieldf, which takes a handle, an int f and a double
 * v.
 */
package com.ralrevio.cruxjni.crux.fit_parser;

public class CruxFitMesg {

	public static native void set_fieldf(long instance, int f, double v);

}
