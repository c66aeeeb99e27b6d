/*
 * Records, for each workout and each transfer source (ELEMNT, TICKRX, CLOUD, LOCAL), whether its
 * transfer is incomplete, complete or failed. Each state is stored as an integer code in Prefs,
 * and every change is broadcast as a local intent that Listener subclasses receive as typed
 * callbacks. Registered providers do the actual transfers: the manager passes startTransfer,
 * retryTransfer, progress and in-progress queries to all of them while holding one lock. A
 * separate set of active providers may hold only one provider type at a time. Query methods
 * combine the per-source states into answers such as whether a device download is still needed,
 * whether the cloud copy needs a push, and what the summary UI should show.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdsensors.StdSensorManager;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

import static com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager.StdWorkoutTransferState.COMPLETE;
import static com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager.StdWorkoutTransferState.FAILED;

/**
 * A manager used to track the progress of StdWorkout transfers from the elemnt to the App and Cloud.
 * <p>NOTE The transfer manager can be in only one transferProviderType at a time - ELEMNT or TICKRX should not be used at the same time.</p>
 */
public class StdWorkoutTransferStateManager extends StdManager {
    
    /**
     * Used as the log tag and also passed to the Prefs constructor and returned by TAG(), so
     * changing it affects more than logging.
     */
    private static final String TAG = "StdWorkoutTransferStateManager";
    
    /**
     * A provider performs transfers for one source type and reports on them. The manager holds all
     * registered providers in one set and calls these methods on each of them while it holds its
     * lock.
     */
    public interface StdWorkoutTransferStateProvider {
        
        public boolean isTransferInProgress(boolean includePendingRestart);
        
        /**
         * The manager calls this on every registered provider and keeps the largest value.
         */
        public int getTransferProgress(@NonNull StdWorkoutId stdWorkoutId);
        
        /**
         * The result says whether this provider started something. The manager ORs the results, so
         * one true is enough for startTransfer to report true.
         */
        public boolean startTransfer();
        
        public void retryTransfer(@NonNull StdWorkoutId stdWorkoutId);
        
        @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum
        public int getTransferProviderType();
        
        @NonNull
        @Override
        public String toString();
    }
    
    /**
     * An immutable snapshot built by getUISummaryState. It records which recorded state the UI
     * should treat as decisive, whether to show the workout summary, whether to count it in the
     * session summary, and two flags for a cloud push that needs retrying and a failed ELEMNT
     * download.
     */
    @SuppressWarnings("RedundantIfStatement")
    public static class UISummaryState {
        
        StdWorkoutTransferState transferStateResolved;
        
        boolean showSummary;
        
        boolean includeSummary;

        boolean isCloudPushDirty;
        
        boolean isElemntFailed;
        
        public UISummaryState(StdWorkoutTransferState transferStateResolved, boolean showSummary, boolean addToSummary, boolean isCloudDirty, boolean isElemntFailed) {
            this.transferStateResolved = transferStateResolved;
            this.showSummary = showSummary;
            this.includeSummary = addToSummary;
            this.isCloudPushDirty = isCloudDirty;
            this.isElemntFailed = isElemntFailed;
        }
        
        public StdWorkoutTransferState getTransferStateResolved() {
            return transferStateResolved;
        }
        
        public boolean isCloudPushDirty() {
            return isCloudPushDirty;
        }
        
        public boolean isElemntFailed() {
            return isElemntFailed;
        }
        
        public boolean isIncludeSummary() {
            return includeSummary;
        }
        
        public boolean isShowSummary() {
            return showSummary;
        }
        
        @Override
        public String toString() {
            return "[UISummaryState transferStateResolved " + transferStateResolved + " showSummary=" + showSummary + " addToSummary=" + includeSummary + " isCloudDirty=" + isCloudPushDirty + " isElemntFailed=" + isElemntFailed + "]";
        }
    }

    
    /**
     * Each constant carries an integer code, and that code is what setTransferState writes to
     * Prefs. Codes must stay stable and unique, or states that are already stored would read back
     * as a different constant.
     */
    public enum StdWorkoutTransferState {
        
        INCOMPLETE(0), COMPLETE(1), FAILED(2);
        
        public final static StdWorkoutTransferState[] VALUES = StdWorkoutTransferState.values();
        private static SparseArray<StdWorkoutTransferState> CODE_LOOKUP;

