/*
 * Keeps the local route table and the cloud copy of the current user's routes in step. onSync runs
 * on a worker thread. It loads local routes changed since the stored sync time, drops duplicate
 * tokens, fetches remote routes changed since that time and passes both lists to syncRoutes.
 * syncRoutes walks the remote list first, using getSyncAction to pull, queue for push or skip each
 * route. It then pushes or deletes what is left in the local list, and advances the stored sync
 * time only when no failure blocked it. Cloud log-on adopts orphaned routes before syncing, and a
 * route listener and a broadcast receiver, active between onStart and onStop, trigger later syncs
 * or adoption.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.crux.route.CruxRouteProviderType;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages the synchronization of routes between local routes DB and cloud routes DB.
 * 
 */
public class StdCloudRouteSyncManager extends StdCloudSyncManager {

	/**
	 * Serves as the log tag, as the name given to the superclass, and as the commit comment that
	 * mCloudRouteDaoListener compares against to skip changes made here.
	 */
	private static final String TAG = "StdCloudRouteSyncManager";

	/**
	 * Prefix for the per-route failure counter key; ignoreRouteFail appends the route token,
	 * giving one counter per route.
	 */
	private static final String KEY_FAILED_ROUTE = "failedRoute-";
	
	/**
	 * The superclass receives TAG as its name.
	 */
	public StdCloudRouteSyncManager(Context context) {
		super(context, TAG);
	}

	// Sync on log on is instead triggered from onCloudIdChanged, after orphaned routes are adopted
	@Override
	protected final boolean syncOnCloudLogOn() {
		return false;
	}
	
