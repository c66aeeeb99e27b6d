/*
 * Int result codes with a name lookup for logging. Code 4 is not defined, so toString(4) gives
 * UNKNOWN_4.
 */
package com.ralrevio.crux.route;

import androidx.annotation.NonNull;

/**
 * Results of building, loading and selecting a route, as the route tasks and the device's route
 * selection report them.
 */
public class CruxRouteResultType {

	/**
	 * SUCCESS is 0, so an int result left at its default reads as success.
	 */
	public static final int SUCCESS = 0;
	public static final int ROUTE_NOT_FOUND = 1;
	/**
	 * The route could not be built (or reversed) from its data.
	 */
	public static final int BUILD_FAILED = 2;
	/**
	 * The route file could not be written or read.
	 */
	public static final int FILE_ERROR = 3;
	/**
	 * The source holds no positions to make a route of.
	 */
	public static final int NO_DATA = 5;
	public static final int CANCELLED = 6;
	public static final int FAILED = 7;

	@NonNull
	public static String toString(int resultType) {
		switch (resultType) {
			case SUCCESS: return "SUCCESS";
			case ROUTE_NOT_FOUND: return "ROUTE_NOT_FOUND";
			case BUILD_FAILED: return "BUILD_FAILED";
			case FILE_ERROR: return "FILE_ERROR";
			case NO_DATA: return "NO_DATA";
			case CANCELLED: return "CANCELLED";
			case FAILED: return "FAILED";
			// Any code outside the table, negative ones included, prints as UNKNOWN_ with its
			// number.
			default: return "UNKNOWN_" + resultType;
		}
	}
}
