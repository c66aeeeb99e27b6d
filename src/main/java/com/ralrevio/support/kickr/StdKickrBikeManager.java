/*
 * Keeps the rider's KICKR bike profiles in a CruxKickrBikeProfileManager and exposes setters that
 * edit one profile by id. A profile holds its names, front and rear gearing, shifting type, brake
 * location and fit dimensions. Almost every setter follows the same order: look up the profile,
 * change it, commit it to the profile manager, write the config file with saveAsync, and broadcast
 * a local BIKE_PROFILE_CHANGED intent through Listener. User edits are also registered with the
 * cloud sync manager. The config file is loaded when the manager starts and saved when it stops,
 * and a default profile is created once startup finishes with no profiles. A global test receiver
 * lets LOAD, SAVE, LIST and ADD actions drive the same load, save and profile creation paths.
 */
package com.ralrevio.support.kickr;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensions;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensionsCalculator;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileManager;
import com.ralrevio.support.R;
import com.ralrevio.support.cloud.StdCloudKickrBikeProfileEventSyncManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.io.File;

/**
 * Manager reached through get() or opt(); it owns one CruxKickrBikeProfileManager for its whole
 * life, and all profile state lives there rather than in fields of this class.
 */
public class StdKickrBikeManager extends StdManager {

    private static final String TAG = "StdKickrBikeManager";

    /**
     * Preference key for the assemble-completed flag, built from TAG, so it reads
     * "StdKickrBikeManager.BIKE_ASSEMBLE_COMPLETED".
     */
    private static final String BIKE_ASSEMBLE_COMPLETED = TAG + ".BIKE_ASSEMBLE_COMPLETED";

    //========================================================================================
    // Listener
    //========================================================================================

    public static class Listener extends LocalIntentListener {

        /**
         * Both profile actions share the manager TAG as a prefix, e.g.
         * "StdKickrBikeManager.BIKE_PROFILE_CHANGED".
         */
        private static final String PREFIX = TAG + ".";

        private static final String BIKE_PROFILE_CHANGED = PREFIX + "BIKE_PROFILE_CHANGED";
        private static final String BIKE_PROFILE_SELECTED = PREFIX + "BIKE_PROFILE_SELECTED";

        /**
         * Hook for subclasses, called with the edited profile id and whether that profile was
         * selected when the manager sent the broadcast. The default does nothing.
         */
        protected void onBikeProfileChanged(@NonNull String profileId, boolean isSelected) {
        }

        /**
         * Hook for subclasses, called after selectProfile has switched the selection to profileId.
         * The default does nothing.
         */
        protected void onBikeProfileSelected(@NonNull String profileId) {
        }

        /**
         * Final, so subclasses only see the hooks and cannot skip the extra checks done here.
         */
        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            switch (action) {
                case BIKE_PROFILE_CHANGED: {
                    String profileId = intent.getStringExtra("profileId");
                    boolean isSelected = intent.getBooleanExtra("isSelected", false);
                    // An intent without a profileId extra is logged and dropped, so the hooks
                    // never receive null. A missing isSelected extra just reads as false.
                    if (profileId == null) {
                        Log.e(TAG, "onReceive no profileId");
                    } else {
                        onBikeProfileChanged(profileId, isSelected);
                    }
                    break;
                }
                case BIKE_PROFILE_SELECTED: {
                    String profileId = intent.getStringExtra("profileId");
                    if (profileId == null) {
                        Log.e(TAG, "onReceive no profileId");
                    } else {
                        onBikeProfileSelected(profileId);
                    }
                    break;
                }
            }
        }

