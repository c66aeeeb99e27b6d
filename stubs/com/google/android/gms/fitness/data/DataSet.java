/*
 * Stand-in for Play Services Fitness (com.google.android.gms:play-services-fitness, not served by
 * Maven Central): the data points of one data source.
 */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {

    private final DataSource mDataSource;
    private final List<DataPoint> mDataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        mDataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    /** A new point of this set's source; it joins the set through add. */
    public DataPoint createDataPoint() {
        return DataPoint.create(mDataSource);
    }

    /** Adds a point of this set's data source; a point of another source throws IllegalArgumentException. */
    public void add(DataPoint dataPoint) {
        // This stub compares sources by identity, so an equal source built separately is rejected;
        // Google Fit compares stream identifiers.
        if (dataPoint.getDataSource() != mDataSource) {
            throw new IllegalArgumentException("Data point's source " + dataPoint.getDataSource() + " is not " + mDataSource);
        }
        mDataPoints.add(dataPoint);
    }

    public boolean isEmpty() {
        return mDataPoints.isEmpty();
    }

    /** The data type of this set's source. */
    public DataType getDataType() {
        return mDataSource.getDataType();
    }

    public static final class Builder {
        private final DataSet mDataSet;

        private Builder(DataSource dataSource) {
            mDataSet = new DataSet(dataSource);
        }

        public Builder add(DataPoint dataPoint) {
            mDataSet.add(dataPoint);
            return this;
        }

        public DataSet build() {
            return mDataSet;
        }
    }
}
