/*
 * Wraps a ConfirmConnection capability so callers can read its confirmation state through the
 * processor set; it sources no workout values.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdConfirmConnectionProcessor extends StdProcessor {
    private static final String TAG = "StdConfirmConnectionProcessor";
    private static final Logger L = new Logger(TAG);

    private final ConfirmConnection mCap;

    public StdConfirmConnectionProcessor(StdProcessor.Parent parent, ConfirmConnection cap) {
        super(parent);
        mCap = cap;
    }

    public ConfirmConnection.State getState() {
        return mCap.getState();
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // Returns NotSourced for every definition, since only the confirmation state is exposed.
        return StdValue.NotSourced(cruxDefn);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}
