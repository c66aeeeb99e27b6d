/*
 * Wraps a native received ANT message handle and copies its payload into a boxed Byte[] for the
 * interface. The constructor stores the handle via initCppObj, getData reads it through
 * get_byte_data, and onDestroyCppObj releases it with crux_free.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;

public class CruxFitAntRxMesg extends CruxObject implements ICruxFitAntRxMesg {
    private static final String TAG = "CruxFitAntRxMesg";

    public CruxFitAntRxMesg(long cppObj) {
        initCppObj(cppObj);
    }

    private native byte[] get_byte_data(long nativeObj);

    @Nullable
    @Override
    public Byte[] getData() {
        // Copied element by element because a byte[] cannot be cast to Byte[]; a null native array
        // yields null, while an empty one yields an empty Byte[].
        byte[] data = get_byte_data(mCppObj);
        if (data != null) {
            Byte[] wrappedData = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                wrappedData[i] = data[i];
            }
            return wrappedData;
        } else {
            return null;
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    @Nullable
    @Override
    public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
        // Always null, so callers of this type never receive developer fields.
        return null;
    }
}
