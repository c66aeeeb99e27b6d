/*
 * Holds a native decoder handle and offers no Java operations beyond exposing and freeing it. The
 * factories adopt a handle as owned or borrowed, and finalize calls destroy only for owned
 * handles.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmFitMesgDecoder {

    private final long instance;

    private final boolean instance_is_owned;

    /**
     * This raw handle is the only way to use the object, since the class defines no methods that
     * act on it.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxClmFitMesgDecoder(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxClmFitMesgDecoder createWrapperFromOwnedInstance(long instance) {
        return new CruxClmFitMesgDecoder(instance, true);
    }

    public static CruxClmFitMesgDecoder createWrapperFromBorrowedInstance(long instance) {
        return new CruxClmFitMesgDecoder(instance, false);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public static native void destroy(long instance);

}
