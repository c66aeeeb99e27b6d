/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): cruxjni CruxKickrBikeDimensionsCalculator. Each calculator keeps the
 * input values it is given, by input type, and gives back the seat and handlebar coordinates; an
 * input never given reads as 0. Its calculation is plain geometry from those inputs, no fit model:
 * the seat point (mm behind and above the bottom bracket) gives the seat post, along the seat post
 * angle, and the setback, the horizontal rest; the handlebar point (mm in front of and above it)
 * gives the stack, along the headset angle, and the reach, the horizontal rest. An angle not given
 * is upright (90 degrees from the horizontal). A calculation without a seat or a handlebar point
 * (a fit from the body: height, inseam and position give no coordinates) answers INVALID_INPUT,
 * an angle given outside 0 to 180 degrees INVALID_SEAT_POST_ANGLE or INVALID_HEADSET_ANGLE, and a
 * setback, seat post, reach or stack outside the limits given the matching INVALID_*_LIMIT. A
 * successful calculation keeps its dimensions as a CruxKickrBikeDimensions node (see
 * ShadowCruxKickrBikeDimensions), which clone_dimensions copies out and the outputs read; the
 * frame, the top tube offset and the crank length stay 0 (nothing given yields them), and so do
 * the errors, as a result outside the limits is refused rather than brought within them. With no
 * model of a different seat post or stem to recommend, the adjusted seat post and stem read -1,
 * which the app takes as "no adjustment".
 */
package com.ralrevio.shadows;

import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensionsCalculator;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensionsCalculator.CruxKickrBikeDimensionsCalculatorInputType;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensionsCalculator.CruxKickrBikeDimensionsCalculatorOutputType;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensionsCalculator.CruxKickrBikeDimensionsCalculatorResultType;
import com.ralrevio.shadows.ShadowCruxKickrBikeDimensions.Dimensions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(CruxKickrBikeDimensionsCalculator.class)
public class ShadowCruxKickrBikeDimensionsCalculator {

    static final class Inputs {
        final Map<Integer, Double> values = new HashMap<>();
        int result = CruxKickrBikeDimensionsCalculatorResultType.UNKNOWN;
        Dimensions dimensions;
    }

    /** The outputs that the dimensions hold, by the name ShadowCruxKickrBikeDimensions keeps them. */
    private static final Map<Integer, String> OUTPUTS = new HashMap<>();

    static {
        OUTPUTS.put(CruxKickrBikeDimensionsCalculatorOutputType.SETBACK_MM, "setback_mm");
        OUTPUTS.put(CruxKickrBikeDimensionsCalculatorOutputType.SEAT_POST_MM, "seat_post_mm");
        OUTPUTS.put(CruxKickrBikeDimensionsCalculatorOutputType.REACH_MM, "reach_mm");
        OUTPUTS.put(CruxKickrBikeDimensionsCalculatorOutputType.STACK_MM, "stack_mm");
        OUTPUTS.put(CruxKickrBikeDimensionsCalculatorOutputType.FRAME, "frame");
        OUTPUTS.put(CruxKickrBikeDimensionsCalculatorOutputType.SETBACK_ERROR_MM, "setback_error_mm");
        OUTPUTS.put(CruxKickrBikeDimensionsCalculatorOutputType.SEAT_POST_ERROR_MM, "seat_post_error_mm");
        OUTPUTS.put(CruxKickrBikeDimensionsCalculatorOutputType.REACH_ERROR_MM, "reach_error_mm");
        OUTPUTS.put(CruxKickrBikeDimensionsCalculatorOutputType.STACK_ERROR_MM, "stack_error_mm");
        OUTPUTS.put(CruxKickrBikeDimensionsCalculatorOutputType.TOP_TUBE_OFFSET_DEG, "top_tube_offset_deg");
        OUTPUTS.put(CruxKickrBikeDimensionsCalculatorOutputType.CRANK_LENGTH_MM, "crank_length_mm");
        OUTPUTS.put(CruxKickrBikeDimensionsCalculatorOutputType.TOP_TUBE_OFFSET_DELTA_DEG, "top_tube_offset_delta_deg");
    }

    private static double input(long instance, int type) {
        Inputs inputs = CruxHandles.get(instance, Inputs.class);
        return inputs != null ? inputs.values.getOrDefault(type, 0.0) : 0.0;
    }

    @Implementation
    protected static long create(int position) {
        return CruxHandles.put(new Inputs());
    }

    @Implementation
    protected static void destroy(long instance) {
        CruxHandles.remove(instance);
    }

    @Implementation
    protected static void set_input_value(long instance, int type, double value) {
        Inputs inputs = CruxHandles.get(instance, Inputs.class);
        if (inputs != null) inputs.values.put(type, value);
    }

    @Implementation
    protected static double get_input_seat_x_mm(long instance) {
        return input(instance, CruxKickrBikeDimensionsCalculatorInputType.SEAT_X_MM);
    }

    @Implementation
    protected static double get_input_seat_y_mm(long instance) {
        return input(instance, CruxKickrBikeDimensionsCalculatorInputType.SEAT_Y_MM);
    }

    @Implementation
    protected static double get_input_handlebar_x_mm(long instance) {
        return input(instance, CruxKickrBikeDimensionsCalculatorInputType.HANDLEBAR_X_MM);
    }

    @Implementation
    protected static double get_input_handlebar_y_mm(long instance) {
        return input(instance, CruxKickrBikeDimensionsCalculatorInputType.HANDLEBAR_Y_MM);
    }

