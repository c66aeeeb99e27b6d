/*
 * Wraps a CruxPlanManager and a StdSyncManager to give the app one place for plan selection,
 * interval progress, target values and plan syncing. Plan-manager callbacks and sync start and
 * finish are each sent out as a local broadcast through the nested Listener and also passed to
 * overridable hooks. onAllStarted registers the sync providers, pushes FTP and 4dp config into the
 * plan manager, registers a plans folder per provider type and starts a startup sync. onStart
 * schedules a sync two minutes later that then repeats every 24 hours. Each poll feeds duration
 * and distance deltas from the live workout into the plan manager, and session, sensor, config and
 * share-site listeners forward their events. The preference set "todaysPlans" records the plans
 * selected at session start.
 */
package com.ralrevio.support.plan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.crux.codecs.bolt.CruxBoltSyncStatus;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.crux.plan.CruxPlanEventType;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.plan.CruxPlanManager;
import com.ralrevio.crux.plan.CruxPlanProviderType;
import com.ralrevio.crux.plan.CruxTriggerType;
import com.ralrevio.crux.plan.editor.CruxPlanIntervalEditor;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.workout.CruxWorkoutState;
import com.ralrevio.cruxjni.crux.workout.CruxWorkoutEventType_.CruxWorkoutStateEventType;
import com.ralrevio.support.cloud.CloudPlanDao;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.feature.StdFeatureManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.net.StdSyncManager;
import com.ralrevio.support.net.StdSyncProvider;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Wrapper for CruxPlanManager.
 */
public class StdPlanManager extends StdManager {

    /**
     * Used as the log tag, the Prefs name, the Handler name, the sync manager tag and the
     * intentTag passed when a session stop deselects the plan.
     */
    private static final String TAG = "StdPlanManager";

    /**
     * Receives the local broadcasts sent by the private static notify methods below, which only
     * the enclosing manager can call. Subclasses override the empty hooks they need, while
     * onReceive and populateFilter stay final so dispatch and the filter remain in step.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Prefixing every action keeps these broadcast actions apart from other listeners'
         * actions.
         */
        private static final String PREFIX = "StdPlanManager.";

        private static final String PLANS_SYNC_STARTED = PREFIX + "PLANS_SYNC_STARTED";
        private static final String PLANS_SYNC_COMPLETE = PREFIX + "PLANS_SYNC_COMPLETE";
        private static final String SELECTED_PLAN_CHANGED = PREFIX + "SELECTED_PLAN_CHANGED";

        /**
         * Numeric and string action values use separate actions, so the receiver knows whether to
         * read the "actionValue" extra as a double or as a String.
         */
        private static final String ACTION_VALUE_STR = PREFIX + "ACTION_VALUE_STR";
        private static final String ACTION_VALUE_NUM = PREFIX + "ACTION_VALUE_NUM";
        private static final String EVENT = PREFIX + "EVENT";

        protected void onPlansSyncStarted() {
        }

        protected void onPlansSyncComplete() {
        }

        /**
         * Each recognised and valid action returns after calling its hook. Unknown actions and
         * rejected payloads break out of the switch and reach the error log at the end.
         */
        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case PLANS_SYNC_STARTED:
                    onPlansSyncStarted();
                    return;

                case PLANS_SYNC_COMPLETE:
                    onPlansSyncComplete();
                    return;

                case SELECTED_PLAN_CHANGED:
                    onSelectedPlanChanged(intent.getStringExtra("intentTag"));
                    return;

                // An actionType of 0 is treated as missing, because 0 is also the default
                // getIntExtra returns when the extra is absent.
                case ACTION_VALUE_NUM: {
                    int actionType = intent.getIntExtra("actionType", 0);
                    if (actionType == 0) break;
                    double actionValue = intent.getDoubleExtra("actionValue", 0);
                    onActionValue(actionType, actionValue);
                    return;
                }

                // Both the type and the string must be present. A null string can arrive because
                // the string notifyActionValue does not check its argument.
                case ACTION_VALUE_STR: {
                    int actionType = intent.getIntExtra("actionType", 0);
                    String actionValue = intent.getStringExtra("actionValue");
                    if (actionType == 0) break;
                    if (actionValue == null) break;
                    onActionValue(actionType, actionValue);
                    return;
                }

