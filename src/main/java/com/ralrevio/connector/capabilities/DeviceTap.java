/*
 * Declares the tap capability. The device's taps reach listeners as Data that carry only their
 * time, since DOUBLE_TAP is the only TapType. Taps are only pushed; there is no getter to poll
 * them.
 */
package com.ralrevio.connector.capabilities;

/**
 * Taps on a device (e.g. a double tap on a heart-rate strap) that the app can act on.
 */
public interface DeviceTap extends Capability {

    /**
     * The kinds of tap a device reports.
     */
    public enum TapType {
        DOUBLE_TAP
    }

    /**
     * A tap, at {@link #getTimeMs()}.
     */
    public interface Data extends Capability.Data {
    }

    public interface Listener {

        /**
         * The device reported a tap.
         */
        public void onDeviceTapData(DeviceTap.Data data);

        /**
         * The tap data of that type was reset.
         */
        public void onDeviceTapDataReset(TapType tapType);
    }

    public void addListener(Listener listener);
}
