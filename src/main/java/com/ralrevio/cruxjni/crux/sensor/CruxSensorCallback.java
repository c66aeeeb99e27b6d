/*
 * Wraps a native callback handle and, unlike the sensor wrapper, can own it: an owned wrapper
 * calls the native destroy when it is finalized, while a borrowed one leaves release to whoever
 * holds the native object.
 */
package com.ralrevio.cruxjni.crux.sensor;

public class CruxSensorCallback {

    private final long  instance;
    private final boolean  instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorCallback(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * The wrapper takes over release, since finalize passes this handle to destroy.
     */
    public static CruxSensorCallback createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorCallback(instance, true);
    }

    public static CruxSensorCallback createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorCallback(instance, false);
    }



    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (instance_is_owned) {
            CruxSensorCallback.destroy(instance);
        }
    }


    static public native void destroy(long instance);

}
