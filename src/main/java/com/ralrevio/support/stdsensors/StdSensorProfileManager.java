/*
 * Keeps the sensor pairing data. It stores named profiles with a selected flag, the serialized
 * ConnectionParamsSets with their sensor ids, and, for each profile, which cpSets and finder
 * queries are paired to it. All state lives in Prefs stores. mProfiles_ById holds the "<id>-name"
 * and "<id>-selected" keys plus the nextProfileId counter. The cpSet stores are keyed by cpSet id,
 * and each profile gets its own paired-cpSet and paired-query stores, created on demand from its
 * id. A profile counts as existing only while its "-selected" key is present. Changes are
 * announced through the Listener's local broadcasts, and mTestReceiver lets global intents drive
 * selection and pairing between onStart and onStop.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A manager obtained through get(); the per-profile lookups all go through getPairedCpSetsPrefs
 * and getPairedQueryPrefs, which return null for a profile id that has no "-selected" key.
 */
public class StdSensorProfileManager extends StdManager {

    private static final String TAG = "StdSensorProfileManager";

    /**
     * A reserved profile id that never needs adding. The two pair-store lookups map it to fixed
     * stores instead of id-suffixed ones, and getAllProfileIds adds it when includeDefault is set.
     */
    public static final int DEFAULT_PROFILE = 65535;

    /**
     * Subclass this and override the empty hooks to hear about changes. The static notify methods
     * are the only senders of these actions, and each puts "sensorId" or "queryId" plus
     * "intentTag" as extras.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdSensorProfileManager.";

        private static final String CHANGED = PREFIX + "CHANGED";

        private static final String PAIRED = PREFIX + "PAIRED";

        private static final String UNPAIRED = PREFIX + "UNPAIRED";

        private static final String FINDER_PAIRED = PREFIX + "FINDER_PAIRED";

        private static final String FINDER_UNPAIRED = PREFIX + "FINDER_UNPAIRED";

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(CHANGED);
            filter.addAction(PAIRED);
            filter.addAction(UNPAIRED);
            filter.addAction(FINDER_PAIRED);
            filter.addAction(FINDER_UNPAIRED);
        }

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            // A PAIRED or UNPAIRED intent without a "sensorId" extra reads as -1 and is dropped,
            // so the hooks never see -1. Finder intents without a "queryId" are dropped the same
            // way.
            switch (action) {
                case CHANGED:
                    onChanged();
                    break;

                case PAIRED: {
                    int sensorId = intent.getIntExtra("sensorId", -1);
                    if (sensorId == -1)
                        return;

                    String intentTag = intent.getStringExtra("intentTag");
                    onSensorPaired(sensorId, intentTag);
                    break;
                }

                case UNPAIRED: {
                    int sensorId = intent.getIntExtra("sensorId", -1);
                    if (sensorId == -1)
                        return;

                    String intentTag = intent.getStringExtra("intentTag");
                    onSensorUnpaired(sensorId, intentTag);
                    break;
                }

                case FINDER_PAIRED: {
                    String queryId = intent.getStringExtra("queryId");
                    if (queryId == null)
                        return;

                    String intentTag = intent.getStringExtra("intentTag");
                    onSensorFinderQueryPaired(queryId, intentTag);
                    break;
                }

                case FINDER_UNPAIRED: {
                    String queryId = intent.getStringExtra("queryId");
                    if (queryId == null)
                        return;

                    String intentTag = intent.getStringExtra("intentTag");
                    onSensorFinderQueryUnpaired(queryId, intentTag);
                    break;
                }
            }
        }

        /**
         * Called any time the profile manager changes
         */
        protected void onChanged() {
        }

        /**
         * Called when a sensor is paired to a profile
         *
         * @param sensorId  the unique sensor id that has paired
         * @param intentTag an optional tag
         */
        protected void onSensorPaired(int sensorId, @Nullable String intentTag) {
        }

        /**
         * Called when a sensor is unpaired from a profile
         *
         * @param sensorId  the unique sensor id that has unpaired
         * @param intentTag an optional tag
         */
        protected void onSensorUnpaired(int sensorId, @Nullable String intentTag) {
        }

        /**
         * Fired after pair(StdSensorFinderQuery, int) stores a query it did not already hold;
         * intentTag is always null from that sender.
         */
        protected void onSensorFinderQueryPaired(@NonNull String queryId, @Nullable String intentTag) {
        }

        protected void onSensorFinderQueryUnpaired(@NonNull String queryId, @Nullable String intentTag) {
        }

