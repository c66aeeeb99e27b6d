/*
 * Wraps a native converter that writes a plan file from an input file and a template path, and
 * also takes a description. The converter is created with no arguments, owned by the wrapper, and
 * destroyed on finalization.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanConverterTrainerroad {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxPlanConverterTrainerroad(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxPlanConverterTrainerroad createWrapperFromOwnedInstance(long instance) {
        return new CruxPlanConverterTrainerroad(instance, true);
    }

    public static CruxPlanConverterTrainerroad createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanConverterTrainerroad(instance, false);
    }

    public static CruxPlanConverterTrainerroad createWrapper() {
        long instance = create();
        return new CruxPlanConverterTrainerroad(instance, true);
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Adds a description to the three paths. The native side names it description_opt and receives
     * it unchanged, null included.
     */
    public int convert(String input_file_path, String output_file_path, String crux_plan_template_path, String description) {
        return convert(instance, input_file_path, output_file_path, crux_plan_template_path, description);
    }


    //
    //
    // ---------------------------------- JNI calls ---------------------------------------------
    //
    //

    public static native int convert(long instance, String input_file_path, String output_file_path, String crux_plan_template_path, String description_opt);

    public static native long create();

    public static native void destroy(long instance);

}
