/*
 * Wraps a borrowed native ANT connection handle and exposes its connection parameters and product
 * type through static natives. The class has no native destroy, so finalize only logs an assertion
 * for an owned wrapper; the only factory builds borrowed wrappers, and the native connection must
 * outlive this object.
 */
package com.ralrevio.cruxjni.crux.sensor;

import com.ralrevio.common.log.Log;

public class CruxSensorConnectionAnt {

    private final long  instance;
    private final boolean  instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorConnectionAnt(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorConnectionAnt createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorConnectionAnt(instance, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (instance_is_owned) {
            Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
        }
    }


    /**
     * The parameters come back as a raw handle, not as a CruxSensorConnectionParamsAnt wrapper.
     */
    public long getConnectionParams() {
        return CruxSensorConnectionAnt.get_connection_params(instance);
    }

    public int getProductType() {
        return CruxSensorConnectionAnt.get_product_type(instance);
    }

    static public native long get_connection_params(long instance);

    static public native int get_product_type(long instance);

}
