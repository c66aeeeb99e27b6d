/*
 * Keeps the user's local config values in StdCfgManager in step with a set of cloud objects
 * belonging to the current CloudId. A config listener and cloud-id changes feed the superclass
 * sync scheduling. onSync fetches the CloudUser, caches it and consumes the force-pull flag, then
 * runs syncCloudCfgProvider on the user and fetches the other provider objects, each handled in
 * its own callback. syncCloudCfgProvider chooses push or pull for each supported StdCfgType. It
 * writes pulls locally, downloading the avatar first, and saves all pushes in one request before
 * stamping their update times from the server reply. mustLock guards the cached user and the flag,
 * which are shared by those callbacks, setCloudUser and cloud-id changes.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.connector.util.net.Downloader;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;

import java.io.File;
import java.util.EnumSet;
import java.util.Set;

/**
 * Sync CloudUser related objects and SDMs.
 */
@SuppressWarnings("incomplete-switch")
public class StdCloudUserSyncManager extends StdCloudSyncManager {

    /**
     * Passed to the superclass, returned by TAG() and used as the log tag by the static helpers as
     * well as by instance code.
     */
    private static final String TAG = "StdCloudUserSyncManager";

    /**
     * Filled lazily by get() or opt(); once it is non-null, both return it without asking StdApp
     * again.
     */
    private static StdCloudUserSyncManager sInstance;

    /**
     * Serves both as the holder of the shared sync state and as the monitor that guards it.
     */
    private static class MustLock {
        /**
         * The last CloudUser stored by a fetch callback or setCloudUser; the fetch callback stores
         * it even when the fetch failed, so this can become null.
         */
        CloudUser cloudUser;
        /**
         * Set on every cloud-id change and read-and-cleared by the next CloudUser fetch callback,
         * so a single sync pass after an id change pulls regardless of timestamps.
         */
        boolean forcePull;
    }

    private final MustLock mustLock = new MustLock();

    /**
     * Schedules a sync when any config type owned by one of the synced cloud objects changes
     * locally.
     */
    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {
        @Override
        protected void onCfgChanged(String cfgNode, int cfgMap, StdCfgType cfgType, String pushingClient) {
            // Skips changes tagged with the same client string that the pulls in
            // syncCloudCfgProvider pass to setValue, so pulled values don't schedule another sync.
            if (pushingClient != null && pushingClient.equals("syncCloudCfgProvider")) {
                Log.i(TAG, "<< StdCfgManager onCfgChanged (ignore intentTag syncCloudCfgProvider)", cfgType);

            } else if (CloudUser.CFG_ITEMS.contains(cfgType) || //
                    CloudHeartRateZones.CFG_ITEMS.contains(cfgType) || //
                    CloudPowerZones.CFG_ITEMS.contains(cfgType) || //
                    CloudShareSettings.CFG_ITEMS.contains(cfgType) || //
                    CloudDisplayPreferences.CFG_ITEMS.contains(cfgType) || //
                    CloudUserGoal.CFG_ITEMS.contains(cfgType)) {
                Log.i(TAG, "<< StdCfgManager onCfgChanged", cfgNode, cfgMap, cfgType);
                // The "cfg changed" reason string is only passed through to the superclass
                // scheduler.
                syncSoon("cfg changed");
            }
        }
    };

    public StdCloudUserSyncManager(Context context) {
        super(context, TAG);
    }

