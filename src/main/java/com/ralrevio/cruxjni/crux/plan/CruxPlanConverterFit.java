/*
 * Wraps a native converter that reads an input file and writes a plan to an output path, using a
 * plan template path. The converter is created with no arguments and owned by its wrapper. convert
 * then passes the handle and the three paths to native code and returns the native int status.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanConverterFit {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxPlanConverterFit(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxPlanConverterFit createWrapperFromOwnedInstance(long instance) {
        return new CruxPlanConverterFit(instance, true);
    }

    public static CruxPlanConverterFit createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanConverterFit(instance, false);
    }

    public static CruxPlanConverterFit createWrapper() {
        long instance = create();
        return new CruxPlanConverterFit(instance, true);
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * The paths reach native code as given, and the int result is returned unchanged; this wrapper
     * adds no checks or exceptions of its own.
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

    public static native void destroy(long instance);

}
