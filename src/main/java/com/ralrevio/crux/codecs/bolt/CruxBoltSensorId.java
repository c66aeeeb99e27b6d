/*
 * Holds a chain of integer sensor ids in an int array, and compares, hashes and prints instances
 * by that array's contents. Instances can be built from an array, a single id, a list or a Parcel,
 * and can be written to a Parcel, Bundle or Intent. The Bundle and Intent forms store the array
 * under the caller's key joined to the class tag with a hyphen, and fromBundle and fromIntent read
 * it back from that same key. The parent of a chain is the chain with its last id dropped.
 */
package com.ralrevio.crux.codecs.bolt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;

import java.util.Arrays;
import java.util.List;

/**
 * Identifies a bolt sensor by its chain of sensor ids.
 */
public class CruxBoltSensorId implements Parcelable {

    private static final String TAG = "CruxBoltSensorId";

    public static final Creator<CruxBoltSensorId> CREATOR = new Creator<CruxBoltSensorId>() {

        @Override
        public CruxBoltSensorId createFromParcel(Parcel source) {
            return new CruxBoltSensorId(source);
        }

        @Override
        public CruxBoltSensorId[] newArray(int size) {
            return new CruxBoltSensorId[size];
        }
    };

    private int[] mSensorIds;

    /**
     * Keeps the given array itself rather than a copy, so later changes the caller makes to it
     * show through in equals, hashCode and get.
     */
    public CruxBoltSensorId(int[] sensorIds) {
        mSensorIds = sensorIds;
    }

    public CruxBoltSensorId(int sensorId) {
        mSensorIds = new int[] {sensorId};
    }

    /**
     * Each element is auto-unboxed, so a null element in the list throws NullPointerException.
     */
    public CruxBoltSensorId(List<Integer> sensorIds) {
        int size = sensorIds.size();
        mSensorIds = new int[size];
        for (int i = 0; i < size; i++) {
            mSensorIds[i] = sensorIds.get(i);
        }
    }

    public CruxBoltSensorId(Parcel in) {
        // Reads the single array that writeToParcel wrote, so both sides must keep this one field
        // in the same form.
        mSensorIds = in.createIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(mSensorIds);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires the exact same runtime class, so a subclass instance never equals a base
        // instance, even with equal ids.
        if (o == null || ! this.getClass().equals(o.getClass())) {
            return false;
        }

        CruxBoltSensorId that = (CruxBoltSensorId) o;

        return Arrays.equals(this.mSensorIds, that.mSensorIds);
    }

    public int get(int index) {
        return mSensorIds[index];
    }

    public int getLastId() {
        // An empty chain reads index -1 and throws ArrayIndexOutOfBoundsException.
        return mSensorIds[mSensorIds.length-1];
    }

    /**
     * Gives a value only for a chain of exactly one id: [5] gives 5, while [5, 9] gives null.
     */
    public Integer getRemoteOnlySensorId() {
        if (mSensorIds.length != 1) {
            return null;
        }
        return mSensorIds[0];
    }

    public CruxBoltSensorId getParentSensorId() {
        // A single-id chain has no parent. For [3, 7, 9] the copy keeps the first two entries and
        // yields [3, 7]. An empty chain gets past this check and reaches an array size of -1,
        // which throws NegativeArraySizeException.
        if (mSensorIds.length == 1) {
            return null;
        }
        int[] parentSensorIds = new int[mSensorIds.length - 1];
        System.arraycopy(mSensorIds, 0, parentSensorIds, 0, mSensorIds.length - 1);
        return new CruxBoltSensorId(parentSensorIds);
    }

    public Array<Integer> getSensorIds() {
        Array<Integer> result = new Array<>();
        for (int id : mSensorIds) {
            result.add(id);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mSensorIds);
    }

    public int length() {
        return mSensorIds.length;
    }

    public void populateBundle(Bundle bundle, String key) {
        // With key "front" the array is stored under "front-CruxBoltSensorId", so fromBundle must
        // be passed the same key.
        bundle.putIntArray(key + '-' + TAG, mSensorIds);
    }

    public void populateIntent(Intent intent, String key) {
        intent.putExtra(key + '-' + TAG, mSensorIds);
    }

    @Override
    public String toString() {
        return TAG + " [" + Arrays.toString(mSensorIds) + "]";
    }

    public static CruxBoltSensorId fromBundle(Bundle bundle, String key) {
        // A missing key logs an error and returns null, whereas fromIntent returns null without
        // logging.
        final int[] sensorIds = bundle.getIntArray(key + '-' + TAG);
        if (sensorIds != null) {
            return new CruxBoltSensorId(sensorIds);
        } else {
            Log.e(TAG, "fromBundle not found in Bundle");
            return null;
        }
    }

    public static CruxBoltSensorId fromIntent(Intent intent, String key) {
        final int[] sensorIds = intent.getIntArrayExtra(key + '-' + TAG);
        if (sensorIds != null) {
            return new CruxBoltSensorId(sensorIds);
        } else {
            return null;
        }
    }

}
