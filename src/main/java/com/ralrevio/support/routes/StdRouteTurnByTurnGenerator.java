package com.ralrevio.support.routes;

import com.ralrevio.support.routes.model.RouteImplem;

/**
 * The interface used to generate/update route turn-by-turn routes.
 */

public interface StdRouteTurnByTurnGenerator {

    /**
     * Called when a build task is cancelled, possibly while generation is still running.
     */
    public void cancel();

    /**
     * Called to potentially generate/update the turn-by-turn of the specified RouteImplem.
     *
     * @return a RouteImplem with turn-by-turn, or null if generation failed.
     */
    public RouteImplem checkGenerateRouteWithTurnByTurn(RouteImplem routeImplem);

}
