/*
 * Drives a three-state machine (IDLE, SUMMARIES, ACTIVITIES) kept in MustLock. downloadSummaries
 * or downloadActivities moves it out of IDLE and writes a request; processPacket then routes the
 * strap's responses and part packets to handlers that append data, compute progress and return to
 * IDLE on the last part, on a refused request or on disconnection. Every handler copies what it
 * needs into locals while holding ML and calls the listeners only after releasing it. An activity
 * download looks its activities up in the summaries of the last summaries download, so that
 * download has to come first.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityDownload;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.txcp.TXCPE_ActivityEndedPacket;
import com.ralrevio.connector.packets.txcp.TXCPE_ActivityPartPacket;
import com.ralrevio.connector.packets.txcp.TXCPE_ActivityStartedPacket;
import com.ralrevio.connector.packets.txcp.TXCPE_SummariesPartPacket;
import com.ralrevio.connector.packets.txcp.TXCPR_Packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Downloads the activities a strap recorded on its own (activity control point, 57361). A
 * summaries download asks for the summaries and collects the parts the strap sends until the
 * last; an activities download fetches each requested activity in turn, collecting its sample
 * parts. One download runs at a time. Activity start and end events of the strap are passed to
 * the listeners.
 */
public class ActivityDownload_Helper extends ControlPointHelper implements ActivityDownload {

    private static final String TAG = "ActivityDownload_Helper";

    static final int ACTIVITY_CONTROL_POINT = 57361;

