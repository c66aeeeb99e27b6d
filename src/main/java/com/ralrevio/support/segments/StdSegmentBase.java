/*
 * Implements segment behaviour on top of a StdSegmentDao. Name, distance, place and effort times
 * come from the DAO, and effort choices are derived from those times. Crumbs are not loaded up
 * front: loadStdCrumbDefn must run on a worker thread, builds the definition once through the
 * subclass's buildStdCrumbDefn, and keeps the result. The crumb accessors delegate to that result;
 * before loading they log an assertion and return an empty or placeholder value.
 */
package com.ralrevio.support.segments;

import android.content.Context;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.StdCrumbDefn;
import com.ralrevio.support.routes.StdCrumbId;

import java.util.ArrayList;
import java.util.List;

public abstract class StdSegmentBase implements StdSegment {

    protected abstract String TAG();

    private final StdSegmentDao mDao;

    protected StdSegmentBase(StdSegmentDao dao) {
        mDao = dao;
    }

    @Override
    public StdSegmentId getStdSegmentId() {
        return mDao.getStdSegmentId();
    }

    @Override
    public StdSegmentEffortType getAchievement(TimePeriod effortTime) {
        // The DAO gives 0 when there is no such effort, and the static overload treats 0 as
        // nothing to beat.
        int komTimeSec = getEffortTimeSec(StdSegmentEffortType.KOM);
        int prTimeSec = getEffortTimeSec(StdSegmentEffortType.PR);
        return getAchievement(effortTime, komTimeSec, prTimeSec);
    }

    @Override
    public StdSegmentEffortType getBestEffortType() {
        // PR is preferred over KOM when both exist; the result is null when neither has a positive
        // time.
        if (getEffortTimeSec(StdSegmentEffortType.PR) > 0) {
            return StdSegmentEffortType.PR;
        }
        if (getEffortTimeSec(StdSegmentEffortType.KOM) > 0) {
            return StdSegmentEffortType.KOM;
        }
        return null;
    }

    public String getCountry() {
        return mDao.getCountry();
    }

    @Override
    public double getDistanceM() {
        return mDao.getDistanceM();
    }

    @Override
    public int getEffortTimeSec(StdSegmentEffortType type) {
        return mDao.getEffortTimeSec(type);
    }

    @Override
    public String getName() {
        return mDao.getName();
    }

    public String getState() {
        return mDao.getState();
    }

    //
    // STDCRUMB DEFINITIONS
    //

    private StdCrumbDefn mStdCrumbDefn;

    @Override
    public StdCrumb getStdCrumb(int aIndex) {
        if (mStdCrumbDefn != null) {
            return mStdCrumbDefn.getStdCrumb(aIndex);
        }

        Log.assert_("Forgot to call load()");

        // A placeholder crumb at latitude and longitude 0, so callers still get a non-null value.
        return new StdCrumb(new GeoLocation(0, 0), true);
    }


    @Override
    public int getStdCrumbCount() {
        if (mStdCrumbDefn != null) {
            return mStdCrumbDefn.getStdCrumbCount();
        }

        Log.assert_("Forgot to call load()");
        return 0;
    }

    @Override
    public StdCrumbId getStdCrumbId() {
        // Derived from the segment id alone, so it works before the crumbs are loaded.
        return StdCrumbId.fromStdSegmentId(getStdSegmentId());
    }

    @Override
    public ReadOnlyArray<StdCrumb> getStdCrumbs() {
        if (mStdCrumbDefn != null) {
            return mStdCrumbDefn.getStdCrumbs();
        }
        Log.assert_("Forgot to call load()");
        return new ReadOnlyArray<>();
    }

    /**
     * Get the achievement for the time.
     *
     * @param effortTime   time
     * @param komTimeSec   None or time in SEC.
     * @param prTimeSec    None or time in SEC.
     */
    public static StdSegmentEffortType getAchievement(TimePeriod effortTime,
                                                      int komTimeSec,
                                                      int prTimeSec) {
        double effortTimeSec = effortTime.asSeconds();

        // KOM is checked first, so a time that beats both reports KOM. With KOM 300 s and PR 320
        // s, 290 s gives KOM, 310 s gives PR and 330 s gives null. The effort must be strictly
        // less, so matching a time earns nothing.
        if ((komTimeSec > 0) && (effortTimeSec < komTimeSec)) {
            return StdSegmentEffortType.KOM;
        }
        if ((prTimeSec > 0) && (effortTimeSec < prTimeSec)) {
            return StdSegmentEffortType.PR;
        }
        return null;
    }

    /**
     * @return all the available segment efforts.
     */
    @Override
    public List<StdSegmentEffortType> getAvailableEffortTypes() {
        List<StdSegmentEffortType> results = new ArrayList<>();
        // Keeps the order of VALUES and lists only the types whose time is positive.
        for(StdSegmentEffortType type : StdSegmentEffortType.VALUES) {
            if (getEffortTimeSec(type) > 0) {
                results.add(type);
            }
        }
        return results;
    }

    @Override
    public boolean loadStdCrumbDefn(Context context) {
        ThreadChecker.assertWorker();

        // Once built, the definition is kept, and later calls return true at once whatever the
        // crumb count of the first build.
        if (mStdCrumbDefn != null) {
            return true;
        }

        long upTimeMs = TimePeriod.upTimeMs();

        mStdCrumbDefn = buildStdCrumbDefn(context);

        int crumbCount = mStdCrumbDefn.getStdCrumbCount();
        // Success means the built definition has at least one crumb; the log records the count and
        // the load time.
        boolean loaded = crumbCount > 0;
        Log.ie(TAG(), loaded, "load", crumbCount, "crumbs took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");
        return loaded;
    }

    protected abstract StdCrumbDefn buildStdCrumbDefn(Context context);

    //
    // OBJECT
    //

    @Override
    public String toString() {
        return "StdSegmentBase [ name=" + getName() + " id=" + getStdSegmentId() + " ]";
    }

    //
    // GETTERS
    //

    protected StdSegmentDao getDao() {
        return mDao;
    }

}
