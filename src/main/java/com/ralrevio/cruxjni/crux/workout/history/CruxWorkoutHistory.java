package com.ralrevio.cruxjni.crux.workout.history;

/**
 * Maintains a history of data points for plotting purposes.
 */
@SuppressWarnings("JniMissingFunction")
public class CruxWorkoutHistory {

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
        // Returns the raw handle without ownership. Keep this wrapper reachable while it is used,
        // because finalize may destroy an owned instance.
        return instance;
    }

    /**
     * @param instance
     * @param instance_is_owned
     */
    private CruxWorkoutHistory(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Creates an instance of a CruxWorkoutHistory with an instance that will be owned by this instance.
     *
     * @param instance
     * @return CruxWorkoutHistory
     */
    public static CruxWorkoutHistory createWrapperFromOwnedInstance(long instance) {

        // Ownership passes to the wrapper, and finalize destroys the handle. The caller must not
        // free it as well.
        return new CruxWorkoutHistory(instance, true);
    }

    /**
     * Creates an instance of a CruxWorkoutHistory with an instance that is not owned by this instance
     * (i.e. instance is allocated/freed elsewhere).
     *
     * <p> NOTE: When using createWrapperFromBorrowedInstance the lifetime of this object is connected with the class
     * that owns the instance.  If instance is freed before calling methods on CruxWorkoutHistory the
     * JVM will crash.
     *
     * @param instance
     * @return CruxWorkoutHistory
     */
    public static CruxWorkoutHistory createWrapperFromBorrowedInstance(long instance) {
        return new CruxWorkoutHistory(instance, false);
    }

    /**
     * The CTOR wrapper.  Creates a CruxWorkoutHistory instance.
     *
     * @return CruxWorkoutHistory
     */
    public static CruxWorkoutHistory createWrapper(long defn) {
        // defn is passed through as a raw handle. Only the new history object is owned by the
        // wrapper, not defn.
        long _result = create(defn);

        return new CruxWorkoutHistory(_result, true);
    }

    /**
     * Native memory is released only when the collector runs this, at an unspecified time and on
     * its thread.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Borrowed instances are left for their owner to free.
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public long getDefn() {
        // Returns a raw handle with no wrapper and no ownership attached.
        return get_defn(instance);
    }

    public long getHistoryDefn() {
        // Also a raw, unowned handle.
        return get_history_defn(instance);
    }

    public float getLastX() {
        return get_last_x(instance);
    }

    public int getSampleCount() {
        return get_sample_count(instance);
    }

    /**
     * x_base is passed through unchecked.
     */
    public int getSampleCountSinceX(float x_base) {
        return get_sample_count_since_x(instance, x_base);
    }

    public int getStaleTimeoutSec() {
        return get_stale_timeout_sec(instance);
    }

    public void reset() {
        reset(instance);
    }

    /**
     * timeout_sec is passed through unchecked, so zero and negative values reach native code as
     * they are.
     */
    public void setStaleTimeoutSec(int timeout_sec) {
        set_stale_timeout_sec(instance, timeout_sec);
    }

    /**
     * Returns true if the two defns are equal.
     * @param lhs
     * @param rhs
     * @return boolean
     */
    static public native boolean defn_equals(final long lhs, final long rhs);

    /**
     * The DTOR wrapper.  Destroys the CruxWorkoutHistory instance.
     */
    static public native void destroy(long instance);

    /**
     * Resets the history.
     */
    static public native void reset(long instance);

    /**
     * Allocates and returns a proxy for our underlyign cpp object.
     *
     * <p> IMPORTANT!!! You must delete the returned pointer via destroy(long ptr).
     *
     * @return long
     */
    static public native long create(long defn);

    /**
     * Returns the defn that defined this workout.
     * @return long
     */
    static public native long get_defn(long instance);

    /**
     * Returns the history defn.
     * @return long
     */
    static public native long get_history_defn(long instance);

    /**
     * Returns the last x value.
     *
     * @return float
     */
    static public native float get_last_x(long instance);

    /**
     * Returns the number of history samples that have been added.
     *
     * @return int
     */
    static public native int get_sample_count(long instance);

    /**
     * Number of points since x_base.
     *
     * @param x_base
     * @return int
     */
    static public native int get_sample_count_since_x(long instance, float x_base);

    /**
     * Returns the stale timeout in seconds.
     *
     * @return int
     */
    static public native int get_stale_timeout_sec(long instance);

    /**
     * Sets the stale timeout in seconds.
     *
     * @param timeout_sec
     */
    static public native void set_stale_timeout_sec(long instance, int timeout_sec);

}
