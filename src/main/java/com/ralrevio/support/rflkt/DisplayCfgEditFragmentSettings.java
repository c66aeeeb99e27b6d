/*
 * Shows a display configuration's general settings as four checkboxes built in code: backlight on
 * by default, backlight on button press, autoscroll and colour inversion. onCreate creates an
 * empty preference screen and wraps the configuration from the parent fragment in a
 * DisplaySettings. It then calls refresh, which builds the checkboxes from the current values.
 * Each checkbox writes its new value into mDisplaySettings and calls saveDisplayConfiguration at
 * once, so every change is saved as it happens. The two period settings are stored as seconds but
 * shown only as on or off.
 */
package com.ralrevio.support.rflkt;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.ralrevio.support.R;

public class DisplayCfgEditFragmentSettings extends DisplayCfgEditFragment {
    /**
     * Seconds written when the backlight-on-press box is ticked; unticking writes 0. Any stored
     * value above 0 shows as ticked, so a stored 10 appears checked but becomes 5 if the box is
     * turned off and on again.
     */
    protected static final int DEFAULT_BACKLIGHT_ON_PRESS_SECONDS = 5;
    /**
     * Seconds written when the autoscroll box is ticked; unticking writes 0, and any stored value
     * above 0 shows as ticked.
     */
    protected static final int DEFAULT_AUTO_SCROLL_DELAY_SECONDS = 5;

    /**
     * Created in onCreate from getDisplayConfiguration(); every checkbox reads its initial state
     * from it and writes changes to it.
     */
    private DisplaySettings mDisplaySettings;

    //*********************************************************************************************
    // Fragment Lifecycle
    //*********************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is created in code rather than from XML, which is why onCreatePreferences is
        // empty; it must exist before refresh adds to it.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
        mDisplaySettings = new DisplaySettings(getDisplayConfiguration());
        refresh();
    }

    /**
     * Left empty because onCreate builds the screen itself.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    //*********************************************************************************************
    // Refresh
    //*********************************************************************************************

    private void refresh() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Clearing first lets refresh rebuild the screen without adding a second copy of each
        // checkbox.
        preferenceScreen.removeAll();

        final FragmentActivity activity = getActivity();

        final CheckBoxPreference backlightDefaultOn = new CheckBoxPreference(activity);
        backlightDefaultOn.setTitle(R.string.display_cfg_settings_backlight_on_title);
        backlightDefaultOn.setSummary(R.string.display_cfg_settings_backlight_on_summary);
        backlightDefaultOn.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean value = (Boolean) newValue;
                mDisplaySettings.setBacklightDefaultOn(value);
                saveDisplayConfiguration();
                // Returning true lets the checkbox take on the new state.
                return true;
            }
        });
        // The initial state is set in code, which does not call the change listener, so nothing is
        // saved while the screen is built.
        backlightDefaultOn.setChecked(mDisplaySettings.getBacklightDefaultOn());
        preferenceScreen.addPreference(backlightDefaultOn);

        final CheckBoxPreference backlightOnPressPeriod = new CheckBoxPreference(activity);
        backlightOnPressPeriod.setTitle(R.string.display_cfg_settings_backlight_press_title);
        backlightOnPressPeriod.setSummary(R.string.display_cfg_settings_backlight_press_summary);
        backlightOnPressPeriod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean value = (Boolean) newValue;
                if (value) {
                    mDisplaySettings.setBacklightOnPressPeriod(DEFAULT_BACKLIGHT_ON_PRESS_SECONDS);
                } else {
                    mDisplaySettings.setBacklightOnPressPeriod(0);
                }
                saveDisplayConfiguration();
                return true;
            }
        });
        // Checked whenever a period above zero is stored.
        backlightOnPressPeriod.setChecked(mDisplaySettings.getBacklightOnPressPeriod() > 0);
        preferenceScreen.addPreference(backlightOnPressPeriod);

        final CheckBoxPreference autoscrollDelay = new CheckBoxPreference(activity);
        autoscrollDelay.setTitle(R.string.display_cfg_settings_autoscroll_title);
        autoscrollDelay.setSummary(R.string.display_cfg_settings_autoscroll_summary);
        autoscrollDelay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean value = (Boolean) newValue;
                if (value) {
                    mDisplaySettings.setAutoscrollDelay(DEFAULT_AUTO_SCROLL_DELAY_SECONDS);
                } else {
                    mDisplaySettings.setAutoscrollDelay(0);
                }
                saveDisplayConfiguration();
                return true;
            }
        });
        autoscrollDelay.setChecked(mDisplaySettings.getAutoscrollDelay() > 0);
        preferenceScreen.addPreference(autoscrollDelay);

        final CheckBoxPreference invertColors = new CheckBoxPreference(activity);
        invertColors.setTitle(R.string.display_cfg_settings_invert_colors_title);
        invertColors.setSummary(R.string.display_cfg_settings_invert_colors_summary);
        invertColors.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean value = (Boolean) newValue;
                mDisplaySettings.setColorInvert(value);
                saveDisplayConfiguration();
                return true;
            }
        });
        invertColors.setChecked(mDisplaySettings.getColorInvert());
        preferenceScreen.addPreference(invertColors);
    }
}