	/**
	 * Returns with nothing done if the routes folder is unavailable. localRoutes is edited in
	 * place. The pull pass removes routes it pulls or skips and re-adds routes that need pushing,
	 * so what remains is the push list for the second loop. success stays true unless
	 * ignoreRouteFail declines to ignore a failure, and only then is setLastSyncTimeMs skipped, so
	 * the next onSync queries from the same start time again.
	 */
	public void syncRoutes(CloudId cloudId, long lastSyncTimeMs, List<CloudRouteDao> localRoutes, 
			List<CloudRoute> remoteRoutes) {
		
		final File localRoutesFolder = StdFileManager.get().getRoutesFolder();
		if (localRoutesFolder == null) {
			Log.e(TAG, "syncRoutes FS error");
			return;
		}
		
		Log.v(TAG, "syncRoutes lastSyncTimeMs=", lastSyncTimeMs);
		
		boolean success = true;
		
		Log.v(TAG, "syncRoutes syncing", localRoutes.size(), "localRoutes", remoteRoutes.size(), "remoteRoutes");
		
		/////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		long syncMs = TimePeriod.upTimeMs();
		
		// Grows to the largest server update time seen in either loop. For example, with a start
		// of 1000, a pulled route at 1500 and a push answered with 1200, it ends at 1500.
		long newLastSyncTimeMs = lastSyncTimeMs;
		
		for (CloudRoute remoteRoute : remoteRoutes) {
			long myRouteSyncMs = TimePeriod.upTimeMs();
			CruxRouteId cruxRouteId = remoteRoute.getCruxRouteId();
			
			// Looked up in the database by route id rather than in localRoutes, because
			// localRoutes was filtered by lastSyncTimeMs and may not hold this route.
			CloudRouteDao localRoute = CloudRouteDao.query(cruxRouteId);
			final int syncAction = getSyncAction(localRoute, remoteRoute, localRoutesFolder);
			
			Log.v(TAG, "syncRoutes syncAction=" + SyncAction.toString(syncAction), localRoute, remoteRoute);
			
			switch (syncAction) {
			default:
				break;
			case SYNC_ACTION_REMOTE_ROUTE_NEEDS_UPDATE_TO_LOCAL:
			case SYNC_ACTION_UPDATE_LOCAL_ROUTE_AND_PULL_FILE:
			case SYNC_ACTION_PULL_CHANGES_DOWNLOAD_NEW:
			case SYNC_ACTION_REMOVE_LOCAL_ROUTE_ALREADY_DELETED_ON_SERVER:
				// The same string both registers and deregisters the task, so it must be built
				// once and reused.
				final String pullComment = "PULL:" + cruxRouteId + ":" + remoteRoute.getName();
				TaskStatsTracker.CLOUD_SYNC.registerTask("ROUTE", pullComment); 
				mSyncingCruxRouteId.set(cruxRouteId);
				// A remote-only route gets a new row owned by cloudId before it is filled in from
				// the remote data.
				if (localRoute == null) {
					localRoute = new CloudRouteDao(cruxRouteId, cloudId);
				}
				// A deleted remote route has no file to fetch, but the row is still updated below
				// so the deletion is recorded locally.
				if (!remoteRoute.isDeleted()) {
					Log.v(TAG, "syncRoutes downloading file", remoteRoute);
					NetResult netResult = remoteRoute.downloadFile(localRoutesFolder);
					boolean downloaded = netResult.success();
					Log.ve(TAG, downloaded, "syncRoutes download", netResult);
					// A failed download still lets the row be updated and committed below; only
					// the success flag is affected.
					if (!downloaded && !ignoreRouteFail(cruxRouteId, "remote file download")) {
						success = false;
					}
				} else {
					Log.v(TAG, "syncRoutes remoteRoute deleted, skipping download", remoteRoute);
				}
				localRoute.updateFrom(remoteRoute);
				long updateTimeMs = remoteRoute.getUpdateTimeMs();
				// Committing with the remote update time makes both timestamps equal, so
				// getSyncAction reports this route as in sync later.
				localRoute.commit(updateTimeMs, TAG);
				Log.v(TAG, "syncRoutes localRoute created/updated", localRoute);
				
				// Taking the pulled route out of localRoutes keeps the push loop from sending it
				// straight back.
				boolean removed = remove(localRoute, localRoutes);
				Log.v(TAG, "syncRoutes found/removed from locals to be pushed", removed, localRoute);
				
				newLastSyncTimeMs = Math.max(newLastSyncTimeMs, updateTimeMs);
				TaskStatsTracker.CLOUD_SYNC.deregisterTaskWithElapsedTimes(pullComment, 
						TimePeriod.upTimeElapsedMs(myRouteSyncMs), 
						TimePeriod.upTimeElapsedMs(syncMs));
				break;
			case SYNC_ACTION_LOCAL_ROUTE_NEEDS_UPDATE_TO_REMOTE:
			case SYNC_ACTION_PUSH_LOCAL_ROUTE:
			case SYNC_ACTION_PUSH_NEW_LOCAL_ROUTE:
			case SYNC_ACTION_REMOVE_REMOTE_ROUTE_ALREADY_PUSHED:
				remove(localRoute, localRoutes);
				// Make sure the local route is in the push list exactly once
				localRoutes.add(localRoute);
				break;
			case SYNC_ACTION_NOTHING_TO_DO_IN_SYNC:
			case SYNC_ACTION_NOTHING_TO_DO_LOCAL_AND_REMOTE_BOTH_DELETED:
			case SYNC_ACTION_NOTHING_TO_DO_NEITHER_REMOTE_OR_LOCAL_HAS_FILE:
			case SYNC_ACTION_REMOVE_LOCAL_ROUTE_ALREADY_PULLED:
			case SYNC_ACTION_NOTHING_TO_DO_BAD_LOCAL_STATE:
				// localRoute is null only for a remote-only route, so there is nothing to take off
				// the push list.
				if (localRoute != null) {
					remove(localRoute, localRoutes);
				}
				String ignoreComment = "NONE:" + cruxRouteId + ":" + remoteRoute.getName();
				// Registering and at once deregistering with zero elapsed times records the
				// skipped route in the stats without timing anything.
				TaskStatsTracker.CLOUD_SYNC.registerTask("ROUTE", ignoreComment); 
				TaskStatsTracker.CLOUD_SYNC.deregisterTaskWithElapsedTimes(ignoreComment, 0, 0);
				break;
			}
		}
		
		Log.v(TAG, "syncRoutes sending", localRoutes.size(), "localRoutes");
		
		for (CloudRouteDao localRoute : localRoutes) {
			long myRouteSyncMs = TimePeriod.upTimeMs();
			CruxRouteId cruxRouteId = localRoute.getCruxRouteId();
			mSyncingCruxRouteId.set(cruxRouteId);
			
			String pushComment = "PUSH:" + localRoute.getCruxRouteId() + ":" + localRoute.getName();
			TaskStatsTracker.CLOUD_SYNC.registerTask("ROUTE", pushComment); 
			
			if (localRoute.isDeleted()) {
				// A route deleted locally before it ever received a cloud id is neither deleted
				// remotely nor committed.
				final int remoteRouteId = localRoute.getObjectCloudId();
				if (remoteRouteId <= 0) {
					// Not yet pushed !
					Log.v(TAG, "syncRoutes nothing to delete", localRoute);
				} else {
					Log.v(TAG, "syncRoutes deleting", localRoute);
					// A positive return is the server's new update time and means the delete
					// succeeded; zero or less is handled as a failure.
					long newUpdateTimeMs = CloudRoute.delete(cloudId, remoteRouteId);
					if (newUpdateTimeMs > 0) {
						Log.v(TAG, "syncRoutes delete OK", localRoute);
						localRoute.commit(newUpdateTimeMs, TAG);
						newLastSyncTimeMs = Math.max(newLastSyncTimeMs, newUpdateTimeMs);
					} else {
						Log.e(TAG, "syncRoutes delete FAILED", localRoute);
						if (!ignoreRouteFail(localRoute.getCruxRouteId(), "delete remote")) {
							success = false;
						}
					}
				}
			} else {
				final File localFile = localRoute.getFile(localRoutesFolder);
				Log.v(TAG, "syncRoutes sending", localRoute);
				// A null result is a failed send. Otherwise the returned cloud id is stored on the
				// row, which lets a later local delete reach the remote copy.
				CloudRoute remoteRoute = CloudRoute.send(cloudId, localRoute, localFile);
				if (remoteRoute != null) {
					Log.v(TAG, "syncRoutes send OK", remoteRoute);
					localRoute.setObjectCloudId(remoteRoute.getObjectCloudId());
					long updateTimeMs = remoteRoute.getUpdateTimeMs();
					localRoute.commit(updateTimeMs, TAG);
					newLastSyncTimeMs = Math.max(newLastSyncTimeMs, updateTimeMs);
				} else {
					Log.e(TAG, "syncRoutes send FAILED", localRoute);
					if (!ignoreRouteFail(localRoute.getCruxRouteId(), "push to remote")) {
						success = false;
					}
				}
			}
			
			// Reports this route's own elapsed time and the time since the whole sync began.
			TaskStatsTracker.CLOUD_SYNC.deregisterTaskWithElapsedTimes(pushComment, 
					TimePeriod.upTimeElapsedMs(myRouteSyncMs), 
					TimePeriod.upTimeElapsedMs(syncMs));
		}
		
		/////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		mSyncingCruxRouteId.set(null);

		Log.v(TAG, "syncRoutes success=" + success, 
				"setLastSyncTimeMs end=" + newLastSyncTimeMs, 
				"start=" + lastSyncTimeMs, 
				"delta=" + (newLastSyncTimeMs - lastSyncTimeMs));
		
		// Keeping the old sync time after a blocking failure makes the next sync fetch and compare
		// the same routes again.
		if (success) {
			setLastSyncTimeMs(cloudId, newLastSyncTimeMs);
		}
	}

