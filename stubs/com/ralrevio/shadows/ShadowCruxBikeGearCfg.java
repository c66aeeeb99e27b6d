/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): crux CruxBikeGearCfg's native gear configuration, the cogs of a
 * profile's chainrings or cassette as ShadowCruxKickrBikeProfileCfg hands them out. It keeps the
 * cogs the app adds and removes (a new cog has no teeth until the app sets them) and the tooth
 * counts it sets.
 */
package com.ralrevio.shadows;

import com.ralrevio.crux.data_types.CruxBikeGearCfg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(CruxBikeGearCfg.class)
public class ShadowCruxBikeGearCfg {

    /** The tooth counts of the cogs, in order. */
    static final class Gears {
        final List<Integer> teeth = new ArrayList<>();

        Gears copy() {
            Gears copy = new Gears();
            copy.teeth.addAll(teeth);
            return copy;
        }
    }

    @Implementation
    protected static void destroy(long cObj) {
        CruxHandles.remove(cObj);
    }

    @Implementation
    protected static int get_cog_count(long cObj) {
        Gears gears = CruxHandles.get(cObj, Gears.class);
        return gears != null ? gears.teeth.size() : 0;
    }

    @Implementation
    protected static int get_cog_tooth_count(long cObj, int cogIndex) {
        Gears gears = CruxHandles.get(cObj, Gears.class);
        return gears != null && cogIndex >= 0 && cogIndex < gears.teeth.size() ? gears.teeth.get(cogIndex) : 0;
    }

    @Implementation
    protected static boolean set_cog_tooth_count(long cObj, int cogIndex, int toothCount) {
        Gears gears = CruxHandles.get(cObj, Gears.class);
        if (gears == null || cogIndex < 0 || cogIndex >= gears.teeth.size()) return false;
        gears.teeth.set(cogIndex, toothCount);
        return true;
    }

    @Implementation
    protected static boolean add_cog(long cObj) {
        Gears gears = CruxHandles.get(cObj, Gears.class);
        return gears != null && gears.teeth.add(0);
    }

    @Implementation
    protected static boolean remove_cog(long cObj) {
        Gears gears = CruxHandles.get(cObj, Gears.class);
        if (gears == null || gears.teeth.isEmpty()) return false;
        gears.teeth.remove(gears.teeth.size() - 1);
        return true;
    }
}
