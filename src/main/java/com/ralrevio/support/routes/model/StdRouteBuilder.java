/*
 * Collects a route's crumbs, course points, sectors and summary polyline in memory, while scalar
 * fields such as name, distance, ascent, workout type, provider data and start location are
 * written straight through to the CloudRouteDao given to the constructor. setStdCrumbs can
 * recompute cumulative crumb distances, stores their total as the DAO distance, sets the start
 * location and fills a smoothed elevation list through CruxRouteElevFilter. setCoursePoints can
 * then snap course points onto those crumbs, so crumbs need to be set first for that step to match
 * anything. build() fills a zero distance from the last crumb, may append an ARRIVE course point,
 * and passes the DAO and the builder's own lists to a new RouteImplem.
 */
package com.ralrevio.support.routes.model;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.route.CruxRouteElevFilter;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.StdRouteElevationPoint;
import com.ralrevio.support.routes.StdRouteFileType;

import java.util.ArrayList;
import java.util.List;

/**
 * Construct a RouteImplem.
 */
public class StdRouteBuilder {

    private static final String TAG = "StdRouteBuilder";

    @NonNull
    private final CloudRouteDao mCloudRouteDao;

    @NonNull
    private final List<StdCrumb> mCrumbs = new ArrayList<>();

    @NonNull
    private final List<CoursePoint> mCoursePoints = new ArrayList<>();

    @NonNull
    private final List<CourseSector> mCourseSectors = new ArrayList<>();

    /**
     * Refilled by the filter callback on every setStdCrumbs call; build() passes null instead of
     * this list when it is empty.
     */
    @NonNull
    private final List<StdRouteElevationPoint> mFilteredElevations = new ArrayList<>();

    @Nullable
    private String mSummaryPolyline;

    /**
     * Defaults to 1 until setCruxRouteType is called; it is handed unchanged to RouteImplem.
     */
    private int mCruxRouteType = 1;

    /**
     * When true (the default), build() may append an ARRIVE course point at the last crumb.
     */
    private boolean mEnsureArrivalCoursePoint = true;

    public StdRouteBuilder(@NonNull CloudRouteDao cloudRouteDao) {
        mCloudRouteDao = cloudRouteDao;
    }

    /**
     * Returns null only when no distance is set and there are no non-null crumbs. A zero DAO distance
     * counts as unset and is replaced by the last crumb's distance.
     */
    @Nullable
    public RouteImplem build() {
        // The last non-null crumb is looked up once and used both for the distance fallback and
        // for the arrival check.
        StdCrumb lastCrumb = getLastCrumb();

        double distanceM = getDistanceM();
        // Exact comparison, so only a DAO distance of exactly 0 is replaced; for example 0 with a
        // last crumb at 5230 m stores 5230 m in the DAO, while 0 with no non-null crumbs makes
        // build() return null.
        if (distanceM == 0) {
            if (lastCrumb != null) {
                Log.v(TAG, "build distance not set, using last value from distances");
                setDistanceM(lastCrumb.getDistanceM(0));
            } else {
                Log.e(TAG, "build failed, no distances");
                return null;
            }
        }

        // The arrival check needs both a course point to compare against and a crumb to place the
        // new point on.
        if (mCoursePoints.size() > 0 && lastCrumb != null) {
            CoursePoint lastCoursePoint = mCoursePoints.get(mCoursePoints.size() - 1);

            StdCrumb destinationPt = lastCrumb;
            GeoLocation destinationLocation = destinationPt.getGeoLocation();
            double destinationDistanceM = destinationPt.getDistanceM(0);

            double lastCoursePointDistanceM = lastCoursePoint.getDistanceM();
            // A 10 m tolerance: a last course point at 5215 m against a destination at 5230 m
            // differs by 15 m and gets an ARRIVE point at 5230 m, while 5225 m differs by 5 m and
            // adds nothing. The point is appended to mCoursePoints itself, so a second build()
            // finds it already last and adds no other.
            if (mEnsureArrivalCoursePoint && Math.abs(lastCoursePointDistanceM - destinationDistanceM) > 10) {
                Log.v(TAG, "build adding last ARRIVE course point");
                CoursePoint arrivePoint = new CoursePoint(CoursePoint.Type.ARRIVE, destinationLocation, destinationDistanceM, null, null,
                        null);
                mCoursePoints.add(arrivePoint);
            }
        }

        // An empty elevation list is passed as null rather than as an empty list.
        List<StdRouteElevationPoint> filteredElevations = null;
        if (mFilteredElevations.size() > 0) {
            filteredElevations = mFilteredElevations;
        }

        return new RouteImplem(mCloudRouteDao, mCruxRouteType, mSummaryPolyline, mCrumbs, mCoursePoints, mCourseSectors,
                filteredElevations);
    }

    public double getAscentM() {
        return mCloudRouteDao.getAscentM();
    }

    public void setAscentM(double ascentM) {
        mCloudRouteDao.setAscentM(ascentM);
    }

