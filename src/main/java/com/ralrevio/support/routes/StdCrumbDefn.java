/*
 * Read access to an identified sequence of crumbs, either by count and index or as one array.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.util.ReadOnlyArray;

public interface StdCrumbDefn {

    int getStdCrumbCount();

    StdCrumb getStdCrumb(int index);

    StdCrumbId getStdCrumbId();

    ReadOnlyArray<StdCrumb> getStdCrumbs();

}