        static {
            CODE_LOOKUP = new SparseArray<>();
            for (StdWorkoutTransferState stdWorkoutTransferState : VALUES) {
                // A duplicate code fails class initialisation with an AssertionError, so a clash
                // can't silently overwrite a lookup entry.
                if (CODE_LOOKUP.indexOfKey(stdWorkoutTransferState.code) >= 0)
                    throw new AssertionError("Non unique code " + stdWorkoutTransferState.code);
                CODE_LOOKUP.put(stdWorkoutTransferState.code, stdWorkoutTransferState);
            }
        }

        private final int code;

        StdWorkoutTransferState(int code) {
            this.code = code;
        }
        
        public boolean complete() {
            return (this == COMPLETE);
        }

        public boolean failed() {
            return (this == FAILED);
        }
        
        public int getCode() {
            return code;
        }
        
        public boolean incomplete() {
            return (this == INCOMPLETE);
        }

        /**
         * Returns null for any code that has no constant, including the -1 default that
         * getTransferState uses when nothing is stored. A null state therefore means "never
         * recorded".
         */
        public static StdWorkoutTransferState fromCode(int code) {
            return CODE_LOOKUP.get(code);
        }

    }

    /**
     * Integer constants for the four transfer sources. The IntDef lets lint check that annotated
     * int parameters take one of these values. The values also appear in Prefs keys and in intent
     * extras.
     */
    public static class StdWorkoutTransferProviderType {
        
        @IntDef({ELEMNT, TICKRX, CLOUD, LOCAL})
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdWorkoutTransferProviderTypeEnum {}
        
        public static final int ELEMNT = 0;
        
        public static final int TICKRX = 1;
        
        public static final int CLOUD = 2;
        
        public static final int LOCAL = 3;
        
        @NonNull
        public static String toString(@StdWorkoutTransferProviderTypeEnum int val) {
            switch (val) {
            case ELEMNT: return "ELEMNT";
            case TICKRX: return "TICKRX";
            case CLOUD: return "CLOUD";
            case LOCAL: return "LOCAL";
            default:
                // An unknown value triggers Log.assert_ but still yields a readable string, e.g. 7
                // gives "UNKNOWN_7", so logging never fails.
                Log.assert_(val);
                return "UNKNOWN_" + val;
            }
        }
    }
    
    /**
     * Receives the manager's local broadcasts. Subclasses override the protected on* hooks, which
     * do nothing by default. onReceive and populateFilter are final so that action routing and
     * argument checks stay in one place.
     */
    public static class Listener extends LocalIntentListener {
        
        private static final String PREFIX = "StdWorkoutTransferStateManager.";

        private static final String TRANSFER_STATE_CHANGED = PREFIX + "TRANSFER_STATE_CHANGED";
        
        private static void notifyTransferStateChanged(@NonNull Context context, 
                                                       @NonNull StdWorkoutId stdWorkoutId,
                                                       @NonNull StdWorkoutTransferState state,
                                                       @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
            // The extras written here must match the keys read back in onReceive. The workout id
            // is packed by StdWorkoutId.populateIntent under the "stdWorkoutId" prefix.
            Intent intent = new Intent(TRANSFER_STATE_CHANGED);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("state", state);
            intent.putExtra("transferProviderType", transferProviderType);
            sendLocalBroadcast(context, intent);
        }
        
