package com.ralrevio.cruxjni.crux.product_specific.bolt;

/**
 * Wraps a native config manager handle. Only an owning wrapper destroys the handle, on finalize.
 */
public class CruxBoltCfgManager {
    private final long instance;

    private final boolean instance_is_owned;

    /**
     * WARNING - if used in a unsafe manner (eg use instance outside of lifetime of this object) then it will eventually cause a crash
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxBoltCfgManager(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * @param instance The underlying native object which this object will wrap. When this wrapper object has no live references it
     * will destroy the wrapped object.
     * @return an (owning) instance of this object which wraps instance.
     */
    public static CruxBoltCfgManager createWrapperFromOwnedInstance(long instance) {
        final CruxBoltCfgManager wrapper = new CruxBoltCfgManager(instance, true);
        return wrapper;
    }

    /**
     * @param instance The underlying native object which this object will wrap. When this wrapper finalize is called the wrapped object will NOT be destroyed.
     * @return an (non-owning) instance of this object which wraps instance.
     */
    public static CruxBoltCfgManager createWrapperFromBorrowedInstance(long instance) {
        // A borrowed wrapper never destroys the handle, so it must not be used after the handle's
        // owner destroys it.
        final CruxBoltCfgManager wrapper = new CruxBoltCfgManager(instance, false);
        return wrapper;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Without this check a borrowed handle would be destroyed twice: here and by its owner.
        if (this.instance_is_owned) {
            destroy(this.instance);
        }
    }

    public static CruxBoltCfgManager createWrapper(String filepath) {
        // The new handle is owned by the returned wrapper. It is wrapped without being checked.
        long result = create(filepath);
        return CruxBoltCfgManager.createWrapperFromOwnedInstance(result);
    }

    public long getPrefs() {
        // Returns a raw handle that no wrapper here tracks or destroys.
        return get_prefs(this.instance);
    }

    public boolean load() {
        return load(this.instance);
    }

    public boolean save() {
        return save(this.instance);
    }

    public static native long create(String filepath);

    public static native long get_prefs(long cfg_manager);

    public static native void destroy(long cfg_manager);

    public static native boolean load(long cfg_manager);

    public static native boolean save(long cfg_manager);
}
