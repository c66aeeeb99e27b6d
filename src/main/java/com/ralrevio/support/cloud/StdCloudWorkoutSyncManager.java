package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.fit.CruxFitTool;
import com.ralrevio.crux.sensor.CruxWahooProductTypeApp;
import com.ralrevio.support.analytics.StdAnalyticsEvent_CloudWorkoutSync;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudPoiDao.CloudPoiDaosCallback;
import com.ralrevio.support.cloud.CloudWorkoutUploadDao.CloudWorkoutUploadDaosCallback;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdPeriodDao.StdPeriodDaoCallback;
import com.ralrevio.support.stdworkout.StdPeriodDao.StdPeriodDaosCallback;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdWorkoutFit;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager.StdWorkoutTransferState;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager.StdWorkoutTransferStateProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Obtained through get(), which caches the StdApp manager instance in sInstance; all sync work is
 * per CloudId.getCurrent(), so nothing here runs while no user is logged in.
 */
public class StdCloudWorkoutSyncManager extends StdCloudSyncManager {

	private static final String TAG = "StdCloudWorkoutSyncManager";
	
	/**
	 * Null until get() is first called, then holds the instance returned by StdApp.getManager.
	 */
	public static StdCloudWorkoutSyncManager sInstance;

	/**
	 * Receives the local broadcast sent from onPostSync after each sync run; subclasses override
	 * onCloudWorkoutSyncFinished to react, and the base listener filters on the single action
	 * below.
	 */
	public static class Listener extends LocalIntentListener {

		private static final String PREFIX = "StdCloudWorkoutSyncManager.";

		private static final String CLOUD_WORKOUT_SYNC_FINISHED = PREFIX + "CLOUD_WORKOUT_SYNC_FINISHED";

		@Override
		protected final void onReceive(String action, Intent intent) {
			switch (action) {
			case CLOUD_WORKOUT_SYNC_FINISHED:
				// A missing extra reads as false, so a malformed intent is reported as a failed
				// sync.
				boolean success = intent.getBooleanExtra("success", false);
				onCloudWorkoutSyncFinished(success);
				break;
			}
		}

		@Override
		protected final void populateFilter(IntentFilter f) {
			f.addAction(CLOUD_WORKOUT_SYNC_FINISHED);
		}

		/**
		 * @param success - true if all workouts successfully sync
		 */
		protected void onCloudWorkoutSyncFinished(boolean success) {}

		/**
		 * Private, but still callable from the enclosing class under Java's nested-class access
		 * rules; onPostSync is the only caller shown.
		 */
		private static void notifyCloudWorkoutSyncFinished(Context context, boolean success) {
			Intent i = new Intent(CLOUD_WORKOUT_SYNC_FINISHED);
			i.putExtra("success", success);
			sendLocalBroadcast(context, i);
		}
	}

	/**
	 * Keep track of sync failure counts so we can give up on after too many failures.
	 */
	private static final String KEY_FAIL_WORKOUT = "failedWorkouts-";
	/**
	 * Each key gets an object-specific suffix before being passed to incrementFailCount, e.g.
	 * "failedParticipants-" + 42 gives "failedParticipants-42"; once a count reaches 5 that
	 * object's failure is ignored and no longer blocks the last sync time.
	 */
	private static final String KEY_FAIL_PARTICIPANT = "failedParticipants-";
	private static final String KEY_FAIL_SUMMARY = "failedSummaries-";
	private static final String KEY_FAIL_WORKOUT_UPLOAD = "failedWorkoutUploads-";

	/**
	 * Set to the workout being pulled or pushed in syncSummaries and cleared to null when that
	 * method finishes; getTransferProgress reads it from whatever thread asks, hence the
	 * AtomicReference.
	 */
	private final AtomicReference<StdWorkoutId> mSyncingStdWorkoutId = new AtomicReference<>();

	/**
	 * Guard object; its flag is only read or written inside synchronized(mustLock).
	 */
	private static class MustLock {
		/**
		 * Set true when onSync could not become the active provider, cleared once registration
		 * succeeds; onActiveProviderDeregistered uses it to request a new run when the blocking
		 * provider goes away.
		 */
		boolean transferPending = false;
	}

	private final MustLock mustLock = new MustLock();