    /**
     * @return the underlying DAO
     */
    @NonNull
    public CloudRouteDao getCloudRouteDao() {
        return mCloudRouteDao;
    }

    /**
     * Get the id of the route
     */
    public CruxRouteId getCruxRouteId() {
        return mCloudRouteDao.getCruxRouteId();
    }

    /**
     * Get the type of the provider.
     */
    public int getCruxRouteProviderType() {
        return getCruxRouteId().getCruxRouteProviderType();
    }

    /**
     * Get the route workout type.
     */
    public int getCruxWorkoutType() {
        return mCloudRouteDao.getWorkoutType();
    }

    /**
     * Get the route distance.
     */
    public double getDistanceM() {
        return mCloudRouteDao.getDistanceM();
    }

    /**
     * Get the route name.
     */
    @NonNull
    public String getName() {
        return mCloudRouteDao.getName();
    }

    /**
     * Get the id of the provider's data.
     */
    @Nullable
    public String getProviderId() {
        return getCruxRouteId().getProviderId();
    }

    /**
     * Get the update time of the provider's data.
     */
    public long getProviderUpdateTimeMs() {
        return mCloudRouteDao.getProviderUpdateTimeMs();
    }

    /**
     * @return true if has been starred
     */
    public boolean isStarred() {
        return mCloudRouteDao.isStarred();
    }

    /**
     * @return true if has been deleted
     */
    public boolean isDeleted() {
        return mCloudRouteDao.isDeleted();
    }

    public void setCruxWorkoutType(int cruxWorkoutType) {
        mCloudRouteDao.setCruxWorkoutType(cruxWorkoutType);
    }

    public void setDistanceM(double distanceM) {
        mCloudRouteDao.setDistanceM(distanceM);
    }

    public void setName(@NonNull String name) {
        mCloudRouteDao.setName(name);
    }

    public void setProviderId(@Nullable String providerId) {
        mCloudRouteDao.setProviderId(providerId);
    }

    public void setProviderUpdateTimeMs(long providerUpdateTimeMs) {
        mCloudRouteDao.setProviderUpdateTimeMs(providerUpdateTimeMs);
    }

    public void setStarred(boolean starred) {
        mCloudRouteDao.setStarred(starred);
    }

    public void setStdRouteFileType(StdRouteFileType stdRouteFileType) {
        mCloudRouteDao.setStdRouteFileType(stdRouteFileType);
    }

    /**
     * Set the course points used to construct the route.
     */
    public void setCoursePoints(@NonNull List<CoursePoint> coursePoints, boolean calculateDistances) {
        // Replaces any earlier course points; distance matching reads mCrumbs, so it only works on
        // crumbs already set by setStdCrumbs.
        Log.v(TAG, "setCoursePoints", coursePoints.size(), "calculateDistances=" + calculateDistances);
        mCoursePoints.clear();
        mCoursePoints.addAll(coursePoints);

        if (calculateDistances) {
            // Try to calculate course point distances.
            // Each course point takes the distance of a nearby StdCrumb.
            calculateCoarsePointDistances();
        }
    }

    public void setCourseSectors(@NonNull List<CourseSector> courseSectors) {
        mCourseSectors.clear();
        mCourseSectors.addAll(courseSectors);
    }

    public void setCruxRouteType(int cruxRouteType) {
        mCruxRouteType = cruxRouteType;
    }

    public void setStartLocation(GeoLocation geoLocation) {
        mCloudRouteDao.setStartLocation(geoLocation);
    }

