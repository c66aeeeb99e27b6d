package com.ralrevio.crux.calibration;

import com.ralrevio.crux.CruxObject;

/**
 * Binding for CruxCalibrationRun.
 */

public class CruxCalibrationRun extends CruxObject {

    private static final String TAG = "CruxCalibrationRun";

    //
    // CruxObject
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Destroys the native object.
     */
    @Override
    protected void onDestroyCppObj(long objAddr) {
        // Without the native library the destroy call cannot be made, so nothing is freed here.
        if (!checkLoadCrux()) {
            return;
        }
        destroy_c_obj(getCObj());
    }

    //
    // PUBLIC API
    //

    public CruxCalibrationRun(long objAddr) {
        // Wraps an existing native address. If the library fails to load, no object is attached.
        if (!checkLoadCrux()) {
            return;
        }
        initCppObj(objAddr);
    }

    /**
     * @return the encoded calibration run, or an empty array if encoding is not possible.
     */
    public byte[] encode() {
        if (!checkLoadCrux()) {
            return new byte[0];
        }

        final byte[] result = encode(getCObj());
        // A null from native becomes an empty array, so callers never receive null.
        if (result == null) {
            return new byte[0];
        }
        return result;
    }

    ////////////// PRIVATE ///////////

    /**
     * @return the address of the native object.
     */
    long getCObj() {
        return mCppObj;
    }

    private static native byte[] encode(long obj);

    private static native void destroy_c_obj(long obj);

}