        /**
         * CHANGED carries no extras, so receivers must query the manager again to learn what
         * changed.
         */
        private static void notifyChanged(@NonNull Context context) {
            Intent intent = new Intent(CHANGED);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySensorPaired(@NonNull Context context, int sensorId,
                                               @Nullable String intentTag) {
            Intent intent = new Intent(PAIRED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

        static void notifySensorUnpaired(@NonNull Context context, int sensorId,
                                         @Nullable String intentTag) {
            Intent intent = new Intent(UNPAIRED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySensorFinderQueryPaired(@NonNull Context context,
                                                          @NonNull String queryId,
                                                          @Nullable String intentTag) {
            Intent intent = new Intent(FINDER_PAIRED);
            intent.putExtra("queryId", queryId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

        static void notifySensorFinderQueryUnpaired(@NonNull Context context,
                                                    @NonNull String queryId,
                                                    @Nullable String intentTag) {
            Intent intent = new Intent(FINDER_UNPAIRED);
            intent.putExtra("queryId", queryId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

    }


    /**
     * A global intent listener registered in onStart and removed in onStop. It turns a small set
     * of external actions into calls on this manager. Each handled case returns; a case that
     * breaks out for a missing extra reaches the error log at the end.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        static final String PREFIX = "com.ralrevio.support.stdsensors.StdSensorProfileManager.";

        static final String SELECT_PROFILE = PREFIX + "SELECT_PROFILE";

        static final String UNSELECT_PROFILE = PREFIX + "UNSELECT_PROFILE";

        static final String ADD_PROFILE = PREFIX + "ADD_PROFILE";

        static final String DELETE_ALL_PROFILES = PREFIX + "DELETE_ALL_PROFILES";

        static final String UNSELECT_ALL_PROFILES = PREFIX + "UNSELECT_ALL_PROFILES";

        static final String PAIR_BY_BTLE_ADV_NAME = PREFIX + "PAIR_BY_BTLE_ADV_NAME";

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(SELECT_PROFILE);
            filter.addAction(UNSELECT_PROFILE);
            filter.addAction(ADD_PROFILE);
            filter.addAction(UNSELECT_ALL_PROFILES);
            filter.addAction(DELETE_ALL_PROFILES);
            filter.addAction(PAIR_BY_BTLE_ADV_NAME);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "<< ADB onReceive", action);

            // "profileId" defaults to -1 when absent, which marks the intent as invalid.
            // SELECT_PROFILE selects the profile uniquely, while ADD_PROFILE calls select with
            // unique false, so it only marks an existing profile as selected and does not create
            // one.
            switch (action) {
                case SELECT_PROFILE: {
                    int profileId = intent.getIntExtra("profileId", -1);
                    if (profileId == -1)
                        break;

                    select(profileId, true);
                    return;
                }
                case UNSELECT_PROFILE: {
                    int profileId = intent.getIntExtra("profileId", -1);
                    if (profileId == -1)
                        break;

                    unselect(profileId);
                    return;
                }
                case ADD_PROFILE: {
                    int profileId = intent.getIntExtra("profileId", -1);
                    if (profileId == -1)
                        break;
                    select(profileId, false);
                    return;
                }

                case UNSELECT_ALL_PROFILES: {
                    unselectAll();
                    return;
                }

                case DELETE_ALL_PROFILES: {
                    deleteAll();
                    return;
                }

                case PAIR_BY_BTLE_ADV_NAME: {
                    String btleAdvName = intent.getStringExtra("btleAdvName");
                    if (btleAdvName == null)
                        break;

                    // Builds a finder query that matches the given name among newly discovered
                    // sensors only, using the name itself as the query's first argument. It then
                    // pairs the query to DEFAULT_PROFILE, so it is saved in the default query
                    // store.
                    StdSensorQuery query = new StdSensorQuery().nameEquals(btleAdvName).onlyNewlyDiscovered();
                    StdSensorFinderQuery finderQuery = new StdSensorFinderQuery(btleAdvName, query);
                    pair(finderQuery, DEFAULT_PROFILE);
                    return;
                }
            }

            // Reached only when an extra was missing or the action matched no case.
            Log.e(TAG, "onReceive", action, "FAILED");
        }
    };

    /**
     * Filled lazily by get() and never reset in this class.
     */
    private static StdSensorProfileManager sInstance;

    /**
     * Holds every profile's "<id>-name" and "<id>-selected" entries and the "nextProfileId"
     * counter. getAllProfileIds and select tell the profile entries apart using fromSelectedKey.
     */
    private final Prefs mProfiles_ById;

    /**
     * Serialized ConnectionParamsSets keyed by cpSet id, written by saveCpSet. The paired stores
     * hold only the ids, so a paired id that is missing here fails to deserialize and is pruned by
     * getPairedCpSets.
     */
    private final Prefs mCpSets_ByCpSetId;

    /**
     * Sensor ids keyed by cpSet id. saveCpSet sets each entry once and never overwrites it.
     */
    private final Prefs mSensorIds_ByCpSetId;

    /**
     * The paired-cpSet store for DEFAULT_PROFILE. It is built once here, while stores for other
     * profiles are built anew on every lookup.
     */
    private final Prefs mCpSets_PairedToDefault;

    public StdSensorProfileManager(@NonNull Context context) {
        super(context);

        mProfiles_ById = new Prefs(context, "StdSensorProfileManager-ProfileList");

        mCpSets_ByCpSetId = new Prefs(context, "BSensorStore-CpSets");
        mSensorIds_ByCpSetId = new Prefs(context, "BSensorStore-Ids");
        mCpSets_PairedToDefault = new Prefs(context, "BSensorStore-Paired");
    }

    @Override
    @NonNull
    protected String TAG() {
        return TAG;
    }

    /**
     * Linear scan that deserializes every stored cpSet and returns the first whose name equals
     * btleAdvName, or null. btleAdvName must be non-null, since equals is called on it.
     */
    public ConnectionParamsSet findCpSetWithBtleName(String btleAdvName) {
        for (String cpSetId : mCpSets_ByCpSetId.keySet()) {
            ConnectionParamsSet cpSet = getCpSet(cpSetId);
            if ((cpSet != null) && btleAdvName.equals(cpSet.getName())) {
                return cpSet;
            }
        }

        return null;
    }

    /**
     * Creates a new profile with an auto incremented unique id, unselected by default
     *
     * @param profileName the name of the profile
     * @return the new unique profile id
     */
    public int addProfile(@NonNull String profileName) {
        // Reads the counter and stores the incremented value before writing the profile keys.
        // Starting from an empty store this gives 0, then 1, and so on.
        int profileId = mProfiles_ById.getInt("nextProfileId", 0);
        mProfiles_ById.putInt("nextProfileId", profileId + 1);

        Log.v(TAG, "addProfile", profileId, profileName);

        String selectedKey = toSelectedKey(profileId);
        mProfiles_ById.putBoolean(selectedKey, false);

        String nameKey = toNameKey(profileId);
        mProfiles_ById.putString(nameKey, profileName);

        return profileId;
    }

    /**
     * Creates a new profile with a provided profile id and auto increments nextProfileId
     *
     * @param profileId   the unique profile id to create
     * @param profileName the name of the profile
     */
    public void addProfileWithId_bumpAutoIncrem(int profileId, @NonNull String profileName) {
        Log.v(TAG, "addProfileWithId_bumpAutoIncrem", profileId, profileName);

        // Moves the counter past the given id so addProfile cannot reuse it. With the counter at
        // 2, adding id 5 sets it to 6, while adding id 1 leaves it at 2.
        int nextProfileId = mProfiles_ById.getInt("nextProfileId", 0);

        if (profileId >= nextProfileId)
            mProfiles_ById.putInt("nextProfileId", profileId + 1);

        String selectedKey = toSelectedKey(profileId);
        mProfiles_ById.putBoolean(selectedKey, false);

        String nameKey = toNameKey(profileId);
        mProfiles_ById.putString(nameKey, profileName);
    }

    /**
     * Writes the profile keys without touching nextProfileId. A later addProfile may hand out the
     * same id and overwrite this profile's name and selected flag.
     */
    protected void addProfileWithId_bypassAutoIncrem(int profileId, @NonNull String profileName) {
        Log.v(TAG, "addProfileWithId_bypassAutoIncrem", profileId, profileName);

        String selectedKey = toSelectedKey(profileId);
        mProfiles_ById.putBoolean(selectedKey, false);

        String nameKey = toNameKey(profileId);
        mProfiles_ById.putString(nameKey, profileName);
    }

    /**
     * @param profileId the profile to delete
     * @return true if the profile was deleted, false if the profile wasn't found
     */
    public boolean delete(int profileId) {
        Log.i(TAG, "delete", profileId);

        // The result reflects only whether the name or selected key was present, so a profile with
        // just one of the two still counts as deleted.
        boolean success = false;

        success |= mProfiles_ById.remove(toNameKey(profileId));
        success |= mProfiles_ById.remove(toSelectedKey(profileId));

        Prefs pairedCpSets = getPairedCpSetsPrefs(profileId);
        if (pairedCpSets != null) {
            pairedCpSets.clearAllAndDelete();
        }

        Prefs pairedQueries = getPairedQueryPrefs(profileId);
        if (pairedQueries != null) {
            pairedQueries.clearAllAndDelete();
        }

        if (success)
            Listener.notifyChanged(getContext());

        return success;
    }

    @WorkerThread
    public boolean deleteAll() {
        // Asserts the worker thread because it enumerates and wipes every matching store.
        ThreadChecker.assertWorker();

        long startUpTimeMs = TimePeriod.upTimeMs();

        Log.i(TAG, "deleteAll");

        // nextProfileId is kept in this same store, so clearing it also affects the next id
        // addProfile hands out.
        boolean success = mProfiles_ById.clearAll();

        Context context = getContext();

        // These patterns need a "-" after the base store name. The default profile's stores
        // ("BSensorStore-Paired" and "StdSensorProfileManager-PairedQueryPrefs") do not match, so
        // pairings to DEFAULT_PROFILE are kept.
        for (Prefs pairedCpSet : Prefs.getAll(context, "^BSensorStore-Paired-.*")) {
            Log.i(TAG, "deleteAll", pairedCpSet);
            pairedCpSet.clearAllAndDelete();
        }

        for (Prefs queryPref : Prefs.getAll(context, "^StdSensorProfileManager-PairedQueryPrefs-.*")) {
            Log.i(TAG, "deleteAll", queryPref);
            queryPref.clearAllAndDelete();
        }

        if (success)
            Listener.notifyChanged(context);

        Log.v(TAG, "deleteAll took", TimePeriod.upTimeElapsedMs(startUpTimeMs), "ms");
        return success;
    }


    /**
     * Derives profile ids from the "-selected" keys. With selectedOnly set, it keeps only profiles
     * whose flag is true. For example, keys "0-selected"=true and "1-selected"=false give {0} when
     * selected only and {0, 1} otherwise. DEFAULT_PROFILE is added when includeDefault is set.
     */
    public Set<Integer> getAllProfileIds(boolean selectedOnly, boolean includeDefault) {
        boolean includeUnselected = !selectedOnly;

        Set<Integer> profileIds = new HashSet<>();

        for (String key : mProfiles_ById.keySet()) {
            Integer profileId = fromSelectedKey(key);
            if ((profileId != null) && (includeUnselected || mProfiles_ById.getBoolean(key, false)))
                profileIds.add(profileId);
        }

        if (includeDefault) {
            profileIds.add(DEFAULT_PROFILE);
        }

        return profileIds;
    }

    /**
     * A missing id reads as "", which is passed to deserialize. Callers check the result for null.
     */
    public ConnectionParamsSet getCpSet(String cpSetId) {
        String cpSetStr = mCpSets_ByCpSetId.getString(cpSetId, "");
        ConnectionParamsSet cpSet = ConnectionParamsSet.deserialize(cpSetStr);
        return cpSet;
    }

    public Collection<ConnectionParamsSet> getPairedCpSets(boolean selectedOnly) {
        long startUpTimeMs = TimePeriod.upTimeMs();

        Set<ConnectionParamsSet> pairedCpSets = new HashSet<>();

        for (int profileId : getAllProfileIds(selectedOnly, true)) {
            Prefs pairedCpSetsPrefs = getPairedCpSetsPrefs(profileId);

            // getPairedCpSetsPrefs cannot return null here, because every id comes from
            // getAllProfileIds and is either DEFAULT_PROFILE or has a "-selected" key.
            Set<String> keys = pairedCpSetsPrefs.getAll().keySet();

            // Unparseable ids are collected and removed after the loop, so the key set being
            // walked is not changed during iteration. Each one is dropped from both the profile's
            // paired store and mCpSets_ByCpSetId.
            Set<String> deadKeys = new HashSet<>();

            for (String key : keys) {
                String cpSetStr = mCpSets_ByCpSetId.getString(key, "");
                ConnectionParamsSet cpSet = ConnectionParamsSet.deserialize(cpSetStr);

                if (cpSet != null) {
                    pairedCpSets.add(cpSet);
                } else {
                    Log.e(TAG, "getPairedCpSets failed to parse", key);
                    deadKeys.add(key);
                }
            }

            // The result is a set, so a cpSet paired to several profiles appears once, provided
            // ConnectionParamsSet has value equality.
            if (!deadKeys.isEmpty()) {
                for (String deadKey : deadKeys) {
                    pairedCpSetsPrefs.remove(deadKey);
                    mCpSets_ByCpSetId.remove(deadKey);
                }
            }
        }

        Log.v(TAG, "getPairedCpSets took", TimePeriod.upTimeElapsedMs(startUpTimeMs), "ms");

        return pairedCpSets;
    }

    public Collection<ConnectionParamsSet> getPairedCpSetsForProfile(int profileId) {
        long startUpTimeMs = TimePeriod.upTimeMs();

        Set<ConnectionParamsSet> pairedCpSets = new HashSet<>();

        Prefs pairedCpSetsPrefs = getPairedCpSetsPrefs(profileId);

        // Unlike getPairedCpSets, this can be given an id with no profile, so the null store gives
        // an empty result.
        if (pairedCpSetsPrefs == null) {
            Log.e(TAG, "getPairedCpSetsForProfile no profile", profileId);
            return pairedCpSets;
        }

        Set<String> keys = pairedCpSetsPrefs.getAll().keySet();

        Set<String> deadKeys = new HashSet<>();

        for (String key : keys) {
            String cpSetStr = mCpSets_ByCpSetId.getString(key, "");
            ConnectionParamsSet cpSet = ConnectionParamsSet.deserialize(cpSetStr);

            if (cpSet != null) {
                pairedCpSets.add(cpSet);
            } else {
                Log.e(TAG, "getPairedCpSetsForProfile failed to parse", key);
                deadKeys.add(key);
            }
        }

        if (!deadKeys.isEmpty()) {
            for (String deadKey : deadKeys) {
                pairedCpSetsPrefs.remove(deadKey);
                mCpSets_ByCpSetId.remove(deadKey);
            }
        }

        Log.v(TAG, "getPairedCpSetsForProfile took", TimePeriod.upTimeElapsedMs(startUpTimeMs), "ms");

        return pairedCpSets;
    }

    @NonNull
    public Map<String, StdSensorFinderQuery> getPairedQueries() {
        // Gathers finder queries from selected profiles and the default profile only. The map is
        // keyed by query id, so a query paired to several profiles appears once, holding the last
        // decoded copy.
        Map<String, StdSensorFinderQuery> result = new HashMap<>();

        for (int profileId : getAllProfileIds(true, true)) {
            Prefs queryPrefs = getPairedQueryPrefs(profileId);

            if (queryPrefs == null) {
                Log.e(TAG, "getPairedQueries no queryPrefs", profileId);
                continue;
            }

            Set<String> allKeys = queryPrefs.keySet();
            Log.i(TAG, "getPairedQueries", queryPrefs, allKeys.size(), "paired queries");

            for (String key : allKeys) {
                // Entries that are absent or fail to decode are removed from the store on the spot
                // while the loop continues.
                byte[] data = queryPrefs.getByteArray(key);

                if (data == null) {
                    Log.e(TAG, "refreshQueries no data at", key);
                    queryPrefs.remove(key);
                    continue;
                }

                StdSensorFinderQuery queryLive = StdSensorFinderQuery.decode(data);

                if (queryLive == null) {
                    Log.e(TAG, "refreshQueries decode failed", key, ToString.obj(data));
                    queryPrefs.remove(key);
                    continue;
                }

                Log.i(TAG, "refreshQueries", key, queryLive);

                result.put(key, queryLive);
            }
        }

        return result;
    }

    /**
     * @param profileId   the unique profile id to look up
     * @param defaultName a default name for the profile
     * @return the stored name of the profile or the default name if not found
     */
    public String getProfileName(int profileId, String defaultName) {
        String nameKey = toNameKey(profileId);
        return mProfiles_ById.getString(nameKey, defaultName);
    }


    /**
     * Checks every added profile, selected or not, but skips DEFAULT_PROFILE. Matching uses
     * isPaired(StdSensor, int), so a pairing through the sensor's finder query also counts.
     */
    public Collection<Integer> getProfiles(@NonNull StdSensor sensor) {
        Set<Integer> profiles = new HashSet<>();

        for (int profileId : getAllProfileIds(false, false)) {
            if (isPaired(sensor, profileId)) {
                profiles.add(profileId);
            }
        }

        return profiles;
    }

    /**
     * Returns the first of the sensor's profiles whose app workout type from StdCfgManager equals
     * cruxType, or null if none does. The profiles come from a HashSet, so when several match,
     * which one wins is not fixed.
     */
    public Integer getProfileForCruxWorkoutType(@NonNull StdSensor sensor,
                                                @Nullable String intentTag, int cruxType) {
        Collection<Integer> profiles = getProfiles(sensor);

        StdCfgManager cfgManager = StdCfgManager.get();

        for (Integer profileId : profiles) {
            int appType = cfgManager.getAppWorkoutType(intentTag, profileId);
            if ((profileId != null) && (appType == cruxType))
                return profileId;
        }

        return null;
    }


    public boolean isPaired(@NonNull ConnectionParamsSet cpSet, int profileId) {
        Prefs pairedCpSets = getPairedCpSetsPrefs(profileId);
        return (pairedCpSets != null) && pairedCpSets.contains(cpSet.getId());
    }

    /**
     * A sensor is paired to a profile if its own cpSet id is in the profile's cpSet store. Failing
     * that, the finder query StdSensorFinder reports for its sensor id must be in the profile's
     * query store.
     */
    public boolean isPaired(@NonNull StdSensor sensor, int profileId) {
        if (isPaired(sensor.getConnectionParamsSet(), profileId))
            return true;

        StdSensorFinderQuery finderQuery = StdSensorFinder.get().getQuery(sensor.getSensorId());

        if (finderQuery != null) {
            if (isPaired(finderQuery.getId(), profileId))
                return true;
        }

        return false;
    }

    /**
     * Looks only at the stored query ids; the encoded query bytes are not decoded here.
     */
    public boolean isPaired(@NonNull String finderQueryId, int profileId) {
        Prefs pairedQueryPrefs = getPairedQueryPrefs(profileId);
        return (pairedQueryPrefs != null) && pairedQueryPrefs.contains(finderQueryId);
    }


    /**
     * Skips DEFAULT_PROFILE, unlike the StdSensor overload below, so a cpSet paired only to the
     * default profile returns false here.
     */
    public boolean isPairedToAny(@NonNull ConnectionParamsSet cpSet) {
        for (int profileId : getAllProfileIds(false, false)) {
            if (isPaired(cpSet, profileId))
                return true;
        }

        return false;
    }

    /**
     * An id that StdSensorManager does not know returns false without checking any store.
     */
    public boolean isPairedToAny(int sensorId) {
        StdSensor sensor = StdSensorManager.get().getSensor(sensorId);
        if (sensor == null)
            return false;

        return isPairedToAny(sensor);
    }

    public boolean isPairedToAny(@NonNull StdSensor sensor) {
        for (int profileId : getAllProfileIds(false, true)) {
            if (isPaired(sensor, profileId))
                return true;
        }

        return false;
    }

    public boolean isSelected(int profileId) {
        String selectedKey = toSelectedKey(profileId);
        return mProfiles_ById.getBoolean(selectedKey, false);
    }


    public boolean pair(@NonNull StdSensor sensor, int profileId, @Nullable String intentTag) {
        Log.v(TAG, "pair", sensor, profileId, intentTag);

        Prefs pairedCpSets = getPairedCpSetsPrefs(profileId);

        if (pairedCpSets == null) {
            Log.e(TAG, "pair no profile", profileId);
            return false;
        }

        // Only the cpSet id is stored; the serialized set must already be in mCpSets_ByCpSetId
        // through saveCpSet for later reads to resolve it.
        String cpSetId = sensor.getConnectionParamsSet().getId();

        // An unregistered cpSet is reported through Logger.assert_, but nothing in the code shown
        // here returns early, so the id is still stored.
        if (!mCpSets_ByCpSetId.contains(cpSetId))
            Logger.assert_("Unregistered cpSet being paired " + sensor);

        // A false result from putString is treated as "already paired", so no broadcast is sent. A
        // new pairing fires PAIRED with the sensor id and tag, then CHANGED.
        if (pairedCpSets.putString(cpSetId, "")) {
            Log.i(TAG, "pair", sensor, "to", profileId);
            Listener.notifySensorPaired(getContext(), sensor.getSensorId(), intentTag);
            Listener.notifyChanged(getContext());
            return true;
        } else {
            Log.i(TAG, "pair already paired", sensor, "to", profileId);
            return false; // already paired
        }
    }

    public boolean pair(@NonNull ConnectionParamsSet cpSet, int profileId) {
        Log.v(TAG, "pair", cpSet, profileId);

        Prefs pairedCpSets = getPairedCpSetsPrefs(profileId);

        if (pairedCpSets == null) {
            Log.e(TAG, "pair no profile", profileId);
            return false;
        }

        String cpSetId = cpSet.getId();

        if (!mCpSets_ByCpSetId.contains(cpSetId))
            Logger.assert_("Unregistered cpSet being paired " + cpSet.getName());

        if (pairedCpSets.putString(cpSetId, "")) {
            Log.i(TAG, "pair cpSet", cpSet.getName(), "to", profileId);
            Listener.notifyChanged(getContext());
            return true;
        } else {
            Log.i(TAG, "pair already paired", cpSet.getName(), "to", profileId);
            return false; // already paired
        }
    }

    /**
     * Stores the whole encoded query under its id in the profile's query store, so
     * getPairedQueries can rebuild it later without any other source.
     */
    public boolean pair(@NonNull StdSensorFinderQuery query, int profileId) {
        Log.v(TAG, "pair", query, profileId);

        Prefs pairedQueryPrefs = getPairedQueryPrefs(profileId);

        if (pairedQueryPrefs == null) {
            Log.e(TAG, "pair no profile", profileId);
            return false;
        }

        // A false result from putByteArray means nothing changed. Otherwise CHANGED is sent before
        // FINDER_PAIRED, with a null tag.
        if (pairedQueryPrefs.putByteArray(query.getId(), query.encode())) {
            Listener.notifyChanged(getContext());
            Listener.notifySensorFinderQueryPaired(getContext(), query.getId(), null);
            return true;
        } else {
            return false; // already paired
        }
    }


    /**
     * Returns 0 when the cpSet was never saved.
     */
    public int getSensorIdFromCpSet(ConnectionParamsSet cpSet) {
        String cpSetId = cpSet.getId();
        return mSensorIds_ByCpSetId.getInt(cpSetId, 0);
    }

    /**
     * Generates and returns the std sensor id for a conn params
     */
    public int saveCpSet(ConnectionParamsSet cpSet) {
        String cpSetId = cpSet.getId();

        // The serialized form is overwritten on every call, so a changed cpSet with the same id
        // replaces the stored one, while its sensor id stays the same.
        mCpSets_ByCpSetId.putString(cpSetId, cpSet.serialize());

        if (mSensorIds_ByCpSetId.contains(cpSetId)) {
            int sensorId = mSensorIds_ByCpSetId.getInt(cpSetId, 0);
            Log.v(TAG, "saveCpSet", cpSet, "exists sensorId", sensorId);
            return sensorId;

        } else {
            // A new sensor id equals the number of ids already stored. With ids saved for three
            // cpSets, the fourth gets 3. Ids are never removed from this store in the shown code,
            // so each new one is one past the count.
            int sensorId = mSensorIds_ByCpSetId.getAll().size();
            mSensorIds_ByCpSetId.putInt(cpSetId, sensorId);
            Log.v(TAG, "saveCpSet", cpSet, "new sensorId", sensorId);
            return sensorId;
        }
    }

    /**
     * Makes a profile the selected profile and optionally unselects all others
     *
     * @param profileId the unique profile id to select
     * @param unique    whether or not all other profiles should be unselected
     * @return true if a profile matching the given profile id was found, false if not
     */
    public boolean select(int profileId, boolean unique) {
        String selectedKey = toSelectedKey(profileId);

        if (!mProfiles_ById.contains(selectedKey)) {
            Log.e(TAG, "select not found", profileId);
            return false;
        }

        Log.i(TAG, "select", profileId, "unique=" + unique);

        // Clears every profile's selected flag first, then sets the target's flag below.
        // Afterwards exactly one profile is selected, and a single CHANGED is sent.
        if (unique) {
            for (String key : mProfiles_ById.keySet()) {
                if (fromSelectedKey(key) != null)
                    mProfiles_ById.putBoolean(key, false);
            }
        }

        // With unique false, the other profiles keep their flags, so several can be selected at
        // once.
        mProfiles_ById.putBoolean(selectedKey, true);
        Listener.notifyChanged(getContext());
        return true;
    }

    /**
     * @param profileId   the unique profile id to rename
     * @param profileName the new name for the given profileId
     * @return true if the profileId name was changed, false if it remained the same
     */
    public boolean setProfileName(int profileId, @NonNull String profileName) {
        // Writes the name even if the profile has no "-selected" key. Such a name alone does not
        // make the profile exist for the pair stores.
        String nameKey = toNameKey(profileId);
        return mProfiles_ById.putString(nameKey, profileName);
    }

    /**
     * Tries every profile including DEFAULT_PROFILE. Each profile that actually held the cpSet
     * sends its own UNPAIRED and CHANGED.
     */
    public void unpair(@NonNull StdSensor sensor, @Nullable String intentTag) {
        for (int profileId : getAllProfileIds(false, true)) {
            unpair(sensor, profileId, intentTag);
        }
    }

    public boolean unpair(@NonNull StdSensor sensor, int profileId, @Nullable String intentTag) {
        Log.i(TAG, "unpair", sensor, "from", profileId);

        // Removes only the cpSet pairing; a finder query paired for this sensor stays paired.
        // UNPAIRED is sent only when the cpSet id was present.
        boolean success = unpair(sensor.getConnectionParamsSet(), profileId);

        if (success) {
            int sensorId = sensor.getSensorId();
            Listener.notifySensorUnpaired(getContext(), sensorId, intentTag);
        }

        return success;
    }

    /**
     * Returns true if the cpSet was removed from at least one profile, including the default.
     */
    public boolean unpair(@NonNull ConnectionParamsSet cpSet) {
        Log.i(TAG, "unpair", cpSet);

        boolean success = false;

        for (int profileId : getAllProfileIds(false, true)) {
            success |= unpair(cpSet, profileId);
        }

        return success;
    }

    public boolean unpair(@NonNull ConnectionParamsSet cpSet, int profileId) {
        Log.i(TAG, "unpair", cpSet, profileId);

        Prefs pairedCpSets = getPairedCpSetsPrefs(profileId);

        if (pairedCpSets == null) {
            Log.e(TAG, "unpair no profile", profileId);
            return false;
        }

        // CHANGED is sent per profile that held the id. No UNPAIRED is sent from here, because
        // there is no sensor id at this level.
        if (pairedCpSets.remove(cpSet.getId())) {
            Listener.notifyChanged(getContext());
            return true;
        } else {
            return false;
        }
    }

    public boolean unpair(@NonNull String finderQueryId, int profileId) {
        Log.i(TAG, "unpair", finderQueryId, "from", profileId);

        Prefs pairedQueryPrefs = getPairedQueryPrefs(profileId);

        if (pairedQueryPrefs == null) {
            Log.e(TAG, "unpair no profile", profileId);
            return false;
        }

        boolean success = false;

        // CHANGED is sent before FINDER_UNPAIRED, matching the order used when pairing, and the
        // tag is always null.
        if (pairedQueryPrefs.remove(finderQueryId)) {
            Listener.notifyChanged(getContext());
            Listener.notifySensorFinderQueryUnpaired(getContext(), finderQueryId, null);
            success = true;
        }

        return success;
    }

    /**
     * Unselects a profile
     *
     * @param profileId the profile to unselect
     * @return true if the given profile was found, false if not
     */
    public boolean unselect(int profileId) {
        String selectedKey = toSelectedKey(profileId);

        if (!mProfiles_ById.contains(selectedKey)) {
            Log.e(TAG, "unselect not found", profileId);
            return false;
        }

        Log.i(TAG, "unselect", profileId);
        mProfiles_ById.putBoolean(selectedKey, false);
        Listener.notifyChanged(getContext());
        return true;
    }

    public boolean unselectAll() {
        Log.i(TAG, "unselectAll");

        boolean changed = false;

        for (String key : mProfiles_ById.keySet()) {
            if (fromSelectedKey(key) != null) {
                changed |= mProfiles_ById.putBoolean(key, false);
            }
        }

        return changed;
    }

    /**
     * The global receiver only handles intents between onStart and onStop.
     */
    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        Context context = getContext();
        mTestReceiver.start(context);
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        mTestReceiver.stop();
    }


    /**
     * Non-default profiles get a store named by appending the profile id, for example
     * "BSensorStore-Paired-3" for profile 3. The deleteAll pattern relies on this naming.
     */
    private Prefs getPairedCpSetsPrefs(int profileId) {
        if (profileId == DEFAULT_PROFILE) {
            return mCpSets_PairedToDefault;
        }

        if (profileExists(profileId)) {
            return new Prefs(getContext(), "BSensorStore-Paired-" + profileId);
        } else {
            return null;
        }
    }

    /**
     * Unlike the cpSet stores, even the default store is built anew on each call here, under the
     * base name without a suffix.
     */
    private Prefs getPairedQueryPrefs(int profileId) {
        if (profileId == DEFAULT_PROFILE) {
            return new Prefs(getContext(), "StdSensorProfileManager-PairedQueryPrefs");
        }

        if (profileExists(profileId)) {
            return new Prefs(getContext(), "StdSensorProfileManager-PairedQueryPrefs-" + profileId);
        } else {
            return null;
        }
    }

    /**
     * A profile exists while its "-selected" key exists, whatever the flag's value; the name key
     * is not checked.
     */
    private boolean profileExists(int profileId) {
        String selectedKey = toSelectedKey(profileId);
        return mProfiles_ById.contains(selectedKey);
    }


    /**
     * Caches the first manager StdApp returns for this class, so every later call returns that
     * same object.
     */
    public static StdSensorProfileManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdSensorProfileManager.class);
        }

        return sInstance;
    }

    /**
     * Maps a store key back to a profile id. "12-selected" gives 12, while "12-name" and
     * "nextProfileId" give null because they lack "-selected".
     */
    @Nullable
    private static Integer fromSelectedKey(@NonNull String selectedKey) {
        if (!selectedKey.contains("-selected")) {
            return null;
        }

        // The text left after removing "-selected" must parse as an int. Otherwise the key is
        // logged and skipped, and null is returned so callers ignore it.
        Integer result = Convert.toInt(selectedKey.replace("-selected", ""));

        if (result == null) {
            Log.e(TAG, "fromSelectedKey invalid profileId in key", selectedKey);
            return null;
        }

        return result;
    }

    /**
     * The two key builders share the "<id>-" form, so the name and selected flag of one profile
     * sit side by side in mProfiles_ById.
     */
    @NonNull
    private static String toNameKey(int profileId) {
        return profileId + "-name";
    }

    @NonNull
    private static String toSelectedKey(int profileId) {
        return profileId + "-selected";
    }

}
