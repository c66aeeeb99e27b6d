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

    void onSaveInstanceState(Bundle outState);

    void onLowMemory();
}
