/*
 * Stand-in for Play Services Fitness (com.google.android.gms:play-services-fitness, not served by
 * Maven Central): one reading of a data source, at a time or over a time interval, with a value
 * for each field of the source's data type.
 */
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataSource mDataSource;
    private final Map<Field, Value> mValues = new LinkedHashMap<>();
    private long mStartTimeNs;
    private long mEndTimeNs;

    private DataPoint(DataSource dataSource) {
        mDataSource = dataSource;
        for (Field field : dataSource.getDataType().getFields()) {
            mValues.put(field, new Value(field.getFormat()));
        }
    }

    static DataPoint create(DataSource dataSource) {
        return new DataPoint(dataSource);
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    DataSource getDataSource() {
        return mDataSource;
    }

    /** The value of a field of this point's data type; other fields throw IllegalArgumentException. */
    public Value getValue(Field field) {
        Value value = mValues.get(field);
        if (value == null) {
            throw new IllegalArgumentException(field + " not a field of " + mDataSource.getDataType());
        }
        return value;
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        mStartTimeNs = timeUnit.toNanos(startTime);
        mEndTimeNs = timeUnit.toNanos(endTime);
        return this;
    }

    /** A point in time: the interval collapses to the timestamp. */
    public DataPoint setTimestamp(long timestamp, TimeUnit timeUnit) {
        mEndTimeNs = timeUnit.toNanos(timestamp);
        mStartTimeNs = mEndTimeNs;
        return this;
    }

    public static final class Builder {
        private final DataPoint mDataPoint;

        private Builder(DataSource dataSource) {
            mDataPoint = new DataPoint(dataSource);
        }

        public Builder setField(Field field, int value) {
            mDataPoint.getValue(field).setInt(value);
            return this;
        }

        public Builder setField(Field field, float value) {
            mDataPoint.getValue(field).setFloat(value);
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            if (startTime > endTime) {
                throw new IllegalArgumentException("Start time must not be after the end time");
            }
            mDataPoint.setTimeInterval(startTime, endTime, timeUnit);
            return this;
        }

        public DataPoint build() {
            return mDataPoint;
        }
    }
}
