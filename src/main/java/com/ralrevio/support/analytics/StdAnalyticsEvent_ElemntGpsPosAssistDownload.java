/*
 * Builds a GPS-assist download analytics event in one of three forms, all under one event name.
 * The first records a download result by assist type and app state, the second a file validation
 * result by assist type, and the third the age of the assist data at startup, bucketed into
 * ranges.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.crux.product_specific.bolt.CruxBoltGpsPosAssistType;

import java.util.concurrent.TimeUnit;

public class StdAnalyticsEvent_ElemntGpsPosAssistDownload extends StdAnalyticsEvent {

    private static final String EVENT_NAME = "ElemntGpsPosAssistDownload";

    public StdAnalyticsEvent_ElemntGpsPosAssistDownload(int assistType, String result, boolean foreground) {
        super(1, EVENT_NAME);

        putProperty("Result", result);
        putProperty("Result-" + CruxBoltGpsPosAssistType.toString(assistType), result);

        // Only the plain Result key gets the state prefix; the assist-type key here has none.
        final String state = foreground ? "Foreground" : "Background";
        putProperty(state + "-" + "Result", result);
    }

    public StdAnalyticsEvent_ElemntGpsPosAssistDownload(int assistType, String result) {
        super(1, EVENT_NAME);

        putProperty("FileValidationResult-" + CruxBoltGpsPosAssistType.toString(assistType), result);

    }

    public StdAnalyticsEvent_ElemntGpsPosAssistDownload(double hours) {
        super(1, EVENT_NAME);
        putProperty("EpoAgeAtStartup", getDurationStr(hours));
    }

    /**
     * Buckets an age given in hours; every bound after the first is inclusive, so 24 to 72 hours
     * is 1-3Days and 100 hours falls in 4-7Days. Anything above 8760 hours (365 days) is 1+years.
     */
    private static String getDurationStr(double hours) {
        if (hours < 24)
            return "Up to date";

        if (hours <= TimeUnit.DAYS.toHours(3))
            return "1-3Days";

        if (hours <= TimeUnit.DAYS.toHours(7))
            return "4-7Days";

        if (hours <= TimeUnit.DAYS.toHours(28))
            return "8-28Days";

        if (hours <= TimeUnit.DAYS.toHours(91))
            return "1-3Months";

        if (hours <= TimeUnit.DAYS.toHours(365))
            return "4-12Months";

        return "1+years";
    }
}
