/*
 * Wraps one native manager per instance and serialises every call on this object's monitor,
 * including the load and save threads. Reads return fresh wrapped copies. Writes go through
 * commit, which flushes a copy's pending edits and replaces any stored profile with the same id.
 */
package com.ralrevio.crux.product_specific.kickr_bike;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;

import java.io.File;
import java.util.UUID;

/**
 * The KICKR BIKE profiles, kept by the native profile manager (cruxjni CruxKickrBikeProfileManager)
 * and stored in a file. Profiles are handed out as copies: change one and commit it to store the
 * change. Loading and saving the file run on a background thread; every access is serialised.
 */
public class CruxKickrBikeProfileManager {

    private static final String TAG = "CruxKickrBikeProfileManager";

    private final com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeProfileManager mManager =
            com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeProfileManager.createWrapper();

    /**
     * @return copies of every profile, in order
     */
    @NonNull
    public synchronized ReadOnlyArray<CruxKickrBikeProfileCfg> getProfiles() {
        final Array<CruxKickrBikeProfileCfg> profiles = new Array<>();
        // Profiles whose clone comes back as 0 are skipped, so the array can hold fewer entries
        // than getProfileCfgCount reported.
        final int count = mManager.getProfileCfgCount();
        for (int i = 0; i < count; i++) {
            final long cfg = mManager.cloneProfileCfgAt(i);
            if (cfg != 0) {
                profiles.add(wrap(cfg));
            }
        }
        return new ReadOnlyArray<>(profiles);
    }

    /**
     * @return a copy of the profile, null if there is none with the id
     */
    @Nullable
    public synchronized CruxKickrBikeProfileCfg getProfileCfg(@Nullable String profileCfgId) {
        // A null id, as when no profile is selected, yields null without asking the native
        // manager.
        if (profileCfgId == null) {
            return null;
        }
        final long cfg = mManager.cloneProfileCfg(profileCfgId);
        return cfg != 0 ? wrap(cfg) : null;
    }

    /**
     * @return a copy of the selected profile, null if none is selected
     */
    @Nullable
    public synchronized CruxKickrBikeProfileCfg getSelectedProfileCfg() {
        return getProfileCfg(mManager.cloneSelectedProfileCfgId());
    }

    public synchronized boolean setSelectedProfileCfgId(@NonNull String profileCfgId) {
        return mManager.setSelectedProfileCfgId(profileCfgId);
    }

    /**
     * @return a new profile with a new id and default values, stored; commit it again to store
     * later changes
     */
    @NonNull
    public synchronized CruxKickrBikeProfileCfg registerNewProfileCfg() {
        // A random UUID gives the new profile an id that in practice clashes with no stored one,
        // and the commit stores its defaults at once.
        final CruxKickrBikeProfileCfg profileCfg = new CruxKickrBikeProfileCfg(com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg
                .createWrapper(UUID.randomUUID().toString()));
        commit(profileCfg);
        return profileCfg;
    }

    /**
     * Stores the profile, in place of the stored one with the same id if there is one.
     */
    public synchronized void commit(@NonNull CruxKickrBikeProfileCfg profileCfg) {
        // Flush first, so edits made to handed-out gears or dimensions are in the native profile
        // before it is added.
        profileCfg.flush();
        final String id = profileCfg.getId();
        // Replacing is remove then add, so the profile's place in the list is wherever
        // addProfileCfg puts it, not its old index.
        if (mManager.getProfileCfgIndex(id) >= 0) {
            mManager.removeProfileCfg(id);
        }
        if (!mManager.addProfileCfg(profileCfg.getCObj())) {
            // A failed add is only logged; a stored profile with this id that was removed above
            // stays removed.
            Log.e(TAG, "commit addProfileCfg FAILED", id);
        }
    }

    public synchronized boolean removeProfileCfg(@NonNull String profileCfgId) {
        return mManager.removeProfileCfg(profileCfgId);
    }

    /**
     * Loads the profiles from the file, in the background.
     */
    public void loadAsync(@NonNull final File file) {
        // The caller is not told when loading ends. A call that takes the monitor before this
        // thread does sees the profiles from before loading.
        new Thread(() -> {
            final boolean loaded;
            synchronized (CruxKickrBikeProfileManager.this) {
                loaded = mManager.load(file.getAbsolutePath());
            }
            Log.v(TAG, "loadAsync", file, loaded);
        }, TAG + "-load").start();
    }

    /**
     * Saves the profiles to the file, in the background.
     */
    public void saveAsync(@NonNull final File file) {
        // Load and save use separate threads, so a save started after a load may still take the
        // lock first and write the profiles from before loading.
        new Thread(() -> {
            final boolean saved;
            synchronized (CruxKickrBikeProfileManager.this) {
                saved = mManager.save(file.getAbsolutePath());
            }
            Log.v(TAG, "saveAsync", file, saved);
        }, TAG + "-save").start();
    }

    @NonNull
    private static CruxKickrBikeProfileCfg wrap(long cfg) {
        // The wrapper owns the cloned native profile, so each returned copy is independent of the
        // profile stored in the manager.
        return new CruxKickrBikeProfileCfg(
                com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg.createWrapperFromOwnedInstance(cfg));
    }
}