    /**
     * When the id becomes null, the stored email and avatar path are removed. In both cases the
     * next sync pass is forced to take remote values over local ones.
     */
    @Override
    protected void onCloudIdChanged(boolean notNull) {
        super.onCloudIdChanged(notNull);

        synchronized (mustLock) {
            if (!notNull) {
                StdCfgManager cfgManager = StdCfgManager.get();
                cfgManager.removeUserValue(StdCfgType.EMAIL);
                cfgManager.removeUserValue(StdCfgType.AVATAR_PATH);
            }

            // Consumed in onSync's fetch callback; until then every later sync would still see it
            // set.
            mustLock.forcePull = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Context context = getContext();
        // The listener only runs between onStart and onStop, so local config changes trigger syncs
        // only while the manager is started.
        mStdCfgManagerListener.start(context);
    }

    @Override
    protected void onStop() {
        super.onStop();

        mStdCfgManagerListener.stop();
    }

    /**
     * Always returns null. The lock is held only while the fetch is started; the callback takes
     * mustLock again on its own to update the cache and flag.
     */
    @Override
    protected Object onSync(String why) {
        synchronized (mustLock) {
            final CloudId cloudId = CloudId.getCurrent();

            if (cloudId == null) {
                Log.v(TAG, "onSync no cloudId");
                return null;
            }

            Log.v(TAG, ">> CloudUser fetch in onSync");
            CloudUser.fetch(cloudId, new CloudUser.CloudUserCallback() {
                @Override
                public void onPreComplete(NetResult result, CloudUser cloudUser) {
                    // A successful NetResult with a null user still counts as failure.
                    final boolean success = result.success() && cloudUser != null;
                    Log.de(TAG, success, "<< CloudUser onPreComplete in onSync", result, cloudUser);

                    final boolean forcePull;

                    synchronized (mustLock) {
                        // The cache and the flag are updated before the success check, so a failed
                        // fetch also clears forcePull.
                        mustLock.cloudUser = cloudUser; // Cache for getCloudUser
                        forcePull = mustLock.forcePull;
                        mustLock.forcePull = false;
                    }

                    if (!success) {
                        return;
                    }

                    // The user is synced right here, which needs a worker thread because of the
                    // assertion in syncCloudCfgProvider. Each other object is fetched separately
                    // and synced in its own callback, so their order of completion isn't fixed.
                    syncCloudCfgProvider(cloudUser, forcePull, "CloudUser");
                    syncCloudHeartRateZones(cloudId, forcePull);
                    syncCloudPowerZones(cloudId, forcePull);
                    syncCloudShareSettings(cloudId, forcePull);
                    syncCloudDisplayPreferences(cloudId, forcePull);
                    syncCloudGoalData(cloudId, forcePull);

                    // The rider profile is synced only for server type 1 in a debug build; every
                    // other case just logs a warning.
                    if (cloudId.getCloudServerType() == 1 && AppEnv.isDebug(getContext())) {
                        syncCloudRiderProfileIndoor(cloudId, forcePull);
                    } else {
                        Log.w(TAG, "onSync skipping syncCloudRiderProfileIndoor");
                    }
                }
            });

            return null;
        }
    }

    /**
     * Returns whatever the last fetch or setCloudUser stored, possibly null.
     */
    CloudUser getCloudUser() {
        synchronized (mustLock) {
            return mustLock.cloudUser;
        }
    }

    /**
     * Copies every supported value of the given user into local config; cloudUser must be non-null
     * because it is dereferenced in the loop. Unlike pulls in syncCloudCfgProvider, no update
     * times are set here.
     */
    public void setCloudUser(CloudUser cloudUser) {
        Log.i(TAG, "setCloudUser", cloudUser);

        synchronized (mustLock) {
            mustLock.cloudUser = cloudUser; // Cache for getCloudUser

            StdCfgManager cfg = StdCfgManager.get();
            for (StdCfgType cfgType : StdCfgType.VALUES) {
                if (cloudUser.supportsCfgType(cfgType)) {
                    Object cloudVal = cloudUser.getCfgValue(cfgType);
                    if (cloudVal == null) {
                        Log.e(TAG, "setCloudUser cloudUser doesn't have", cfgType);
                    } else {
                        // The remote avatar path points to a server location, so the local value
                        // is cleared until a sync downloads the file and stores its local path.
                        if (cfgType == StdCfgType.AVATAR_PATH) {
                            // Do not set remotely stored AVATAR_PATH in system,
                            // since it's not locally stored yet, we will do that once avatar is downloaded
                            cfg.removeUserValue(StdCfgType.AVATAR_PATH);

                        } else {
                            Log.v(TAG, "setCloudUser setting", cfgType, cloudVal);
                            cfg.setValue(null, 65535, cfgType, cloudVal,
                                    null, "setCloudUser");
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches display preferences and hands them to syncCloudCfgProvider whenever an object came
     * back, whether or not the result reports success.
     */
    private void syncCloudDisplayPreferences(final CloudId cloudId, final boolean forcePull) {
        Log.v(TAG, ">> CloudDisplayPreferences fetch in syncCloudDisplayPreferences");
        CloudDisplayPreferences.fetch(cloudId, new CloudObject.CloudObjectCallback<CloudDisplayPreferences>() {
            @Override
            public void onPreComplete(NetResult result, CloudDisplayPreferences cloudDisplayPreferences) {
                Log.ve(TAG, result.success(), "<< CloudDisplayPreferences onPreComplete in syncCloudDisplayPreferences", result, cloudDisplayPreferences);
                if (cloudDisplayPreferences != null) {
                    syncCloudCfgProvider(cloudDisplayPreferences, forcePull, "CloudDisplayPreferences");
                }
            }
        });
    }

    /**
     * Same pattern as the display preferences for the user goal: only a non-null object is synced.
     */
    private void syncCloudGoalData(final CloudId cloudId, final boolean forcePull) {
        Log.v(TAG, ">> CloudUserGoal fetch in syncCloudGoalData");
        CloudUserGoal.fetch(cloudId, new CloudObject.CloudObjectCallback<CloudUserGoal>() {
            @Override
            public void onPreComplete(NetResult result, CloudUserGoal cloudUserGoal) {
                Log.ve(TAG, result.success(), "onPreComplete", result, cloudUserGoal);
                if (cloudUserGoal != null) {
                    syncCloudCfgProvider(cloudUserGoal, forcePull, "CloudUserGoal");
                }
            }
        });
    }

    /**
     * Same pattern for heart-rate zones, whose pulls go through checkFixHrCeilSetValue in
     * syncCloudCfgProvider.
     */
    private void syncCloudHeartRateZones(final CloudId cloudId, final boolean forcePull) {
        Log.v(TAG, ">> CloudHeartRateZones fetch in syncCloudHeartRateZones");
        CloudHeartRateZones.fetch(cloudId, new CloudObject.CloudObjectCallback<CloudHeartRateZones>() {
            @Override
            public void onPreComplete(NetResult result, CloudHeartRateZones cloudHeartRateZones) {
                Log.ve(TAG, result.success(), "<< CloudHeartRateZones onPreComplete in syncCloudHeartRateZones", result, cloudHeartRateZones);
                if (cloudHeartRateZones != null)
                    syncCloudCfgProvider(cloudHeartRateZones, forcePull, "CloudHeartRateZones");
            }
        });
    }

    /**
     * Fetches the power zones for the id and logs the result.
     */
    private void syncCloudPowerZones(final CloudId cloudId, final boolean forcePull) {
        Log.v(TAG, ">> CloudPowerZones fetch in syncCloudPowerZones");
        CloudPowerZones.fetch(cloudId, new CloudObject.CloudObjectCallback<CloudPowerZones>() {
            @Override
            public void onPreComplete(NetResult result, CloudPowerZones cloudPowerZones) {
                Log.ve(TAG, result.success(), "<< CloudPowerZones onPreComplete in syncCloudPowerZones", result, cloudPowerZones);
            }
        });
    }

    /**
     * Same fetch-then-sync pattern for the rider profile; only called from onSync under the
     * server-type and debug conditions.
     */
    private void syncCloudRiderProfileIndoor(final CloudId cloudId, final boolean forcePull) {
        Log.v(TAG, ">> CloudRiderProfile fetch in syncCloudRiderProfileIndoor");
        CloudRiderProfile.fetch(cloudId, new CloudObject.CloudObjectCallback<CloudRiderProfile>() {
            @Override
            public void onPreComplete(NetResult result, CloudRiderProfile cloudRiderProfile) {
                Log.ve(TAG, result.success(), "<< CloudRiderProfile onPreComplete in syncCloudRiderProfileIndoor", result, cloudRiderProfile);
                if (cloudRiderProfile != null) {
                    syncCloudCfgProvider(cloudRiderProfile, forcePull, "CloudRiderProfile");
                }
            }
        });
    }

    /**
     * Same pattern for share settings: only a non-null object is synced.
     */
    private void syncCloudShareSettings(final CloudId cloudId, final boolean forcePull) {
        Log.v(TAG, ">> CloudShareSettings fetch in syncCloudShareSettings");
        CloudShareSettings.fetch(cloudId, new CloudObject.CloudObjectCallback<CloudShareSettings>() {
            @Override
            public void onPreComplete(NetResult result, CloudShareSettings cloudShareSettings) {
                Log.ve(TAG, result.success(), "<< CloudShareSettings onPreComplete in syncCloudShareSettings", result, cloudShareSettings);
                if (cloudShareSettings != null)
                    syncCloudCfgProvider(cloudShareSettings, forcePull, "CloudShareSettings");
            }
        });
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Uses StdApp.getManager; if the result is null, the cache stays empty and a later call asks
     * again.
     */
    public synchronized static StdCloudUserSyncManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdCloudUserSyncManager.class);
        }
        return sInstance;
    }

    /**
     * Like get() but uses StdApp.optManager; both are synchronized on the class and share the same
     * cache.
     */
    public synchronized static StdCloudUserSyncManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdCloudUserSyncManager.class);
        }
        return sInstance;
    }

    /**
     * Example: "users/7/pic:1.png" becomes "users_7_pic1.png" inside avatarDir; both replaceAll
     * patterns are literal because neither character is special in a regex.
     */
    private static File getAvatarLocalFile(String path, File avatarDir) {
        // 1. Slashes in the path sent from the server would require a subdirectory within the avatar folder,
        // so they are replaced to keep the file directly in the avatar folder.
        // 2. We have to replace the colon, as it is not accepted by the File api.
        String avatarSubPath = path.replaceAll("/", "_").replaceAll(":", "");
        // 3. Create the actual file object
        File localFile = new File(avatarDir, avatarSubPath);
        return localFile;
    }

    /**
     * Only HR_MAX is checked, and its value must be an Integer above zero; an HR_MAX of 0 or -5
     * returns false, and every other type is accepted.
     */
    private static boolean isCfgValueValid(StdCfgType cfgType, Object val) {
        switch (cfgType) {
            case HR_MAX:
                if (((Integer) val) <= 0)
                    return false;
                break;
        }

        return true;
    }


    /**
     * Compares the text after the remote path's last slash with the end of the local path.
     * Example: remote "a/b/pic.png" and local "/files/avatar/a_b_pic.png" both end in "pic.png",
     * so the result is true. With no slash, lastIndexOf gives -1 and the whole remote path is
     * compared.
     */
    private static boolean isSameAvatar(String remoteAvatarPath, String localAvatarPath) {
        // as an optimization, we only check avatarName instead of the whole path
        String avatarName = remoteAvatarPath.substring(remoteAvatarPath.lastIndexOf("/") + 1);
        int avatarNameLength = avatarName.length();
        if (localAvatarPath.length() < avatarNameLength) {
            return false;
        }
        return avatarName.equals(localAvatarPath.substring(localAvatarPath.length() - avatarNameLength));
    }

    /**
     * Compare values of all the support StdCfgTypes in the CloudCfgProvider to current stored values
     * and push or pull any that are different based upon updateTime.
     *
     * @param cloudCfgProvider cloud config provider
     * @param forcePull        force pull
     * @param origin           name of the provider, used in log output
     */
    private static void syncCloudCfgProvider(final CloudCfgProvider cloudCfgProvider, final boolean forcePull, String origin) {
        // Must run on a worker thread because the avatar pull below downloads synchronously.
        ThreadChecker.assertWorker();
        final StdCfgManager cfgManager = StdCfgManager.get();

        final String finalLogTag = "syncCloudCfgProvider-" + origin;
        Log.i(TAG, finalLogTag, cloudCfgProvider);

        // When the backend is successfully updated, set updateTimeMs in SDM.
        final Set<StdCfgType> mustPushAvatar = EnumSet.noneOf(StdCfgType.class);

        for (StdCfgType cfgType : StdCfgType.VALUES) {
            if (cloudCfgProvider.supportsCfgType(cfgType)) {
                // Read with a null node and map 65535, the same arguments used for the writes
                // below.
                Object localValue = cfgManager.getValue(null, Integer.valueOf(65535), cfgType);
                Object remoteValue = cloudCfgProvider.getCfgValue(cfgType);

                // Equal values need neither a push nor a pull, whatever their timestamps are.
                if (localValue.equals(remoteValue)) { // Both match
                    Log.v(TAG, finalLogTag, "val match ", cfgType, remoteValue);
                    continue;
                }

                // Either the local value overrides the remote one, or the remote value overrides the local one
                boolean localOverridesRemote = false;

                long localCfgTypeUpdateTimeMs = cfgManager.getUpdateTimeMs(cfgType);
                // The remote time belongs to the whole provider object, while the local time is
                // kept for each type.
                long remoteCfgTypeUpdateTimeMs = cloudCfgProvider.getUpdateTimeMs();

                // The order of checks matters: a null remote and an invalid remote both push even
                // under forcePull, and forcePull pulls without looking at times. Otherwise the
                // newer time wins; example: local 2000 and remote 1500 push, local 1500 and remote
                // 2000 pull, and equal times leave differing values untouched.
                if (remoteValue == null) { // Local overrides null remote
                    localOverridesRemote = true;

                } else if (!isCfgValueValid(cfgType, remoteValue)) { // Remote is invalid
                    Log.w(TAG, finalLogTag, "remote value invalid", cfgType, remoteValue);
                    localOverridesRemote = true;

                } else if (forcePull) { // Force remote over local

                } else { // Compare timestamps
                    if (localCfgTypeUpdateTimeMs > remoteCfgTypeUpdateTimeMs) {
                        localOverridesRemote = true;
                    } else if (localCfgTypeUpdateTimeMs < remoteCfgTypeUpdateTimeMs) {
                        // remote is newer, pull it
                    } else {
                        // times match
                        Log.v(TAG, finalLogTag, "times match " + cfgType, localValue, remoteValue, localCfgTypeUpdateTimeMs);
                        continue;
                    }
                }
                // Because of this, a differing locale is never pulled, even under forcePull; only
                // the equal-times case above skips it.
                if (cfgType == StdCfgType.LOCALE && !localOverridesRemote) // always override locale
                    localOverridesRemote = true;

                if (localOverridesRemote) {
                    // This only changes the in-memory provider object; the server is updated by
                    // the single save after the loop.
                    cloudCfgProvider.setCfgValue(cfgType, localValue); // Might set value to null
                    Log.v(TAG, finalLogTag, ">> push >>", cfgType, localValue);
                    mustPushAvatar.add(cfgType);
                    continue;

                } else if (cfgType == StdCfgType.AVATAR_PATH) {
                    // handle specially
                    String remoteAvatarPath = (String) remoteValue;
                    String localAvatarPath = (String) localValue;
                    if (isSameAvatar(remoteAvatarPath, localAvatarPath)) {
                        Log.v(TAG, finalLogTag, cfgType, "isSameAvatar, skip");
                        continue;
                    }

                    StdFileManager fileManager = StdFileManager.get();
                    File avatarDir = fileManager.getAvatarFolder();
                    if (avatarDir != null) {
                        File localFile = getAvatarLocalFile(remoteAvatarPath, avatarDir);

                        // A file left from an earlier download of the same name is removed first,
                        // so the download starts from no file.
                        if (localFile.isFile()) {
                            if (!localFile.delete()) {
                                Log.w(TAG, finalLogTag, cfgType, "delete failed", localFile);
                            }
                        }

                        String localAvatar = localFile.getAbsolutePath();

                        Log.v(TAG, finalLogTag, "<< pull <<", cfgType, localAvatar);

                        // Blocks this worker thread until the transfer ends.
                        NetResult netResult = Downloader.downloadSync(remoteAvatarPath, localFile, null, null); // blocking call

                        if (netResult.success()) {
                            cfgManager.setValue(null, 65535,
                                    cfgType, localAvatar, null, "syncCloudCfgProvider");
                            cfgManager.setUpdateTimeMs(cfgType, remoteCfgTypeUpdateTimeMs);

                        } else {
                            // On failure, the local value and update time stay as they were.
                            Log.e(TAG, finalLogTag, cfgType, "downloadSync FAILED", remoteAvatarPath);
                        }

                    } else {
                        Log.e(TAG, finalLogTag, cfgType, "FS error");
                    }

                } else {
                    Log.v(TAG, finalLogTag, "<< pull <<", cfgType, remoteValue);
                    // Zone values go through the checkFix setters, which receive the remote time
                    // themselves, so no separate setUpdateTimeMs call is made for them here.
                    if (cfgType.isHrZone()) {
                        cfgManager.checkFixHrCeilSetValue(cfgType, (Integer) remoteValue, remoteCfgTypeUpdateTimeMs); // use setValue to update hr ceil
                    } else if (cfgType.isPwrZone()) {
                        cfgManager.checkFixPwrCeilSetValue(cfgType, (Integer) remoteValue, remoteCfgTypeUpdateTimeMs); // use setValue to update pwr ceil
                    } else {
                        cfgManager.setValue(null, 65535,
                                cfgType, remoteValue, null, "syncCloudCfgProvider");
                        // Storing the remote time makes local and remote times equal for this type
                        // after the pull.
                        cfgManager.setUpdateTimeMs(cfgType, remoteCfgTypeUpdateTimeMs);
                    }
                }
            }
        }

        // The save is issued only if at least one type was pushed; a provider that needed only
        // pulls causes no network write.
        if (!mustPushAvatar.isEmpty()) {
            Log.v(TAG, ">> CloudCfgProvider save in", finalLogTag);
            cloudCfgProvider.save(new NetResult.NetResultCallback() {
                @Override
                public void onComplete(NetResult netResult) {
                    final boolean success = netResult.success();
                    final JsonObject json = netResult.getJsonObject();
                    Log.ve(TAG, success, "<< CloudCfgProvider save in", finalLogTag, netResult);
                    if (success && json != null) {
                        // The server's updated_at becomes the update time of each pushed type. If
                        // the save fails or updated_at is missing, the local times stay unchanged.
                        String updatedAt = json.getString("updated_at");
                        if (updatedAt != null) {
                            long updateTimeMs = CloudObject.getTimeMsFromTimeStr(updatedAt);
                            for (StdCfgType cfgType : mustPushAvatar) {
                                StdCfgManager.get().setUpdateTimeMs(cfgType, updateTimeMs);
                            }
                        } else {
                            Log.e(TAG, finalLogTag, "no updatedAt");
                        }
                    }
                }
            });
        }
    }
}
