package com.ralrevio.support.cloud;

import android.support.annotation.NonNull;

import com.ralrevio.common.net.NetRequestJson;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.analytics.StdAnalyticsEvent_CloudRequestCount;
import com.ralrevio.support.analytics.StdAnalyticsEvent_CloudRequestRate;
import com.ralrevio.support.analytics.StdAnalyticsManager;

import java.util.Hashtable;
import java.util.Map;

/**
 * A network request to the Cloud using the given access token.
 */
public final class CloudRequest extends NetRequestJson {

	// Keep track of the number of calls to each endpoint per min
	private static Map<Integer, StdAnalyticsEvent_CloudRequestRate> sCloudRequestsPerMinEvents = new Hashtable<Integer, StdAnalyticsEvent_CloudRequestRate>();

	private final CloudUrl mUrl;
	private final String mAccessToken;

	/**
	 * @param url
	 *            The endpoint url.
	 * @param method
	 *            The request method.
	 * @param accessToken
	 *            The access token to perform the request.
	 * @param tag
	 *            A tag passed on to the request.
	 */
	public CloudRequest(@NonNull CloudUrl url, int method, @NonNull String accessToken, @NonNull String tag) {
		super(method, url.getUrlStr(), tag);

		mUrl = url;
		mAccessToken = accessToken;
	}

	@Override
	@NonNull
	public NetResult executeSync() {
		NetResult netResult = super.executeSync();

		// Track the Cloud request
		int cloudEndpointType = mUrl.getCloudEndpointType();
		StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_CloudRequestCount(cloudEndpointType, this.getMethod(),
				netResult));

		// One rate event per endpoint type, created on first use and incremented per request until
		// the next trackRequestsPerMinEvent call clears the map.
		StdAnalyticsEvent_CloudRequestRate perMinEvent = sCloudRequestsPerMinEvents.get(cloudEndpointType);
		if (perMinEvent == null) {
			perMinEvent = new StdAnalyticsEvent_CloudRequestRate(cloudEndpointType);
			sCloudRequestsPerMinEvents.put(cloudEndpointType, perMinEvent);
		}
		perMinEvent.increment();

		return netResult;
	}

	@Override
	protected String[] getRequestProperties() {
		return CloudId.getRequestProperties(mAccessToken);
	}

	/**
	 * Emits each endpoint's accumulated count stamped with the given app age, then clears. Each
	 * event therefore covers only requests since the previous call.
	 */
	public static void trackRequestsPerMinEvent(long secondsSinceAppStart) {
		for (StdAnalyticsEvent_CloudRequestRate cloudEvent : sCloudRequestsPerMinEvents.values()) {
			cloudEvent.setSecondsSinceAppStart(secondsSinceAppStart);
			StdAnalyticsManager.trackEvent(cloudEvent);
		}

		sCloudRequestsPerMinEvents.clear();
	}
}
