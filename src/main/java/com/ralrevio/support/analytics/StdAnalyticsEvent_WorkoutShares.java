/*
 * Builds a workout share event whose two properties, the share site's name for the given context
 * and the upload result's analytics string, are set once at construction.
 */
package com.ralrevio.support.analytics;

import android.content.Context;

import com.ralrevio.support.share.ShareSite;
import com.ralrevio.support.share.ShareSiteType;

public class StdAnalyticsEvent_WorkoutShares extends StdAnalyticsEvent {

	public StdAnalyticsEvent_WorkoutShares(Context context, ShareSiteType shareSiteType, ShareSite.UploadErrorType upload_error_type) {
		super(0, "WorkoutShares");
		putProperty("ShareSiteType", shareSiteType.getName(context));
		putProperty("UploadResult", upload_error_type.getAnalyticsString());
	}
}
