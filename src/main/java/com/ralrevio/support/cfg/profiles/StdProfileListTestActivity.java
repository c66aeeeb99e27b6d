/*
 * Hosts a single StdProfileListTestFragment and hands it the app token that launch() stores as the
 * "appToken" intent extra and createFragment() reads back.
 */
package com.ralrevio.support.cfg.profiles;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralrevio.support.managers.StdFragmentActivity;

public class StdProfileListTestActivity extends StdFragmentActivity {

    private static final String TAG = "StdProfileListTestActivity";

    @Override
    @NonNull
    protected String TAG() {
        return TAG;
    }

    @Override
    @NonNull
    protected Fragment createFragment() {
        Intent intent = getIntentNonNull();
        String appToken = intent.getStringExtra("appToken");
        return StdProfileListTestFragment.create(appToken);
    }

    /**
     * Use this entry point to open the screen, because createFragment() reads the token only from
     * the "appToken" extra set here.
     */
    public static void launch(@NonNull Activity currentActivity, @NonNull String appToken) {
        Intent intent = new Intent(currentActivity, StdProfileListTestActivity.class);
        intent.putExtra("appToken", appToken);
        currentActivity.startActivity(intent);
    }
}
