/*
 * Wraps a connection-parameter set as a bolt sensor. The constructor derives the bolt id from the
 * connection name, splits the CruxBoltType lookup into a type and a hardware version, builds the
 * per-instance log tag from the id, and records the type in StdCfgManager under that id.
 */
package com.ralrevio.support.stdsensors;

import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.crux.product_specific.bolt.CruxBoltType;
import com.ralrevio.support.database.StdCfgManager;

public class StdBoltSensor extends StdSensor {

    protected final String TAG;

    public String TAG() {
        return TAG;
    }

    private final String mFullBtleName;

    private final String mBoltId;

    private final int mCruxBoltType;

    private final int mHwVersion;

    @Override
    public String getAppToken() {
        return mBoltId;
    }

    public StdBoltSensor(int id, ConnectionParamsSet cps, Parent parent) {
        super(id, cps, parent);
        mFullBtleName = cps.getName();
        // For example, the name "BOLT 1A2B3C" gives the id "BOLT 1A2B", which is also returned as
        // the app token and embedded in TAG.
        mBoltId = StdBoltUtils.getBoltIdFromFullBtleName(mFullBtleName);

        final PairNonNull<Integer, Integer> pair = CruxBoltType.getCruxBoltTypeFromConnectionParamsSet(cps);
        mCruxBoltType = pair.first;
        mHwVersion = pair.second;

        TAG = "StdBoltSensor-" + mBoltId;

        StdCfgManager.get().setCruxBoltType(mBoltId, mCruxBoltType);
    }

    public String getBoltId() {
        return mBoltId;
    }

    /**
     * @return CruxBoltType.*
     */
    public int getCruxBoltType() {
        return mCruxBoltType;
    }

    public int getHwVersion() {
        // Watch types read the device-info hardware revision at call time and return 0 when it is
        // absent or does not convert; other types return the value fixed at construction.
        if (CruxBoltType.isWatch(mCruxBoltType)) {
            String hwVersion = getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);
            Integer hwVersionInt = hwVersion != null ? Convert.toInt(hwVersion) : null;
            return hwVersionInt != null ? hwVersionInt : 0;
        } else {
            return mHwVersion;
        }
    }

    public String getFullBtleName() {
        return mFullBtleName;
    }

    @Override
    public String toString() {
        return TAG() + " [" + getSensorId() + " " + getConnectionParamsSet() + "]";
    }

}
