/*
 * Builds a migration task analytics event recording the task key, the task result converted to
 * text, and a combined key-result value.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.support.migration.StdMigrationManager;

public class StdAnalyticsEvent_StdMigrationManager extends StdAnalyticsEvent {

    public StdAnalyticsEvent_StdMigrationManager(String key, StdMigrationManager.StdMigrationTaskResult result) {
        super(1, "StdMigrationManager");

        final String resultStr = StdMigrationManager.StdMigrationTaskResult.toString(result);

        putProperty("key", key);
        putProperty("result", resultStr);
        putProperty("key-result", key + "-" + result);
    }
}
