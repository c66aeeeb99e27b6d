/*
 * Stand-in for Play Services Fitness (com.google.android.gms:play-services-fitness, not served by
 * Maven Central): the entry point to the Google Fit clients. Google Fit is a cloud service that
 * is not here; its clients answer as Google Fit does for an account without the needed grant.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {

    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(account);
    }

    public static ConfigClient getConfigClient(Context context, GoogleSignInAccount account) {
        return new ConfigClient(account);
    }
}
