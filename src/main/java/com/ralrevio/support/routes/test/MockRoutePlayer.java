/*
 * Walks a crumb route on its own thread and pushes interpolated positions to the
 * MockLocationProvider at a settable speed. The first crumb is pushed at once. Each leg to the
 * next crumb then gets an arrival time from its length and the current speed. Positions are sent
 * about every 500 ms along the leg, each stamped with its planned time rather than the moment it
 * is sent. Speed and the pause flag sit under a lock object, and their setters notify the thread
 * so that its timed waits end early.
 */
package com.ralrevio.support.routes.test;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.routes.StdCrumbDefn;

/**
 * Pushes a series of locations along the crumbs at the set speed to the MockLocationProvider
 */
public class MockRoutePlayer extends Thread {

    private static final String TAG = "MockRoutePlayer";
    private static final Logger L = new Logger(TAG);

    private static class MustLock {
        private Speed speed = Speed.fromKilometersPerHour(20);
        private boolean paused;
    }

    private final MustLock ML = new MustLock();

    private final StdCrumbDefn mStdCrumbDefn;

    private final MockLocationProvider mMockLocationProvider;

    public MockRoutePlayer(StdCrumbDefn stdCrumbDefn, MockLocationProvider mockLocationProvider) {
        super("MockRoutePlayer");
        mStdCrumbDefn = stdCrumbDefn;
        mMockLocationProvider = mockLocationProvider;
    }

    public boolean isPaused() {
        synchronized (ML) {
            return ML.paused;
        }
    }

    public void setPaused(boolean paused) {
        synchronized (ML) {
            ML.paused = paused;
        }

        // Wakes a wait in doWork so the new state is seen without waiting out the current delay.
        synchronized (this) {
            notify();
        }
    }

    @Override
    public void run() {
        try {
            doWork();
        } catch (InterruptedException e) {
            // all done
            L.e("run InterruptedException", e);
            e.printStackTrace();
        }
    }

    public void setSpeed(Speed speed) {
        synchronized (ML) {
            ML.speed = speed;
        }
        synchronized (this) {
            notify();
        }
    }

    private void doWork() throws InterruptedException {
        int totalCrumbs = mStdCrumbDefn.getStdCrumbCount();
        // With no crumbs there is nothing to push, and the thread ends.
        if (totalCrumbs == 0) {
            L.e("doWork no crumbs");
            return;
        }

        L.d("doWork Putting first location");

        GeoLocation lastLocation = mStdCrumbDefn.getStdCrumb(0).getGeoLocation();
        long lastPushMs = mMockLocationProvider.pushLocation(
                lastLocation.getLatDeg(), lastLocation.getLonDeg(), lastLocation.getElevM());

        for (int index = 1; index < totalCrumbs; ++index) {
            if (isInterrupted()) {
                return;
            }

            Speed speed;
            boolean sleep;

            // wait while paused or stopped
            do {
                // Polls every 100 ms while paused or at zero speed, and moves lastPushMs to now on
                // each poll so the leg's timing starts after the pause instead of jumping ahead.
                synchronized (ML) {
                    speed = ML.speed;
                    sleep = ML.paused || speed.isZero();
                }
                if (interrupted()) {
                    break;
                }
                if (sleep) {
                    synchronized (this) {
                        wait(100);
                    }
                    lastPushMs = TimeInstant.nowMs();
                }
            } while (sleep);

            final GeoLocation crumbLocation = mStdCrumbDefn.getStdCrumb(index).getGeoLocation();
            final double distanceM = GeoLocation.distanceBetweenM(lastLocation, crumbLocation);
            // Planned arrival time: 100 m at 20 km/h, about 5.56 m/s, arrives 18000 ms after
            // lastPushMs, which makes totalDeltaMs 18000.
            final long totalTimeDeltaMs = (long)((distanceM / speed.asMps()) * 1000.0) + lastPushMs;
            final long totalDeltaMs = totalTimeDeltaMs - lastPushMs;

            L.v("doWork distance,totalDelta", distanceM,totalDeltaMs);

            long lastTransmittedMs = lastPushMs;

            // A leg whose arrival time has already passed pushes nothing and jumps straight to its
            // crumb.
            while (totalTimeDeltaMs > TimeInstant.nowMs()) {

                // Each stamp is 500 ms past the previous one, capped at arrival; on the example
                // leg the first tick gives ratio 500 / 18000, about 0.028 of the way along.
                final long transmitUpToMs = Math.min(lastTransmittedMs + 500L, totalTimeDeltaMs);
                final double ratio = (double)(transmitUpToMs - lastPushMs) / totalDeltaMs;

                final GeoLocation intermediateLocation = GeoLocation.geoLocationBetweenLocations(
                        lastLocation,
                        crumbLocation,
                        ratio);
                // Waits until the planned stamp, or pushes at once when behind schedule.
                long delayMs = (transmitUpToMs - TimeInstant.nowMs());

                L.v("doWork delay,ratio,loc", delayMs, ratio, intermediateLocation);

                if (delayMs > 0) {
                    synchronized (this) {
                        wait(delayMs);
                    }
                }
                L.d("doWork pushLocaiton:", intermediateLocation);

                lastTransmittedMs = mMockLocationProvider.pushLocation(
                        transmitUpToMs,
                        intermediateLocation.getLatDeg(),
                        intermediateLocation.getLonDeg(),
                        intermediateLocation.getElevM());
            }

            // The next leg starts from this crumb and from the last stamp sent, so stamps stay
            // continuous across legs.
            lastLocation = crumbLocation;
            lastPushMs = lastTransmittedMs;
        }

    }

}
