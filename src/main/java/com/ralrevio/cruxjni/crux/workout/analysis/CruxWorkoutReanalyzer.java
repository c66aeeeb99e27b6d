package com.ralrevio.cruxjni.crux.workout.analysis;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Reanalyzes workouts.
 */
@SuppressWarnings("JniMissingFunction")
public class CruxWorkoutReanalyzer {

    /**
     * Analysis type codes passed to analyze(int). The annotation below has SOURCE retention, so it
     * only marks int parameters for tooling and is gone at runtime.
     */
    public static class CruxWorkoutReanalyzerAnalysisType{
        public static final int RUN_WALK = 0;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxWorkoutReanalyzerAnalysisTypeEnum {}
    }

    // CHECKSTYLE.OFF: VisibilityModifier
    // Holder of the underlying native object
    private final long instance;

    // True if the underlying native object should be destroyed on collection
    private final boolean instance_is_owned;
    // CHECKSTYLE.ON: VisibilityModifier

    /**
     * Used internally by other classes that "borrow" a reference owned by another class (i.e. allocated/freed externally).
     */
    public long getBorrowedInstance() {
        // The caller gets the raw handle without ownership. It must not destroy it and must keep
        // this wrapper reachable while the handle is in use, because finalize destroys an owned
        // instance.
        return instance;
    }

    /**
     * @param instance
     * @param instance_is_owned
     */
    private CruxWorkoutReanalyzer(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Creates an instance of a CruxWorkoutReanalyzer with an instance that will be owned by this instance.
     *
     * @param instance
     * @return CruxWorkoutReanalyzer
     */
    public static CruxWorkoutReanalyzer createWrapperFromOwnedInstance(long instance) {

        // The wrapper takes ownership, so the handle is destroyed when this object is finalized.
        // The caller must not destroy it too.
        return new CruxWorkoutReanalyzer(instance, true);
    }

    /**
     * Creates an instance of a CruxWorkoutReanalyzer with an instance that is not owned by this instance
     * (i.e. instance is allocated/freed elsewhere).
     *
     * <p> NOTE: When using createWrapperFromBorrowedInstance the lifetime of this object is connected with the class
     * that owns the instance.  If instance is freed before calling methods on CruxWorkoutReanalyzer the
     * JVM will crash.
     *
     * @param instance
     * @return CruxWorkoutReanalyzer
     */
    public static CruxWorkoutReanalyzer createWrapperFromBorrowedInstance(long instance) {
        return new CruxWorkoutReanalyzer(instance, false);
    }

    /**
     * The CTOR wrapper.  Creates a CruxWorkoutReanalyzer instance.
     *
     * @return CruxWorkoutReanalyzer
     */
    public static CruxWorkoutReanalyzer createWrapper(String reanalyze_proto) {
        // The native object made here is owned by the wrapper and freed only by finalize, so its
        // memory lives until garbage collection.
        long _result = create(reanalyze_proto);

        return new CruxWorkoutReanalyzer(_result, true);
    }

    /**
     * Finalization runs at an unspecified time on the collector's thread. Native memory is not
     * released until then.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Borrowed instances are never destroyed here; their owner frees them.
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Runs an analysis of the given type on this instance.
     */
    public void analyze(int analysis_type) {
        analyze(instance, analysis_type);
    }

    /**
     * Returns the workout period editor of this instance.
     */
    public long getPeriodEditor() {
        // Returns a raw handle with no wrapper or ownership attached.
        return get_period_editor(instance);
    }

    /**
     * Logs the internal structure of this instance.
     */
    public void logStructure() {
        log_structure(instance);
    }

    /**
     * The DTOR wrapper.  Destroys the CruxWorkoutReanalyzer instance.
     */
    static public native void destroy(long instance);

    /**
     * Creates the instance.
     */
    static public native long create(String reanalyze_proto);

    /**
     * Returns the workout period editor.
     */
    static public native long get_period_editor(long instance);

    /**
     * Log the internal structure of the protobuf.
     */
    static public native void log_structure(long instance);

    /**
     * Run an analysis.  After editing the protobuf.
     *
     * Upon successfully completion updates internal workout protobuf with the
     * new values.
     */
    static public native void analyze(long instance, int analysis_type);

    /**
     * Static and needs no reanalyzer handle.
     */
    static public native String get_motion_type_string(int motion_type);
}
