/*
 * Builds a segment analytics event keyed by segment index. It records the result and a
 * completion-percentage bucket, and adds a key joining index and result that holds the bucket.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_Segments extends StdAnalyticsEvent {

    public StdAnalyticsEvent_Segments(int complete, String result, int index) {
        super(1, "Segments");

        final String key = "SegmentOnRouteResult-" + index;
        putProperty(key, result);
        final String percentStr = getPercentStr(complete);
        // The same key as the line above is passed again, this time with the percentage bucket.
        putProperty(key, percentStr);
        // The result is appended with no separator, so index 2 and result X give the key
        // SegmentOnRouteResult-2X.
        putProperty(key + result, percentStr);

    }

    /**
     * Uses the same lower-bound buckets as the LiveTrack publisher, except that 100 or more is
     * COMPLETE; 87, for example, is 80-90%.
     */
    public static String getPercentStr(int percent) {
        if (percent >= 100)
            return "COMPLETE";

        if (percent >= 95)
            return "95-100%";

        if (percent >= 90)
            return "90-95%";

        if (percent >= 80)
            return "80-90%";

        if (percent >= 70)
            return "70-80%";

        if (percent >= 60)
            return "60-70%";

        if (percent >= 50)
            return "50-60%";

        if (percent >= 40)
            return "40-50%";

        if (percent >= 30)
            return "30-40%";

        if (percent >= 20)
            return "20-30%";

        if (percent >= 10)
            return "10-20%";

        return "0-10%";
    }
}
