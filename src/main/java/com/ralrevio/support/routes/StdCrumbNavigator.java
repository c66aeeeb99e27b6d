/*
 * Tracks one crumb route as a chain of state objects fed with location fixes and polls; each fix
 * is normalised, handed to the current state, and that state may replace itself through setState.
 * The forward path is FAR, NEAR, VERY_NEAR, ON_APPROACH, ON_ROUTE; NEAR and VERY_NEAR drop back a
 * step when the distance grows, and both completion and OFF_ROUTE lead back to FAR. State changes
 * and route milestones go out as local broadcasts that a Listener subclass receives. Every read or
 * change of the current state happens while holding the lock on ML, so fixes, polls and status
 * reads are serialised.
 */
package com.ralrevio.support.routes;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.analytics.StdAnalyticsEvent_Segments;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.intents.LocalIntentListener;

import java.util.PriorityQueue;

/**
 * Algorithm to determine if App is on crumb.
 */
public class StdCrumbNavigator {
    
    /**
     * Per-instance logger; setState rewrites its prefix with the new state name and the log tag so
     * log lines show which state produced them.
     */
    private final Logger L = new Logger("StdCrumbNavigator");

    /**
     * STARTED is sent when the start is passed, COMPLETE when the last crumb is passed,
     * STATE_CHANGED on every setState, PROGRESS_NOTIFICATION at the quarter points and OFF_ROUTE
     * when the route is lost.
     */
    public enum StdCrumbNavigationEvent {
        STARTED,
        COMPLETE,
        STATE_CHANGED,
        PROGRESS_NOTIFICATION,
        OFF_ROUTE;
    }
    
    /**
     * Public view of the internal states; ON_APPROACH also reports VERY_NEAR, so callers cannot
     * tell those two apart.
     */
    public static enum StdCrumbNavigatorState {
        FAR,
        NEAR,
        VERY_NEAR,
        ON_CRUMB,
        OFF_CRUMB;
        
        public boolean isFarFromStart() {
            return this == FAR;
        }
        
        public boolean isOnCrumb() {
            return this == ON_CRUMB;
        }
        
        public boolean isVeryNearStart() {
            return this == VERY_NEAR;
        }
    }
    
    /**
     * Every navigation event goes through here and is broadcast within the app using the
     * navigator's context.
     */
    protected void onCrumbNavigationEvent(long timeMs, StdCrumbId stdCrumbId, StdCrumbNavigationEvent crumbEvent) {
        StdCrumbNavigator.Listener.notifyCrumbNavigationEvent(mContext, timeMs, stdCrumbId, crumbEvent);
    }

    private final Context mContext;
    private final String mLogTag;
    
    private final StdCrumbDefn mStdCrumbDefn;
    private final StdCrumbId mStdCrumbId;
    /**
     * Built from the same definition as mStdCrumbDefn and used by every state for distances,
     * heading tests and snapping to the crumb line.
     */
    private final StdCrumbRuler mStdCrumbRuler;
    
    /**
     * Receiving side of the broadcasts: the crumb id is written with populateIntent, the event
     * enum is serialised under "crumbEvent" and the time under "timeMs"; a subclass overrides
     * onCrumbNavigationEvent to get them.
     */
    public static class Listener extends LocalIntentListener {
        private static final String PREFIX = "com.ralrevio.support.routes.StdCrumbNavigator.";
        
        private static final String NAV_EVENT = PREFIX + "NAV_EVENT";

        private static void notifyCrumbNavigationEvent(Context context, long timeMs, StdCrumbId stdCrumbId, StdCrumbNavigationEvent crumbEvent) {
            Intent intent = new Intent(NAV_EVENT);
            stdCrumbId.populateIntent(intent);
            intent.putExtra("crumbEvent", crumbEvent);
            intent.putExtra("timeMs", timeMs);
            sendLocalBroadcast(context, intent);
        }
        
        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(NAV_EVENT);
        }
        
        @Override
        protected void onReceive(String action, Intent intent) {
            // A missing time falls back to the current time, but a broadcast without a readable
            // crumb id or event is dropped.
            if (action.equals(NAV_EVENT)) {
                StdCrumbId stdCrumbId = StdCrumbId.fromIntent(intent);
                StdCrumbNavigationEvent crumbEvent = (StdCrumbNavigationEvent) intent.getSerializableExtra("crumbEvent");
                long timeMs = intent.getLongExtra("timeMs", TimeInstant.nowMs());
                if (stdCrumbId != null && crumbEvent != null) {
                    onCrumbNavigationEvent(timeMs, stdCrumbId, crumbEvent);
                }
            }
        }
        
