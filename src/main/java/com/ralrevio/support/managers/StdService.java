/*
 * Service base that ties its lifetime to the app's: it starts listening for app exit in onCreate,
 * stops listening in onDestroy, and calls stopSelf when the exit arrives. Every bind returns the
 * same in-process binder, whose getService gives clients this instance directly.
 */
package com.ralrevio.support.managers;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.service.IServiceBinder;

/**
 * Base service of the app. It stops itself when the app exits (StdAppExitListener), and binding
 * to it returns an IServiceBinder that hands out the service instance.
 */
public abstract class StdService extends Service {

    protected abstract String TAG();

    private final IBinder mBinder = new LocalBinder();

    private final StdAppExitListener mStdAppExitListener = new StdAppExitListener() {
        @Override
        protected void onExit() {
            Log.i(TAG(), "<< StdAppExitListener onExit stopSelf");
            stopSelf();
        }
    };

    private class LocalBinder extends Binder implements IServiceBinder {
        @Override
        public Service getService() {
            return StdService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started after super.onCreate and stopped before super.onDestroy, so the listener only
        // runs while the service is alive.
        mStdAppExitListener.start(this);
    }

    @Override
    public void onDestroy() {
        mStdAppExitListener.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG(), "onBind", intent);
        return mBinder;
    }
}
