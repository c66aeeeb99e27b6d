/*
 * Wraps a native kickr bike dimensions object, held as a long handle, in a Java object whose
 * getters and setters each pass that handle to a matching static native function. A wrapper either
 * owns its handle and destroys it when finalized, or borrows it and never frees it. An owned
 * handle comes from create, from create_from_decoder, or from a caller who hands one in as owned.
 * CruxKickrBikeDimensionsCalculator.getDimensions builds these wrappers from a cloned handle, and
 * getBorrowedInstance passes the raw handle on to native calls such as
 * CruxKickrBikeProfileCfg.setDimensions.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

public class CruxKickrBikeDimensions {

    /**
     * Decides whether finalize calls destroy; it is fixed at construction, so a wrapper cannot
     * take over or give up ownership later.
     */
    private final boolean instance_is_owned;
    /**
     * Raw native address passed as the first argument of every instance call below; it is never
     * reassigned, and the Java side passes it on as is.
     */
    private final long instance;

    /**
     * Hands out the handle without passing ownership: an owning wrapper still destroys it on
     * finalize, so the receiver must not use it after this wrapper is collected, nor destroy it
     * itself.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Private, so every wrapper comes from one of the factories below, and each factory fixes
     * ownership explicitly.
     */
    private CruxKickrBikeDimensions(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Takes over a handle the caller already owns; give each owned handle only one wrapper, since
     * two owning wrappers would both call destroy on it.
     */
    public static CruxKickrBikeDimensions createWrapperFromOwnedInstance(long instance) {
        return new CruxKickrBikeDimensions(instance, true);
    }

    /**
     * For a handle owned elsewhere; finalize leaves it alone, so its owner has to keep it alive
     * for as long as this wrapper is used.
     */
    public static CruxKickrBikeDimensions createWrapperFromBorrowedInstance(long instance) {
        return new CruxKickrBikeDimensions(instance, false);
    }

    public static CruxKickrBikeDimensions createWrapper() {
        // A fresh native object from create, owned by the new wrapper.
        long new_instance = create();
        CruxKickrBikeDimensions wrapper = new CruxKickrBikeDimensions(new_instance, true);
        return wrapper;
    }

    public static CruxKickrBikeDimensions createWrapperFromDecoder(long decoder) {
        // Reads a new native object out of the given decoder handle and owns it; this is the
        // reading side that pairs with encode(long).
        long new_instance = create_from_decoder(decoder);
        CruxKickrBikeDimensions wrapper = new CruxKickrBikeDimensions(new_instance, true);
        return wrapper;
    }

    @Override
    protected void finalize() throws Throwable {
        // The superclass finalizer runs first, and the handle is then freed only when owned;
        // finalize runs on the garbage collector's schedule, so native memory is released at some
        // later time, not when the wrapper goes out of scope.
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public boolean encode(long encoder) {
        // Writes this object through the encoder handle and returns the native success flag
        // unchanged.
        return encode(instance, encoder);
    }

    public float getAdjustedSeatPostMm() {
        return get_adjusted_seat_post_mm(instance);
    }

    public float getAdjustedStemMm() {
        return get_adjusted_stem_mm(instance);
    }

    public float getCrankLengthMm() {
        return get_crank_length_mm(instance);
    }

    /**
     * Frame is the one int field here; the other measurements are floats in mm, degrees or
     * percent.
     */
    public int getFrame() {
        return get_frame(instance);
    }

    public boolean getIsUsingCustomSeatPost() {
        return get_is_using_custom_seat_post(instance);
    }

    public boolean getIsUsingCustomStem() {
        return get_is_using_custom_stem(instance);
    }

    public float getMaxTiltRangePercent() {
        return get_max_tilt_range_percent(instance);
    }

    public float getMinTiltRangePercent() {
        return get_min_tilt_range_percent(instance);
    }

    public float getReachErrorMm() {
        return get_reach_error_mm(instance);
    }

    public float getReachMm() {
        return get_reach_mm(instance);
    }

    public float getSeatPostErrorMm() {
        return get_seat_post_error_mm(instance);
    }

    public float getSeatPostMm() {
        return get_seat_post_mm(instance);
    }

    public float getSetbackErrorMm() {
        return get_setback_error_mm(instance);
    }

    public float getSetbackMm() {
        return get_setback_mm(instance);
    }

    public float getStackErrorMm() {
        return get_stack_error_mm(instance);
    }

    public float getStackMm() {
        return get_stack_mm(instance);
    }

    public float getTopTubeOffsetDeg() {
        return get_top_tube_offset_deg(instance);
    }

    public float getTopTubeOffsetDeltaDeg() {
        return get_top_tube_offset_delta_deg(instance);
    }

    /**
     * Setters pass values straight to native with no check on the Java side, so a negative length,
     * for example, reaches the native object unchanged.
     */
    public void setAdjustedSeatPostMm(float adjusted_seat_post_mm) {
        set_adjusted_seat_post_mm(instance, adjusted_seat_post_mm);
    }

    public void setAdjustedStemMm(float adjusted_stem_mm) {
        set_adjusted_stem_mm(instance, adjusted_stem_mm);
    }

    public void setCrankLengthMm(float crank_length_mm) {
        set_crank_length_mm(instance, crank_length_mm);
    }

    public void setFrame(int frame) {
        set_frame(instance, frame);
    }

    public void setIsUsingCustomSeatPost(boolean is_using_custom_seat_post) {
        set_is_using_custom_seat_post(instance, is_using_custom_seat_post);
    }

    public void setIsUsingCustomStem(boolean is_using_custom_stem) {
        set_is_using_custom_stem(instance, is_using_custom_stem);
    }

    public void setMaxTiltRangePercent(float max_tilt_range) {
        set_max_tilt_range_percent(instance, max_tilt_range);
    }

    public void setMinTiltRangePercent(float min_tilt_range) {
        set_min_tilt_range_percent(instance, min_tilt_range);
    }

    // The names the kickr bike screens and manager use for the same values.

    public boolean isUsingCustomSeatPost() {
        // Each alias below only forwards to an accessor above, so both names read and write the
        // same native field.
        return getIsUsingCustomSeatPost();
    }

    public void setUsingCustomSeatPost(boolean usingCustomSeatPost) {
        setIsUsingCustomSeatPost(usingCustomSeatPost);
    }

    public boolean isUsingCustomStem() {
        return getIsUsingCustomStem();
    }

    public void setUsingCustomStem(boolean usingCustomStem) {
        setIsUsingCustomStem(usingCustomStem);
    }

    /**
     * TiltLimitMinPerc maps to the min tilt range and TiltLimitMaxPerc to the max; keep that
     * pairing if either side is renamed.
     */
    public float getTiltLimitMinPerc() {
        return getMinTiltRangePercent();
    }

    public void setTiltLimitMinPerc(float tiltLimitMinPerc) {
        setMinTiltRangePercent(tiltLimitMinPerc);
    }

    public float getTiltLimitMaxPerc() {
        return getMaxTiltRangePercent();
    }

    public void setTiltLimitMaxPerc(float tiltLimitMaxPerc) {
        setMaxTiltRangePercent(tiltLimitMaxPerc);
    }

    /**
     * These setters write the values that the calculator outputs: reach, stack, setback, seat
     * post, their errors, and the top tube offsets.
     */
    public void setReachErrorMm(float reach_error_mm) {
        set_reach_error_mm(instance, reach_error_mm);
    }

    public void setReachMm(float reach_mm) {
        set_reach_mm(instance, reach_mm);
    }

    public void setSeatPostErrorMm(float seat_post_error_mm) {
        set_seat_post_error_mm(instance, seat_post_error_mm);
    }

    public void setSeatPostMm(float seat_post_mm) {
        set_seat_post_mm(instance, seat_post_mm);
    }

    public void setSetbackErrorMm(float setback_error_mm) {
        set_setback_error_mm(instance, setback_error_mm);
    }

    public void setSetbackMm(float setback_mm) {
        set_setback_mm(instance, setback_mm);
    }

    public void setStackErrorMm(float stack_error_mm) {
        set_stack_error_mm(instance, stack_error_mm);
    }

    public void setStackMm(float stack_mm) {
        set_stack_mm(instance, stack_mm);
    }

    public void setTopTubeOffsetDeg(float top_tube_offset_deg) {
        set_top_tube_offset_deg(instance, top_tube_offset_deg);
    }

    public void setTopTubeOffsetDeltaDeg(float top_tube_offset_delta_deg) {
        set_top_tube_offset_delta_deg(instance, top_tube_offset_delta_deg);
    }

    // ==============================================================================================
    // NATIVE
    // ==============================================================================================

    public static native long clone(long instance);

    /**
     * Every native function except create and create_from_decoder takes the handle first, and that
     * handle must not have been destroyed yet.
     */
    public static native float get_reach_mm(long instance);

    public static native float get_reach_error_mm(long instance);

    public static native void set_reach_mm(long instance, float reach_mm);

    public static native void set_reach_error_mm(long instance, float reach_error_mm);

    public static native float get_stack_mm(long instance);

    public static native void set_stack_mm(long instance, float stack_mm);

    public static native float get_stack_error_mm(long instance);

    public static native void set_stack_error_mm(long instance, float stack_error_mm);

    public static native float get_setback_mm(long instance);

    public static native void set_setback_mm(long instance, float setback_mm);

    public static native float get_seat_post_mm(long instance);

    public static native void set_seat_post_mm(long instance, float seat_post_mm);

    public static native float get_seat_post_error_mm(long instance);

    public static native void set_seat_post_error_mm(long instance, float seat_post_error_mm);

    public static native float get_setback_error_mm(long instance);

    public static native void set_setback_error_mm(long instance, float setback_error_mm);

    public static native float get_top_tube_offset_deg(long instance);

    public static native void set_top_tube_offset_deg(long instance, float top_tube_offset_deg);

    public static native float get_top_tube_offset_delta_deg(long instance);

    public static native void set_top_tube_offset_delta_deg(long instance, float top_tube_offset_delta_deg);

    public static native float get_min_tilt_range_percent(long instance);

    public static native void set_min_tilt_range_percent(long instance, float min_tilt_range);

    public static native float get_max_tilt_range_percent(long instance);

    public static native void set_max_tilt_range_percent(long instance, float max_tilt_range);

    public static native int get_frame(long instance);

    public static native void set_frame(long instance, int frame);

    public static native float get_crank_length_mm(long instance);

    public static native void set_crank_length_mm(long instance, float crank_length_mm);

    public static native boolean get_is_using_custom_seat_post(long instance);

    public static native void set_is_using_custom_seat_post(long instance, boolean is_using_custom_seat_post);

    public static native float get_adjusted_seat_post_mm(long instance);

    public static native void set_adjusted_seat_post_mm(long instance, float adjusted_seat_post_mm);

    public static native boolean get_is_using_custom_stem(long instance);

    public static native void set_is_using_custom_stem(long instance, boolean is_using_custom_stem);

    public static native float get_adjusted_stem_mm(long instance);

    public static native void set_adjusted_stem_mm(long instance, float adjusted_stem_mm);

    /**
     * Both return a raw handle; on the Java side it is freed automatically only once it is wrapped
     * as owned.
     */
    public static native long create();

    public static native long create_from_decoder(long decoder);

    public static native boolean encode(long instance, long encoder);

    public static native int get_encode_len(boolean unused);

    /**
     * Within this class it is called only from finalize for owned wrappers, so calling it directly
     * as well would free the handle twice.
     */
    public static native void destroy(long instance);

}
