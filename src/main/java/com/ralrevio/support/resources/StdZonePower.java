/*
 * Builds power zones from ZoneTracker definitions and maps a zone index to its colour and label
 * for sets of 6, 7 or 8 zones. The zone count picks one of three name tables through getStringIds,
 * while every count shares the single eight-entry COLORS array, so a six-zone set uses its first
 * six colours. fromZoneDefs, getStringId and getString all choose their names through
 * getStringIds.
 */
package com.ralrevio.support.resources;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

/**
 * Provides utilities for std power zones (6, 7 or 8 zones).
 */
public class StdZonePower extends StdZone {

    /**
     * Indexed by zone position for every zone count; eight entries cover the largest supported
     * count.
     */
    public static final int[] COLORS = {
            R.color.std_zone_gray,
            R.color.std_zone_dkblue,
            R.color.std_zone_ltblue,
            R.color.std_zone_green,
            R.color.std_zone_yellow,
            R.color.std_zone_orange,
            R.color.std_zone_red,
            R.color.std_zone_pink
    };

    /**
     * Six-zone names, used when getStringIds receives 6; each STRINGS_n table has n entries, one
     * per zone index.
     */
    public static final int[] STRINGS_6 = {
            R.string.power_zones_active_recovery,
            R.string.power_zones_aerobic_threshold,
            R.string.power_zones_tempo,
            R.string.power_zones_lactate_threshold,
            R.string.power_zones_aerobic_capacity,
            R.string.power_zones_anaerobic_capacity
    };

    public static final int[] STRINGS_6_NEWUI = {
            R.string.Active_recovery,
            R.string.Aerobic_threshold,
            R.string.Tempo,
            R.string.Lactate_threshold,
            R.string.Aerobic_capacity,
            R.string.Anaerobic_capacity
    };

    /**
     * Eight-zone names, chosen for a count of 8; position i names zone i.
     */
    public static final int[] STRINGS_8 = {
            R.string.power_zones_endurance_ride,
            R.string.power_zones_active_recovery,
            R.string.power_zones_tempo,
            R.string.power_zones_steady_state,
            R.string.power_zones_threshold_intervals,
            R.string.power_zones_maximal_efforts,
            R.string.power_zones_micro,
            R.string.power_zones_supra_threshold
    };

    public static final int[] STRINGS_8_NEWUI = {
            R.string.Endurance_ride,
            R.string.Active_recovery,
            R.string.Tempo,
            R.string.Steady_state,
            R.string.Threshold_intervals,
            R.string.Maximal_efforts,
            R.string.Micro,
            R.string.Supra_Threshold
    };

    public static final int[] STRINGS_7 = {
            R.string.power_zones_recovery_miles,
            R.string.power_zones_foundation_miles,
            R.string.power_zones_endurance_miles,
            R.string.power_zones_tempo,
            R.string.power_zones_steady_state,
            R.string.power_zones_climbing_repeats,
            R.string.power_zones_power_intervals
    };

    public static final int[] STRINGS_7_NEWUI = {
            R.string.Recovery_miles,
            R.string.Foundation_miles,
            R.string.Endurance_miles,
            R.string.Tempo,
            R.string.Steady_state,
            R.string.Climbing_repeats,
            R.string.Power_intervals
    };

    public static int getColor(@NonNull Context context, int index) {
        return ContextCompat.getColor(context, getColorId(index));
    }

    private static int getColorId(int index) {
        return COLORS[index];
    }

    public StdZonePower(int colorId, int stringId, int floorValue, int ceilValue, int index) {
        super(colorId, stringId, floorValue, ceilValue, index);
    }

    /**
     * The zone count is the array length, which selects the name table; colour and name for zone i
     * both come from position i, and floor and ceiling are narrowed to int by the cast.
     */
    public static StdZonePower[] fromZoneDefs(ZoneTracker.ZoneDef[] zoneDefs) {

        int[] strings = getStringIds(zoneDefs.length);

        StdZonePower[]  result = new StdZonePower[zoneDefs.length];

        for (int i = 0;i < zoneDefs.length;i++) {
            result[i] = new StdZonePower(COLORS[i], strings[i], (int) zoneDefs[i].getFloor(), (int) zoneDefs[i].getCeil(), i);
        }
        return result;
    }

    public static String getString(@NonNull Context context, int index, int zoneCount) {
        return context.getString(getStringId(index, zoneCount));
    }

    /**
     * Looks up the table for zoneCount, then checks the index against that table's length; for 7
     * zones, index 7 is logged and falls back to the first name.
     */
    public static int getStringId(int index, int zoneCount) {
        int[] strings = getStringIds(zoneCount);
        if (index < 0 || index >= strings.length) {
            Log.assert_("Invalid index" + index);
            return strings[0];
        }
        return strings[index];
    }

    /**
     * Only 6, 7 and 8 are recognised; any other count is logged and gives an empty array.
     */
    public static int[] getStringIds(int zoneCount) {
        int[] strings;
        switch (zoneCount) {
            case 6:
                strings = STRINGS_6;
                break;
            case 7:
                strings = STRINGS_7;
                break;
            case 8:
                strings = STRINGS_8;
                break;
            default:
                Log.assert_("Invalid power zone count " + zoneCount);
                strings = new int[0];
        }
        return strings;
    }
}