	/**
	 * Assigns the orphaned Wahoo routes to the current cloud user, optionally syncing afterwards
	 */
	protected void adoptOrphansAndSync(boolean andSync, String why) {
		// The query callback fires onPreComplete with the orphaned rows and then onComplete. The
		// sync is requested only in onComplete, after every row has been given its owner and
		// committed.
		CloudId cloudId = CloudId.getCurrent();
		if (cloudId == null) {
			Log.v(TAG, "adoptOrphansAndSync no cloudId");
			return; // No user is logged onto the cloud atm
		}
		
		final int userCloudId = cloudId.getUserCloudId();
		Log.v(TAG, ">> CloudRouteDao queryOrphanedWahoo in adoptOrphansAndSync");
		CloudRouteDao.queryOrphanedWahoo(new CloudRouteDao.CloudRouteDaosCallback() {
			
			@Override
			public void onPreComplete(List<CloudRouteDao> routes) {
				Log.v(TAG, "<< CloudRouteDao onPreComplete in adoptOrphansAndSync", routes.size());
				
				for (CloudRouteDao route : routes) {
					Log.v(TAG, "adoptOrphansAndSync", route);
					// Commits are tagged with TAG, the string mCloudRouteDaoListener checks in
					// order to ignore changes made here.
					route.setUserCloudId(userCloudId);
					route.commit(-1, TAG);
				}
			}

			@Override
			public void onComplete(List<CloudRouteDao> routes) {
				Log.v(TAG, "<< CloudRouteDao onComplete in adoptOrphansAndSync");
				// We callSync from in here AFTER the db has been updated
				if (andSync) {
					syncSoon(why + "-adoptOrphansAndSync", 0);
				}
			}
		});
	}
	
