/*
 * Keeps the user's cloud subscription type in config in step with the cloud. A valid cloud id
 * schedules a sync that fetches subscriptions and, on success, stores the reported status. Losing
 * the cloud id resets the stored type to 0. mustLock serialises these config writes between the
 * cloud-id callback and the fetch callback.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.managers.StdApp;

/**
 * Processes user's CloudSubscriptionType
 */
public class StdCloudSubscriptionManager extends StdCloudSyncManager {
    private static final String TAG = "StdCloudSubscriptionManager";

    private static StdCloudSubscriptionManager sInstance = null;

    /**
     * Looks up the app-registered instance on first call and caches it; synchronized so that
     * concurrent first calls perform one lookup.
     */
    public synchronized static StdCloudSubscriptionManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdCloudSubscriptionManager.class);
        }
        return sInstance;
    }

    private static class MustLock {
        /**
         * Set when a valid cloud id arrives and cleared after a successful fetch.
         */
        boolean forcePull;
    }

    private final MustLock mustLock = new MustLock();

    public StdCloudSubscriptionManager(Context context) {
        super(context, TAG);
    }

    @Override
    protected void onCloudIdChanged(boolean cloudIdValid) {
        super.onCloudIdChanged(cloudIdValid);
        Log.v(TAG, "onCloudIdChanged", cloudIdValid);

        if (cloudIdValid) {
            syncSoon("Cloud Id Updated");
            mustLock.forcePull = true;
        } else {
            synchronized (mustLock) {
                StdCfgManager.get().setCloudSubscriptionType(0);
            }
        }
    }

    @Override
    protected Object onSync(String tag) {
        final CloudId cloudId = CloudId.getCurrent();
        final StdCfgManager stdCfgManager = StdCfgManager.get();
        // With no cloud id nothing is fetched, and the stored type stays as last set.
        if (cloudId == null) {
            Log.v(TAG(), "onSync no cloudId");
            return null;
        }

        CloudSubscriptions.CloudSubscriptionsCallback cloudCallback = new CloudSubscriptions.CloudSubscriptionsCallback() {
            @Override
            public void onComplete(NetResult result, CloudSubscriptions cloudSubscriptions) {
                super.onComplete(result, cloudSubscriptions);

                // On failure the stored type is left unchanged and forcePull stays set.
                if (result.success()) {
                    synchronized (mustLock) {
                        int cloudSubscriptionType = cloudSubscriptions.getSubscriptionStatus();
                        stdCfgManager.setCloudSubscriptionType(cloudSubscriptionType);
                        mustLock.forcePull = false;
                    }
                }
            }
        };

        // The fetch completes through the callback, so onSync returns before the subscription type
        // is stored.
        CloudSubscriptions.fetch(cloudId, cloudCallback);
        return null;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
