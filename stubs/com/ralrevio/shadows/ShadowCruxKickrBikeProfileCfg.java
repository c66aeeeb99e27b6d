/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): cruxjni CruxKickrBikeProfileCfg, one KICKR BIKE profile. It keeps the
 * id it is created with and the names, brake location, shifting type, gears and dimensions the
 * app sets. Gears and dimensions go out as copies (new handles, which their wrappers destroy) and
 * are copied back when set, as the wrappers' comments describe.
 */
package com.ralrevio.shadows;

import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.shadows.ShadowCruxBikeGearCfg.Gears;
import com.ralrevio.shadows.ShadowCruxKickrBikeDimensions.Dimensions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CruxKickrBikeProfileCfg.class)
public class ShadowCruxKickrBikeProfileCfg {

    static final class Profile {
        String id;
        String nameLong;
        String nameShort;
        int brakeLocation;
        int shiftingCfgType;
        Gears front = new Gears();
        Gears rear = new Gears();
        Dimensions dimensions = new Dimensions();

        Profile copy() {
            Profile copy = new Profile();
            copy.id = id;
            copy.nameLong = nameLong;
            copy.nameShort = nameShort;
            copy.brakeLocation = brakeLocation;
            copy.shiftingCfgType = shiftingCfgType;
            copy.front = front.copy();
            copy.rear = rear.copy();
            copy.dimensions = dimensions.copy();
            return copy;
        }
    }

    private static Profile profile(long instance) {
        Profile profile = CruxHandles.get(instance, Profile.class);
        // a handle the app never had: a blank profile that nothing keeps
        return profile != null ? profile : new Profile();
    }

    @Implementation
    protected static long create(String profile_cfg_id) {
        Profile profile = new Profile();
        profile.id = profile_cfg_id;
        return CruxHandles.put(profile);
    }

    @Implementation
    protected static void destroy(long instance) {
        CruxHandles.remove(instance);
    }

    @Implementation
    protected static String get_profile_cfg_id(long instance) {
        return profile(instance).id;
    }

    @Implementation
    protected static String clone_profile_cfg_id(long instance) {
        return profile(instance).id;
    }

    @Implementation
    protected static String clone_name_long(long instance) {
        return profile(instance).nameLong;
    }

    @Implementation
    protected static void set_name_long(long instance, String name_long) {
        profile(instance).nameLong = name_long;
    }

    @Implementation
    protected static String clone_name_short(long instance) {
        return profile(instance).nameShort;
    }

    @Implementation
    protected static void set_name_short(long instance, String name_short) {
        profile(instance).nameShort = name_short;
    }

    @Implementation
    protected static int get_brake_location(long instance) {
        return profile(instance).brakeLocation;
    }

    @Implementation
    protected static boolean set_brake_location(long instance, int brake_location) {
        Profile profile = CruxHandles.get(instance, Profile.class);
        if (profile == null) return false;
        profile.brakeLocation = brake_location;
        return true;
    }

    @Implementation
    protected static int get_shifting_cfg_type(long instance) {
        return profile(instance).shiftingCfgType;
    }

    @Implementation
    protected static void set_shifting_cfg_type(long instance, int shifting_cfg_type) {
        profile(instance).shiftingCfgType = shifting_cfg_type;
    }

    @Implementation
    protected static long clone_gear_cfg_front(long instance) {
        return CruxHandles.put(profile(instance).front.copy());
    }

    @Implementation
    protected static void set_gear_cfg_front(long instance, long gear_cfg_front) {
        Gears gears = CruxHandles.get(gear_cfg_front, Gears.class);
        if (gears != null) profile(instance).front = gears.copy();
    }

    @Implementation
    protected static long clone_gear_cfg_rear(long instance) {
        return CruxHandles.put(profile(instance).rear.copy());
    }

    @Implementation
    protected static void set_gear_cfg_rear(long instance, long gear_cfg_rear) {
        Gears gears = CruxHandles.get(gear_cfg_rear, Gears.class);
        if (gears != null) profile(instance).rear = gears.copy();
    }

    @Implementation
    protected static long clone_dimensions(long instance) {
        return CruxHandles.put(profile(instance).dimensions.copy());
    }

    @Implementation
    protected static void set_dimensions(long instance, long cfg_dimensions) {
        Dimensions dimensions = CruxHandles.get(cfg_dimensions, Dimensions.class);
        if (dimensions != null) profile(instance).dimensions = dimensions.copy();
    }
}
