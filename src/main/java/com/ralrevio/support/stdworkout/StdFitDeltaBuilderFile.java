/*
 * Turns a FIT workout file that is still growing into a series of small delta FIT files, using a
 * background thread. The thread decodes the file once. Then, every two seconds or sooner when
 * interrupted, it calls the decoder's resume(). The decoder callbacks set up in the constructor
 * put record, lap, session and sport messages into fields that the loop reads. Each pass writes
 * the new records and a held or built lap and session to a .tmp file, then renames it into the
 * delta folder. Call start() once, resume() to wake the loop early, and stop() to end it.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SportMesg;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.fit.CruxFitSdkMesg;
import com.ralrevio.crux.fit.ICruxFitLapMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.fit.ICruxFitSportMesg;

import java.io.File;

/**
 * Builds the fit deltas from {@link #mStdFitFile}
 */
public class StdFitDeltaBuilderFile {
    private static final String TAG = "StdFitDeltaBuilderFile";

    /**
     * Both reads and writes of stopThread are done while synchronized on ML, so the loop sees the
     * flag that stop() sets from another thread.
     */
    private static class MustLock {
        boolean stopThread;
    }

    private final StdFitFile mStdFitFile;
    private final File mFitDeltaFolder;
    private final StdFitWorkoutDecoder mStdFitWorkoutDecoder;
    private final MustLock ML = new MustLock();

    /**
     * Filled by the decoder callbacks. It is cleared only at the end of a pass that did not fail,
     * so a failed pass keeps these records for the next one.
     */
    private final Array<ICruxFitRecordMesg> mRecordMesgs = new Array<>();

    /**
     * Latest lap, sport and session messages reported by the decoder. Each goes into the next
     * delta that has records and is then reset to null, so it is sent once.
     */
    private ICruxFitLapMesg mLapMesg;
    private ICruxFitSportMesg mSportMesg;
    private ICruxFitSessionMesg mSessionMesg;

    private final Prefs mPrefs;

    private final Thread mThread = new Thread(TAG) {
        @Override
        public void run() {
            Log.d(TAG, "run thread started");

            mStdFitWorkoutDecoder.decode();

            // Preferences key for the time of the last record written, one per app token and
            // workout number; for example, token abc and workout 3 give lastTimeMs-abc:3.
            final String NAME = "lastTimeMs-" + mStdFitFile.getAppToken() + ':' + mStdFitFile.getWorkoutNum();
            long fileSerialNum = 0;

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
                    // Interrupts from resume() or stop() end this wait early and the pass still
                    // runs, so after stop() one last pass happens before the flag check exits.
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                }

                if (!mFitDeltaFolder.exists()) {
                    if (!mFitDeltaFolder.mkdirs()) {
                        Log.e(TAG, "run mkdirs FAILED", mFitDeltaFolder);
                        continue;
                    }
                }

                if (!mFitDeltaFolder.isDirectory()) {
                    Log.e(TAG, "run not a folder", mFitDeltaFolder);
                    continue;
                }

                // The current time keeps each pass's name distinct. Writing under .tmp means the
                // .fit name appears only after a successful rename.
                final String fileName = mStdFitFile.getAppToken() + "-" + mStdFitFile.getWorkoutNum() + "-" + TimeInstant.nowMs() + ".fit";

                final File deltaTmpFile = new File(mFitDeltaFolder, fileName + ".tmp");

                if (deltaTmpFile.exists()) {
                    if (!deltaTmpFile.delete()) {
                        Log.e(TAG, "run delete FAILED", deltaTmpFile);
                        continue;
                    }
                }

                // Any messages the decoder delivers during this call arrive through the overridden
                // callbacks.
                mStdFitWorkoutDecoder.resume();

                // With no records, nothing is written and the held lap, sport and session messages
                // wait for a later pass.
                if (mRecordMesgs.isEmpty()) {
                    continue;
                }

                Log.d(TAG, "run resume yielded", mRecordMesgs.size(), "records");

                FileEncoder encoder = null;
                boolean failed = false;

                try {

                    // Records older than the stored time went into an earlier delta. Records equal
                    // to it are written again: with 1000 stored and records at 900, 1000 and 1500,
                    // only 900 is skipped, and 1500 is stored.
                    long lastTimeMs = mPrefs.getLong(NAME, 0L);
                    int skipped = 0;
                    for (ICruxFitRecordMesg mesg : mRecordMesgs) {
                        final long timeMs = mesg.getTimeMs();
                        if (timeMs < lastTimeMs) {
                            ++skipped;
                        } else {

                            // The encoder is created lazily, so a pass whose records are all
                            // skipped makes no file; the serial number grows by one per delta.
                            if (encoder == null) {
                                encoder = new FileEncoder(deltaTmpFile, Fit.ProtocolVersion.V1_0);
                                encoder.write(StdFitUtils.encodeFileIdMesg(0, fileSerialNum++));
                            }

                            mesg.clearDeveloperFields();
                            encoder.write((Mesg) mesg);
                            lastTimeMs = timeMs;
                        }
                    }

                    if (skipped > 0) {
                        Log.d(TAG, "run", skipped, "record messages already processed");
                    }

                    if (encoder != null) {
                        if (mSportMesg != null) {
                            // Only the SDK SportMesg type can go to the encoder; any other
                            // implementation triggers an assertion and is left out.
                            if (mSportMesg instanceof SportMesg) {
                                CruxFitSdkMesg.clearDeveloperFields((SportMesg) mSportMesg);
                                encoder.write((SportMesg) mSportMesg);
                            } else {
                                Log.assert_("Unexpected mSportMesg");
                            }
                        }
                        if (mLapMesg != null) {
                            Log.d(TAG, "run writing real lap");
                            CruxFitSdkMesg.clearDeveloperFields((Mesg) mLapMesg);
                            encoder.write((Mesg) mLapMesg);
                        }
                        if (mSessionMesg != null) {
                            Log.d(TAG, "run writing real session");
                            CruxFitSdkMesg.clearDeveloperFields((Mesg) mSessionMesg);
                            encoder.write((Mesg) mSessionMesg);
                        }

                        // Add extra messages...
                        final StdPeriodGen workout = mStdFitWorkoutDecoder.getWorkout();
                        if (workout != null) {

                            final int lapCount = mStdFitWorkoutDecoder.getLapCountInWorkout();

                            // When the file gave no lap or session, one is built from the
                            // decoder's workout: the last lap, at index lapCount - 1, and a
                            // session for the whole workout.
                            if (mLapMesg == null) {
                                // Create the last lap message ourselves
                                final StdPeriod lap = mStdFitWorkoutDecoder.getLap(lapCount - 1);
                                if (lap != null) {
                                    final LapMesg lapMesg = StdFitUtils.encodeLapMesg(lap);
                                    CruxFitSdkMesg.clearDeveloperFields(lapMesg);
                                    encoder.write(lapMesg);
                                }
                            }

                            if (mSessionMesg == null) {
                                // Create the session message ourselves
                                final SessionMesg sessionMesg = StdFitUtils.encodeSessionMesg(workout);
                                CruxFitSdkMesg.clearDeveloperFields(sessionMesg);
                                encoder.write(sessionMesg);
                            }
                        }

                        // The file is closed before the time is saved, so if closing throws, the
                        // old time stays and the records are retried.
                        encoder.close();

                        // Record last timestamp processed so as not to repeat records already processed
                        mPrefs.putLong(NAME, lastTimeMs);

                        mLapMesg = null;
                        mSessionMesg = null;
                        mSportMesg = null;
                    }

                    Log.d(TAG, "run delta written", deltaTmpFile, deltaTmpFile.length());

                } catch (Exception e) {
                    failed = true;
                    Log.e(TAG, "run Exception", e);
                    e.printStackTrace();

                } finally {
                    // Closes a partial file if the try body threw before its own close; errors
                    // from this close are ignored.
                    if (encoder != null) {
                        try {
                            encoder.close();
                        } catch (Exception ignore) {
                        }
                    }
                }

                // A failed pass keeps its records for the next pass and leaves no delta behind.
                if (failed) {
                    if (deltaTmpFile.exists() && !deltaTmpFile.delete()) {
                        Log.w(TAG, "run delete FAILED", deltaTmpFile);
                    }
                    continue;
                }

                // No temp file exists when every record was skipped. Otherwise any file at the
                // final name is deleted first so renameTo can take its place.
                if (deltaTmpFile.isFile()) {
                    final File deltaFile = new File(mFitDeltaFolder, fileName);

                    if (deltaFile.exists()) {
                        if (!deltaFile.delete()) {
                            Log.w(TAG, "run delete FAILED", deltaFile);
                        }
                    }

                    final boolean ok = deltaTmpFile.renameTo(deltaFile);
                    Log.ve(TAG, ok, "run renameTo", ToString.ok(ok));
                }

                mRecordMesgs.clear();
            }

