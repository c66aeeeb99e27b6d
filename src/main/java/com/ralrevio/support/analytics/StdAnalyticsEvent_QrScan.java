/*
 * Builds a QR scan analytics event in one of two forms. The first records whether a scanned code
 * was valid: overall, by Onboarding or BCScan flow, and by flow plus product type. The second
 * records whether the connection succeeded, overall and by flow.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_QrScan extends StdAnalyticsEvent {

    public StdAnalyticsEvent_QrScan(boolean result, boolean onboarding, String productTypeStr) {
        super(1, "QrScan");
        final String type = onboarding ? "Onboarding" : "BCScan";
        putProperty("QR-Scan-Valid", result);
        putProperty("QR-Scan-" + type + "-Valid", result);
        putProperty("QR-Scan-" + type + "-" + productTypeStr + "-Valid", result);
    }

    public StdAnalyticsEvent_QrScan(boolean result, boolean onboarding) {
        super(1, "QrScan");
        final String type = onboarding ? "Onboarding" : "BCScan";
        putProperty("QR-Connection-Success", result);
        putProperty("QR-Connection-" + type + "-Success", result);
    }
}
