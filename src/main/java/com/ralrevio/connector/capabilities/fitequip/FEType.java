/*
 * Declares reading the kind of fitness equipment. sendReadFEType asks for it, listeners hear
 * onFETypeData, and getFETypeData returns the kind reported, or null until then. FETypeModelCode
 * turns a reported numeric code into a kind.
 */
package com.ralrevio.connector.capabilities.fitequip;

import androidx.annotation.Nullable;

import com.ralrevio.connector.capabilities.Capability;

/**
 * The kind of fitness equipment.
 */
public interface FEType extends Capability {

    /**
     * Kinds of fitness equipment. The codes are the fitness equipment type codes of ANT+.
     */
    public enum FETypeModelCode {
        /**
         * The codes have gaps (16, 19, 20, 22 to 25), so the ordinal can't stand in for the code.
         */
        GENERAL(16),
        TREADMILL(19),
        ELLIPTICAL(20),
        ROWER(22),
        CLIMBER(23),
        NORDIC_SKIER(24),
        TRAINER(25);

        public static final FETypeModelCode[] VALUES = values();

        /**
         * No getter exposes the code; only fromCode reads it.
         */
        private final int code;

        FETypeModelCode(int code) {
            this.code = code;
        }

        /**
         * @return the kind with that code, or null if no kind has it.
         */
        @Nullable
        public static FETypeModelCode fromCode(int code) {
            // Example: 22 gives ROWER, while 21, which is not listed, gives null. An unlisted kind
            // therefore yields null, not GENERAL.
            for (FETypeModelCode value : VALUES) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }
    }

    public interface Data extends Capability.Data {

        public FETypeModelCode getFEModelCode();
    }

    public interface Listener {

        public void onFETypeData(FEType.Data data);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the kind reported, or null if not reported yet.
     */
    public FEType.Data getFETypeData();

    /**
     * @return true if the read was sent.
     */
    public boolean sendReadFEType();
}
