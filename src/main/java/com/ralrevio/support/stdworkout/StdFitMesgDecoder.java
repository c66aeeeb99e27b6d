/*
 * Reads FIT data through one shared decoder and turns each decoded message into a call on an
 * overridable hook, so a subclass consumes messages without touching the read loop. Input is a
 * file, opened on the first decode, or a stream supplied by the caller. Each registered listener
 * skips null messages, wraps most types in adapter objects, calls its hook and then reports
 * progress. The decoder's current offset decides whether start decodes afresh or resumes, and it
 * also drives progress. In non-stream mode a decode ends with onDecodeComplete and close; in
 * stream mode onDecodeComplete waits for close.
 */
package com.ralrevio.support.stdworkout;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.AntRxMesg;
import com.garmin.fit.AntRxMesgListener;
import com.garmin.fit.AntTxMesg;
import com.garmin.fit.AntTxMesgListener;
import com.garmin.fit.CourseMesg;
import com.garmin.fit.CourseMesgListener;
import com.garmin.fit.CoursePointMesg;
import com.garmin.fit.CoursePointMesgListener;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.DeviceInfoMesgListener;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventMesgListener;
import com.garmin.fit.EventType;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FileIdMesgListener;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.HrZoneMesg;
import com.garmin.fit.HrZoneMesgListener;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.LengthMesg;
import com.garmin.fit.LengthMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.MonitoringMesg;
import com.garmin.fit.MonitoringMesgListener;
import com.garmin.fit.PausedRecordMesg;
import com.garmin.fit.PausedRecordMesgListener;
import com.garmin.fit.PowerZoneMesg;
import com.garmin.fit.PowerZoneMesgListener;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SegmentLapMesg;
import com.garmin.fit.SegmentLapMesgListener;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;
import com.garmin.fit.SpeedZoneMesg;
import com.garmin.fit.SpeedZoneMesgListener;
import com.garmin.fit.SportMesg;
import com.garmin.fit.SportMesgListener;
import com.garmin.fit.SrmBikeProfileMesg;
import com.garmin.fit.SrmBikeProfileMesgListener;
import com.garmin.fit.UserProfileMesg;
import com.garmin.fit.UserProfileMesgListener;
import com.garmin.fit.WahooClmMesg;
import com.garmin.fit.WahooClmMesgListener;
import com.garmin.fit.WahooCustomNumMesgListener;
import com.garmin.fit.WahooIdMesg;
import com.garmin.fit.WahooIdMesgListener;
import com.garmin.fit.WahooPedalMonitorMesg;
import com.garmin.fit.WahooPedalMonitorMesgListener;
import com.garmin.fit.WahooSegmentLeaderboardEntryMesg;
import com.garmin.fit.WahooSegmentLeaderboardEntryMesgListener;
import com.garmin.fit.WorkoutMesg;
import com.garmin.fit.WorkoutMesgListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.fit.CruxFitSdkActivityMesg;
import com.ralrevio.crux.fit.CruxFitSdkCourseMesg;
import com.ralrevio.crux.fit.CruxFitSdkCoursePointMesg;
import com.ralrevio.crux.fit.CruxFitSdkDecode;
import com.ralrevio.crux.fit.CruxFitSdkDeviceInfoMesg;
import com.ralrevio.crux.fit.CruxFitSdkEventMesg;
import com.ralrevio.crux.fit.CruxFitSdkFileIdMesg;
import com.ralrevio.crux.fit.CruxFitSdkHrZoneMesg;
import com.ralrevio.crux.fit.CruxFitSdkLapMesg;
import com.ralrevio.crux.fit.CruxFitSdkLengthMesg;
import com.ralrevio.crux.fit.CruxFitSdkPowerZoneMesg;
import com.ralrevio.crux.fit.CruxFitSdkRecordMesg;
import com.ralrevio.crux.fit.CruxFitSdkSegmentLapMesg;
import com.ralrevio.crux.fit.CruxFitSdkSessionMesg;
import com.ralrevio.crux.fit.CruxFitSdkSpeedZoneMesg;
import com.ralrevio.crux.fit.CruxFitSdkSportMesg;
import com.ralrevio.crux.fit.CruxFitSdkWorkoutMesg;
import com.ralrevio.crux.fit.ICruxFitActivityMesg;
import com.ralrevio.crux.fit.ICruxFitCourseMesg;
import com.ralrevio.crux.fit.ICruxFitCoursePointMesg;
import com.ralrevio.crux.fit.ICruxFitDeviceInfoMesg;
import com.ralrevio.crux.fit.ICruxFitEventMesg;
import com.ralrevio.crux.fit.ICruxFitFileIdMesg;
import com.ralrevio.crux.fit.ICruxFitHrZoneMesg;
import com.ralrevio.crux.fit.ICruxFitLapMesg;
import com.ralrevio.crux.fit.ICruxFitLengthMesg;
import com.ralrevio.crux.fit.ICruxFitPowerZoneMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSegmentLapMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.fit.ICruxFitSpeedZoneMesg;
import com.ralrevio.crux.fit.ICruxFitSportMesg;
import com.ralrevio.crux.fit.ICruxFitWahooCustomNumMesg;
import com.ralrevio.crux.fit.ICruxFitWahooIdMesg;
import com.ralrevio.crux.fit.ICruxFitWahooSegmentLeaderboardEntryMesg;
import com.ralrevio.crux.fit.ICruxFitWorkoutMesg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper class around the com.garmin.fit.Decode class to provide
 * callbacks for the decoded messages.
 * <ul>
 * <li>Note: This is designed to be used from a single worker thread.
 */