        /**
         * Extend and implement in order to receive crumb navigation broadcasts.
         */
        protected void onCrumbNavigationEvent(long timeMs, StdCrumbId stdCrumbId, StdCrumbNavigationEvent crumbEvent) {
        }
    }

    /**
     * Holds the fields that must only be touched while synchronized on ML; every navigator starts
     * in FAR.
     */
    private class MustLock {
        State state = new State_1_FAR();
    }
    private final MustLock ML = new MustLock();

    /**
     * Does no location work; the FAR state comes from the MustLock field initialiser, which runs
     * before this body.
     */
    public StdCrumbNavigator(Context context, StdCrumbDefn stdCrumbDefn, String logTag) {
        mContext = context;
        mStdCrumbDefn = stdCrumbDefn;
        mStdCrumbId = stdCrumbDefn.getStdCrumbId();
        mLogTag = logTag;
        mStdCrumbRuler = new StdCrumbRuler(stdCrumbDefn);
    }
    
    @Override
    public String toString() {
        synchronized (ML) {
            return "StdCrumbNavigator [tag=" + mLogTag + " state=" + ML.state + "]";
        }
    }
    
    /**
     * No state overrides processPoll, so polls leave the state unchanged.
     */
    public void processPoll(long timeMs) {
        synchronized (ML) {
            ML.state.processPoll(timeMs);
        }
    }

    /**
     * Angles are normalised with Angle.fix180 and fix360 before the lock is taken, so states only
     * ever see wrapped values.
     */
    public void processLocation(long timeMs, double latitudeDeg, double longitudeDeg, double headingDeg) {
        latitudeDeg = Angle.fix180(latitudeDeg);
        longitudeDeg = Angle.fix180(longitudeDeg);
        headingDeg = Angle.fix360(headingDeg);
        
        synchronized (ML) {
            ML.state.processLocation(timeMs, latitudeDeg, longitudeDeg, headingDeg);
            // Assigned after the call on purpose: if processLocation switched states, the fix time
            // lands on the new state, so the status reports when that state was last updated.
            ML.state.updateTimeMs = timeMs;
        }
    }
    
    /**
     * @return current navigator status
     */
    public StdCrumbNavigatorStatus getStdCrumbNavigatorStatus() {
        // Built under the lock so every field comes from the same state; isAlongCrumb can be null
        // because only VERY_NEAR assigns it.
        synchronized (ML) {
            return new StdCrumbNavigatorStatus(
                    ML.state.toString(),
                    ML.state.isAlongCrumb(),
                    TimeInstant.fromMs(ML.state.getUpdateTimeMs()),
                    Distance.fromM(ML.state.distanceFromStartM()),
                    ML.state.getNextCrumbIndex(), 
                    ML.state.getLat(), 
                    ML.state.getLon(), 
                    ML.state.getState());
        }
    }

    /* ///////////////////////////////////////////////////////////////////
     * States
     * ///////////////////////////////////////////////////////////////// */

    private abstract class State {
        /**
         * Stays 0 until processLocation on the navigator stores a fix time on this state.
         */
        long updateTimeMs = 0L;

        /**
         * Null means not yet evaluated; only VERY_NEAR sets it, from the closest-point search.
         */
        Boolean isAlongCrumb = null;

        abstract StdCrumbNavigatorState getState();
        
        /**
         * @return distance from start in meters - only correct if not past start
         */
        abstract double distanceFromStartM();

        abstract int getNextCrumbIndex();
        
        /**
         * @return true if in ON_ROUTE state
         */
        boolean isLive() {
            // Only ON_ROUTE returns true.
            return false;
        }
        
        final Boolean isAlongCrumb() {
            return isAlongCrumb;
        }
        
        long getUpdateTimeMs() {
            return updateTimeMs;
        }
        
        abstract void processLocation(long timeMs, double latitude, double longitude, double compassTrueDeg);
        
        void processPoll(long timeMs) {
            // Nothing to do by default
        }
        
        /**
         * Defaults to the next crumb's position; ON_ROUTE overrides both getters with the point
         * snapped onto the crumb line.
         */
        double getLat() {
            return getNextCrumb().getLatDeg();
        }

        double getLon() {
            return getNextCrumb().getLonDeg();
        }
        
        /**
         * Every state before ON_ROUTE returns index 0 here, so they report the start crumb.
         */
        final StdCrumb getNextCrumb() {
            return mStdCrumbDefn.getStdCrumb(getNextCrumbIndex());
        }
        
        @Override
        public abstract String toString();
    }

    /**
     * Waits until the user is within 1600 m of the start.
     */
    private class State_1_FAR extends State {
        double distanceToStart;
        
        private State_1_FAR() {
        }
        
        @Override
        StdCrumbNavigatorState getState() {
            return StdCrumbNavigatorState.FAR;
        }
        
        @Override
        double distanceFromStartM() {
            return distanceToStart;
        }

        @Override
        int getNextCrumbIndex() {
            return 0;
        }
        
        @Override
        void processLocation(long timeMs, double latitudeDeg, double longitudeDeg, double headingDeg) {
            // Entry at 1600 m and NEAR's exit at 1650 m leave a 50 m band so a fix jittering near
            // the edge does not flip states; at 1620 m FAR stays FAR and NEAR stays NEAR.
            distanceToStart = mStdCrumbRuler.distanceToStart(latitudeDeg, longitudeDeg);
            final int TRANSITION_TO_NEAR_DISTANCE_TV = 1600;
            if (distanceToStart <= TRANSITION_TO_NEAR_DISTANCE_TV) {
                L.i("handleLocation distanceToStart", distanceToStart);
                setState(timeMs, new State_2_NEAR(distanceToStart));
            } else {
                L.v("handleLocation distanceToStart", distanceToStart, "ignore");
            }
        }
        
        @Override
        public String toString() {
            return "FAR";
        }
    }
    
    /**
     * Waits for the user to be close to the start and heading towards it, or to drift back out
     * past 1650 m.
     */
    private class State_2_NEAR extends State {
        double distanceToStart;
        final double veryNearThreshold;
        
        public State_2_NEAR(double distanceToStart) {
            this.distanceToStart = distanceToStart;
            StdCrumb lastCrumb = mStdCrumbDefn.getStdCrumb(mStdCrumbDefn.getStdCrumbCount() - 1);
            // Capped at 200 m but never more than the last crumb's getDistanceM(0), the value
            // ON_ROUTE uses as the route length; a 120 m route gives a 120 m threshold.
            veryNearThreshold = Math.min(200.0, lastCrumb.getDistanceM(0));
        }

        @Override
        StdCrumbNavigatorState getState() {
            return StdCrumbNavigatorState.NEAR;
        }
        
        @Override
        double distanceFromStartM() {
            return distanceToStart;
        }

        @Override
        int getNextCrumbIndex() {
            return 0;
        }

        @Override
        void processLocation(long timeMs, double latitudeDeg, double longitudeDeg, double headingDeg) {
            distanceToStart = mStdCrumbRuler.distanceToStart(latitudeDeg, longitudeDeg);
            boolean movingTowardsStart = mStdCrumbRuler.headingTowardsStart(latitudeDeg, longitudeDeg, headingDeg);
            
            // Distance alone is not enough: the user must also be heading towards the start.
            if (distanceToStart <= veryNearThreshold && movingTowardsStart) {
                L.i("handleLocation distanceToStart", distanceToStart, "movingTowardsStart true");
                setState(timeMs, new State_3_VERY_NEAR(timeMs, latitudeDeg, longitudeDeg, headingDeg));
            } else if (distanceToStart >= 1650) {
                L.i("handleLocation distanceToStart", distanceToStart, "movingTowardsStart", movingTowardsStart);
                setState(timeMs, new State_1_FAR());
            } else {
                L.v("handleLocation distanceToStart", distanceToStart, "movingTowardsStart", movingTowardsStart, "ignore");
            }
        }
        
        @Override
        public String toString() {
            return "NEAR";
        }
    }

    /**
     * Decides whether the user is about to enter the route at its start, using the closest point
     * on the crumb line.
     */
    private class State_3_VERY_NEAR extends State {
        double distanceToStart;
        
        public State_3_VERY_NEAR(long timeMs, double latitudeDeg, double longitudeDeg, double headingDeg) {
            // Runs the triggering fix at once so distanceToStart and isAlongCrumb are filled
            // before anything reads them.
            processLocation(timeMs, latitudeDeg, longitudeDeg, headingDeg);
        }

        @Override
        StdCrumbNavigatorState getState() {
            return StdCrumbNavigatorState.VERY_NEAR;
        }
        
        @Override
        double distanceFromStartM() {
            return distanceToStart;
        }

        @Override
        int getNextCrumbIndex() {
            return 0;
        }
        
        @Override
        void processLocation(long timeMs, double latitudeDeg, double longitudeDeg, double headingDeg) {
            distanceToStart = mStdCrumbRuler.distanceToStart(latitudeDeg, longitudeDeg);
            boolean movingTowardsStart = mStdCrumbRuler.headingTowardsStart(latitudeDeg, longitudeDeg, headingDeg);
            
            // Compares the heading with crumb 0, passing 90 as the third argument; ON_APPROACH
            // passes 75.
            boolean movingInSameDirection = mStdCrumbRuler.headingSameDirection(headingDeg, 0, 90);

            final double TRANSITION_TO_NEAR_DISTANCE_TV = 250.0;
            // 250 m is above the entry threshold of at most 200 m, giving hysteresis against
            // falling straight back to NEAR.
            if (distanceToStart >= TRANSITION_TO_NEAR_DISTANCE_TV) {
                L.i("handleLocation distanceToStart", distanceToStart, "movingTowardsStart", movingTowardsStart);
                setState(timeMs, new State_2_NEAR(distanceToStart));
            } else {
                double lookbackRadius = 0.0;
                double lookaheadRadius = 1000.0;
                double maxDistToCrumb = 30.0;
                // Searches from crumb 0 with no lookback, 1000 m ahead and at most 30 m off the
                // line; a null result counts as not along the crumb.
                StdCrumbRuler.ClosestPointResult closestPointResult = mStdCrumbRuler.closestPointOnCrumb(latitudeDeg, longitudeDeg, 0, lookbackRadius, lookaheadRadius, maxDistToCrumb);
                if (closestPointResult != null) {
                    isAlongCrumb = closestPointResult.isAlongCrumb;
                } else {
                    isAlongCrumb = false;
                }

                // Within 65m of the start, heading towards it and not already on the crumb: go to ON_APPROACH
                if ((distanceToStart <= 65.0) && movingTowardsStart && movingInSameDirection && !isAlongCrumb) {
                    L.i("handleLocation distanceToStart", distanceToStart, "movingTowardsStart");
                    setState(timeMs, new State_4_ON_APPROACH(distanceToStart));
                } else {
                    L.v("handleLocation distanceToStart", distanceToStart, "movingTowardsStart", movingTowardsStart, "ignore");
                }

            }
        }
        
        @Override
        public String toString() {
            return "VERY_NEAR";
        }
    }

    /**
     * Waits for the start crumb to be passed; it reports VERY_NEAR as its public state.
     */
    private class State_4_ON_APPROACH extends State {
        double distanceToStart;
        
        private State_4_ON_APPROACH(double distanceToStart) {
            this.distanceToStart = distanceToStart;
        }
        
        @Override
        StdCrumbNavigatorState getState() {
            return StdCrumbNavigatorState.VERY_NEAR;
        }
        
        @Override
        double distanceFromStartM() {
            return distanceToStart;
        }

        @Override
        int getNextCrumbIndex() {
            return 0;
        }
        
        @Override
        void processLocation(long timeMs, double latitudeDeg, double longitudeDeg, double headingDeg) {
            // Measures against crumb 0 directly rather than through distanceToStart and
            // headingTowardsStart.
            distanceToStart = mStdCrumbRuler.distanceTo(latitudeDeg, longitudeDeg, 0);
            boolean movingTowardsStart = mStdCrumbRuler.headingTowards(latitudeDeg, longitudeDeg, headingDeg, 0);
            boolean movingInSameDirection = mStdCrumbRuler.headingSameDirection(headingDeg, 0, 75);
            
            // The start counts as passed once the user no longer heads towards crumb 0 but still
            // moves in its direction, within the 75 argument.
            if (!movingTowardsStart && movingInSameDirection) {
                L.i("handleLocation distanceToStart", distanceToStart, "target passed");
                
                // STARTED is broadcast before ON_ROUTE is built, so listeners see it before any
                // event that the first route fix raises.
                onCrumbNavigationEvent(timeMs, mStdCrumbId, StdCrumbNavigationEvent.STARTED);

                State_5_ON_ROUTE onRoute = new State_5_ON_ROUTE(timeMs, latitudeDeg, longitudeDeg, headingDeg, 0);
                // The first fix may already have moved on from ON_ROUTE; keep that state if so.
                if (ML.state == this) {
                    setState(timeMs, onRoute);
                }
            } else {
                L.v("handleLocation distanceToStart", distanceToStart, "target approaching");
            }
        }
        
        @Override
        public String toString() {
            return "ON_APPROACH";
        }
    }

    /**
     * Follows the user along the route by snapping each fix to the crumb line, keeping the next
     * crumb index, the distance along the route and the progress points still to be reported.
     */
    private class State_5_ON_ROUTE extends State {
        double distanceFromStart;
        
        /**
         * Next crumb along route
         */
        int crumbIndex;
        
        double lat;
        double lon;
        
        /**
         * A min-heap, so peek gives the smallest pending fraction; at most one fires per fix, so
         * jumping from 0.2 to 0.6 sends 0.25 now and 0.5 on the next fix that is still past it.
         */
        final PriorityQueue<Double> progressNotifications = new PriorityQueue<Double>();
        
        private State_5_ON_ROUTE(long timeMs, double latitudeDeg, double longitudeDeg, double headingDeg,
                int _crumbIndex) {
            this.crumbIndex = _crumbIndex;
            
            int lastIndex = mStdCrumbDefn.getStdCrumbCount() - 1;
            StdCrumb lastCrumb = mStdCrumbDefn.getStdCrumb(lastIndex);
            double totalLength = lastCrumb.getDistanceM(0);

            // A zero-length route queues nothing, so the zero division further down never triggers
            // an event.
            if (totalLength > 0) {
                progressNotifications.add(0.25);
                progressNotifications.add(0.50);
                progressNotifications.add(0.75);
            }

            // Runs the entry fix at once; this can already call setState, which is why ON_APPROACH
            // checks ML.state before switching.
            processLocation(timeMs, latitudeDeg, longitudeDeg, headingDeg);
        }
        
        @Override
        StdCrumbNavigatorState getState() {
            return StdCrumbNavigatorState.ON_CRUMB;
        }
        
        @Override
        double distanceFromStartM() {
            return distanceFromStart;
        }

        @Override
        int getNextCrumbIndex() {
            return crumbIndex;
        }
        
        @Override
        double getLat() {
            return lat;
        }

        @Override
        double getLon() {
            return lon;
        }
        
        @Override
        boolean isLive() {
            return true;
        }
        
        @Override
        void processLocation(long timeMs, double latitudeDeg, double longitudeDeg, double headingDeg) {
            // The search starts one crumb behind the next crumb, so a fix slightly behind the last
            // passed crumb still matches; next crumb 5 searches from 4, while 0 stays 0.
            int localCrumbIndex = 0;
            if (crumbIndex == 0) {
                localCrumbIndex = 0;
            } else {
                localCrumbIndex = this.crumbIndex - 1;
            }
            
            int lastIndex = mStdCrumbDefn.getStdCrumbCount() - 1;
            
            // Searches 100 m back and 500 m ahead of the start index, at most 30 m from the line.
            StdCrumbRuler.ClosestPointResult crumbPointResult
                    = mStdCrumbRuler.closestPointOnCrumb(latitudeDeg, longitudeDeg, localCrumbIndex, 100, 500, 30);

            // Off route when nothing matches, or the match is over 30 m away unless its next crumb
            // is the last; 45 m off with next crumb 3 of 10 leaves the route, while 45 m with next
            // crumb 10 stays.
            if (crumbPointResult == null || (crumbPointResult.distanceM > 30 && crumbPointResult.nextCrumbIndex != lastIndex)) {
                
                // The reported percentage is crumbIndex * 100 / lastIndex, truncated; next crumb 3
                // of last index 12 gives 25.
                StdAnalyticsManager.trackEvent(
                        new StdAnalyticsEvent_Segments((int) (crumbIndex * 100.0f / lastIndex) , "FAIL", 30));
                
                onCrumbNavigationEvent(timeMs, mStdCrumbId, StdCrumbNavigationEvent.OFF_ROUTE);
                
                // Keeps the next crumb index and the last distance along the route so the status
                // still shows where the user left it.
                setState(timeMs, new State_6_OFF_ROUTE(crumbIndex, distanceFromStart));
                
            } else {
                StdCrumb lastCrumb = mStdCrumbDefn.getStdCrumb(lastIndex);
                double totalLength = lastCrumb.getDistanceM(0);
                
                crumbIndex = crumbPointResult.nextCrumbIndex;
                // Distance along equals the next crumb's route distance minus the straight
                // distance to it; a crumb at 800 m that is 120 m away gives 680 m.
                distanceFromStart = mStdCrumbDefn.getStdCrumb(crumbIndex).getDistanceM(0) - mStdCrumbRuler.distanceTo(latitudeDeg, longitudeDeg, crumbIndex);
                
                lat = crumbPointResult.latitude;
                lon = crumbPointResult.longitude;
                
                // Complete when the next crumb is the last one and the user no longer heads
                // towards it, meaning the end has been passed.
                if ((crumbIndex == lastIndex)
                        && !mStdCrumbRuler.headingTowards(latitudeDeg, longitudeDeg, headingDeg, crumbIndex)) {
                    
                    StdAnalyticsManager.trackEvent(
                            new StdAnalyticsEvent_Segments((int) (crumbIndex * 100.0f / lastIndex) , "SUCCESS", 30));
                    
                    onCrumbNavigationEvent(timeMs, mStdCrumbId, StdCrumbNavigationEvent.COMPLETE);
                    
                    // The method keeps running after this switch, so the progress check below
                    // still runs for this fix.
                    setState(timeMs, new State_1_FAR());
                    
                }

                // Check if we have reached a progress notification point

                double distanceAlong = distanceFromStart;
                // Fraction of the route covered; 680 m of a 2000 m route gives 0.34, which fires
                // the 0.25 point.
                double progressPos = distanceAlong / totalLength;
                Double nextProgress = progressNotifications.peek();

                if ((nextProgress != null) && (nextProgress <= progressPos)) {
                    progressNotifications.poll();
                    
                    onCrumbNavigationEvent(timeMs, mStdCrumbId, StdCrumbNavigationEvent.PROGRESS_NOTIFICATION);
                }
                
            }
        }
        
        @Override
        public String toString() {
            return "ON_ROUTE";
        }
    }

    /**
     * Lasts for a single fix: the next location records the distance to the start and returns to
     * FAR.
     */
    private class State_6_OFF_ROUTE extends State {
        double distanceFromStart;
        final int targetIndex;
    
        private State_6_OFF_ROUTE(int _targetIndex, double distanceFromStart) {
            this.targetIndex = _targetIndex;
            this.distanceFromStart = distanceFromStart;
        }
        
        @Override
        StdCrumbNavigatorState getState() {
            return StdCrumbNavigatorState.OFF_CRUMB;
        }
        
        @Override
        double distanceFromStartM() {
            return distanceFromStart;
        }
        
        @Override
        int getNextCrumbIndex() {
            return targetIndex;
        }
        
        @Override
        void processLocation(long timeMs, double latitudeDeg, double longitudeDeg, double headingDeg) {
            distanceFromStart = mStdCrumbRuler.distanceToStart(latitudeDeg, longitudeDeg);
            L.i("handleLocation distanceToStart", distanceFromStart);
            setState(timeMs, new State_1_FAR());
        }
        
        @Override
        public String toString() {
            return "OFF_ROUTE";
        }
    }

    /**
     * The lock is re-entrant, so states calling this while processLocation already holds ML do not
     * block; the broadcast is sent while the lock is held, and the result is always true.
     */
    private boolean setState(long timestampMs, State state) {
        synchronized (ML) {
            L.i("setState", ML.state, "to", state);
            ML.state = state;
            L.setPrefix(state.toString() + " " + mLogTag);
            
            onCrumbNavigationEvent(timestampMs, mStdCrumbId, StdCrumbNavigationEvent.STATE_CHANGED);
            
            return true;
        }
    }
}
