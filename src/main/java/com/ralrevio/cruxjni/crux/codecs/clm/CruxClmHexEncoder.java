/*
 * Holds a native hex encoder handle with only lifecycle support. The factories adopt a handle as
 * owned or borrowed, getBorrowedInstance reads it back, and finalize destroys it if owned.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmHexEncoder {

    private final long instance;

    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxClmHexEncoder(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxClmHexEncoder createWrapperFromOwnedInstance(long instance) {
        return new CruxClmHexEncoder(instance, true);
    }

    public static CruxClmHexEncoder createWrapperFromBorrowedInstance(long instance) {
        return new CruxClmHexEncoder(instance, false);
    }

    /**
     * super.finalize runs first and then destroy, and for a borrowed wrapper finalize makes no
     * native call.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public static native void destroy(long instance);

}
