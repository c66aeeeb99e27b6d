/*
 * Lists the simulated bike types with the coefficient pair each stands for, and turns a stored
 * code back into a type. The enum only holds constants; nothing here computes resistance.
 */
package com.ralrevio.support.kickr;

/**
 * The bike simulated by a KICKR in SIM (and route) mode. Each type carries the rolling resistance
 * coefficient (Crr) and the wind resistance coefficient (drag area CdA, m²) that the trainer uses
 * for its resistance model. The codes are persisted.
 */
public enum StdKickrSimBikeType {

    ROAD_BIKE(0, 0.0033f, 0.60f),
    TIME_TRIAL_BIKE(1, 0.0030f, 0.45f),
    MOUNTAIN_BIKE(2, 0.0080f, 0.70f),
    HYBRID_BIKE(3, 0.0050f, 0.65f);

    private final int code;

    private final float rollingResistanceCoefficient;

    private final float dragCoefficient;

    StdKickrSimBikeType(int code, float rollingResistanceCoefficient, float dragCoefficient) {
        this.code = code;
        this.rollingResistanceCoefficient = rollingResistanceCoefficient;
        this.dragCoefficient = dragCoefficient;
    }

    public int getCode() {
        return code;
    }

    public float getRollingResistanceCoefficient() {
        return rollingResistanceCoefficient;
    }

    public float getDragCoefficient() {
        return dragCoefficient;
    }

    /**
     * @return the type with the code, or defaultType for an unknown code.
     */
    public static StdKickrSimBikeType fromCode(int code, StdKickrSimBikeType defaultType) {
        // Matches on the stored code, not ordinal(). The codes equal the ordinals in this list,
        // but only code is compared. Example: fromCode(2, ROAD_BIKE) gives MOUNTAIN_BIKE and
        // fromCode(9, ROAD_BIKE) gives ROAD_BIKE. A null defaultType comes back as null for an
        // unknown code.
        for (StdKickrSimBikeType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return defaultType;
    }
}
