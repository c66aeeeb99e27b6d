/*
 * Listens for the system locale-changed broadcast through GlobalIntentListener and calls
 * onLocaleChanged each time it arrives, without reading anything from the intent.
 */
package com.ralrevio.common.intents;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

/**
 * Tells when the user changes the device's language (ACTION_LOCALE_CHANGED).
 */
public abstract class LocaleIntentListener extends GlobalIntentListener {

    protected abstract void onLocaleChanged();

    @Override
    protected void populateFilter(@NonNull IntentFilter filter) {
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
    }

    @Override
    protected void onReceive(@NonNull String action, @NonNull Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            onLocaleChanged();
        }
    }
}
