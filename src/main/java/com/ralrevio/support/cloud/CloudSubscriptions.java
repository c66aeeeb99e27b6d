/*
 * Wraps a user's subscription record from the cloud and reduces its status fields to one of five
 * int codes. fetch builds the object in onPreComplete, reuses it in onComplete, and reports both
 * phases through CloudSubscriptionsCallback. The CloudCfgProvider methods are present but support
 * no configuration item.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class CloudSubscriptions extends CloudObject implements CloudCfgProvider {

    private static final String TAG = "CloudSubscriptions";

    public static class SubscriptionType {
        public static final int SUBSCRIPTION_STATUS_NONE = 0;
        public static final int SUBSCRIPTION_STATUS_ACTIVE_TRIALING = 1;
        public static final int SUBSCRIPTION_STATUS_ACTIVE = 2;
        public static final int SUBSCRIPTION_STATUS_ACTIVE_PENDING_CHANGE = 3;
        public static final int SUBSCRIPTION_STATUS_ACTIVE_COMPLIMENTARY = 4;

        @IntDef({
                SUBSCRIPTION_STATUS_NONE,
                SUBSCRIPTION_STATUS_ACTIVE_TRIALING,
                SUBSCRIPTION_STATUS_ACTIVE,
                SUBSCRIPTION_STATUS_ACTIVE_PENDING_CHANGE,
                SUBSCRIPTION_STATUS_ACTIVE_COMPLIMENTARY,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface SubscriptionStatusEnum
        {
        }
    }

    /**
     * Both hooks are empty by default, so a caller overrides only the phase it needs; value is
     * null when the request failed.
     */
    public static class CloudSubscriptionsCallback {
        public void onPreComplete(@NonNull NetResult result, @Nullable CloudSubscriptions value) {
        }

        public void onComplete(@NonNull NetResult result, @Nullable CloudSubscriptions value) {
        }
    }

    private CloudSubscriptions(CloudId cloudId, JSONObject jsonObject) {
        super(cloudId, jsonObject);
    }

    /**
     * This provider declares no configuration items: supportsCfgType is always false, getCfgValue
     * always returns null and setCfgValue always reports no change.
     */
    @Override
    public Object getCfgValue(@NonNull StdCfgType cloudUserCfgType) {
        return null;
    }

    @Override
    public boolean setCfgValue(@NonNull StdCfgType cloudUserCfgType, Object newValue) {
        return false;
    }

    @Override
    public boolean supportsCfgType(@NonNull StdCfgType cloudUserCfgType) {
        return false;
    }

    /**
     * Missing fields read as empty strings, so a record without a status maps to NONE.
     */
    public @SubscriptionType.SubscriptionStatusEnum int getSubscriptionStatus() {
        final String status = getString("status", "");
        final String planType = getString("plan_type", "");
        final String pendingChange = getString("subscription_pending_change", "");

        // "active" with plan_type "complimentary" gives ACTIVE_COMPLIMENTARY, and any other active
        // plan gives ACTIVE. "trialing" with a non-empty subscription_pending_change gives
        // ACTIVE_PENDING_CHANGE, otherwise ACTIVE_TRIALING. The pending change is consulted only
        // for trialing, and the plan type only for active.
        switch (status) {
            case "active":
                if (planType.equals("complimentary")) {
                    return SubscriptionType.SUBSCRIPTION_STATUS_ACTIVE_COMPLIMENTARY;
                }
                else {
                    return SubscriptionType.SUBSCRIPTION_STATUS_ACTIVE;
                }
            case "trialing":
                if (!pendingChange.equals("")) {
                    return SubscriptionType.SUBSCRIPTION_STATUS_ACTIVE_PENDING_CHANGE;
                }
                else {
                    return SubscriptionType.SUBSCRIPTION_STATUS_ACTIVE_TRIALING;
                }
            // Any other status text, empty or unrecognised, maps to NONE.
            case "":
            default:
                return SubscriptionType.SUBSCRIPTION_STATUS_NONE;
        }
    }

    @Override
    public void save(@Nullable final NetResult.NetResultCallback callback) {
        Log.v(TAG, "save");

        final CloudId cloudId = getCloudId();
        // Sends the whole JSON to the subscriptions endpoint with request type 3, the same type
        // fetch uses, and passes the possibly null callback to executeAsync as given.
        final CloudUrl url = CloudServerType.getUserSubscriptionsUrl(cloudId.getUserCloudId(),
                                                                     getCloudServerType());
        final CloudRequest request = new CloudRequest(url,
                                                     3,
                                                     cloudId.getAccessToken(),
                                                     TAG);

        request.set(getJson());
        request.executeAsync(callback);
    }

    public static void fetch(@NonNull CloudId cloudId,
                             @NonNull final CloudSubscriptionsCallback callback) {

        final CloudUrl url = CloudServerType.getUserSubscriptionsUrl(cloudId.getUserCloudId(),
                                                                     cloudId.getCloudServerType());

        // request type 3 is GET
        CloudRequest request = new CloudRequest(url,
                3,
                cloudId.getAccessToken(),
                TAG);

        Log.v(TAG, ">> CloudRequest GET in fetch");
        request.executeAsync(new NetResult.NetResultCallback() {
            // Set only by a successful onPreComplete. onComplete passes it on, so it is null there
            // after a failed request or a response without a JSON object.
            private CloudSubscriptions cloudSubscriptions;

            @Override
            public void onPreComplete(@NonNull NetResult result) {
                final JSONObject jsonObject = result.getJSONObject();
                final boolean success = result.success() && (jsonObject != null);
                Log.ve(TAG, success, "<< CloudRequest GET onPreComplete in fetch", result);
                if (success) {
                    cloudSubscriptions = create(cloudId, jsonObject);
                    callback.onPreComplete(result, cloudSubscriptions);
                }
                else {
                    callback.onPreComplete(result, null);
                }
            }

            @Override
            public void onComplete(@NonNull NetResult result) {
                final JSONObject jsonObject = result.getJSONObject();
                // Here success is used only for the log line; the value forwarded comes from
                // onPreComplete.
                final boolean success = result.success() && (jsonObject != null);
                Log.ve(TAG, success, "<< CloudRequest GET onComplete in fetch", result);
                callback.onComplete(result, cloudSubscriptions);
            }
        });
    }

    private static CloudSubscriptions create(CloudId cloudId, JSONObject jsonObject) {
        return new CloudSubscriptions(cloudId, jsonObject);
    }

    @Override
    public String toString() {
        return "CloudSubscriptions []";
    }
}
