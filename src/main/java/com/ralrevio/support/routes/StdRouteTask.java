/*
 * Base for route tasks that run in the background and always hand a non-null StdRouteTaskResult to
 * onComplete(StdRouteTaskResult).
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.android.AsyncTask;

public abstract class StdRouteTask extends AsyncTask<Void, Void, StdRouteTaskResult> {

    public StdRouteTask(String name, String TAG) {
        super(name, TAG);
    }

    /**
     * Returns this so that creating and starting a task can be chained.
     */
    public StdRouteTask start() {
        super.start();
        return this;
    }

    @Override
    protected final void onComplete(StdRouteTaskResult result, boolean cancelled) {
        if (result == null) {
            // A null result becomes type 6 when cancelled and 7 otherwise, with no route.
            int type = cancelled ? 6 : 7;
            result = new StdRouteTaskResult(type, null);
        }
        onComplete(result);
    }

    protected void onComplete(StdRouteTaskResult result) {

    }

}
