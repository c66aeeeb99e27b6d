/*
 * Keeps this install registered as a cloud app for the current cloud id and applies the settings
 * the cloud sends back. onSync creates a CloudApp and saves it. The save callback stores the
 * result in mustLock and, when it is non-null, copies its app profile and log level into
 * StdCfgManager. While a CloudApp is held, later syncs return at once. Logging off or
 * onSyncSoonFromAdb clears it, so the next sync registers again. Every read and write of the held
 * CloudApp goes through mustLock.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.managers.StdApp;

/**
 * Syncs data for this instance of CloudApp with the Cloud.
 */
public class StdCloudAppSyncManager extends StdCloudSyncManager {
    
    private static final String TAG = "StdCloudAppSyncManager";

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Looks up the shared instance lazily through StdApp.optManager. A null result is not cached,
     * so each later call tries again until one is returned.
     */
    static synchronized StdCloudAppSyncManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdCloudAppSyncManager.class);
        }
        return sInstance;
    }
    
    public StdCloudAppSyncManager(Context context) {
        super(context, TAG);
    }

    @Override
    protected void onCloudIdChanged(boolean isLoggedOn) {
        Log.v(TAG, "onCloudIdChanged isLoggedOn=" + isLoggedOn);
        super.onCloudIdChanged(isLoggedOn);
        // Dropping the registration on log-off means the next sync after logging back on creates
        // and saves a fresh CloudApp for the new cloud id.
        if (!isLoggedOn) {
            Log.v(TAG, "onCloudIdChanged clearing cloudApp");
            synchronized (mustLock) {
                mustLock.cloudApp = null;
            }
        }
    }

    @Override
    protected Object onSync(String reason) {
        final CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG, "onSync no cloudId");
            return null;
        }

        if (!StdDeviceIdManager.get().isCloudApp()) {
            Log.e(TAG, "onSync not a CLOUD APP");
            return null;
        }
        
        synchronized (mustLock) {
            // Returning here keeps an already registered app from being created and saved again on
            // every sync.
            if (mustLock.cloudApp != null) {
                Log.v(TAG, "onSync cloudApp registered, nothing to do");
                return null;
            }
        }
        
        final CloudApp cloudApp = CloudApp.create(getContext(), cloudId);
        
        if (cloudApp == null) {
            Log.e(TAG, "onSync CloudApp.create FAILED");
            return null;
        }
        
        Log.v(TAG, ">> CloudApp save in onSync");

        // The callback always stores its CloudApp, even a null one after a failed save, so a
        // failure leaves the slot empty and the next sync tries again. onSync itself returns null
        // without waiting for the callback.
        cloudApp.save(new CloudObject.CloudObjectCallback<CloudApp>() {

            @Override 
            public void onPreComplete(NetResult result, CloudApp cloudApp) {
                Log.ve(TAG, result.success() && cloudApp != null, "<< CloudApp save onPreComplete in onSync", result);

                synchronized (mustLock) {
                    mustLock.cloudApp = cloudApp;
                }

                if (cloudApp != null) {
                    onCloudAppRegistrationRsp(cloudApp);
                }
            }

        });

        return null;
    }

    @Override
    protected void onSyncSoonFromAdb(boolean success) {
        // The held app is cleared before delegating, so the sync that follows registers again
        // instead of returning early.
        synchronized (mustLock) {
            mustLock.cloudApp = null;
        }
        super.onSyncSoonFromAdb(success);
    }

    //
    // In Memory
    //


    private final MustLock mustLock = new MustLock();
    
    private static class MustLock {
        CloudApp cloudApp;
    }
    
    /* package */ CloudApp getCloudApp() {
        synchronized (mustLock) {
            return mustLock.cloudApp;
        }
    }
    
    /**
     * setAppProfile and setAppLogLevel are given a null token, and a false return is logged as the
     * value already being up to date. The old log level is read from Log, not from the config, and
     * is used only for logging. In debug builds the log level from the cloud is never written.
     */
    private void onCloudAppRegistrationRsp(CloudApp cloudApp) {

        StdCfgManager cfgManager = StdCfgManager.get();
        
        final int oldAppProfile = cfgManager.getAppProfile(null);
        final int newAppProfile = cloudApp.getAppProfile();
        
        if (cfgManager.setAppProfile(null, newAppProfile)) {
            Log.v(TAG, "onCloudAppRegistrationRsp CruxAppProfileType", CruxAppProfileType.toString(oldAppProfile), "to", CruxAppProfileType.toString(newAppProfile));
        } else {
            Log.v(TAG, "onCloudAppRegistrationRsp CruxAppProfileType up-to-date", CruxAppProfileType.toString(newAppProfile));
        }
        
        final int oldLogLevel = Log.getLogLevel();
        final int newLogLevel = cloudApp.getLogLevel();

        if (AppEnv.isDebug(getContext())) {
            Log.w(TAG, "onCloudAppRegistrationRsp debug build ignoring log level setting", newLogLevel);

        } else if (cfgManager.setAppLogLevel(null, newLogLevel)) {
            Log.v(TAG, "onCloudAppRegistrationRsp LogLevel", oldLogLevel, "to", newLogLevel);

        } else {
            Log.v(TAG, "onCloudAppRegistrationRsp LogLevel up-to-date", newLogLevel);
        }
    }

    private static StdCloudAppSyncManager sInstance;


}
