/*
 * Wraps native generic connection parameters made from a mode, a product type and a sampling
 * period in milliseconds. createWrapper and createWrapperFromOwnedInstance produce owned wrappers
 * that destroy the native object on finalize; borrowed wrappers never release it. The getters
 * return the three stored fields through static natives.
 */
package com.ralrevio.cruxjni.crux.sensor;

public class CruxSensorConnectionParamsGeneric {

    private final long  instance;
    private final boolean  instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorConnectionParamsGeneric(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorConnectionParamsGeneric createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorConnectionParamsGeneric(instance, true);
    }

    public static CruxSensorConnectionParamsGeneric createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorConnectionParamsGeneric(instance, false);
    }

    /**
     * sampling_period_ms is a long in milliseconds, for example 1000 for one second; its range is
     * not checked on the Java side.
     */
    public static CruxSensorConnectionParamsGeneric createWrapper(int mode, int product_type, long sampling_period_ms) {
        long instance = CruxSensorConnectionParamsGeneric.create(mode, product_type, sampling_period_ms);
        return new CruxSensorConnectionParamsGeneric(instance, true);
    }



    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (instance_is_owned) {
            CruxSensorConnectionParamsGeneric.destroy(instance);
        }
    }


    /**
     * Returns the copy as a raw handle, which stays alive until something passes it to destroy,
     * such as an owned wrapper's finalize.
     */
    public long clone_() {
        return CruxSensorConnectionParamsGeneric.clone(instance);
    }

    public int getMode() {
        return CruxSensorConnectionParamsGeneric.get_mode(instance);
    }

    public int getProductType() {
        return CruxSensorConnectionParamsGeneric.get_product_type(instance);
    }

    public long getSamplingPeriodMs() {
        return CruxSensorConnectionParamsGeneric.get_sampling_period_ms(instance);
    }


    static public native long clone(long instance);

    static public native long create(int mode, int product_type, long sampling_period_ms);

    static public native void destroy(long instance);

    static public native int get_mode(long instance);

    static public native int get_product_type(long instance);

    static public native long get_sampling_period_ms(long instance);

    static public native boolean matches(long params, long other);

}
