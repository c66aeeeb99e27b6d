/*
 * Describes a route-import outcome as an APP_CENTER event named "BCRouteImport", with the result
 * stored under "Result" and the file extension under "ImportFileExtension".
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_BCRouteImport extends StdAnalyticsEvent {
 
    public StdAnalyticsEvent_BCRouteImport() {
        super(StdAnalyticsEventType.APP_CENTER, "BCRouteImport");
    }

    public StdAnalyticsEvent_BCRouteImport(String result) {
        super(StdAnalyticsEventType.APP_CENTER, "BCRouteImport");
        putProperty("Result", result);
    }

    public void setFileType(String fileExt) {
        putProperty("ImportFileExtension", fileExt);
    }
}
