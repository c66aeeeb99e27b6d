package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This files contains functions for GPS Position Assist SM.
 */
public class CruxBoltGpsPosAssistSm {
    /**
     * Native state machine handle. This class never creates one, so every wrapper comes from a
     * handle passed to a createWrapper method.
     */
    private final long instance;

    private final boolean instance_is_owned;

    /**
     * WARNING - if used in a unsafe manner (eg use instance outside of lifetime of this object) then it will eventually cause a crash
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxBoltGpsPosAssistSm(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * @param instance The underlying native object which this object will wrap. When this wrapper object has no live references it
     * will destroy the wrapped object.
     * @return an (owning) instance of this object which wraps instance.
     */
    public static CruxBoltGpsPosAssistSm createWrapperFromOwnedInstance(long instance) {
        final CruxBoltGpsPosAssistSm wrapper = new CruxBoltGpsPosAssistSm(instance, true);
        return wrapper;
    }

    /**
     * @param instance The underlying native object which this object will wrap. When this wrapper finalize is called the wrapped object will NOT be destroyed.
     * @return an (non-owning) instance of this object which wraps instance.
     */
    public static CruxBoltGpsPosAssistSm createWrapperFromBorrowedInstance(long instance) {
        final CruxBoltGpsPosAssistSm wrapper = new CruxBoltGpsPosAssistSm(instance, false);
        return wrapper;
    }

    /**
     * Only an owning wrapper calls destroy. A borrowed one leaves the handle to whoever owns it,
     * so destroy is never run twice from here.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            destroy(this.instance);
        }
    }

    /**
     * GPS Position Assist SM type
     */
    public static class CruxBoltGpsPosAssistSmType {
        /**
         * These ints go to get_filename unchanged. Each is its own code: SONY_PA_3_14_DAY is 4,
         * not derived from the 3 day and 14 day values.
         */
        public static final int MEDIATEK_EPO = 0;
        public static final int SONY_PA_7_DAY = 1;
        public static final int SONY_PA_3_DAY = 2;
        public static final int SONY_PA_14_DAY = 3;
        public static final int SONY_PA_3_14_DAY = 4;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef(
            value = {
                CruxBoltGpsPosAssistSmType.MEDIATEK_EPO,
                CruxBoltGpsPosAssistSmType.SONY_PA_7_DAY,
                CruxBoltGpsPosAssistSmType.SONY_PA_3_DAY,
                CruxBoltGpsPosAssistSmType.SONY_PA_14_DAY,
                CruxBoltGpsPosAssistSmType.SONY_PA_3_14_DAY
            }
        )
        public @interface CruxBoltGpsPosAssistSmTypeEnum {}
    }

    /**
     * Get file name for a given type.
     *
     * @param type GPS Position Assist SM type
     * @return name of file.
     */
    public static native String get_filename(
        @CruxBoltGpsPosAssistSmType.CruxBoltGpsPosAssistSmTypeEnum
        int type
    );

    /**
     * Get state of state machine.
     *
     * @return State
     */
    public int getState() {
        // Returns the state as a bare int; no constants for its values are defined here.
        return get_state(this.instance);
    }

    /**
     * Input state machine event.
     */
    public boolean handleEvent(
        long ev,
        int relative_offset,
        long buffer
    ) {
        // ev and buffer are native addresses passed as long. All three arguments go to native code
        // unchanged.
        return handle_event(this.instance, ev, relative_offset, buffer);
    }

    /**
     * Destroy state machine.
     *
     * @param sm The instance to destroy.
     */
    public static native void destroy(long sm);

    public static native int get_state(long sm);

    public static native boolean handle_event(long sm, long ev, int relative_offset, long buffer);
}
