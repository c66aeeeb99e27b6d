/*
 * Stand-in for Play Services Fitness (com.google.android.gms:play-services-fitness, not served by
 * Maven Central): the Google Fit history client. Inserting fails with SIGN_IN_REQUIRED when the
 * account lacks the write scope of the data's type, and with API_NOT_CONNECTED otherwise, since
 * no Google Fit service is here.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HistoryClient {

    private final GoogleSignInAccount mAccount;

    HistoryClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    public Task<Void> insertData(DataSet dataSet) {
        Scope writeScope = new Scope(dataSet.getDataType().getScope(true));
        if (mAccount == null || !mAccount.getGrantedScopes().contains(writeScope)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        // Even with the write scope granted, this stub fails, while Google Fit's client inserts
        // the points.
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }
}
