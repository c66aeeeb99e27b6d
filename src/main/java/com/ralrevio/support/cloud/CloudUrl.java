/*
 * An immutable value returned by CloudServerType's URL getters and handed to CloudRequest, so that
 * a request knows both its target and its endpoint code.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;

/**
 * A cloud endpoint URL together with its CloudEndpointType, which names the endpoint in the
 * request analytics.
 */
public final class CloudUrl {

    private final int mCloudEndpointType;

    @NonNull
    private final String mUrlStr;

    public CloudUrl(int cloudEndpointType, @NonNull String urlStr) {
        mCloudEndpointType = cloudEndpointType;
        mUrlStr = urlStr;
    }

    public int getCloudEndpointType() {
        return mCloudEndpointType;
    }

    @NonNull
    public String getUrlStr() {
        return mUrlStr;
    }

    @NonNull
    @Override
    public String toString() {
        // CloudEndpointType.toString turns the code into a readable name for logs.
        return "CloudUrl [" + CloudEndpointType.toString(mCloudEndpointType) + " " + mUrlStr + "]";
    }
}
