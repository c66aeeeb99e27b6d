/*
 * Defines int codes for display page types, grouped as workout-app, mini-app and additional types,
 * together with native lookups keyed by a code. Codes start at 0, so the NONE sentinel is 0xFF
 * (255) rather than 0, and 0 names a real page type.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Display page types and their native helpers.
 */
public class CruxBoltDisplayPageType {

	/**
	 * Source-retention marker for int parameters that hold these codes; it has no members and is
	 * dropped at compile time, so nothing checks the values at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public
	@interface CruxBoltDisplayPageTypeEnum {}

    /**
	 * Page  Types for workout app.
	 *
	 */
	public static final int NONE = 0xFF;
	/**
	 * The workout-app codes run 0 to 8 with 7 left unassigned, so a value between NONE and
	 * NEXT_VALUE is not always a defined type.
	 */
	public static final int BOLTAPP_WORKOUT = 0;
	public static final int BOLTAPP_LAP = 1;
	public static final int BOLTAPP_CLIMB = 2;
	public static final int BOLTAPP_MAP = 3;
	public static final int BOLTAPP_KICKR = 4;
	public static final int BOLTAPP_ZOOM = 5;
	public static final int BOLTAPP_GRAPH = 6;
	public static final int BOLTAPP_SEGMENT = 8;


	/**
	 * Additional Page  Types for mini app.
	 *
	 */
	public static final int MINI_WORKOUT = 9;
	public static final int MINI_LAP = 10;
	public static final int MINI_CADENCE = 11;
	public static final int MINI_HEARTRATE = 12;
	public static final int MINI_CALORIES = 13;
	public static final int MINI_CUSTOM = 14;


	/**
	 * Additional Page  Types.
	 *
	 */
	public static final int BOLTAPP_PLANNED_WORKOUT = 15;
	public static final int RNNR_WORKOUT = 16;
	public static final int RNNR_CADENCE = 17;
	public static final int RNNR_LAP = 18;
	public static final int RNNR_CLIMB = 19;
	public static final int RNNR_HEARTRATE = 20;
	public static final int RNNR_POWER = 21;
	public static final int RNNR_CUSTOM = 22;
	public static final int RNNR_LAP_LIST = 23;
	public static final int RNNR_TRAINER = 24;
	public static final int BOLTAPP_PEDAL_MONITOR = 25;
	public static final int RNNR_ACTIVE_INTERVAL = 26;
	public static final int RNNR_RESTING_INTERVAL = 27;
	public static final int RNNR_MULTISPORT = 28;
	public static final int BOLTAPP_MULTISPORT = 29; 
	public static final int RNNR_LAP_PACE = 30; 
	public static final int RNNR_PLAN_DIAL = 31; 
	public static final int RNNR_PLAN_GRAPH = 32; 
	public static final int RNNR_WORK_REST = 33; 
	public static final int BOLTAPP_TRAIL = 34; 
	public static final int BOLTAPP_HEADWIND = 35; 
	public static final int RNNR_MAP = 36; 
	/**
	 * NEXT_VALUE is one past the highest assigned code (RNNR_MAP = 36), so it marks the end of the
	 * range rather than naming a page type.
	 */
	public static final int NEXT_VALUE = 37; 
	
    /**
     * The min and max field lookups take both the page type and the page id, so limits may differ
     * between pages of one type; the other lookups take only the type.
     */
    public static native int get_min_fields(int page_type, int page_id);


    public static native int get_max_fields(int page_type, int page_id);


	public static native boolean can_delete(int page_type);


	public static native boolean can_edit(int page_type);


	public static native boolean can_disable(int page_type);


    public static native String debug_name(int page_type);


}
