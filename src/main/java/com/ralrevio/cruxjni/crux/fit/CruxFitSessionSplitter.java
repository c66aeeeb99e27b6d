/*
 * Wraps a native session splitter whose handle comes only from the owned or borrowed factories. It
 * offers a whole-input parse and a step-wise parse on that handle. Finalization destroys the
 * handle only when it is owned.
 */
package com.ralrevio.cruxjni.crux.fit;

@SuppressWarnings({"RedundantThrows", "JavaJniMissingFunction", "unused", "RedundantSuppression"})
public class CruxFitSessionSplitter {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxFitSessionSplitter(
        final long instance,
        final boolean instance_is_owned
    ) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxFitSessionSplitter createWrapperFromOwnedInstance(long instance) {
        return new CruxFitSessionSplitter(instance, true);
    }

    public static CruxFitSessionSplitter createWrapperFromBorrowedInstance(long instance) {
        return new CruxFitSessionSplitter(instance, false);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    // parseAll yields a boolean while parseNext yields an int, so the two results must not be read
    // as the same kind of status.
    public boolean parseAll() {
        return parse_all(instance);
    }
    public int parseNext() {
        return parse_next(instance);
    }

    public static native void destroy(final long instance);

    public static native boolean parse_all(long instance);
    public static native int parse_next(long instance);
    
}
