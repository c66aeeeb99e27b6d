/*
 * Reuses the parent's authorize, token and upload flow unchanged against a separate host, with its
 * own share-site type, client id and secret index, because every parent request reads these values
 * through the overridden methods.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralrevio.cruxjni.crux.utility.crypto.CruxCryptoSecret;

public class TodaysPlanWorldTourClient extends TodaysPlanClient {

    public TodaysPlanWorldTourClient(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.TODAYS_PLAN_WORLD_TOUR;
    }

    @NonNull
    @Override
    protected String getClientSecret() {
        return CruxCryptoSecret.getSecret(21);
    }

    @NonNull
    @Override
    public String getClientId() {
        return "TODAYS_PLAN_WORLD_TOUR_CLIENT_ID";
    }

    @NonNull
    @Override
    public String getHost() {
        return "https://api-wt.todaysplan.com.au";
    }
}
