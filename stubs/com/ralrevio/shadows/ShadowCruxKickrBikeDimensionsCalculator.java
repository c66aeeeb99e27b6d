/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): cruxjni CruxKickrBikeDimensionsCalculator's inputs only. Each
 * calculator keeps the input values it is given, by input type, and gives back the seat and
 * handlebar coordinates; an input never given reads as 0. The fit calculation itself (the bike's
 * settings it gives as dimensions, its outputs and result codes) is the engine's and is not stood
 * in for, so a fit wizard ends on the app's fit error.
 */
package com.ralrevio.shadows;

import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensionsCalculator;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensionsCalculator.CruxKickrBikeDimensionsCalculatorInputType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(CruxKickrBikeDimensionsCalculator.class)
public class ShadowCruxKickrBikeDimensionsCalculator {

    static final class Inputs {
        final Map<Integer, Double> values = new HashMap<>();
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
}
