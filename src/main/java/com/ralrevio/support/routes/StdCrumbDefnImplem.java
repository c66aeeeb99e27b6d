/*
 * Implements StdCrumbDefn over a ReadOnlyArray that is built once from the given list, with the id
 * stored alongside it.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.util.ReadOnlyArray;

import java.util.List;

public class StdCrumbDefnImplem implements StdCrumbDefn {

    private final StdCrumbId stdCrumbId;

    private final ReadOnlyArray<StdCrumb> crumbs;

    public StdCrumbDefnImplem(StdCrumbId stdCrumbId, List<StdCrumb> crumbs) {
        this.stdCrumbId = stdCrumbId;
        this.crumbs = new ReadOnlyArray<>(crumbs);
    }

    @Override
    public int getStdCrumbCount() {
        return crumbs.size();
    }

    @Override
    public StdCrumb getStdCrumb(int index) {
        // Reads through getNonNull rather than a plain lookup.
        return crumbs.getNonNull(index);
    }

    @Override
    public StdCrumbId getStdCrumbId() {
        return stdCrumbId;
    }

    @Override
    public ReadOnlyArray<StdCrumb> getStdCrumbs() {
        // Returns the same ReadOnlyArray instance on every call, built once in the constructor.
        return crumbs;
    }
}