        /**
         * Called only after onReceive has checked that the id, the state and the provider type are
         * all present.
         */
        protected void onTransferStateChanged(@NonNull StdWorkoutId stdWorkoutId, 
                                              @NonNull StdWorkoutTransferState state,
                                              @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {}
        
        private static final String TRANSFER_PROGRESS_CHANGED = PREFIX + "TRANSFER_PROGRESS_CHANGED";
        
        private static void notifyTransferProgressChanged(@NonNull Context context, 
                                                          @NonNull StdWorkoutId stdWorkoutId,
                                                          int progressPercent,
                                                          @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
            Intent intent = new Intent(TRANSFER_PROGRESS_CHANGED);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("progressPercent", progressPercent);
            intent.putExtra("transferProviderType", transferProviderType);
            sendLocalBroadcast(context, intent);
        }
        
        /**
         * onReceive uses -1 as the "missing" default for progressPercent. A progress of -1 sent
         * through setTransferProgress is therefore logged as bad arguments and never reaches this
         * hook.
         */
        protected void onTransferProgressChanged(@NonNull StdWorkoutId stdWorkoutId, 
                                                 int progressPercent,
                                                 @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {}
        
        private static final String TRANSFER_PART_COMPLETE = PREFIX + "TRANSFER_PART_COMPLETE";
        
        /**
         * The intent tag is passed through untouched, so senders and receivers must agree on its
         * meaning. isComplete is not checked on receipt and reads as false if it is absent.
         */
        private static void notifyTransferPartComplete(@NonNull Context context,
                                                       @NonNull StdWorkoutId stdWorkoutId,
                                                       boolean isComplete,
                                                       @NonNull String intentTag,
                                                       @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
            Intent intent = new Intent(TRANSFER_PART_COMPLETE);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("isComplete", isComplete);
            intent.putExtra("intentTag", intentTag);
            intent.putExtra("transferProviderType", transferProviderType);
            sendLocalBroadcast(context, intent);
        }

        protected void onTransferPartComplete(@NonNull StdWorkoutId stdWorkoutId,
                                              boolean isComplete,
                                              @NonNull String intentTag,
                                              @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {}

        private static final String ACTIVE_PROVIDER_REGISTERED  = PREFIX + "ACTIVE_PROVIDER_REGISTERED";
        
        private static void notifyActiveProviderRegistered(@NonNull Context context) {
            Intent intent = new Intent(ACTIVE_PROVIDER_REGISTERED);
            sendLocalBroadcast(context, intent);
        }
        
        protected void onActiveProviderRegistered() {}
        
        private static final String ACTIVE_PROVIDER_DEREGISTERED  = PREFIX + "ACTIVE_PROVIDER_DEREGISTERED";
        
        private static void notifyActiveProviderDeregistered(@NonNull Context context) {
            Intent intent = new Intent(ACTIVE_PROVIDER_DEREGISTERED);
            sendLocalBroadcast(context, intent);
        }
        
        protected void onActiveProviderDeregistered() {}

        /**
         * Each case rebuilds the typed arguments from the intent. Any missing required value is
         * logged and the event is dropped instead of calling the hook with bad data. Actions that
         * are not in the filter fall through the empty default.
         */
        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
            case TRANSFER_STATE_CHANGED: {
                StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
                // -1 is not a valid provider type, so it serves as the "extra missing" marker.
                int transferProviderType = intent.getIntExtra("transferProviderType", -1);
                StdWorkoutTransferState state = (StdWorkoutTransferState) intent.getSerializableExtra("state");
                if ((stdWorkoutId != null) && (state != null) && (transferProviderType != -1)) {
                    onTransferStateChanged(stdWorkoutId, state, transferProviderType);
                } else {
                    Log.e(TAG, "onReceive bad args", action);
                }
                break;
            } case TRANSFER_PROGRESS_CHANGED: {
                StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
                int progressPercent = intent.getIntExtra("progressPercent", -1);
                int transferProviderType = intent.getIntExtra("transferProviderType", -1);
                if ((stdWorkoutId != null) && (progressPercent != -1) && (transferProviderType != -1)) {
                    onTransferProgressChanged(stdWorkoutId, progressPercent, transferProviderType);
                } else {
                    Log.e(TAG, "onReceive bad args", action);
                }
                break;
            } case TRANSFER_PART_COMPLETE: {
                StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
                // The boolean has no missing marker, so only the id, the tag and the provider type
                // decide whether the event is delivered.
                boolean isComplete = intent.getBooleanExtra("isComplete" ,false);
                String intentTag = intent.getStringExtra("intentTag");
                int transferProviderType = intent.getIntExtra("transferProviderType", -1);
                if ((stdWorkoutId != null) && (intentTag != null) && (transferProviderType != -1)) {
                    onTransferPartComplete(stdWorkoutId, isComplete, intentTag, transferProviderType);
                } else {
                    Log.e(TAG, "onReceive bad args", action);
                }
                break;
            } case ACTIVE_PROVIDER_REGISTERED: {
                onActiveProviderRegistered();
                break;
            } case ACTIVE_PROVIDER_DEREGISTERED: {
                onActiveProviderDeregistered();
                break;
            } default:
            }
        }

        /**
         * Must list every action that onReceive handles. An action left out here would never
         * arrive.
         */
        @Override
        protected final void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(TRANSFER_STATE_CHANGED);
            intentFilter.addAction(TRANSFER_PROGRESS_CHANGED);
            intentFilter.addAction(TRANSFER_PART_COMPLETE);
            intentFilter.addAction(ACTIVE_PROVIDER_REGISTERED);
            intentFilter.addAction(ACTIVE_PROVIDER_DEREGISTERED);
        }
        
    }
    
