/*
 * Base for the edit screen's preference fragments, giving each one access to the host activity's
 * configuration, data store, type, button image and save step. Every method casts getActivity() to
 * DisplayCfgEditActivity, so it works only while attached to that activity. The type getter
 * unboxes the activity's Integer.
 */
package com.ralrevio.support.rflkt;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

import com.ralrevio.common.display.DisplayConfiguration;

/**
 * ABC for a DisplayCfgEditActivity's fragment.
 */
abstract class DisplayCfgEditFragment extends PreferenceFragmentCompat {

    public DisplayConfiguration getDisplayConfiguration() {
        DisplayCfgEditActivity activity = (DisplayCfgEditActivity) getActivity();
        return activity.getDisplayConfiguration();
    }

    @Nullable
    public DisplayCfgDataStore getDisplayConfigurationDataStore() {
        DisplayCfgEditActivity activity = (DisplayCfgEditActivity) getActivity();
        return activity.getDisplayConfigurationDataStore();
    }

    public int getDisplayConfigurationType() {
        DisplayCfgEditActivity activity = (DisplayCfgEditActivity) getActivity();
        return activity.getDisplayConfigurationType();
    }

    /**
     * Saving goes through the activity so the page numbering runs before the data store write.
     */
    public void saveDisplayConfiguration() {
        DisplayCfgEditActivity activity = (DisplayCfgEditActivity) getActivity();
        activity.saveDisplayConfiguration();
    }
    
    public Bitmap getButtonImage() {
        DisplayCfgEditActivity activity = (DisplayCfgEditActivity) getActivity();
        return activity.getButtonImage();
    }
    
}
