/*
 * Resolves which display configuration to use for a device type. One DisplayCfgDataStore is kept
 * for each device type and is created on first use. The selected configuration for the current app
 * profile is looked up in that store. When nothing is selected or stored, a default empty
 * configuration is built instead. The start and stop hooks do nothing, and get() caches the
 * instance registered with StdApp.
 */
package com.ralrevio.support.rflkt;

import android.content.Context;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.util.HashMap;
import java.util.Map;

public class RflktDisplayCfgManager extends StdManager {

    private static final String TAG = "RflktDisplayCfgManager";

    private static RflktDisplayCfgManager sInstance;

    /**
     * Keyed by device type and filled lazily by getDisplayCfgDataStore; entries are never removed.
     */
    private final Map<Integer, DisplayCfgDataStore> mStores;

    public RflktDisplayCfgManager(Context context) {
        super(context);
        mStores = new HashMap<>();
    }

    public DisplayConfiguration buildDefaultEmptyConfiguration(int deviceType) {
        return getDisplayCfgDataStore(deviceType).buildDefaultEmptyConfiguration("default", false);
    }

    public DisplayConfiguration buildSimpleConfiguration(int deviceType) {
        return getDisplayCfgDataStore(deviceType).buildSimpleConfiguration("Empty");
    }

    public DisplayConfiguration getSelectedDisplayConfiguration(int deviceType) {
        // The profile id from StdCfgManager is turned into a String by concatenation before being
        // used as the store's profile key.
        return getDisplayConfiguration(deviceType, "" + StdCfgManager.get().getAppProfileId(null));
    }

    /**
     * There are two fallbacks: no selected id for the profile, or an id whose configuration is
     * missing. Both give the default empty configuration named "default".
     */
    protected DisplayConfiguration getDisplayConfiguration(int deviceType,
            String profileId) {

        final DisplayCfgDataStore store = getDisplayCfgDataStore(deviceType);
        final String selectedConfigurationId = store.getSelectedConfigurationId(profileId);

        if (selectedConfigurationId == null) {
            return buildDefaultEmptyConfiguration(deviceType);
        }

        final DisplayConfiguration configuration = store
                .getConfiguration(selectedConfigurationId);

        if (configuration == null) {
            return buildDefaultEmptyConfiguration(deviceType);
        }

        return configuration;
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
    }

    private DisplayCfgDataStore getDisplayCfgDataStore(int deviceType) {
        DisplayCfgDataStore store = mStores.get(deviceType);
        if (store == null) {
            store = new DisplayCfgDataStore(deviceType, getContext());
            mStores.put(deviceType, store);
        }

        return store;
    }

    /**
     * Caches the first result of StdApp.getManager; if that result is null, the lookup is repeated
     * on the next call.
     */
    public static RflktDisplayCfgManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(RflktDisplayCfgManager.class);
        }

        return sInstance;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
