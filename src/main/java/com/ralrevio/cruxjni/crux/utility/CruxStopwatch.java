package com.ralrevio.cruxjni.crux.utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxStopwatch {


    /**
     * Plain int constants. Source retention leaves nothing at run time to check that getState
     * returns one of them.
     */
    public static class CruxStopwatchState {

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxStopwatchStateEnum {}

        /**
         * Values 0, 1 and 2 cross to native code as bare ints and must not be renumbered.
         */
        public static final int ACTIVE = 0;
        public static final int PAUSED = 1;
        public static final int DEAD   = 2;
    }


    private final long instance;

	/**
	 * @return the C++ instance that was borrowed / is owned.
	 * <p>
	 * An owned instance is not freed until this wrapper is garbage collected.
	 */
	public long getBorrowedInstance() {
		return instance;
	}

	private final boolean instance_is_owned;

    
    private CruxStopwatch(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
	
	/**
	 * Wraps the specified Java Native Pointer (long).
	 * <p>
	 * The JNW instance will free the C++ instance in its finalize() function.
	 */
    public static CruxStopwatch createWrapperFromOwnedInstance(long instance) {
    	return new CruxStopwatch(instance, true);
    }
	
	/**
	 * Wraps the specified Java Native Pointer (long).
	 * <p>
	 * The JNW instance will <b>NOT</b> free the C++ instance in its finalize() function.
	 */
    public static CruxStopwatch createWrapperFromBorrowedInstance(long instance) {
    	return new CruxStopwatch(instance, false);
    }
    
    /**
     * The now_ms passed here sets the time basis. Every later now_ms for this stopwatch must come
     * from the same clock, in milliseconds.
     */
    public static CruxStopwatch createWrapper(long duration_ms, long now_ms) {
        long instance = create(duration_ms, now_ms);
        return new CruxStopwatch(instance, true);
    }
    

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Borrowed instances are left for their owner to free.
        if (instance_is_owned)
            destroy(instance);
    }

    public long getDurationMs(long now_ms) {
        return get_duration_ms(instance, now_ms);
    }

    public int getLapCount() {
        return get_lap_count(instance);
    }

    /**
     * lap goes to native code unchanged. Nothing here checks it against getLapCount.
     */
    public long getLapDurationMs(long now_ms, int lap) {
        return get_lap_duration_ms(instance, now_ms, lap);
    }

    public long getRemainingDurationMs(long now_ms) {
        return get_remaining_duration_ms(instance, now_ms);
    }

    /**
     * Compare the result with the CruxStopwatchState constants.
     */
    public int getState() {
        return get_state(instance);
    }

    /**
     * lap, pause, resume and stop all take the caller's time, so passing times out of order is not
     * detected here.
     */
    public void lap(long now_ms) {
        lap(instance, now_ms);
    }

    public void pause(long now_ms) {
        pause(instance, now_ms);
    }

    public void resume(long now_ms) {
        resume(instance, now_ms);
    }

    public void stop(long now_ms) {
        stop(instance, now_ms);
    }

    //// constructors etc
    public static native long create(long duration_ms, long now_ms);

    public static native void destroy(long instance);

    //// instance methods

    public static native void lap(long instance, long now_ms);

    /**
     * @return current state
     */
    public static native int get_state(long instance);

    /**
     * @param now_ms    current time in same basis as create
     */
    public static native long get_duration_ms(long instance, long now_ms);

    /**
     * @param now_ms    current time in same basis as create
     */
    public static native long get_remaining_duration_ms(long instance, long now_ms);

    public static native void resume(long instance, long now_ms);

    public static native void pause(long instance, long now_ms);
    
    public static native void stop(long instance, long now_ms);

    public static native int get_lap_count(long instance);

    public static native long get_lap_duration_ms(long instance, long now_ms, int lap);

}