    /**
     * Holds both provider sets. Every read or write of them synchronizes on this object, and
     * provider callbacks such as startTransfer and retryTransfer also run while it is held. Being
     * HashSets, adding the same provider instance twice has no effect.
     */
    private static class MustLock {
        final Set<StdWorkoutTransferStateProvider> providers = new HashSet<>();
        
        final Set<StdWorkoutTransferStateProvider> activeProviders = new HashSet<>();
    }
    
    /**
     * Lazily filled by get() or initForUnitTest. Both are static synchronized, so only one
     * instance is stored.
     */
    private static StdWorkoutTransferStateManager sInstance;
    
    private final Prefs mPrefs;
    
    private final MustLock lock = new MustLock();
    
    /**
     * Transfer states live in Prefs, not in fields, so they outlast this object. Only the provider
     * sets are kept in memory.
     */
    public StdWorkoutTransferStateManager(@NonNull Context context) {
        super(context);
        mPrefs = new Prefs(context, TAG);
    }

    /**
     * Clears everything in this manager's Prefs, i.e. every recorded state for every workout and
     * source. No change broadcast is sent, so listeners see nothing.
     */
    public void clearTransferStates() {
        Log.i(TAG, "clearTransferStates");
        mPrefs.clearAll();
    }

    /**
     * Removes a provider from the active set, but only when every active provider has the same
     * type as the caller. For example, with ELEMNT providers active, a TICKRX provider's call
     * returns early and removes nothing.
     */
    public void deregisterActiveProvider(@NonNull StdWorkoutTransferStateProvider provider) {
        String msg = StdWorkoutTransferProviderType.toString(provider.getTransferProviderType()) + " " + provider;
        Log.d(TAG, "deregisterActiveProvider", msg);
        
        synchronized (lock) {
            if (lock.activeProviders.size() == 0) {
                Log.v(TAG, "deregisterActiveProvider already zero", provider.toString());
                return;
            }
            
            // Only allow deregistration of similar provider class
            for (StdWorkoutTransferStateProvider existing : lock.activeProviders) {
                if (provider.getTransferProviderType() != existing.getTransferProviderType()) {
                    Log.v(TAG, "deregisterActiveProvider of different types", msg);
                    return;
                }
            }
            
            Log.v(TAG, "deregisterActiveProvider", msg);
            
            // Removing an instance that isn't in the set leaves it unchanged, yet both
            // notifications below still go out.
            lock.activeProviders.remove(provider);

            StdSensorManager.get().notifyActiveProviderDeregistered();
            Listener.notifyActiveProviderDeregistered(getContext());
        }
    }
    
    /**
     * Returns the highest progress reported by any registered provider for this workout, e.g.
     * providers reporting 30 and 70 give 70. With no providers registered the result stays -1.
     */
    public int getTransferProgress(@NonNull StdWorkoutId stdWorkoutId) {
        synchronized (lock) {
            int totalProgressPercent = -1;
            for (StdWorkoutTransferStateProvider provider : lock.providers) {
                int providerProgress = provider.getTransferProgress(stdWorkoutId);
                totalProgressPercent = Math.max(totalProgressPercent, providerProgress);
            }
            return totalProgressPercent;
        }
    }

    /**
     * Looks up the stored code under the key built by toKey. A missing key reads as -1, which
     * fromCode turns into null.
     */
    @Nullable
    public StdWorkoutTransferState getTransferState(@NonNull StdWorkoutId stdWorkoutId,
                                                    @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
        int code = mPrefs.getInt(toKey(stdWorkoutId, transferProviderType), -1);
        return StdWorkoutTransferState.fromCode(code);
    }
    
    /**
     * A device-side state prefers ELEMNT over TICKRX: a recorded ELEMNT state is returned even if
     * TICKRX also has one. Null only when neither source has recorded anything.
     */
    @Nullable
    public StdWorkoutTransferState getTransferStateBtle(@NonNull StdWorkoutId stdWorkoutId) {
        StdWorkoutTransferState transferStateElemnt = getTransferStateElemnt(stdWorkoutId);
        if (transferStateElemnt != null)
            return transferStateElemnt;
        
        StdWorkoutTransferState transferStateTickrX = getTransferStateTickrX(stdWorkoutId);
        if (transferStateTickrX != null)
            return transferStateTickrX;

        return null;
    }
    
