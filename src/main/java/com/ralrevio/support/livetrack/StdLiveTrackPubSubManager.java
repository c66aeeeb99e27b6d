/*
 * Publishes a live workout to a Faye pub/sub channel, using a four-state machine whose states are
 * Ready, SendingPrePost, FayeConnecting and FayeConnected. Listener callbacks and onPoll turn into
 * Event values, and handleEvent queues each one on a dedicated handler thread. There it is given,
 * under mustLock, to the current State object. A state moves on through setState, which sends
 * state_exit to the old state and state_entry to the new one. The path is: register a live track
 * session with the cloud, connect and subscribe to /livetrack/<token>, then on each poll gzip,
 * Base64-encode and publish pending FIT delta files and remove them. Any failed check drops the
 * machine back to Ready.
 */
package com.ralrevio.support.livetrack;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.codecs.GZipHelper;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.HandlerThreadPoster;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.analytics.StdAnalyticsEvent_LiveTrack;
import com.ralrevio.support.analytics.StdAnalyticsEvent_LiveTrackFayePublisher;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudLiveTrackSession;
import com.ralrevio.support.cloud.CloudObject;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.cloud.CloudServerType;
import com.ralrevio.support.cloud.CloudUser;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.managers.StdPermissionChecker;
import com.ralrevio.support.net.StdFayeClient;
import com.ralrevio.support.routes.StdRouteManager;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager.StdWorkoutLiveSource;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager.StdWorkoutLiveState;

import java.io.File;
import java.io.FileFilter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

// Publishes the live workout's FIT deltas to the live track Faye channel
public class StdLiveTrackPubSubManager extends StdManager {

    /**
     * Also names the Prefs store, the handler thread and the prefix of the local broadcast action.
     */
    private static final String TAG = "StdLiveTrackPubSubManager";

    /**
     * Receives the local broadcast that the outer class sends when live tracking cannot start
     * because battery optimisation is not excluded. Subclasses override onLiveTrackIssue to react
     * to it.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = TAG + ".";

        /**
         * The action string is built from TAG, so it only matches broadcasts sent through
         * notifyLiveTrackIssue below.
         */
        private static final String LIVE_TRACK_ISSUE = PREFIX + "LIVE_TRACK_ISSUE";

        @Override
        protected final void onReceive(String action, Intent intent) {
            // populateFilter registers only LIVE_TRACK_ISSUE, so the default branch is reached
            // only if the filter and this switch fall out of step.
            switch (action) {
                case LIVE_TRACK_ISSUE: {
                    String appToken = intent.getStringExtra("appToken");
                    // A broadcast without the appToken extra is logged and dropped, so
                    // onLiveTrackIssue is never called with null.
                    if (appToken == null) {
                        Log.w(TAG, "onReceive no appToken");
                    } else {
                        onLiveTrackIssue(appToken);
                    }
                    break;
                }

                default:
                    Log.e(TAG, "onReceive", action, "FAILED");
                    break;
            }
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(LIVE_TRACK_ISSUE);
        }

        /**
         * Private but reachable from the enclosing class, which calls it from
         * checkGoToSendingPrePost with the app token of the live workout.
         */
        private static void notifyLiveTrackIssue(@NonNull Context context, @NonNull String appToken) {
            Intent intent = new Intent(LIVE_TRACK_ISSUE);
            intent.putExtra("appToken", appToken);
            sendLocalBroadcast(context, intent);
        }

        //
        // Customisable
        //

