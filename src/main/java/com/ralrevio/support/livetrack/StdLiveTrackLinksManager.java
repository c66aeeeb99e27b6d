/*
 * Keeps an in-memory list of the signed-in account's live-track links in step with the cloud, and
 * sends an automatic share email with a link when a workout goes live. Fetch replaces the whole
 * list, while create and delete add or remove a single entry in their pre-complete callbacks; all
 * of this happens under the linksLock monitor. Listeners drive the work: a cloud-id change clears
 * and refetches, a network connection retries a fetch that was deferred while offline, and a LOCAL
 * or ELEMNT workout going live starts an auto-post check. An auto-post that cannot proceed yet is
 * parked as a pending workout id, which onPoll retries. The last workout number posted for each
 * app token is kept in prefs so the same workout is not posted twice.
 */
package com.ralrevio.support.livetrack;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.intents.NetworkIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.R;
import com.ralrevio.support.analytics.StdAnalyticsEvent_LiveTrack;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudLiveTrackLink;
import com.ralrevio.support.cloud.CloudObject;
import com.ralrevio.support.cloud.StdCloudIdManager;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.managers.StdPermissionChecker;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;

import java.util.Objects;
import java.util.Set;

/**
 * Retrieved through get() from StdApp. Listeners run only between onStart and onStop.
 */
public class StdLiveTrackLinksManager extends StdManager {

    private static final String TAG = "StdLiveTrackLinksManager";

    /**
     * Called when the shareUrl is ready (or has failed)
     */
    public interface ShareUrlCallback {

        /**
         * @param url will be null if the shareUrl could not be checked/created
         */
        void onComplete(NetResult result, @Nullable String url);

    }

    /**
     * Groups all mutable state that must be read or written while synchronized on linksLock.
     */
    private static class MustLock {
        final Array<CloudLiveTrackLink> links = new Array<>();
        /**
         * Set when an auto-post is deferred and consumed by checkSendPendingAutoPosts on the next
         * poll. Only one id is held, so a newer deferral overwrites an older one. It is cleared
         * when a workout turns out not to need a post, and on stop.
         */
        @Nullable StdWorkoutId pendingStdWorkoutId;
    }

    private final MustLock linksLock = new MustLock();

    /**
     * Prefs store named by TAG, holding the last workout number posted for each app token.
     */
    private final Prefs mPrefs;

    private final StdWorkoutLiveStateManager.Listener mStdWorkoutLiveStateManagerListener = new StdWorkoutLiveStateManager.Listener() {
        @Override
        protected void onLiveWorkoutStateChanged(@NonNull StdWorkoutId stdWorkoutId, @NonNull StdWorkoutLiveStateManager.StdWorkoutLiveState state,
                                                 @NonNull StdWorkoutLiveStateManager.StdWorkoutLiveSource source) {
            Log.i(TAG, "<< StdWorkoutLiveStateManager onLiveWorkoutStateChanged", stdWorkoutId, state, source);

            // Other sources fall through the switch and do nothing. For LOCAL and ELEMNT, only a
            // transition into a live state triggers a check.
            switch (source) {
                case LOCAL:
                case ELEMNT:
                    if (state.isLive()) {
                        checkSendAutoPosts(stdWorkoutId);
                    }
                    break;
            }
        }
    };

    private final NetworkIntentListener mNetworkIntentListener = new NetworkIntentListener() {
        @Override
        protected void onNetworkConnected() {
            Log.v(TAG, "<< NetworkIntentListener onNetworkConnected");
            // Retries a fetch that fetchLinks deferred because no network was available. That
            // fetch stops this listener again once it runs online.
            fetchLinks(null);
        }
    };

    private final StdCloudIdManager.Listener mStdCloudManagerListener = new StdCloudIdManager.Listener() {
        @Override
        protected void onCloudIdChanged(boolean isNewCloudId) {
            // Cleared before refetching so links of the previous account are not returned by
            // getLinks or getShareUrl. If the new cloud id is null or the device is offline, the
            // list stays empty until a later fetch succeeds.
            synchronized (linksLock) {
                linksLock.links.clear();
            }
            fetchLinks(null);
        }
    };

