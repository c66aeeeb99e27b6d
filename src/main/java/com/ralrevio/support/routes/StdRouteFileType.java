/*
 * Route file formats, each with a numeric code and a key string, plus lookups by code, key,
 * filename ending or route provider code. A static block fills the key map once from VALUES and
 * asserts if two constants share a key. Every lookup falls back to UNKNOWN when nothing matches.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;

import java.util.HashMap;
import java.util.Map;

public enum StdRouteFileType {
	UNKNOWN(0x00, ""),

	GPX(0x01, "gpx"),

	TCX(0x02, "tcx"),

	FIT(0x03, "fit"),

	STRAVA_JSON(0x04, "strava.v3.json"),

	RWGPS_JSON(0x05, "rwgps.v3.json"),

	BBS_RACE_JSON(0x06, "bbs.race.v1.json"),
	
	KOMOOT_JSON(0x07, "komoot.v7.json"),
	
	NO_FILE(0x08, "nofile"),
	;

	public static final StdRouteFileType[] VALUES = StdRouteFileType.values();

	private static Map<String, StdRouteFileType> KEY_LOOKUP = new HashMap<String, StdRouteFileType>();

	static {
		for (StdRouteFileType enume : VALUES) {
			StdRouteFileType prev = KEY_LOOKUP.put(enume.key, enume);
			if (prev != null)
				Log.assert_("Non unique key");
		}
	}

	private final int code;

	private final String key;

	private StdRouteFileType(int code, String key) {
		this.code = code;
		this.key = key;
	}

	public int getCode() {
		return code;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Linear scan of VALUES; an unlisted code gives UNKNOWN.
	 */
	public static StdRouteFileType fromCode(int code) {
		for (StdRouteFileType value : VALUES) {
			if (value.code == code)
				return value;
		}
		return UNKNOWN;
	}

	// maps a crux route provider type code to the file type it is stored as
	public static StdRouteFileType fromCruxRouteProviderType(int providerTypeCode) {
		switch (providerTypeCode) {
		case 8:
			return STRAVA_JSON;
		case 18:
			return KOMOOT_JSON;
		case 32:
		case 33:
			return GPX;
		case 10:
			return UNKNOWN;
		case 11:
			return RWGPS_JSON;
		// Codes 12 and 13 are the ones StdRouteImportUtils uses for its route ids, and both are
		// stored as FIT.
		case 12:
		case 13:
			return FIT;
		case 1001:
		case 1004:
			return UNKNOWN;
		case 1002:
		case 1003:
			return BBS_RACE_JSON;
		default:
			Log.assert_(providerTypeCode);
			return UNKNOWN;
		}
	}

	public static StdRouteFileType fromFilename(String filename) {
		for (StdRouteFileType v : VALUES) {
			// Lowercasing with a fixed locale keeps the match the same on every device, so
			// "Ride.GPX" gives GPX. The first match in declaration order wins, and UNKNOWN and
			// NO_FILE are never returned by a suffix match.
			if (v != UNKNOWN && v != NO_FILE && filename.toLowerCase(LocaleUtils.US).endsWith(v.key))
				return v;
		}

		return UNKNOWN;
	}

	public static StdRouteFileType fromKey(String key) {
		StdRouteFileType type = KEY_LOOKUP.get(key);
		return (type == null) ? UNKNOWN : type;
	}

}
