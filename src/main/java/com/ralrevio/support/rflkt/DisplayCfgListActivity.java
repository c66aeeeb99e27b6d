/*
 * Hosts the list of display configurations for one device type, which it reads from the launching
 * intent together with an optional workout profile. launchActivity stores the type as its name
 * string, and getDisplayCfgType turns it back with DisplayCfgType.valueOf, so both sides must use
 * the same extra keys. DisplayCfgListFragment reads both values through these getters.
 */
package com.ralrevio.support.rflkt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ralrevio.support.R;
import com.ralrevio.support.resources.ApiResources;
import com.ralrevio.support.view.StdActionBarUtils;

public class DisplayCfgListActivity extends FragmentActivity {

    @DisplayCfgType.DisplayCfgTypeEnum
    public int getDisplayCfgType() {
        // A missing extra gives null, which valueOf maps to RFLKT.
        return DisplayCfgType.valueOf(getIntent().getStringExtra("DisplayCfgType"));
    }

    @Nullable
    public String getWorkoutProfile() {
        return getIntent().getStringExtra("workoutProfile");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow only closes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //*********************************************************************************************
    // Activity Lifecycle
    //*********************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_cfg_list_activity);

        StdActionBarUtils.setDisplayHomeAsUpEnabled(this, true);

        // The title is the type's display name from ApiResources followed by the literal word
        // Configurations.
        setTitle(ApiResources.toString(this, getDisplayCfgType()) + " Configurations");
    }

    //*********************************************************************************************
    // Launch
    //*********************************************************************************************

    public static void launchActivity(@NonNull Activity context,
                                      @DisplayCfgType.DisplayCfgTypeEnum int displayCfgType,
                                      @Nullable String workoutProfile) {
        Intent intent = new Intent(context, DisplayCfgListActivity.class);
        // Stored as the name string so that valueOf can read it back; a null profile is stored as
        // null and read back as null.
        intent.putExtra("DisplayCfgType", DisplayCfgType.toString(displayCfgType));
        intent.putExtra("workoutProfile", workoutProfile);
        context.startActivity(intent);
    }
}
