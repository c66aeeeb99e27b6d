/*
 * Wraps a native converter that turns an input file into a plan file at the output path, using a
 * template path. It follows the same create, convert and finalize pattern as the other converter
 * wrappers.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanConverterTpeaks {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxPlanConverterTpeaks(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxPlanConverterTpeaks createWrapperFromOwnedInstance(long instance) {
        return new CruxPlanConverterTpeaks(instance, true);
    }

    public static CruxPlanConverterTpeaks createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanConverterTpeaks(instance, false);
    }

    public static CruxPlanConverterTpeaks createWrapper() {
        long instance = create();
        return new CruxPlanConverterTpeaks(instance, true);
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Forwards the handle and all three paths unchanged and returns the native int result.
     */
    public int convert(String input_file_path, String output_file_path, String crux_plan_template_path) {
        return convert(instance, input_file_path, output_file_path, crux_plan_template_path);
    }


    //
    //
    // ---------------------------------- JNI calls ---------------------------------------------
    //
    //

    public static native int convert(long instance, String input_file_path, String output_file_path, String crux_plan_template_path);

    public static native long create();

    /**
     * Static and needs no handle: maps a string hint to an int workout type group code without
     * creating a converter.
     */
    public static native int crux_workout_type_group_from_tpeaks_plan_type(String hint);

    public static native void destroy(long instance);

}