    @Implementation
    protected static int calculate(long instance) {
        Inputs inputs = CruxHandles.get(instance, Inputs.class);
        if (inputs == null) return CruxKickrBikeDimensionsCalculatorResultType.INVALID_INPUT;
        inputs.dimensions = null;
        inputs.result = fit(inputs);
        return inputs.result;
    }

    private static int fit(Inputs inputs) {
        Map<Integer, Double> in = inputs.values;
        double seatX = in.getOrDefault(CruxKickrBikeDimensionsCalculatorInputType.SEAT_X_MM, 0.0);
        double seatY = in.getOrDefault(CruxKickrBikeDimensionsCalculatorInputType.SEAT_Y_MM, 0.0);
        double barsX = in.getOrDefault(CruxKickrBikeDimensionsCalculatorInputType.HANDLEBAR_X_MM, 0.0);
        double barsY = in.getOrDefault(CruxKickrBikeDimensionsCalculatorInputType.HANDLEBAR_Y_MM, 0.0);
        if ((seatX == 0 && seatY == 0) || (barsX == 0 && barsY == 0)) {
            return CruxKickrBikeDimensionsCalculatorResultType.INVALID_INPUT;
        }
        double seatAngle = Math.toRadians(in.getOrDefault(CruxKickrBikeDimensionsCalculatorInputType.SEAT_POST_ANGLE_DEG, 90.0));
        if (!(seatAngle > 0 && seatAngle < Math.PI)) {
            return CruxKickrBikeDimensionsCalculatorResultType.INVALID_SEAT_POST_ANGLE;
        }
        double headsetAngle = Math.toRadians(in.getOrDefault(CruxKickrBikeDimensionsCalculatorInputType.HEADSET_ANGLE_DEG, 90.0));
        if (!(headsetAngle > 0 && headsetAngle < Math.PI)) {
            return CruxKickrBikeDimensionsCalculatorResultType.INVALID_HEADSET_ANGLE;
        }
        // The seat post leans back from the bottom bracket, the headset back from the reach
        double seatPost = seatY / Math.sin(seatAngle);
        double setback = seatX - seatY * Math.cos(seatAngle) / Math.sin(seatAngle);
        double stack = barsY / Math.sin(headsetAngle);
        double reach = barsX + barsY * Math.cos(headsetAngle) / Math.sin(headsetAngle);
        if (!within(in, setback, CruxKickrBikeDimensionsCalculatorInputType.SETBACK_MIN_MM, CruxKickrBikeDimensionsCalculatorInputType.SETBACK_MAX_MM)) {
            return CruxKickrBikeDimensionsCalculatorResultType.INVALID_SETBACK_LIMIT;
        }
        if (!within(in, seatPost, CruxKickrBikeDimensionsCalculatorInputType.SEAT_POST_MIN_MM, CruxKickrBikeDimensionsCalculatorInputType.SEAT_POST_MAX_MM)) {
            return CruxKickrBikeDimensionsCalculatorResultType.INVALID_SEAT_POST_LIMIT;
        }
        if (!within(in, reach, CruxKickrBikeDimensionsCalculatorInputType.REACH_MIN_MM, CruxKickrBikeDimensionsCalculatorInputType.REACH_MAX_MM)) {
            return CruxKickrBikeDimensionsCalculatorResultType.INVALID_REACH_LIMIT;
        }
        if (!within(in, stack, CruxKickrBikeDimensionsCalculatorInputType.STACK_MIN_MM, CruxKickrBikeDimensionsCalculatorInputType.STACK_MAX_MM)) {
            return CruxKickrBikeDimensionsCalculatorResultType.INVALID_STACK_LIMIT;
        }
        Dimensions dimensions = new Dimensions();
        dimensions.values.put("setback_mm", (float) setback);
        dimensions.values.put("seat_post_mm", (float) seatPost);
        dimensions.values.put("reach_mm", (float) reach);
        dimensions.values.put("stack_mm", (float) stack);
        dimensions.values.put("adjusted_seat_post_mm", -1f);
        dimensions.values.put("adjusted_stem_mm", -1f);
        inputs.dimensions = dimensions;
        return CruxKickrBikeDimensionsCalculatorResultType.SUCCESS;
    }

    /** Whether the value is within the limits given; a limit not given bounds nothing. */
    private static boolean within(Map<Integer, Double> in, double value, int minType, int maxType) {
        Double min = in.get(minType);
        Double max = in.get(maxType);
        return (min == null || value >= min) && (max == null || value <= max);
    }

    @Implementation
    protected static long clone_dimensions(long instance) {
        Inputs inputs = CruxHandles.get(instance, Inputs.class);
        return inputs != null && inputs.dimensions != null ? CruxHandles.put(inputs.dimensions.copy()) : 0;
    }

    @Implementation
    protected static int get_result_type(long instance) {
        Inputs inputs = CruxHandles.get(instance, Inputs.class);
        return inputs != null ? inputs.result : CruxKickrBikeDimensionsCalculatorResultType.UNKNOWN;
    }

    @Implementation
    protected static double get_output_value(long instance, int type) {
        Inputs inputs = CruxHandles.get(instance, Inputs.class);
        if (inputs == null) return 0;
        if (type == CruxKickrBikeDimensionsCalculatorOutputType.RESULT_CODE) return inputs.result;
        Object value = inputs.dimensions != null ? inputs.dimensions.values.get(OUTPUTS.get(type)) : null;
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
