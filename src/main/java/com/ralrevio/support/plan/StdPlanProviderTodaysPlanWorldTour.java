/*
 * Runs the whole sync of StdPlanProviderTodaysPlan for a second site, changing only the provider
 * type, client, name string and tag. Because the provider type keys plan ids and folders and TAG()
 * names the tmp folder, its plans stay apart from the parent's.
 */
package com.ralrevio.support.plan;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.crux.plan.CruxPlanProviderType;
import com.ralrevio.support.R;
import com.ralrevio.support.share.TodaysPlanWorldTourClient;

/**
 * Today's Plan sync against the World Tour host, with its own account, plan ids and folder.
 */
public class StdPlanProviderTodaysPlanWorldTour extends StdPlanProviderTodaysPlan {
    private static final String TAG = "StdPlanProviderTodaysPlanWorldTour";

    /**
     * Source type 7 must match the TodaysPlan World Tour case in StdPlanResources.toString.
     */
    public StdPlanProviderTodaysPlanWorldTour(@NonNull Context context) {
        super(context, CruxPlanProviderType.TODAYS_PLAN_WORLD_TOUR, new TodaysPlanWorldTourClient(context));
    }

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getNameId() {
        return R.string.share_site_todaysplan_world_tour;
    }
}
