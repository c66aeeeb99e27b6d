/*
 * Follows the same borrowed-wrapper pattern for a generic connection: a native handle kept as a
 * long, two getters that hand it to static natives, and a finalize that cannot free anything
 * because no native destroy is offered.
 */
package com.ralrevio.cruxjni.crux.sensor;

import com.ralrevio.common.log.Log;

public class CruxSensorConnectionGeneric {

    private final long  instance;
    private final boolean  instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorConnectionGeneric(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorConnectionGeneric createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorConnectionGeneric(instance, false);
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
     * The long result is a native params handle; the CruxSensorConnectionParamsGeneric factories
     * turn it into a wrapper, and only the owned ones make finalize destroy it.
     */
    public long getConnectionParams() {
        return CruxSensorConnectionGeneric.get_connection_params(instance);
    }

    public int getProductType() {
        return CruxSensorConnectionGeneric.get_product_type(instance);
    }

    static public native long get_connection_params(long instance);

    static public native int get_product_type(long instance);

}