    @Nullable
    public StdWorkoutTransferState getTransferStateElemnt(@NonNull StdWorkoutId stdWorkoutId) {
        return getTransferState(stdWorkoutId, StdWorkoutTransferProviderType.ELEMNT);
    }
    
    @Nullable
    public StdWorkoutTransferState getTransferStateTickrX(@NonNull StdWorkoutId stdWorkoutId) {
        return getTransferState(stdWorkoutId, StdWorkoutTransferProviderType.TICKRX);
    }
    
    @Nullable
    public StdWorkoutTransferState getTransferStateCloud(@NonNull StdWorkoutId stdWorkoutId) {
        return getTransferState(stdWorkoutId, StdWorkoutTransferProviderType.CLOUD);
    }
    
    @Nullable
    public StdWorkoutTransferState getTransferStateLocal(@NonNull StdWorkoutId stdWorkoutId) {
        return getTransferState(stdWorkoutId, StdWorkoutTransferProviderType.LOCAL);
    }
    
    /**
     * Chooses the state that drives the summary UI, in priority order. A recorded LOCAL state
     * shows and counts the summary only when it is COMPLETE. Otherwise a COMPLETE device state
     * shows and counts it. A COMPLETE cloud state then overrides either choice. Every path ends
     * with a non-null object, although its resolved state can still be null.
     */
    @Nullable
    public UISummaryState getUISummaryState(@NonNull StdWorkoutId stdWorkoutId) {
        StdWorkoutTransferState transferStateLocal = getTransferStateLocal(stdWorkoutId);
        StdWorkoutTransferState transferStateElemnt = getTransferStateElemnt(stdWorkoutId);
        StdWorkoutTransferState transferStateTickrX = getTransferStateTickrX(stdWorkoutId);
        StdWorkoutTransferState transferStateCloud = getTransferStateCloud(stdWorkoutId);

        // Same ELEMNT-before-TICKRX rule as getTransferStateBtle, but built from values that were
        // already read, so Prefs is not read twice.
        StdWorkoutTransferState transferStateBtle = transferStateElemnt != null
                                                  ? transferStateElemnt : transferStateTickrX;
        
        boolean isCloudPushDirty = isCloudPushDirty(transferStateLocal, transferStateBtle, transferStateCloud);
        
        boolean isElemntFailed = transferStateElemnt == FAILED;

        UISummaryState uiSummaryState = null;
        
        // A LOCAL state of INCOMPLETE or FAILED still wins here, and because it makes the object
        // non-null it also blocks the device branch below.
        if (transferStateLocal != null) {
            boolean showSummary = transferStateLocal == COMPLETE;
            boolean addToSummary = transferStateLocal == COMPLETE;
            
            uiSummaryState = new UISummaryState(transferStateLocal, showSummary, addToSummary, isCloudPushDirty, isElemntFailed);
        } 
        
        if ((uiSummaryState == null) &&
            (transferStateBtle != null) &&
            (transferStateBtle.complete())) {
            
            uiSummaryState = new UISummaryState(transferStateBtle, true, true, isCloudPushDirty, isElemntFailed);
        }
        
        // Not guarded by a null check on uiSummaryState: a COMPLETE cloud state replaces even a
        // LOCAL-based result, e.g. LOCAL FAILED with CLOUD COMPLETE resolves to CLOUD, shown and
        // counted.
        if ((transferStateCloud != null) &&
            (transferStateCloud.complete())) {
            
            uiSummaryState = new UISummaryState(transferStateCloud, true, true, isCloudPushDirty, isElemntFailed);
        }
        
        // Fallback when nothing above is COMPLETE. For example, LOCAL unset, ELEMNT FAILED and
        // CLOUD INCOMPLETE resolve to the FAILED device state: shown, not counted, with
        // isElemntFailed true.
        if (uiSummaryState == null) {
            
            boolean showSummary;
            boolean addToSummary;

            if (transferStateBtle != null) {
                showSummary = true;     // Show summary
                addToSummary = false;   // Not added to session summary
            
                uiSummaryState = new UISummaryState(transferStateBtle, showSummary, addToSummary, isCloudPushDirty, isElemntFailed);
            } else {
                showSummary = false;    // Don't show summary
                addToSummary = false;   // Not added to session summary
                
                // transferStateCloud may be null here, giving a summary with no resolved state at
                // all.
                uiSummaryState = new UISummaryState(transferStateCloud, showSummary, addToSummary, isCloudPushDirty, isElemntFailed);
            }
        }
        
        return uiSummaryState;
    }
    
