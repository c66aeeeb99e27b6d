/*
 * Immutable pair of an integer result type and the route it produced, returned by the route tasks;
 * the route is null on failure.
 */
package com.ralrevio.support.routes;

import com.ralrevio.crux.route.CruxRouteResultType;
import com.ralrevio.support.routes.model.RouteImplem;

public class StdRouteTaskResult {

    /**
     * Shared instance with result type 1 and no route.
     */
    public static final StdRouteTaskResult ROUTE_NOT_FOUND = new StdRouteTaskResult(1, null);


    private final int mResultType;
    private final RouteImplem mRouteImplem;

    public StdRouteTaskResult(int resultType, RouteImplem routeImplem) {
        mResultType = resultType;
        mRouteImplem = routeImplem;
    }

    public RouteImplem getRoute() {
        return mRouteImplem;
    }

    public int getResultType() {
        return mResultType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StdRouteTaskResult [");

        // The result type is printed through CruxRouteResultType.toString, followed by the route's
        // own text or null.
        sb.append(CruxRouteResultType.toString(mResultType));
        sb.append(" ");
        sb.append(mRouteImplem);

        sb.append("]");

        return sb.toString();
    }

}
