/*
 * Defines the gear selection capability. Callers register a Listener, or poll
 * getGearSelectionData, to get Data objects that expose a GearStatus for each gear type.
 * GearStatus is an immutable value holding a gear type, a cog index and a cog count. GearType
 * provides the FRONT and REAR int constants and a source-only annotation for parameters that take
 * them.
 */
package com.ralrevio.connector.capabilities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface GearSelection extends Capability {

    /**
     * Add a {@link GearSelection.Listener}.
     *
     * @param listener a {@link GearSelection.Listener}.
     */
    void addListener(Listener listener);

    /**
     * Get the latest {@link GearSelection.Data}.
     *
     * @return Get the latest {@link GearSelection.Data} pushed by the sensor to the implementation.
     */
    Data getGearSelectionData();

    /**
     * Remove a {@link GearSelection.Listener}.
     *
     * @param listener {@link GearSelection.Listener}.
     */
    void removeListener(Listener listener);

    public static class GearStatus {
        private final int mCogCount;
        private final int mCogIndex;
        private final int mGearType;

        /**
         * The parameters come in the order type, index, count, which is not the order the fields
         * are assigned. Callers must pass the cog index before the cog count.
         */
        public GearStatus(@GearType.GearTypeEnum int gearType, int cogIndex, int cogCount) {
            this.mGearType = gearType;
            this.mCogCount = cogCount;
            this.mCogIndex = cogIndex;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj != null && this.getClass().equals(obj.getClass())) {
                GearStatus other = (GearStatus) obj;
                // Equality checks only the count and the index. For example, FRONT with index 1 of
                // 2 equals REAR with index 1 of 2.
                if (this.mCogCount != other.mCogCount) {
                    return false;
                } else {
                    return this.mCogIndex == other.mCogIndex;
                }
            } else {
                return false;
            }
        }

        public int getCogCount() {
            return this.mCogCount;
        }

        public int getCogIndex() {
            return this.mCogIndex;
        }

        public int getGearType() {
            return this.mGearType;
        }

        @Override
        public int hashCode() {
            // This uses the same two fields as equals, so equal objects hash alike. For example,
            // count 11 and index 3 give 11*31+3 = 344.
            return this.mCogCount * 31 + this.mCogIndex;
        }

        @Override
        public String toString() {
            return "GearStatus [count=" + this.mCogCount + " current=" + this.mCogIndex + "]";
        }
    }

    public static class GearType {
        public static final int FRONT = 0;
        public static final int REAR = 1;

        /**
         * For example, toString(1) gives "REAR", and an out-of-range 5 gives "UNKNOWN_5" instead
         * of throwing.
         */
        public static String toString(@GearTypeEnum int gearType) {
            switch (gearType) {
                case FRONT:
                    return "FRONT";
                case REAR:
                    return "REAR";
                default:
                    return "UNKNOWN_" + gearType;
            }
        }

        /**
         * The annotation declares no members and is dropped after compilation, so nothing checks
         * at runtime that a gear type is FRONT or REAR.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface GearTypeEnum {
        }
    }

    /**
     * The {@link GearSelection} data.
     *
     * Will contain {@link GearSelection} data.
     */
    public static interface Data extends Capability.Data {

        /**
         * Looks up the status for one gear type. Callers should check hasGearStatus for that type
         * first.
         */
        @Deprecated
        GearStatus getStatus(@GearType.GearTypeEnum int gearType);

        @Deprecated
        boolean hasGearStatus(@GearType.GearTypeEnum int gearType);
    }

    public static interface Listener {
        /**
         * Receive a new {@link GearSelection.Data}.
         * <p>
         *
         * @param data
         */
        void onGearSelectionData(Data data);
    }

}