	/**
	 * When a session stops - try to sync
	 */
	private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {

		@Override
		protected void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event event, String source) {
			// Only STOP is handled; other session events are ignored.
			switch (event) {
			case STOP:
				Log.v(TAG, "<< StdSessionManager onSessionEvent", stdWorkoutId, event);
				// The user id is written from an asynchronous query callback, so this returns at
				// once and the sync request follows straight after.
				checkAssignUserToSummary(stdWorkoutId);
				syncSoon("StdSessionManager onSessionEvent STOP");
				break;
			}
		}
	};

	/**
	 * Whenever the FIT file and StdSummary are in sync - notify cloud of changes
	 */
	private final StdPeriodDao.Listener mStdPeriodDaoListener = new StdPeriodDao.Listener() {

		@Override
		protected void onWorkoutDeleted(StdWorkoutId stdWorkoutId) {
			Log.v(TAG, "<< StdPeriodDao onWorkoutDeleted", stdWorkoutId);
			syncSoon("StdPeriodDao onWorkoutDeleted");
		}

		@Override
		protected void onWorkoutChanged(StdWorkoutId stdWorkoutId, String source) {
			// Every commit made by this class passes a source that contains TAG (TAG(), TAG +
			// "-resolveLocalObjects", and so on), so this check stops a sync's own writes from
			// requesting another sync.
			if ((source != null) && source.contains(TAG)) {
				return; // Ignore - came from this class
			}

			// Workouts whose transfer isn't complete would be dropped by
			// filterOnlyCompleteSummaries anyway; their completion arrives later through
			// onTransferPartComplete.
			if (!StdWorkoutTransferStateManager.get().isComplete(stdWorkoutId)) {
				return;
			}
			
			syncSoon("StdPeriodDao onWorkoutChanged");
		}
	};

	/**
	 * If transfer completed while our tick was running - need to rerun the tick.
	 */
	private final StdWorkoutTransferStateManager.Listener mStdWorkoutTransferStateManagerListener = new StdWorkoutTransferStateManager.Listener() {
		@Override
		protected void onActiveProviderDeregistered() {
			// Holding the lock means this check cannot interleave with onSync setting or clearing
			// the flag, so a run refused during registration is always retried when the other
			// provider deregisters. The flag stays set until the next onSync registers.
			synchronized (mustLock) {
				if (!mustLock.transferPending)
					return;
				syncSoon("StdWorkoutTransferStateManager onActiveProviderDeregistered", 0);
			}
		}

		@Override
		protected void onTransferPartComplete(StdWorkoutId stdWorkoutId, boolean success,
											  String sourceProviderTag, int sourceProviderType) {
			// Pulls in syncSummaries call setTransferPartComplete with TAG, so this stops each
			// successful pull from requesting yet another sync.
			if (TAG.equals(sourceProviderTag))
				return; // Ignore - came from this class

			// Failed parts request nothing; only a successful part can bring new data to send.
			if(success)
				syncSoon("StdWorkoutTransferStateManager onTransferPartComplete");
		}
		
		
	};

	/**
	 * Tell our listener when we are running
	 */
	private final StdWorkoutTransferStateProvider mStdWorkoutTransferStateProvider = new StdWorkoutTransferStateProvider() {

		@Override
		public boolean isTransferInProgress(boolean fromAnyProviderType) {
			// Answers from the base class's syncing state whatever fromAnyProviderType is.
			return isSyncing();
		}

		@Override
		public boolean startTransfer() {
			// Always reports acceptance; the run itself may still be refused in onSync if another
			// provider is active, in which case transferPending brings it back later.
			syncSoon("StdWorkoutTransferStateManager startTransfer", 0);
			return true;
		}

		@Override
		public void retryTransfer(StdWorkoutId stdWorkoutId) {
			Log.e(TAG, "retryTransfer not supported", stdWorkoutId);
		}

		@Override
		public int getTransferProgress(StdWorkoutId stdWorkoutId) {
			// Only one workout is marked at a time: while workout A is being pulled or pushed,
			// asking about A gives 100 and asking about B gives -1.
			if (stdWorkoutId.equals(mSyncingStdWorkoutId.get())) {
				// no progress indication available ;-(
				// pretend we are 100% done if we are syncing this workout
				return 100; 
			} else {
				return -1; // no progress for this workout
			}
		}

		@Override
		public int getTransferProviderType() {
			// The same 2 is passed as the provider type to every getTransferState,
			// setTransferState and setTransferPartComplete call in this class.
			return 2; // cloud provider
		}

		@Override
		public String toString() {
			return TAG;
		}
		
	};

	public StdCloudWorkoutSyncManager(Context context) {
		// TAG is handed to the base class; TAG() returns the same string.
		super(context, TAG);
	}

	@Override
	protected final boolean syncOnCloudLogOn() {
		return false;
	}

	/**
	 * For debugging only
	 */
	private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

		// Listens for two global actions: ADOPT_ORPHANS reassigns orphaned records without
		// requesting a sync, and GENERATE_DELETE_SCRIPT writes a file of SQL delete statements for
		// every remote object of the current user.
		static final String PREFIX = "com.ralrevio.support.cloud.StdCloudWorkoutSyncManager.";

		static final String GENERATE_DELETE_SCRIPT = PREFIX + "GENERATE_DELETE_SCRIPT";
		static final String ADOPT_ORPHANS = PREFIX + "ADOPT_ORPHANS";
		
		@Override
		protected void onReceive(String action, Intent intent) {
			Log.w(TAG, "onReceive", action);
			
			switch (action) {
			case ADOPT_ORPHANS:
				// sync is false here, so only the ownership of orphaned records changes.
				adoptOrphansAndSync(false, "ADB ADOPT_ORPHANS");
				break;
				
			case GENERATE_DELETE_SCRIPT:
				generateDeleteScript();
				break;
			}
		}

		@Override
		protected void populateFilter(IntentFilter filter) {
			filter.addAction(ADOPT_ORPHANS);
			filter.addAction(GENERATE_DELETE_SCRIPT);
		}

		// Runs on a background task; fetches every remote object from time 0 and writes one delete
		// statement per object with a positive cloud id, listing workout files and summaries
		// before participants and workouts, so each kind comes before the kind it points to.
		private void generateDeleteScript() { 
			new AsyncTask<Void, Void, Void>(TAG, "generateDeleteScript") {
				@Override
				protected Void onBackground(Void[] params) {
					final File f = new File("/sdcard/" + TAG + ".delete.txt");

					// Removing the old file first means a run that stops early never leaves a
					// previous script behind; with no cloudId no new file is written at all.
					f.delete();
					
					final CloudId cloudId = CloudId.getCurrent();
					
					if (cloudId == null) {
						Log.e(TAG, "generateDeleteScript no cloudId");
						return null;
					}
					
					final List<String> s = new ArrayList<>();
					
					final List<CloudSummary> summaries = new ArrayList<>();
					final List<CloudParticipant> participants = new ArrayList<>();
					final List<CloudWorkout> workouts = new ArrayList<>();
					
					// A since-time of 0 asks for everything; the uploads list is passed only to
					// satisfy fetchAll and is discarded.
					if (!CloudWorkout.fetchAll(cloudId, 0, workouts, participants, summaries, new ArrayList<>())) {
						Log.w(TAG, "fetchAll fetch failed");
						// s is still empty here, so a failed fetch leaves an empty file.
						FileHelper.writeLines(f, s);
						return null;
					}

					// A summary with cloud id 17 first yields "delete from workout_files where
					// workout_summary_id = 17;", and the next loop adds "delete from
					// workout_summaries where id = 17;". Ids of 0 or below are skipped.
					for (CloudSummary summary : summaries) {
						int objectCloudId = summary.getObjectCloudId();
						if (objectCloudId > 0) {
							s.add("delete from workout_files where workout_summary_id = " + objectCloudId + ";");
						}
					}

					for (CloudSummary summary : summaries) {
						int objectCloudId = summary.getObjectCloudId();
						if (objectCloudId > 0) {
							s.add("delete from workout_summaries where id = " + objectCloudId + ";");
						}
					}
					Log.w(TAG, "generateDeleteScript", summaries.size(), "remoteSummaries");

					for (CloudParticipant participant : participants) {
						int objectCloudId = participant.getObjectCloudId();
						if (objectCloudId > 0) {
							s.add("delete from participants where id = " + objectCloudId + ";");
						}
					}
					Log.w(TAG, "generateDeleteScript", participants.size(), "remoteParticipants");

					for (CloudWorkout workout : workouts) {
						int objectCloudId = workout.getObjectCloudId();
						if (objectCloudId > 0) {
							s.add("delete from workouts where id = " + objectCloudId + ";");
						}
					}
					Log.w(TAG, "generateDeleteScript", workouts.size(), "remoteWorkouts");

					
					FileHelper.writeLines(f, s);
					
					return null;
				}
				
			}.start();
		}
	};

	// ///////////////////////////////////////////////////////
	// StdCloudSyncManager
	// ///////////////////////////////////////////////////////

	@Override
	protected String TAG() {
		// Used as the commit source in the sync passes; it contains TAG, which the period listener
		// checks for.
		return TAG;
	}

	@Override
	public void onAllStarted() {
		// The provider is registered once all managers have started; becoming the active provider
		// happens separately on each onSync.
		super.onAllStarted();

		StdWorkoutTransferStateManager.get().registerProvider(mStdWorkoutTransferStateProvider);
	}
	
	@Override
	protected void onStart() {
		// The three listeners and the debug receiver started here are stopped in onStop, so they
		// only deliver events between the two calls.
		super.onStart();

		Context context = getContext();

		mStdSessionManagerListener.start(context);
		mStdPeriodDaoListener.start(context);
		mStdWorkoutTransferStateManagerListener.start(context);

		mTestReceiver.start(context);
	}

	@Override
	protected void onStop() {
		super.onStop();

		mStdSessionManagerListener.stop();
		mStdPeriodDaoListener.stop();
		mStdWorkoutTransferStateManagerListener.stop();

		mTestReceiver.stop();
	}

	/**
	 * <p>
	 * Called on the logged in user's cloudId when any of the following change
	 * <p>
	 * adopted StdWorkouts
	 * new StdWorkouts
	 * StdWorkouts upload complete
	 * cloud logon
	 * 
	 * @param reason the reason for requesting a sync
	 * @return true if the sync was successful
	 */
	@Override
	protected Object onSync(String reason) {
		// Must not run on the main thread: it does database queries and network calls
		// synchronously.
		ThreadChecker.assertWorker();
		Log.v(TAG, "onSync", reason);

		final long nowMs = TimePeriod.upTimeMs();
		final Context context = getContext();

		final CloudId cloudId = CloudId.getCurrent();

		// With no logged-in user nothing is synced; this returns before touching the
		// transfer-state provider.
		if (cloudId == null) {
			Log.w(TAG, "onSync no cloudId");
			return false;
		}

		final StdWorkoutTransferStateManager transferStateManager = StdWorkoutTransferStateManager.get();

		// Registration and the flag update happen under mustLock so onActiveProviderDeregistered
		// sees a consistent transferPending.
		synchronized (mustLock) {
			if (!transferStateManager.registerActiveProvider(mStdWorkoutTransferStateProvider)) {
				mustLock.transferPending = true;
				Log.d(TAG, "onSync register active provider FAILED set to pending");
				// Leaves this provider unregistered; the pending flag makes the deregistration
				// listener request a new run once the current provider finishes.
				return false; // Busy - will resync when current sync completes
			}
			// From here every return path deregisters the provider again, as the offline,
			// fetch-failure and normal endings below each do.
			mustLock.transferPending = false;
		}

		// Everything below is incremental: remote fetches and local queries only cover objects
		// changed since this stored time for the user.
		final long lastSyncTimeMs = getLastSyncTimeMs(cloudId);
		Log.v(TAG, "onSync lastSyncTimeMs=" + lastSyncTimeMs);

		// Runs before the local lists are queried, so any workouts and participants it creates
		// already exist when those lists are built.
		resolveLocalObjects(cloudId);

		// Queried before the network check so the offline path below can mark these summaries as
		// failed.
		final List<StdPeriodDao> localSummaries = queryLocalSummaries(cloudId, lastSyncTimeMs);

		if (!NetworkChecker.isNetworkAvailable(context)) {
			Log.d(TAG, "onSync no network");
			// Offline, each listed summary whose cloud state is not already complete is set FAILED
			// for provider type 2; summaries already complete keep their state.
			for (StdPeriodDao localSummary : localSummaries) {
				StdWorkoutTransferState state = localSummary.getTransferState(2);
				if ((state != null) && state.complete()) {
					continue;
				}
				localSummary.setTransferState(StdWorkoutTransferState.FAILED, 2);
			}
			transferStateManager.deregisterActiveProvider(mStdWorkoutTransferStateProvider);
			return false;
		}

		final List<CloudWorkout> remoteWorkouts = new ArrayList<>();
		final List<CloudParticipant> remoteParticipants = new ArrayList<>();
		final List<CloudSummary> remoteSummaries = new ArrayList<>();
		final List<CloudWorkoutUpload> remoteUploads = new ArrayList<>();

		// fetchAll fills the four lists; false means the fetch failed and nothing is changed
		// locally.
		if (!CloudWorkout.fetchAll(cloudId, lastSyncTimeMs,
				remoteWorkouts, remoteParticipants, remoteSummaries, remoteUploads)) {
			Log.e(TAG, "onSync CloudWorkout.fetchAll FAILED");
			transferStateManager.deregisterActiveProvider(mStdWorkoutTransferStateProvider);
			return false;
		}

		Log.v(TAG, "onSync", remoteWorkouts.size(), "remoteWorkouts");
		Log.v(TAG, "onSync", remoteParticipants.size(), "remoteParticipants");
		Log.v(TAG, "onSync", remoteSummaries.size(), "remoteSummaries");
		Log.v(TAG, "onSync", remoteUploads.size(), "remoteUploads");

		// Local lists are read after resolveLocalObjects, so rows it created are candidates for
		// sending.
		final List<CloudWorkoutDao> localWorkouts = CloudWorkoutDao.queryAll(cloudId, lastSyncTimeMs);
		final List<CloudParticipantDao> localParticipants = CloudParticipantDao.queryAll(cloudId, lastSyncTimeMs);
		final List<CloudWorkoutUploadDao> localUploads = CloudWorkoutUploadDao.queryAll(cloudId, lastSyncTimeMs);

		Log.v(TAG, "onSync", localWorkouts.size(), "localWorkouts");
		Log.v(TAG, "onSync", localParticipants.size(), "localParticipants");
		Log.v(TAG, "onSync", localSummaries.size(), "localSummaries");
		Log.v(TAG, "onSync", localUploads.size(), "localUploads");

		// Computed from the fetched remote objects before any pass runs, so local pushes never
		// move it. Remote workouts updated at 1000 and 1500 with uploads at 1200 give 1500;
		// nothing fetched gives 0.
		final long newLastSyncTimeMs = getMaxUpdateAtTimeMs(remoteWorkouts, remoteParticipants, remoteSummaries, remoteUploads);

		StdAnalyticsEvent_CloudWorkoutSync event = new StdAnalyticsEvent_CloudWorkoutSync();

		// All four passes run even after one fails; ok only records whether every pass succeeded.
		boolean ok = true;

		// Order matters: pulled participants look up local workouts by cloud id, pulled summaries
		// look up local participants by cloud id, and upload resolution reads summary cloud ids
		// set by the summary push.
		if (!syncWorkouts(cloudId, localWorkouts, remoteWorkouts, event)) {
			Log.e(TAG, "onSync syncWorkouts had at least 1 failure");
			ok = false; // Do not update lastSyncTimeMs
		}

		if (!syncParticipants(cloudId, localParticipants, remoteParticipants, event)) {
			Log.e(TAG, "onSync syncParticipants had at least 1 failure");
			ok = false; // Do not update lastSyncTimeMs
		}

		if (!syncSummaries(cloudId, localSummaries, remoteSummaries, event)) {
			Log.e(TAG, "onSync syncSummaries had at least 1 failure");
			ok = false; // Do not update lastSyncTimeMs
		}

		if (!syncWorkoutUploads(cloudId, lastSyncTimeMs, localUploads, remoteUploads, event)) {
			Log.e(TAG, "onSync syncWorkoutUploads had at least 1 failure");
			ok = false; // Do not update lastSyncTimeMs
		}

		// If all things synced ok - update lastSyncTimeMs
		if (ok) {
			// Stops the time going backwards, e.g. when nothing was fetched and newLastSyncTimeMs
			// is 0.
			if (newLastSyncTimeMs > lastSyncTimeMs) {
				setLastSyncTimeMs(cloudId, newLastSyncTimeMs);
			}
		}

		transferStateManager.deregisterActiveProvider(mStdWorkoutTransferStateProvider);

		// The analytics event is only tracked for failed runs; successful runs record nothing.
		if (!ok) {
			event.setResults(ok); // mark overall results as false
			StdAnalyticsManager.trackEvent(event);
		}

		Log.v(TAG, "onSync took", TimePeriod.upTimeElapsedMs(nowMs), "ms");
		// Returned as a Boolean, which onPostSync casts back; every path in this method returns
		// true or false.
		return ok;
	}

	@Override
	protected void onPostSync(Object result) {
		// A null result counts as failure, as does false.
		boolean success = result != null && (boolean) result;
		Listener.notifyCloudWorkoutSyncFinished(getContext(), success);
	}

	// ///////////////////////////////////////////////////////
	// StdSessionManager Events
	// ///////////////////////////////////////////////////////

	/**
	 * Assigns the current user's cloud id to the summary of the given workout.
	 */
	private static void checkAssignUserToSummary(StdWorkoutId stdWorkoutId) {
		// Captured when the session stops, so the workout is given to whoever was logged in at
		// that moment; with no user the workout is left unassigned.
		final CloudId cloudId = CloudId.getCurrent();

		if (cloudId == null)
			return; // return silently

		Log.v(TAG, ">> StdPeriodDao queryWorkout in checkAssignUserToSummary");
		StdPeriodDao.queryWorkout(stdWorkoutId, new StdPeriodDaoCallback() {
			@Override
			public void onPreComplete(StdPeriodDao stdPeriodDao) {
				// Logs at error level when no summary exists for the workout, then does nothing.
				Log.ve(TAG, stdPeriodDao != null, "<< StdPeriodDao onPreComplete in checkAssignUserToSummary", stdPeriodDao);

				if (stdPeriodDao == null)
					return;

				stdPeriodDao.setUserCloudId(cloudId.getUserCloudId());
				// The source TAG makes the period listener ignore the change event this commit
				// causes; the STOP handler requests the sync instead.
				stdPeriodDao.commit(TAG);
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////
	// Query
	// ////////////////////////////////////////////////////////////////////

	private static void filterOnlyCompleteSummaries(List<StdPeriodDao> stdPeriodDaos) {
		// Removes in place through the iterator, which is the only way to drop entries during
		// iteration without a ConcurrentModificationException; removed entries are logged at error
		// level.
		StdWorkoutTransferStateManager transferStateManager = StdWorkoutTransferStateManager.get();

		Iterator<StdPeriodDao> it = stdPeriodDaos.iterator();
		while (it.hasNext()) {
			StdPeriodDao stdPeriodDao = it.next();
			StdWorkoutId stdWorkoutId = stdPeriodDao.getStdWorkoutId();
			if (!transferStateManager.isComplete(stdWorkoutId)) {
				Log.e(TAG, "filterOnlyCompleteSummaries removing", stdPeriodDao);
				it.remove();
			}
		}
	}

	/**
	 * Get the newest modifiedAt from any of the source lists.
	 * 
	 * @return the last modifiedAt or 0
	 */
	private static long getMaxUpdateAtTimeMs(List<CloudWorkout> workouts, List<CloudParticipant> participants,
											 List<CloudSummary> summaries, List<CloudWorkoutUpload> uploads) {
		// Starts at 0 and each helper returns the larger of the running value and its list's
		// newest update time; summaries use their own helper.
		long newLastSyncTimeMs = 0L;
		newLastSyncTimeMs = getMaxUpdateAtTimeMs(newLastSyncTimeMs, workouts);
		newLastSyncTimeMs = getMaxUpdateAtTimeMs(newLastSyncTimeMs, participants);
		newLastSyncTimeMs = getMaxSummaryUpdateAtTimeMs(newLastSyncTimeMs, summaries);
		newLastSyncTimeMs = getMaxUpdateAtTimeMs(newLastSyncTimeMs, uploads);
		return newLastSyncTimeMs;
	}

	private static List<StdPeriodDao> queryLocalSummaries(CloudId cloudId, long sinceAtMs) {
		// Summaries of this user changed since sinceAtMs, keeping only those whose transfer is
		// complete.
		final List<StdPeriodDao> localSummaries = StdPeriodDao.queryUserWorkouts(cloudId, sinceAtMs);
		filterOnlyCompleteSummaries(localSummaries);
		return localSummaries;
	}

	/**
	 * Makes sure each complete summary has a local participant and each participant has a local
	 * workout, creating the missing rows, so later pushes have their parent objects. It gathers
	 * summaries lacking a participant plus the summaries of participants lacking a workout.
	 */
	private static void resolveLocalObjects(CloudId cloudId) {
		ThreadChecker.assertWorker();

		int participantsCreated = 0;
		int workoutsCreated = 0;

		// First pass the list of all summaries that do not have a participant/workout
		final List<StdPeriodDao> summariesToResolve = StdPeriodDao.queryWorkoutsNoParticipants(cloudId, false);
		filterOnlyCompleteSummaries(summariesToResolve);
		Log.v(TAG, "resolveLocalObjects", summariesToResolve.size(), "complete user summaries with no participant");

		// Second pass the list of all participants that do not have a workout
		final List<CloudParticipantDao> localParticipantsOnly = CloudParticipantDao.queryNoWorkouts(cloudId);
		Log.v(TAG, "resolveLocalObjects", localParticipantsOnly.size(), "user participants with no workout");
		for (CloudParticipantDao participant : localParticipantsOnly) {
			// A participant with no summary is only logged; it stays without a workout until a
			// later run.
			StdPeriodDao summary = StdPeriodDao.queryWorkoutWithParticipant(participant.getDbId());
			if (summary != null) {
				summariesToResolve.add(summary);
			} else {
				Log.e(TAG, "resolveLocalObjects no summary for", participant);
			}
		}

		long nowUpTimeMs = TimePeriod.upTimeMs();

		Log.v(TAG, "resolveLocalObjects", summariesToResolve.size(), "summaries to resolve");
		for (StdPeriodDao summary : summariesToResolve) {
			CloudParticipantDao participant = null;
			CloudWorkoutDao workout = null;

			// For first-pass summaries there is no participant yet, so participant is usually null
			// here and both rows are created below.
			participant = CloudParticipantDao.query(summary.getParticipantDbId());
			if (participant != null) {
				workout = CloudWorkoutDao.query(participant.getWorkoutDbId());
			}

			// Summary without participant: a workout is built from the summary, then a participant
			// for it, and the summary is linked. Participant without workout: a new workout is
			// built and the existing participant is pointed at it.
			if (workout == null) {
				workout = CloudWorkoutDao.create(cloudId);
				workout.updateFrom(summary);
				workout.commit(-1L, TAG + "-resolveLocalObjects");
				Log.v(TAG, "resolveLocalObjects", workout, "created for", summary);
				workoutsCreated++;

				// Repoints the existing participant at the new workout; no second participant is
				// created for it below.
				if (participant != null) {
					participant.setWorkoutDbId(workout.getDbId());
					participant.commit(-1L, TAG + "-resolveLocalObjects");
				}
			}

			if (participant == null) {
				// Linking the summary to the new participant keeps it out of the no-participant
				// query on the next run.
				participant = CloudParticipantDao.create(workout);
				participant.commit(-1L, TAG + "-resolveLocalObjects");
				Log.v(TAG, "resolveLocalObjects", participant, "created for", summary);
					
				summary.setParticipantDbId(participant.getDbId());
				summary.commit(TAG + "-resolveLocalObjects");
				participantsCreated++;
			} 
		}

		Log.v(TAG, "resolveLocalObjects participantsCreated=" + participantsCreated, "workoutsCreated=" + workoutsCreated);
		Log.v(TAG, "resolveLocalObjects", summariesToResolve.size(), "summaries took",
				TimePeriod.upTimeElapsedMs(nowUpTimeMs), "ms");
	}

	/*
		For each workout upload in the db
			Do we have a workout token?
				No bail loop (no workout token was set yet for this upload)
			Do we know what the stdWorkoutId was?
				No bail loop (we don't know where to get cloudSummaryId from)
			Do we have a summary object for stdWorkoutId in LocalDb?
				No bail loop (summary doesn't exist yet)
			Does summary have a cloudSummaryId set?
				No bail loop (it wasn't synced yet)
			set cloudSummaryId=summary.cloudSummaryId
			write changes to db
	 */
	private static boolean resolveLocalWorkoutUploadObjects(CloudId cloudId) {
		ThreadChecker.assertWorker();

		boolean createdAtleastOne = false;

		long nowUpTimeMs = TimePeriod.upTimeMs();

		// Find all the upload objects in the DB that do NOT have a cloud Summary ID
		final List<CloudWorkoutUploadDao> uploadObjectsList = CloudWorkoutUploadDao.queryNoSummaryCloudId(cloudId);

		Log.v(TAG, "resolveLocalWorkoutUploadObjects", uploadObjectsList.size());

		// Go through the list
		int workoutUploadsUpdated = 0;
		for (CloudWorkoutUploadDao workoutUploadDao : uploadObjectsList) {

			Log.v(TAG, "resolveLocalWorkoutUploadObjects", workoutUploadDao);

			String workoutToken = workoutUploadDao.getWorkoutToken();

			if (workoutToken == null) {
				Log.i(TAG, "resolveLocalWorkoutUploadObjects workoutToken is null");
				continue;
			}

			// A token that yields no workout id leaves the upload skipped until a later run.
			final StdWorkoutId stdWorkoutId = StdWorkoutId.fromCloudSummaryToken(workoutToken);
			if (stdWorkoutId == null) {
				Log.i(TAG, "resolveLocalWorkoutUploadObjects stdWorkoutId is null for", workoutToken);
				continue;
			}

			final StdPeriodDao summary = StdPeriodDao.queryWorkout(stdWorkoutId);
			if (summary == null) {
				Log.i(TAG, "resolveLocalWorkoutUploadObjects summary is null for", stdWorkoutId);
				continue;
			}

			//finally - now we know what cloudSummaryId is
			int summaryCloudId = summary.getSummaryCloudId();
			// A summary that was never pushed has no positive cloud id yet; the upload is retried
			// on a later run after the summary push assigns one.
			if (summaryCloudId <= 0) {
				Log.i(TAG, "resolveLocalWorkoutUploadObjects cloudSummaryId is not set");
				continue;
			}

			workoutUploadDao.setCloudSummaryId(summaryCloudId);
			workoutUploadDao.commit(-1L, TAG + "-resolveLocalWorkoutUploadObjects");

			workoutUploadsUpdated++;
			createdAtleastOne = true;
		}

		Log.v(TAG, "resolveLocalWorkoutUploadObjects workoutUploadsUpdated=" + workoutUploadsUpdated + " took",
				TimePeriod.upTimeElapsedMs(nowUpTimeMs), "ms");

		return createdAtleastOne; // re-query localWorkoutUploads when resolve created at least 1 new item.
	}

	// ////////////////////////////////////////////////////////////////////
	// Sync
	// ////////////////////////////////////////////////////////////////////

	protected int getSyncAction(CloudDao localObj, CloudObject remoteObj) {
		if ((localObj != null) && (remoteObj != null)) {
			// Both are valid
			long localUpdateAt = localObj.getUpdateTimeMs();
			long remoteUpdateAt = remoteObj.getUpdateTimeMs();
			
			if (localUpdateAt > remoteUpdateAt) {
				// local obj newer - push
				return 1; // post local obj
			} else if (localUpdateAt < remoteUpdateAt) {
				// remote obj newer - pull
				return 4; // get remote obj
			} else {
				// both at same timestamp - noop
				return 0;
			}
		} else if (localObj != null) {
			// Only localObj is valid
			return 3; // post local obj
		} else if (remoteObj != null) {
			// Only remoteObj is valid
			return 6; // get remote obj
		} else {
			// Both null - this should never happen
			Log.assert_();
			return 9;
		}
	}

	/**
	 * Summary rules check deletion first: remote deleted gives 7 (pull the deletion) unless local
	 * is deleted too (0); local deleted alone gives 10 (push). With equal times, FIT completeness
	 * decides: both 0, local only 2, remote only 5, neither 9.
	 */
	protected int getSyncAction(StdPeriodDao localSummary, CloudSummary remoteSummary) {
		if ((localSummary != null) && (remoteSummary != null)) {
			// 1 When the remote summary has been deleted
			if (remoteSummary.isDeleted()) {
				return !localSummary.isDeleted() ? 7 : 0;
			}

			// 2 When the local summary has been deleted (and the remote has not)
			if (localSummary.isDeleted()) {
				return !remoteSummary.isDeleted() ? 10 : 0;
			}

			// Both are valid
			long localUpdateAt = localSummary.getUpdateTimeMs();
			long remoteUpdateAt = remoteSummary.getUpdateTimeMs();
			
			if (localUpdateAt > remoteUpdateAt) {
				// local newer - push
				return 1; // post local summary obj
			} else if (localUpdateAt < remoteUpdateAt) {
				// remote newer - pull
				return 4; // get remote summary obj
			} else {
				// Both at same timestamp
				boolean localFitComplete;
				
				// Without the FIT folder the pair cannot be judged; 9 falls in the nothing-to-do
				// group of the pass.
				File fitFolder = StdFileManager.get().getFitFolder();
				if (fitFolder == null) {
					Log.e(TAG, "getSyncAction FS error");
					return 9;
				}
				
				localFitComplete = StdPeriodDao.isFitFileComplete(fitFolder, localSummary);
				// A remote summary counts as having its FIT file when it carries a FIT URL.
				boolean remoteFitComplete = (remoteSummary.getFitUrl() != null);
				
				if (localFitComplete && remoteFitComplete) {
					return 0; 
				} else if (localFitComplete) {
					return 2; // summary - push local FIT
				} else if (remoteFitComplete ) {
					return 5; // summary - get remote FIT
				} else {
					Log.w(TAG, "getSyncAction neither local/remote has a fit file", localSummary, remoteSummary);
					return 9;
				}
				
			}
		} else if (localSummary != null) {
			// Only localObj is valid
			return localSummary.isDeleted() ? 8 : 3; // post local obj
		} else if (remoteSummary != null) {
			// Only remoteObj is valid
			return remoteSummary.isDeleted() ? 8 : 6; // get remote obj
		} else {
			// Both null - this should never happen
			Log.assert_();
			return 9;
		}
	}

	@Override
	public void resetLastSyncTimeMs() {
		super.resetLastSyncTimeMs();
	}
	
	@Override
	protected void onCloudIdChanged(boolean isLoggedIn) {
		super.onCloudIdChanged(isLoggedIn);
		
		if (isLoggedIn) {
			adoptOrphansAndSync(true, "cloud log on");
		}
	}

	/**
	 * Starts three independent asynchronous queries that give orphaned summaries, workout uploads
	 * and POIs to the current user. When sync is true, the summary and upload queries each request
	 * a sync on completion, so up to two requests may arrive; the POI query requests none.
	 */
	public void adoptOrphansAndSync(boolean sync, String reason) {
		Log.v(TAG, "adoptOrphansAndSync because", reason);
		
		CloudId cloudId = CloudId.getCurrent();
		if (cloudId == null) {
			Log.v(TAG, "adoptOrphansAndSync no cloudId");
			return;
		}

		// Read once, so all three callbacks assign the user logged in when this was called, even
		// if that changes before they run.
		final int userCloudId = cloudId.getUserCloudId();
		Log.i(TAG, "adoptOrphansAndSync userCloudId=", userCloudId);

		Log.v(TAG, ">> StdPeriodDao queryOrphanedWorkouts in adoptOrphansAndSync");
		StdPeriodDao.queryOrphanedWorkouts(new StdPeriodDaosCallback() {
			@Override
			public void onPreComplete(List<StdPeriodDao> stdWorkoutDaos) {
				Log.v(TAG, "<< StdPeriodDao onPreComplete in adoptOrphansAndSync", stdWorkoutDaos.size());
				for (StdPeriodDao stdWorkoutDao : stdWorkoutDaos) {
					stdWorkoutDao.setUserCloudId(userCloudId);
					// The source contains TAG, so the period listener ignores these writes; the
					// sync is requested from onComplete instead.
					stdWorkoutDao.commit(TAG() + "-adoptOrphansAndSync");
					Log.v(TAG, "adoptOrphansAndSync", stdWorkoutDao);
				}
			}

			@Override
			public void onComplete(List<StdPeriodDao> stdWorkoutDaos) {
				Log.v(TAG, "<< StdPeriodDao onComplete in adoptOrphansAndSync");
				if (sync) syncSoon("adoptOrphansAndSync StdPeriodDao", 2);
			}
		});

		CloudWorkoutUploadDao.queryOrphaned(new CloudWorkoutUploadDaosCallback() {
			@Override
			public void onPreComplete(List<CloudWorkoutUploadDao> workoutUploadDaos) {
				Log.v(TAG, "<< CloudWorkoutUploadDao onPreComplete in adoptOrphansAndSync", workoutUploadDaos.size());
				for (CloudWorkoutUploadDao workoutUploadDao : workoutUploadDaos) {
					workoutUploadDao.setUserCloudId(userCloudId);
					workoutUploadDao.commitAsync(-1L, TAG() + "-adoptOrphansAndSync");
					Log.v(TAG, "adoptOrphansAndSync", workoutUploadDao);
				}
			}

			@Override
			public void onComplete(List<CloudWorkoutUploadDao> workoutUploadDaos) {
				Log.v(TAG, "<< CloudWorkoutUploadDao onComplete in adoptOrphansAndSync");
				if (sync) syncSoon("adoptOrphansAndSync CloudWorkoutUploadDao", 2);
			}
		});

		Log.v(TAG, ">> CloudPoiDao queryOrphaned in adoptOrphanedPoi");
		CloudPoiDao.queryOrphaned(new CloudPoiDaosCallback() {
			@Override
			public void onPreComplete(List<CloudPoiDao> workoutPoiDaos) {
				Log.v(TAG, "<< CloudPoiDao onPreComplete in adoptOrphanedPoi", workoutPoiDaos.size());
				for (CloudPoiDao workoutPoiDao : workoutPoiDaos) {
					workoutPoiDao.setUserCloudId(userCloudId);
					workoutPoiDao.commit(-1L, TAG());
					Log.v(TAG, "adoptOrphansAndSync CloudPoiDao", workoutPoiDao);
				}
			}
		});
	}

	/**
	 * Two phases: each remote participant is paired with a local one by cloud id and either pulled
	 * or moved onto the send list; then every participant left in localParticipants is sent.
	 * Pulled or matching participants are removed so they are not sent back.
	 */
	private boolean syncParticipants(CloudId cloudId, List<CloudParticipantDao> localParticipants,
									 List<CloudParticipant> remoteParticipants,
									 StdAnalyticsEvent_CloudWorkoutSync event) {
		int participantResult = 0;
		boolean result = true;

		Log.v(TAG, "syncParticipants syncing", localParticipants.size(), "localParticipants", remoteParticipants.size(),
				"remoteParticipants");

		for (CloudParticipant remoteParticipant : remoteParticipants) {
			CloudParticipantDao localParticipant = CloudParticipantDao.queryCloudId(remoteParticipant.getObjectCloudId());

			int action = getSyncAction(localParticipant, remoteParticipant);
			Log.v(TAG, "syncParticipants syncAction=" + SyncAction.toString(action), localParticipant, remoteParticipant);

			switch (action) {
			// nothing to send or receive
			case 0:
			case 8:
			case 9:
			case 11:
			case 12:
				// Removal only when a local row exists; remote-only actions have none.
				if (localParticipant != null) {
					remove(localParticipant, localParticipants);
				}
				break;

			// push local
			case 1:
			case 2:
			case 3:
			case 10:
				// Remove then add puts the participant in the list exactly once, whether or not
				// the incremental query had already returned it.
				remove(localParticipant, localParticipants);
				localParticipants.add(localParticipant); // Send change
				break;

			// pull remote
			case 4:
			case 5:
			case 6:
			case 7: {
				// No local row by cloud id: the participant is attached to the local workout with
				// the remote's workout cloud id, reusing that workout's participant when it
				// belongs to the same user. Without that workout the pull is skipped and the run
				// marked failed, so it is fetched again next time.
				if (localParticipant == null) {
					// Participant is created by StdPeriodDao & does not GET updated once it exists
					CloudWorkoutDao localWorkout = CloudWorkoutDao.queryCloudId(remoteParticipant.getWorkoutCloudId());
					if (localWorkout != null) {
						localParticipant = CloudParticipantDao.queryWorkoutId(localWorkout.getDbId());
						if ((localParticipant != null) && (localParticipant.getUserCloudId() == remoteParticipant.getUserCloudId())) {
							Log.d(TAG, "syncParticipants duplicate found", localParticipant);
						} else {
							localParticipant = CloudParticipantDao.create(localWorkout);
						}
					} else {
						Log.e(TAG, "syncParticipants no localWorkout for", remoteParticipant);
						result = false; // Do not update lastSyncTimeMs
						continue;
					}
				}

				localParticipant.updateFrom(remoteParticipant);
				// Committed with the remote update time so both sides carry equal timestamps and
				// the next comparison gives 0.
				localParticipant.commit(remoteParticipant.getUpdateTimeMs(), TAG());
				remove(localParticipant, localParticipants);
				Log.v(TAG, "syncParticipants localParticipant created/updated", localParticipant);
			}
				break;
			}
		}

		Log.v(TAG, "syncParticipants sending", localParticipants.size(), "localParticipants");
		for (CloudParticipantDao localParticipant : localParticipants) {
			// Checked before each send; losing the network stops the remaining sends and marks the
			// run failed.
			if (!NetworkChecker.isNetworkAvailable(getContext())) {
				Log.w(TAG, "syncParticipants pushing - network lost, bailing on operation");
				result = false; // Do not update lastSyncTimeMs
				participantResult = 3; // network error
				break;
			}
			Log.v(TAG, "syncParticipants sending", localParticipant);

			CloudParticipant sentParticipant = CloudParticipant.send(cloudId, localParticipant);
			if (sentParticipant == null) {
				// Give up on a failed sync after too many failures
				boolean ignoreFailure;
				// The fifth recorded failure for this participant's db id makes it ignored: it is
				// reported to analytics and no longer fails the run, so the last sync time can
				// advance.
				int failedCount = incrementFailCount(KEY_FAIL_PARTICIPANT + localParticipant.getDbId());
				if (failedCount >= 5) {
					ignoreFailure = true;
				} else {
					ignoreFailure = false;
				}

				Log.e(TAG, "syncParticipants send FAILED", localParticipant, "ignoreFailure=" + ignoreFailure);

				if (!ignoreFailure) {
					participantResult = 1; // failure
					result = false; // Do not update lastSyncTimeMs
				} else {
					StdAnalyticsManager.trackErrorNoStacktrace(
							TAG + " syncParticipants " + StdAnalyticsEvent_CloudWorkoutSync.StdCloudWorkoutSyncParticipantResult.getString(
									participantResult), null);
					participantResult = 2; // ignored failure
				}
				continue;
			}

			Log.v(TAG, "syncParticipants send OK", sentParticipant);

			// Storing the cloud id lets the next run pair this row by cloud id; the commit uses
			// the server's update time.
			localParticipant.setObjectCloudId(sentParticipant.getObjectCloudId());
			localParticipant.commit(sentParticipant.getUpdateTimeMs(), TAG());
		}

		// The event gets the overall result and the last result code set in this pass.
		event.setParticipantResult(result, participantResult);

		return result;
	}

	/**
	 * Same two-phase scheme as syncParticipants; a pulled workout with no local match by cloud id
	 * or token gets a new local row.
	 */
	private boolean syncWorkouts(CloudId cloudId, List<CloudWorkoutDao> localWorkouts,
								 List<CloudWorkout> remoteWorkouts, StdAnalyticsEvent_CloudWorkoutSync event) {
		int workoutResult = 0;
		boolean result = true;

		Log.v(TAG, "syncWorkouts syncing", localWorkouts.size(), "localWorkouts", remoteWorkouts.size(), "remoteWorkouts");

		for (CloudWorkout remoteWorkout : remoteWorkouts) {
			// Besides the cloud id lookup, this links a local duplicate found by workout token.
			CloudWorkoutDao localWorkout = queryLocalWorkout(remoteWorkout);

			int action = getSyncAction(localWorkout, remoteWorkout);
			Log.v(TAG, "syncWorkouts syncAction=" + SyncAction.toString(action), localWorkout, remoteWorkout);

			switch (action) {
			// nothing to send or receive
			case 0:
			case 8:
			case 9:
			case 11:
			case 12:
				if (localWorkout != null) {
					remove(localWorkout, localWorkouts);
				}
				break;

			// push local
			case 1:
			case 2:
			case 3:
			case 10:
				remove(localWorkout, localWorkouts);
				localWorkouts.add(localWorkout);
				break;

			// pull remote
			case 4:
			case 5:
			case 6:
			case 7: {
				if (localWorkout == null) {
					localWorkout = CloudWorkoutDao.create(cloudId);
				}

				localWorkout.updateFrom(remoteWorkout);
				localWorkout.commit(remoteWorkout.getUpdateTimeMs(), TAG());

				remove(localWorkout, localWorkouts);

				Log.v(TAG, "syncWorkouts localWorkout created/updated", localWorkout);
			}
				break;
			}
		}

		Log.v(TAG, "syncWorkouts sending", localWorkouts.size(), "localWorkouts");

		for (CloudWorkoutDao localWorkout : localWorkouts) {
			if (!NetworkChecker.isNetworkAvailable(getContext())) {
				Log.w(TAG, "syncWorkouts pushing - network lost, bailing on operation");
				result = false; // Do not update lastSyncTimeMs
				workoutResult = 3; // network error
				break;
			}
			Log.v(TAG, "syncWorkouts sending", localWorkout);

			CloudWorkout sentWorkout = CloudWorkout.send(cloudId, localWorkout);
			if (sentWorkout == null) {
				// Give up on a failed sync after too many failures
				boolean ignoreFailure;
				int failedCount = incrementFailCount(KEY_FAIL_WORKOUT + localWorkout.getDbId());
				if (failedCount >= 5) {
					ignoreFailure = true;
				} else {
					ignoreFailure = false;
				}

				Log.e(TAG, "syncWorkouts send FAILED", localWorkout, "ignoreFailure=" + ignoreFailure);

				if (!ignoreFailure) {
					result = false; // Do not update lastSyncTimeMs
					workoutResult = 1; // failure
				} else {
					StdAnalyticsManager.trackErrorNoStacktrace(
							TAG + " syncWorkouts " + StdAnalyticsEvent_CloudWorkoutSync.StdCloudWorkoutSyncWorkoutResult.getString(workoutResult), null);
					workoutResult = 2; // ignored failure
				}
				continue;
			}

			Log.v(TAG, "syncWorkouts send OK", sentWorkout);

			localWorkout.setObjectCloudId(sentWorkout.getObjectCloudId());
			localWorkout.commit(sentWorkout.getUpdateTimeMs(), TAG());
		}

		event.setWorkoutResult(result, workoutResult);

		return result;
	}

	/**
	 * Pull phase downloads and decodes each remote FIT file into local period records; push phase
	 * deletes remote summaries for locally deleted ones, or sends the summary and then validates
	 * and uploads its FIT file. Cloud transfer state (provider type 2) is updated along the way.
	 */
	private boolean syncSummaries(CloudId cloudId, List<StdPeriodDao> localSummaries,
								  List<CloudSummary> remoteSummaries, StdAnalyticsEvent_CloudWorkoutSync event) {
		int pullResult = 0;
		int pushResult = 0;
		boolean result = true;

		// Both download and upload need the FIT folder, so without it the pass fails before any
		// network work.
		File fitFolder = StdFileManager.get().getFitFolder();
		if (fitFolder == null) {
			Log.e(TAG, "syncSummaries FS error");
			return false;
		}

		Log.v(TAG, "syncSummaries syncing", localSummaries.size(), "localSummaries", remoteSummaries.size(), "remoteSummaries");

		for (CloudSummary remoteSummary : remoteSummaries) { // iterate through remote pull updates

			// Checked per remote summary because each pull may download a file.
			if (!NetworkChecker.isNetworkAvailable(getContext())) {
				Log.w(TAG, "syncSummaries pulling - network lost, bailing on operation");
				result = false; // Do not update lastSyncTimeMs
				pullResult = 7; // network error
				break;
			}

			StdPeriodDao localSummary = queryLocalSummary(remoteSummary); // pair with local sync push

			int action = getSyncAction(localSummary, remoteSummary);
			String actionName = SyncAction.toString(action);
			Log.v(TAG, "syncSummaries syncAction=" + actionName, localSummary, remoteSummary);

			switch (action) {
			// Matching local and remote: the cloud transfer state is repaired to COMPLETE if it
			// says otherwise, then the case falls through to count as no action and leave the push
			// list.
			case 0:
				// Local == Remote - validate transfer state
				if (localSummary != null) {
					StdWorkoutTransferStateManager transferStateManager = StdWorkoutTransferStateManager.get();
					StdWorkoutId stdWorkoutId = localSummary.getStdWorkoutId();
					StdWorkoutTransferState cloudState = transferStateManager.getTransferState(stdWorkoutId, 2);
					if (cloudState != StdWorkoutTransferState.COMPLETE) {
						Log.d(TAG, "syncSummaries Cloud state mismatch setting COMPLETE for", stdWorkoutId);
						transferStateManager.setTransferState(stdWorkoutId, StdWorkoutTransferState.COMPLETE, 2);
					}
				}
				// fall through

			// nothing to send or receive
			case 8:
			case 9:
			case 11:
			case 12:
				event.incrementSummarySyncActionNone();
				if (localSummary != null) {
					remove(localSummary, localSummaries);
				}
				break;

			// push local
			case 1:
			case 2:
			case 3:
			case 10:
				event.incrementSummarySyncActionPush();
				// Moved to the end of the push list so it is sent exactly once.
				remove(localSummary, localSummaries);
				localSummaries.add(localSummary); // Send change
				break;

			// pull remote
			case 4:
			case 5:
			case 6:
			case 7: {  // download remote obj - create/update local obj
				event.incrementSummarySyncActionPull();

				final StdWorkoutId stdWorkoutId = remoteSummary.getStdWorkoutId();
				// Without a workout id the summary cannot be stored; the break skips it without a
				// fail count or a failed result, and a matched local summary is not removed, so it
				// is still pushed below.
				if (stdWorkoutId == null) {
					Log.e(TAG, "syncSummaries no stdWorkoutId", remoteSummary, actionName);
					pullResult = 1; // no stdWorkoutId
					break;
				}

				final CloudParticipantDao localParticipant = CloudParticipantDao.queryCloudId(remoteSummary.getParticipantCloudId());
				// The participant must already be local, normally from syncParticipants earlier in
				// the same run; otherwise the summary is skipped like above.
				if (localParticipant == null) {
					Log.e(TAG, "syncSummaries no localParticipant", remoteSummary, actionName);
					pullResult = 2; // no local participant
					break;
				}

				// Set before the download so getTransferProgress reports 100 for this workout
				// while it runs.
				mSyncingStdWorkoutId.set(stdWorkoutId); // Workaround to allow tracking of workout with no progress indication

				if (localSummary == null) { 
					localSummary = StdPeriodDao.createWorkout(cloudId, stdWorkoutId, remoteSummary.getStartTimeMs());
				}

				// Marked INCOMPLETE for the duration of the download and decode.
				localSummary.setTransferState(StdWorkoutTransferState.INCOMPLETE, 2);

				NetResult netResult = null;

				// A deleted remote summary skips the download; netResult stays null, so downloadOk
				// stays true and only updateFrom applies the deletion.
				if (!remoteSummary.isDeleted()) {
					
					Log.v(TAG, "syncSummaries downloading FIT", remoteSummary);
					netResult = remoteSummary.downloadFit(fitFolder);
					Log.ve(TAG, netResult.success(), "syncSummaries download FIT result", netResult);
					
				} else {
					Log.v(TAG, "syncSummaries remoteSummary deleted, skipping download", remoteSummary);
				}

				localSummary.updateFrom(remoteSummary, localParticipant.getDbId());
				// Committed with the remote update time so the next comparison of this pair gives
				// 0.
				localSummary.commit(remoteSummary.getUpdateTimeMs(), TAG());

				boolean downloadOk = true;

				// Looked up after the download. Outcomes: failed download deletes any partial file
				// (code 3); success but no file (5); decode failure (4); decode success commits
				// the decoded records.
				StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId);
				if (netResult != null) {
					if (!netResult.success()) {
						Log.e(TAG, "syncSummaries FIT download FAILED", netResult);

						if (stdFitFile != null) {
							boolean deleted = stdFitFile.getFile().delete();
							Log.w(TAG, "syncSummaries fit file download FAILED, delete partial=", deleted);
						}

						downloadOk = false;
						pullResult = 3; // download error

					} else if (stdFitFile == null) {
						Log.e(TAG, "syncSummaries FAILED to find FIT", stdWorkoutId);

						downloadOk = false;
						pullResult = 5; // no file

					} else {
						Log.i(TAG, "syncSummaries decoding FIT");

						StdWorkoutFit stdWorkoutFit = StdWorkoutFit.decodeSync(stdFitFile);

						if (stdWorkoutFit == null) {
							Log.e(TAG, "syncSummaries decodeSync FAILED");

							downloadOk = false;
							pullResult = 4; // decode error
						} else {
							Log.i(TAG, "syncSummaries decodeSync OK, populating summaries for workouts, sessions, laps, intervals");
							// The decoded records are committed with the remote update time,
							// matching the summary commit above.
							StdPeriodDao.commitStdPeriodDaos(stdWorkoutFit, remoteSummary.getUpdateTimeMs(), TAG());
						}
					}
				}

				if (downloadOk) {
					localSummary.setTransferState(StdWorkoutTransferState.COMPLETE, 2);
					// The TAG source makes this class's own transfer listener ignore the part
					// completion, so a pull does not request another sync.
					localSummary.setTransferPartComplete(true, TAG, 2);
				} else {
					// Give up on a failed sync after too many failures
					boolean ignoreFailure;
					// Summary fail counts are keyed by workout id and shared by pull and push
					// failures of the same workout: two failed pulls and three failed pushes reach
					// 5.
					int failedCount = incrementFailCount(KEY_FAIL_SUMMARY + stdWorkoutId);
					if (failedCount >= 5) {
						ignoreFailure = true;
					} else {
						ignoreFailure = false;
					}

					Log.e(TAG, "syncSummaries pull failed", stdWorkoutId, "ignoreFailure=" + ignoreFailure);

					if (!ignoreFailure) {
						result = false; // Do not update lastSyncTimeMs
					} else {
						StdAnalyticsManager.trackErrorNoStacktrace(
								TAG + " syncSummaries " + StdAnalyticsEvent_CloudWorkoutSync.StdCloudWorkoutSyncSummaryPullResult.getString(
										pullResult), null);
						pullResult = 6; // ignored failure
					}

					// The FAILED state is set whether the failure was ignored or not.
					localSummary.setTransferState(StdWorkoutTransferState.FAILED, 2);
				}

				// Removed so a freshly pulled summary is not sent back in the push phase.
				remove(localSummary, localSummaries);
				Log.v(TAG, "syncSummaries localSummary created/updated", localSummary);
			}
				break;
			}
		}

		Log.v(TAG, "syncSummaries sending", localSummaries.size(), "localSummaries");
		for (StdPeriodDao localSummary : localSummaries) { // iterate through local push updates
			if (!NetworkChecker.isNetworkAvailable(getContext())) {
				Log.w(TAG, "syncSummaries pushing - network lost, bailing on operation");
				result = false; // Do not update lastSyncTimeMs
				pushResult = 9; // network error
				break;
			}

			// Reloaded so the push uses the stored values as they are now, not as read when the
			// list was queried.
			localSummary.refresh();

			final StdWorkoutId stdWorkoutId = localSummary.getStdWorkoutId();
			mSyncingStdWorkoutId.set(stdWorkoutId); // Workaround to allow tracking of workout with no progress indication

			if (localSummary.isDeleted()) {
				int summaryCloudId = localSummary.getSummaryCloudId();

				// A summary that never reached the cloud has nothing to delete there; its transfer
				// state is left unchanged.
				if (summaryCloudId == 0) {
					Log.v(TAG, "syncSummaries nothing to delete", localSummary);
				} else {
					Log.v(TAG, "syncSummaries deleting", localSummary);
					// Returns the deletion time on success, which becomes the local update time; 0
					// or less counts as failure.
					long deletedAt = CloudSummary.delete(cloudId, summaryCloudId);

					if (deletedAt > 0) {
						Log.v(TAG, "syncSummaries delete OK", localSummary, deletedAt, CloudObject.getTimeStrFromTimeMs(deletedAt));
						localSummary.commit(deletedAt, TAG());

						localSummary.setTransferState(StdWorkoutTransferState.COMPLETE, 2);
					} else {
						// Give up on a failed sync after too many failures
						boolean ignoreFailure;
						int failedCount = incrementFailCount(KEY_FAIL_SUMMARY + stdWorkoutId);
						if (failedCount >= 5) {
							ignoreFailure = true;
						} else {
							ignoreFailure = false;
						}

						Log.e(TAG, "syncSummaries delete FAILED", localSummary, "ignoreFailure=" + ignoreFailure);

						if (!ignoreFailure) {
							pushResult = 3; // delete failure
							result = false; // Do not update lastSyncTimeMs
						} else {
							StdAnalyticsManager.trackErrorNoStacktrace(
									TAG + " syncSummaries " + StdAnalyticsEvent_CloudWorkoutSync.StdCloudWorkoutSyncSummaryPushResult.getString(
											pushResult), null);
							pushResult = 4; // ignored delete failure
						}
						localSummary.setTransferState(StdWorkoutTransferState.FAILED, 2);
					}
				}

			} else {
				Log.v(TAG, "syncSummaries sending", localSummary);
				CloudSummary sentSummary = CloudSummary.send(this.getContext(), cloudId, localSummary);

				if (sentSummary == null) {
					// Give up on a failed sync after too many failures
					boolean ignoreFailure;
					int failedCount = incrementFailCount(KEY_FAIL_SUMMARY + stdWorkoutId);
					if (failedCount >= 5) {
						ignoreFailure = true;
					} else {
						ignoreFailure = false;
					}

					Log.e(TAG, "syncSummaries send FAILED", localSummary, "ignoreFailure=" + ignoreFailure);

					if (!ignoreFailure) {
						pushResult = 1; // failure
						result = false; // Do not update lastSyncTimeMs
					} else {
						StdAnalyticsManager.trackErrorNoStacktrace(
								TAG + " syncSummaries " + StdAnalyticsEvent_CloudWorkoutSync.StdCloudWorkoutSyncSummaryPushResult.getString(
										pushResult), null);
						pushResult = 2; // ignored failure
					}

					localSummary.setTransferState(StdWorkoutTransferState.FAILED, 2);
				} else {
					Log.v(TAG, "syncSummaries send OK", sentSummary);

					// The cloud id is stored before the FIT upload, so the upload pass that
					// follows can resolve it even if the FIT upload fails.
					localSummary.setSummaryCloudId(sentSummary.getObjectCloudId());
					localSummary.commit(sentSummary.getUpdateTimeMs(), TAG());

					StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId);

					if (stdFitFile == null) {
						// Give up on a failed sync after too many failures
						boolean ignoreFailure;
						int failedCount = incrementFailCount(KEY_FAIL_SUMMARY + stdWorkoutId);
						if (failedCount >= 5) {
							ignoreFailure = true;
						} else {
							ignoreFailure = false;
						}

						Log.e(TAG, "syncSummaries no stdFitFile", localSummary, "ignoreFailure=" + ignoreFailure);

						if (!ignoreFailure) {
							pushResult = 5; // no file
							result = false; // Do not update lastSyncTimeMs
						} else {
							StdAnalyticsManager.trackErrorNoStacktrace(
									TAG + " syncSummaries " + StdAnalyticsEvent_CloudWorkoutSync.StdCloudWorkoutSyncSummaryPushResult.getString(
											pushResult), null);
							pushResult = 6; // ignored no file
						}
						localSummary.setTransferState(StdWorkoutTransferState.FAILED, 2);
					} else {
						long mark = TimePeriod.upTimeMs();

						// Check against corrupt FIT file
						int fitFileResult = StdFitFile.validateSync(stdFitFile);
						long took = TimePeriod.upTimeMs() - mark;
						Log.d(TAG, "validateSync result=", fitFileResult, "took", took);
						boolean validateOK = true;

						// An invalid file is queued for log upload, tagged with the failure
						// marker, the result name, user id and summary cloud id, and is not
						// uploaded.
						if (fitFileResult != 0) {
							Log.e(TAG, "syncSummaries Fit file push failed");
							// Force a log upload
							String devType = CruxWahooProductTypeApp.getLogFileNamePrefix(StdDeviceIdManager.get().getCruxWahooProductTypeApp());
							Set<String> tags = new HashSet<>();
							tags.add("CLOUD_FIT_FILE_PUSH_FAIL");
							tags.add(CruxFitTool.CruxFitToolResult.toString(fitFileResult));
							tags.add(String.valueOf(cloudId.getUserCloudId()));
							tags.add(String.valueOf(localSummary.getSummaryCloudId()));
							StdCloudLogSyncManagerApp.get()
									.registerLogUpload(stdFitFile.getFile(), devType, TimeInstant.now(), tags, false);

							validateOK = false;
						}

						boolean uploadOk = false;
						NetResult netResult = null;

						if (validateOK) {
							Log.v(TAG, "syncSummaries uploading fit", sentSummary);
							netResult = sentSummary.uploadFit(stdFitFile);
							// Only result type 0 counts as a successful upload.
							uploadOk = netResult.getResultType() == 0;
						}

						if (uploadOk) {
							localSummary.setTransferState(StdWorkoutTransferState.COMPLETE, 2);
						} else {
							// Give up on a failed sync after too many failures, or at once if the FIT file is invalid
							boolean ignoreFailure;
							// Short-circuit: an invalid file is ignored at once without touching
							// the fail count. Otherwise the count is raised; a third failure, for
							// example, is not ignored, fails the run and leaves pushResult 7.
							if (!validateOK || (incrementFailCount(KEY_FAIL_SUMMARY + stdWorkoutId) >= 5)) {
								ignoreFailure = true;
							} else {
								ignoreFailure = false;
							}

							Log.e(TAG, "syncSummaries upload FAILED", stdWorkoutId, "ignoreFailure=" + ignoreFailure);

							if (!ignoreFailure) {
								pushResult = 7; // upload failure
								result = false; // Do not update lastSyncTimeMs
							} else {
								StdAnalyticsManager.trackErrorNoStacktrace(
										TAG + " syncSummaries " + StdAnalyticsEvent_CloudWorkoutSync.StdCloudWorkoutSyncSummaryPushResult.getString(
												pushResult), null);
								pushResult = 8; // ignored upload failure
							}
							localSummary.setTransferState(StdWorkoutTransferState.FAILED, 2);
						}

						// netResult is null when validation failed and no upload was tried.
						Log.ve(TAG, uploadOk, "syncSummaries upload", netResult, stdWorkoutId.toString());
					}
				}
			}
		}

		// Cleared after both phases, so getTransferProgress gives -1 for every workout until the
		// next pull or push.
		mSyncingStdWorkoutId.set(null); // Workaround to allow tracking of workout with no progress indication

		event.setSummariesResult(result, pullResult, pushResult);

		return result;
	}

	private boolean syncWorkoutUploads(CloudId cloudId, long sinceAtMs, List<CloudWorkoutUploadDao> localUploads,
									   List<CloudWorkoutUpload> remoteUploads, StdAnalyticsEvent_CloudWorkoutSync event) {
		int uploadResult = 0;
		boolean result = true;

		// Make sure local upload objects are pointing at the correct cloud summary object
		if (resolveLocalWorkoutUploadObjects(cloudId)) {  // true if resolved something
			// localUploads changed - Refresh list
			localUploads = CloudWorkoutUploadDao.queryAll(cloudId, sinceAtMs);
		}

		Log.v(TAG, "syncWorkoutUploads syncing", localUploads.size(), "localWorkoutUploads", remoteUploads.size(),
				"remoteWorkoutUploads");

		for (CloudWorkoutUpload remoteUpload : remoteUploads) {
			// Deleted local rows are excluded first; if a pull is needed and nothing matches, the
			// lookup is repeated including deleted rows so an existing row is reused rather than a
			// duplicate created.
			CloudWorkoutUploadDao localUpload = queryLocalUploads(remoteUpload, false);

			int action = getSyncAction(localUpload, remoteUpload);
			Log.v(TAG, "syncWorkoutUploads syncAction=" + SyncAction.toString(action), localUpload, remoteUpload);

			switch (action) {
			// nothing to send or receive
			case 0:
			case 8:
			case 9:
			case 11:
			case 12:
				if (localUpload != null) {
					remove(localUpload, localUploads);
				}
				break;

			// push local
			case 1:
			case 2:
			case 3:
			case 10:
				remove(localUpload, localUploads);
				localUploads.add(localUpload);
				break;

			// pull remote
			case 4:
			case 5:
			case 6:
			case 7: {
				if (localUpload == null) {
					localUpload = queryLocalUploads(remoteUpload, true);
					if (localUpload == null) {
						localUpload = CloudWorkoutUploadDao.create(cloudId);
					}
				}

				localUpload.updateFrom(remoteUpload);
				localUpload.commit(remoteUpload.getUpdateTimeMs(), TAG());

				remove(localUpload, localUploads);

				Log.v(TAG, "syncWorkoutUploads localWorkoutUpload created/updated", localUpload);
			}
			break;

			// Any other action code leaves the upload untouched.
			default:
				break;
			}
		}

		// Logic needed to make sure we do not try to send any objects that do not have a summary cloud id
		Log.v(TAG, "syncWorkoutUploads sending", localUploads.size(), "localWorkoutUploads");

		for (CloudWorkoutUploadDao localUpload : localUploads) {
			if (!NetworkChecker.isNetworkAvailable(getContext())) {
				Log.w(TAG, "syncWorkoutUploads pushing - network lost, bailing on operation");
				result = false; // Do not update lastSyncTimeMs
				uploadResult = 4; // network error
				break;
			}
			Log.v(TAG, "syncWorkoutUploads sending", localUpload);

			// Uploads without a summary cloud id are skipped without affecting the result; they
			// are resolved and sent on a later run.
			if (localUpload.getSummaryCloudId() == 0) {
				continue;
			}

			CloudWorkoutUpload cloudWorkoutUpload = CloudWorkoutUpload.send(cloudId, localUpload);
			if (cloudWorkoutUpload == null) {
				// Give up on a failed sync after too many failures
				boolean ignoreFailure;
				// Keyed by the upload's db id; after the fifth recorded failure it only reports to
				// analytics and no longer fails the run.
				int failedCount = incrementFailCount(KEY_FAIL_WORKOUT_UPLOAD + localUpload.getDbId());
				if (failedCount >= 5) {
					ignoreFailure = true;
				} else {
					ignoreFailure = false;
				}

				Log.e(TAG, "syncWorkoutUploads send FAILED", localUpload, "ignoreFailure=" + ignoreFailure);

				if (!ignoreFailure) {
					result = false; // Do not update lastSyncTimeMs
				} else {
					StdAnalyticsManager.trackErrorNoStacktrace(TAG + " syncWorkoutUploads PUSH FAILED", null);
				}
			} else {
				Log.v(TAG, "syncWorkoutUploads send OK", cloudWorkoutUpload);

				localUpload.setObjectCloudId(cloudWorkoutUpload.getObjectCloudId());
				localUpload.commit(cloudWorkoutUpload.getUpdateTimeMs(), TAG());
			}
		}

		event.setUploadResult(result, uploadResult);

		return result;
	}

	/**
	 * Attempt to lookup a workout that has been newly synced from the cloud. First try by cloudId then try for duplicate by workoutToken.
	 */
	private CloudWorkoutDao queryLocalWorkout(CloudWorkout remoteWorkout) {
		// Falls back to the workout token; a local duplicate found that way gets the remote cloud
		// id and is committed at once, so later runs find it by cloud id.
		int cloudId = remoteWorkout.getObjectCloudId();

		CloudWorkoutDao localWorkout = CloudWorkoutDao.queryCloudId(cloudId);

		if (localWorkout == null) {
			String workoutToken = remoteWorkout.getWorkoutToken();
			localWorkout = CloudWorkoutDao.queryWorkoutToken(workoutToken);

			if (localWorkout != null) {
				Log.d(TAG, "queryLocalWorkout duplicate found", workoutToken);
				localWorkout.setObjectCloudId(cloudId);
				localWorkout.commit(0L, TAG());
			}
		}

		return localWorkout;
	}

	/**
	 * Attempt to lookup a Summary that has been newly synced from the cloud. First try by cloudId then try for duplicate by StdWorkoutId.
	 */
	private StdPeriodDao queryLocalSummary(CloudSummary remoteSummary) {
		// Falls back to the workout id; a local duplicate found that way gets the remote cloud id
		// and is committed, so later runs pair it by cloud id.
		int cloudId = remoteSummary.getObjectCloudId();

		StdPeriodDao localSummary = StdPeriodDao.queryWorkoutCloudId(cloudId);

		if (localSummary == null) {
			StdWorkoutId stdWorkoutId = remoteSummary.getStdWorkoutId();
			if (stdWorkoutId != null) {
				localSummary = StdPeriodDao.queryWorkout(stdWorkoutId);

				if (localSummary != null) {
					Log.d(TAG, "queryLocalSummary duplicate found", stdWorkoutId);
					localSummary.setSummaryCloudId(cloudId);
					localSummary.commit(1L, TAG());
				}
			}
		}

		return localSummary;
	}

	/**
	 * Attempt to lookup a CloudWorkoutUpload that has been newly synced from the cloud. First try by cloudId then try for duplicate by
	 * summaryCloudId.
	 */
	private CloudWorkoutUploadDao queryLocalUploads(CloudWorkoutUpload remoteUpload, boolean includeDeleted) {
		// Falls back to uploads of the same summary cloud id whose share site id matches the
		// remote's; each match is relinked to the remote cloud id, and if several match the last
		// one in the list is returned.
		int cloudId = remoteUpload.getObjectCloudId();

		CloudWorkoutUploadDao localUpload = CloudWorkoutUploadDao.queryCloudId(cloudId, includeDeleted);

		if (localUpload == null) {
			int summaryCloudId = remoteUpload.getCloudSummaryId();
			List<CloudWorkoutUploadDao> uploads = CloudWorkoutUploadDao.querySummaryCloudId(summaryCloudId, includeDeleted);

			// Only a null result returns early; an empty list also leaves localUpload null.
			if (uploads == null) {
				// empty query result
				return null;
			} else {
				for (CloudWorkoutUploadDao uploadDao : uploads) {
					if (remoteUpload.getBShareSiteId() == uploadDao.getBShareSiteId()) {
						Log.e(TAG, "queryLocalUploads duplicate found", cloudId, uploadDao.getObjectCloudId());
						uploadDao.setObjectCloudId(cloudId);
						uploadDao.commit(0L, TAG());
						localUpload = uploadDao;
					}
				}
			}
		}

		return localUpload;
	}
	
	public static StdCloudWorkoutSyncManager get() {
		// Filled on the first call from StdApp and reused after that.
		if (sInstance == null) {
			sInstance = StdApp.getManager(StdCloudWorkoutSyncManager.class);
		}
		return sInstance;
	}
	
}
