/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): cruxjni CruxKickrBikeDimensions, a bike fit's dimensions. It keeps
 * each value that is set and gives it back; a value never set reads as 0 (false), as a new native
 * object's. Copies (a profile's dimensions, given out and set back) are made by
 * ShadowCruxKickrBikeProfileCfg.
 */
package com.ralrevio.shadows;

import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(CruxKickrBikeDimensions.class)
public class ShadowCruxKickrBikeDimensions {

    /** The values by the name the native accessors give them. */
    static final class Dimensions {
        final Map<String, Object> values = new HashMap<>();

        Dimensions copy() {
            Dimensions copy = new Dimensions();
            copy.values.putAll(values);
            return copy;
        }
    }

    private static Object get(long instance, String name, Object unset) {
        Dimensions dimensions = CruxHandles.get(instance, Dimensions.class);
        return dimensions != null ? dimensions.values.getOrDefault(name, unset) : unset;
    }

    private static void set(long instance, String name, Object value) {
        Dimensions dimensions = CruxHandles.get(instance, Dimensions.class);
        if (dimensions != null) dimensions.values.put(name, value);
    }

    @Implementation
    protected static long create() {
        return CruxHandles.put(new Dimensions());
    }

    @Implementation
    protected static void destroy(long instance) {
        CruxHandles.remove(instance);
    }

    @Implementation
    protected static int get_frame(long instance) {
        return (Integer) get(instance, "frame", 0);
    }

    @Implementation
    protected static void set_frame(long instance, int frame) {
        set(instance, "frame", frame);
    }

    @Implementation
    protected static boolean get_is_using_custom_seat_post(long instance) {
        return (Boolean) get(instance, "is_using_custom_seat_post", false);
    }

    @Implementation
    protected static void set_is_using_custom_seat_post(long instance, boolean value) {
        set(instance, "is_using_custom_seat_post", value);
    }

    @Implementation
    protected static boolean get_is_using_custom_stem(long instance) {
        return (Boolean) get(instance, "is_using_custom_stem", false);
    }

    @Implementation
    protected static void set_is_using_custom_stem(long instance, boolean value) {
        set(instance, "is_using_custom_stem", value);
    }

    @Implementation
    protected static float get_reach_mm(long instance) {
        return (Float) get(instance, "reach_mm", 0f);
    }

    @Implementation
    protected static void set_reach_mm(long instance, float value) {
        set(instance, "reach_mm", value);
    }

    @Implementation
    protected static float get_reach_error_mm(long instance) {
        return (Float) get(instance, "reach_error_mm", 0f);
    }

    @Implementation
    protected static void set_reach_error_mm(long instance, float value) {
        set(instance, "reach_error_mm", value);
    }

    @Implementation
    protected static float get_stack_mm(long instance) {
        return (Float) get(instance, "stack_mm", 0f);
    }

    @Implementation
    protected static void set_stack_mm(long instance, float value) {
        set(instance, "stack_mm", value);
    }

    @Implementation
    protected static float get_stack_error_mm(long instance) {
        return (Float) get(instance, "stack_error_mm", 0f);
    }

    @Implementation
    protected static void set_stack_error_mm(long instance, float value) {
        set(instance, "stack_error_mm", value);
    }

    @Implementation
    protected static float get_setback_mm(long instance) {
        return (Float) get(instance, "setback_mm", 0f);
    }

    @Implementation
    protected static void set_setback_mm(long instance, float value) {
        set(instance, "setback_mm", value);
    }

    @Implementation
    protected static float get_setback_error_mm(long instance) {
        return (Float) get(instance, "setback_error_mm", 0f);
    }

    @Implementation
    protected static void set_setback_error_mm(long instance, float value) {
        set(instance, "setback_error_mm", value);
    }

    @Implementation
    protected static float get_seat_post_mm(long instance) {
        return (Float) get(instance, "seat_post_mm", 0f);
    }

    @Implementation
    protected static void set_seat_post_mm(long instance, float value) {
        set(instance, "seat_post_mm", value);
    }

    @Implementation
    protected static float get_seat_post_error_mm(long instance) {
        return (Float) get(instance, "seat_post_error_mm", 0f);
    }

    @Implementation
    protected static void set_seat_post_error_mm(long instance, float value) {
        set(instance, "seat_post_error_mm", value);
    }

    @Implementation
    protected static float get_top_tube_offset_deg(long instance) {
        return (Float) get(instance, "top_tube_offset_deg", 0f);
    }

    @Implementation
    protected static void set_top_tube_offset_deg(long instance, float value) {
        set(instance, "top_tube_offset_deg", value);
    }

    @Implementation
    protected static float get_top_tube_offset_delta_deg(long instance) {
        return (Float) get(instance, "top_tube_offset_delta_deg", 0f);
    }

    @Implementation
    protected static void set_top_tube_offset_delta_deg(long instance, float value) {
        set(instance, "top_tube_offset_delta_deg", value);
    }

    @Implementation
    protected static float get_min_tilt_range_percent(long instance) {
        return (Float) get(instance, "min_tilt_range_percent", 0f);
    }

    @Implementation
    protected static void set_min_tilt_range_percent(long instance, float value) {
        set(instance, "min_tilt_range_percent", value);
    }

    @Implementation
    protected static float get_max_tilt_range_percent(long instance) {
        return (Float) get(instance, "max_tilt_range_percent", 0f);
    }

    @Implementation
    protected static void set_max_tilt_range_percent(long instance, float value) {
        set(instance, "max_tilt_range_percent", value);
    }

    @Implementation
    protected static float get_crank_length_mm(long instance) {
        return (Float) get(instance, "crank_length_mm", 0f);
    }

    @Implementation
    protected static void set_crank_length_mm(long instance, float value) {
        set(instance, "crank_length_mm", value);
    }

    @Implementation
    protected static float get_adjusted_seat_post_mm(long instance) {
        return (Float) get(instance, "adjusted_seat_post_mm", 0f);
    }

    @Implementation
    protected static void set_adjusted_seat_post_mm(long instance, float value) {
        set(instance, "adjusted_seat_post_mm", value);
    }

    @Implementation
    protected static float get_adjusted_stem_mm(long instance) {
        return (Float) get(instance, "adjusted_stem_mm", 0f);
    }

    @Implementation
    protected static void set_adjusted_stem_mm(long instance, float value) {
        set(instance, "adjusted_stem_mm", value);
    }
}
