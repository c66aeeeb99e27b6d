/*
 * Builds an APP_CENTER event whose name carries the endpoint type. Its single property is keyed by
 * the request method's name and holds the result type's name.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.cloud.CloudEndpointType;

public class StdAnalyticsEvent_CloudRequestCount extends StdAnalyticsEvent {

    public StdAnalyticsEvent_CloudRequestCount(int cloudEndpointType, int netRequestMethod, NetResult netResult) {
        super(StdAnalyticsEventType.APP_CENTER, "CloudRequests" + "-" + CloudEndpointType.toString(cloudEndpointType));
        putProperty(NetRequest.NetRequestMethod.toString(netRequestMethod), NetResult.NetResultType.toString(netResult.getResultType()));
    }

}
