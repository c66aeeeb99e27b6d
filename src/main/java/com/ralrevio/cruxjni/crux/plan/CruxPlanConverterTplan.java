/*
 * Wraps a native converter that writes a plan file from an input file, with an optional template
 * path according to the native parameter name. The converter is created with no arguments, owned
 * by the wrapper, and destroyed on finalization.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanConverterTplan {

    /** @hide */
    private final long instance;
    /**
     * Decides whether finalize destroys the handle.
     */
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxPlanConverterTplan(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxPlanConverterTplan createWrapperFromOwnedInstance(long instance) {
        return new CruxPlanConverterTplan(instance, true);
    }

    public static CruxPlanConverterTplan createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanConverterTplan(instance, false);
    }

    public static CruxPlanConverterTplan createWrapper() {
        long instance = create();
        return new CruxPlanConverterTplan(instance, true);
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * The native declaration names the last parameter cruxPlanTemplatePathOpt. This wrapper passes
     * crux_plan_template_path through as given, null included.
     */
    public int convert(String input_file_path, String output_file_path, String crux_plan_template_path) {
        return convert(instance, input_file_path, output_file_path, crux_plan_template_path);
    }


    //
    //
    // ---------------------------------- JNI calls ---------------------------------------------
    //
    //

    public static native int convert(long instance, String inputFilePath, String outputFilePath, String cruxPlanTemplatePathOpt);

    public static native long create();

    public static native void destroy(long instance);

}