    public StdLiveTrackLinksManager(Context context) {
        super(context);
        mPrefs = new Prefs(context, TAG);
    }

    /**
     * Called to get a url for the provided expiryTime.
     * <p>
     * Resulting url is taken from the known links, or a new link is created if necessary.
     * <p>
     * Note - must be connected to network.
     * <p>
     * Note - this is a convenience method.
     * <p>
     * If the url is already known, this cb is called immediately
     * Otherwise a new link is created.
     */
    public void checkCreateShareUrl(@NonNull final TimeInstant expiryTime, @NonNull final ShareUrlCallback callback) {
        // Fast path: a cached link with exactly this expiry answers synchronously on the caller's
        // thread, with no network call.
        String shareUrl = getShareUrl(expiryTime);
        if (shareUrl != null) {
            callback.onComplete(NetResult.SUCCESS, shareUrl);
            return;
        }

        Log.v(TAG, ">> createLink in checkCreateShareUrl");

        createLink(expiryTime, new NetResult.NetResultCallback() {
            @Override
            public void onComplete(@NonNull NetResult result) {
                if (!result.success()) {
                    Log.e(TAG, "<< createLink onComplete in checkCreateShareUrl", result);
                    callback.onComplete(result, null);
                } else {
                    Log.v(TAG, "<< createLink onComplete in checkCreateShareUrl", result);
                    // The lookup finds the new link only if createLink's onPreComplete has already
                    // stored it and the server link's expiry equals expiryTime exactly. Otherwise
                    // the success is reported as INVALID_JSON with a null url.
                    String url = getShareUrl(expiryTime);
                    if (url == null) {
                        Log.e(TAG, "checkCreateShareUrl unexpected null url");
                        callback.onComplete(NetResult.INVALID_JSON, null);
                    } else {
                        callback.onComplete(NetResult.SUCCESS, url);
                    }
                }
            }
        });
    }

    /**
     * Called to create a new link. Request is sent to server.
     * <p>
     * Note - must be connected to network.
     * <p>
     * Note - this is a convenience method.
     */
    public void createLink(@NonNull TimeInstant expiresAt, @NonNull final NetResult.NetResultCallback callback) {
        Context context = getContext();

        // The network is checked before login here, while fetchLinks checks in the opposite order.
        // Each early exit calls onPreComplete and then onComplete with the same result, mirroring
        // the cloud callback pair.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            Log.i(TAG, "createLink no network");
            callback.onPreComplete(NetResult.NETWORK_UNAVAILABLE);
            callback.onComplete(NetResult.NETWORK_UNAVAILABLE);
            return;
        }

        CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.i(TAG, "createLink no cloudId");
            callback.onPreComplete(NetResult.NOT_LOGGED_IN);
            callback.onComplete(NetResult.NOT_LOGGED_IN);
            return;
        }

        Log.v(TAG, ">> CloudLiveTrackLink sendCreate in createLink");
        CloudLiveTrackLink.sendCreate(cloudId, expiresAt, new CloudObject.CloudObjectCallback<CloudLiveTrackLink>() {
            @Override
            public void onComplete(@NonNull NetResult result, @Nullable CloudLiveTrackLink cloudLiveTrackLink) {
                Log.ve(TAG, result.success(), "<< CloudLiveTrackLink sendCreate onComplete in createLink", result);
                callback.onComplete(result);
            }

            @Override
            public void onPreComplete(@NonNull NetResult result, @Nullable CloudLiveTrackLink cloudLiveTrackLink) {
                Log.ve(TAG, result.success(), "<< CloudLiveTrackLink sendCreate onPreComplete in createLink", result);
                // Only a successful create that returns a link object is cached. It is appended
                // without checking for duplicates; a later fetch replaces the whole list.
                if (result.success() && cloudLiveTrackLink != null) {
                    synchronized (linksLock) {
                        linksLock.links.add(cloudLiveTrackLink);
                    }
                }
                callback.onPreComplete(result);
            }
        });
    }

    /**
     * Called to delete a link.
     * <p>
     * A delete request is sent to the server; on success the link is removed from the known links.
     * <p>
     * Note - must be connected to network.
     * <p>
     * Note - this is a convenience method.
     */
    public void deleteLink(@NonNull final CloudLiveTrackLink liveTrackLink, @NonNull final NetResult.NetResultCallback callback) {
        Log.v(TAG, ">> CloudLiveTrackLink delete in deleteLink");
        liveTrackLink.sendDelete(new NetResult.NetResultCallback() {
            @Override
            public void onComplete(@NonNull NetResult result) {
                Log.ve(TAG, result.success(), "<< CloudLiveTrackLink delete onPreComplete in deleteLink", result);
                callback.onComplete(result);
            }

            @Override
            public void onPreComplete(@NonNull NetResult result) {
                Log.ve(TAG, result.success(), "<< CloudLiveTrackLink delete onPreComplete in deleteLink", result);
                // The cache changes only when the server reports success, so a failed delete
                // leaves the link visible through getLinks.
                if (result.success()) {
                    synchronized (linksLock) {
                        linksLock.links.remove(liveTrackLink);
                    }
                }
                callback.onPreComplete(result);
            }
        });
    }

    /**
     * Fetches the latest links list from the cloud. If no network is available, the fetch is
     * retried once the network is connected.
     *
     * @param callback if non-null will be called on completion
     */
    public void fetchLinks(@Nullable final NetResult.NetResultCallback callback) {
        Context context = getContext();

        // Unlike createLink, the login check comes first, so a signed-out user never registers the
        // network listener.
        CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG, "fetchLinks no cloudId");

            if (callback != null) {
                callback.onPreComplete(NetResult.NOT_LOGGED_IN);
                callback.onComplete(NetResult.NOT_LOGGED_IN);
            }
            return;
        }

        // When offline, the caller receives NETWORK_UNAVAILABLE immediately. The network listener
        // is then registered so the fetch is retried with a null callback, and the caller is not
        // notified of that retry.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            Log.v(TAG, "fetchLinks no network");

            if (callback != null) {
                callback.onPreComplete(NetResult.NETWORK_UNAVAILABLE);
                callback.onComplete(NetResult.NETWORK_UNAVAILABLE);
            }
            mNetworkIntentListener.start(context);
            return;
        }

        // The fetch is going ahead now, so any pending network-triggered retry is cancelled.
        mNetworkIntentListener.stop();

        Log.v(TAG, ">> CloudLiveTrackLinks fetch in fetchLinks");
        CloudLiveTrackLink.sendGetAll(cloudId, new CloudObject.CloudObjectsCallback<CloudLiveTrackLink>() {
            @Override
            public void onComplete(@NonNull NetResult result, @Nullable Array<CloudLiveTrackLink> cloudLiveTrackLinks) {
                Log.ve(TAG, result.success(), "<< CloudLiveTrackLinks fetch onComplete in fetchLinks", result);
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onPreComplete(@NonNull NetResult result, @Nullable Array<CloudLiveTrackLink> cloudLiveTrackLinks) {
                boolean success = result.success();
                Log.ve(TAG, success, "<< CloudLiveTrackLinks fetch onPreComplete in fetchLinks", result);
                // The clear and addAll run under one lock, so readers never see an empty or
                // partial list in between. A failed fetch keeps the old list.
                if (success) {
                    synchronized (linksLock) {
                        linksLock.links.clear();
                        linksLock.links.addAll(cloudLiveTrackLinks);
                    }
                }
                if (callback != null) {
                    callback.onPreComplete(result);
                }
            }
        });
    }

    @NonNull
    public ReadOnlyArray<CloudLiveTrackLink> getLinks() {
        synchronized (linksLock) {
            // The view is built while holding the lock, so it is taken from a consistent state of
            // the list.
            return new ReadOnlyArray<>(linksLock.links);
        }
    }

    @Override
    public void onAllStarted() {
        super.onAllStarted();
        // Initial population of the cache once every manager has started.
        fetchLinks(null);
    }

    @Override
    public void onPoll(long timeMs) {
        super.onPoll(timeMs);
        // Each poll retries at most one deferred auto-post.
        checkSendPendingAutoPosts();
    }

    // Protected //

    /**
     * @param expiresAt the time when this share url link should expire.
     */
    @Nullable
    protected CloudLiveTrackLink getLink(TimeInstant expiresAt) {
        // Linear scan that returns the first link whose expiry equals expiresAt. Objects.equals
        // also lets a null argument match a link with a null expiry.
        synchronized (linksLock) {
            for (CloudLiveTrackLink link : linksLock.links) {
                if (Objects.equals(expiresAt, link.getExpiresAt())) {
                    return link;
                }
            }
            return null;
        }
    }

    /**
     * Called to get the url for the provided expiryTime
     *
     * @param expiresAt the time when this share url link should expire.
     */
    @Nullable
    protected String getShareUrl(TimeInstant expiresAt) {
        CloudLiveTrackLink link = getLink(expiresAt);
        if (link == null) {
            return null;
        } else {
            return link.getUrl();
        }
    }

    /**
     * The network listener is not started here; fetchLinks registers it only when a fetch finds no
     * network.
     */
    @Override
    protected void onStart() {
        Context context = getContext();

        mStdWorkoutLiveStateManagerListener.start(context);
        mStdCloudManagerListener.start(context);
    }

    @Override
    protected void onStop() {
        mStdWorkoutLiveStateManagerListener.stop();
        mNetworkIntentListener.stop();
        mStdCloudManagerListener.stop();

        // Dropping the pending id stops onPoll from retrying an auto-post from before the stop.
        synchronized (linksLock) {
            linksLock.pendingStdWorkoutId = null;
        }
    }

    /**
     * Decides whether a live workout should get an auto-post. A disabled setting, missing
     * battery-optimisation permission or a workout not yet in the database each park the id as
     * pending for the next poll. A finished transfer or an indoor workout clears it, and an
     * already-posted workout returns without touching it.
     */
    private void checkSendAutoPosts(@NonNull final StdWorkoutId stdWorkoutId) {
        if (!StdCfgManager.get().isUserLiveTrackEnabled()) {
            synchronized (linksLock) {
                linksLock.pendingStdWorkoutId = stdWorkoutId;
            }
            return;
        }

        if (!StdPermissionChecker.hasDozePermissions(getContext())) {
            Log.w(TAG, "checkSendAutoPosts DISABLED BETA+ no battery optimization");
            synchronized (linksLock) {
                linksLock.pendingStdWorkoutId = stdWorkoutId;
            }
            return;
        }

        StdPeriodDao.queryWorkout(stdWorkoutId, new StdPeriodDao.StdPeriodDaoCallback() {
            @Override
            public void onComplete(@Nullable StdPeriodDao workout) {
                if (workout == null) {
                    Log.w(TAG, "checkSendAutoPosts no stdPeriodDao, check later", stdWorkoutId);
                    synchronized (linksLock) {
                        linksLock.pendingStdWorkoutId = stdWorkoutId;
                    }
                    return;
                }

                // The workout's transfer is already complete, so no live link is posted and any
                // pending retry is dropped.
                if (StdWorkoutTransferStateManager.get().isComplete(stdWorkoutId)) {
                    synchronized (linksLock) {
                        linksLock.pendingStdWorkoutId = null;
                    }
                    return;
                }

                int workoutNum = stdWorkoutId.getWorkoutNum();
                // Defaults to -1 when nothing has been sent for this app token. For example, prefs
                // holding 7 with a workout number of 7 skips the post, while a workout number of 8
                // proceeds.
                int lastWorkoutNumSent = getLastWorkoutNumSent(mPrefs, stdWorkoutId);

                if (workoutNum == lastWorkoutNumSent) {
                    Log.v(TAG, "checkSendAutoPosts already sent", stdWorkoutId);
                    return;
                }

                int cruxWorkoutType = workout.getCruxWorkoutType();
                if (!CruxWorkoutType.isOutdoor(cruxWorkoutType)) {
                    synchronized (linksLock) {
                        linksLock.pendingStdWorkoutId = null;
                    }
                    return;
                }

                // Every workout on the same day asks for the same expiry, so checkCreateShareUrl
                // can reuse an existing link instead of creating another, provided nextMidnight
                // returns an equal instant.
                TimeInstant expiryTime = TimeInstant.nextMidnight();

                Log.v(TAG, ">> checkCreateShareUrl in checkSendAutoPosts");

                checkCreateShareUrl(expiryTime, new ShareUrlCallback() {

                    @Override
                    public void onComplete(@NonNull NetResult result, @Nullable String shareUrl) {

                        // One analytics event is tracked for every outcome, success or failure,
                        // labelled with the result type.
                        StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_LiveTrack(NetResult.NetResultType.toString(result.getResultType()), null));

                        if (shareUrl == null) {
                            Log.e(TAG, "<< checkCreateShareUrl in checkSendAutoPosts", result);

                        } else {
                            Log.v(TAG, "<< checkCreateShareUrl in checkSendAutoPosts", result);

                            Context context = getContext();
                            StdCfgManager cfg = StdCfgManager.get();

                            String firstName = cfg.getUserFirstName();
                            String lastName = cfg.getUserLastName();
                            // Only the first character of the last name is used; for example
                            // "Smith" becomes "S", and an empty last name gives an empty string.
                            String lastInitial = lastName.length() >= 1 ? lastName.substring(0, 1) : "";
                            // The format arguments are passed in this order: first name, last
                            // initial, share url.
                            String body = String.format(context.getString(R.string.live_track_social_message2), firstName, lastInitial, shareUrl);

                            Log.i(TAG, "checkSendAutoPosts", stdWorkoutId);
                            // The workout is marked as sent before the email task runs, so a
                            // failing email is not retried on the next live event.
                            setLastWorkoutNumSent(mPrefs, stdWorkoutId);
                            // The workout commit is posted to run in the background on the
                            // database manager instead of in this callback.
                            StdDatabaseManager.get().post(new StdManager.StdRunnable<Void>("StdLiveTrackLinksManager-commit") {
                                @Override
                                protected Void onBackground() {
                                    workout.commit(StdLiveTrackLinksManager.this.TAG());
                                    return null;
                                }
                            });

                            Set<String> userAutoPostLtLinkEmails = cfg.getUserAutoPostLtLinkEmails();
                            // With no addresses configured, nothing is emailed, but the workout
                            // has still been marked as sent above.
                            if (!userAutoPostLtLinkEmails.isEmpty()) {
                                Log.i(TAG, "checkSendAutoPosts email enabled");
                                new StdLiveTrackSendEmailTask(context, userAutoPostLtLinkEmails, body).execute();
                                StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_LiveTrack());
                            } else {
                                Log.i(TAG, "checkSendAutoPosts email disabled");
                            }
                        }
                    }
                });
            }
        });
    }

    private static void setLastWorkoutNumSent(@NonNull Prefs prefs, @NonNull StdWorkoutId stdWorkoutId) {
        // One key per app token, holding only the most recent workout number, so each token has
        // its own counter.
        String key = "lastWorkoutNumSent-" + stdWorkoutId.getAppToken();
        prefs.putInt(key, stdWorkoutId.getWorkoutNum());
    }

    private static int getLastWorkoutNumSent(@NonNull Prefs prefs, @NonNull StdWorkoutId stdWorkoutId) {
        String key = "lastWorkoutNumSent-" + stdWorkoutId.getAppToken();
        return prefs.getInt(key, -1);
    }

    /**
     * The pending id is taken and cleared under the lock, and the check then runs outside it. If
     * the check defers again it sets the id anew, so retries continue poll after poll.
     */
    private void checkSendPendingAutoPosts() {
        final StdWorkoutId stdWorkoutId;
        synchronized (linksLock) {
            if (linksLock.pendingStdWorkoutId == null) {
                return;
            }
            stdWorkoutId = linksLock.pendingStdWorkoutId;
            linksLock.pendingStdWorkoutId = null;
        }
        checkSendAutoPosts(stdWorkoutId);
    }

    // MANAGER INSTANCE //

    private static StdLiveTrackLinksManager sInstance;

    /**
     * Caches the instance looked up from StdApp on the first call and returns it on later calls.
     */
    public static StdLiveTrackLinksManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdLiveTrackLinksManager.class);
        }
        return sInstance;
    }

    /**
     * Supplies the class tag used by the base manager and as the label for the workout commit.
     */
    @Override
    protected String TAG() {
        return TAG;
    }
}
