/*
 * Maps bike choices to the two dimensions a KICKR CLIMB setup uses, and maps stored values back to
 * a type. fromId restores a persisted choice. fromHubHeight and fromWheelbase find which pickable
 * type a dimension belongs to, each within its own tolerance. Those two lookups search only
 * VALUES, so UNKNOWN and CUSTOM_BIKE are never matched by size; they come back only as the
 * ambiguous and the no-match results.
 */
package com.ralrevio.support.kickr;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.ralrevio.support.R;

/**
 * The bike mounted on a KICKR CLIMB, which sets the front hub height (m) and the wheelbase (mm)
 * the CLIMB needs to turn a grade into a tilt. UNKNOWN and CUSTOM_BIKE carry no dimensions. The
 * ids are persisted.
 */
public enum StdKickrClimbBikeType {

    /**
     * Zero dimensions mark the two entries that are not real bikes, so getHubHeight and
     * getWheelbase return 0 for them.
     */
    UNKNOWN(0, 0f, 0, R.string.kickr_climb_bike_unknown),
    CUSTOM_BIKE(1, 0f, 0, R.string.Custom),
    ROAD_700C(2, 0.340f, 990, R.string.kickr_climb_bike_road_700c),
    ROAD_650B(3, 0.330f, 975, R.string.kickr_climb_bike_road_650b),
    MTB_26(4, 0.330f, 1080, R.string.kickr_climb_bike_mtb_26),
    MTB_27_5(5, 0.345f, 1130, R.string.kickr_climb_bike_mtb_27_5),
    MTB_29(6, 0.365f, 1160, R.string.kickr_climb_bike_mtb_29);

    /**
     * The types a user can pick, in list order.
     */
    public static final StdKickrClimbBikeType[] VALUES = {
            ROAD_700C, ROAD_650B, MTB_26, MTB_27_5, MTB_29
    };

    /**
     * Largest difference, in m, for a hub height to match a type.
     */
    private static final float HUB_HEIGHT_TOLERANCE_M = 0.002f;

    /**
     * Largest difference, in mm, for a wheelbase to match a type.
     */
    private static final int WHEELBASE_TOLERANCE_MM = 5;

    private final int id;

    private final float hubHeight;

    private final int wheelbase;

    @StringRes
    private final int nameId;

    StdKickrClimbBikeType(int id, float hubHeight, int wheelbase, @StringRes int nameId) {
        this.id = id;
        this.hubHeight = hubHeight;
        this.wheelbase = wheelbase;
        this.nameId = nameId;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the front hub height in m.
     */
    public float getHubHeight() {
        return hubHeight;
    }

    /**
     * @return the wheelbase in mm.
     */
    public int getWheelbase() {
        return wheelbase;
    }

    @StringRes
    public int getNameId() {
        return nameId;
    }

    /**
     * @return the type with the id, UNKNOWN for an unknown id.
     */
    @NonNull
    public static StdKickrClimbBikeType fromId(int id) {
        // Searches values(), not VALUES, so ids 0 and 1 give UNKNOWN and CUSTOM_BIKE. Any
        // unmatched id, such as -1 or 7, also gives UNKNOWN.
        for (StdKickrClimbBikeType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * @return the pickable type with this hub height (m), or CUSTOM_BIKE when no type has it, or
     * UNKNOWN when more than one has it.
     */
    @NonNull
    public static StdKickrClimbBikeType fromHubHeight(float hubHeightM) {
        StdKickrClimbBikeType found = null;
        for (StdKickrClimbBikeType type : VALUES) {
            // Example: ROAD_650B and MTB_26 both have 0.330 m, so 0.331 is within 0.002 of both
            // and gives UNKNOWN. 0.344 is 0.001 from MTB_27_5 and 0.004 from ROAD_700C, so it
            // gives MTB_27_5.
            if (Math.abs(type.hubHeight - hubHeightM) <= HUB_HEIGHT_TOLERANCE_M) {
                // A second match returns at once; the closer of the two is not picked.
                if (found != null) {
                    return UNKNOWN;
                }
                found = type;
            }
        }
        // A height near no type, such as 0.400, gives CUSTOM_BIKE.
        return found != null ? found : CUSTOM_BIKE;
    }

    /**
     * @return the pickable type with this wheelbase (mm), or CUSTOM_BIKE when no type has it, or
     * UNKNOWN when more than one has it.
     */
    @NonNull
    public static StdKickrClimbBikeType fromWheelbase(int wheelbaseMm) {
        StdKickrClimbBikeType found = null;
        for (StdKickrClimbBikeType type : VALUES) {
            // With these values the wheelbases lie at least 15 mm apart, more than twice the 5 mm
            // tolerance, so no wheelbase matches two types. 986 is 4 mm from ROAD_700C and gives
            // it; 982 is 8 mm from 990 and 7 mm from 975, so it gives CUSTOM_BIKE.
            if (Math.abs(type.wheelbase - wheelbaseMm) <= WHEELBASE_TOLERANCE_MM) {
                if (found != null) {
                    return UNKNOWN;
                }
                found = type;
            }
        }
        return found != null ? found : CUSTOM_BIKE;
    }
}
