/*
 * Records a download outcome as an APP_CENTER event. The device type string goes under "ELEMNT",
 * and the result is stored three times: plainly, keyed by device type, and keyed by foreground or
 * background run.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.crux.product_specific.bolt.CruxBoltType;

public class StdAnalyticsEvent_ElemntFwuDownload extends StdAnalyticsEvent {

    public StdAnalyticsEvent_ElemntFwuDownload(int boltType, String result, boolean foreground) {
        super(StdAnalyticsEventType.APP_CENTER, "ElemntFwuDownload");
        String boltStr = CruxBoltType.toString(boltType);
        putProperty("ELEMNT", boltStr);
        putProperty("Result", result);
        putProperty("Result-" + boltStr, result);
        putProperty((foreground ? "Foreground" : "Background") + "-" + "Result", result);
    }
}
