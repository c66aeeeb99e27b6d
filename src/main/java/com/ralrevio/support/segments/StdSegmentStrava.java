/*
 * Builds the crumb path and progress tracker for a Strava segment stored as a StdSegmentDao.
 * buildStdCrumbDefn takes points and elevations from the stored or fetched live segment, decodes
 * the DAO's polyline when that data is unavailable, and then fills in cumulative distances.
 * loadStdSegmentProgressTracker adds the effort times for each point from the same live segment
 * and the distance of each crumb, building the crumbs if none are cached, then passes the
 * segment's distance for scaling. Both assert that they run on a worker thread.
 */
package com.ralrevio.support.segments;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.share.CruxStravaLiveSegment;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.StdCrumbDefn;
import com.ralrevio.support.routes.StdCrumbDefnImplem;
import com.ralrevio.support.routes.factory.StravaFactory;
import com.ralrevio.support.share.StravaLiveSegment;

import java.util.List;

public class StdSegmentStrava extends StdSegmentBase {
    private static final String TAG = "StdSegmentStrava";

    public StdSegmentStrava(@NonNull StdSegmentDao dao) {
        super(dao);
    }

    @Override
    @NonNull
    public StdCrumbDefn buildStdCrumbDefn(@NonNull Context context) {
        ThreadChecker.assertWorker();

        final Array<StdCrumb> crumbs = new Array<>();

        // false allows a stored copy to be used, so a network fetch happens only when none is
        // stored.
        StravaLiveSegment stravaLiveSegment = StravaLiveSegment
                .loadOrFetch(context, getStdSegmentId().getProviderId(), false);

        if (stravaLiveSegment != null) {
            stravaLiveSegment.loopPoints(new CruxStravaLiveSegment.CruxStravaLiveSegmentLoopPointsCallback() {
                @Override
                public void onPoint(Integer i, Double lat, Double lon, Double elev) {
                    // A crumb is added for each point. The elevation is then set through index i,
                    // which finds that crumb only when i counts from 0 without gaps; a null lookup
                    // is logged instead.
                    crumbs.add(new StdCrumb(lat, lon));

                    if (elev != null) {
                        StdCrumb crumb = crumbs.get(i);
                        if (crumb == null)
                            Log.e(TAG, "onValue crumb count mismatch", i, crumbs.size());
                        else
                            crumb.setElevationM(elev);
                    }
                }
            });

        } else {
            Log.i(TAG, "buildStdCrumbDefn using locations from polyline");

            StdSegmentDao stdSegmentDao = getDao();
            // An empty string is the fallback when the DAO holds no polyline.
            final String encodedPolyLine = stdSegmentDao.getPolyLine("");
            crumbs.addAll(StravaFactory.crumbsFromPolyline(encodedPolyLine));
        }

        // Distances are cumulative from the first crumb, whichever source supplied the points.
        calculateDistances(crumbs); // Calculate all distances

        return new StdCrumbDefnImplem(getStdCrumbId(), crumbs);
    }

    @Override
    @NonNull
    public StdSegmentProgressTracker loadStdSegmentProgressTracker(@NonNull Context context) {
        ThreadChecker.assertWorker();

        long upTimeMs = TimePeriod.upTimeMs();

        final StdSegmentProgressTracker progressTracker = new StdSegmentProgressTracker(
                getStdSegmentId().getProviderId());

        StravaLiveSegment stravaLiveSegment = StravaLiveSegment
                .loadOrFetch(context, getStdSegmentId().getProviderId(), false);

        if (stravaLiveSegment != null) {
            stravaLiveSegment.loopPointEfforts(new CruxStravaLiveSegment.CruxStravaLiveSegmentLoopPointEffortsCallback() {
                @Override
                public void onPointEffort(Integer i, int effortCode, Integer p) {
                    // Effort codes with no mapped type are skipped.
                    StdSegmentEffortType effortType = getStdSegmentEffortType(effortCode);
                    if (effortType == null)
                        return;

                    progressTracker.addTimeSec(effortType, i, p);
                }
            });
        }

        ReadOnlyArray<StdCrumb> crumbs = getStdCrumbs();
        // Without cached crumbs, the path is built here so each crumb can still contribute a
        // distance.
        if (crumbs.isEmpty()) {
            Log.d(TAG, "loadStdSegmentProgressTracker crumbs is empty");
            StdCrumbDefn crumbDefn = buildStdCrumbDefn(context);
            crumbs = crumbDefn.getStdCrumbs();
        }

        {
            for (int i = 0, iMax = getStdCrumbCount(); i < iMax; i++) {
                final StdCrumb crumb = crumbs.get(i);

                if (crumb != null) {
                    double distanceM = crumb.getDistanceM(0);
                    Log.d(TAG, "loadStdSegmentProgressTracker distanceM: ", distanceM);
                    progressTracker.addAllDistanceM(i, distanceM);
                }
            }

            // The tracker receives the segment's own distance so the crumb distances can be scaled
            // to it.
            progressTracker.scaleDistances(getDistanceM());
        }

        Log.v(TAG, "loadStdSegmentProgressTracker took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms",
                progressTracker);
        return progressTracker;
    }

    /**
     * Worked example: crumbs 100 m and then 50 m apart get the distances 0, 100 and 150. An empty
     * list changes nothing.
     */
    public static void calculateDistances(@NonNull List<StdCrumb> crumbs) {
        StdCrumb previousCrumb = null;
        double distanceM = 0;
        for (StdCrumb crumb : crumbs) {
            if (previousCrumb == null) {
                crumb.setDistanceM(0);
            } else {
                distanceM += GeoLocation.distanceBetweenM(previousCrumb.getGeoLocation(), crumb.getGeoLocation());
                crumb.setDistanceM(distanceM);
            }
            previousCrumb = crumb;
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Nullable
    public StdSegmentEffortType getStdSegmentEffortType(int effortTypeCode) {
        // Maps effort codes: 5 and 6 both give KOM, 7 gives PR and 12 gives LAST. Any other code
        // gives null, which the progress tracker ignores.
        switch (effortTypeCode) {
            case 5:
            case 6:
                return StdSegmentEffortType.KOM;

            case 7:
                return StdSegmentEffortType.PR;

            case 12:
                return StdSegmentEffortType.LAST;

            default:
                return null;
        }
    }
}