public class StdFitMesgDecoder {

    /**
     * Shared by every instance; messages carry the class name as tag.
     */
    private static final Logger L = new Logger("StdFitMesgDecoder");

    /**
     * One decoder per instance; its current offset is read by start, resume, updateProgress and
     * both error paths, so it must not be replaced between calls.
     */
    private final CruxFitSdkDecode mDecode = new CruxFitSdkDecode();

    /**
     * Null when built from a stream; then decode cannot reopen input after close and the CRC check
     * compares against length 0.
     */
    private final File mFile;

    /**
     * When true, a finished read leaves the stream open and onDecodeComplete is deferred to close,
     * so more data can be read later through resume.
     */
    private final boolean mIsStreamMode;

    /**
     * Captured once at construction and used only for progress; the CRC check instead re-reads the
     * file length at the time of the error.
     */
    private final long mFileLength;

    /**
     * Null means closed: close uses it as its already-closed test, and decode opens the file again
     * when it is null and a file is known.
     */
    private InputStream mInputStream;

    /**
     * Highest percent reported so far; it only rises, and since it starts at 0 a 0% value is never
     * sent to onProgressPercent.
     */
    private int mLastProgressPercent;

    // //////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    // //////////////////////////////////////////////////////////////////////

    public StdFitMesgDecoder(File file, boolean isStreamMode) {
        // The file is not opened here; only its length is taken, so a missing file shows up as
        // length 0 (no progress) and fails later in decode.
        mIsStreamMode = isStreamMode;

        mFile = file;
        mFileLength = mFile.length();

        // Both constructors configure the decoder the same way before any read.
        mDecode.incompleteStream();
        mDecode.setInvalidFileDataSize(true);
    }

    public StdFitMesgDecoder(InputStream inputStream, boolean isStreamMode) {
        mIsStreamMode = isStreamMode;

        // With no file and a length of 0, updateProgress returns at once and never reports for
        // stream input.
        mFile = null;
        mFileLength = 0;

        mInputStream = inputStream;
        mDecode.incompleteStream();
        mDecode.setInvalidFileDataSize(true);
    }

    /**
     * Runs at most once per open stream because the null check returns early; a later decode of a
     * file-backed decoder opens a fresh stream.
     */
    public synchronized void close() {
        if (mInputStream == null) {
            L.i("close already closed");
            return;
        }

        L.i("close");

        // A failing close is ignored, and the finally block still clears the field and, in stream
        // mode, fires onDecodeComplete.
        try {
            mInputStream.close();
        } catch (IOException ignore) {

        } finally {
            mInputStream = null;
            if (mIsStreamMode) {
                // In stream mode, decoding completes when the stream is closed
                onDecodeComplete();
            }
        }
    }

    /**
     * Start decoding the file and blocks until completed.
     * 
     * @return false on a decoding error, true otherwise.
     */
    public synchronized boolean decode() {
        // Only the thread check differs from decodeNoThreadCheck; start goes through here, so
        // start is also bound to the worker thread.
        ThreadChecker.assertWorker();

        return decodeNoThreadCheck();
    }