    /**
     * A device download is needed only when nothing is stored for LOCAL, the cloud has not
     * completed, and the device state is either unset or INCOMPLETE.
     */
    public boolean isBtleTransferRequired(@NonNull StdWorkoutId stdWorkoutId) {
        // Check if download from TICKR X or ELEMNT is required
        
        StdWorkoutTransferState transferStateLocal = getTransferStateLocal(stdWorkoutId);
        if (transferStateLocal != null)
            return false; // Already available locally
        
        StdWorkoutTransferState transferStateCloud = getTransferStateCloud(stdWorkoutId);
        if (transferStateCloud == COMPLETE)
            return false; // Already downloaded from cloud
        
        StdWorkoutTransferState transferStateBtle = getTransferStateBtle(stdWorkoutId);
        // A null device state passes both comparisons, so a workout never seen from a device
        // counts as requiring transfer.
        return (transferStateBtle != FAILED) && (transferStateBtle != COMPLETE);
    }

    public boolean isCloudPushDirty(@NonNull StdWorkoutId stdWorkoutId) {
        StdWorkoutTransferState transferStateLocal = getTransferStateLocal(stdWorkoutId);
        StdWorkoutTransferState transferStateBtle = getTransferStateBtle(stdWorkoutId);
        StdWorkoutTransferState transferStateCloud = getTransferStateCloud(stdWorkoutId);
        
        return isCloudPushDirty(transferStateLocal, transferStateBtle, transferStateCloud);
    }
    
    /**
     * True when a complete local or device copy exists, or when the cloud has recorded any state
     * at all, including INCOMPLETE or FAILED.
     */
    public boolean isCloudSyncable(@NonNull StdWorkoutId stdWorkoutId) {
        StdWorkoutTransferState transferStateLocal = getTransferStateLocal(stdWorkoutId);
        if (transferStateLocal == COMPLETE)
            return true;
        
        StdWorkoutTransferState transferStateBtle = getTransferStateBtle(stdWorkoutId);
        if (transferStateBtle == COMPLETE)
            return true;
        
        StdWorkoutTransferState transferStateCloud = getTransferStateCloud(stdWorkoutId);
        if (transferStateCloud != null)
            return true;

        return false;
    }
    
    /**
     * The same COMPLETE checks in the same order as isCloudSyncable, except that the cloud must
     * also be COMPLETE.
     */
    public boolean isComplete(@NonNull StdWorkoutId stdWorkoutId) {
        StdWorkoutTransferState transferStateLocal = getTransferStateLocal(stdWorkoutId);
        if (transferStateLocal == COMPLETE)
            return true;
        
        StdWorkoutTransferState transferStateBtle = getTransferStateBtle(stdWorkoutId);
        if (transferStateBtle == COMPLETE)
            return true;
        
        StdWorkoutTransferState transferStateCloud = getTransferStateCloud(stdWorkoutId);
        return (transferStateCloud == COMPLETE); 
    }
    
    /**
     * True as soon as any registered provider reports a transfer. The flag is passed through
     * unchanged, and the remaining providers are not asked.
     */
    public boolean isTransferInProgress(boolean includePendingRestart) {
        synchronized (lock) {
            for (StdWorkoutTransferStateProvider curr : lock.providers) {
                if (curr.isTransferInProgress(includePendingRestart))
                    return true;
            }
            return false;
        }
    }
    
    /**
     * True for any recorded ELEMNT state, including INCOMPLETE or FAILED, not just for a finished
     * download.
     */
    public boolean isTransferredElemnt(@NonNull StdWorkoutId stdWorkoutId) {
        return getTransferState(stdWorkoutId, StdWorkoutTransferProviderType.ELEMNT) != null;
    }
    