	@Override
	protected void onCloudIdChanged(boolean userLoggedOn) {
		// The superclass runs its own handling before adoption; for log-on, syncOnCloudLogOn
		// returning false leaves the sync to adoptOrphansAndSync.
		super.onCloudIdChanged(userLoggedOn);
		if (userLoggedOn) {
			adoptOrphansAndSync(true, "cloud log on");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Context context = getContext();
		// The listener and receiver only react between onStart and onStop.
		mCloudRouteDaoListener.start(context);
		mTestReceiver.start(context);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mCloudRouteDaoListener.stop();
		mTestReceiver.stop();
	}

	@Override
	protected Object onSync(String why) {
		// Network calls follow, so this must not run on the main thread.
		ThreadChecker.assertWorker();
		Log.v(TAG, "onSync", why);
		
		long syncMs = TimePeriod.upTimeMs();
		
		CloudId cloudId = CloudId.getCurrent();
		if (cloudId == null) {
			Log.w(TAG, "onSync no cloudId");
			return null; // No user is logged onto the cloud atm
		}
        
        Context context = getContext();
        if (!NetworkChecker.isNetworkAvailable(context)) {
            Log.w(TAG, "onSync no network");
            return null; // Wait until we have a network
        }
		
        // The same stored time bounds both the local query and the remote fetch, so the two lists
        // cover the same window.
        long lastSyncTimeMs = getLastSyncTimeMs(cloudId);
		List<CloudRouteDao> localRoutes = CloudRouteDao.queryWahoo(lastSyncTimeMs);
		// Perform any required sync functions between the 2 sources of routes - localRoutes & remoteRoutes
		Log.v(TAG, "onSync", localRoutes.size(), "localRoutes");

		// Duplicates are cleared before the remote fetch so syncRoutes never sees two local rows
		// with one token.
		checkForDups(localRoutes);
		
		List<CloudRoute> remoteRoutes = CloudRoute.fetchWahoo(cloudId, lastSyncTimeMs);
		Log.v(TAG, "onSync", remoteRoutes.size(), "remoteRoutes");
		
		syncRoutes(cloudId, lastSyncTimeMs, localRoutes, remoteRoutes);
		
		Log.v(TAG, "onSync took", TimePeriod.upTimeElapsedMs(syncMs), "ms");
		return null;
	}
	
	/**
	 * Called when we fail to push/pull a route 
	 * @return true once the route has failed often enough that its failure no longer blocks the sync
	 */
	private boolean ignoreRouteFail(CruxRouteId cruxRouteId, String comment) {
		// Failures are counted per route token, and the sync is blocked only while the count stays
		// below 5. The first four failures return false and hold back the sync time. The fifth and
		// each later one return true, so one broken route stops blocking the others.
		String routeToken = CruxRouteId.getRouteToken(cruxRouteId);
		
		final String failKey = KEY_FAILED_ROUTE + routeToken;
		
		int failCount = incrementFailCount(failKey);
		boolean ignoreFailure = (failCount >= 5);
		
		Log.e(TAG, "ignoreRouteFail", comment, "for", routeToken, "ignoreFailure=" + ignoreFailure);
		return ignoreFailure;
	}
	
	/**
	 * Keeps the first row for each token and deletes every later duplicate from both the database
	 * and the list. For example, tokens A, B, A leave A, B, and the second A is deleted and
	 * reported to analytics.
	 */
	private static void checkForDups(List<CloudRouteDao> localRoutes) {
		Set<String> usedTokens = new HashSet<String>();
		Iterator<CloudRouteDao> iterator = localRoutes.iterator();
		while (iterator.hasNext()) {
			CloudRouteDao localRoute = iterator.next();
			String token = localRoute.getToken();
			boolean changed = usedTokens.add(token);
			if (!changed) {
				Log.e(TAG, "checkForDups route with dup token found, deleting", localRoute);
				StdAnalyticsManager.trackEvent(StdAnalyticsEvent.appCenter("DupTokens", "type", "route"));
				StdDatabaseManager.db().delete(localRoute);
				iterator.remove();
			}
		}
	}

	/**
	 * Action codes returned by getSyncAction and switched on in syncRoutes; any code not listed in
	 * that switch falls to its default branch and does nothing.
	 */
	private static final int SYNC_ACTION_LOCAL_ROUTE_NEEDS_UPDATE_TO_REMOTE = 1;
	private static final int SYNC_ACTION_PUSH_LOCAL_ROUTE = 2;
	private static final int SYNC_ACTION_PUSH_NEW_LOCAL_ROUTE = 3;
	private static final int SYNC_ACTION_REMOTE_ROUTE_NEEDS_UPDATE_TO_LOCAL = 4;
	private static final int SYNC_ACTION_UPDATE_LOCAL_ROUTE_AND_PULL_FILE = 5;
	private static final int SYNC_ACTION_PULL_CHANGES_DOWNLOAD_NEW = 6;
	private static final int SYNC_ACTION_REMOVE_LOCAL_ROUTE_ALREADY_DELETED_ON_SERVER = 7;

	private static final int SYNC_ACTION_REMOVE_REMOTE_ROUTE_ALREADY_PUSHED = 10;
	private static final int SYNC_ACTION_REMOVE_LOCAL_ROUTE_ALREADY_PULLED = 11;
	private static final int SYNC_ACTION_NOTHING_TO_DO_BAD_LOCAL_STATE = 12;
	
	private static final int SYNC_ACTION_NOTHING_TO_DO_LOCAL_AND_REMOTE_BOTH_DELETED = 8;
	private static final int SYNC_ACTION_NOTHING_TO_DO_NEITHER_REMOTE_OR_LOCAL_HAS_FILE = 9;
	private static final int SYNC_ACTION_NOTHING_TO_DO_IN_SYNC = 0;
	
	/**
	 * A deleted remote route wins over a local one that is not deleted. Otherwise whichever side
	 * holds the file decides the action, and when both hold it the newer update time decides. In
	 * the missing-side branch, a deleted route on the only side present yields the both-deleted
	 * code.
	 */
	private static int getSyncAction(CloudRouteDao localRoute, CloudRoute remoteRoute, 
			File localRoutesFolder) {
		
		if ((localRoute != null) && (remoteRoute != null)){
			
			//////////////////////////////////////////////////////////////////////////////////////////////
			// Both local and remote routes exist
			//////////////////////////////////////////////////////////////////////////////////////////////
			
			if (remoteRoute.isDeleted()) { 
				//////////////////////////////////////////////////////////////////////////////////////////
				// but remote is deleted
				//////////////////////////////////////////////////////////////////////////////////////////
				
				if (localRoute.isDeleted() == false) { 
					// Local is not deleted but the remote is, so the deletion is pulled to local
					return SYNC_ACTION_REMOVE_LOCAL_ROUTE_ALREADY_DELETED_ON_SERVER;
				} else {
					// remote is deleted, and local is too, nothing to do
					return SYNC_ACTION_NOTHING_TO_DO_IN_SYNC;
				}
			}
			
			//////////////////////////////////////////////////////////////////////////////////////////////
			// Both local and remote routes exist and remote is NOT deleted
			//////////////////////////////////////////////////////////////////////////////////////////////
			
			boolean gotLocalFile = remoteRoute.getRouteFile(localRoutesFolder).isFile();
			// The local file path comes from remoteRoute in the routes folder, while the remote
			// copy counts as present when a file URL exists.
			boolean gotRemoteFile = remoteRoute.getFileUrl() != null;
			
			if (gotLocalFile && gotRemoteFile) { 
				
				//////////////////////////////////////////////////////////////////////////////////////////
				// Both local and remote routes files exist
				//////////////////////////////////////////////////////////////////////////////////////////
				
				long localUpdateTimeMs = localRoute.getUpdateTimeMs();
				long remoteUpdateTimeMs = remoteRoute.getUpdateTimeMs();
				
				// For example, local 2000 against remote 1500 pushes, 1500 against 2000 pulls, and
				// equal times do nothing.
				if (localUpdateTimeMs > remoteUpdateTimeMs) {
					return SYNC_ACTION_LOCAL_ROUTE_NEEDS_UPDATE_TO_REMOTE;
				} else if (localUpdateTimeMs < remoteUpdateTimeMs) {
					return SYNC_ACTION_REMOTE_ROUTE_NEEDS_UPDATE_TO_LOCAL;
				} else {
					return SYNC_ACTION_NOTHING_TO_DO_IN_SYNC;
				}
				
			} else if (gotLocalFile) { // && (gotRemoteFile == false), so local is the only one to have the file
				return SYNC_ACTION_PUSH_LOCAL_ROUTE;
			} else if (gotRemoteFile) { // && (gotLocalFile == false) , so remote is the only one to have the file
				return SYNC_ACTION_UPDATE_LOCAL_ROUTE_AND_PULL_FILE;
			} else {
				Log.w(TAG, "getSyncAction neither local/remote has a route file", localRoute, remoteRoute);
				return SYNC_ACTION_NOTHING_TO_DO_NEITHER_REMOTE_OR_LOCAL_HAS_FILE;
			}
		} else {
			
			//////////////////////////////////////////////////////////////////////////////////////////////
			// EITHER Local OR Remote route doesn't exist
			//////////////////////////////////////////////////////////////////////////////////////////////
			
			if (localRoute != null) { 
				// Only a local row exists, so a live route is pushed as new and a deleted one is
				// left alone.
				return localRoute.isDeleted() ? SYNC_ACTION_NOTHING_TO_DO_LOCAL_AND_REMOTE_BOTH_DELETED : SYNC_ACTION_PUSH_NEW_LOCAL_ROUTE;
			} else if (remoteRoute != null) { 
				return remoteRoute.isDeleted() ? SYNC_ACTION_NOTHING_TO_DO_LOCAL_AND_REMOTE_BOTH_DELETED : SYNC_ACTION_PULL_CHANGES_DOWNLOAD_NEW;
			} else {
				// Shouldn't get here
				Log.assert_();
				// Both routes null triggers an assertion, then falls back to a code that
				// syncRoutes treats as nothing to do.
				return SYNC_ACTION_NOTHING_TO_DO_NEITHER_REMOTE_OR_LOCAL_HAS_FILE; 
			}
		} 
	}

	@Override
	protected String TAG() {
		return TAG;
	}
	
	/**
	 * Set to the route being pulled or pushed during syncRoutes and cleared once both loops
	 * finish. The early return on a missing folder leaves it unchanged, and AtomicReference lets
	 * other threads read it.
	 */
	private final AtomicReference<CruxRouteId> mSyncingCruxRouteId = new AtomicReference<CruxRouteId>(); 
	
	/**
	 * Listen out for routes being changed by other components.
	 */
	private final CloudRouteDao.Listener mCloudRouteDaoListener = new CloudRouteDao.Listener() {
		@Override
		protected void onRouteChanged(int id, int routeProviderOrdinal, String comment) {
			// Comparing against TAG stops commits made by this class from triggering another sync
			// of their own.
			if (TAG.equals(comment)) {
				// Ignore changes committed by this component
				return;
			}
			
			// Only Wahoo routes (provider 12) are synced here
			if (routeProviderOrdinal != 12) {
				Log.v(TAG, "<< CloudRouteDao onRouteChanged (ignore)", CruxRouteProviderType.toString(routeProviderOrdinal), routeProviderOrdinal, comment);
				return;
			}
			
			Log.v(TAG, "<< CloudRouteDao onRouteChanged", CruxRouteProviderType.toString(routeProviderOrdinal), routeProviderOrdinal, comment);
			
			// Any outside change to a route of this provider asks for a sync.
			syncSoon("CloudRouteDao onRouteChanged");
		}
	};
	
	// For Testing 
	private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
		
		// Prefix that scopes the broadcast action names to this class.
		static final String H_ = "com.ralrevio.support.cloud.StdCloudRouteSyncManager."; 
		
		static final String ADOPT_ORPHANS = H_ + "ADOPT_ORPHANS";
		
		@Override
		protected void onReceive(String action, Intent intent) {
			Log.w(TAG, "<< ADB", action);
			switch (action) {
			case ADOPT_ORPHANS:
				// Adopts orphaned routes without syncing afterwards.
				adoptOrphansAndSync(false, "ADB ADOPT_ORPHANS");
				break;
			default:
				Log.e(TAG, "onReceive", action, "FAILED");
				break;
			}
		}
		
		@Override
		protected void populateFilter(IntentFilter filter) {
			// Only ADOPT_ORPHANS is registered, so the default branch in onReceive handles any
			// other action that is delivered.
			filter.addAction(ADOPT_ORPHANS);
		}
	};
}
