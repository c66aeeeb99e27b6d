/*
 * Stores a mass in kilograms. Static conversions between kilograms, hectograms and pounds are
 * reused by the factories and accessors.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable weight (mass), held in kilograms. hg is hectograms (0.1 kg), the unit the user
 * profile stores.
 */
public class Weight {

    private static final double LBS_PER_KG = 2.20462262185;

    private final double mKg;

    private Weight(double kg) {
        mKg = kg;
    }

    @NonNull
    public static Weight fromKg(double kg) {
        return new Weight(kg);
    }

    @NonNull
    public static Weight fromHg(double hg) {
        // Hectograms divide by ten: 725 hg gives 72.5 kg.
        return new Weight(hg_to_kg(hg));
    }

    public double asKg() {
        return mKg;
    }

    public double asHg() {
        return kg_to_hg(mKg);
    }

    public static double hg_to_kg(double hg) {
        return hg / 10.0;
    }

    public static double kg_to_hg(double kg) {
        return kg * 10.0;
    }

    public static double kg_to_lbs(double kg) {
        // 70 kg gives about 154.3 lbs.
        return kg * LBS_PER_KG;
    }

    @NonNull
    @Override
    public String toString() {
        return mKg + "kg";
    }
}