    /** Activity control point requests. */
    static final int TXCP_GET_SUMMARIES = 0x02;
    static final int TXCP_GET_ACTIVITY = 0x03;

    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop iterates the
     * set; a listener added twice is kept once.
     */
    private final CopyOnWriteArraySet<ActivityDownload.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * IDLE accepts a new download; SUMMARIES and ACTIVITIES decide which part packets are accepted
     * and which failure callback a disconnection or refusal produces.
     */
    private enum State {
        IDLE,
        SUMMARIES,
        ACTIVITIES
    }

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        State state = State.IDLE;
        /**
         * Filled by summaries parts and cleared only when a new summaries download starts, so it
         * stays the lookup table for later activity downloads.
         */
        final List<ActivitySummary> summaries = new ArrayList<>();
        final List<ActivitySummary> toDownload = new ArrayList<>();
        int downloadIndex;
        /**
         * Sample parts of the activity at downloadIndex; cleared before each activity request.
         */
        final List<ActivitySample> samples = new ArrayList<>();
    }

    private final MustLock ML = new MustLock();

    public ActivityDownload_Helper(ControlPointHelper.Observer observer) {
        super(observer, ACTIVITY_CONTROL_POINT);
    }

    @Override
    protected void onDeviceConnected() {
        registerCapability(Capability.CapabilityType.ActivityDownload);
    }

    @Override
    protected void onDeviceNotConnected() {
        // The state is read and reset in one locked step, so part packets arriving afterwards are
        // dropped and a new download can start after reconnection; the failure callback then goes
        // out unlocked. Nothing is reported from IDLE.
        final State state;
        final ActivitySummary current;
        synchronized (ML) {
            state = ML.state;
            current = currentActivity();
            ML.state = State.IDLE;
        }
        switch (state) {
            case SUMMARIES:
                for (ActivityDownload.Listener listener : mListeners) {
                    listener.onDownloadSummariesFailed(ActivityDownloadResult.CONNECTION_ERROR);
                }
                break;
            case ACTIVITIES:
                for (ActivityDownload.Listener listener : mListeners) {
                    listener.onDownloadActivityFailed(current, ActivityDownloadResult.CONNECTION_ERROR);
                }
                break;
            default:
                break;
        }
    }

    /** Called inside ML. */
    private ActivitySummary currentActivity() {
        // Null once the index has passed the end, which requestNextActivity takes as the end of
        // the download.
        return (ML.downloadIndex < ML.toDownload.size()) ? ML.toDownload.get(ML.downloadIndex) : null;
    }

    //
    // ActivityDownload
    //

    @Override
    public ActivityDownloadResult downloadSummaries() {
        // The state leaves IDLE before the write so that parts arriving quickly are not dropped,
        // and a second call during any download gets BUSY. The old summaries are cleared only
        // here, so they stay usable until a new download is asked for.
        if (!isConnected()) {
            return ActivityDownloadResult.CONNECTION_ERROR;
        }
        synchronized (ML) {
            if (ML.state != State.IDLE) {
                return ActivityDownloadResult.BUSY;
            }
            ML.state = State.SUMMARIES;
            ML.summaries.clear();
        }
        // 121 is also the packet type processPacket treats as the summaries response. A failed
        // write puts the state back to IDLE without calling any listener; the caller learns of it
        // only from the return value.
        if (!executeWriteCommand((byte) TXCP_GET_SUMMARIES, 121).success()) {
            synchronized (ML) {
                ML.state = State.IDLE;
            }
            return ActivityDownloadResult.CONNECTION_ERROR;
        }
        return ActivityDownloadResult.SUCCESS;
    }

    @Override
    public ActivityDownloadResult downloadActivities(List<ActivitySummary> activitySummaries) {
        if (!isConnected()) {
            return ActivityDownloadResult.CONNECTION_ERROR;
        }
        synchronized (ML) {
            if (ML.state != State.IDLE) {
                return ActivityDownloadResult.BUSY;
            }
            ML.state = State.ACTIVITIES;
            ML.toDownload.clear();
            // The caller's list is copied, so later changes to it do not affect this download.
            ML.toDownload.addAll(activitySummaries);
            ML.downloadIndex = 0;
        }
        // An empty list makes requestNextActivity end the download at once, giving SUCCESS with no
        // callbacks; an activity missing from the summaries gives CONNECTION_ERROR.
        return requestNextActivity() ? ActivityDownloadResult.SUCCESS : ActivityDownloadResult.CONNECTION_ERROR;
    }

    /**
     * Asks for the activity at the download index (its index among the summaries).
     *
     * @return false when the request could not be sent; the download then ends
     */
    private boolean requestNextActivity() {
        final int activityIndex;
        synchronized (ML) {
            final ActivitySummary next = currentActivity();
            if (next == null) {
                ML.state = State.IDLE;
                return true;
            }
            ML.samples.clear();
            // indexOf compares by equals against the summaries of the last summaries download; the
            // position found is the index the strap is asked for.
            activityIndex = ML.summaries.indexOf(next);
            if (activityIndex < 0) {
                ML.state = State.IDLE;
                return false;
            }
        }
        // The index goes little-endian in two bytes: index 300 (0x12C) is sent as 0x03, 0x2C,
        // 0x01. Indexes above 65535 lose their high bits.
        final byte[] request = {(byte) TXCP_GET_ACTIVITY, (byte) activityIndex, (byte) (activityIndex >> 8)};
        // As with the summaries request, 120 is the type processPacket routes to onRequestResponse
        // for activity requests.
        if (!executeWriteCommand(request, 120).success()) {
            synchronized (ML) {
                ML.state = State.IDLE;
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isDownloading() {
        synchronized (ML) {
            return ML.state != State.IDLE;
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

    //
    // Packets
    //

    @Override
    public void processPacket(Packet packet) {
        // Responses and parts depend on the state; activity started and ended events reach the
        // listeners in any state, called directly from here rather than posted.
        switch (packet.getPacketType()) {
            case 121: // TXCPR_GetSummariesPacket
            case 120: // TXCPR_GetActivityPacket
                onRequestResponse(packet.getPacketType(), (TXCPR_Packet) packet);
                break;
            case 136: // TXCPE_SummariesPartPacket
                onSummariesPart((TXCPE_SummariesPartPacket) packet);
                break;
            case 135: // TXCPE_ActivityPartPacket
                onActivityPart((TXCPE_ActivityPartPacket) packet);
                break;
            case 138: { // TXCPE_ActivityStartedPacket
                final ActivitySummary summary = ((TXCPE_ActivityStartedPacket) packet).getActivitySummary();
                for (ActivityDownload.Listener listener : mListeners) {
                    listener.onActivityStarted(summary);
                }
                break;
            }
            case 139: { // TXCPE_ActivityEndedPacket
                final TXCPE_ActivityEndedPacket ended = (TXCPE_ActivityEndedPacket) packet;
                for (ActivityDownload.Listener listener : mListeners) {
                    listener.onActivityEnded(ended.getEndTime(), ended.getCloseReason(), ended.getSaveState());
                }
                break;
            }
            default:
                break;
        }
    }

    private void onRequestResponse(int packetType, TXCPR_Packet response) {
        if (response.success()) {
            return; // the data follows in parts
        }
        Log.w(TAG, "onRequestResponse refused", response);
        // A refusal ends whichever download the packet type belongs to; the current activity is
        // captured before the reset so the failure callback can name it.
        final ActivitySummary current;
        synchronized (ML) {
            current = currentActivity();
            ML.state = State.IDLE;
        }
        for (ActivityDownload.Listener listener : mListeners) {
            if (packetType == 121) {
                listener.onDownloadSummariesFailed(ActivityDownloadResult.DEVICE_ERROR);
            } else {
                listener.onDownloadActivityFailed(current, ActivityDownloadResult.DEVICE_ERROR);
            }
        }
    }

    private void onSummariesPart(TXCPE_SummariesPartPacket part) {
        final int percent;
        final Collection<ActivitySummary> all;
        synchronized (ML) {
            // Parts outside a summaries download, for example after a disconnection has reset the
            // state, are dropped.
            if (ML.state != State.SUMMARIES) {
                return;
            }
            ML.summaries.addAll(part.getSummaries());
            // Progress of this part: part index 1 of 4 gives (1 + 1) * 100 / 4 = 50; a part count
            // of 0 counts as complete.
            percent = (part.getPartCount() > 0) ? (part.getPartIndex() + 1) * 100 / part.getPartCount() : 100;
            if (part.isLast()) {
                ML.state = State.IDLE;
                // Copied so that listeners keep a list that the clear in a later downloadSummaries
                // cannot empty.
                all = new ArrayList<>(ML.summaries);
            } else {
                all = null;
            }
        }
        // Each listener gets the progress first and, on the last part, the full summaries right
        // after it.
        for (ActivityDownload.Listener listener : mListeners) {
            listener.onDownloadSummariesProgress(percent);
            if (all != null) {
                listener.onDownloadSummaries(all);
            }
        }
    }

    private void onActivityPart(TXCPE_ActivityPartPacket part) {
        final ActivitySummary summary;
        final int activityPercent;
        final int totalPercent;
        final Activity activity;
        synchronized (ML) {
            if (ML.state != State.ACTIVITIES) {
                return;
            }
            summary = currentActivity();
            ML.samples.addAll(part.getSamples());
            activityPercent = (part.getPartCount() > 0) ? (part.getPartIndex() + 1) * 100 / part.getPartCount() : 100;
            // Each activity weighs the same in the total: with downloadIndex 1 of 3 and this
            // activity at 50, (100 + 50) / 3 = 50. Math.max keeps an empty list from dividing by
            // zero.
            totalPercent = (ML.downloadIndex * 100 + activityPercent) / Math.max(1, ML.toDownload.size());
            if (part.isLast()) {
                // The samples are copied because requestNextActivity clears ML.samples for the
                // next activity; the index moves on only after the last part.
                activity = new DownloadedActivity(summary, new ArrayList<>(ML.samples));
                ML.downloadIndex++;
            } else {
                activity = null;
            }
        }
        for (ActivityDownload.Listener listener : mListeners) {
            listener.onDownloadActivityProgress(summary, activityPercent, totalPercent);
            if (activity != null) {
                listener.onDownloadActivity(summary, activity);
            }
        }
        // The next request goes out only after the listeners have the finished activity; if it
        // cannot be sent, the download has already ended and the listeners get CONNECTION_ERROR.
        if (activity != null && !requestNextActivity()) {
            for (ActivityDownload.Listener listener : mListeners) {
                listener.onDownloadActivityFailed(summary, ActivityDownloadResult.CONNECTION_ERROR);
            }
        }
    }

    @Override
    protected void clearListeners() {
        // The download listeners stay across reconnections.
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * Holds the summary and the sample list as given; getActivitySamples returns that same list.
     */
    private static class DownloadedActivity implements Activity {
        private final ActivitySummary mSummary;
        private final List<ActivitySample> mSamples;

        DownloadedActivity(ActivitySummary summary, List<ActivitySample> samples) {
            mSummary = summary;
            mSamples = samples;
        }

        @Override
        public ActivitySummary getActivitySummary() {
            return mSummary;
        }

        @Override
        public List<ActivitySample> getActivitySamples() {
            return mSamples;
        }
    }
}
