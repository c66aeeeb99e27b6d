package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Class Representing a device session workout that can be broken down into series of
 * instantaneous and aggregate data for posting to google fit.
 * <p>
 * The google fit data aggregate and instantaneous will hold data points representing workout data
 * which is used to generate post to a number of the google fit and instantaneous datatypes depending
 * on the  the sample types sent to it.
 */
class GoogleFitSession {


    private static final Logger L = new Logger("GoogleFitSession");

    /**
     * EnumMap iterates in enum declaration order, so data sets come back in a stable order.
     */
    private final Map<GoogleFitInstDataType, GoogleFitInstDataSet> mInstDataSets = new EnumMap<>(GoogleFitInstDataType.class);
    private final Map<GoogleFitAggrDataType, GoogleFitAggrDataSet> mAggrDataSets = new EnumMap<>(GoogleFitAggrDataType.class);
    private final Map<GoogleFitAggrDataType, GoogleFitInstDataType> mAssocInstDataTypes = new EnumMap<>(GoogleFitAggrDataType.class);
    private String mDescription = "";
    private String mName = "";
    private long mFinishTimeMs;
    private String mActivityType = "unknown";
    private StdWorkout mStdWorkout;
    private Context mContext;

    public GoogleFitSession(Context context, StdWorkout stdWorkout) {

        mContext = context;
        mStdWorkout = stdWorkout;
        // The sets are chosen here from the workout's period totals. Samples are fed in later
        // through addStdSample.
        setWorkout();
    }

    /**
     * This method will be used to add StdSamples to the google fit workout stream.
     *
     * @param stdSample - the stdsample whose data is to be added to the session data sets
     */
    public void addStdSample(StdSample stdSample) {
        L.i("addStdSample");
        for (GoogleFitInstDataType dataType : GoogleFitInstDataType.VALUES) {
            L.i("addStdSample dataType", dataType);

            // if this session does not have a particular instantaneous data set don't add.
            GoogleFitInstDataSet dataSet = mInstDataSets.get(dataType);
            if (dataSet == null) {
                continue;
            }

            // if the StdSample is an active sample add it to the dataSet
            if (stdSample.isActive()) {
                dataSet.addDataPoint(stdSample, dataType);
            } else {
                // the sample is not active. We only want to add the data if this datatype is FIELD_DISTANCE or ActivitySegment.
                if (dataType.isActivitySegment() | dataType.isDistance()) {
                    dataSet.addDataPoint(stdSample, dataType);
                }
            }
        }
    }

    /**
     * Method to get the google fit aggregate datapoints in this instance of GoogleFit Session
     *
     * @return - the datasets of aggregate data is populated and  ready to be posted
     */
    public List<GoogleFitAggrDataSet> getAggregateDataPoints() {
        L.i("getAggregateDataPoints");
        for (GoogleFitAggrDataType aggrDataType : GoogleFitAggrDataType.VALUES) {

            // if this aggrDataType is not in use continue.
            GoogleFitAggrDataSet googleFitAggrDataSet = mAggrDataSets.get(aggrDataType);
            if (googleFitAggrDataSet == null) {
                continue;
            }


            // Only the location bounding box gets a partner, taken from the instantaneous set it
            // is linked to. The partner is null if that set was not created.
            GoogleFitInstDataSet partner = aggrDataType == GoogleFitAggrDataType.LOCATION_BOUND_BOX ?
                    mInstDataSets.get(mAssocInstDataTypes.get(aggrDataType)) : null;

            googleFitAggrDataSet.addAggregateDataPoint(mStdWorkout, aggrDataType, partner);
        }
        return new ArrayList<>(mAggrDataSets.values());
    }

    /**
     * @return - description of the google fit dataset
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @return - the google fit activity type description
     */
    public String getFitnessActivity() {
        return mActivityType;
    }

    /**
     * Method to return the instantaneous data points in this instance of GoogleFit Session
     */
    public List<GoogleFitInstDataSet> getInstantaneousDataSets() {
        return new ArrayList<>(mInstDataSets.values());
    }

    /**
     * @return - the finish time in milliseconds of the google fit session
     */
    public long getSessionFinishTimeMs() {
        return mFinishTimeMs;
    }

    /**
     * @return - the workout type name of the google fit session
     */
    public String getSessionName() {
        return mName;
    }

    /**
     * @return - the session start time for this google fit session
     */
    public long getSessionStartTimeMs() {
        return mStdWorkout.getStartTimeMs();
    }

    /**
     * @return - the workout id associated with this session
     */
    public StdWorkoutId getStdWorkoutId() {
        return mStdWorkout.getStdWorkoutId();
    }

