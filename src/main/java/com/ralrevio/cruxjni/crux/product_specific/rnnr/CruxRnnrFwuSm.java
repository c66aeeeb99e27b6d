/*
 * Wraps one native firmware-update state machine behind a long handle, and owned wrappers destroy
 * it on finalize. A static native builds a versions URL without needing an instance.
 */
package com.ralrevio.cruxjni.crux.product_specific.rnnr;

public class CruxRnnrFwuSm {
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxRnnrFwuSm(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxRnnrFwuSm createWrapperFromOwnedInstance(long instance) {
        return new CruxRnnrFwuSm(instance, true);
    }

    public static CruxRnnrFwuSm createWrapperFromBorrowedInstance(long instance) {
        return new CruxRnnrFwuSm(instance, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public int getUpgradeState() {
        return get_upgrade_state(instance);
    }
    /**
     * The event code is an untyped int here, and the returned boolean is the native handler's
     * reply.
     */
    public boolean handleEvent(/* @CurTime */ long now_ms, int event_id, long event_data) {
        return handle_event(instance, now_ms, event_id, event_data);
    }

    public native static void destroy(long instance);
    public native static int get_upgrade_state(long instance);
    public native static boolean handle_event(long instance, /* @CurTime */ long now_ms, int event_id, long event_data);

    /**
     * Static, so it can be called with no state machine; the result is built from the product
     * type, hardware revision and language tag.
     */
    public native static String get_versions_json_url(int productType, int hardwareRevision, String lang_tag);
}