    /**
     * Start decoding the file and blocks until completed, without checking the
     * calling thread.
     * 
     * @see #decode
     */
    public synchronized boolean decodeNoThreadCheck() {
        // A new broadcaster is made per call, so listeners never pile up across repeated decodes;
        // it is built before the input check, so an early false return simply drops it.
        final MesgBroadcaster broadcaster = new MesgBroadcaster(mDecode);

        // An existing stream, from the stream constructor or a previous stream-mode decode, is
        // reused as is; only a file-backed decoder with no open stream opens one.
        if (mInputStream == null) {
            if (mFile != null) {
                try {
                    mInputStream = new FileInputStream(mFile);
                } catch (FileNotFoundException e) {
                    L.e("openInputStream FileNotFoundException", e);
                    e.printStackTrace();
                    return false;
                }
            } else {
                Log.assert_("No stream or file");
                return false;
            }
        }

        // Every listener below follows the same shape: ignore null, call the matching hook with
        // either an adapter or the raw message, then call updateProgress so progress follows the
        // decoder offset after each message.
        broadcaster.addListener(new FileIdMesgListener() {
            @Override
            public void onMesg(FileIdMesg mesg) {
                if (mesg != null) {
                    onFileIdMesg(new CruxFitSdkFileIdMesg(mesg));
                    updateProgress();
                }
            }
        });

        // The raw message is passed on here without an adapter, unlike the file-id listener above.
        broadcaster.addListener(new WahooIdMesgListener() {
            @Override
            public void onMesg(WahooIdMesg mesg) {
                if (mesg != null) {
                    onWahooIdMesg(mesg);
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new UserProfileMesgListener() {
            @Override
            public void onMesg(UserProfileMesg mesg) {
                if (mesg != null) {
                    onUserProfileMesg(mesg);
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new DeviceInfoMesgListener() {
            @Override
            public void onMesg(DeviceInfoMesg mesg) {
                if (mesg != null) {
                    onDeviceInfoMesg(new CruxFitSdkDeviceInfoMesg(mesg));
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new MonitoringMesgListener() {
            @Override
            public void onMesg(MonitoringMesg mesg) {
                if (mesg != null) {
                    onMonitoringMesg(mesg);
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new ActivityMesgListener() {
            @Override
            public void onMesg(ActivityMesg mesg) {
                if (mesg != null) {
                    onActivityMesg(new CruxFitSdkActivityMesg(mesg));
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new SegmentLapMesgListener() {
            @Override
            public void onMesg(SegmentLapMesg mesg) {
                if (mesg != null) {
                    onSegmentLapMesg(new CruxFitSdkSegmentLapMesg(mesg));
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new WahooSegmentLeaderboardEntryMesgListener() {
            @Override
            public void onMesg(WahooSegmentLeaderboardEntryMesg mesg) {
                if (mesg != null) {
                    onWahooSegmentLeaderboardEntryMesg(mesg);
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new SrmBikeProfileMesgListener() {
            @Override
            public void onMesg(SrmBikeProfileMesg mesg) {
                if (mesg != null) {
                    onSrmBikeProfileMesg(mesg);
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new WahooPedalMonitorMesgListener() {
            @Override
            public void onMesg(WahooPedalMonitorMesg mesg) {
                if (mesg != null) {
                    onWahooPedalMonitorMesg(mesg);
                    updateProgress();
                }
            }
        });

        // Unlike the other listeners, this one already receives the project's interface type, so
        // no wrapping happens.
        broadcaster.addListener(new WahooCustomNumMesgListener() {
            @Override
            public void onMesg(ICruxFitWahooCustomNumMesg mesg) {
                if (mesg != null) {
                    onWahooCustomNumMesg(mesg);
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new SessionMesgListener() {
            @Override
            public void onMesg(SessionMesg mesg) {
                if (mesg != null) {
                    onSessionMesg(new CruxFitSdkSessionMesg(mesg));
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new LapMesgListener() {
            @Override
            public void onMesg(LapMesg mesg) {
                if (mesg != null) {
                    onLapMesg(new CruxFitSdkLapMesg(mesg));
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new LengthMesgListener() {
            @Override
            public void onMesg(LengthMesg mesg) {
                if (mesg != null) {
                    onLengthMesg(new CruxFitSdkLengthMesg(mesg));
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new HrZoneMesgListener() {
            @Override
            public void onMesg(HrZoneMesg mesg) {
                if (mesg != null) {
                    onHrZoneMesg(new CruxFitSdkHrZoneMesg(mesg));
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new PowerZoneMesgListener() {
            @Override
            public void onMesg(PowerZoneMesg mesg) {
                if (mesg != null) {
                    onPowerZoneMesg(new CruxFitSdkPowerZoneMesg(mesg));
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new SpeedZoneMesgListener() {
            @Override
            public void onMesg(SpeedZoneMesg mesg) {
                if (mesg != null) {
                    onSpeedZoneMesg(new CruxFitSdkSpeedZoneMesg(mesg));
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new SportMesgListener() {
            @Override
            public void onMesg(SportMesg mesg) {
                if (mesg != null) {
                    onSportMesg(new CruxFitSdkSportMesg(mesg));
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new WorkoutMesgListener() {
            @Override
            public void onMesg(WorkoutMesg mesg) {
                if (mesg != null) {
                    onWorkoutMesg(new CruxFitSdkWorkoutMesg(mesg));
                    updateProgress();
                }
            }
        });

        // onEventMesg runs for every non-null event before the code-specific routing, so a
        // subclass sees all events even when no specific hook matches.
        broadcaster.addListener(new EventMesgListener() {
            @Override
            public void onMesg(EventMesg fitMesg) {
                if (fitMesg == null) {
                    return;
                }
                final CruxFitSdkEventMesg mesg = new CruxFitSdkEventMesg(fitMesg);

                final int event = mesg.getEventCode();
                final int eventType = mesg.getEventTypeCode();

                onEventMesg(mesg);

                // Only the matched cases call updateProgress; events with any other code reach
                // onEventMesg but leave progress unchanged.
                switch (event) {

                    // With code 0, type 0 goes to the start hook, 1 to stop and 4 to stop-all; any
                    // other type calls no specific hook.
                    case 0:
                        switch (eventType) {
                            case 0:
                                onEventMesgTimerStart(mesg);
                                updateProgress();
                                break;
                            case 1:
                                onEventMesgTimerStop(mesg);
                                updateProgress();
                                break;
                            case 4:
                                onEventMesgTimerStopAll(mesg);
                                updateProgress();
                                break;
                        }
                        break;

                    // Code 32 is routed on the enum type rather than the raw type code; a null
                    // type skips both the hooks and the progress update.
                    case 32: {
                        EventType type = mesg.getEventType();

                        if (type != null) {
                            switch (type) {
                                case MARKER:
                                    // The hook fires only when the timestamp converts to something
                                    // other than -1 and the level field is present; otherwise the
                                    // marker is dropped silently but progress still updates.
                                    final long t = StdFitUtils.getTimeMs(mesg.getTimestamp());
                                    final Integer level = StdFitDevFields.StdFitDevFieldsEventMesg.LevTravelAssistLevelData
                                            .getLevTravelAssistLevel(mesg);

                                    if ((t != -1) && (level != null))
                                        onEventLevTravelAssistLevelChange(level, mesg);

                                    break;
                                // Any non-marker type with this code is reported through
                                // Log.assert_ and not passed to a hook.
                                default:
                                    Log.assert_(type);
                                    break;
                            }
                            updateProgress();
                        }
                        break;
                    }

                    // Codes 42 and 43 share one hook, told apart by the first argument: 0 for code
                    // 42 and 1 for code 43.
                    case 42:
                        onEventMesgGearChange(0, mesg);
                        updateProgress();
                        break;

                    case 43:
                        onEventMesgGearChange(1, mesg);
                        updateProgress();
                        break;
                }
            }
        });

        // Record and paused-record messages share onRecordMesg; the flag is true for records and
        // false for paused records.
        broadcaster.addListener(new RecordMesgListener() {
            @Override
            public void onMesg(RecordMesg mesg) {
                if (mesg != null) {
                    onRecordMesg(new CruxFitSdkRecordMesg(mesg), true);
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new PausedRecordMesgListener() {
            @Override
            public void onMesg(PausedRecordMesg mesg) {
                if (mesg != null) {
                    onRecordMesg(new CruxFitSdkRecordMesg(mesg), false);
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new CourseMesgListener() {
            @Override
            public void onMesg(CourseMesg mesg) {
                if (mesg != null) {
                    onCourseMesg(new CruxFitSdkCourseMesg(mesg));
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new CoursePointMesgListener() {
            @Override
            public void onMesg(CoursePointMesg mesg) {
                if (mesg != null) {
                    onCoursePointMesg(new CruxFitSdkCoursePointMesg(mesg));
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new AntRxMesgListener() {
            @Override
            public void onMesg(AntRxMesg mesg) {
                if (mesg != null) {
                    onAntRxMesg(mesg);
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new AntTxMesgListener() {
            @Override
            public void onMesg(AntTxMesg mesg) {
                if (mesg != null) {
                    onAntTxMesg(mesg);
                    updateProgress();
                }
            }
        });

        broadcaster.addListener(new WahooClmMesgListener() {
            @Override
            public void onMesg(WahooClmMesg mesg) {
                if (mesg != null) {
                    onWahooClmMesg(mesg);
                    updateProgress();
                }
            }
        });

        // Starts true and is cleared only by an unexpected exception; the value returned by read
        // is logged but never changes the result.
        boolean complete = true;

        try {
            // The same broadcaster is given for both listener arguments, so it receives the
            // decoded messages as well as the definitions that precede them.
            final boolean read = mDecode.read(mInputStream, broadcaster, broadcaster);
            L.i("decode read complete=" + read);

            // In stream mode completion is deferred to close, since more data may follow.
            if (mIsStreamMode) {
                L.i("decode stream mode, stay open");
            } else {
                onDecodeComplete();
            }

        } catch (FitRuntimeException e) {
            // The offset is taken when the exception is caught, before the finally block closes
            // anything.
            final int fileOffset = mDecode.getCurrentOffset();
            final long fileLength = mFile != null ? mFile.length() : 0;

            // For a 1000-byte file an error at offset 998 counts as success and completion still
            // fires; with stream input the length is 0, so only an offset of -2 would match.
            if (fileOffset == (fileLength - 2)) {
                // An error at the trailing CRC bytes is ignored
                L.i("decode decoding error at CRC, ignore. fileOffset=" + fileOffset, "fileLength=" + fileLength);
                if (mIsStreamMode) {
                    L.i("decode stream mode, stay open");
                } else {
                    onDecodeComplete();
                }
                complete = true;
            } else {
                complete = false;
                L.e("decode FitRuntimeException at fileOffset=" + fileOffset, "fileLength=" + fileLength, e);
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Any other exception fails the decode and skips onDecodeComplete, but in non-stream
            // mode the finally block still closes the stream.
            complete = false;
            L.e("decode Exception", e);
            e.printStackTrace();

        } finally {
            // Runs on success and failure alike; in non-stream mode close releases the stream, and
            // since it is not in stream mode close does not fire onDecodeComplete a second time.
            if (mIsStreamMode) {
                L.i("decode stream mode, stay open");
            } else {
                close();
            }
        }
        return complete;
    }

    /**
     * Continues reading from the decoder's current offset; errors are only logged, so unlike
     * decode the caller gets no success flag and onDecodeComplete is not called here.
     */
    public synchronized void resume() {
        L.i("resume");
        ThreadChecker.assertWorker();

        try {
            mDecode.resume();

        } catch (Exception e) {
            final int fileOffset = mDecode.getCurrentOffset();
            final long fileLength = mFile != null ? mFile.length() : 0;

            // Uses the same rule as decode: a failure two bytes before the file end is logged at
            // info level instead of as an error.
            if (fileOffset == (fileLength - 2)) {
                L.i("resume decoding error at CRC, ignore. fileOffset=" + fileOffset, "fileLength=" + fileLength);
            } else {
                L.e("resume Exception", e);
            }
        }
    }

    /**
     * Not synchronized itself; it relies on decode and resume taking the lock, so the offset check
     * and the chosen call are separate steps.
     */
    public boolean start() {
        // An offset of 0 means nothing has been read, so a full decode with listeners runs; any
        // other offset means an earlier stream-mode read, and resume picks up from there,
        // returning true even if resume logged an error.
        if (mDecode.getCurrentOffset() == 0) {
            L.v("start decoding");
            return decode();
        } else {
            L.v("start resuming");
            resume();
            return true;
        }
    }

    // //////////////////////////////////////////////////////////////////////
    // Callback methods - subclass to override as needed.
    // //////////////////////////////////////////////////////////////////////

    private void updateProgress() {
        // With length 0, as for stream input or an empty or missing file, progress is never
        // reported and the division below is avoided.
        if (mFileLength == 0) {
            return;
        }
        final long off = mDecode.getCurrentOffset();

        // Example: offset 1530 of a 2000-byte file gives 76.5, truncated to 76 and reported only
        // if above the last value.
        final double progress = (100.0 * off) / mFileLength;

        int progressPercent = (int) progress;
        // The clamp keeps the percent within 0..100 even when the offset passes the length
        // captured at construction.
        progressPercent = Math.max(progressPercent, 0);
        progressPercent = Math.min(progressPercent, 100);

        if (progressPercent > mLastProgressPercent) {
            mLastProgressPercent = progressPercent;
            onProgressPercent(progressPercent);
        }
    }

    /**
     * Fires once per finished non-stream decode or CRC-tolerated error, or from close in stream
     * mode; it is not called after a failed decode.
     */
    protected void onDecodeComplete() {
    }

    protected void onFileIdMesg(ICruxFitFileIdMesg fileId) {
    }

    protected void onWahooIdMesg(ICruxFitWahooIdMesg wahooId) {
    }

    protected void onUserProfileMesg(UserProfileMesg userProfile) {
    }

    protected void onDeviceInfoMesg(ICruxFitDeviceInfoMesg deviceInfo) {
    }

    protected void onMonitoringMesg(MonitoringMesg monitoring) {
    }

    /**
     * Receives strictly increasing values from 1 to 100, only for file-backed decoders, and is
     * called on the decoding thread while the instance lock is held.
     */
    protected void onProgressPercent(int percent) {
    }

    protected void onActivityMesg(ICruxFitActivityMesg activity) {
    }

    protected void onSegmentLapMesg(ICruxFitSegmentLapMesg segmentLap) {
    }

    protected void onWahooSegmentLeaderboardEntryMesg(ICruxFitWahooSegmentLeaderboardEntryMesg entry) {
    }

    protected void onSrmBikeProfileMesg(SrmBikeProfileMesg srmBikeProfile) {
    }

    protected void onWahooPedalMonitorMesg(WahooPedalMonitorMesg wahooPedalMonitor) {
    }

    protected void onWahooCustomNumMesg(ICruxFitWahooCustomNumMesg wahooCustomNum) {
    }

    protected void onSessionMesg(ICruxFitSessionMesg session) {
    }

    protected void onLapMesg(ICruxFitLapMesg lap) {
    }

    protected void onLengthMesg(ICruxFitLengthMesg len) {
    }

    protected void onHrZoneMesg(ICruxFitHrZoneMesg hrZone) {
    }

    protected void onPowerZoneMesg(ICruxFitPowerZoneMesg powerZone) {
    }

    protected void onSpeedZoneMesg(ICruxFitSpeedZoneMesg speedZone) {
    }

    protected void onSportMesg(ICruxFitSportMesg sport) {
    }

    protected void onWorkoutMesg(ICruxFitWorkoutMesg workout) {
    }

    /**
     * Called for each non-null event before any of the more specific event hooks below.
     */
    protected void onEventMesg(ICruxFitEventMesg event) {
    }

    /**
     * frontOrRear is 0 for event code 42 and 1 for event code 43.
     */
    protected void onEventMesgGearChange(int frontOrRear, ICruxFitEventMesg event) {
    }

    protected void onEventMesgTimerStop(ICruxFitEventMesg event) {
    }

    protected void onEventMesgTimerStopAll(ICruxFitEventMesg event) {
    }

    protected void onEventMesgTimerStart(ICruxFitEventMesg event) {
    }

    /**
     * Only called for marker events whose timestamp converts and whose level field is present.
     */
    protected void onEventLevTravelAssistLevelChange(int level, ICruxFitEventMesg event) {
    }

    /**
     * recording is true for record messages and false for paused-record messages; both arrive
     * wrapped in the same adapter type.
     */
    protected void onRecordMesg(ICruxFitRecordMesg record, boolean recording) {
    }

    protected void onCourseMesg(ICruxFitCourseMesg course) {
    }

    protected void onCoursePointMesg(ICruxFitCoursePointMesg coursePoint) {
    }

    protected void onAntRxMesg(AntRxMesg antRx) {
    }

    protected void onAntTxMesg(AntTxMesg antTx) {
    }

    protected void onWahooClmMesg(WahooClmMesg wahooClm) {
    }

}
