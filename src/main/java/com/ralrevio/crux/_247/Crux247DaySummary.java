/*
 * Stores one day's float totals in a grid of six activity-type rows by seven data-type columns,
 * addressed directly by the type codes. decode and encode turn the grid into a fixed-length
 * little-endian record and back, and decode returns null for anything it cannot read. Lookups and
 * writes with codes outside the grid give 0 or are ignored instead of throwing.
 */
package com.ralrevio.crux._247;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 24/7 totals of one day: a value per activity type and data type, and how many seconds of
 * the day they cover. Kept as compact bytes (encode/decode) in the day summary table.
 * <p>
 * Encoding (little endian): version byte 1, day code (int32), day seconds (int32), then the
 * values (float32) activity type by activity type, each with its data types in code order.
 */
public class Crux247DaySummary implements I247DaySummary {

    private static final int VERSION = 1;

    private static final int ACTIVITY_TYPE_COUNT = Crux247ActivityType.VALUES.length;

    private static final int DATA_TYPE_COUNT = Crux247DataType.VALUES.length;

    /**
     * Version, day code and day seconds, then one float per cell: 1 + 4 + 4 + 4 * 6 * 7 = 177
     * bytes.
     */
    private static final int ENCODED_LEN = 1 + 4 + 4 + 4 * ACTIVITY_TYPE_COUNT * DATA_TYPE_COUNT;

    private final int mDayCode;

    private int mDaySeconds;

    /**
     * Indexed as [activity type][data type]; it starts at all zeros, so a new summary reads 0
     * everywhere.
     */
    private final float[][] mValues = new float[ACTIVITY_TYPE_COUNT][DATA_TYPE_COUNT];

    public Crux247DaySummary(int dayCode) {
        mDayCode = dayCode;
    }

    /**
     * @return the summary the bytes encode, null if they are not a summary encoding
     */
    @Nullable
    public static Crux247DaySummary decode(@Nullable byte[] data) {
        // Only input of exactly this length is accepted, so a record laid out for other type
        // counts decodes to null.
        if (data == null || data.length != ENCODED_LEN) {
            return null;
        }
        final ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        try {
            if (buffer.get() != VERSION) {
                return null;
            }
            // Fields are read in the order encode writes them: day code, day seconds, then the
            // rows.
            final Crux247DaySummary summary = new Crux247DaySummary(buffer.getInt());
            summary.mDaySeconds = buffer.getInt();
            for (int a = 0; a < ACTIVITY_TYPE_COUNT; a++) {
                for (int d = 0; d < DATA_TYPE_COUNT; d++) {
                    summary.mValues[a][d] = buffer.getFloat();
                }
            }
            return summary;
        } catch (BufferUnderflowException e) {
            return null;
        }
    }

    @NonNull
    public byte[] encode() {
        final ByteBuffer buffer = ByteBuffer.allocate(ENCODED_LEN).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) VERSION);
        buffer.putInt(mDayCode);
        buffer.putInt(mDaySeconds);
        for (int a = 0; a < ACTIVITY_TYPE_COUNT; a++) {
            for (int d = 0; d < DATA_TYPE_COUNT; d++) {
                buffer.putFloat(mValues[a][d]);
            }
        }
        // allocate gives a heap buffer, so array() returns exactly the ENCODED_LEN bytes written.
        return buffer.array();
    }

    @Override
    public int getDayCode() {
        return mDayCode;
    }

    @Override
    public int getDaySeconds() {
        return mDaySeconds;
    }

    public void setDaySeconds(int daySeconds) {
        mDaySeconds = daySeconds;
    }

    @Override
    public float getTotalValue(@Crux247DataType int dataType) {
        // The data type code indexes the column directly; for example, a distance of 5000 for RUN,
        // 20000 for BIKE and 0 elsewhere makes getTotalValue(DISTANCE) return 25000.
        if (!isDataType(dataType)) return 0;
        float total = 0;
        for (int a = 0; a < ACTIVITY_TYPE_COUNT; a++) {
            total += mValues[a][dataType];
        }
        return total;
    }

    /**
     * @return the value, 0 for an unknown activity or data type
     */
    @Override
    public float getValue(@Crux247ActivityType int activityType, @Crux247DataType int dataType) {
        // Out-of-range codes give 0, so the result cannot tell an unknown type from a zero total.
        return isActivityType(activityType) && isDataType(dataType) ? mValues[activityType][dataType] : 0;
    }

    /**
     * Sets a value; unknown activity or data types are ignored.
     */
    public void setValue(@Crux247ActivityType int activityType, @Crux247DataType int dataType, float value) {
        if (isActivityType(activityType) && isDataType(dataType)) {
            mValues[activityType][dataType] = value;
        }
    }

    private static boolean isActivityType(int activityType) {
        return activityType >= 0 && activityType < ACTIVITY_TYPE_COUNT;
    }

    private static boolean isDataType(int dataType) {
        return dataType >= 0 && dataType < DATA_TYPE_COUNT;
    }

    @NonNull
    @Override
    public String toString() {
        return "Crux247DaySummary [dayCode=" + mDayCode + " daySec=" + mDaySeconds + "]";
    }
}
