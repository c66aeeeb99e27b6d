/*
 * Replays the positions in a FIT file as mock GPS fixes on its own thread. The parser subclass
 * turns each positioned record into degrees and pushes it to the MockLocationProvider. The run
 * loop steps the parser once per pass and sleeps only after a pass that pushed a fix, so the
 * playback rate follows the chosen speed rather than the file's timestamps. While paused, the loop
 * re-pushes the last fix instead of parsing.
 */
package com.ralrevio.support.routes.test;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.fit.CruxFitParser;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;

/**
 * A simple Fit file parse that will assign each record lat/long/elevation to a simulated GPS provider of choice
 */
public class MockFitPlayer extends Thread {

    private static final String TAG = "MockFitPlayer";

    private final String mFitPath;
    /**
     * Decides whether a pass sleeps and is cleared after every pass, so passes that push nothing
     * run with no delay.
     */
    private boolean mLocationPushed = false;
    private final MockLocationProvider mMockLocationProvider;

    private int mSelectedMockFitPlaybackSpeed = 1;

    public MockFitPlayer(String fitPath, int initialPlaybackSpeed, MockLocationProvider mockLocationProvider) {
        super("MockFitPlayer");
        Log.d(TAG, "MockFitPlayer", fitPath, initialPlaybackSpeed);

        mFitPath = fitPath;

        if (initialPlaybackSpeed > 0) {
            mSelectedMockFitPlaybackSpeed = initialPlaybackSpeed;
        }

        mMockLocationProvider = mockLocationProvider;
    }

    /**
     * Last accepted position, which paused passes repeat; altitude keeps its old value when a
     * record has none.
     */
    private double mLastLatDeg  = 0.0d;
    private double mLastLonDeg  = 0.0d;
    private double mLastAltitudeM = 0.0d;

    private boolean mForcePause = false;

    public void togglePause() {
        mForcePause = !mForcePause;
    }

    @Override
    public void run() {
        // Interrupting the thread during its sleep ends playback here.
        try {
            doWork();
        } catch (InterruptedException e) {
            // all done
        }
    }

    private void doWork() throws InterruptedException {

        CruxFitParser fitParser = new CruxFitParser(mFitPath) {
            @Override
            protected void onRecordMesg(ICruxFitRecordMesg recordMesg) {
                super.onRecordMesg(recordMesg);

                Integer latInt = recordMesg.getPositionLat();
                Integer lonInt = recordMesg.getPositionLong();

                // Records lacking either coordinate push nothing and cause no sleep.
                if (lonInt != null && latInt != null) {
                    mLastLatDeg = Angle.semi_to_deg(latInt);
                    mLastLonDeg = Angle.semi_to_deg(lonInt);

                    // Latitude outside plus or minus 90 degrees is logged and not pushed;
                    // longitude has no range check.
                    if (mLastLatDeg < -90.0d || mLastLatDeg > 90.0d) {
                        Log.e(TAG, "onRecordMesg junk lat", mLastLatDeg, mLastLonDeg);
                        return;
                    }

                    Float altM = recordMesg.getAltitude();

                    if (altM != null) {
                        mLastAltitudeM = altM;
                    }

                    mMockLocationProvider.pushLocation(mLastLatDeg, mLastLonDeg, mLastAltitudeM);
                    mLocationPushed = true;
                }
            }
        };
        boolean parserStillOk = true;

        while (parserStillOk) {
            if (mForcePause) {
                // keep pushing the last location while paused
                mMockLocationProvider.pushLocation(mLastLatDeg, mLastLonDeg, mLastAltitudeM);
                mLocationPushed = true;
            } else {
                // Returns false when the file is exhausted or parsing stops, which ends the loop.
                parserStillOk = fitParser.parseNextSync();
            }

            if (mLocationPushed) {
                // sleep a moment...
                synchronized (this) {
                    // Integer division: a speed of 4 gives 250 ms per fix, and any speed above
                    // 1000 gives 0 ms.
                    sleep(1000 / mSelectedMockFitPlaybackSpeed);
                }
            }

            mLocationPushed = false;

        }

    }
}