        /**
         * Registers exactly the two actions the notify methods send.
         */
        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(BIKE_PROFILE_CHANGED);
            filter.addAction(BIKE_PROFILE_SELECTED);
        }

        /**
         * Private but callable from the enclosing manager. Every profile setter calls it after
         * commit and save, so listeners that read the profile get the updated values.
         */
        private static void notifyBikeProfileChanged(@NonNull Context context, @NonNull String profileId, boolean isSelected) {
            Intent intent = new Intent(BIKE_PROFILE_CHANGED);
            intent.putExtra("profileId", profileId);
            intent.putExtra("isSelected", isSelected);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Sent only from selectProfile, and only when setSelectedProfileCfgId returns true.
         */
        private static void notifyBikeProfileSelected(@NonNull Context context, @NonNull String profileId) {
            Intent intent = new Intent(BIKE_PROFILE_SELECTED);
            intent.putExtra("profileId", profileId);
            sendLocalBroadcast(context, intent);
        }
    }

    //========================================================================================
    // StdKickrBikeManager
    //========================================================================================

    private static StdKickrBikeManager sInstance;

    /**
     * Lazily caches the instance from StdApp under the class lock. Once it is cached, later calls
     * return it without asking StdApp again.
     */
    public static synchronized StdKickrBikeManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdKickrBikeManager.class);
        }
        return sInstance;
    }

    /**
     * Works like get() but uses optManager. If that yields null, nothing is cached and the next
     * call asks again. get() and opt() share sInstance, so the first non-null manager either one
     * obtains is returned by both from then on.
     */
    public static synchronized StdKickrBikeManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdKickrBikeManager.class);
        }
        return sInstance;
    }

    /**
     * Resolves the config file path in internal storage. Load and save both go through here, so
     * they read and write the same file. Callers treat a null result as a file system error.
     */
    @Nullable
    private static File getCfgFile() {
        StdFileManager sFileManager = StdFileManager.get();
        File cfgFile = sFileManager.getInternalFile("crux/CruxKickrBikeProfileManager.cfg", false);
        return cfgFile;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    // Manager

    @NonNull
    private final CruxKickrBikeProfileManager mCruxKickrBikeProfileManager;

    /**
     * Broadcast receiver for manual testing, started in onStart and stopped in onStop. Its actions
     * reuse the private load and save paths and call the profile manager directly.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // These action names use the full class name rather than TAG, so they never collide with
        // the Listener actions.
        private static final String PREFIX = "com.ralrevio.support.kickr.StdKickrBikeManager.";

        private static final String LOAD = PREFIX + "LOAD";
        private static final String SAVE = PREFIX + "SAVE";
        private static final String LIST = PREFIX + "LIST";
        private static final String ADD = PREFIX + "ADD";

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(LOAD);
            filter.addAction(SAVE);
            filter.addAction(LIST);
            filter.addAction(ADD);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "onReceive", action);

            switch (action) {
                case LOAD:
                    loadAsync();
                    break;
                case SAVE:
                    saveAsync();
                    break;
                case LIST:
                    list();
                    break;
                // ADD needs a name extra. It creates a profile, sets its long name and commits it.
                // Unlike the public setters, it neither saves the file nor broadcasts a change, so
                // the profile reaches the file only on a later save (a SAVE action, another setter
                // or onStop).
                case ADD:
                    String name = intent.getStringExtra("name");
                    if (name == null) {
                        Log.e(TAG, "onReceive no name");
                        break;
                    }

                    // A null result means the profile manager could not create a profile, and the
                    // action is abandoned.
                    CruxKickrBikeProfileCfg newProfileCfg = mCruxKickrBikeProfileManager.registerNewProfileCfg();
                    if (newProfileCfg == null) {
                        Log.e(TAG, "onReceive registerNewProfileCfg FAILED");
                        break;
                    }
                    newProfileCfg.setName(name, true);
                    mCruxKickrBikeProfileManager.commit(newProfileCfg);
                    break;
            }
        }

        // Dumps every profile to the verbose log: both names, front and rear tooth counts by cog
        // index, and the fit dimensions. It reads through getProfiles() and changes nothing.
        void list() {
            ReadOnlyArray<CruxKickrBikeProfileCfg> profileCfgsArray = mCruxKickrBikeProfileManager.getProfiles();
            int profileCfgsCount = profileCfgsArray.size();
            Log.v(TAG, "==== profileCfgsCount=" + profileCfgsCount);

            for (int i = 0; i < profileCfgsCount; i++) {
                Log.v(TAG, "=======================================");

                CruxKickrBikeProfileCfg profileCfg = profileCfgsArray.get(i);
                Log.v(TAG, "====     longName=" + profileCfg.getName(true));
                Log.v(TAG, "====     shortName=" + profileCfg.getName(false));

                // getGearCfg(true) is the front gearing and getGearCfg(false) the rear, the same
                // convention every gear setter in this class uses.
                CruxBikeGearCfg gearCfgFront = profileCfg.getGearCfg(true);
                int gearCfgFrontCogCount = gearCfgFront.getCogCount();

                Log.v(TAG, "====     gearCfgFront.cogCount=" + gearCfgFrontCogCount);

                for (int f = 0; f < gearCfgFrontCogCount; f++) {
                    Log.v(TAG, "====     gearCfgFront.cogToothCount[" + f + "]=" + gearCfgFront.getCogToothCount(f));
                }

                CruxBikeGearCfg gearCfgRear = profileCfg.getGearCfg(false);
                int gearCfgRearCogCount = gearCfgRear.getCogCount();

                Log.v(TAG, "====     gearCfgRear.cogCount=" + gearCfgRearCogCount);

                for (int r = 0; r < gearCfgRearCogCount; r++) {
                    Log.v(TAG, "====     gearCfgRear.cogToothCount[" + r + "]=" + gearCfgRear.getCogToothCount(r));
                }

                CruxKickrBikeDimensions dimensions = profileCfg.getDimensions();

                Log.v(TAG, "====     dimensions.setbackMm=" + dimensions.getSetbackMm());
                Log.v(TAG, "====     dimensions.crankLengthMm=" + dimensions.getCrankLengthMm());
                Log.v(TAG, "====     dimensions.reachMm=" + dimensions.getReachMm());
                Log.v(TAG, "====     dimensions.seatPostMm=" + dimensions.getSeatPostMm());
                Log.v(TAG, "====     dimensions.frame=" + dimensions.getFrame());
            }
        }
    };

    /**
     * Only creates the profile manager; saved profiles are requested later, in onStart.
     */
    public StdKickrBikeManager(@NonNull Context context) {
        super(context);
        mCruxKickrBikeProfileManager = new CruxKickrBikeProfileManager();
    }

    // Cog Defaults

    public static final int[] GEAR_CFG_FRONT_DEFAULT_1_COG = new int[]{42};
    /**
     * Front chainring defaults, listed smallest first. setGearCfgCount picks a table purely by the
     * requested cog count.
     */
    public static final int[] GEAR_CFG_FRONT_DEFAULT_2_COGS = new int[]{34, 50};
    public static final int[] GEAR_CFG_FRONT_DEFAULT_3_COGS = new int[]{30, 39, 50};
    /**
     * Rear cassette defaults for 9 to 12 cogs, listed largest first, so index 0 is the biggest
     * cog. For example, the 11-cog table runs from 28 down to 11.
     */
    public static final int[] GEAR_CFG_REAR_DEFAULT_9_COGS = new int[]{27, 24, 21, 19, 17, 15, 14, 13, 12};
    public static final int[] GEAR_CFG_REAR_DEFAULT_10_COGS = new int[]{28, 24, 21, 19, 17, 15, 14, 13, 12, 11};
    public static final int[] GEAR_CFG_REAR_DEFAULT_11_COGS = new int[]{28, 25, 23, 21, 19, 17, 15, 14, 13, 12, 11};
    public static final int[] GEAR_CFG_REAR_DEFAULT_12_COGS = new int[]{28, 24, 21, 19, 17, 16, 15, 14, 13, 12, 11, 10};

    //========================================================================================
    // Bike Fit
    //========================================================================================

    /**
     * Updates the local profile and registers the fit with the cloud sync manager.
     */
    public CruxKickrBikeDimensions setDimensionsFromBikePhoto(@NonNull String profileId,
                                                              float crankLengthMm,
                                                              @NonNull PointF centerBB,
                                                              @NonNull PointF headTube,
                                                              @NonNull PointF topOfLowestBackCog,
                                                              @NonNull PointF frontWheelBottom,
                                                              @NonNull PointF rearWheelBottom,
                                                              double pixelToMm) {
        // The five photo points and the pixel-to-mm scale go to the calculator. Crank length is
        // not taken from the photo; it is applied from the parameter afterwards.
        CruxKickrBikeDimensionsCalculator calculator = CruxKickrBikeDimensionsCalculator.convertBikeDimensions(
                centerBB,
                headTube,
                topOfLowestBackCog,
                frontWheelBottom,
                rearWheelBottom,
                pixelToMm);
        CruxKickrBikeDimensions dimensions = calculator.getDimensions();
        // If the calculator yields null dimensions, the stored profile is left untouched and
        // nothing is saved or broadcast. The cloud registration below still runs whenever the
        // profile exists.
        if (dimensions != null) {
            dimensions.setCrankLengthMm(crankLengthMm);
            setDimensions(profileId, dimensions);
        }

        // Looked up after setDimensions, so the cloud sync manager receives the profile with the
        // new values already copied in, along with the calculator.
        CruxKickrBikeProfileCfg profileCfg = mCruxKickrBikeProfileManager.getProfileCfg(profileId);
        if (profileCfg != null) {
            StdCloudKickrBikeProfileEventSyncManager.get().registerFitFromBikePhoto(profileCfg, calculator);
        } else {
            Log.e(TAG, "convertBikeDimensionsFromBikePhoto profile does not exist");
        }

        // Unlike the other fit setters, this returns calculator.getDimensions() a second time
        // rather than the local dimensions.
        return calculator.getDimensions();
    }

    /**
     * Updates the local profile and registers the fit with the cloud sync manager.
     */
    public CruxKickrBikeDimensions setDimensionsFromBody(@NonNull String profileId,
                                                         double heightMm, double inseamMm, int bikeType) {
        // Body fit has no crank length parameter, so the crank length stored is whatever the
        // calculator produced. The raw height, inseam and bike type are also passed to the cloud
        // sync manager.
        CruxKickrBikeDimensionsCalculator calculator = CruxKickrBikeDimensionsCalculator.convertBodyDimensions(heightMm, inseamMm, bikeType);
        CruxKickrBikeDimensions dimensions = calculator.getDimensions();
        if (dimensions != null) {
            setDimensions(profileId, dimensions);
        }

        CruxKickrBikeProfileCfg profileCfg = mCruxKickrBikeProfileManager.getProfileCfg(profileId);
        if (profileCfg != null) {
            StdCloudKickrBikeProfileEventSyncManager.get().registerFitFromBody(
                    profileCfg,
                    heightMm,
                    inseamMm,
                    bikeType,
                    calculator);
        } else {
            Log.e(TAG, "convertBodyDimensions profile does not exist");
        }

        // Null when the calculator produced no dimensions. Callers then get null, even though the
        // cloud registration above may have run.
        return dimensions;
    }

    /**
     * Updates the local profile and registers the fit with the cloud sync manager.
     */
    public CruxKickrBikeDimensions setDimensionsFromGuru(@NonNull String profileId,
                                                         float crankLengthMm,
                                                         double topOfLowestBackCogMm,
                                                         double centerBBMm,
                                                         double frontWheelBottomMm,
                                                         double headTubeMm) {
        // Same flow as the photo fit: calculate from the four GURU measurements, override the
        // crank length, copy the result into the profile, then register the fit with the cloud.
        CruxKickrBikeDimensionsCalculator calculator = CruxKickrBikeDimensionsCalculator.convertGURU(
                topOfLowestBackCogMm,
                centerBBMm,
                frontWheelBottomMm,
                headTubeMm);
        CruxKickrBikeDimensions dimensions = calculator.getDimensions();
        if (dimensions != null) {
            dimensions.setCrankLengthMm(crankLengthMm);
            setDimensions(profileId, dimensions);
        }

        CruxKickrBikeProfileCfg profileCfg = mCruxKickrBikeProfileManager.getProfileCfg(profileId);
        if (profileCfg != null) {
            StdCloudKickrBikeProfileEventSyncManager.get().registerFitFromBikeGuru(profileCfg, calculator);
        } else {
            Log.e(TAG, "convertGuru profile does not exist");
        }

        return dimensions;
    }

    /**
     * Updates the local profile and registers the fit with the cloud sync manager.
     */
    public CruxKickrBikeDimensions setDimensionsFromRetul(@NonNull String profileId,
                                                          float crankLengthMm,
                                                          double wheelBaseMm,
                                                          double pedalDropMm,
                                                          double stackMm,
                                                          double reachMm) {
        // Retul fit follows the same sequence: wheelbase, pedal drop, stack and reach go to the
        // calculator, and crank length is applied afterwards.
        CruxKickrBikeDimensionsCalculator calculator = CruxKickrBikeDimensionsCalculator.convertRetul(wheelBaseMm, pedalDropMm, stackMm, reachMm);
        CruxKickrBikeDimensions dimensions = calculator.getDimensions();
        if (dimensions != null) {
            dimensions.setCrankLengthMm(crankLengthMm);
            setDimensions(profileId, dimensions);
        }

        CruxKickrBikeProfileCfg profileCfg = mCruxKickrBikeProfileManager.getProfileCfg(profileId);
        if (profileCfg != null) {
            StdCloudKickrBikeProfileEventSyncManager.get().registerFitFromBikeRetul(profileCfg, calculator);
        } else {
            Log.e(TAG, "convertRetul profile does not exist");
        }

        return dimensions;
    }

    /**
     * Updates the local profile and registers the fit with the cloud sync manager.
     */
    public CruxKickrBikeDimensions setDimensionsFromTrek(@NonNull String profileId,
                                                         float crankLengthMm,
                                                         double stackMm,
                                                         double reachMm,
                                                         double saddleTipAMm,
                                                         double saddleTipBMm) {
        // Trek fit follows the same sequence, using stack, reach and the two saddle tip
        // measurements.
        CruxKickrBikeDimensionsCalculator calculator = CruxKickrBikeDimensionsCalculator.convertTrek(stackMm, reachMm, saddleTipAMm, saddleTipBMm);
        CruxKickrBikeDimensions dimensions = calculator.getDimensions();
        if (dimensions != null) {
            dimensions.setCrankLengthMm(crankLengthMm);
            setDimensions(profileId, dimensions);
        }

        CruxKickrBikeProfileCfg profileCfg = mCruxKickrBikeProfileManager.getProfileCfg(profileId);
        if (profileCfg != null) {
            StdCloudKickrBikeProfileEventSyncManager.get().registerFitFromBikeTrek(profileCfg, calculator);
        } else {
            Log.e(TAG, "convertTrek profile does not exist");
        }

        return dimensions;
    }

    /**
     * Returns whatever the profile's getDimensions() gives; null only when no profile has that id.
     */
    @Nullable
    public CruxKickrBikeDimensions getDimensions(@NonNull String profileId) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "getDimensions current profile cfg is null");
            return null;
        }
        return profileCfg.getDimensions();
    }

    /**
     * Callers get the result of copy() on the profile list rather than the ReadOnlyArray itself.
     * removeProfileCfg uses it both to count profiles and to pick the new selection.
     */
    @NonNull
    public Array<CruxKickrBikeProfileCfg> getProfileCfgs() {
        return mCruxKickrBikeProfileManager.getProfiles().copy();
    }

    @Nullable
    public CruxKickrBikeProfileCfg getProfileCfg(@NonNull String id) {
        return mCruxKickrBikeProfileManager.getProfileCfg(id);
    }

    @Nullable
    public CruxKickrBikeProfileCfg getSelectedProfileCfg() {
        return mCruxKickrBikeProfileManager.getSelectedProfileCfg();
    }

    /**
     * Derived from the selected profile on each call; null when nothing is selected.
     */
    @Nullable
    public String getSelectedProfileId() {
        CruxKickrBikeProfileCfg selectedProfileCfg = mCruxKickrBikeProfileManager.getSelectedProfileCfg();
        if (selectedProfileCfg == null) {
            return null;
        }
        return selectedProfileCfg.getId();
    }

    /**
     * The flag is global, not per profile. It lives in a Prefs store shared with
     * setBikeAssembleCompleted and reads false until it is set.
     */
    public boolean isBikeAssembleCompleted() {
        Context context = getContext();
        Prefs mPrefs = new Prefs(context, "WFKickrBikeHomeFragment");
        return mPrefs.getBoolean(BIKE_ASSEMBLE_COMPLETED, false);
    }

    /**
     * Writes to the same Prefs store name and key that isBikeAssembleCompleted reads, so the two
     * must change together.
     */
    public void setBikeAssembleCompleted(boolean isBikeAssembleCompleted) {
        Context context = getContext();
        Prefs mPrefs = new Prefs(context, "WFKickrBikeHomeFragment");
        mPrefs.putBoolean(BIKE_ASSEMBLE_COMPLETED, isBikeAssembleCompleted);
    }

    /**
     * A fit counts as done when any of frame, seat post, setback, reach or stack is non-zero.
     * Crank length alone does not count, so a profile whose only value is a 172.5 mm crank returns
     * false.
     */
    public boolean isBikeFitCompleted(@NonNull String profileId) {
        CruxKickrBikeDimensions dimensions = getDimensions(profileId);
        if (dimensions == null) {
            Log.e(TAG, "isBikeFitCompleted dimensions are null for Profile Cfg");
            return false;
        }

        int frame = dimensions.getFrame();
        float seatPost = dimensions.getSeatPostMm();
        float setback = dimensions.getSetbackMm();
        float reach = dimensions.getReachMm();
        float stack = dimensions.getStackMm();

        return frame != 0 || seatPost != 0 || setback != 0 || reach != 0 || stack != 0;
    }

    /**
     * Runs after all managers have started. If the profile manager holds no profiles, it creates
     * one with the localized default long name, commits it, selects it and saves it, so a first
     * start leaves one selected profile to edit.
     */
    @Override
    public void onAllStarted() {
        super.onAllStarted();

        if (mCruxKickrBikeProfileManager.getProfiles().size() == 0) {
            CruxKickrBikeProfileCfg defaultProfileCfg = mCruxKickrBikeProfileManager.registerNewProfileCfg();
            if (defaultProfileCfg == null) {
                Log.e(TAG, "onAllStarted registerNewProfileCfg FAILED");
            } else {
                String name = getString(R.string.bike_settings_Name_default);
                defaultProfileCfg.setName(name, true);
                mCruxKickrBikeProfileManager.commit(defaultProfileCfg);
                // The selection is set directly on the profile manager, so no
                // BIKE_PROFILE_SELECTED broadcast is sent here, unlike in selectProfile. No change
                // broadcast is sent for the new profile either.
                mCruxKickrBikeProfileManager.setSelectedProfileCfgId(defaultProfileCfg.getId());
                Log.i(TAG, "onAllStarted new default profile created", defaultProfileCfg);
                // Saved at once, so the default profile is on file before any edit.
                saveAsync();
            }
        }
    }

    // PUBLIC API

    public boolean selectProfile(@NonNull String profileId) {
        CruxKickrBikeProfileCfg profileCfg = mCruxKickrBikeProfileManager.getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "selectProfile no profileCfg");
            return false;
        }

        // The selection broadcast is sent only when setSelectedProfileCfgId returns true, but the
        // method still returns true for any existing profile.
        if (mCruxKickrBikeProfileManager.setSelectedProfileCfgId(profileId)) {
            Listener.notifyBikeProfileSelected(getContext(), profileId);
        }
        return true;
    }

    /**
     * Returns false when nothing is selected, so an unknown id and an empty selection both give
     * false.
     */
    public boolean isSelected(@NonNull String profileId) {
        String currentProfileId = getSelectedProfileId();
        if (currentProfileId == null) {
            return false;
        }
        return currentProfileId.equals(profileId);
    }

    /**
     * Creates a profile and sets its long name to the localized "Profile" string through setName,
     * which also commits, saves, broadcasts and registers a manual change. Returns null if the
     * profile manager could not create a profile.
     */
    @Nullable
    public CruxKickrBikeProfileCfg registerNewProfileCfg() {
        CruxKickrBikeProfileCfg cfg = mCruxKickrBikeProfileManager.registerNewProfileCfg();
        if (cfg == null) {
            Log.e(TAG, "registerNewProfileCfg FAILED");
            return null;
        }
        setName(cfg.getId(), true, getString(R.string.Profile));

        return cfg;
    }

    public boolean removeProfileCfg(@NonNull String profileIdToRemove) {
        // At least one profile must remain: with one profile or none, the call returns false and
        // nothing is removed.
        if (getProfileCfgs().size() < 2) {
            Log.e(TAG, "remove profile cfg -- don't allow removal of final profile cfg");
            return false;
        }

        // Read before removal, so the answer reflects the selection as it was before the profile
        // was removed.
        boolean removedSelectedProfile = isSelected(profileIdToRemove);
        boolean removed = mCruxKickrBikeProfileManager.removeProfileCfg(profileIdToRemove);
        // The replacement is the first remaining profile. For example, removing the selected one
        // of three profiles selects whichever profile is now at index 0, and selectProfile
        // broadcasts that selection.
        if (removedSelectedProfile) {
            String selectedProfileId = getProfileCfgs().get(0).getId();
            selectProfile(selectedProfileId);
        }
        // Saves whether or not removeProfileCfg succeeded; the method returns that removal result.
        saveAsync();
        return removed;
    }

    /**
     * Commits, saves, broadcasts and registers a cloud change only when the profile's
     * setBrakeLocation returns true. An existing profile returns true either way.
     */
    public boolean setBrakeLocation(@NonNull String profileId, int brakeLocation) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "setBrakeLocation current profile cfg is null");
            return false;
        }

        if (profileCfg.setBrakeLocation(brakeLocation)) {
            mCruxKickrBikeProfileManager.commit(profileCfg);
            saveAsync();
            Listener.notifyBikeProfileChanged(getContext(), profileId, isSelected(profileId));
            StdCloudKickrBikeProfileEventSyncManager.get().registerManualChange(profileCfg);
        }
        return true;
    }

    /**
     * Shared path for all dimension changes: it copies each listed field from the given dimensions
     * into the profile's dimensions, then commits, saves and broadcasts. It registers nothing with
     * the cloud, so callers either register the change themselves, as a fit or a manual change, or
     * skip it.
     */
    private boolean setDimensions(@NonNull String profileId, @NonNull CruxKickrBikeDimensions dimensions) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "setDimensions current profile cfg is null");
            return false;
        }

        CruxKickrBikeDimensions profileDimensions = profileCfg.getDimensions();

        // Fields are copied one by one, so a field missing from this list is not taken from
        // calculator results.
        profileDimensions.setFrame(dimensions.getFrame());
        profileDimensions.setSeatPostMm(dimensions.getSeatPostMm());
        profileDimensions.setSetbackMm(dimensions.getSetbackMm());
        profileDimensions.setReachMm(dimensions.getReachMm());
        profileDimensions.setStackMm(dimensions.getStackMm());
        profileDimensions.setCrankLengthMm(dimensions.getCrankLengthMm());
        profileDimensions.setTopTubeOffsetDeg(dimensions.getTopTubeOffsetDeg());
        profileDimensions.setTopTubeOffsetDeltaDeg(dimensions.getTopTubeOffsetDeltaDeg());
        profileDimensions.setSeatPostErrorMm(dimensions.getSeatPostErrorMm());
        profileDimensions.setSetbackErrorMm(dimensions.getSetbackErrorMm());
        profileDimensions.setReachErrorMm(dimensions.getReachErrorMm());
        profileDimensions.setStackErrorMm(dimensions.getStackErrorMm());
        profileDimensions.setAdjustedSeatPostMm(dimensions.getAdjustedSeatPostMm());
        profileDimensions.setAdjustedStemMm(dimensions.getAdjustedStemMm());
        profileDimensions.setUsingCustomSeatPost(dimensions.isUsingCustomSeatPost());
        profileDimensions.setUsingCustomStem(dimensions.isUsingCustomStem());

        mCruxKickrBikeProfileManager.commit(profileCfg);
        saveAsync();
        Listener.notifyBikeProfileChanged(getContext(), profileId, isSelected(profileId));

        return true;
    }


    /**
     * Edits one dimension field chosen by an index code, passes the dimensions through
     * setDimensions and registers a manual change. For example, code 3 with 420.0 sets reach to
     * 420 mm. Code 0 casts the float to an int frame value, so 3.7 becomes 3.
     */
    public boolean setDimensionsManual(@NonNull String profileId,
                                       int dimension,
                                       float manualVal) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "setDimensionsManual profile cfg is null");
            return false;
        }

        // fetch existing dimensions and update with manual val
        CruxKickrBikeDimensions dimensions = profileCfg.getDimensions();

        // Codes 6 to 13 return false before anything is stored. A code outside 0 to 15 matches no
        // case, so the dimensions go to setDimensions unchanged and the method returns true.
        switch (dimension) {
            case 0:
                dimensions.setFrame((int) manualVal);
                break;
            case 1:
                dimensions.setSeatPostMm(manualVal);
                break;
            case 2:
                dimensions.setSetbackMm(manualVal);
                break;
            case 3:
                dimensions.setReachMm(manualVal);
                break;
            case 4:
                dimensions.setStackMm(manualVal);
                break;
            case 5:
                dimensions.setCrankLengthMm(manualVal);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                Log.e(TAG, "setDimensionsManual unexpected dimension type: " + dimension);
                return false;
            // Codes 14 and 15 set the adjusted seat post and stem lengths.
            case 14:
                dimensions.setAdjustedSeatPostMm(manualVal);
                break;
            case 15:
                dimensions.setAdjustedStemMm(manualVal);
                break;
        }

        setDimensions(profileId, dimensions);
        // Registered after setDimensions, so the cloud sync manager sees the committed profile.
        StdCloudKickrBikeProfileEventSyncManager.get().registerManualChange(profileCfg);
        return true;
    }

    /**
     * Sets the custom seat post flag and stores it through setDimensions. Unlike
     * setDimensionsManual, it registers no cloud change.
     */
    public boolean setDimensionsIsUsingCustomSeatPost(@NonNull String profileId,
                                                      boolean isUsingCustom) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "setDimensionsManual profile cfg is null");
            return false;
        }

        CruxKickrBikeDimensions dimensions = profileCfg.getDimensions();
        dimensions.setUsingCustomSeatPost(isUsingCustom);
        setDimensions(profileId, dimensions);
        return true;
    }

    /**
     * Same as the seat post variant, but for the custom stem flag; it also registers no cloud
     * change.
     */
    public boolean setDimensionsIsUsingCustomStem(@NonNull String profileId,
                                                  boolean isUsingCustom) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "setDimensionsManual profile cfg is null");
            return false;
        }

        CruxKickrBikeDimensions dimensions = profileCfg.getDimensions();
        dimensions.setUsingCustomStem(isUsingCustom);
        setDimensions(profileId, dimensions);
        return true;
    }

    /**
     * Sets both tilt limits on the profile's dimensions, then runs setDimensions to commit, save
     * and broadcast.
     */
    public boolean setDimensionsTiltLimits(@NonNull String profileId,
                                                float tiltLimitMinPercent,
                                                 float tiltLimitMaxPercent) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "setDimensionsManual profile cfg is null");
            return false;
        }

        CruxKickrBikeDimensions dimensions = profileCfg.getDimensions();
        dimensions.setTiltLimitMinPerc(tiltLimitMinPercent);
        dimensions.setTiltLimitMaxPerc(tiltLimitMaxPercent);
        setDimensions(profileId, dimensions);
        return true;
    }

    /**
     * longName true sets the long name and false the short one, matching getName(true) and
     * getName(false) in the test listing. Every name change is saved, broadcast and registered
     * with the cloud.
     */
    public void setName(@NonNull String profileId, boolean longName, @NonNull String label) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "setName current profile cfg is null");
            return;
        }

        profileCfg.setName(label, longName);
        mCruxKickrBikeProfileManager.commit(profileCfg);
        saveAsync();
        Listener.notifyBikeProfileChanged(getContext(), profileId, isSelected(profileId));
        StdCloudKickrBikeProfileEventSyncManager.get().registerManualChange(profileCfg);
    }

    /**
     * This public form always broadcasts and registers the change. setShiftingCfgType uses the
     * private overload with notify set to false.
     */
    public void setGearCfgCount(@NonNull String profileId, boolean isFront, int cogCount) {
        setGearCfgCount(profileId, isFront, cogCount, true);
    }

    /**
     * Resizes the rear gear to rearCogs.length and writes the given tooth counts. The array is
     * read largest first, like the rear default tables.
     */
    public boolean setGearCfgRearRange(@NonNull String profileId, @NonNull int[] rearCogs) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "setGearCfgRearRange profileCfg is null");
            return false;
        }

        CruxBikeGearCfg gearCfgRear = profileCfg.getGearCfg(false);
        int gearCfgRearCount = gearCfgRear.getCogCount();
        // A positive delta adds cogs and a negative one removes them. For example, going from 11
        // to 9 cogs gives -2, so the loop runs for i = 0 and i = -1 and removes two cogs.
        int cogDelta = rearCogs.length - gearCfgRearCount;

        // Add / Remove cog if required
        if (cogDelta < 0) {
            for (int i = 0; i > cogDelta; i--) {
                gearCfgRear.removeCog();
            }
        } else {
            for (int i = 0; i < cogDelta; i++) {
                gearCfgRear.addCog();
            }
        }

        // Each cog first gets a placeholder of 100 minus its index (100, 99, 98, ...), so every
        // cog holds a distinct, descending value before the real counts go in.
        for (int i = 0; i < rearCogs.length; i++) {
            gearCfgRear.setCogToothCount(i, 100 - i);
        }

        // Real counts are written from the last cog back to the first. For an 11-cog cassette,
        // index 10 gets 11 while index 9 still holds 91; then index 9 gets 12, and so on until
        // index 0 gets 28.
        for (int i = rearCogs.length - 1; i >= 0; i--) {
            gearCfgRear.setCogToothCount(i, rearCogs[i]);
        }

        // The whole profile is committed once after all writes, then saved, broadcast and
        // registered as a manual change.
        mCruxKickrBikeProfileManager.commit(profileCfg);
        saveAsync();
        Listener.notifyBikeProfileChanged(getContext(), profileId, isSelected(profileId));
        StdCloudKickrBikeProfileEventSyncManager.get().registerManualChange(profileCfg);
        return true;
    }

    /**
     * Changes one cog, and persists only when setCogToothCount returns true. Otherwise the method
     * returns false and nothing is committed, saved or broadcast.
     */
    public boolean setGearCfgToothCount(@NonNull String profileId,
                                        boolean isFront, int idx, int toothCount) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "setGearCfgCount profileCfg is null");
            return false;
        }

        boolean success = profileCfg.getGearCfg(isFront).setCogToothCount(idx, toothCount);
        Log.ve(TAG, success, "setGearCfgToothCount", ToString.ok(success), idx, toothCount);

        if (success) {
            mCruxKickrBikeProfileManager.commit(profileCfg);
            saveAsync();
            Listener.notifyBikeProfileChanged(getContext(), profileId, isSelected(profileId));
            StdCloudKickrBikeProfileEventSyncManager.get().registerManualChange(profileCfg);
        }
        return success;
    }

    public boolean setShiftingCfgType(@NonNull String profileId,
                                      int shiftingCfgType) {
        // Types 2 and 3 reset the front to two cogs when it has more than two;
        // type 1 resets the front to two cogs when it has any other count.

        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "setShiftingCfgType current profile cfg is null");
            return false;
        }

        // Setting the current type again returns true with no save, broadcast or cloud
        // registration.
        if (profileCfg.getShiftingCfgType() == shiftingCfgType) {
            Log.i(TAG, "setShiftingCfgType previous type same as new");
            return true;
        }

        // Type 1 and types 2 or 3 differ only in when the front gear is reset; any other type
        // changes only the stored type value.
        boolean setCogCount0 = shiftingCfgType == 1;
        boolean setCogCount2 = shiftingCfgType == 2 || shiftingCfgType == 3;

        if (setCogCount0 || setCogCount2) {
            CruxBikeGearCfg gearCfgFront = profileCfg.getGearCfg(true);
            // For example, type 2 with a one-cog front leaves the front alone, while type 1 with a
            // one-cog front resets it to two cogs.
            boolean needsCogRemoval = setCogCount2 ? (gearCfgFront.getCogCount() > 2) : (gearCfgFront.getCogCount() != 2);
            if (needsCogRemoval) {
                // notify false suppresses the broadcast and cloud registration for the cog change,
                // so the single broadcast and registration at the end cover both the cog reset and
                // the type change.
                setGearCfgCount(profileId, true, 2, false);

                // The profile is fetched again after setGearCfgCount has committed the cog change,
                // so the type is set on the profile as the profile manager now returns it.
                profileCfg = getProfileCfg(profileId);
                if (profileCfg == null) {
                    Log.e(TAG, "setShiftingCfgType current profile cfg is null");
                    return false;
                }
            }
        }

        profileCfg.setShiftingCfgType(shiftingCfgType);
        mCruxKickrBikeProfileManager.commit(profileCfg);
        saveAsync();
        Listener.notifyBikeProfileChanged(getContext(), profileId, isSelected(profileId));

        StdCloudKickrBikeProfileEventSyncManager.get().registerManualChange(profileCfg);
        return true;
    }

    /**
     * Starts the test receiver, then hands the config file to the profile manager through
     * loadAsync.
     */
    @Override
    protected void onStart() {
        Context context = getContext();
        mTestReceiver.start(context);
        loadAsync();
    }

    /**
     * Stops the test receiver and writes the current profiles to the config file.
     */
    @Override
    protected void onStop() {
        mTestReceiver.stop();
        saveAsync();
    }

    @NonNull
    private CruxKickrBikeProfileManager getProfileManager() {
        return mCruxKickrBikeProfileManager;
    }

    /**
     * When the config file does not exist yet, as on a first start, no load is requested;
     * onAllStarted then adds a default profile if the profile manager holds none.
     */
    private void loadAsync() {
        Log.v(TAG, "loadAsync");

        File cfgFile = getCfgFile();
        if (cfgFile == null) {
            Log.e(TAG, "loadAsync FS error");
            return;
        }
        if (!cfgFile.isFile()) {
            Log.v(TAG, "loadAsync no file", cfgFile);
            return;
        }

        mCruxKickrBikeProfileManager.loadAsync(cfgFile);
    }

    /**
     * Unlike loadAsync, this does not require the file to exist; only a null path aborts the save.
     */
    private void saveAsync() {
        Log.v(TAG, "saveAsync");

        File cfgFile = getCfgFile();
        if (cfgFile == null) {
            Log.e(TAG, "saveAsync FS error");
            return;
        }

        mCruxKickrBikeProfileManager.saveAsync(cfgFile);
    }

    /**
     * Resizes the front or rear gear to cogCount and fills it from the default table for that
     * count. Commit and save always happen on success; notify only decides whether it also
     * broadcasts and registers a cloud change.
     */
    private boolean setGearCfgCount(@NonNull String profileId,
                                    boolean isFront, int cogCount, boolean notify) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(profileId);
        if (profileCfg == null) {
            Log.e(TAG, "setGearCfgCount profileCfg is null");
            return false;
        }

        CruxBikeGearCfg gearCfg = profileCfg.getGearCfg(isFront);
        int currentCogCount = gearCfg.getCogCount();

        // An unchanged count returns true without touching the tooth counts, so custom tooth
        // values survive choosing the same count again.
        if (currentCogCount == cogCount) {
            Log.i(TAG, "setGearCfgCount(" + (isFront ? "front" : "back") + "): " + cogCount);
            return true;
        }

        // Add / Remove cog if required
        int cogDelta = cogCount - currentCogCount;
        // Uses the same delta rule as setGearCfgRearRange; for example, going from 2 to 3
        // chainrings gives a delta of 1 and adds one cog.
        if (cogDelta < 0) {
            for (int i = 0; i > cogDelta; i--) {
                gearCfg.removeCog();
            }
        } else {
            for (int i = 0; i < cogDelta; i++) {
                gearCfg.addCog();
            }
        }

        int[] cogToothCountDefaults = null;
        // The table is chosen by count alone, not by isFront: counts 1 to 3 map to the front
        // tables and 9 to 12 to the rear ones.
        switch (cogCount) {
            case 1:
                cogToothCountDefaults = GEAR_CFG_FRONT_DEFAULT_1_COG;
                break;
            case 2:
                cogToothCountDefaults = GEAR_CFG_FRONT_DEFAULT_2_COGS;
                break;
            case 3:
                cogToothCountDefaults = GEAR_CFG_FRONT_DEFAULT_3_COGS;
                break;
            case 9:
                cogToothCountDefaults = GEAR_CFG_REAR_DEFAULT_9_COGS;
                break;
            case 10:
                cogToothCountDefaults = GEAR_CFG_REAR_DEFAULT_10_COGS;
                break;
            case 11:
                cogToothCountDefaults = GEAR_CFG_REAR_DEFAULT_11_COGS;
                break;
            case 12:
                cogToothCountDefaults = GEAR_CFG_REAR_DEFAULT_12_COGS;
                break;
        }

        // Any other count returns false, but the add or remove loop above has already changed the
        // cog count by then, and nothing is committed or saved.
        if (cogToothCountDefaults == null) {
            Log.i(TAG, "setGearCfgCount(" + (isFront ? "front" : "back") + "): new cog count is invalid: " + cogCount);
            return false;
        }

        // Front tables are written in index order, smallest chainring first.
        if (isFront) {
            for (int i = 0; i < cogToothCountDefaults.length; i++) {
                gearCfg.setCogToothCount(i, cogToothCountDefaults[i]);
            }
        } else {
            // The rear gear uses the same placeholder-then-reverse order as setGearCfgRearRange:
            // first 100, 99, ..., then the real counts from the last cog back to index 0.
            for (int i = 0; i < cogToothCountDefaults.length; i++) {
                gearCfg.setCogToothCount(i, 100 - i);
            }

            for (int i = cogToothCountDefaults.length - 1; i >= 0; i--) {
                gearCfg.setCogToothCount(i, cogToothCountDefaults[i]);
            }
        }

        mCruxKickrBikeProfileManager.commit(profileCfg);
        saveAsync();

        // The profile was committed and saved above either way; notify only gates the broadcast
        // and the cloud registration.
        if (notify) {
            Listener.notifyBikeProfileChanged(getContext(), profileId, isSelected(profileId));
            StdCloudKickrBikeProfileEventSyncManager.get().registerManualChange(profileCfg);
        }

        return true;
    }
}
