package com.ralrevio.support.segments;

import android.content.Context;

/**
 * Interface for all StdSegment data providers.
 * <p>
 * Segment data providers must implement this interface.
 * </p>
 */

public interface StdSegmentProvider {

    /**
     * @return The StdSegmentProviderType of this provider.
     */
    StdSegmentProviderType getStdSegmentProviderType();

    /**
     * @return true if this provider requires network access in order to achieve its objectives.<br>
     */
    boolean requiresNetwork();

    /**
     * @return true if the user has authenticated with this provider.<br>
     */
    boolean isAuthenticated();

    /**
     * @return true if the user is allowed to use this provider.<br>
     */
    boolean isAllowed();

    /**
     * Sync with the underlying provider.
     *
     * @return true if any updates were sourced.
     */
    boolean sync(Context context);

    /**
     * Deletes all data sourced from the underlying provider.
     *
     * @return the number segments deleted.
     */
    int deleteAllLocal(Context context);
}
