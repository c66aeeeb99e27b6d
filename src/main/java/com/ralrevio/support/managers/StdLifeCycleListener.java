/*
 * Callback contract for objects that follow the lifecycle of the activity holding them, one method
 * per step, plus state saving, low memory and fragment view teardown.
 */
package com.ralrevio.support.managers;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Receives the lifecycle callbacks of the StdActivity it was added to, in the activity's order.
 */
public interface StdLifeCycleListener {

    void onCreate(@Nullable Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * For a listener whose state a fragment manages: the fragment's view is being destroyed.
     */
    void onDestroyView();

    void onSaveInstanceState(Bundle outState);

    void onLowMemory();
}
