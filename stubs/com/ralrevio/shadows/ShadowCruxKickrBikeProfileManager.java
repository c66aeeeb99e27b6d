/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): cruxjni CruxKickrBikeProfileManager, the store of KICKR BIKE profiles.
 * It keeps a copy of each profile the app adds, in order, and the selected profile's id; it lists,
 * counts, finds (by id or index), hands out copies of and removes what it keeps. Removing a
 * profile leaves the selected id as it is: the app re-adds a changed profile by removing and
 * adding it, and picks another itself when it deletes the selected one. The store lives for the
 * run; loading and saving its file are not stood in for.
 */
package com.ralrevio.shadows;

import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeProfileManager;
import com.ralrevio.shadows.ShadowCruxKickrBikeProfileCfg.Profile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Implements(CruxKickrBikeProfileManager.class)
public class ShadowCruxKickrBikeProfileManager {

    static final class Store {
        final List<Profile> profiles = new ArrayList<>();
        String selectedId;

        int indexOf(String id) {
            for (int i = 0; i < profiles.size(); i++) {
                if (Objects.equals(profiles.get(i).id, id)) return i;
            }
            return -1;
        }
    }

    private static Store store(long instance) {
        Store store = CruxHandles.get(instance, Store.class);
        return store != null ? store : new Store();
    }

    @Implementation
    protected static long create() {
        return CruxHandles.put(new Store());
    }

    @Implementation
    protected static void destroy(long instance) {
        CruxHandles.remove(instance);
    }

    @Implementation
    protected static synchronized boolean add_profile_cfg(long instance, long profile_cfg) {
        Profile profile = CruxHandles.get(profile_cfg, Profile.class);
        return profile != null && store(instance).profiles.add(profile.copy());
    }

    @Implementation
    protected static synchronized int get_profile_cfg_count(long instance) {
        return store(instance).profiles.size();
    }

    @Implementation
    protected static synchronized int get_profile_cfg_index(long instance, String profile_cfg_id) {
        return store(instance).indexOf(profile_cfg_id);
    }

    @Implementation
    protected static synchronized long clone_profile_cfg(long instance, String profile_cfg_id) {
        return clone_profile_cfg_at(instance, store(instance).indexOf(profile_cfg_id));
    }

    @Implementation
    protected static synchronized long clone_profile_cfg_at(long instance, int profile_cfg_index) {
        List<Profile> profiles = store(instance).profiles;
        return profile_cfg_index >= 0 && profile_cfg_index < profiles.size()
                ? CruxHandles.put(profiles.get(profile_cfg_index).copy()) : 0;
    }

    @Implementation
    protected static synchronized boolean remove_profile_cfg(long instance, String profile_cfg_id) {
        return remove_profile_cfg_at(instance, store(instance).indexOf(profile_cfg_id));
    }

    @Implementation
    protected static synchronized boolean remove_profile_cfg_at(long instance, int profile_cfg_index) {
        List<Profile> profiles = store(instance).profiles;
        if (profile_cfg_index < 0 || profile_cfg_index >= profiles.size()) return false;
        profiles.remove(profile_cfg_index);
        return true;
    }

    @Implementation
    protected static synchronized boolean set_selected_profile_cfg_id(long instance, String profile_cfg_id) {
        Store store = store(instance);
        if (store.indexOf(profile_cfg_id) < 0) return false;
        store.selectedId = profile_cfg_id;
        return true;
    }

    @Implementation
    protected static synchronized String clone_selected_profile_cfg_id(long instance) {
        return store(instance).selectedId;
    }
}
