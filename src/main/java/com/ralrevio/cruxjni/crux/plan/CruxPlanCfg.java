/*
 * Wraps a native plan configuration that holds an FTP value and four 4dp power values, all ints.
 * It can be built from FTP alone or from FTP plus all four power values. The getters, has4dp and
 * the setters each pass the stored handle to a static native function, and owned handles are
 * destroyed on finalization.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanCfg {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxPlanCfg(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxPlanCfg createWrapperFromOwnedInstance(long instance) {
        return new CruxPlanCfg(instance, true);
    }

    public static CruxPlanCfg createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanCfg(instance, false);
    }

    /**
     * Creates a configuration from FTP only. Whether 4dp values are present afterwards is reported
     * by the native has4dp call.
     */
    public static CruxPlanCfg createWrapper(int ftp) {
        long instance = create(ftp);
        return new CruxPlanCfg(instance, true);
    }

    /**
     * The argument order here is 1min_ac, 20min_ftp, 5min_map, 5sec_np. This differs from the
     * order of the codes in CruxPlan4dpType, where 5sec is 0 and 20min is 3, so positional calls
     * must follow these parameter names.
     */
    public static CruxPlanCfg createWrapperV2(int ftp, int _4dp_power_1min_ac, int _4dp_power_20min_ftp, int _4dp_power_5min_map, int _4dp_power_5sec_np) {
        long instance = create_v2(ftp, _4dp_power_1min_ac, _4dp_power_20min_ftp, _4dp_power_5min_map, _4dp_power_5sec_np);
        return new CruxPlanCfg(instance, true);
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public int get4dpPower1minAc() {
        return get_4dp_power_1min_ac(instance);
    }

    public int get4dpPower20minFtp() {
        return get_4dp_power_20min_ftp(instance);
    }

    public int get4dpPower5minMap() {
        return get_4dp_power_5min_map(instance);
    }

    public int get4dpPower5secNp() {
        return get_4dp_power_5sec_np(instance);
    }

    public int getFtp() {
        return get_ftp(instance);
    }

    public boolean has4dp() {
        return has_4dp(instance);
    }

    /**
     * Sets all four 4dp powers in one call, in the same parameter order as createWrapperV2; FTP is
     * changed separately through setFtp.
     */
    public void set4dp(int _4dp_power_1min_ac, int _4dp_power_20min_ftp, int _4dp_power_5min_map, int _4dp_power_5sec_np) {
        set_4dp(instance, _4dp_power_1min_ac, _4dp_power_20min_ftp, _4dp_power_5min_map, _4dp_power_5sec_np);
    }

    public void setFtp(int ftp) {
        set_ftp(instance, ftp);
    }


    //
    //
    // ---------------------------------- JNI calls ---------------------------------------------
    //
    //

    public static native void destroy(long instance);

    public static native long create(int ftp);

    public static native long create_v2(int ftp, int _4dp_power_1min_ac, int _4dp_power_20min_ftp, int _4dp_power_5min_map, int _4dp_power_5sec_np);

    public static native int get_4dp_power_1min_ac(long instance);

    public static native int get_4dp_power_20min_ftp(long instance);

    public static native int get_4dp_power_5min_map(long instance);

    public static native int get_4dp_power_5sec_np(long instance);

    public static native int get_ftp(long instance);

    public static native boolean has_4dp(long instance);

    public static native void set_4dp(long instance, int _4dp_power_1min_ac, int _4dp_power_20min_ftp, int _4dp_power_5min_map, int _4dp_power_5sec_np);

    public static native void set_ftp(long instance, int ftp);

}
