/*
 * Builds RECORDED_DAYS simulated workouts once, at construction, each with one heart-rate sample
 * per second, and hands them to the listeners on request. The request methods only set state
 * inside the ML lock. The actual delivery happens in onPoll, so a request made between polls is
 * answered on the next poll. Only one request may be pending: another one while summaries or
 * activities are still queued gets BUSY. Losing the connection drops whatever is queued, while the
 * listeners survive reconnects because clearListeners leaves them in place.
 */
package com.ralrevio.connector.conn.devices.sim;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.capabilities.ActivityDownload;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * ActivityDownload of the simulated TICKR heart-rate strap (SIMDeviceCruxHrBtle): the device-free
 * workouts the strap recorded before the app connected. Its wearer ran with it once a day, on each
 * of the RECORDED_DAYS days before it was switched on, at the time of day it was switched on, for
 * a duration that a sine generator over the days gives (between 3 and 40 minutes, so some are too
 * short for the app's automatic sync); the strap stored its heart rate once a second, from its own
 * heart-rate generator. A summary is worked out from the samples stored (start, duration, average
 * heart rate). A requested download is sent on the next 10 Hz poll: the summaries all at once, the
 * activities one a poll.
 */
class SIMActivityDownloadHelper extends CharacteristicHelper implements ActivityDownload {

    private static final String TAG = "SIMActivityDownloadHelper";

    static final int RECORDED_DAYS = 3;

    private static final long DAY_MS = TimeUnit.DAYS.toMillis(1);

    /**
     * The generator is read at whole-day offsets in the constructor, so each recorded day takes
     * its duration from a different point of the four-day sine.
     */
    private final IValueGenerator mGeneratorDurationMs =
            new SineWaveGenerator(TimeUnit.MINUTES.toMillis(3), TimeUnit.MINUTES.toMillis(40), 4 * DAY_MS);

    /**
     * Filled oldest first, once, in the constructor, and never changed afterwards, which is why
     * onPoll reads it without the lock.
     */
    private final List<RecordedActivity> mRecorded = new ArrayList<>();

    private final CopyOnWriteArraySet<ActivityDownload.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        /**
         * Set by downloadSummaries and cleared by the next poll.
         */
        boolean summariesRequested;
        /**
         * The summaries still to be sent; onPoll removes one from the front on each poll.
         */
        final List<ActivitySummary> activitiesRequested = new ArrayList<>();
        /**
         * The size of the whole request, kept so that progress can be worked out as the queue
         * shrinks.
         */
        int activitiesRequestedCount;
    }

    private final MustLock ML = new MustLock();

    /**
     * @param generatorHeartrateBpm the strap's heart-rate generator, read with up times as the
     *                              device reads it
     */
    SIMActivityDownloadHelper(CharacteristicHelper.Observer observer, IValueGenerator generatorHeartrateBpm) {
        super(observer);
        final long switchOnMs = TimeInstant.nowMs();
        final long switchOnUpTimeMs = TimePeriod.upTimeMs();
        // Counting down makes the list oldest first: with 3 days the starts are switch-on minus 3,
        // 2 and 1 days.
        for (int day = RECORDED_DAYS; day >= 1; day--) {
            final long startMs = switchOnMs - day * DAY_MS;
            // The division truncates to whole seconds, so 185,400 ms gives 185 s.
            final long durationSec = (long) mGeneratorDurationMs.get(day * DAY_MS) / 1000;
            final List<ActivitySample> samples = new ArrayList<>();
            double sumBpm = 0;
            // The bound is inclusive, so there is one sample more than durationSec: 185 s gives
            // 186 samples. The list is non-empty whenever durationSec is zero or more, which keeps
            // the average below from dividing by zero.
            for (long sec = 0; sec <= durationSec; sec++) {
                final long timeMs = startMs + sec * 1000;
                // Maps wall-clock time onto the generator's up-time scale. A sample taken one day
                // before switch-on reads the generator at the switch-on up time minus a day. The
                // int cast drops the fraction, so the stored bpm are whole numbers.
                final double bpm = (int) generatorHeartrateBpm.get(switchOnUpTimeMs - (switchOnMs - timeMs));
                samples.add(new RecordedSample(timeMs, bpm));
                sumBpm += bpm;
            }
            // The average is taken over the stored whole-number bpm, not over the raw generator
            // output.
            mRecorded.add(new RecordedActivity(startMs, durationSec * 1000, sumBpm / samples.size(), samples));
        }
    }

    @Override
    protected void onDeviceConnected() {
        registerCapability(Capability.CapabilityType.ActivityDownload);
    }

    @Override
    protected void onDeviceNotConnected() {
        synchronized (ML) {
            // A reconnect therefore starts idle, and a download in progress is abandoned without
            // any listener call.
            ML.summariesRequested = false;
            ML.activitiesRequested.clear();
        }
    }

    @Override
    public void addListener(ActivityDownload.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(ActivityDownload.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public ActivityDownloadResult downloadSummaries() {
        if (!isConnected()) {
            return ActivityDownloadResult.CONNECTION_ERROR;
        }
        synchronized (ML) {
            // BUSY covers both kinds of pending request, so summaries and activities are never
            // queued at the same time.
            if (ML.summariesRequested || !ML.activitiesRequested.isEmpty()) {
                return ActivityDownloadResult.BUSY;
            }
            ML.summariesRequested = true;
        }
        return ActivityDownloadResult.SUCCESS;
    }

    @Override
    public ActivityDownloadResult downloadActivities(List<ActivitySummary> activitySummaries) {
        if (!isConnected()) {
            return ActivityDownloadResult.CONNECTION_ERROR;
        }
        synchronized (ML) {
            if (ML.summariesRequested || !ML.activitiesRequested.isEmpty()) {
                return ActivityDownloadResult.BUSY;
            }
            // An empty list still returns SUCCESS but queues nothing, so no listener call follows.
            ML.activitiesRequested.addAll(activitySummaries);
            ML.activitiesRequestedCount = activitySummaries.size();
        }
        return ActivityDownloadResult.SUCCESS;
    }

    @Override
    public boolean isDownloading() {
        synchronized (ML) {
            return ML.summariesRequested || !ML.activitiesRequested.isEmpty();
        }
    }

    /**
     * Called ten times a second by the device, on the main thread: sends what was requested.
     */
    void onPoll() {
        final boolean summaries;
        final ActivitySummary next;
        final int sent;
        final int count;
        synchronized (ML) {
            summaries = ML.summariesRequested;
            // The request is read and cleared in one locked step, so each request is answered
            // once, and a new request is accepted while this one is being delivered.
            ML.summariesRequested = false;
            // Summaries take precedence; otherwise one queued activity is taken per poll.
            next = (summaries || ML.activitiesRequested.isEmpty()) ? null : ML.activitiesRequested.remove(0);
            count = ML.activitiesRequestedCount;
            // sent includes the activity just removed. With 3 queued, the first poll gives 3 - 2 =
            // 1 and a progress of 33, and the last gives 3 - 0 = 3 and 100. count is never 0 when
            // next is non-null, because next comes only from a non-empty request.
            sent = count - ML.activitiesRequested.size();
        }
        if (summaries) {
            Log.i(TAG, "onPoll summaries", mRecorded.size());
            // With no listeners the request is still consumed and nothing is reported.
            for (ActivityDownload.Listener listener : mListeners) {
                listener.onDownloadSummariesProgress(100);
                // Every listener gets a read-only view of the same list, whose elements are the
                // recorded activities themselves.
                listener.onDownloadSummaries(Collections.<ActivitySummary>unmodifiableList(mRecorded));
            }
        } else if (next != null) {
            // RecordedActivity does not override equals, so indexOf matches only the very objects
            // handed out as summaries. Any other summary gives -1, which is reported as
            // DEVICE_ERROR.
            final int index = mRecorded.indexOf(next);
            Log.i(TAG, "onPoll activity", index, next);
            for (ActivityDownload.Listener listener : mListeners) {
                if (index < 0) {
                    listener.onDownloadActivityFailed(next, ActivityDownloadResult.DEVICE_ERROR);
                } else {
                    listener.onDownloadActivityProgress(next, 100, sent * 100 / count);
                    listener.onDownloadActivity(next, mRecorded.get(index));
                }
            }
        }
    }

    /**
     * The activities are simulated, not read from packets.
     */
    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    protected void clearListeners() {
        // The download listeners stay across reconnections, as the strap's own helper keeps them.
    }

    @Override
    public String toString() {
        return TAG;
    }

    private static class RecordedSample implements ActivitySample {
        private final long mTimeMs;
        private final double mHeartrateBpm;

        RecordedSample(long timeMs, double heartrateBpm) {
            mTimeMs = timeMs;
            mHeartrateBpm = heartrateBpm;
        }

        @Override
        public long getTimeMs() {
            return mTimeMs;
        }

        @Override
        public double getHeartrateBpm() {
            return mHeartrateBpm;
        }
    }

    /**
     * A recorded workout is its own summary.
     */
    private static class RecordedActivity implements Activity, ActivitySummary {
        private final long mStartMs;
        private final long mDurationMs;
        private final double mAvgHeartrateBpm;
        private final List<ActivitySample> mSamples;

        RecordedActivity(long startMs, long durationMs, double avgHeartrateBpm, List<ActivitySample> samples) {
            mStartMs = startMs;
            mDurationMs = durationMs;
            mAvgHeartrateBpm = avgHeartrateBpm;
            // The samples are wrapped read-only, so a listener cannot change them through
            // getActivitySamples.
            mSamples = Collections.unmodifiableList(samples);
        }

        @Override
        public ActivitySummary getActivitySummary() {
            // Returning this makes every downloaded activity the same object as its summary, which
            // is what the indexOf lookup in onPoll relies on.
            return this;
        }

        @Override
        public List<ActivitySample> getActivitySamples() {
            return mSamples;
        }

        @Override
        public TimeInstant getStartTime() {
            return TimeInstant.fromMs(mStartMs);
        }

        @Override
        public TimePeriod getDuration() {
            return TimePeriod.fromMs(mDurationMs);
        }

        @Override
        public Rate getAvgHeartrate() {
            return Rate.fromEventsPerMinute(mAvgHeartrateBpm);
        }

        @Override
        public String toString() {
            return "RecordedActivity [start=" + mStartMs + " durationMs=" + mDurationMs + " avgBpm=" + mAvgHeartrateBpm + "]";
        }
    }
}
