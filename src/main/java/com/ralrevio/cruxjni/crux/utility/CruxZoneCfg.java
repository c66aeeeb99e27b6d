/*
 * Wraps a native zone configuration built from a fixed set of float values, which maps a value to
 * a zone index and a zone index to its ceiling value. Static JNI calls take the raw handle. The
 * wrapper keeps one handle and destroys it in finalize only if it owns it.
 */
package com.ralrevio.cruxjni.crux.utility;

/**
 * This is a JNI automanaged wrapper class for zone_cfg
 */
public class CruxZoneCfg
{
    public static native int get_zone_index(long zone_cfg, float value_to_zone);
    public static native float get_ceiling_value(long zone_cfg, int zone_index_quiet);

    /**
     * Each suffix is one more than the number of values passed: create_5 takes four floats and
     * create_8 takes seven.
     */
    public static native long create_5(float first, float second, float third, float fourth);
    public static native long create_6(float first, float second, float third, float fourth, float fifth);
    public static native long create_7(float first, float second, float third, float fourth, float fifth, float sixth);
    public static native long create_8(float first, float second, float third, float fourth, float fifth, float sixth, float seventh);

    /**
     * Returns a new raw handle, not a wrapper; wrap it to use the instance methods.
     */
    public static native long clone(long zone_cfg);

    public static native void destroy(long instance);

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance()
    {
        return instance;
    }

    private CruxZoneCfg(long instance, boolean instance_is_owned)
    {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxZoneCfg createWrapperFromOwnedInstance(long instance)
    {
        return new CruxZoneCfg(instance,true);
    }

    public static CruxZoneCfg createWrapperFromBorrowedInstance(long instance)
    {
        return new CruxZoneCfg(instance,false);
    }

    /**
     * Each createWrapperN passes its arguments in order to create_N and owns the result, so
     * createWrapper5(a, b, c, d) calls create_5(a, b, c, d), and that handle is destroyed when the
     * wrapper is finalized.
     */
    public static CruxZoneCfg createWrapper5(float first, float second, float third, float fourth)
    {
        long instance = create_5(first, second, third, fourth);
        return new CruxZoneCfg(instance, true);
    }

    public static CruxZoneCfg createWrapper6(float first, float second, float third, float fourth, float fifth)
    {
        long instance = create_6(first, second, third, fourth, fifth);
        return new CruxZoneCfg(instance, true);
    }

    public static CruxZoneCfg createWrapper7(float first, float second, float third, float fourth, float fifth, float sixth)
    {
        long instance = create_7(first, second, third, fourth, fifth, sixth);
        return new CruxZoneCfg(instance, true);
    }

    public static CruxZoneCfg createWrapper8(float first, float second, float third, float fourth, float fifth, float sixth, float seventh)
    {
        long instance = create_8(first, second, third, fourth, fifth, sixth, seventh);
        return new CruxZoneCfg(instance, true);
    }

    /**
     * Frees the native config only for owned wrappers; a borrowed config must outlive this
     * wrapper.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        if (instance_is_owned)
        {
            destroy(instance);
        }
    }

    public float getCeilingValue(int zone_index_quiet)
    {
        return get_ceiling_value(instance,zone_index_quiet);
    }

    public int getZoneIndex(float value_to_zone)
    {
        return get_zone_index(instance,value_to_zone);
    }

 

}
