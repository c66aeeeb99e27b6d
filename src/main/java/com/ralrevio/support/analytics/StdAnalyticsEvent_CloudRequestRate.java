/*
 * Counts cloud requests for one endpoint and, when tracked, reports them as a bucketed hourly
 * rate. Callers bump the counter with increment and keep setSecondsSinceAppStart current.
 * onPreTrack then derives the rate from both values.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.support.cloud.CloudEndpointType;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class StdAnalyticsEvent_CloudRequestRate extends StdAnalyticsEvent {

    public StdAnalyticsEvent_CloudRequestRate(int cloudEndpointType) {
        super(StdAnalyticsEventType.APP_CENTER, "CloudRequests" + "-" + CloudEndpointType.toString(cloudEndpointType));
    }

    //-----------------------------------------------------------------------------------------
    // Tracking
    //-----------------------------------------------------------------------------------------

    private static final long[] REQ_PER_HR_BOUNDARIES = {0, 1,2, 5,10, 25, 50, 100, 250, 500, 1000};

    private final AtomicInteger mRequestCount = new AtomicInteger();
    private final AtomicLong mSecondsSinceAppStart = new AtomicLong(0);

    public void increment() {
        mRequestCount.incrementAndGet();
    }

    @Override
    public boolean onPreTrack() {
        double secondsSinceAppStart = mSecondsSinceAppStart.get();
        // Under 1800 seconds the event is vetoed, so short sessions report nothing.
        if (secondsSinceAppStart < TimeUnit.MINUTES.toSeconds(30)) return false; // ignore the first 30 mins

        // The seconds value is a double, so the division is not truncated. For example, 120
        // requests over 7200 seconds is 60 per hour, which lands in the "50-100" bucket.
        double requestsPerHour = mRequestCount.get() / (secondsSinceAppStart / 3600);
        String requestsPerHourStr = getBucketedNum(requestsPerHour, REQ_PER_HR_BOUNDARIES);
        putProperty("requestsPerHr", requestsPerHourStr);

        return true;
    }

    public void setSecondsSinceAppStart(long secondsSinceAppStart) {
        mSecondsSinceAppStart.set(secondsSinceAppStart);
    }
}
