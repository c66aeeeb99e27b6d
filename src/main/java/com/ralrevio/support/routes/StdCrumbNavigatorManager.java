/*
 * Keeps one StdCrumbNavigator per registrar key and feeds them all from the app's current
 * latitude, longitude and heading values. On each poll the three values, when all are known, go
 * into a location interpolator, and its onInterpolatedLocation callback passes each interpolated
 * fix to every registered navigator; every navigator then gets a poll. The navigator map is
 * guarded by ML, held both while registering and while dispatching. A global receiver for two
 * route test actions runs between onStart and onStop, and a static accessor caches the app's
 * instance.
 */
package com.ralrevio.support.routes;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.util.HashMap;
import java.util.Map;

/**
 * A manager that can be used to estimate the users location in relation to a set of crumbs.
 */
public class StdCrumbNavigatorManager extends StdManager {
    
    private static final String TAG = "StdCrumbNavigatorManager";

    /**
     * Instant definitions used in onPoll to read the latest value of each quantity from StdApp.
     */
    private static final CruxDefn LAT = CruxDefn.instant(CruxDataType.LAT);
    private static final CruxDefn LON = CruxDefn.instant(CruxDataType.LON);
    private static final CruxDefn HEADING = CruxDefn.instant(CruxDataType.HEADING);
    
    private static final Logger L = new Logger("StdCrumbNavigatorManager");
    
    @Override
    protected String TAG() {
        return TAG;
    }
    
    private static class MustLock {
        /**
         * Keyed by the registrar object, so each key owns at most one navigator.
         */
        final Map<Object, StdCrumbNavigator> navigators = new HashMap<Object, StdCrumbNavigator>();
    }
    private final MustLock ML = new MustLock();
    private static StdCrumbNavigatorManager sStdCrumbNavigatorManager;
    
    /**
     * Holds ML while each navigator takes its own lock, so the lock order is always manager first,
     * then navigator.
     */
    private final StdLocationInterpolator mStdLocationInterpolator = new StdLocationInterpolator() {
        @Override
        protected void onInterpolatedLocation(long timeMs, double latitude, double longitude, double headingDeg) {
            synchronized (ML) {
                for (StdCrumbNavigator navigator : ML.navigators.values()) {
                    navigator.processLocation(timeMs, latitude, longitude, headingDeg);
                }
            }
        }
    };
    
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        private static final String PREFIX = "com.ralrevio.support.routes.";
        
        private static final String ROUTE = PREFIX + "ROUTE";
        private static final String SEGMENT = PREFIX + "SEGMENT";
        
        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(ROUTE);
            intentFilter.addAction(SEGMENT);
        }
        
        @Override
        protected void onReceive(String action, Intent intent) {
            // Test actions are received but not handled
            if (action.equals(ROUTE)) {
            } else if (action.equals(SEGMENT)) {
            }
        }
    };

    /* ///////////////////////////////////////////////////////////////////
     * Public API
     * ///////////////////////////////////////////////////////////////// */
    
    public StdCrumbNavigatorManager(Context context) {
        super(context);
    }
    
    /**
     * Removing a registrar that is not registered changes nothing.
     */
    public void deregisterCrumb(Object registrar) {
        L.i("deregisterCrumb", registrar);
        synchronized (ML) {
            ML.navigators.remove(registrar);
        }
    }

    public void deregisterAllCrumbs() {
        L.i("deregisterAllCrumbs");
        synchronized (ML) {
            ML.navigators.clear();
        }
    }
    
    @Override
    public void onPoll(long timeMs) {
        StdValue latStdValue = StdApp.getValue(LAT);
        StdValue lonStdValue = StdApp.getValue(LON);
        StdValue headingStdValue = StdApp.getValue(HEADING);
        
        // A null Known means the value is unavailable; a fix is only added when all three are
        // known.
        StdValue.Known latKnown = latStdValue.asKnown(true);
        StdValue.Known lonKnown = lonStdValue.asKnown(true);
        StdValue.Known headingKnown = headingStdValue.asKnown(true);
        
        if (latKnown != null && lonKnown != null && headingKnown != null) {
            // The latitude reading's time stamps the whole fix, including longitude and heading.
            long latKnownTimeMs = latKnown.getTimeMs();
            double lat = latKnown.getValue();
            double lon = lonKnown.getValue();
            double heading = headingKnown.getValue();
            mStdLocationInterpolator.addLocation(latKnownTimeMs, lat, lon, heading);
        }
        
        // Polls reach every navigator whether or not a fix was added on this call.
        synchronized (ML) {
            for (StdCrumbNavigator navigator : ML.navigators.values()) {
                navigator.processPoll(timeMs);
            }
        }
    }

    public void registerCrumb(Object registrar, StdCrumbDefn stdCrumbDefn, String tag) {
        synchronized (ML) {
            // A duplicate registration is logged and ignored, keeping the existing navigator and
            // its state rather than restarting at FAR.
            if (ML.navigators.containsKey(registrar)) {
                L.e("registerCrumb", registrar, stdCrumbDefn, tag, "already registered");
                return;
            }
            L.i("registerCrumb", registrar, stdCrumbDefn, tag);
            ML.navigators.put(registrar, new StdCrumbNavigator(getContext(), stdCrumbDefn, tag));
        }
    }
    
    /**
     * Returns null for a registrar that is not registered.
     */
    public StdCrumbNavigator getCrumbNavigator(Object registrar) {
        synchronized (ML) {
            return ML.navigators.get(registrar);
        }
    }
    
    @Override
    protected void onStart() {
        mTestReceiver.start(getContext());
    }
    
    @Override
    protected void onStop() {
        mTestReceiver.stop();
    }

    /**
     * Looks up the instance once through StdApp.getManager and caches it; synchronized on the
     * class so concurrent first calls share one lookup.
     */
    public static synchronized StdCrumbNavigatorManager get() {
        if (sStdCrumbNavigatorManager == null) {
            sStdCrumbNavigatorManager = StdApp.getManager(StdCrumbNavigatorManager.class);
        }
        return sStdCrumbNavigatorManager;
    }
}
