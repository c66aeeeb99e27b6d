/*
 * Builds the five heart-rate zones from ZoneTracker definitions and maps a zone index to its
 * colour and label. STRINGS, STRINGS_NEWUI and COLORS are parallel arrays, so index i picks the
 * same zone in each, for indexes 0 to 4. fromZoneDefs pairs definition i with colour i and label
 * i.
 */
package com.ralrevio.support.resources;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

/**
 * Provides utilities for std hr zones 1, 2, 3, 4, 5
 */
public class StdZoneHeartrate extends StdZone {

    public static final int[] STRINGS = {
            R.string.hr_zone_EASY,
            R.string.hr_zone_FAT_BURN,
            R.string.hr_zone_CARDIO,
            R.string.hr_zone_HARD,
            R.string.hr_zone_PEAK
    };

    public static final int[] STRINGS_NEWUI = {
            R.string.Easy,
            R.string.Fat_burn,
            R.string.Cardio,
            R.string.Hard,
            R.string.Peak
    };

    public static final int[] COLORS = {
            R.color.std_zone_ltblue,
            R.color.std_zone_green,
            R.color.std_zone_yellow,
            R.color.std_zone_orange,
            R.color.std_zone_red
    };

    private StdZoneHeartrate(int colorId, int stringId, int floorValue, int ceilValue,
                             int index) {
        super(colorId, stringId, floorValue, ceilValue, index);
    }

    /**
     * @param zoneDefs     from ZoneTracker
     */
    public static StdZoneHeartrate[] fromZoneDefs(ZoneTracker.ZoneDef[] zoneDefs) {

        // Accepts exactly as many definitions as STRINGS has entries (five); any other count is
        // logged and yields an empty array.
        int zoneCount = zoneDefs.length;
        if (zoneCount != STRINGS.length) {
            Log.assert_("Invalid zoneCount " + zoneCount);
            return new StdZoneHeartrate[0];
        }

        StdZoneHeartrate[]  result = new StdZoneHeartrate[zoneDefs.length];

        for (int i = 0;i < zoneDefs.length;i++) {
            // Floor and ceiling are narrowed to int by the cast before being stored in the zone.
            result[i] = new StdZoneHeartrate(COLORS[i], STRINGS[i], (int) zoneDefs[i].getFloor(), (int) zoneDefs[i].getCeil(), i);
        }

        return result;
    }

    public static int getColor(@NonNull Context context, int index) {
        return ContextCompat.getColor(context, getColorId(index));
    }

    public static int getColorId(int index) {
        return COLORS[index];
    }

    public static String getString(@NonNull Context context, int index) {
        return context.getString(getStringId(index));
    }

    /**
     * An index outside 0 to 4 is logged and falls back to the first zone's label instead of
     * throwing.
     */
    public static int getStringId(int index) {
        if (index < 0 || index >= STRINGS.length) {
            Log.assert_("Invalid index" + index);
            return STRINGS[0];
        }
        return STRINGS[index];
    }
}
