/*
 * Answers every request with a fresh Data that pairs the current time with the one fixed belt
 * speed. The same reading is pushed to listeners from a main-thread poller that runs while at
 * least one listener is registered.
 */
package com.ralrevio.support.calibration;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.connector.capabilities.SpeedProvider;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The reference speed for an indoor run calibration: the belt speed the user set on the treadmill.
 * The belt runs at that speed for the whole calibration, so every reading is that speed, taken
 * now. A listener hears the speed as soon as it is added, then once a second while it listens.
 */
public class TreadmillSpeedProvider implements SpeedProvider {

    @NonNull
    private final Speed mSpeed;

    /**
     * Copy-on-write, so the poller can keep iterating while a listener removes itself from inside
     * onSpeedData.
     */
    private final CopyOnWriteArraySet<SpeedProvider.Listener> mListeners = new CopyOnWriteArraySet<>();

    private final RunPoller mPoller = RunPoller.main(1000, "TreadmillSpeedProvider", new Runnable() {
        @Override
        public void run() {
            final SpeedProvider.Data data = getSpeedData();
            for (SpeedProvider.Listener listener : mListeners) {
                listener.onSpeedData(data);
            }
        }
    });

    public TreadmillSpeedProvider(@NonNull Speed speed) {
        mSpeed = speed;
    }

    @Override
    public void addListener(SpeedProvider.Listener speedListener) {
        // A listener already registered is ignored: it gets no immediate reading and causes no
        // second start.
        if (mListeners.add(speedListener)) {
            speedListener.onSpeedData(getSpeedData());
            mPoller.start();
        }
    }

    @Override
    public void removeListener(SpeedProvider.Listener speedListener) {
        mListeners.remove(speedListener);
        // Checked after every removal, even of a listener that was never added, so the poller
        // stops as soon as the set is empty.
        if (mListeners.isEmpty()) {
            mPoller.stop();
        }
    }

    @Override
    public SpeedProvider.Data getSpeedData() {
        return new SpeedProvider.Data(TimeInstant.nowMs(), mSpeed);
    }

    @Override
    public String toString() {
        return "TreadmillSpeedProvider [" + mSpeed + "]";
    }
}
