/*
 * Borrows a native BTLE connection handle and forwards two queries, connection parameters and
 * product type, to static natives keyed by that handle. Release of the native object belongs
 * elsewhere: no destroy exists, the lone factory marks the wrapper as borrowed, and finalize
 * merely logs through Log.assert_ on the owned path.
 */
package com.ralrevio.cruxjni.crux.sensor;

import com.ralrevio.common.log.Log;

public class CruxSensorConnectionBtle {

    private final long  instance;
    private final boolean  instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorConnectionBtle(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorConnectionBtle createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorConnectionBtle(instance, false);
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
     * Returns a raw handle; CruxSensorConnectionParamsBtle can wrap it, and only its owned factory
     * makes finalize destroy the handle.
     */
    public long getConnectionParams() {
        return CruxSensorConnectionBtle.get_connection_params(instance);
    }

    public int getProductType() {
        return CruxSensorConnectionBtle.get_product_type(instance);
    }

    static public native long get_connection_params(long instance);

    static public native int get_product_type(long instance);

}