    /**
     * Returns the type of whichever active provider the set yields first. registerActiveProvider
     * keeps all active providers the same type, so any element gives the same answer. Null when no
     * provider is active.
     */
    @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum
    public Integer getRegisteredActiveProviderType() {
        Log.i(TAG, "getRegisteredActiveProvider");

        synchronized (lock) {
            if (lock.activeProviders.size() > 0) {
                for (StdWorkoutTransferStateProvider existing : lock.activeProviders) {
                    return existing.getTransferProviderType();
                }
            }
            
            return null;
        }
    }

    /**
     * Accepts a provider only when it has the same type as every provider already active, or when
     * none is active. Several providers of one type may be active together. A provider of another
     * type gets false and the set stays unchanged.
     */
    public boolean registerActiveProvider(@NonNull StdWorkoutTransferStateProvider newProvider) {
        String msg = StdWorkoutTransferProviderType.toString(newProvider.getTransferProviderType()) + " " + newProvider;
        Log.i(TAG, "registerActiveProvider", msg);
        
        synchronized (lock) {
            
            int newType = newProvider.getTransferProviderType();
            
            if (lock.activeProviders.size() > 0) {
                
                // Prohibit registration of different provider type
                for (StdWorkoutTransferStateProvider existingProvider : lock.activeProviders) {
                    if (newType != existingProvider.getTransferProviderType()) {
                        Log.v(TAG, "registerActiveProvider", msg, "FAILED, already busy with", existingProvider);
                        return false;
                    }
                }
            }
            
            Log.v(TAG, "registerActiveProvider", StdWorkoutTransferProviderType.toString(newType));

            // Re-registering an instance already present leaves the set unchanged but still
            // returns true and broadcasts a registration.
            lock.activeProviders.add(newProvider);
            
            Listener.notifyActiveProviderRegistered(getContext());
            
            return true;
        }
    }
    
    /**
     * Adds to the general provider set, which has no type restriction, unlike the active set.
     */
    public void registerProvider(@NonNull StdWorkoutTransferStateProvider provider) {
        Log.i(TAG, "registerProvider", provider);
        synchronized (lock) {
            lock.providers.add(provider);
        }
    }
    
    /**
     * Every registered provider is asked to retry, whether or not an ELEMNT state was recorded.
     */
    public void retryTransfer(@NonNull StdWorkoutId stdWorkoutId) {
        Log.i(TAG, "retryTransfer", stdWorkoutId);
        
        // When ELEMNT has recorded a state, the first matching fit file for the workout is deleted
        // and the period record found for it is committed. The ELEMNT state is then reset to
        // INCOMPLETE through the singleton, which broadcasts a change unless it was already
        // INCOMPLETE.
        if (isTransferredElemnt(stdWorkoutId)) {
            File fitFolder = StdFileManager.get().getFitFolder();
            if (fitFolder != null) {
                StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId);
                if (stdFitFile != null) {
                    File file = stdFitFile.getFile();
                    boolean ok = file.delete();
                    Log.ie(TAG, ok, "retryTransfer delete", file, ToString.ok(ok));
                }
            }
            // Runs even when no fit folder or file was found, so the period record is still
            // committed.
            StdPeriodDao stdPeriodDao = StdPeriodDao.queryWorkout(stdWorkoutId);
            if (stdPeriodDao != null) {
                stdPeriodDao.commit(TAG());
            }
            get().setTransferState(stdWorkoutId, StdWorkoutTransferState.INCOMPLETE, StdWorkoutTransferProviderType.ELEMNT);
        }

