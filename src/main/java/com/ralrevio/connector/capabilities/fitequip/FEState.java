/*
 * Declares the state feed of fitness equipment. The reported FEStateCode maps onto
 * FEStateCodeSimple, and a change in the simple state becomes an FEStateEvent in the Data, so
 * listeners can act on start, pause and stop without tracking codes themselves. sendReadFEState
 * asks for the state; answers reach onFEStateData and then show in getFEStateData.
 */
package com.ralrevio.connector.capabilities.fitequip;

import androidx.annotation.Nullable;

import com.ralrevio.connector.capabilities.Capability;

/**
 * The state of fitness equipment (idle, in use, paused), and the start, pause and stop events
 * its changes make.
 */
public interface FEState extends Capability {

    /**
     * The state in three values the app acts on.
     */
    public enum FEStateCodeSimple {
        UNKNOWN,
        STOPPED,
        ACTIVE,
        PAUSED;

        /**
         * @return true while a workout runs on the equipment, active or paused.
         */
        public boolean isLive() {
            // UNKNOWN and STOPPED are never live.
            return this == ACTIVE || this == PAUSED;
        }
    }

    /**
     * The state as the equipment reports it. The codes are the fitness equipment state codes of
     * ANT+.
     */
    public enum FEStateCode {
        /**
         * Example: code 3 gives IN_USE, whose simple state ACTIVE is live. Codes 1 and 2 both map
         * to STOPPED, so going from ASLEEP to READY changes nothing in the simple state.
         */
        UNKNOWN(0, FEStateCodeSimple.UNKNOWN),
        ASLEEP(1, FEStateCodeSimple.STOPPED),
        READY(2, FEStateCodeSimple.STOPPED),
        IN_USE(3, FEStateCodeSimple.ACTIVE),
        /** Finished or paused: the workout can go on. */
        FINISHED(4, FEStateCodeSimple.PAUSED);

        /**
         * Built once for fromCode's scan.
         */
        public static final FEStateCode[] VALUES = values();

        private final int code;

        private final FEStateCodeSimple simple;

        FEStateCode(int code, FEStateCodeSimple simple) {
            this.code = code;
            this.simple = simple;
        }

        public FEStateCodeSimple getFEStateCodeSimple() {
            return simple;
        }

        /**
         * @return the state with that code, or null if no state has it.
         */
        @Nullable
        public static FEStateCode fromCode(int code) {
            // Only codes 0 to 4 match. Any other code, for example 5, gives null rather than
            // UNKNOWN, so callers must handle both.
            for (FEStateCode value : VALUES) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * What a change of the simple state means for the workout.
     */
    public enum FEStateEvent {
        START,
        PAUSE,
        STOP
    }

    public interface Data extends Capability.Data {

        public FEStateCode getFEStateCode();

        /**
         * @return the event this state made, or null if the simple state did not change.
         */
        public FEStateEvent getFEStateEvent();
    }

    public interface Listener {

        public void onFEStateData(FEState.Data data);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest state, or null if none reported yet.
     */
    public FEState.Data getFEStateData();

    /**
     * @return true if the read was sent.
     */
    public boolean sendReadFEState();
}
