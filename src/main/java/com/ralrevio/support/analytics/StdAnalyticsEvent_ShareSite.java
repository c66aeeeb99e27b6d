/*
 * Builds a ShareSite analytics event recording the site name and the action, plus the action again
 * under a site-specific key of the form <site>-Action.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.support.share.ShareSiteType;

public class StdAnalyticsEvent_ShareSite extends StdAnalyticsEvent {

    public StdAnalyticsEvent_ShareSite(ShareSiteType shareSiteType, String action) {
        super(1, "ShareSite");

        final String siteStr = ShareSiteType.toString(shareSiteType);

        putProperty("ShareSite", siteStr);
        putProperty("Action", action);

        putProperty(siteStr + "-" + "Action", action);
    }
}
