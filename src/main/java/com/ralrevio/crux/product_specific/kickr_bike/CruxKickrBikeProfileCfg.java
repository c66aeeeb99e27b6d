/*
 * Lets callers read and edit one profile through its native wrapper. The gears and dimensions are
 * wrapped on first request and cached, so edits accumulate on the same objects. flush, run by the
 * manager's commit, writes those objects back before the native profile is stored.
 */
package com.ralrevio.crux.product_specific.kickr_bike;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensions;

/**
 * A KICKR BIKE profile: id, names, chainrings and cassette, fit dimensions, brake location and
 * shifting type. Works on its own copy of the native profile (cruxjni CruxKickrBikeProfileCfg):
 * the gears and dimensions handed out are live, so changing them changes this profile, and
 * CruxKickrBikeProfileManager.commit stores the profile with its changes.
 */
public class CruxKickrBikeProfileCfg {

    @NonNull
    private final com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg mCfg;

    /**
     * Null until first asked for. Once created it is kept, so every later getGearCfg(true) returns
     * this same object.
     */
    @Nullable
    private CruxBikeGearCfg mGearCfgFront;

    @Nullable
    private CruxBikeGearCfg mGearCfgRear;

    @Nullable
    private CruxKickrBikeDimensions mDimensions;

    CruxKickrBikeProfileCfg(@NonNull com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg cfg) {
        mCfg = cfg;
    }

    @NonNull
    public String getId() {
        final String id = mCfg.getProfileCfgId();
        // A null native id comes back as the empty string, so callers and commit always get a
        // non-null id.
        return id != null ? id : "";
    }

    /**
     * @return the long name
     */
    @Nullable
    public String getName() {
        return getName(true);
    }

    /**
     * @param longName true for the long name, false for the short one
     */
    @Nullable
    public String getName(boolean longName) {
        return longName ? mCfg.cloneNameLong() : mCfg.cloneNameShort();
    }

    public void setName(@Nullable String name, boolean longName) {
        if (longName) {
            mCfg.setNameLong(name);
        } else {
            mCfg.setNameShort(name);
        }
    }

    public int getBrakeLocation() {
        return mCfg.getBrakeLocation();
    }

    /**
     * Passes on the boolean from the native setter; the name setters and setShiftingCfgType report
     * nothing.
     */
    public boolean setBrakeLocation(int brakeLocation) {
        return mCfg.setBrakeLocation(brakeLocation);
    }

    public int getShiftingCfgType() {
        return mCfg.getShiftingCfgType();
    }

    public void setShiftingCfgType(int shiftingCfgType) {
        mCfg.setShiftingCfgType(shiftingCfgType);
    }

    /**
     * @param front true for the chainrings, false for the cassette
     */
    @NonNull
    public synchronized CruxBikeGearCfg getGearCfg(boolean front) {
        // The first call clones the native gears into a CruxBikeGearCfg. Later edits to it stay
        // out of the native profile until flush copies them in.
        if (front) {
            if (mGearCfgFront == null) {
                mGearCfgFront = new CruxBikeGearCfg(mCfg.cloneGearCfgFront());
            }
            return mGearCfgFront;
        }
        if (mGearCfgRear == null) {
            mGearCfgRear = new CruxBikeGearCfg(mCfg.cloneGearCfgRear());
        }
        return mGearCfgRear;
    }

    @NonNull
    public synchronized CruxKickrBikeDimensions getDimensions() {
        if (mDimensions == null) {
            // The wrapper is made from an owned instance, so it holds the cloned dimensions rather
            // than borrowing the profile's own.
            mDimensions = CruxKickrBikeDimensions.createWrapperFromOwnedInstance(mCfg.cloneDimensions());
        }
        return mDimensions;
    }

    /**
     * Writes the gears and dimensions handed out back into the native profile.
     */
    synchronized void flush() {
        // Only parts that were handed out are written. A gear side or dimensions never asked for
        // keep their native values untouched.
        if (mGearCfgFront != null) {
            mCfg.setGearCfgFront(mGearCfgFront.getCObj());
        }
        if (mGearCfgRear != null) {
            mCfg.setGearCfgRear(mGearCfgRear.getCObj());
        }
        if (mDimensions != null) {
            mCfg.setDimensions(mDimensions.getBorrowedInstance());
        }
    }

    /**
     * Borrowed pointer: the native profile stays owned by mCfg, so it is valid only while this
     * object is alive.
     */
    long getCObj() {
        return mCfg.getBorrowedInstance();
    }

    @NonNull
    @Override
    public String toString() {
        return "CruxKickrBikeProfileCfg [" + getId() + " " + getName(true) + "]";
    }
}
