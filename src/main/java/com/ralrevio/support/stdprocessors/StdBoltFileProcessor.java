/*
 * Exposes a BoltFile capability through the processor tree. Its methods pass listener registration
 * and file or folder transfer requests straight to the capability, with logging under a per-sensor
 * tag.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.connector.capabilities.bolt.BoltFileTransfer;
import com.ralrevio.connector.capabilities.bolt.BoltFolderTransfer;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdBoltFileProcessor extends StdProcessor {
    
    private final BoltFile mCap;
    /**
     * The tag is per instance rather than static, so logs from several file processors can be told
     * apart.
     */
    private final String TAG;
    
    public StdBoltFileProcessor(Parent parent, BoltFile cap) {
        super(parent);

        mCap = cap;
        // Built from the sensor id, so sensor 3 logs as "StdBoltFileProcessor-3".
        TAG = "StdBoltFileProcessor-" + getSensorId();
    }
    
    public void addListener(BoltFile.Listener listener) {
        mCap.addListener(listener);
    }

    public BoltFile getCap() {
        return mCap;
    }

    public void registerFileTransfer(String fileId, int maxSize, BoltFileTransfer listener) {
        Log.i(TAG, "registerFileTransfer", listener);
        mCap.registerFileTransfer(fileId, maxSize, listener);
    }

    public boolean registerFolderTransfer(String fileId, int maxSize, BoltFolderTransfer listener) {
        // Returns the capability's answer on whether the folder transfer was registered; file
        // transfers report nothing back.
        final boolean wasRegisterd = mCap.registerFolderTransfer(fileId, maxSize, listener);
        return wasRegisterd;
    }
    
    public void removeListener(BoltFile.Listener listener) {
        mCap.removeListener(listener);
    }
    
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // File transfer produces no workout values.
        return null;
    }

}