    /**
     * Set the points used to construct the route.
     */
    public void setStdCrumbs(@NonNull List<StdCrumb> stdCrumbs, boolean calculateDistances) {
        // Same ThreadChecker worker assertion as calculateCoarsePointDistances uses before
        // touching the lists.
        ThreadChecker.assertWorker();
        Log.v(TAG, "setStdCrumbs", stdCrumbs.size(), "calculateDistances=" + calculateDistances);
        mCrumbs.clear();
        mCrumbs.addAll(stdCrumbs);

        // The start location comes from the first non-null crumb; if every crumb is null the DAO
        // start location is left as it was.
        for (StdCrumb crumb : stdCrumbs) {
            if (crumb != null) {
                setStartLocation(crumb.getGeoLocation());
                break;
            }
        }

        mFilteredElevations.clear();
        // The filter reports its output through onElevation, and each reported sample is narrowed
        // to float and appended to mFilteredElevations.
        CruxRouteElevFilter filter = new CruxRouteElevFilter() {
            @Override
            protected void onElevation(double distanceM,
                                       double unsmoothedElevationM,
                                       double smoothedElevationM) {
                StdRouteElevationPoint elevationPoint = new StdRouteElevationPoint((float) distanceM,
                        (float) unsmoothedElevationM, (float) smoothedElevationM);
                mFilteredElevations.add(elevationPoint);
            }
        };

        // calcDistanceM accumulates along non-null crumbs only, so a null entry is bridged: crumbs
        // A, null, B, C spaced 100 m apart get 0, 100 and 200 m.
        StdCrumb prevCrumb = null;
        double calcDistanceM = 0;
        int size = stdCrumbs.size();
        for (int i = 0; i < size; i++) {
            StdCrumb curCrumb = stdCrumbs.get(i);

            if (curCrumb == null) {
                continue;
            }

            if (calculateDistances) {
                if (prevCrumb == null) {
                    // First crumb
                    curCrumb.setDistanceM(0);
                } else {
                    GeoLocation prevCrumbLoc = prevCrumb.getGeoLocation();
                    GeoLocation curCrumbLoc = curCrumb.getGeoLocation();

                    calcDistanceM += GeoLocation.distanceBetweenM(prevCrumbLoc, curCrumbLoc);
                    curCrumb.setDistanceM(calcDistanceM);
                }

                prevCrumb = curCrumb;
            }

            // Filter
            if (curCrumb.hasElevation()) {
                // Crumbs without elevation are not fed to the filter; the last-point flag is true
                // only for the final list index. The distance passed is the freshly calculated one
                // when calculateDistances is true, otherwise the crumb's own.
                filter.addPoint((float) curCrumb.getDistanceM(0), (float) curCrumb.getElevationM(0), i == size - 1);
            }
        }

        if (calculateDistances) {
            double distanceM = getDistanceM();
            // Exact comparison of the DAO distance with the summed total, followed by an
            // unconditional overwrite, so the calculated total always wins; with no non-null
            // crumbs the total is 0, which later makes build() return null.
            if (distanceM != calcDistanceM) {
                Log.w(TAG, "calculateDistances calcDistanceM=", (calcDistanceM + " != distanceM=" + distanceM),
                        "this might cause nav issues");
            }
            setDistanceM(calcDistanceM);
        }
    }

    public void setSummaryPolyline(@Nullable String summaryPolyline) {
        mSummaryPolyline = summaryPolyline;
    }

    /**
     * Sets whether {@link #build()} should add an 'arrival' course point at the end of the crumbs when the last course point is
     * not already there.
     */
    public void setEnsureArrivalCoursePoint(boolean ensureArrivalCoursePoint) {
        mEnsureArrivalCoursePoint = ensureArrivalCoursePoint;
    }

    @Override
    public String toString() {
        return "StdRouteBuilder[" + mCloudRouteDao + "]";
    }

    /**
     * Walks crumbs in order while waiting on one course point at a time: the first crumb within 20
     * m of the current course point gives it its distance and location, then the next course point
     * is awaited. A course point that no crumb passes near stops all later points from matching,
     * since the walk never moves past it. Fewer than two course points or two crumbs leaves every
     * course point unchanged.
     */
    private void calculateCoarsePointDistances() {
        ThreadChecker.assertWorker();

        // Location.distanceBetween writes its result into index 0 of this array, so one slot is
        // enough and it is reused for every crumb.
        float distancesM[] = new float[1];

        int coursePtCount = mCoursePoints.size();
        int crumbCount = mCrumbs.size();
        if (coursePtCount < 2 || crumbCount < 2) {
            Log.w(TAG, "calculateCoarsePointDistances not enough points coursePtCount=" + coursePtCount,
                    "crumbCount=" + crumbCount);
            return;
        }

        int coursePtIndex = 0;
        CoursePoint curCoursePt = mCoursePoints.get(coursePtIndex);

        for (StdCrumb curCrumb : mCrumbs) {
            if (curCrumb == null) {
                continue;
            }
            // Measure distance of this Crumb to the current CoursePoint
            double stdCrumbLatDeg = curCrumb.getLatDeg();
            double stdCrumbLonDeg = curCrumb.getLonDeg();
            GeoLocation coursePointLoc = curCoursePt.getLocation();

            Location.distanceBetween(stdCrumbLatDeg, stdCrumbLonDeg, coursePointLoc.getLatDeg(),
                    coursePointLoc.getLonDeg(), distancesM);

            // 20 m matching radius; the course point is moved onto the crumb's location as well,
            // so it sits exactly on the route.
            if (distancesM[0] < 20) { // within 20 meters
                curCoursePt.setDistanceM(curCrumb.getDistanceM(0));
                curCoursePt.setLocation(curCrumb.getGeoLocation());

                // After the last course point matches, matching stops.
                if (++coursePtIndex >= coursePtCount) {
                    break;
                }
                curCoursePt = mCoursePoints.get(coursePtIndex);
            }
        }
    }

    @Nullable
    private StdCrumb getLastCrumb() {
        // Scans backwards so trailing null entries are passed over; returns null when the list is
        // empty or holds only nulls.
        for (int i = mCrumbs.size() - 1; i >= 0; i--) {
            StdCrumb crumb = mCrumbs.get(i);
            if (crumb != null) {
                return crumb;
            }
        }
        return null;
    }
}
