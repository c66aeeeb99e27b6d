/*
 * Wraps a native fixer built from an input file path and an output file path. createWrapper calls
 * create and wraps the handle as owned, and fixAll runs on that handle. The owning wrapper
 * destroys the native object on finalization, so fixAll must be called while the wrapper is still
 * reachable.
 */
package com.ralrevio.cruxjni.crux.fit;

@SuppressWarnings({"RedundantThrows", "JavaJniMissingFunction", "unused", "RedundantSuppression"})
public class CruxFitFixer {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxFitFixer(
        final long instance,
        final boolean instance_is_owned
    ) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxFitFixer createWrapperFromOwnedInstance(long instance) {
        return new CruxFitFixer(instance, true);
    }

    public static CruxFitFixer createWrapperFromBorrowedInstance(long instance) {
        return new CruxFitFixer(instance, false);
    }

    public static CruxFitFixer createWrapper(String inputFilePath, String outputFilePath) {
        long result = create(inputFilePath, outputFilePath);
        return new CruxFitFixer(result, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    // Returns nothing, so the Java caller gets no result from this call.
    public void fixAll() {
        fix_all(instance);
    }

    public static native long create(String inputFilePath, String outputFilePath);
    public static native void destroy(final long instance);

    public static native void fix_all(long instance);
    
}
