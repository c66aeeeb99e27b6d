/*
 * Stand-in for Play Services Fitness (com.google.android.gms:play-services-fitness, not served by
 * Maven Central): where fitness data comes from (app package, data type, stream name, raw or
 * derived).
 */
package com.google.android.gms.fitness.data;

import android.content.Context;

/**
 * This DataSource has no equals, unlike Google Fit's, which compares stream identifiers, so two
 * sources built alike are unequal here.
 */
public final class DataSource {

    public static final int TYPE_RAW = 0;

    private final String mAppPackageName;
    private final DataType mDataType;
    private final String mStreamName;
    private final int mType;

    private DataSource(Builder builder) {
        mAppPackageName = builder.mAppPackageName;
        mDataType = builder.mDataType;
        mStreamName = builder.mStreamName;
        mType = builder.mType;
    }

    DataType getDataType() {
        return mDataType;
    }

    public static final class Builder {
        private String mAppPackageName;
        private DataType mDataType;
        private String mStreamName = "";
        private int mType = -1;

        public Builder setAppPackageName(String packageName) {
            mAppPackageName = packageName;
            return this;
        }

        public Builder setAppPackageName(Context context) {
            return setAppPackageName(context.getPackageName());
        }

        public Builder setDataType(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            if (streamName == null) {
                throw new IllegalArgumentException("Must specify a valid stream name");
            }
            mStreamName = streamName;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        /** The data type and the type (raw or derived) must be set. */
        public DataSource build() {
            if (mDataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            if (mType < 0) {
                throw new IllegalStateException("Must set data source type");
            }
            return new DataSource(this);
        }
    }
}
