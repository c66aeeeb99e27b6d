/*
 * Writes a snapshot of a live StdSessionWorkout to a new delta FIT file every two seconds on a
 * background thread. Each pass writes a file id, a record built from the last session at the
 * current time, a sport message when the workout type changed, the last lap and the last session.
 * It writes them to a .tmp file and then renames it to its .fit name. start() launches the thread,
 * and stop() ends it after the current pass.
 */
package com.ralrevio.support.stdworkout;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.Fit;
import com.garmin.fit.SportMesg;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.log.ToString;

import java.io.File;

/**
 * Builds the fit deltas for a live workout
 */
public class StdFitDeltaBuilderLive {
    private static final String TAG = "StdFitDeltaBuilderLive";
    private static final Logger L = new Logger(TAG);

    private static class MustLock {
        boolean stopThread;
    }

    private final StdSessionWorkout mWorkout;

    private final File mFitDeltaFolder;

    private final MustLock ML = new MustLock();

    private final Thread mThread = new Thread(TAG) {
        @Override
        public void run() {
            L.i("run thread started");

            long fileSerialNum = 0;

            // Workout type in the last sport message sent; it is null at first, so the first delta
            // always carries a sport message.
            Integer lastCruxWorkoutType = null;

            while (true) {
                {
                    boolean stopThread;
                    synchronized (ML) {
                        stopThread = ML.stopThread;
                    }
                    if (stopThread) {
                        break;
                    }
                }

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                }

                // Only the last session and last workout lap are encoded, so each delta shows the
                // current state rather than a list of changes.
                final int sessionCount = mWorkout.getSessionCount();

                final StdPeriod session = mWorkout.getSession(sessionCount - 1);

                final int workoutLapCount = mWorkout.getWorkoutLapCount();

                final StdPeriod lap = mWorkout.getLap(workoutLapCount - 1);

                if (!mFitDeltaFolder.exists()) {
                    if (!mFitDeltaFolder.mkdirs()) {
                        L.e("run mkdirs FAILED", mFitDeltaFolder);
                        continue;
                    }
                }

                if (!mFitDeltaFolder.isDirectory()) {
                    L.e("run not a folder", mFitDeltaFolder);
                    continue;
                }

                final StdWorkoutId stdWorkoutId = mWorkout.getStdWorkoutId();

                final long now = TimeInstant.nowMs();
                final String fileName = stdWorkoutId.getAppToken() + "-" + stdWorkoutId.getWorkoutNum() + "-" + now + ".fit";

                final File deltaTmpFile = new File(mFitDeltaFolder, fileName + ".tmp");

                if (deltaTmpFile.exists()) {
                    if (!deltaTmpFile.delete()) {
                        L.e("run delete FAILED", deltaTmpFile);
                        continue;
                    }
                }

                // A leftover file at the final name is removed now; if that fails, the pass is
                // skipped before anything is encoded.
                final File deltaFile = new File(mFitDeltaFolder, fileName);

                if (deltaFile.exists()) {
                    if (!deltaFile.delete()) {
                        L.e("run delete FAILED", deltaFile);
                        continue;
                    }
                }

                Integer cruxWorkoutType = session.getCruxWorkoutType();

                SportMesg sportMesg = null;
                // A sport message is sent only when the type changes: types 1, 1, 2 over three
                // passes give one in the first and third deltas. While the type stays null, this
                // test is true every pass and encodeSportMesg(null) runs each time.
                if (lastCruxWorkoutType == null || !lastCruxWorkoutType.equals(cruxWorkoutType)) {
                    L.d("run CruxWorkoutType changed from", lastCruxWorkoutType, "to", cruxWorkoutType);
                    lastCruxWorkoutType = cruxWorkoutType;
                    sportMesg = StdFitUtils.encodeSportMesg(cruxWorkoutType);
                }

                FileEncoder encoder = null;
                boolean written = false;

                try {
                    encoder = new FileEncoder(deltaTmpFile, Fit.ProtocolVersion.V1_0);

                    encoder.write(StdFitUtils.encodeFileIdMesg(0, fileSerialNum++));

                    // The record uses the same timestamp as the file name.
                    encoder.write(StdFitUtils.encodeRecordMesg(now, session, true));

                    if (sportMesg != null) {
                        encoder.write(sportMesg);
                    }

                    encoder.write(StdFitUtils.encodeLapMesg(lap));

                    encoder.write(StdFitUtils.encodeSessionMesg(session));

                    // written is set only after this close succeeds, so only a fully encoded delta
                    // gets renamed.
                    encoder.close();

                    written = true;

                    L.v("run delta written", deltaTmpFile, deltaTmpFile.length());

                } catch (Exception e) {
                    L.e("run Exception", e);
                    e.printStackTrace();

                } finally {
                    // Closes the encoder when an exception skipped the close above; errors here
                    // are ignored.
                    if (encoder != null) {
                        try {
                            encoder.close();
                        } catch (Exception ignore) {
                        }
                    }
                }

                // A complete temp file becomes the .fit delta, and a partial one is deleted so no
                // .tmp is left behind.
                if (written && deltaTmpFile.isFile()) {
                    final boolean ok = deltaTmpFile.renameTo(deltaFile);
                    L.ve(ok, "run renameTo", ToString.ok(ok));
                } else if (deltaTmpFile.isFile()) {
                    final boolean ok = deltaTmpFile.delete();
                    L.ve(ok, "run delete tmp", ToString.ok(ok));
                }
            }

            L.i("run thread stopped");
        }
    };

    public StdFitDeltaBuilderLive(StdSessionWorkout workout, File fitDeltaFolder) {
        mWorkout = workout;
        mFitDeltaFolder = fitDeltaFolder;
    }

    public void start() {
        L.i("start");
        mThread.start();
    }

    /**
     * The interrupt ends the sleep, and the flag is checked only at the top of the loop, so one
     * more delta is written before the thread stops.
     */
    public void stop() {
        L.i("stop");
        synchronized (ML) {
            ML.stopThread = true;
        }
        mThread.interrupt();
    }
}
