/*
 * Exposes the connected sensor's firmware versions and whether an upgrade is required, reading
 * them from the FirmwareVersion capability. The constructor registers a listener whose
 * upgrade-required callback tells the parent the upgrade status changed. When the capability is a
 * FirmwareVersionHelper, the constructor also hands it the parent's product type. Getters read the
 * capability on every call, and nothing is cached here.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.FirmwareVersion;
import com.ralrevio.connector.capabilities.SensorComponent;
import com.ralrevio.connector.conn.characteristics.FirmwareVersionHelper;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

import java.util.Map;

public class StdFirmwareVersionProcessor extends StdProcessor {

    private static final String TAG = "StdFirmwareVersionProcessor";

    public interface Parent extends StdProcessor.Parent {

        void onFwuStatusChanged();

        ProductType getProductType();
    }

    private final FirmwareVersion mCap;

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    /**
     * The listener field below is assigned before this body runs, because Java runs field
     * initializers first, so addListener never receives null.
     */
    public StdFirmwareVersionProcessor(Parent parent, FirmwareVersion cap) {
        super(parent);
        mCap = cap;
        mCap.addListener(mFirmwareVersionListener);

        if (cap instanceof FirmwareVersionHelper) {
            ProductType pt = parent.getProductType();
            ((FirmwareVersionHelper) cap).setProductType(pt);
        }
    }

    private final FirmwareVersion.Listener mFirmwareVersionListener = new FirmwareVersion.Listener() {
        @Override
        public void onFirmwareVersion(String firmwareVersion) {
            Log.i(TAG, "<< FirmwareVersion onFirmwareVersion", firmwareVersion);
        }

        @Override
        public void onFirmwareUpgradeRequired(String current,
                                              String recommended) {
            Log.i(TAG, "<< FirmwareVersion onFirmwareUpgradeRequired", current, recommended);
            getParent().onFwuStatusChanged();
        }
    };


    @Override
    public StdValue getValue(CruxDefn defn) {
        return null;
    }

    public String getCurrentVersion() {
        return mCap.getFirmwareVersion();
    }

    /**
     * Returns null when no version has arrived yet, otherwise the capability's string converted by
     * Convert.versionStrToInt.
     */
    public Integer getCurrentVersionInt() {
        final String current = mCap.getFirmwareVersion();
        if (current == null) {
            return null;
        }

        return Convert.versionStrToInt(current);
    }

    /**
     * Returns the version given to use by the sensor.
     *
     * @return The version or null if none received.
     */
    public String getFirmwareVersion() {
        return mCap.getFirmwareVersion();
    }

    /**
     * Returns a map of firmware versions.
     *
     * @return The firmware versions by sensor component.
     */
    public Map<SensorComponent, String> getFirmwareVersions() {
        return mCap.getFirmwareVersions();
    }

    /**
     * Returns *RECOMMENDED* firmware version if an upgrade is REQUIRED, else null
     *
     * @return *RECOMMENDED* firmware version, else null
     */
    public String getRecommendedVersion() {
        if (!mCap.isFirmwareUpgradeRequired()) {
            return null;
        }

        return mCap.getRecommendedFirmwareVersion();
    }

    /**
     * Returns *RECOMMENDED* firmware version
     *
     * @return *RECOMMENDED* firmware version
     */
    public String getRecommendedVersion(boolean onlyIfUpgradeRequired) {
        // With true this equals getRecommendedVersion(); with false it returns the capability's
        // recommendation even when no upgrade is required.
        return onlyIfUpgradeRequired ? getRecommendedVersion() :
                mCap.getRecommendedFirmwareVersion();
    }

    public boolean isFirmwareUpgradeRequired() {
        return mCap.isFirmwareUpgradeRequired();
    }
}
