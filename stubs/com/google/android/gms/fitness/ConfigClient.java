/*
 * Stand-in for Play Services Fitness (com.google.android.gms:play-services-fitness, not served by
 * Maven Central): the Google Fit config client. Disabling Google Fit for the app fails with
 * SIGN_IN_REQUIRED when no account is given, and with API_NOT_CONNECTED otherwise, since no
 * Google Fit service is here.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigClient {

    private final GoogleSignInAccount mAccount;

    ConfigClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    public Task<Void> disableFit() {
        // This stub never succeeds, while Google Fit's client disables Fit for the app when the
        // service is reached.
        if (mAccount == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }
}