        synchronized (lock) {
            for (StdWorkoutTransferStateProvider provider : lock.providers) {
                provider.retryTransfer(stdWorkoutId);
            }
        }
    }
    
    public void setTransferPartComplete(@NonNull StdWorkoutId stdWorkoutId, 
                                        boolean isComplete,
                                        @NonNull String intentTag,
                                        @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
        Listener.notifyTransferPartComplete(getContext(), stdWorkoutId, isComplete, intentTag, transferProviderType);
    }
    
    public void setTransferProgress(@NonNull StdWorkoutId stdWorkoutId, 
                                    int progressPercent,
                                    @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
        Listener.notifyTransferProgressChanged(getContext(), stdWorkoutId, progressPercent, transferProviderType);
    }
    
    public void setTransferState(@NonNull String stdWorkoutAppToken, 
                                 int stdWorkoutNum,
                                 @NonNull StdWorkoutTransferState state,
                                 @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
        setTransferState(new StdWorkoutId(stdWorkoutAppToken, stdWorkoutNum), state, transferProviderType);
    }

    /**
     * Writes a state only when its code differs from the stored one, and broadcasts only when
     * Prefs reports that the write succeeded. Setting COMPLETE twice stores and broadcasts once;
     * the second call only logs.
     */
    public void setTransferState(@NonNull StdWorkoutId stdWorkoutId, 
                                 @NonNull StdWorkoutTransferState state,
                                 @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
        Log.i(TAG, "setTransferState", stdWorkoutId, state, StdWorkoutTransferProviderType.toString(transferProviderType));
        
        int code = state.getCode();
        
        int curr = mPrefs.getInt(toKey(stdWorkoutId, transferProviderType), -1);
        if (curr != code) {
            if (mPrefs.putInt(toKey(stdWorkoutId, transferProviderType), code)) {
                Listener.notifyTransferStateChanged(getContext(), stdWorkoutId, state, transferProviderType);
            }
        } else {
            Log.i(TAG, "setTransferState already set");
        }
    }

    public boolean startTransfer() {
        Log.i(TAG, "startTransfer");

        boolean startedTransfer = false;
        synchronized (lock) {
            for (StdWorkoutTransferStateProvider provider : lock.providers) {
                // The non-short-circuit OR makes sure every provider's startTransfer is called
                // even after one has already returned true.
                startedTransfer |= provider.startTransfer();
            }
        }
        return startedTransfer;
    }
    
    public void unregisterProvider(@NonNull StdWorkoutTransferStateProvider provider) {
        Log.i(TAG, "unregisterProvider", provider);
        synchronized (lock) {
            lock.providers.remove(provider);
        }
    }
    
    @Override
    protected void onStart() {
    }

    /**
     * Drops all registered and active providers without sending deregistration broadcasts. Stored
     * states in Prefs are kept.
     */
    @Override
    protected void onStop() {
        synchronized (lock) {
            lock.providers.clear();
            lock.activeProviders.clear();
        }
    }
    
    /**
     * Dirty means the cloud transfer FAILED while a copy exists locally (any LOCAL state) or a
     * device download finished. For example, LOCAL unset, ELEMNT COMPLETE and CLOUD FAILED gives
     * true, while CLOUD INCOMPLETE gives false.
     */
    private boolean isCloudPushDirty(@Nullable StdWorkoutTransferState transferStateLocal,
                                     @Nullable StdWorkoutTransferState transferStateBtle,
                                     @Nullable StdWorkoutTransferState transferStateCloud) {
        
        // Dirty only when the cloud transfer failed and the workout is available locally or fully transferred from the device
        return (transferStateCloud != null) &&
               ((transferStateLocal != null) || 
                (transferStateBtle == COMPLETE)) &&
               (transferStateCloud == FAILED);
    }
    
    /**
     * Caches the instance that StdApp provides on first call. Later calls return the cached
     * instance even if StdApp's manager changes.
     */
    public static synchronized StdWorkoutTransferStateManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdWorkoutTransferStateManager.class);
        }
        return sInstance;
    }

    /**
     * Reuses any manager StdApp already holds and builds a new one only if none exists. It does
     * nothing when an instance is already cached.
     */
    public static synchronized void initForUnitTest(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdWorkoutTransferStateManager.class);
            if (sInstance == null) {
                sInstance = new StdWorkoutTransferStateManager(context);
            }
        }
    }
    
    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Key format: ELEMNT uses "token-num" with no type suffix, while other sources append the type
     * code. For example, token "abc" with number 5 gives "abc-5" for ELEMNT and "abc-5-2" for
     * CLOUD.
     */
    @NonNull
    private static String toKey(@NonNull StdWorkoutId stdWorkoutId, 
                                @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
        return toKey(stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum(), transferProviderType);
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @NonNull
    private static String toKey(@NonNull String stdWorkoutAppToken,
                                int stdWorkoutNum, 
                                @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
        switch (transferProviderType) {
        case StdWorkoutTransferProviderType.ELEMNT:
            return new StringBuffer().append(stdWorkoutAppToken)
                                     .append("-")
                                     .append(stdWorkoutNum)
                                     .toString();
        default:
            return new StringBuffer().append(stdWorkoutAppToken)
                                     .append("-")
                                     .append(stdWorkoutNum)
                                     .append("-") 
                                     .append(transferProviderType)
                                     .toString();
        }
    }
    
}
