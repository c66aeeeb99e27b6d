/*
 * Identifies a segment by provider type plus the provider's own id, with equality and hashing over
 * both parts. The pair travels in Intent extras through populateIntent and fromIntent, as the
 * commit broadcast does. It can also be flattened into a single FIT id string of the form key-id
 * and parsed back with fromFitId.
 */
package com.ralrevio.support.segments;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger;

public class StdSegmentId {

    private static final Logger L = new Logger("StdSegmentId");

    private final StdSegmentProviderType providerType;

    private final String providerId;

    public StdSegmentId(@NonNull StdSegmentProviderType providerType, @NonNull String providerId) {
        this.providerType = providerType;
        this.providerId = providerId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StdSegmentId that = (StdSegmentId) o;

        if (providerType != that.providerType) return false;
        // providerId is compared with equals, relying on the constructor's non-null contract;
        // hashCode combines the same two fields, so equal ids hash alike.
        if (!providerId.equals(that.providerId)) return false;

        return true;
    }

    @NonNull
    public String getProviderId() {
        return providerId;
    }

    @NonNull
    public StdSegmentProviderType getProviderType() {
        return providerType;
    }

    @Override
    public int hashCode() {
        int result = providerType.hashCode();
        result = 31 * result + providerId.hashCode();
        return result;
    }

    private static final String STD_SEGMENT_ID_PROVIDER_TYPE = "StdSegmentId.providerType";

    private static final String STD_SEGMENT_ID_PROVIDER_ID = "StdSegmentId.providerId";

    public void populateIntent(@NonNull Intent intent) {
        intent.putExtra(STD_SEGMENT_ID_PROVIDER_TYPE, providerType);
        intent.putExtra(STD_SEGMENT_ID_PROVIDER_ID, providerId);
    }

    public static StdSegmentId fromIntent(@NonNull Intent intent) {
        StdSegmentProviderType providerType = (StdSegmentProviderType) intent.getSerializableExtra(STD_SEGMENT_ID_PROVIDER_TYPE);
        String providerId = intent.getStringExtra(STD_SEGMENT_ID_PROVIDER_ID);

        // If either extra is missing, for example in an intent not built by populateIntent, the
        // result is null instead of an id.
        if ((providerType == null) || (providerId == null)) {
            return null;
        } else {
            return new StdSegmentId(providerType, providerId);
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // FIT Id
    // ----------------------------------------------------------------------------------------------------------------

    public String getFitId() {
        return providerType.getKey() + "-" + providerId;
    }

    public static StdSegmentId fromFitId(@NonNull String fitId) {
        // Splitting on "-" must give exactly two pieces: "K-123" parses, but a provider id
        // containing a dash, as in "K-12-3", gives three pieces and returns null, so such ids do
        // not round-trip through getFitId. "K-" leaves one piece, because split drops trailing
        // empty strings.
        String[] parts = fitId.split("-");

        if (parts.length == 2) {
            String providerTypeKey = parts[0];
            String providerId = parts[1];

            StdSegmentProviderType providerType = StdSegmentProviderType.fromKey(providerTypeKey);
            if (providerType == null) {
                // An unknown key is logged and yields null rather than falling back to a default
                // provider.
                L.e("fromFitId invalid providerTypeKey", providerTypeKey);
                return null;
            }
            return new StdSegmentId(providerType, providerId);
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "StdSegmentId [ " + getFitId() + " ]";
    }

}