        protected void onLiveTrackIssue(@NonNull String appToken) {}
    }

    /**
     * Active state once the Faye client is connected and subscribed. It owns the client handed
     * over by State_3_FayeConnecting and releases it on exit. Each poll it rechecks network,
     * workout, user and token, then publishes up to ten FIT delta files for this workout and
     * removes them.
     */
    private class State_4_FayeConnected extends State {

        final StdFayeClient mStdFayeClient;
        final StdWorkoutId mStdWorkoutId;
        final CloudUser mCloudUser;
        /**
         * Read once when the state is built; when true, published deltas are renamed rather than
         * deleted.
         */
        final boolean mKeepFits;

        private final CloudLiveTrackSession mCloudLiveTrackSession;
        /**
         * Uptime at the first poll that found no live workout; it stays null while the workout is
         * live and is never reset, so the one-minute grace period counts from that first poll.
         */
        Long mTimeOfWorkoutEndMs = null;
        /**
         * Resolved lazily on the first poll and reused for the rest of this state's life.
         */
        File mFitDeltasFolder;

        State_4_FayeConnected(@NonNull StdFayeClient stdFayeClient,
                              @NonNull StdWorkoutId stdWorkoutId,
                              @NonNull CloudUser cloudUser,
                              @NonNull CloudLiveTrackSession cloudLiveTrackSession) {
            this.mStdFayeClient = stdFayeClient;
            this.mStdWorkoutId = stdWorkoutId;
            this.mCloudUser = cloudUser;
            this.mCloudLiveTrackSession = cloudLiveTrackSession;

            // Only the presence of this config file on storage matters; its contents are not read.
            mKeepFits = StdFileManager.isSdCfgFileExists("cfg_StdFayeLiveTrackPublisher_KeepFits");
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
                case state_entry: {
                    // The analytics event is created only if none exists, so it spans reconnects
                    // within one workout until onNotLive tracks it and sets it to null.
                    synchronized (mustLock) {
                        if (mustLock.analyticsEvent == null) {
                            mustLock.analyticsEvent = new StdAnalyticsEvent_LiveTrackFayePublisher();
                            mustLock.analyticsEvent.setState(getState());
                            mustLock.analyticsEvent.setBatteryOptimizationExcluded(mustLock.batteryOptimizationExcluded);
                            Log.d(TAG, "State_4_FayeConnected analyticsEvent created");
                        }
                    }
                    return true;
                }

                case state_exit:
                    Log.d(TAG, this, "handleEvent", event, "release faye");
                    // This state always owns the client it was given, so it releases it on every
                    // exit, whatever the reason for leaving.
                    mStdFayeClient.release();
                    return true;

                case workout_changed:
                    return ignore(event);

                case selected_route_changed: {
                    // args[0] is a cloud route id, or -1 when the route was unselected (see
                    // mStdRouteManagerListener).
                    int newCloudRouteId = (int) args[0];
                    mCloudLiveTrackSession.setCloudRouteId(newCloudRouteId);
                    // The session is updated on the server with a PUT and no callback, so a failed
                    // update is not retried or noticed here.
                    mCloudLiveTrackSession.sendPut(null);
                    return true;
                }

                case poll: {
                    // Losing the network drops to Ready, which will retry the pre post on a later
                    // poll once the network is back.
                    if (!NetworkChecker.isNetworkAvailable(getContext())) {
                        return setState(new State_1_Ready(), "no network");
                    }

                    final StdWorkoutLiveStateManager stdWorkoutLiveStateManager = StdWorkoutLiveStateManager.get();

                    // A different live workout ends this session at once. No live workout at all
                    // is treated as the workout ending, and its end time is recorded.
                    StdWorkoutId liveStdWorkoutId = getStdWorkoutId(stdWorkoutLiveStateManager);
                    if (liveStdWorkoutId != null && !mStdWorkoutId.equals(liveStdWorkoutId)) {
                        return setState(new State_1_Ready(), "workout changed");
                    } else if (liveStdWorkoutId == null && mTimeOfWorkoutEndMs == null) {
                        // Recorded only on the first such poll, because of the null check on
                        // mTimeOfWorkoutEndMs.
                        mTimeOfWorkoutEndMs = TimePeriod.upTimeMs();
                    }

                    CloudUser currentCu = CloudUser.getCurrent();
                    if (currentCu == null) {
                        return setState(new State_1_Ready(), "log out");
                    }

                    // Compares the user captured at pre post time with the current one, so logging
                    // in as someone else ends publishing.
                    CloudId cloudId = mCloudUser.getCloudId();
                    if (!cloudId.equals(currentCu.getCloudId())) {
                        return setState(new State_1_Ready(), "cloud user changed");
                    }

                    // The current user's live track token is the channel name, the same one
                    // State_3_FayeConnecting subscribed to.
                    String fayeChanel = currentCu.getLiveTrackToken();
                    if (fayeChanel == null) {
                        return setState(new State_1_Ready(), "no liveTrackToken");
                    }

                    // Resolve the fit deltas folder once
                    if (mFitDeltasFolder == null) {
                        // A null folder is treated as a file-system failure; the state is left and
                        // the folder is not retried here.
                        mFitDeltasFolder = StdFileManager.get().getFitDeltasFolder();

                        if (mFitDeltasFolder == null) {
                            return setState(new State_1_Ready(), "FS error");
                        }
                    }

                    // For app token "abc" and workout number 7 the prefix is "abc-7", so only
                    // files such as "abc-7….fit" are published.
                    final String prefix = mStdWorkoutId.getAppToken() + "-" + mStdWorkoutId.getWorkoutNum();
                    File[] fitFiles = mFitDeltasFolder.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            String name = file.getName();
                            // Names that do not end in "fit" are skipped but kept. This includes
                            // the ".keep" copies made below, so kept files are never sent twice.
                            if (!name.endsWith("fit")) {
                                return false;
                            }

                            if (!name.startsWith(prefix)) {
                                // A FIT file belonging to any other workout is deleted while
                                // listing, so stale deltas cannot build up in the shared folder.
                                boolean deleted = file.delete();
                                Log.we(TAG, deleted, this, "handleEvent poll delete unexpected", file, ToString.ok(deleted));
                                return false;
                            }
                            return true;
                        }
                    });

                    // listFiles returns null on an I/O error or if the path is not a directory;
                    // this is treated the same as having no files.
                    if (fitFiles == null) {
                        fitFiles = new File[0];
                    }

                    JSONObject json;

                    int userCloudId = cloudId.getUserCloudId();

                    if (fitFiles.length == 0) {
                        // With no files left, the state waits while the workout is live. Once the
                        // workout has been gone at least 60,000 ms, for example 61,000 ms, it
                        // sends one last message with no fit array and "completed" state, then
                        // goes to Ready.
                        Long timeSinceWorkoutEndMs = mTimeOfWorkoutEndMs != null ? TimePeriod.upTimeElapsedMs(mTimeOfWorkoutEndMs) : null;
                        if (timeSinceWorkoutEndMs != null) {
                            Log.d(TAG, this, "handleEvent poll no deltas timeSinceWorkoutEndMs=" + timeSinceWorkoutEndMs);
                            if (timeSinceWorkoutEndMs >= 1 * 60 * 1000) {
                                // User finished workout and more than a minute has elapsed since the workout completed
                                json = createPublishJson(userCloudId, null, null, null);
                                if (json != null) {
                                    mStdFayeClient.publish("/livetrack/" + fayeChanel, json);
                                }
                                return setState(new State_1_Ready(), "no workout + no deltas");
                            }
                        }
                        return true;
                    }

                    // Sorting by path puts file names in lexicographic order, so with 14 pending
                    // files the first 10 by name are sent now and the other 4 on a later poll.
                    Arrays.sort(fitFiles);
                    if (fitFiles.length > 10) {
                        Log.w(TAG, this, "handleEvent poll truncating fit delta list", fitFiles.length);
                        fitFiles = Arrays.copyOf(fitFiles, 10);
                    }

                    // Both lookups use this state's workout id, so the payload describes the
                    // workout being published even after it has stopped being live.
                    StdWorkoutLiveState stdWorkoutLiveState = stdWorkoutLiveStateManager.getLiveState(mStdWorkoutId);
                    StdPeriod stdPeriod = stdWorkoutLiveStateManager.getWorkout(mStdWorkoutId);

                    json = createPublishJson(userCloudId, stdWorkoutLiveState, fitFiles, stdPeriod);

                    // Staying in this state without publishing or deleting means the same files
                    // are tried again on the next poll.
                    if (json == null) {
                        Log.e(TAG, this, "handleEvent poll createPublishJson FAILED");
                        return false;
                    }

                    // On a failed publish the files are left in place, so the next session sends
                    // them again.
                    if (!mStdFayeClient.publish("/livetrack/" + fayeChanel, json)) {
                        return setState(new State_1_Ready(), "publish failed");
                    }

                    Log.d(TAG, this, "handleEvent deleting", fitFiles.length, "files");
                    // Files are removed only after a successful publish, so a failure earlier in
                    // the poll never loses deltas.
                    for (File file : fitFiles) {
                        if (mKeepFits) {
                            boolean renamed = file.renameTo(new File(file.getAbsolutePath() + ".keep"));
                            Log.ve(TAG, renamed, this, "handleEvent poll moving", file, ToString.ok(renamed));
                        } else {
                            boolean deleted = file.delete();
                            Log.ve(TAG, deleted, this, "handleEvent poll deleting", file, ToString.ok(deleted));
                        }
                    }

                    return true;
                }

                // These events belong to earlier states; getting one here is logged and otherwise
                // ignored.
                case faye_connected:
                case pre_post_success:
                    return unexpected(event);

                // Sent by the client's own callback in State_3_FayeConnecting; leaving the state
                // releases the client through state_exit.
                case faye_disconnected:
                    return setState(new State_1_Ready(), "faye_disconnected");

                default:
                    // Reached only if a new Event value is added without handling it here.
                    Log.assert_("Unhandled event " + event + "in state" + this);
                    return false;
            }
        }

        @Override
        public String toString() {
            // Name comes from the shared constant table so that logs and the system report use the
            // same text.
            return LiveTrackFayePublisherState.toString(LiveTrackFayePublisherState.FayeConnected);
        }

        @Override
        public int getState() {
            return LiveTrackFayePublisherState.FayeConnected;
        }
    }

    /**
     * Once faye connected :-
     * <ul>
     * <li>If the workout stops then we send final fit delta and goto State_1_Ready
     * <li>If the workout changes then we goto State_1_Ready
     * <li>If the network goes unavailable then we goto State_1_Ready
     * <li>If the publish fails then we goto State_1_Ready
     * <li>If the CloudUser logs out then we goto State_1_Ready
     * </ul>
     */
    private class State_3_FayeConnecting extends State {

        /**
         * Holds the user, workout and session from the pre post until they are handed on to
         * State_4_FayeConnected.
         */
        final CloudUser mCloudUser;
        final StdWorkoutId mStdWorkoutId;
        StdFayeClient mStdFayeClient;
        /**
         * Decides whether state_exit releases the client: true once faye_connected is handled,
         * false for every other way out.
         */
        boolean mStdFayeClientPassedOn = false; // ownership passed to State_4_FayeConnected
        private final CloudLiveTrackSession mCloudLiveTrackSession;

        State_3_FayeConnecting(@NonNull CloudUser cloudUser,
                               @NonNull StdWorkoutId stdWorkoutId,
                               @NonNull CloudLiveTrackSession cloudLiveTrackSession) {
            this.mCloudUser = cloudUser;
            this.mStdWorkoutId = stdWorkoutId;
            this.mCloudLiveTrackSession = cloudLiveTrackSession;

            // The pub/sub server URL follows the server type of the user's cloud id.
            String fayeServerUrl = CloudServerType.getPubSubUrl(cloudUser.getCloudId().getCloudServerType());

            // The client is built in the constructor but does not connect until state_entry calls
            // request().
            mStdFayeClient = new StdFayeClient(fayeServerUrl) {
                @Override
                protected void onConnectionStateChanged(StdFayeClientState state) {
                    Log.d(TAG, this, "<< StdFayeClient onConnectionStateChanged", state);
                    switch (state) {
                        case CONNECTED:
                            // Calls this state object's handleEvent directly, not the manager's
                            // queued handleEvent, so the event reaches this state even if the
                            // manager has already moved on.
                            State_3_FayeConnecting.this.handleEvent(Event.faye_connected);
                            break;

                        case DISCONNECTED:
                            State_3_FayeConnecting.this.handleEvent(Event.faye_disconnected);
                            break;

                        default:
                            break;
                    }
                }
            };
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
                case state_entry:
                    // Starts the connection; the result arrives later as faye_connected or
                    // faye_disconnected from the client callback.
                    mStdFayeClient.request();  // request the faye connection
                    return true;

                case state_exit:
                    // Releases a client that never connected, for example after a disconnect.
                    if (!mStdFayeClientPassedOn) {
                        mStdFayeClient.release();
                    }
                    return true;

                case pre_post_success:
                case workout_changed:
                case poll:
                    // Polls have nothing to do while connecting; timeouts are left to the client's
                    // own disconnect callback.
                    return ignore(event);

                case selected_route_changed: {
                    // Unlike State_2_SendingPrePost, the session already exists here, so the route
                    // change is sent to the server at once.
                    Object newCloudRouteId = args[0];
                    mCloudLiveTrackSession.setCloudRouteId((int) newCloudRouteId);
                    mCloudLiveTrackSession.sendPut(null);
                    return true;
                }

                case faye_connected: {
                    // Set before the token check, so state_exit does not release the client on
                    // either path out of this case.
                    mStdFayeClientPassedOn = true;

                    String fayeChanel = mCloudUser.getLiveTrackToken();
                    if (fayeChanel == null) {
                        return setState(new State_1_Ready(), "no liveTrackToken");
                    }

                    // Subscribes before switching state, so State_4_FayeConnected publishes on a
                    // channel that is already subscribed.
                    mStdFayeClient.subscribeChannel("/livetrack/" + fayeChanel);
                    return setState(new State_4_FayeConnected(mStdFayeClient, mStdWorkoutId, mCloudUser, mCloudLiveTrackSession), "faye_connected");
                }

                case faye_disconnected:
                    return setState(new State_1_Ready(), "faye_disconnected");

                default:
                    Log.assert_("Unhandled event " + event + "in state" + this);
                    return false;
            }
        }

        @Override
        public String toString() {
            return LiveTrackFayePublisherState.toString(LiveTrackFayePublisherState.FayeConnecting);
        }

        @Override
        public int getState() {
            return LiveTrackFayePublisherState.FayeConnecting;
        }
    }

    /**
     * While the 'Live Track Pre Post' is in flight :-
     * <ul>
     * <li>If the 'Live Track Pre Post' succeeds we goto State_3_FayeConnecting
     * <li>If it has not succeeded after 20 seconds we send it again
     * </ul>
     */
    private class State_2_SendingPrePost extends State {

        /**
         * Waits for the cloud callback from checkGoToSendingPrePost, which arrives as
         * pre_post_success with the new session.
         */
        final StdWorkoutId mStdWorkoutId;
        final CloudUser mCloudUser;

        /**
         * A route change that arrives before the session exists is kept here and applied once
         * pre_post_success supplies the session.
         */
        boolean mNewCloudRouteIdSet = false;
        int mNewCloudRouteId = -1;

        State_2_SendingPrePost(@NonNull CloudUser cloudUser, @NonNull StdWorkoutId stdWorkoutId) {
            this.mStdWorkoutId = stdWorkoutId;
            this.mCloudUser = cloudUser;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
                case state_entry:
                case state_exit:
                case workout_changed:
                    return ignore(event);

                case selected_route_changed: {
                    mNewCloudRouteIdSet = true;
                    mNewCloudRouteId = (int) args[0];
                    return true;
                }

                case poll: {
                    // stateTimeSec counts polls since this state was built; at 21 the pre post is
                    // sent again, and checkGoToSendingPrePost builds a new State_2 whose counter
                    // starts at 0 again.
                    if (stateTimeSec > 20) {
                        Log.w(TAG, this, "handleEvent TIMEOUT");
                        return checkGoToSendingPrePost("timeout");
                    } else if (stateTimeSec % 5 == 0) {
                        Log.d(TAG, this, "handleEvent still waiting");
                        return true;
                    }
                    return true;
                }

                case pre_post_success: {
                    // Storing this workout's key makes any later pre post for the same workout a
                    // PUT instead of a POST.
                    mPrefs.putString("stdWorkoutId", workoutKey(mStdWorkoutId));
                    // args[0] is the session passed by the callback built in
                    // checkGoToSendingPrePost.
                    CloudLiveTrackSession cloudLiveTrackSession = (CloudLiveTrackSession) args[0];

                    // Only the last route change seen while waiting is applied, because each one
                    // overwrites mNewCloudRouteId.
                    if (mNewCloudRouteIdSet) {
                        cloudLiveTrackSession.setCloudRouteId(mNewCloudRouteId);
                        cloudLiveTrackSession.sendPut(null);
                    }
                    // The session is handed on so that route changes in later states can update
                    // it.
                    return setState(new State_3_FayeConnecting(mCloudUser, mStdWorkoutId, cloudLiveTrackSession), "pre_post_success");
                }

                case faye_connected:
                case faye_disconnected:
                    return unexpected(event);

                default:
                    Log.assert_("Unhandled event " + event + "in state" + this);
                    return false;
            }
        }

        @Override
        public String toString() {
            return LiveTrackFayePublisherState.toString(LiveTrackFayePublisherState.SendingPrePost);
        }

        @Override
        public int getState() {
            return LiveTrackFayePublisherState.SendingPrePost;
        }
    }

    /**
     * Idle state: checks whether a pre post can be sent when the workout changes
     * and every 20 polls.
     */
    private class State_1_Ready extends State {

        /**
         * A new instance is made on every transition to Ready, so its poll counter always restarts
         * at 0.
         */
        State_1_Ready() {}

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
                case state_entry:
                case state_exit:
                case selected_route_changed:
                    return ignore(event);

                case workout_changed:
                    // A change in the live workout triggers an immediate attempt instead of
                    // waiting for the next multiple of 20 polls.
                    return checkGoToSendingPrePost("workout_changed");


                case poll: {
                    // stateTimeSec is incremented before the poll is queued, so checks happen on
                    // polls 20, 40, 60 and so on after entering Ready.
                    if (stateTimeSec % 20 == 0) {
                        return checkGoToSendingPrePost("poll");
                    }
                    return true;
                }

                case pre_post_success:
                case faye_connected:
                case faye_disconnected:
                    return unexpected(event);

                default:
                    Log.assert_("Unhandled event " + event + "in state" + this);
                    return false;
            }
        }

        @Override
        public String toString() {
            return LiveTrackFayePublisherState.toString(LiveTrackFayePublisherState.Ready);
        }

        @Override
        public int getState() {
            return LiveTrackFayePublisherState.Ready;
        }
    }

    /**
     * Plain int constants, restricted by the IntDef below, so states can be stored in analytics
     * events and compared cheaply.
     */
    public static class LiveTrackFayePublisherState {
        public static final int Ready = 0;
        public static final int SendingPrePost = 1;
        public static final int FayeConnecting = 2;
        public static final int FayeConnected = 3;

        @SuppressWarnings({"all"})
        static @NonNull String toString(@LiveTrackFayePublisherStateEnum int state) {
            switch (state) {
                case Ready:
                    return "Ready";
                case SendingPrePost:
                    return "SendingPrePost";
                case FayeConnecting:
                    return "FayeConnecting";
                case FayeConnected:
                    return "FayeConnected";
                default:
                    Log.assert_(state);
                    return "";
            }
        }

        /**
         * SOURCE retention means the annotation only guides lint checks and is not present at
         * runtime.
         */
        @IntDef({
                LiveTrackFayePublisherState.Ready,
                LiveTrackFayePublisherState.SendingPrePost,
                LiveTrackFayePublisherState.FayeConnecting,
                LiveTrackFayePublisherState.FayeConnected
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface LiveTrackFayePublisherStateEnum {}
    }

    /**
     * Holds "stdWorkoutId", the last workout whose pre post succeeded, and
     * "stdWorkoutId-BatteryCheck", the last workout whose battery optimisation was checked.
     */
    private final Prefs mPrefs;

    /**
     * Every queued event runs on this one thread, in the order it was posted; it runs only between
     * onStart and onStop.
     */
    private final HandlerThreadPoster mHandlerThreadPoster =
            new HandlerThreadPoster(TAG);

    /**
     * state_entry and state_exit are sent only by setState; the others come from onPoll,
     * listeners, the cloud callback or the Faye client.
     */
    private enum Event {
        poll,
        workout_changed,
        state_exit,
        state_entry,
        pre_post_success,
        faye_connected,
        faye_disconnected,
        selected_route_changed,
    }

    /**
     * Static, so it holds no manager reference; the concrete states are inner classes that reach
     * the manager's fields and methods.
     */
    private abstract static class State {

        /**
         * Counts onPoll calls since this object was created, not real seconds; onPoll increments
         * it.
         */
        long stateTimeSec = 0;

        public abstract @LiveTrackFayePublisherState.LiveTrackFayePublisherStateEnum
        int getState();

        abstract boolean handleEvent(@NonNull Event event, @NonNull Object... args);

        @NonNull
        @Override
        abstract public String toString();

        /**
         * Returns false to record that the event did not fit the state; the manager's handleEvent
         * discards this value.
         */
        boolean unexpected(@NonNull Event event) {
            Log.i(TAG, this, "handleEvent unexpected", event);
            return false;
        }

        /**
         * Returns true because the event is expected in this state and needs no action.
         */
        boolean ignore(@NonNull Event event) {
            Log.d(TAG, this, "handleEvent ignore", event);
            return true;
        }
    }

    /**
     * The state, the battery flag and the analytics event are read and written only while holding
     * this object.
     */
    private class MustLock {
        /**
         * The machine starts in Ready, so nothing happens until a workout change or the twentieth
         * poll.
         */
        State state = new State_1_Ready();
        /**
         * Set to true when the battery check passes; it is never reset to false in this class.
         */
        boolean batteryOptimizationExcluded;

        /**
         * Non-null from entry into FayeConnected until onNotLive tracks it.
         */
        StdAnalyticsEvent_LiveTrackFayePublisher analyticsEvent;
    }

    private final MustLock mustLock = new MustLock();

    public StdLiveTrackPubSubManager(@NonNull Context context) {
        super(context);
        // Prefs are keyed by TAG, so the stored workout keys survive restarts of the manager.
        mPrefs = new Prefs(context, TAG);
    }

    @Override
    public void onPoll(long poll10SecsAgo) {
        synchronized (mustLock) {
            // The counter is incremented here under the lock, before the poll event is queued, so
            // the queued handler sees the new count.
            mustLock.state.stateTimeSec++;

            // The analytics tick fires only when poll10SecsAgo is a multiple of 10 and an event is
            // open.
            if (poll10SecsAgo % 10 == 0 && mustLock.analyticsEvent != null) {
                mustLock.analyticsEvent.onPoll10Sec();
            }
        }

        // Queued rather than handled inline, so state logic always runs on the handler thread.
        handleEvent(Event.poll);
    }

    @Override
    protected void getSystemInfoReport(@NonNull StringBuilder sb) {
        sb.append("\n");
        sb.append("= StdLiveTrackPubSubManager =").append("\n");
        String s;
        synchronized (mustLock) {
            // The lock is held only while reading the state name, not while building the report.
            s = mustLock.state.toString();
        }
        sb.append("State: ").append(s).append("\n");
    }

    //
    // Start / Stop
    //

    @Override
    protected void onStart() {
        Log.d(TAG, this, "onStart");

        Context context = getContext();

        // Listeners are registered before the handler thread starts; events that arrive in between
        // are posted to the poster before its start.
        mStdWorkoutLiveStateManagerListener.start(context);
        mStdLiveTrackRoutesPublisherListener.start(context);

        mStdRouteManagerListener.start(context);

        mHandlerThreadPoster.start();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, this, "onStop");

        mStdWorkoutLiveStateManagerListener.stop();
        mStdLiveTrackRoutesPublisherListener.stop();

        mStdRouteManagerListener.stop();

        // The poster stops after the listeners, so no new events are queued once it has stopped.
        mHandlerThreadPoster.stop();
    }

    //
    // Methods
    //

    private final StdRouteManager.Listener mStdRouteManagerListener = new StdRouteManager.Listener() {

        // Reacts only when the selection is cleared; a newly selected route is reported later
        // through mStdLiveTrackRoutesPublisherListener once its cloud id is known.
        @Override
        protected void onSelectedRouteChanged() {
            StdRouteManager stdRouteManager = StdRouteManager.get();

            CruxRouteId selectedRouteId = stdRouteManager.getSelectedRouteId();

            if (selectedRouteId == null) {
                Log.d(TAG, LiveTrackFayePublisherState.toString(getState()), "<< StdRouteManager onSelectedRouteChanged route unselected");
                // -1 is the same cloud route id that checkGoToSendingPrePost uses when no route is
                // selected.
                handleEvent(Event.selected_route_changed, -1);
            }
        }
    };

    /**
     * Receives the cloud id of a newly selected route once it exists in the cloud.
     */
    private final StdLiveTrackRoutesPublisher.Listener mStdLiveTrackRoutesPublisherListener = new StdLiveTrackRoutesPublisher.Listener() {

        @Override
        protected void onSelectedRouteChangedAndExistsInCloud(@Nullable CruxRouteId selectedRouteId,
                                                              int cloudRouteId) {
            Log.d(TAG, LiveTrackFayePublisherState.toString(getState()), "<< StdLiveTrackRoutesPublisher onSelectedRouteChangedAndExistsInCloud", selectedRouteId, cloudRouteId);

            CruxRouteId currentlySelectedRouteId = StdRouteManager.get().getSelectedRouteId();

            // Drops the callback if the user has picked another route in the meantime, so a stale
            // cloud id is never sent.
            if (!selectedRouteId.equals(currentlySelectedRouteId)) {
                Log.d(TAG, LiveTrackFayePublisherState.toString(getState()), "onSelectedRouteChangedAndExistsInCloud not currently selected - ignore");
                return;
            }

            handleEvent(Event.selected_route_changed, cloudRouteId);
        }
    };

    /**
     * Sends the live track pre post if possible, otherwise goes to State_1_Ready.
     *
     * @return always true
     */
    private boolean checkGoToSendingPrePost(@NonNull String reason) {
        // The log tag includes the current state name, because this method is called from both
        // Ready and SendingPrePost.
        String tag = TAG + "-" + LiveTrackFayePublisherState.toString(getState());

        Log.d(tag, "checkGoToSendingPrePost", reason);

        // The checks run in order and each failure goes to Ready; a later poll or workout change
        // will try again.
        if (!StdCfgManager.get().isUserLiveTrackEnabled()) {
            return setState(new State_1_Ready(), "cannot send pre post - live track not enabled");
        }

        if (!NetworkChecker.isNetworkAvailable(getContext())) {
            return setState(new State_1_Ready(), "cannot send pre post - no network");
        }

        StdWorkoutId stdWorkoutId = getStdWorkoutId(StdWorkoutLiveStateManager.get());
        if (stdWorkoutId == null) {
            return setState(new State_1_Ready(), "cannot send pre post - no workout");
        }

        CloudUser cloudUser = CloudUser.getCurrent();
        if (cloudUser == null) {
            return setState(new State_1_Ready(), "cannot send pre post - no cloud user");
        }

        if (cloudUser.getLiveTrackToken() == null) {
            return setState(new State_1_Ready(), "no liveTrackToken");
        }

        // The battery check runs once per workout key. The key is stored before the result is
        // known, so a second call for the same workout skips this block and goes on to the pre
        // post.
        if (!mPrefs.getString("stdWorkoutId-BatteryCheck", "").equals(workoutKey(stdWorkoutId))) {
            mPrefs.putString("stdWorkoutId-BatteryCheck", workoutKey(stdWorkoutId));

            Context context = getContext();

            boolean dozePermissions = StdPermissionChecker.hasDozePermissions(context);
            StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_LiveTrack(dozePermissions));

            Log.ve(tag, dozePermissions, LiveTrackFayePublisherState.toString(getState()), "checkGoToSendingPrePost BatteryOptimizationExcluded=", dozePermissions);

            if (!dozePermissions) {
                // Notifies Listener subclasses with the workout's app token, so the user can be
                // told why live tracking did not start.
                Listener.notifyLiveTrackIssue(context, stdWorkoutId.getAppToken());
                StdAnalyticsManager.trackErrorNoStacktrace("LiveTrack - Battery Optimization NOT Excluded", null);
                return setState(new State_1_Ready(), "battery optimisation is NOT excluded");
            } else {
                synchronized (mustLock) {
                    // Copied onto the analytics event when State_4_FayeConnected creates it.
                    mustLock.batteryOptimizationExcluded = true;
                }
            }
        }


        // -1 is sent when no route is selected or the selected route has no cloud record.
        int cloudRouteId = -1;
        StdRouteManager stdRouteManager = StdRouteManager.get();

        CruxRouteId selectedRouteId = stdRouteManager.getSelectedRouteId();
        Log.d(tag, "checkGoToSendingPrePost selectedRoute=" + selectedRouteId);
        if (selectedRouteId != null) {
            CloudRouteDao cloudRouteDao = CloudRouteDao.query(selectedRouteId);
            if (cloudRouteDao == null) {
                Log.d(TAG, "checkGoToSendingPrePost route not found");
            } else {
                cloudRouteId = cloudRouteDao.getCloudRouteId();
                Log.d(TAG, "checkGoToSendingPrePost route found", cloudRouteDao, "cloudRouteId=" + cloudRouteId);
            }
        }

        // Runs when the cloud request completes. It posts pre_post_success only on success with a
        // non-null session; a failure is just logged, and State_2's timeout sends again.
        CloudObject.CloudObjectCallback<CloudLiveTrackSession> cloudLiveTrackSessionCloudObjectCallback = new CloudObject.CloudObjectCallback<CloudLiveTrackSession>() {

            @Override
            public void onComplete(@NonNull NetResult netResult, @Nullable CloudLiveTrackSession cloudLiveTrackSession) {
                // A successful result that carries no session counts as a failure.
                boolean success = netResult.success() && cloudLiveTrackSession != null;

                Log.ve(tag, success, "<< CloudLiveTrackSession onPreComplete in checkGoToSendingPrePost", netResult);
                if (!success) {
                    return;
                }

                if (netResult.success()) {
                    // Queued through the manager's handleEvent, so it runs after this method's
                    // setState to State_2 has taken effect.
                    handleEvent(Event.pre_post_success, cloudLiveTrackSession);
                }
            }
        };

        // A fresh session object is created on each attempt, carrying the user's cloud id and the
        // route id worked out above.
        CloudLiveTrackSession cloudLiveTrackSession = CloudLiveTrackSession.create(cloudUser.getCloudId(), cloudRouteId);
        // A PUT updates the session that an earlier successful pre post created for the same
        // workout, for example after a reconnect; a workout not yet stored gets a POST.
        if (mPrefs.getString("stdWorkoutId", "").equals(workoutKey(stdWorkoutId))) {
            Log.d(tag, ">> CloudLiveTrackSession sendPut in checkGoToSendingPrePost");
            cloudLiveTrackSession.sendPut(cloudLiveTrackSessionCloudObjectCallback);
        } else {
            Log.d(tag, ">> CloudLiveTrackSession sendPost in checkGoToSendingPrePost");
            cloudLiveTrackSession.sendPost(cloudLiveTrackSessionCloudObjectCallback);
        }
        // The request is already in flight; State_2 waits for its callback and sends again after
        // 20 polls.
        return setState(new State_2_SendingPrePost(cloudUser, stdWorkoutId), "pre post sent");
    }

    /**
     * Turns every live workout change into workout_changed; each state decides whether it matters.
     */
    private final StdWorkoutLiveStateManager.Listener mStdWorkoutLiveStateManagerListener = new StdWorkoutLiveStateManager.Listener() {

        @Override
        protected void onLiveWorkoutStateChanged(@NonNull StdWorkoutId stdWorkoutId,
                                                 @NonNull StdWorkoutLiveState stdWorkoutLiveState,
                                                 @NonNull StdWorkoutLiveSource subscription) {
            Log.d(TAG, LiveTrackFayePublisherState.toString(getState()), "<< StdWorkoutLiveStateManager onLiveWorkoutStateChanged", stdWorkoutId, subscription, subscription);
            // FayeConnected ignores this and detects workout changes on its own poll, so
            // publishing is not cut short.
            handleEvent(Event.workout_changed);
        }

        @Override
        protected void onNotLive(@NonNull StdWorkoutId stdWorkoutId) {
            Log.d(TAG, LiveTrackFayePublisherState.toString(getState()), "<< StdWorkoutLiveStateManager onNotLive", stdWorkoutId);
            // The analytics event is tracked and cleared when the workout stops being live,
            // closing the event that FayeConnected opened.
            handleEvent(Event.workout_changed);

            synchronized (mustLock) {
                if (mustLock.analyticsEvent != null) {
                    StdAnalyticsManager.trackEvent(mustLock.analyticsEvent);
                    mustLock.analyticsEvent = null;
                }
            }
        }
    };

    /**
     * Used by listeners on other threads to log the current state, so it reads it under the lock.
     */
    private int getState() {
        synchronized (mustLock) {
            return mustLock.state.getState();
        }
    }

    /**
     * Always returns true; the state's own result is discarded. Arguments go to the handler thread
     * unchanged and are read there, for example as args[0].
     */
    private boolean handleEvent(@NonNull final Event event, @NonNull final Object... args) {
        mHandlerThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mustLock) {
                    mustLock.state.handleEvent(event, args);
                }
            }
        });
        return true;
    }

    /**
     * Runs under the lock on the calling thread. It returns true so that handlers can end with
     * return setState(...).
     */
    private boolean setState(@NonNull State state, @NonNull String reason) {
        synchronized (mustLock) {
            Log.d(TAG, "setState", mustLock.state, "to", state, "because '" + reason + "'");

            // Send an exit event to the old state
            mustLock.state.handleEvent(Event.state_exit);
            // Exit runs first so the old state can release what it owns, such as a Faye client,
            // before the new state's entry acquires anything.
            mustLock.state = state;

            // Send an entry event to the new state
            mustLock.state.handleEvent(Event.state_entry);

            // Keeps an open analytics event in step with every transition, including the drop to
            // Ready.
            if (mustLock.analyticsEvent != null) {
                mustLock.analyticsEvent.setState(state.getState());
            }

            return true;
        }
    }

    /**
     * Builds the message published on the live track channel. If an exception is thrown part-way,
     * it returns the keys added so far, and it returns null only if the object itself cannot be
     * built.
     */
    static JSONObject createPublishJson(int userCloudId, @Nullable StdWorkoutLiveState stdWorkoutLiveState, @Nullable File[] files, @Nullable StdPeriod stdPeriod) {

        JSONObject json = null;

        try {
            json = new JSONObject();

            // A null array leaves out the "fit" key entirely; an array whose files all fail to
            // read gives an empty array.
            if (files != null) {
                JSONArray jsonArray = new JSONArray();
                int totalOrig = 0;
                int totalCompressed = 0;
                for (File file : files) {
                    byte[] bytes = FileHelper.readBytes(file);
                    // An unreadable file is skipped, so the array can hold fewer entries than
                    // files were passed.
                    if (bytes == null) {
                        Log.e(TAG, "createPublishJson readBytes FAILED", file);
                        continue;
                    }

                    totalOrig += bytes.length;
                    // Each file is gzip-compressed on its own and then Base64-encoded without line
                    // breaks, giving one JSON string per file.
                    bytes = GZipHelper.compress(bytes);
                    totalCompressed += bytes.length;
                    jsonArray.put(Base64.encodeToString(bytes, Base64.NO_WRAP));
                }

                Log.d(TAG, "createPublishJson FIT compressed from", totalOrig, "to", totalCompressed);

                json.put("fit", jsonArray);
            }

            // user_id is always present, even in the final message sent after the workout ends.
            json.put("user_id", userCloudId);

            if (stdPeriod != null) {
                int cruxWorkoutType = stdPeriod.getCruxWorkoutType();
                json.put("workout_type", cruxWorkoutType);

                // Location is added only for outdoor workout types and only when both latitude and
                // longitude are known.
                if (CruxWorkoutType.isOutdoor(cruxWorkoutType)) {
                    Double lat = stdPeriod.getValue(CruxDataType.LAT);
                    Double lon = stdPeriod.getValue(CruxDataType.LON);
                    Log.d(TAG, "createPublishJson location", lat, lon);
                    if (lat != null && lon != null) {
                        json.put("lat", lat);
                        json.put("lon", lon);
                    }
                }
            }

            if (stdWorkoutLiveState != null) {
                // LIVE, LIVE_ACTIVE and UNKNOWN map to "in_progress" and LIVE_PAUSED maps to
                // "paused". Any other value leaves out workout_state, and only a null state gives
                // "completed".
                switch (stdWorkoutLiveState) {
                    case LIVE:
                    case LIVE_ACTIVE:
                    case UNKNOWN:
                        json.put("workout_state", "in_progress");
                        break;

                    case LIVE_PAUSED:
                        json.put("workout_state", "paused");
                        break;

                    default:
                        break;
                }
            } else {
                // For example, createPublishJson(id, null, null, null) gives {"user_id": id,
                // "workout_state": "completed"}.
                json.put("workout_state", "completed");
            }
        } catch (Exception e) {
            // Logged and swallowed, so callers only see a partial or null result.
            Log.e(TAG, "createPublishJson Exception", e);
            e.printStackTrace();
        }

        return json;
    }

    /**
     * @return the current 'live' StdWorkoutId (LOCAL preferred, else ELEMNT)
     */
    private static @Nullable StdWorkoutId getStdWorkoutId(@NonNull StdWorkoutLiveStateManager stdWorkoutLiveStateManager) {
        // When both sources report a live workout, the LOCAL one wins.
        StdWorkoutId swid = stdWorkoutLiveStateManager.getLiveStdWorkoutId(StdWorkoutLiveSource.LOCAL);
        if (swid != null) {
            return swid;
        }
        return stdWorkoutLiveStateManager.getLiveStdWorkoutId(StdWorkoutLiveSource.ELEMNT);
    }

    /**
     * Joined with ":", unlike the "-" used for FIT file names; it is used only as a Prefs value,
     * to tell workouts apart.
     */
    private static String workoutKey(StdWorkoutId stdWorkoutId) {
        return stdWorkoutId.getAppToken() + ":" + stdWorkoutId.getWorkoutNum();
    }

    //
    // TAG
    //

    @NonNull
    @Override
    protected String TAG() {
        // Returns the same TAG that names the Prefs store and the handler thread.
        return TAG;
    }

}
