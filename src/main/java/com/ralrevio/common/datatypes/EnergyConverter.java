/*
 * Turns mechanical work or power into the metabolic energy behind it and into food Calories; each
 * step is a fixed division built on mechJoules_to_metabolicJoules.
 */
package com.ralrevio.common.datatypes;

/**
 * Converts mechanical work or power (what a power meter measures) into the metabolic energy the
 * body spends on it, with a gross efficiency of 24%, and into food Calories (kcal, 4184 J).
 * With these figures 1 kJ of work costs about 1 Calorie.
 */
public class EnergyConverter {

    /**
     * Gross human efficiency: mechanical work out over metabolic energy in.
     */
    private static final double HUMAN_EFFICIENCY = 0.24;

    private static final double JOULES_PER_CAL = 4184.0;

    public static double mechJoules_to_metabolicJoules(double mechJoules) {
        // Dividing by the efficiency: 240 J of work costs 1000 J.
        return mechJoules / HUMAN_EFFICIENCY;
    }

    /**
     * Food Calories (kcal) spent to do mechJoules of work. Watts give Calories per second.
     */
    public static double mechJoules_to_Cal(double mechJoules) {
        return mechJoules_to_metabolicJoules(mechJoules) / JOULES_PER_CAL;
    }

    public static double mechWatts_to_CalPerHr(double mechWatts) {
        // Watts times 3600 s give joules per hour: 200 W is 720000 J of work, 3000000 metabolic J,
        // about 717 Calories per hour.
        return mechJoules_to_Cal(mechWatts * 3600.0);
    }

    public static double mechWatts_to_metabolicKjoulesPerHr(double mechWatts) {
        // The same 200 W gives 3000 metabolic kJ per hour.
        return mechJoules_to_metabolicJoules(mechWatts * 3600.0) / 1000.0;
    }
}
