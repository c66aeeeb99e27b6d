/*
 * Tracks the current cloud id and tells the rest of the app when it changes. The constructor loads
 * the id from ShareSiteDataStore. After onStart, a ShareSiteDataStore listener re-reads the id on
 * each Wahoo authorization change and, when it differs, sends a local CLOUD_ID_CHANGED broadcast
 * that Listener subclasses receive through onCloudIdChanged. getCloudId reads the same value under
 * mustLock. Debug builds also register a receiver that signs in or out through WahooCloudClient on
 * request.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.share.ShareSite;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.WahooCloudClient;

import java.util.Objects;

/**
 * Looks for cloud id changes and notifies listeners.
 */
public class StdCloudIdManager extends StdManager {
    
    private static final String TAG = "StdCloudManager";
    
    /**
     * Looks up the shared instance lazily through StdApp.optManager. A null result is not stored,
     * so the lookup is repeated on the next call.
     */
    static synchronized StdCloudIdManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdCloudIdManager.class);
        }
        return sInstance;
    }

    /**
     * Subclasses override onCloudIdChanged. Filtering and receiving are final, so CLOUD_ID_CHANGED
     * is the only action a listener handles.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = TAG + '.';
        private static final String CLOUD_ID_CHANGED = PREFIX + "CLOUD_ID_CHANGED";      

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(CLOUD_ID_CHANGED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case CLOUD_ID_CHANGED:
                    // A broadcast without the extra is treated as logged off.
                    onCloudIdChanged(intent.getBooleanExtra("isLoggedOn", false));
                    break;
            }
        }


        protected void onCloudIdChanged(boolean isLoggedOn) {

        }

        /**
         * Called from the outer class only when the stored id changes; isLoggedOn is true when the
         * new id is non-null.
         */
        private static void notifyCloudIdChanged(Context context, boolean isLoggedOn) {
            Intent intent = new Intent(CLOUD_ID_CHANGED);
            intent.putExtra("isLoggedOn", isLoggedOn);
            sendLocalBroadcast(context, intent);
        }
    }
    
    public StdCloudIdManager(Context context) {
        super(context);
        
        // The id is loaded at construction so getCloudId has a value before onStart. No change
        // broadcast is sent for this first value.
        synchronized (mustLock) {
            ShareSiteDataStore shareSiteDataStore = new ShareSiteDataStore(context);
            mustLock.cloudId = shareSiteDataStore.getCloudId();
        }
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        Context context = getContext();
        mShareSiteDataStoreListener.start(context);
        // The test receiver signs in and out for any sender, so only debuggable builds register it.
        if (AppEnv.isDebug(context)) {
            mTestReceiver.start(context);
        }
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        mShareSiteDataStoreListener.stop();
        mTestReceiver.stop();
    }

    //
    // In Memory
    //
    
    private final MustLock mustLock = new MustLock();
    
    private static class MustLock {
        CloudId cloudId;
    }
 
    CloudId getCloudId() {
        synchronized (mustLock) {
            return mustLock.cloudId;
        }
    }

    protected final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        static final String PREFIX = "com.ralrevio.support.cloud.StdCloudIdManager.";

        static final String LOG_IN_PRODUCTION = PREFIX + "LOG_IN_PRODUCTION";
        static final String LOG_IN_STAGING = PREFIX + "LOG_IN_STAGING";

        static final String LOG_OUT = PREFIX + "LOG_OUT";

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(LOG_IN_PRODUCTION);
            filter.addAction(LOG_IN_STAGING);
            filter.addAction(LOG_OUT);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);

            // After starting an authorization or a logout the method returns. A missing email or
            // pw, or any other action, falls through to the error log. The authorize result is
            // only logged.
            switch (action) {
                case LOG_IN_PRODUCTION:
                case LOG_IN_STAGING:
                    String email = intent.getStringExtra("email");
                    String pw = intent.getStringExtra("pw");

                    if ((email == null) || (pw == null)) {
                        Log.w(TAG, "onReceive bad args");
                    } else {
                        Log.v(TAG, ">> WahooCloudClient authorize in onReceive");
                        // 0 selects production, 1 selects staging
                        new WahooCloudClient(StdCloudIdManager.this.getContext()).authorize(email, pw, action
                                .equals(LOG_IN_PRODUCTION) ? 0 : 1,
                            new ShareSite.AuthorizeListener() {

                                @Override
                                public void onAuthorize(boolean authorized) {
                                    Log.ve(TAG, authorized,
                                                "<< WahooCloudClient authorize in onReceive",
                                                ToString.ok(authorized));
                                }
                            });
                        return;
                    }
                    break;

                case LOG_OUT:
                    new WahooCloudClient(StdCloudIdManager.this.getContext()).deauthorize();
                    return;
            }

            Log.e(TAG, "onReceive action", action, "FAILED");
        }
    };

    @Override
    protected String TAG() {
        return TAG;
    }

    private final ShareSiteDataStore.Listener mShareSiteDataStoreListener = new ShareSiteDataStore.Listener() {

        @Override
        protected void onAuthChanged(ShareSiteType shareSiteType) {
            // Authorization changes of share sites that are not Wahoo never affect the cloud id
            // and are ignored.
            if (!shareSiteType.isWahoo()) {
                return;
            }

            Log.i(TAG, "<< ShareSiteDataStore onAuthChanged", shareSiteType);

            synchronized (mustLock) {
                boolean cloudIdChanged = false;
                final Context context = StdCloudIdManager.this.getContext();
                
                CloudId previousCloudId = mustLock.cloudId;
                
                CloudId newCloudId = new ShareSiteDataStore(context).getCloudId();
                
                // Objects.equals handles null on either side. Logging in from no id, logging out
                // to no id, and switching between two ids all count as changes, while
                // re-authorizing with the same id sends no broadcast.
                if (!Objects.equals(previousCloudId, newCloudId)) {
                    cloudIdChanged = true;
                }

                mustLock.cloudId = newCloudId;
                
                // The new id is stored before the broadcast goes out, so listeners that call
                // getCloudId see the new value.
                if (cloudIdChanged) {
                    Listener.notifyCloudIdChanged(context, newCloudId != null);
                }
            }
        }
    };

    private static StdCloudIdManager sInstance;


}
