/*
 * Declares a sensor capability that streams motion samples: a client registers a Listener to be
 * handed each new Data sample, or polls getAccelerometerData for the latest one. Each sample gives
 * three axes, each readable with or without gravity, and carries the sensor's own nanosecond
 * timestamp next to the millisecond time every Capability.Data has.
 */
package com.ralrevio.connector.capabilities;

/**
 * Accelerometer, e.g. the phone's own motion sensor.
 */
public interface Accelerometer extends Capability {

    /**
     * Receive notifications of new accelerometer samples.
     */
    public interface Listener {

        public void onAccelerometerData(Accelerometer.Data data);
    }

    /**
     * One accelerometer sample, in m/s^2 per axis.
     */
    public interface Data extends Capability.Data {

        /**
         * @param gravity true for the raw value, false for the value with gravity removed
         */
        public float getAccelerationX(boolean gravity);

        /**
         * The gravity flag works as for getAccelerationX: true reads the raw value.
         */
        public float getAccelerationY(boolean gravity);

        public float getAccelerationZ(boolean gravity);

        /**
         * @return the sensor's own timestamp of this sample in ns.
         */
        public long getTimeNs();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest sample, or null if none has arrived.
     */
    public Accelerometer.Data getAccelerometerData();
}