    /**
     * This method is used to initialise the google fit session from the StdWorkout.
     * The method will determine the google fit aggregate data types that should be created
     * for each of the stdSample data types in the StdWorkout.
     */
    private void setWorkout() {

        StdPeriod stdPeriod = mStdWorkout.getWorkout();

        long durationMs = stdPeriod.getTotalDurationMs();

        // the session finishes at the end of the total duration
        mFinishTimeMs = mStdWorkout.getStartTimeMs() + durationMs;

        mActivityType = CruxWorkoutTypeUtils.getGoogleFitActivityType(mStdWorkout.getCruxWorkoutType());

        mName = CruxWorkoutTypeUtils.getString(mContext, mStdWorkout.getCruxWorkoutType());

        L.v("setWorkout mFinishTimeMs=" + mFinishTimeMs, "mActivityType=" + mActivityType, "mName=" + mName);

        String mAppName = StdDeviceIdManager.get().getAppName();
        mDescription = mContext.getString(R.string.session_description) + mAppName;

        GoogleFitAggrDataType googleFitAggrDataType;

        // for every instantaneous google fit data type, add a new instance of the instantaneous
        // data set to the session if the workout has that data
        for (GoogleFitInstDataType dataType : GoogleFitInstDataType.VALUES) {
            L.i("setWorkout dataType is ", dataType.toString());

            // just handle activity separately cause always have it
            if (dataType.isActivitySegment()) {
                // The activity segment set is always created, whatever data the workout holds.
                mInstDataSets.put(dataType, dataType.createGoogleFitDataSet(mContext, mActivityType));
            } else {
                // StdSample datatype is not ActivitySegment. Need to check it is a Primary datatype
                boolean isPrimary = dataType.isPrimary();

                // check if this datatype is in the ride stdPeriod
                CruxAvgType cruxAvgType = dataType.isDistance() ? CruxAvgType.ACCUM : CruxAvgType.LAST;

                // Reset on every pass so a type with no data does not re-add the previous type's
                // aggregate.
                googleFitAggrDataType = null;

                L.v("setWorkout dataType is Primary " ,isPrimary, "averageType is " ,
                        cruxAvgType.toString());

                if (isPrimary) {
                    if (stdPeriod.getValue(dataType.getStdDataType(), cruxAvgType) != null) {
                        L.i("setWorkout StdSample exists and added");
                        mInstDataSets.put(dataType, dataType.createGoogleFitDataSet(mContext, mActivityType));

                        // if the date type of the sample has an associated aggregate data type, set
                        // the aggrDatType to the aggregate type
                        googleFitAggrDataType = dataType.getAggrDataType();

                        if (googleFitAggrDataType != null) {
                            L.i("setWorkout associated Aggregate dataType exists");
                            // The link is stored on the enum constant, which is a single shared
                            // instance for every session, and also kept for this session alone.
                            googleFitAggrDataType.setAssocInstDataType(dataType);
                            mAssocInstDataTypes.put(googleFitAggrDataType, dataType);
                        }
                    } else {
                        // the sample does not exist for the primary type try the secondary type
                        // in case it exists in the ride period. If it does then create the data set
                        if (dataType.getSecondaryDataType() != dataType) {
                            L.i("setWorkout secondart dataType exists");
                            if (stdPeriod.getValue(dataType.getSecondaryDataType().getStdDataType(), cruxAvgType) != null) {
                                L.i("setWorkout StdSample exists and added");
                                // The set is keyed by the secondary type but built by the primary
                                // type's createGoogleFitDataSet.
                                mInstDataSets.put(dataType.getSecondaryDataType(), dataType.createGoogleFitDataSet(mContext, mActivityType));

                                // if the date type of the second sample has an associated aggregate data type, set
                                // the aggrDatType to the aggregate type
                                googleFitAggrDataType = dataType.getSecondaryDataType().getAggrDataType();

                                if (googleFitAggrDataType != null) {
                                    L.i("setWorkout associated Aggregate dataType exists");
                                    googleFitAggrDataType.setAssocInstDataType(dataType.getSecondaryDataType());
                                    mAssocInstDataTypes.put(googleFitAggrDataType, dataType.getSecondaryDataType());
                                }
                            }
                        }

                    }

                    // An aggregate set is created only when its instantaneous source set was
                    // created on this pass.
                    if (googleFitAggrDataType != null) {
                        L.i("setWorkout aggrDataType added");
                        mAggrDataSets.put(googleFitAggrDataType, googleFitAggrDataType.createGoogleFitDataSet(mContext));
                    }
                }
            }
        }

        // go through each of the google fit aggregate datatypes and determine if the sample type
        // exists in the stdSample. If it does create a google fit session aggregate dataset instance
        // and add it to the google fit session
        for (GoogleFitAggrDataType dataType : GoogleFitAggrDataType.VALUES) {


            // if this aggregate datatype has an instantaneous partner, it will be handled by the
            // method to handle instantaneous datatypes and so skip
            if (dataType.hasInstPartner()) {
                // These aggregates were created in the loop above, together with their
                // instantaneous set.
                continue;
            }
            // All other aggregates are added only if the period has a value for their own data and
            // average type.
            if (stdPeriod.getValue(dataType.getAvgStdDataType(), dataType.getAverageType()) != null) {
                L.v("setWorkout sample added", dataType);
                mAggrDataSets.put(dataType, dataType.createGoogleFitDataSet(mContext));
            } else {
                L.v("setWorkout sample not added", dataType);
            }
        }
    }

}