                // A missing eventType returns without logging, unlike the action-value cases,
                // which fall through to the error log.
                case EVENT: {
                    CruxPlanEventType eventType = (CruxPlanEventType) intent
                            .getSerializableExtra("eventType");
                    if (eventType == null) return;
                    onEvent(eventType, intent.getIntExtra("arg", 0));
                    return;
                }

                default:
                    break;
            }

            // Reached only through the break paths above.
            Log.e(TAG, "onReceive", action, "failed");
        }

        protected void onSelectedPlanChanged(@Nullable String intentTag) {}

        protected void onActionValue(int actionType, double actionValue) {}

        protected void onActionValue(int actionType, @NonNull String actionValue) {}

        protected void onEvent(@NonNull CruxPlanEventType eventType, int arg) {}

        /**
         * Must list every action handled in onReceive; an action left out here would never be
         * delivered.
         */
        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(PLANS_SYNC_STARTED);
            filter.addAction(PLANS_SYNC_COMPLETE);
            filter.addAction(SELECTED_PLAN_CHANGED);
            filter.addAction(ACTION_VALUE_STR);
            filter.addAction(ACTION_VALUE_NUM);
            filter.addAction(EVENT);
        }

        private static void notifyPlansSyncStarted(@NonNull Context context) {
            sendLocalBroadcast(context, new Intent(PLANS_SYNC_STARTED));
        }

        private static void notifyPlansSyncComplete(@NonNull Context context) {
            sendLocalBroadcast(context, new Intent(PLANS_SYNC_COMPLETE));
        }

        /**
         * The extra is added only when a tag is given, so receivers get null from getStringExtra
         * in that case.
         */
        private static void notifySelectedPlanChanged(@NonNull Context context,
                                                      @Nullable String intentTag) {
            Intent intent = new Intent(SELECTED_PLAN_CHANGED);
            if (intentTag != null) {
                intent.putExtra("intentTag", intentTag);
            }
            sendLocalBroadcast(context, intent);
        }

        /**
         * Paired with the ACTION_VALUE_NUM case, which reads these same "actionType" and
         * "actionValue" keys.
         */
        private static void notifyActionValue(@NonNull Context context, int actionType, double actionValue) {
            Intent intent = new Intent(ACTION_VALUE_NUM);
            intent.putExtra("actionType", actionType);
            intent.putExtra("actionValue", actionValue);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyActionValue(@NonNull Context context, int actionType, String actionValue) {
            Intent intent = new Intent(ACTION_VALUE_STR);
            intent.putExtra("actionType", actionType);
            intent.putExtra("actionValue", actionValue);
            sendLocalBroadcast(context, intent);
        }

        /**
         * The enum goes in as a Serializable extra, and the EVENT case casts it back to
         * CruxPlanEventType.
         */
        private static void notifyEvent(@NonNull Context context,
                                        @NonNull CruxPlanEventType eventType, int arg) {
            Intent intent = new Intent(EVENT);
            intent.putExtra("eventType", eventType);
            intent.putExtra("arg", arg);
            sendLocalBroadcast(context, intent);
        }
    }

    //*********************************************************************************************
    // Fields
    //*********************************************************************************************

    @SuppressWarnings("NullableProblems")
    @NonNull
    private final StdSyncManager mStdSyncManager;

    /**
     * The underlying plan engine. Every selection, progress and value query in this class is
     * delegated to it.
     */
    @SuppressWarnings("NullableProblems")
    @NonNull
    private final CruxPlanManager mCruxPlanManager;

    /**
     * Prefs scoped by TAG. They hold "launchDate", the "todaysPlans" set and
     * "lastScheduledPlanSyncMs".
     */
    @SuppressWarnings("NullableProblems")
    @NonNull
    private final Prefs mPrefs;

    /**
     * Fetched lazily from StdApp on the first get() call and cached for later calls.
     */
    private static StdPlanManager sInstance = null;

    public static StdPlanManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdPlanManager.class);
        }
        return sInstance;
    }

    /**
     * Prefs are built first because the launchDate check below needs them before either manager is
     * created.
     */
    public StdPlanManager(@NonNull Context context) {
        super(context);

        mPrefs = new Prefs(context, TAG);

        // Stores the previous midnight in milliseconds. When putLong returns true, the
        // "todaysPlans" set is removed, so hasPlanBeenRunToday starts empty.
        if (mPrefs.putLong("launchDate", TimeInstant.prevMidnight().asMs())) {
            mPrefs.remove("todaysPlans");
        }

        // Each engine callback is logged, broadcast through Listener and then passed to the
        // matching outer hook. So broadcast receivers are triggered before any subclass override
        // runs.
        mCruxPlanManager = new CruxPlanManager() {
            @Override
            protected void onActionValue(int actionType, double actionValue) {
                Log.v(TAG, "<< CruxPlanManager onActionValue", actionType, actionValue);
                Listener.notifyActionValue(getContext(), actionType, actionValue);
                StdPlanManager.this.onActionValueNum(actionType, actionValue);
            }

            @Override
            protected void onActionValue(int actionType, @NonNull String actionValue) {
                Log.v(TAG, "<< CruxPlanManager onActionValue", actionType, actionValue);
                Listener.notifyActionValue(getContext(), actionType, actionValue);
                StdPlanManager.this.onActionValue(actionType, actionValue);
            }

            @Override
            protected void onCruxPlanEvent(@NonNull CruxPlanEventType eventType, int arg) {
                Log.v(TAG, "<< CruxPlanManager onCruxPlanEvent", eventType, arg);
                Listener.notifyEvent(getContext(), eventType, arg);
                StdPlanManager.this.onCruxPlanEvent(eventType, arg);
            }
        };

        // Only whole-sync start and completion reach the outer hooks, which broadcast them.
        // Per-provider start and completion are only logged.
        mStdSyncManager = new StdSyncManager(context, TAG) {
            @Override
            protected void onProviderSyncComplete(@NonNull StdSyncProvider provider) {
                Log.i(TAG, "<< StdSyncManager onProviderSyncComplete", provider);
            }

            @Override
            protected void onProviderSyncStarted(@NonNull StdSyncProvider provider) {
                Log.i(TAG, "<< StdSyncManager onProviderSyncStarted", provider);
            }

            @Override
            protected void onSyncComplete() {
                Log.i(TAG, "<< StdSyncManager onSyncComplete");
                onPlansSyncComplete();
            }

            @Override
            protected void onSyncStarted() {
                Log.i(TAG, "<< StdSyncManager onSyncStarted");
                onPlanSyncStarted();
            }
        };
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Called once from onAllStarted, before the first sync. The provider behind feature flag 6 is
     * added only when StdFeatureManager reports that flag enabled.
     */
    protected void registerProviders(@NonNull StdSyncManager mgr) {
        final Context context = getContext();
        mgr.addProvider(new StdPlanProviderTodaysPlan(context));
        mgr.addProvider(new StdPlanProviderTodaysPlanWorldTour(context));
        mgr.addProvider(new StdPlanProviderTrainingPeaks(context));
        mgr.addProvider(new StdPlanProviderTrainerRoad(context));
        mgr.addProvider(new StdPlanProviderBuiltIn(context));

        if (StdFeatureManager.get().isEnabled(6)) {
            mgr.addProvider(new StdPlanProviderSystm(context));
        }
    }

    /**
     * Providers must be registered before syncAllProvidersAsync below, or the startup sync would
     * run with none.
     */
    @Override
    public void onAllStarted() {
        super.onAllStarted();

        registerProviders(mStdSyncManager);

        StdCfgManager cfgMgr = StdCfgManager.get();
        // Seeds the plan manager with the current config. mStdCfgManagerListener keeps it up to
        // date after that.
        mCruxPlanManager.setFtp(cfgMgr.getUserFtp());
        mCruxPlanManager.set4dp(cfgMgr.get4dpIndoor());

        StdFileManager f = StdFileManager.get();

        // Each provider type gets a plans folder registered with the plan manager. A type whose
        // folder is null is logged and skipped, and the rest are still registered.
        for (int providerType : CruxPlanProviderType.VALUES) {
            File folder = f.getPlansFolder(providerType);
            if (folder == null) {
                Log.e(TAG, "onAllStarted FE error", providerType);
            } else {
                mCruxPlanManager.registerFolder(folder);
            }
        }

        // Passes onlyNetwork false and onlyStartup true to the sync manager.
        syncAllProvidersAsync(false, true);

        // This listener is added here and removed in onStop.
        StdSensorManager.get().addStdSensorManagerDataListener(mStdSensorManagerDataListener);
    }

    /**
     * Starts the four intent-based listeners and defers the first scheduled plan sync by two
     * minutes. mPlanSyncRunnable then reschedules itself.
     */
    @Override
    protected void onStart() {
        final Context context = getContext();
        mShareSiteDataStoreListener.start(context);
        mStdSessionManagerListener.start(context);
        mStdCfgManagerListener.start(context);
        mTestReceiver.start(context);

        Log.v(TAG, "<< StdPlanManager onStart - planSyncRunnable scheduled for 2 minutes from now");
        mPlanSyncHandler.postDelayed(mPlanSyncRunnable, TimeUnit.MINUTES.toMillis(2));
    }

    @Override
    protected void onStop() {
        StdSensorManager.get().removeStdSensorManagerDataListener(mStdSensorManagerDataListener);
        mShareSiteDataStoreListener.stop();
        mStdSessionManagerListener.stop();
        mStdCfgManagerListener.stop();
        mTestReceiver.stop();
    }

    @NonNull
    public StdSyncManager getSyncManager() {
        return mStdSyncManager;
    }

    /**
     * Both flags are nullable and are passed through to StdSyncManager unchanged. The test
     * receiver, the scheduled runnable and share-site auth changes pass null for onlyNetwork.
     */
    public void syncAllProvidersAsync(@Nullable Boolean onlyNetwork, @Nullable Boolean onlyStartup) {
        Log.i(TAG, "syncAllProvidersAsync onlyNetwork=" + onlyNetwork, "onlyStartup=" + onlyStartup);
        mStdSyncManager.syncAllProviders(onlyNetwork, onlyStartup);
    }

    public boolean hasAuthenticatedNetworkProviders() {
        return mStdSyncManager.hasAuthenticatedNetworkProviders();
    }

    /**
     * Called when a sync operation is started.
     *
     * @see #onPlansSyncComplete()
     */
    protected void onPlanSyncStarted() {
        // Invoked from the sync manager's onSyncStarted; it only broadcasts PLANS_SYNC_STARTED.
        StdPlanManager.Listener.notifyPlansSyncStarted(getContext());
    }

    /**
     * Unconditionally select a plan.
     */
    public void selectPlanAsync(@NonNull CruxPlanId planId, int scalePercent,
                                @Nullable final String intentTag,
                                @NonNull final CruxPlanManager.CruxPlanManagerSelectPlanCallback callback) {
        // Looks the plan up through CloudPlanDao first. On success it hands the plan to the
        // CruxPlan overload; when the lookup yields null, the callback gets code 2 and the plan
        // manager is not called.
        Log.v(TAG, ">> CloudPlanDao queryCruxPlan in selectPlanAsync", planId, scalePercent);

        CloudPlanDao.queryCruxPlan(planId, new CloudPlanDao.CruxPlanCallback() {
            @Override
            public void onComplete(@Nullable CruxPlan cruxPlan) {
                boolean success = cruxPlan != null;
                Log.ve(TAG, success, "<< CloudPlanDao queryCruxPlan onComplete in selectPlanAsync", cruxPlan);

                if (success) {
                    selectPlanAsync(cruxPlan, scalePercent, intentTag, callback);
                } else {
                    callback.onComplete(2);
                }
            }
        });
    }

    /**
     * Unconditionally select a plan. Will notify onSelectedPlanChanged if successful.
     */
    public void selectPlanAsync(@NonNull CruxPlan plan, int scalePercent,
                                @Nullable final String intentTag,
                                @NonNull final CruxPlanManager.CruxPlanManagerSelectPlanCallback callback) {
        Log.d(TAG, ">> CruxPlanManager selectPlanAsync in selectPlanAsync", plan, scalePercent);
        // Code 0 means success. On success the onSelectedPlanChanged hook runs, then
        // SELECTED_PLAN_CHANGED is broadcast with the caller's intentTag. The caller's callback is
        // always invoked with the engine's code, success or not.
        mCruxPlanManager.selectPlanAsync(plan, scalePercent, new CruxPlanManager.CruxPlanManagerSelectPlanCallback() {
            @Override
            public void onComplete(int code) {
                boolean success = code == 0;
                Log.de(TAG, success, "<< CruxPlanManager selectPlanAsync onComplete in selectPlanAsync", code);

                if (success) {
                    onSelectedPlanChanged();
                    StdPlanManager.Listener.notifySelectedPlanChanged(getContext(), intentTag);
                }

                callback.onComplete(code);
            }
        });
    }

    /**
     * Unconditionally de-select any current plan. Will notify onSelectedPlanChanged if successful.
     *
     * @param intentTag an identifier that can be used by the callback to determine context if required.
     */
    public boolean deselectPlan(@Nullable String intentTag) {
        Log.d(TAG, "deselectPlan intentTag=", intentTag);
        // This is synchronous, unlike selection, so the hook and the broadcast run before this
        // method returns. Nothing is notified when the engine reports failure.
        boolean success = mCruxPlanManager.deselectPlan();
        if (success) {
            onSelectedPlanChanged();
            StdPlanManager.Listener.notifySelectedPlanChanged(getContext(), intentTag);
        }
        return success;
    }

    @Nullable
    public CruxPlan getSelectedPlan() {
        return mCruxPlanManager.getSelectedPlan();
    }

    protected void onSelectedPlanChanged() {
    }

    /**
     * Moves the selected plan's progress to the given second. The next onPoll then reports that
     * progress to onPlanProgress.
     */
    public void skipToProgressSec(int progressSec) {
        Log.d(TAG, "skipToProgressSec", progressSec);
        mCruxPlanManager.skipToProgressSec(progressSec);
    }

    /**
     * True whenever the engine returns a selected plan; this does not check whether the plan is
     * active or live.
     */
    public boolean isSelected() {
        return getSelectedPlan() != null;
    }

    public boolean isSelected(@NonNull CruxPlanId planId) {
        return mCruxPlanManager.isSelected(planId);
    }

    /**
     * Toggles whether the selected plan is active.
     */
    public void setActive(boolean active) {
        Log.d(TAG, "setActive", active);
        mCruxPlanManager.setActive(active);
    }

    /**
     * Returns whether the plan is live
     */
    public boolean isLive() {
        return mCruxPlanManager.isLive();
    }

    /**
     * Changes the scale of the selected plan. The CruxPlanId overloads below set and read the
     * scale for a specific plan instead.
     */
    public boolean setScalePercent(int scalePercent) {
        return mCruxPlanManager.setScalePercent(scalePercent);
    }

    public int getScalePercent() {
        return mCruxPlanManager.getScalePercent();
    }

    public void setScalePercent(@NonNull CruxPlanId planId, int scalePercent) {
        mCruxPlanManager.setScalePercent(planId, scalePercent);
    }

    public int getScalePercent(@NonNull CruxPlanId planId) {
        return mCruxPlanManager.getScalePercent(planId);
    }

    public int getIntervalIndex() {
        return mCruxPlanManager.getIntervalIndex();
    }

    public int getIntervalCount() {
        return mCruxPlanManager.getIntervalCount();
    }

    @Nullable
    public CruxPlanIntervalEditor getExplodedInterval(int intervalIndex) {
        return mCruxPlanManager.getExplodedInterval(intervalIndex);
    }

    public long getIntervalDurationRemainingMs() {
        return mCruxPlanManager.getIntervalDurationRemainingMs();
    }

    /**
     * Rounds the engine's millisecond value to the nearest second with Math.round. For example,
     * 1499 ms gives 1.499 and then 1, while 1500 ms gives 1.5 and then 2.
     */
    public int getIntervalDurationRemainingSec() {
        double remainingSec = getIntervalDurationRemainingMs() / 1000.0;
        return (int) Math.round(remainingSec);
    }

    public double getIntervalDistanceRemainingM() {
        return mCruxPlanManager.getIntervalDistanceRemainingM();
    }

    public double getProgressSec() {
        return mCruxPlanManager.getProgressSec();
    }

    public void setValue(@NonNull CruxTriggerType triggerType, double value) {
        mCruxPlanManager.setValue(triggerType, value);
    }

    /**
     * The plan manager returns null when it has no value for the definition's data type, which
     * maps to a NotSourced StdValue. Otherwise the value is wrapped as Known and stamped with the
     * current time.
     */
    @NonNull
    public StdValue getValue(@NonNull CruxDefn defn) {
        Double value = mCruxPlanManager.getValue(defn.getCruxDataType());
        if (value == null) {
            return StdValue.NotSourced(defn);
        }
        return StdValue.Known(defn, TimeInstant.nowMs(), value);
    }

    public double getActionValueNum(int actionType, double defVal) {
        return mCruxPlanManager.getActionValueNum(actionType, defVal);
    }

    @Nullable
    public String getActionValueStr(int actionType) {
        return mCruxPlanManager.getActionValueStr(actionType);
    }

    @Nullable
    public Double getActionValueMidPoint(int actionType) {
        return mCruxPlanManager.getActionValueMidPoint(actionType);
    }

    public int getCruxPlanProgressType() {
        return mCruxPlanManager.getCruxPlanProgressType();
    }

    /**
     * Reads the engine's getPrimaryActionType1. isNextIntervalHarder treats 0 from here as having
     * no primary action.
     */
    public int getPrimaryActionType() {
        return mCruxPlanManager.getPrimaryActionType1();
    }

    @Nullable
    public Double getPrimaryActionValue() {
        return mCruxPlanManager.getPrimaryActionValue();
    }

    /** @return null if it's not possible to determine, TRUE when the next target is not lower than the current one */
    @Nullable
    public Boolean isNextIntervalHarder() {

        // Returns null when there is no primary action type, no current index or no current
        // interval. It returns false when there is no next interval, for example on the last
        // interval.
        int primaryActionType = getPrimaryActionType();
        if (primaryActionType == 0) {
            return null;
        }

        int currentIndex = getIntervalIndex();
        if (currentIndex < 0) {
            return null;
        }

        CruxPlanIntervalEditor currentInterval = getExplodedInterval(currentIndex);
        if (currentInterval == null) {
            return null;
        }

        CruxPlanIntervalEditor nextInterval = getExplodedInterval(currentIndex + 1);
        if (nextInterval == null){
            return false;
        }

        // A missing target reads as -Double.MAX_VALUE. For example, current 200 and next 250 gives
        // true, and equal targets also give true. A next interval with no target after a current
        // one with a target gives false.
        double currentIntervalTarget = currentInterval.getActionValueNum(primaryActionType, -Double.MAX_VALUE);
        double nextIntervalTarget = nextInterval.getActionValueNum(primaryActionType, -Double.MAX_VALUE);

        return nextIntervalTarget >= currentIntervalTarget;
    }

    /**
     * @return true if this plan was the selected plan when a session started today.
     */
    public boolean hasPlanBeenRunToday(@NonNull CruxPlanId id) {
        // The set is filled by the session START handler using the same toKey format.
        return mPrefs.setContains("todaysPlans", toKey(id));
    }

    public void populateCruxBoltSyncStatus(@NonNull CruxBoltSyncStatus status) {
        mStdSyncManager.populateCruxBoltSyncStatus(status);
    }

    protected void onCruxPlanEvent(@NonNull CruxPlanEventType eventType, int arg) {
    }

    protected void onActionValueNum(int actionType, double value) {
    }

    protected void onActionValue(int actionType, @NonNull String valueStr) {
    }

    /**
     * Triggered on poll while a plan is selected and has progress.
     */
    protected void onPlanProgress(@NonNull CruxPlan plan, double progressSec, int intervalIndex) {
    }

    /**
     * Called when all sync operations have completed.
     */
    protected void onPlansSyncComplete() {
        StdPlanManager.Listener.notifyPlansSyncComplete(getContext());
    }

    //*********************************************************************************************
    // Implementation
    //*********************************************************************************************

    private static String toKey(@NonNull CruxPlanId planId) {
        // Combines provider type and provider id, so plans with the same id from different
        // providers do not collide. For example, type 3 and id "abc" give "3:abc".
        return planId.getCruxPlanProviderType() + ":" + planId.getProviderId();
    }

    /**
     * A global broadcast of the SYNC action starts a full sync with onlyNetwork null and
     * onlyStartup false. Each receipt is logged at warning level.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        private static final String PREFIX = "com.ralrevio.support.plan.StdPlanManager.";

        private static final String SYNC = PREFIX + "SYNC";

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(SYNC);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "onReceive", action);
            switch (action) {
                case SYNC:
                    syncAllProvidersAsync(null, false);
                    break;
            }
        }
    };

    //*********************************************************************************************
    // Plan Sync Management
    //*********************************************************************************************

    private final Handler mPlanSyncHandler = new Handler(TAG);

    /**
     * Syncs all providers, then reports the minutes since the previous scheduled sync and records
     * the current time. On the first run the stored value defaults to 0, so the reported minutes
     * count from the epoch. It then reposts itself for 24 hours later on the same handler.
     */
    private final Runnable mPlanSyncRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "planSyncRunnable - syncing all plan providers and rescheduling for T+24h");

            syncAllProvidersAsync(null, false);

            long nowMs = TimeInstant.nowMs();
            long lastSyncTimeMs = mPrefs.getLong("lastScheduledPlanSyncMs", 0);
            long durationSinceLastSyncMins = TimeUnit.MILLISECONDS.toMinutes(nowMs - lastSyncTimeMs);
            mPrefs.putLong("lastScheduledPlanSyncMs", nowMs);
            Log.trackEvent("ScheduledPlanSync", "LastScheduledPlanSyncMins", durationSinceLastSyncMins);

            mPlanSyncHandler.postDelayed(this, TimeUnit.HOURS.toMillis(24));
        }
    };

    //*********************************************************************************************
    // Plan Manager integration
    //*********************************************************************************************

    /**
     * This will fire even when there is no plan selected.
     */
    @Override
    public void onPoll(long timeMs) {
        // With no live workout, both baselines return to -1. The next workout's first poll then
        // seeds them again instead of measuring from stale values.
        super.onPoll(timeMs);

        StdSessionWorkout liveWorkout = StdSessionManager.get().getLiveWorkout();

        if (liveWorkout == null) {
            mLastDurationSec = -1;
            mLastDistanceM = -1;
            return;
        }

        // *****************************************************************************************
        // Delta Duration
        // *****************************************************************************************

        double durationSec = liveWorkout.getActiveDurationMs() / 1000.0;

        // The first poll of a workout seeds the baseline, so it sends a delta of 0 rather than the
        // whole active duration. For example, a baseline of 100 s and a reading of 101.5 s send
        // 1.5 s.
        if (mLastDurationSec < 0)
            mLastDurationSec = durationSec;

        double deltaDurationSec = durationSec - mLastDurationSec;
        // A drop in active duration below the baseline is logged and sent as 0, so the engine
        // never receives a negative delta.
        if (deltaDurationSec < 0) {
            Log.e(TAG, "onPoll negative deltaDurationSec=" + deltaDurationSec);
            deltaDurationSec = 0;
        }

        // The baseline moves to the current reading after the delta is sent, so each poll reports
        // only time added since the last poll.
        mCruxPlanManager.setValue(CruxTriggerType.DELTA_DURATION_SEC, deltaDurationSec);
        mLastDurationSec = durationSec;

        // *****************************************************************************************
        // Delta Distance
        // *****************************************************************************************

        Double distanceM = liveWorkout.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM);
        // When the workout has no accumulated distance, nothing is sent and the distance baseline
        // stays as it was.
        if (distanceM != null) {

            // Uses the same seed-then-delta scheme as duration, so the first distance reading
            // sends 0 rather than the total distance.
            if (mLastDistanceM < 0)
                mLastDistanceM = distanceM;

            double deltaDistanceM = distanceM - mLastDistanceM;
            if (deltaDistanceM < 0) {
                Log.e(TAG, "onPoll negative deltaDistanceM=" + deltaDistanceM);
                deltaDistanceM = 0;
            }

            mCruxPlanManager.setValue(CruxTriggerType.DELTA_DISTANCE_M, deltaDistanceM);
            mLastDistanceM = distanceM;
        }

        // *****************************************************************************************
        // Plan Progress
        // *****************************************************************************************

        CruxPlan selectedPlan = mCruxPlanManager.getSelectedPlan();
        // Progress is reported only while a plan is selected and the engine's progress is not
        // negative.
        if (selectedPlan != null) {
            double progressSec = mCruxPlanManager.getProgressSec();
            if (progressSec >= 0) {
                int intervalIndex = mCruxPlanManager.getIntervalIndex();
                onPlanProgress(selectedPlan, progressSec, intervalIndex);
            }
        }
    }

    // poll fields

    private double mLastDurationSec = -1;

    /**
     * Both baselines use -1 to mean unset. They are reset when there is no live workout and on
     * session stop, and set on each poll.
     */
    private double mLastDistanceM = -1;

    /**
     * Only WORK deltas are forwarded, passed with their dtMaxMs. Every other data type is ignored.
     */
    private final StdSensorManager.StdSensorManagerDataListener mStdSensorManagerDataListener =
            new StdSensorManager.StdSensorManagerDataListener() {
                @Override
                public void onDeltaData(int sensorId, @NonNull CruxDataType cruxDataType,
                                        long tsMs, long dtMinMs, long dtMaxMs, double delta) {
                    switch (cruxDataType) {
                        case WORK:
                            mCruxPlanManager.addDeltaWork(dtMaxMs, delta);
                            break;
                    }
                }
            };

    /**
     * Keeps the engine's 4dp and FTP in step with config edits made after onAllStarted seeded
     * them. Other config types are ignored.
     */
    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {
        @Override
        protected void onCfgChanged(@NonNull String recordId, int recordIndex,
                                    @NonNull StdCfgType cfgType, @NonNull String cfgUnit) {
            switch (cfgType) {
                case RIDER_PROFILE_INDOOR:
                    mCruxPlanManager.set4dp(StdCfgManager.get().get4dpIndoor());
                    break;

                case POWER_FTP:
                    mCruxPlanManager.setFtp(StdCfgManager.get().getUserFtp());
                    break;
            }
        }
    };

    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {
        @Override
        protected void onSessionEvent(@NonNull StdWorkoutId workoutId,
                                      @NonNull StdSessionManager.Event event, @NonNull String intentTag) {
            Log.d(TAG, "<< StdSessionManager onSessionEvent", workoutId, event);
            switch (event) {
                // Records the selected plan at session start, so hasPlanBeenRunToday returns true
                // for it afterwards. Nothing is recorded when no plan is selected.
                case START:
                    CruxPlan selectedPlan = getSelectedPlan();
                    if (selectedPlan != null) {
                        mPrefs.setAdd("todaysPlans", toKey(selectedPlan.getCruxPlanId()));
                    }
                    break;
                case STOP:
                    // Stopping a session deselects the plan, using TAG as the intentTag, and
                    // clears the poll baselines so the next workout starts fresh.
                    if (event.isStop()) {
                        deselectPlan(TAG);
                        mLastDurationSec = -1;
                        mLastDistanceM = -1;
                    }
                    break;
            }
        }

        @Override
        protected void onWorkoutStateChanged(int from, int to, int event) {
            Log.v(TAG, "<< StdSessionManager onWorkoutStateChanged", CruxWorkoutState.toString(from), "to", CruxWorkoutState.toString(to), CruxWorkoutStateEventType.toString(event));
            // Forwards workout state transitions unchanged to the plan engine.
            mCruxPlanManager.onWorkoutStateChanged(from, to, event);
        }
    };

    /**
     * Adding or removing auth for a share site that provides plans starts a full sync. Changes for
     * other sites are only logged.
     */
    private final ShareSiteDataStore.Listener mShareSiteDataStoreListener = new ShareSiteDataStore.Listener() {
        @Override
        protected void onAuthNew(@NonNull ShareSiteType shareSiteType) {
            checkSync(shareSiteType, "onAuthNew");
        }

        @Override
        protected void onAuthDel(@NonNull ShareSiteType shareSiteType) {
            checkSync(shareSiteType, "onAuthDel");
        }

        private void checkSync(@NonNull ShareSiteType shareSiteType,  @NonNull String verb) {
            if (shareSiteType.isPlansProvider()) {
                Log.d(TAG, "<< ShareSiteDataStore",verb, shareSiteType);
                syncAllProvidersAsync(null, false);
            } else {
                Log.v(TAG, "<< ShareSiteDataStore",verb, "(not a plan provider)", shareSiteType);
            }
        }
    };

}
