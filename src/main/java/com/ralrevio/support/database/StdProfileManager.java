package com.ralrevio.support.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdsensors.StdSensorProfileManager;

import java.util.List;

/**
 * The default sensor profile uses id 65535.
 */
public class StdProfileManager extends StdManager   {

    private static final String TAG = "StdProfileManager";

    /**
     * Add a new profile using the supplied profile id and profile name.
     */
    public void addProfileWithId_bumpAutoIncrem(int profileId, @NonNull String profileName, int workoutType) {
        StdSensorProfileManager.get().addProfileWithId_bumpAutoIncrem(profileId, profileName);
        StdCfgManager.get().addAppProfileWithId(null, profileId, profileName, workoutType);
    }

    /**
     * Delete the sensor data using the supplied profileId.
     */
    public void deleteProfile(int profileId) {
        StdSensorProfileManager.get().delete(profileId);
        StdCfgManager.get().removeAppProfile(null, profileId);
    }

    /**
     * @return the profile id with the supplied name.
     */
    public int getProfileId(String profileName) {
        int profileId = StdCfgManager.get().getAppProfileId(profileName);
        return profileId;
    }

    /**
     * @return all profile ids with the supplied name.
     */
    public List<Integer> getProfileIds(String profileName) {
        List<Integer> allProfileIds = StdCfgManager.get().getAppProfileIds(profileName, false, false);
        return allProfileIds;
    }

    /**
     * Select the default profile.
     */
    public void selectDefaultProfile() {
        StdSensorProfileManager.get().select(65535, true);
        StdCfgManager.get().setAppProfileId(null, 65535);
    }

    /**
     * Select the supplied profile.
     */
    public void selectProfile(int profileId) {
        selectProfile(null, profileId);
    }

    public void selectProfile(String appName, int profileId) {
        StdSensorProfileManager.get().select(profileId, true);
        StdCfgManager.get().setAppProfileId(appName, profileId);
    }

    /**
     * Set the name using the supplied profile id.
     */
    public void setProfileName(int profileId, @NonNull String profileName) {
        StdSensorProfileManager.get().setProfileName(profileId, profileName);
        StdCfgManager.get().setAppProfileName(null, profileId, profileName);
    }

    /**
     * Set the workout type for the supplied profile.
     */
    public void setProfileWorkoutType(int profileId, int workoutType) {
        StdCfgManager.get().setAppWorkoutType(null, profileId, workoutType);
    }


    // Singleton

    private static StdProfileManager sInstance;

    public StdProfileManager(@NonNull Context context) {
        super(context);
    }

    /**
     * Lazily fetched from StdApp on first use, then cached.
     */
    @NonNull
    public static StdProfileManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdProfileManager.class);
        }
        return sInstance;
    }

    // Overridden

    @Override protected void onStart() {
    }

    @Override protected void onStop() {
    }

    @Override protected String TAG() {
        return TAG;
        }
}
