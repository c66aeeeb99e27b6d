/*
 * Passes speed readings from a provider to its listeners. Each Data pairs a Speed with a time in
 * milliseconds, and both fields are final and set only in the constructor.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Speed;

/**
 * Speed provider.
 * 
 */
public interface SpeedProvider {

    public interface Listener {
        public void onSpeedData(SpeedProvider.Data speedData);
    }

    public static class Data {
        private final Speed mSpeed;

        private final long mTimeMs;

        /**
         * The constructor takes the time first and the speed second.
         */
        public Data(long timeMs, Speed speed) {
            mTimeMs = timeMs;
            mSpeed = speed;
        }

        public Speed getSpeed() {
            return mSpeed;
        }

        public long getTimeMs() {
            return mTimeMs;
        }

        @Override
        public String toString() {
            // The time is printed without a label, for example "SpeedProviderData [1500
            // speed=...]".
            return "SpeedProviderData [" + mTimeMs + " speed=" + mSpeed + "]";
        }
    }

    public void addListener(SpeedProvider.Listener speedListener);

    public void removeListener(SpeedProvider.Listener speedListener);

    public SpeedProvider.Data getSpeedData();

}
