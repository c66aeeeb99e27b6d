package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Distance;

/**
 * Stride capability.
 * 
 */
public interface RunStride extends Capability {

    /**
     * Receive notifications that occur for any connected hardware or simulated stride sensor.
     */
    public interface Listener {

        /**
         * Notification that the sensor has a new stride measurement.
         */
        @Deprecated
        public void onRunStrideData(RunStride.Data runStrideData);

    }

    /**
     * Stride length is the only value and comes as a typed Distance rather than raw metres.
     */
    public interface Data extends Capability.Data {

        public Distance getStrideLength();

    }

    public void addListener(Listener runStrideListener);

    public void removeListener(Listener runStrideListener);

    public RunStride.Data getRunStrideData();

}