            // Reached only after stop() ends the loop; the decoder is closed on the same thread
            // that used it.
            mStdFitWorkoutDecoder.close();

            Log.d(TAG, "run thread stopped");
        }
    };

    /**
     * Each override passes the message to the superclass handler and then keeps it: records are
     * appended, while lap, session and sport replace the previous value.
     */
    public StdFitDeltaBuilderFile(Context context, StdFitFile fitFile, File fitDeltaFolder) {
        mStdFitFile = fitFile;
        mFitDeltaFolder = fitDeltaFolder;
        mPrefs = new Prefs(context, TAG);

        final File file = fitFile.getFile();
        mStdFitWorkoutDecoder = new StdFitWorkoutDecoder(file, true) {

            @Override
            protected void onLapMesg(ICruxFitLapMesg mesg) {
                Log.d(TAG, "<< StdFitWorkoutDecoder onLapMesg");
                super.onLapMesg(mesg);
                mLapMesg = mesg;
            }

            @Override
            protected void onRecordMesg(ICruxFitRecordMesg mesg, boolean isLapMesg) {
                super.onRecordMesg(mesg, isLapMesg);
                mRecordMesgs.add(mesg);
            }

            @Override
            protected void onSessionMesg(ICruxFitSessionMesg mesg) {
                Log.d(TAG, "<< StdFitWorkoutDecoder onSessionMesg");
                super.onSessionMesg(mesg);
                mSessionMesg = mesg;
            }

            @Override
            protected void onSportMesg(ICruxFitSportMesg mesg) {
                Log.d(TAG, "<< StdFitWorkoutDecoder onSportMesg", mesg);
                super.onSportMesg(mesg);
                mSportMesg = mesg;
            }
        };
    }

    public StdFitFile getStdFitFile() {
        return mStdFitFile;
    }

    /**
     * Ends the two-second wait so a pass starts at once; if the thread is not sleeping, the
     * pending interrupt makes its next sleep return immediately.
     */
    public void resume() {
        Log.d(TAG, "resume");
        mThread.interrupt();
    }

    public void start() {
        Log.d(TAG, "start");
        mThread.start();
    }

    /**
     * The loop exits at its next flag check, after finishing the pass in progress.
     */
    public void stop() {
        Log.d(TAG, "stop");
        synchronized (ML) {
            ML.stopThread = true;
        }
        mThread.interrupt();
    }
}
