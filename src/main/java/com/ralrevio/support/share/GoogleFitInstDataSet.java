package com.ralrevio.support.share;

import android.content.Context;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.stdworkout.StdSample;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <p>A class representing all the StdSample and stdEvent data in a session that needs to be added to
 * 1 or more google fit instantaneous datasets.
 */
class GoogleFitInstDataSet {

    private static final Logger L = new Logger("GoogleFitInstDataSet");
    private final String mFitnessActivity;

    /**
     * Holds the first 1000 points. Every further 1000 points go into another set appended to
     * mDataSetList.
     */
    private final DataSet mBaseDataSet;
    private final List<DataSet> mDataSetList = new ArrayList<>();

    private final Context mContext;

    private int mDataPointCount;
    /**
     * 0 marks "no bounds yet". A first point at latitude or longitude 0 cannot seed the bounds.
     */
    private float mHighLat = 0;
    private float mHighLon = 0;
    private float mLowLat = 0;
    private float mLowLon = 0;
    private float mLastFVal = 0;
    private int mLastIVal = 0;

    public GoogleFitInstDataSet(DataSet baseDataSet, Context context, String fitnessActivity) {

        mBaseDataSet = baseDataSet;
        mDataSetList.add(baseDataSet);
        mDataPointCount = 0;
        mContext = context;
        mFitnessActivity = fitnessActivity;
    }

