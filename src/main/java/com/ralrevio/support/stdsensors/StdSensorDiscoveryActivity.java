/*
 * Hosts the sensor discovery fragment as a screen. The base activity asks createFragment for its
 * content, and launch starts the screen with an explicit intent from any activity.
 */
package com.ralrevio.support.stdsensors;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ralrevio.support.managers.StdFragmentActivity;

public class StdSensorDiscoveryActivity extends StdFragmentActivity {

    private static final String TAG = "StdSensorDiscoveryActivity";

    @Override
    protected Fragment createFragment() {
        return StdSensorDiscoveryFragment.create();
    }

    @SuppressWarnings("unused")
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, StdSensorDiscoveryActivity.class));
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}
