/*
 * Maps route provider type numbers to the string keys that fromRouteFile matches against folder
 * names, and back again. It also gives each type a display name and says whether that type needs
 * the network. getKey and fromKey are inverses for the named keys, and fromRouteFile applies
 * fromKey to a file's parent folder name. NONE (0xffff) is the result for anything unrecognised.
 * The types are plain ints, and a source-only annotation marks the parameters and results that
 * take them.
 */
package com.ralrevio.crux.route;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxRouteProviderType {
	
	private static final String TAG = "CruxRouteProviderType";
	
	/**
	 * Kept only in source through RetentionPolicy.SOURCE, so it marks intent for tools and readers
	 * but is absent at run time and enforces nothing.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxRouteProviderTypeEnum {}

	@Deprecated
	public static final int WAHOO_PARSE = 10;
	public static final int WAHOO = 12;
	public static final int WAHOO_TMP = 13;

	@Deprecated
	public static final int WAHOO_ASSET = 1001;
	@Deprecated
	public static final int WAHOO_EXT_FOLDER = 1004;

	public static final int MTBPROJECT = 33;
	public static final int SINGLETRACKS = 32;
	public static final int KOMOOT = 18;
	public static final int RIDEWITHGPS = 11;
	public static final int STRAVA = 8;	
	
	public static final int BBSRACE = 1002;
	public static final int BBSCOURSE = 1003;
	
	public static final int NONE = 0xffff; 

	private static final String KEY_WAHOO_PARSE = "WAHOO";
	private static final String KEY_WAHOO_ASSET = "ASSET";
	private static final String KEY_WAHOO_EXT_FOLDER = "EXT_FOLDER";

	private static final String KEY_STRAVA = "STRAVA";
	private static final String KEY_BBS_RACE = "BBS-RACE";
	private static final String KEY_BBS_COURSE = "BBS-COURSE";
	private static final String KEY_RIDEWITHGPS = "RIDEWITHGPS";
	private static final String KEY_SINGLETRACKS = "SINGLETRACKS";
	private static final String KEY_MTBPROJECT = "MTBPROJECT";
	private static final String KEY_KOMOOT = "KOMOOT";

	/**
	 * Types without a named key, such as 12 and 13, fall to default and come back as their decimal
	 * number, for example "12", which fromKey then tries to read back through its integer parse.
	 */
	public static String getKey(final @CruxRouteProviderTypeEnum int provider) {
		switch(provider) {
		case STRAVA: return KEY_STRAVA;
		case BBSRACE: return KEY_BBS_RACE;
		case BBSCOURSE: return KEY_BBS_COURSE;
		case RIDEWITHGPS: return KEY_RIDEWITHGPS;
		case WAHOO_PARSE: return KEY_WAHOO_PARSE;
		case WAHOO_ASSET: return KEY_WAHOO_ASSET;
		case SINGLETRACKS: return KEY_SINGLETRACKS;
		case WAHOO_EXT_FOLDER: return KEY_WAHOO_EXT_FOLDER;
		case MTBPROJECT: return KEY_MTBPROJECT;
		case KOMOOT: return KEY_KOMOOT;
		default: return ""+provider;
		} 
	}
	
	/**
	 * routeKey must not be null, since a switch on a null String throws NullPointerException; a
	 * key that is neither named nor numeric is logged and gives NONE.
	 */
	public static @CruxRouteProviderTypeEnum int fromKey(final String routeKey) {
		switch(routeKey) {
		case KEY_STRAVA: return STRAVA;
		case KEY_BBS_COURSE: return BBSCOURSE;
		case KEY_BBS_RACE: return BBSRACE;
		case KEY_RIDEWITHGPS: return RIDEWITHGPS;
		case KEY_WAHOO_PARSE: return WAHOO_PARSE;
		case KEY_WAHOO_ASSET: return WAHOO_ASSET;
		case KEY_SINGLETRACKS: return SINGLETRACKS;
		case KEY_WAHOO_EXT_FOLDER: return WAHOO_EXT_FOLDER;
		case KEY_MTBPROJECT: return MTBPROJECT;
		case KEY_KOMOOT: return KOMOOT;
		}
		final Integer intKey = Convert.toInt(routeKey);
		if (intKey != null)
			return intKey;

		Log.e(TAG, "fromKey unknown provider key", routeKey);
		return NONE;
	}
	
	/**
	 * A file with no parent, such as a bare relative name, gives NONE; otherwise the folder name
	 * goes through fromKey, so a folder named exactly like one of the key strings yields that
	 * key's type.
	 */
	public static @CruxRouteProviderTypeEnum int fromRouteFile(final File jsonFile) {
		final File folder = jsonFile.getParentFile();
		if (folder == null)
			return NONE;

		final int providertype = fromKey(folder.getName());
		if (providertype == NONE)
			return NONE; // path name doesn't map to a route provider type

		return providertype;
	}

	/**
	 * @return true if this route provider requires a network connection (the route is not stored local on the device)
	 */
	public static boolean requiresNetwork(final @CruxRouteProviderTypeEnum int providerType) {
		// Only NONE and the types 13, 1001 and 1004 return false from a named case; every other
		// listed type returns true, and any unlisted value goes to Log.assert_ and also returns
		// false.
		switch (providerType) {
		case NONE: return false;
		case STRAVA: return true;
		case BBSRACE: return true;
		case RIDEWITHGPS: return true;
		case SINGLETRACKS: return true;
		case MTBPROJECT: return true;
		case KOMOOT: return true;
		case WAHOO_PARSE: return true;
		case WAHOO: return true;

		case BBSCOURSE: return true;

		case WAHOO_TMP: return false;
		case WAHOO_ASSET: return false;
		case WAHOO_EXT_FOLDER: return false;
		}
		Log.assert_(providerType);
		return false;
	}

	/**
	 * An unlisted value is passed to Log.assert_ and named "UNKNOWN_" plus its number, so 99 gives
	 * "UNKNOWN_99"; CruxRouteId.toString and getQaJson use this method for their text.
	 */
	public static String toString(final @CruxRouteProviderTypeEnum int providerType) {
		switch (providerType) {
		case NONE: return "NONE";
		case STRAVA: return "STRAVA";
		case BBSRACE: return "BBSRACE";
		case RIDEWITHGPS: return "RIDEWITHGPS";
		case SINGLETRACKS: return "SINGLETRACKS";
		case MTBPROJECT: return "MTBPROJECT";
		case KOMOOT: return "KOMOOT";
		case WAHOO_PARSE: return "WAHOO_PARSE";
		case WAHOO: return "WAHOO";

		case BBSCOURSE: return "BBSCOURSE";
		case WAHOO_TMP: return "WAHOO_TMP";

		case WAHOO_ASSET: return "WAHOO_ASSET";
		case WAHOO_EXT_FOLDER: return "WAHOO_EXT_FOLDER";
		}
		Log.assert_(providerType);
		return "UNKNOWN_" + providerType;
	}
	
}