    /**
     * <p>Method used to add StdSamples to the google fit instantaneous data stream.
     *
     * @param sample   - stdSample whose data is to be added
     * @param dataType - google fit equivalent datatype
     */
    public void addDataPoint(StdSample sample, GoogleFitInstDataType dataType) {

        // Location types need both latitude and longitude present. Every other type is always
        // accepted.
        boolean sampleOK =
                (!dataType.isLocation() || (sample.getValue(dataType.getLatType()) != null
                        && sample.getValue(dataType.getLonType()) != null));

        if (!sampleOK) {
            L.e("addDataPoint StdSample is not OK", dataType);
            return;
        }

        long sampleTimeMS = sample.getTimeMs();

        DataPoint mDataPoint = mBaseDataSet.createDataPoint();
        if (dataType.isActivitySegment()) {
            L.v("addDataPoint active segment", dataType);
            // The first point has a zero-length interval. Later points span the one second ending
            // at the sample time.
            long startTime = mDataPointCount == 0 ? sampleTimeMS : sampleTimeMS - 1000L;
            String oldString = sample.isActive() ? mFitnessActivity : "still";
            // activity segment data points represent durations and so need a start and end time
            mDataPoint.setTimeInterval(startTime, sampleTimeMS, TimeUnit.MILLISECONDS);
            mDataPoint.setTimestamp(sampleTimeMS, TimeUnit.MILLISECONDS);
            mDataPoint.getValue(dataType.getDataField()).setActivity(oldString);
        } else {
            Double value = sample.getValue(dataType.getStdDataType(), 0D);

            // only insert a delta of the data compared with the last added data point
            float lastFloatValue = 0;
            int lastIntValue = 0;
            // Delta types subtract the previous stored value from this data set. Non-delta types
            // subtract 0 and send the raw value.
            if (dataType.isDelta()) {
                lastFloatValue = mLastFVal;
                lastIntValue = mLastIVal;
            }

            // Distance and location points span the preceding second; other types get a single
            // timestamp.
            if (dataType.isDistance() | dataType.isLocation()) {
                mDataPoint.setTimeInterval(sampleTimeMS - 1000L, sampleTimeMS, TimeUnit.MILLISECONDS);
            } else {
                mDataPoint.setTimestamp(sampleTimeMS, TimeUnit.MILLISECONDS);
            }

            if (dataType.isFloat()) {
                // The multiplier is applied before the delta. For example, 1.5 times 1000 gives
                // 1500; with a previous 1200, newValue is 300.
                mLastFVal = value.floatValue() * dataType.getMultiplier();
                float newValue = mLastFVal - lastFloatValue;

                if (dataType.isLocation()) {
                    // update the latitude and longitude highs and lows
                    float gpsLongitude = sample.getValue(dataType.getLonType()).floatValue();
                    float gpsAccuracy = Double.valueOf(sample.getValue(dataType.getHorAccType(), 0D)).floatValue();
                    float gpsAltitude = Double.valueOf(sample.getValue(dataType.getElevType(), 0D)).floatValue();

                    // if accuracy is < 60m then accuracy is set to 60m
                    gpsAccuracy = gpsAccuracy < 60f ? 60f : gpsAccuracy;
                    // Latitude is written from newValue, the stored value after multiplier and
                    // delta, while longitude is read from the sample directly.
                    mDataPoint.getValue(Field.FIELD_LATITUDE).setFloat(newValue);
                    mDataPoint.getValue(Field.FIELD_LONGITUDE).setFloat(gpsLongitude);
                    mDataPoint.getValue(Field.FIELD_ACCURACY).setFloat(gpsAccuracy);
                    mDataPoint.getValue(Field.FIELD_ALTITUDE).setFloat(gpsAltitude);

                    // Points with zero latitude or longitude leave the bounds untouched. The first
                    // non-zero point seeds all four bounds.
                    if (newValue != 0 && gpsLongitude != 0) {
                        if (mLowLat == 0) {
                            mLowLat = newValue;
                            mHighLat = newValue;

                            mLowLon = gpsLongitude;
                            mHighLon = gpsLongitude;
                        } else {
                            mLowLat = newValue < mLowLat ? newValue : mLowLat;
                            mHighLat = newValue > mHighLat ? newValue : mHighLat;

                            mLowLon = gpsLongitude < mLowLon ? gpsLongitude : mLowLon;
                            mHighLon = gpsLongitude > mHighLon ? gpsLongitude : mHighLon;
                        }
                    }
                } else {
                    // Negative deltas are clamped to 0, e.g. 500 then 20 sends 0, not -480. The
                    // stored last value still moves to 20, so the next delta is counted from
                    // there.
                    newValue = newValue < 0 ? 0 : newValue;
                    mDataPoint.getValue(dataType.getDataField()).setFloat(newValue);
                }
            } else {
                mLastIVal = value.intValue();
                int newValue = mLastIVal - lastIntValue;
                newValue = newValue < 0 ? 0 : newValue;
                mDataPoint.getValue(dataType.getDataField()).setInt(newValue);
                L.v("addDataPoint intValue to be added to datapoint", newValue);
            }
        }

        // if the dataSet has 1000 datapoints or more add this datapoint to the next dataset
        mDataSetList.get((int) Math.floor(mDataPointCount / (double) 1000)).add(mDataPoint);

        // A new set is appended after every 1000th point, so the index above always exists. When
        // the count is an exact multiple of 1000, the last set stays empty.
        if (++mDataPointCount % 1000 == 0) {
            // if mDataPointCount is a multiple of 1000, add new dataset to the list
            mDataSetList.add(dataType.createAdditionalDataSet(mContext));
        }

        L.v("addDataPoint mDataPointCount", mDataPointCount);
    }

    /**
     * @return - the dataset of google fit instantaneous data that is populated and
     * ready to be posted
     */
    public List<DataSet> getDataSets() {

        List<DataSet> dataSetList = new ArrayList<>();
        for (DataSet dataSet : mDataSetList) {
            // Empty sets are dropped, such as the trailing one after exactly 1000 points.
            if (!dataSet.isEmpty()) {
                dataSetList.add(dataSet);
            }
        }
        return dataSetList;
    }

    public float getHighLat() {
        return mHighLat;
    }

    public float getHighLon() {
        return mHighLon;
    }

    public float getLowLat() {
        return mLowLat;
    }

    public float getLowLon() {
        return mLowLon;
    }

    /**
     * @return - true if this dataset has datapoints with LatLon components values. False if otherwise.
     */
    public boolean hasBounds() {
        // Relies on the 0 sentinel for mLowLat.
        return mLowLat != 0;
    }


}
