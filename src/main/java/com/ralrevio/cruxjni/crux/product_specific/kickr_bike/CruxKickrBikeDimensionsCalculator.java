package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import android.graphics.PointF;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Wraps a native fit calculator. Inputs are set by numeric InputType code, calculate runs the
 * computation, and results are read back by OutputType code. Ownership follows the same rules as
 * the other wrappers: only owned handles are destroyed, from finalize.
 */
public class CruxKickrBikeDimensionsCalculator {

    private final boolean instance_is_owned;
    private final long instance;

    /**
     * Raw handle, still owned by this wrapper if it was created as owner; keep the wrapper
     * reachable while the handle is in use.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxKickrBikeDimensionsCalculator(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * finalize destroys each handle passed here, so never wrap the same handle as owned twice.
     */
    public static CruxKickrBikeDimensionsCalculator createWrapperFromOwnedInstance(long instance) {
        return new CruxKickrBikeDimensionsCalculator(instance, true);
    }

    /**
     * Not destroyed by this wrapper; the owner must outlive it.
     */
    public static CruxKickrBikeDimensionsCalculator createWrapperFromBorrowedInstance(long instance) {
        return new CruxKickrBikeDimensionsCalculator(instance, false);
    }

    /**
     * The position is passed to native create. USER_POSITION also exists as an input code for
     * setInputValue.
     */
    public static CruxKickrBikeDimensionsCalculator createWrapper(
            @CruxKickrBikeDimensionsCalculatorUserPosition.CruxKickrBikeDimensionsCalculatorUserPositionEnum int user_position) {
        long new_instance = create(user_position);
        CruxKickrBikeDimensionsCalculator wrapper = new CruxKickrBikeDimensionsCalculator(new_instance, true);
        return wrapper;
    }

    /**
     * A fit from the rider's body: height and inseam, for the riding position.
     *
     * @param heightMm height in mm
     * @param inseamMm inseam length in mm
     * @param position the riding position (CruxKickrBikeDimensionsCalculatorUserPosition)
     * @return the calculator with the calculation done
     */
    public static CruxKickrBikeDimensionsCalculator convertBodyDimensions(double heightMm, double inseamMm, int position) {
        final CruxKickrBikeDimensionsCalculator calculator = createWrapper(position);
        calculator.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.USER_HEIGHT_CM, heightMm / 10.0);
        calculator.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.USER_INSEAM_LENGTH_CM, inseamMm / 10.0);
        calculator.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.USER_POSITION, position);
        calculator.calculate();
        return calculator;
    }

    /**
     * A fit from a side photo of the rider's bike: the points picked on the photo, in pixels, and
     * the wheelbase, which gives the scale. The line through the hubs is taken as horizontal, so a
     * tilted photo gives the same fit, whichever way the bike faces.
     *
     * @param bottomBracket  centre of the bottom bracket
     * @param frontHub       centre of the front hub
     * @param rearHub        centre of the rear hub
     * @param midSaddle      middle of the saddle
     * @param stemHandlebars where the stem holds the handlebars
     * @param wheelBaseMm    distance between the hubs in mm
     * @return the calculator with the calculation done
     */
    public static CruxKickrBikeDimensionsCalculator convertBikeDimensions(PointF bottomBracket, PointF frontHub,
                                                                          PointF rearHub, PointF midSaddle,
                                                                          PointF stemHandlebars, double wheelBaseMm) {
        final double hubDx = frontHub.x - rearHub.x;
        final double hubDy = frontHub.y - rearHub.y;
        final double hubPx = Math.hypot(hubDx, hubDy);
        // Coincident hubs give no scale: every coordinate is then 0, which calculate rejects
        final double mmPerPx = hubPx > 0 ? wheelBaseMm / hubPx : 0;
        // Unit vector towards the front wheel, and the one square to it pointing up the photo
        // (screen y grows downwards)
        final double fwdX = hubPx > 0 ? hubDx / hubPx : 1;
        final double fwdY = hubPx > 0 ? hubDy / hubPx : 0;
        final double upSign = fwdX >= 0 ? 1 : -1;
        final double upX = upSign * fwdY;
        final double upY = upSign * -fwdX;

        final double saddleDx = midSaddle.x - bottomBracket.x;
        final double saddleDy = midSaddle.y - bottomBracket.y;
        final double barsDx = stemHandlebars.x - bottomBracket.x;
        final double barsDy = stemHandlebars.y - bottomBracket.y;
        return convertCoordinates(
                -(saddleDx * fwdX + saddleDy * fwdY) * mmPerPx,
                (saddleDx * upX + saddleDy * upY) * mmPerPx,
                (barsDx * fwdX + barsDy * fwdY) * mmPerPx,
                (barsDx * upX + barsDy * upY) * mmPerPx);
    }

    /**
     * A fit from a GURU fit's coordinates, from the bottom bracket.
     *
     * @param saddleXMm     saddle horizontal: mm behind the bottom bracket
     * @param saddleYMm     saddle vertical, with the saddle's thickness: mm above it
     * @param handlebarXMm  handlebar horizontal: mm in front of the bottom bracket
     * @param handlebarYMm  handlebar vertical: mm above it
     * @return the calculator with the calculation done
     */
    public static CruxKickrBikeDimensionsCalculator convertGURU(double saddleXMm, double saddleYMm,
                                                                double handlebarXMm, double handlebarYMm) {
        return convertCoordinates(saddleXMm, saddleYMm, handlebarXMm, handlebarYMm);
    }

    /**
     * A fit from a Retul fit: the saddle along the seat tube, the handlebar as stack and reach.
     *
     * @param saddleHeightMm      saddle height: mm from the bottom bracket along the seat tube
     * @param seatTubeAngleDeg    seat tube angle from the horizontal, in degrees
     * @param handlebarStackMm    handlebar stack: mm above the bottom bracket
     * @param handlebarReachMm    handlebar reach: mm in front of the bottom bracket
     * @return the calculator with the calculation done
     */
    public static CruxKickrBikeDimensionsCalculator convertRetul(double saddleHeightMm, double seatTubeAngleDeg,
                                                                 double handlebarStackMm, double handlebarReachMm) {
        final double angleRad = Math.toRadians(seatTubeAngleDeg);
        return convertCoordinates(saddleHeightMm * Math.cos(angleRad), saddleHeightMm * Math.sin(angleRad),
                handlebarReachMm, handlebarStackMm);
    }

    /**
     * A fit from a Trek fit's coordinates, from the bottom bracket.
     *
     * @param saddleClampXMm saddle clamp: mm behind the bottom bracket
     * @param saddleClampYMm saddle clamp: mm above it
     * @param handlebarXMm   handlebar: mm in front of the bottom bracket
     * @param handlebarYMm   handlebar: mm above it
     * @return the calculator with the calculation done
     */
    public static CruxKickrBikeDimensionsCalculator convertTrek(double saddleClampXMm, double saddleClampYMm,
                                                                double handlebarXMm, double handlebarYMm) {
        return convertCoordinates(saddleClampXMm, saddleClampYMm, handlebarXMm, handlebarYMm);
    }

    /**
     * Seat x is mm behind the bottom bracket (as the setback), handlebar x mm in front of it (as
     * the reach), both y mm above it. The riding position only shapes a fit from the body, so a
     * fit from coordinates takes the middle one.
     */
    private static CruxKickrBikeDimensionsCalculator convertCoordinates(double seatXMm, double seatYMm,
                                                                        double handlebarXMm, double handlebarYMm) {
        final CruxKickrBikeDimensionsCalculator calculator =
                createWrapper(CruxKickrBikeDimensionsCalculatorUserPosition.ENDURANCE);
        calculator.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.SEAT_X_MM, seatXMm);
        calculator.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.SEAT_Y_MM, seatYMm);
        calculator.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.HANDLEBAR_X_MM, handlebarXMm);
        calculator.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.HANDLEBAR_Y_MM, handlebarYMm);
        calculator.calculate();
        return calculator;
    }

    /**
     * @return the calculated dimensions (a copy owned by the returned object), null if there are
     * none
     */
    public CruxKickrBikeDimensions getDimensions() {
        final long dimensions = cloneDimensions();
        return dimensions != 0 ? CruxKickrBikeDimensions.createWrapperFromOwnedInstance(dimensions) : null;
    }

    /**
     * @return the seat position used as input, in mm from the bottom bracket: x when x is true,
     * else y
     */
    public double getInputSeatMM(boolean x) {
        return x ? getInputSeatXMm() : getInputSeatYMm();
    }

    /**
     * @return the handlebar position used as input, in mm from the bottom bracket: x when x is
     * true, else y
     */
    public double getInputHandlebarMM(boolean x) {
        return x ? getInputHandlebarXMm() : getInputHandlebarYMm();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Borrowed handles are left for their owner to destroy.
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    @CruxKickrBikeDimensionsCalculatorResultType.CruxKickrBikeDimensionsCalculatorResultTypeEnum
    public int calculate() {
        return calculate(instance);
    }

    /**
     * Clone current CruxKickrBikeDimensions.
     */
    public long cloneDimensions() {
        // The returned handle is not wrapped here and nothing in this class destroys it; the
        // caller decides who owns it, for example through
        // CruxKickrBikeDimensions.createWrapperFromOwnedInstance.
        return clone_dimensions(instance);
    }

    /**
     * Only the seat and handlebar coordinates have getters; every other input can only be written.
     */
    public double getInputHandlebarXMm() {
        return get_input_handlebar_x_mm(instance);
    }

    public double getInputHandlebarYMm() {
        return get_input_handlebar_y_mm(instance);
    }

    public double getInputSeatXMm() {
        return get_input_seat_x_mm(instance);
    }

    public double getInputSeatYMm() {
        return get_input_seat_y_mm(instance);
    }

    /**
     * The result is a double even for FRAME and RESULT_CODE, which read as whole numbers. Output
     * codes are not contiguous: 9 is unused, so never derive one code from another by arithmetic.
     */
    public double getOutputValue(
            @CruxKickrBikeDimensionsCalculatorOutputType.CruxKickrBikeDimensionsCalculatorOutputTypeEnum int output_type) {
        return get_output_value(instance, output_type);
    }

    public
    @CruxKickrBikeDimensionsCalculatorResultType.CruxKickrBikeDimensionsCalculatorResultTypeEnum
    int getResultType() {
        return get_result_type(instance);
    }

    /**
     * Set an input value.
     */
    public void setInputValue(
            @CruxKickrBikeDimensionsCalculatorInputType.CruxKickrBikeDimensionsCalculatorInputTypeEnum
            int input_type, double value) {
        // The IntDef has source retention and is checked only by lint, so any int reaches native
        // code here unchanged.
        set_input_value(instance, input_type, value);
    }

    // ==============================================================================================
    // NATIVE
    // ==============================================================================================

    public static native long create(@CruxKickrBikeDimensionsCalculatorUserPosition.CruxKickrBikeDimensionsCalculatorUserPositionEnum int position);

    public static native void destroy(long instance);

    public static native long clone_dimensions(long instance);

    public static native void set_input_value(long instance, @CruxKickrBikeDimensionsCalculatorInputType.CruxKickrBikeDimensionsCalculatorInputTypeEnum int type, double value);

    public static native double get_input_seat_x_mm(long instance);

    public static native double get_input_seat_y_mm(long instance);

    public static native double get_input_handlebar_x_mm(long instance);

    public static native double get_input_handlebar_y_mm(long instance);

    public static native int calculate(long instance); // this returns CruxKickrBikeDimensionsCalculatorResultType.CruxKickrBikeDimensionsCalculatorResultTypeEnum

    /**
     * Static, so defaults can be read for an input type and user position before any calculator
     * exists.
     */
    public static native double get_default_input_value(@CruxKickrBikeDimensionsCalculatorInputType.CruxKickrBikeDimensionsCalculatorInputTypeEnum int input_type, @CruxKickrBikeDimensionsCalculatorUserPosition.CruxKickrBikeDimensionsCalculatorUserPositionEnum int dimensions_calculator_position);

    public static native double get_output_value(long instance, @CruxKickrBikeDimensionsCalculatorOutputType.CruxKickrBikeDimensionsCalculatorOutputTypeEnum int output_type);

    public static native int get_result_type(long instance); // this returns CruxKickrBikeDimensionsCalculatorResultType.CruxKickrBikeDimensionsCalculatorResultTypeEnum

    /**
     * toString below handles a null result from this call.
     */
    public static native String result_type_get_debug_string(@CruxKickrBikeDimensionsCalculatorResultType.CruxKickrBikeDimensionsCalculatorResultTypeEnum int code);

    // ==============================================================================================
    // INNER CLASS CruxKickrBikeFitProfileEventType
    // ==============================================================================================

    public static class CruxKickrBikeFitProfileEventType {

        public static final int FIT_FROM_BIKE_PHOTO = 0;
        public static final int FIT_FIT_FROM_BODY = 1;
        public static final int FIT_FIT_FROM_BIKE_GURU = 2;
        public static final int FIT_FIT_FROM_BIKE_RETUL = 3;
        public static final int FIT_FIT_FROM_BIKE_TREK = 4;
        public static final int FIT_MANUAL_VALUE_CHANGE = 5;

        @IntDef({FIT_FROM_BIKE_PHOTO, FIT_FIT_FROM_BODY, FIT_FIT_FROM_BIKE_GURU, FIT_FIT_FROM_BIKE_RETUL,
                FIT_FIT_FROM_BIKE_TREK, FIT_MANUAL_VALUE_CHANGE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxKickrBikeFitProfileEventTypeEnum {
        }
    }

    // ==============================================================================================
    // INNER CLASS CruxKickrBikeDimensionsCalculatorUserPosition
    // ==============================================================================================

    public static class CruxKickrBikeDimensionsCalculatorUserPosition {

        /**
         * Passed as plain ints to create and get_default_input_value, so these numbers must match
         * what the native side expects.
         */
        public static final int RACE = 0;
        public static final int ENDURANCE = 1;
        public static final int RELAXED = 2;

        @IntDef({RACE, ENDURANCE, RELAXED})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxKickrBikeDimensionsCalculatorUserPositionEnum {
        }
    }

    // ==============================================================================================
    // INNER CLASS CruxKickrBikeDimensionsCalculatorResultType
    // ==============================================================================================

    public static class CruxKickrBikeDimensionsCalculatorResultType {

        /**
         * UNKNOWN is 255, apart from the contiguous run 0 to 23; range checks on result codes must
         * allow for that gap.
         */
        public static final int SUCCESS = 0;
        public static final int COORDINATES_NOT_REACHABLE = 1;
        public static final int INVALID_INPUT = 2;
        public static final int INVALID_SEAT_X = 3;
        public static final int INVALID_SEAT_Y = 4;
        public static final int INVALID_HANDLEBAR_X = 5;
        public static final int INVALID_HANDLEBAR_Y = 6;
        public static final int INVALID_STACK_HEIGHT = 7;
        public static final int INVALID_FRAME_HEIGHT = 8;
        public static final int INVALID_SEAT_RETRACTED_X = 9;
        public static final int INVALID_SEAT_RETRACTED_Y = 10;
        public static final int INVALID_HANDLEBAR_RETRACTED_X = 11;
        public static final int INVALID_HANDLEBAR_RETRACTED_Y = 12;
        public static final int INVALID_MAST_ANGLE = 13;
        public static final int INVALID_SEAT_POST_ANGLE = 14;
        public static final int INVALID_TOP_TUBE_ANGLE = 15;
        public static final int INVALID_HEADSET_ANGLE = 16;
        public static final int INVALID_FRAME_LIMIT = 17;
        public static final int INVALID_SETBACK_LIMIT = 18;
        public static final int INVALID_SEAT_POST_LIMIT = 19;
        public static final int INVALID_REACH_LIMIT = 20;
        public static final int INVALID_STACK_LIMIT = 21;
        public static final int INVALID_USER_HEIGHT_CM = 22;
        public static final int INVALID_USER_INSEAM_LENGTH_CM = 23;
        public static final int UNKNOWN = 255;

        /**
         * Lint checks annotated call sites only; nothing checks the value at runtime.
         */
        @IntDef({SUCCESS, COORDINATES_NOT_REACHABLE, INVALID_INPUT, INVALID_SEAT_X, INVALID_SEAT_Y,
                INVALID_HANDLEBAR_X, INVALID_HANDLEBAR_Y,
                INVALID_STACK_HEIGHT, INVALID_FRAME_HEIGHT,
                INVALID_SEAT_RETRACTED_X, INVALID_SEAT_RETRACTED_Y, INVALID_HANDLEBAR_RETRACTED_X, INVALID_HANDLEBAR_RETRACTED_Y,
                INVALID_MAST_ANGLE, INVALID_SEAT_POST_ANGLE, INVALID_TOP_TUBE_ANGLE, INVALID_HEADSET_ANGLE,
                INVALID_FRAME_LIMIT, INVALID_SETBACK_LIMIT, INVALID_SEAT_POST_LIMIT, INVALID_REACH_LIMIT,INVALID_STACK_LIMIT,
                INVALID_USER_HEIGHT_CM, INVALID_USER_INSEAM_LENGTH_CM,
                UNKNOWN})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxKickrBikeDimensionsCalculatorResultTypeEnum {
        }

        public static String toString(
                @CruxKickrBikeDimensionsCalculatorResultType.CruxKickrBikeDimensionsCalculatorResultTypeEnum int code) {
            String string = result_type_get_debug_string(code);
            // A null from native code becomes the literal "NULL", so this method never returns
            // null.
            if (string == null) {
                return "NULL";
            } else {
                return string;
            }
        }
    }

    // ==============================================================================================
    // INNER CLASS CruxKickrBikeDimensionsCalculatorOutputType
    // ==============================================================================================

    public static class CruxKickrBikeDimensionsCalculatorOutputType {

        public static final int SETBACK_MM = 0;
        public static final int SEAT_POST_MM = 1;
        public static final int REACH_MM = 2;
        public static final int STACK_MM = 3;
        public static final int FRAME = 4;
        public static final int SETBACK_ERROR_MM = 5;
        public static final int SEAT_POST_ERROR_MM = 6;
        public static final int REACH_ERROR_MM = 7;
        public static final int STACK_ERROR_MM = 8;
        /**
         * 9 is skipped and RESULT_CODE is 10. Native code receives the number itself, so do not
         * renumber to close the gap.
         */
        public static final int RESULT_CODE = 10;
        public static final int TOP_TUBE_OFFSET_DEG = 11;
        public static final int CRANK_LENGTH_MM = 12;
        public static final int TOP_TUBE_OFFSET_DELTA_DEG = 13;

        @IntDef({SETBACK_MM, SEAT_POST_MM, REACH_MM, STACK_MM, FRAME,
                SETBACK_ERROR_MM, SEAT_POST_ERROR_MM, REACH_ERROR_MM, STACK_ERROR_MM,
                RESULT_CODE, TOP_TUBE_OFFSET_DEG, TOP_TUBE_OFFSET_DELTA_DEG, CRANK_LENGTH_MM})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxKickrBikeDimensionsCalculatorOutputTypeEnum {
        }
    }

    // ==============================================================================================
    // INNER CLASS CruxKickrBikeDimensionsCalculatorInputType
    // ==============================================================================================

    public static class CruxKickrBikeDimensionsCalculatorInputType {

        /**
         * Declaration order is not numeric order: USE_FIXED_FRAME_SETTING (5) and
         * FIXED_FRAME_SETTING (6) are declared near the end, and 4 and 26 are unused. Native code
         * receives the number, so keep each entry by its value, not its position.
         */
        public static final int SEAT_X_MM = 0;
        public static final int SEAT_Y_MM = 1;
        public static final int HANDLEBAR_X_MM = 2;
        public static final int HANDLEBAR_Y_MM = 3;
        public static final int SEAT_RETRACTED_X_MM = 7;
        public static final int SEAT_RETRACTED_Y_MM = 8;
        public static final int HANDLEBAR_RETRACTED_X_MM = 9;
        public static final int HANDLEBAR_RETRACTED_Y_MM = 10;
        public static final int SETBACK_MIN_MM = 11;
        public static final int SETBACK_MAX_MM = 12;
        public static final int SEAT_POST_MIN_MM = 13;
        public static final int SEAT_POST_MAX_MM = 14;
        public static final int REACH_MIN_MM = 15;
        public static final int REACH_MAX_MM = 16;
        public static final int STACK_MIN_MM = 17;
        public static final int STACK_MAX_MM = 18;
        public static final int FRAME_MIN = 19;
        public static final int FRAME_MAX = 20;
        public static final int FRAME_INCREMENT_MM = 21;
        public static final int MAST_ANGLE_DEG = 22;
        public static final int SEAT_POST_ANGLE_DEG = 23;
        public static final int TOP_TUBE_ANGLE_DEG = 24;
        public static final int HEADSET_ANGLE_DEG = 25;
        public static final int TOP_TUBE_OFFSET_DEFAULT_DEG = 28;
        public static final int TOP_TUBE_OFFSET_MIN_DEG = 29;
        public static final int TOP_TUBE_OFFSET_MAX_DEG = 30;
        public static final int USE_FIXED_FRAME_SETTING = 5;
        public static final int FIXED_FRAME_SETTING = 6;
        public static final int USE_FIXED_TOP_TUBE_OFFSET = 27;
        public static final int SLIDER_MARGIN_MM = 31;
        public static final int USER_HEIGHT_CM = 32;
        public static final int USER_INSEAM_LENGTH_CM = 33;
        public static final int USER_POSITION = 34;

        @IntDef({SEAT_X_MM, SEAT_Y_MM, HANDLEBAR_X_MM, HANDLEBAR_Y_MM,
                SEAT_RETRACTED_X_MM, SEAT_RETRACTED_Y_MM, HANDLEBAR_RETRACTED_X_MM, HANDLEBAR_RETRACTED_Y_MM,
                SETBACK_MIN_MM, SETBACK_MAX_MM, SEAT_POST_MIN_MM, SEAT_POST_MAX_MM, REACH_MIN_MM, REACH_MAX_MM,
                STACK_MIN_MM, STACK_MAX_MM, FRAME_MIN, FRAME_MAX, FRAME_INCREMENT_MM, MAST_ANGLE_DEG, SEAT_POST_ANGLE_DEG,
                TOP_TUBE_ANGLE_DEG, HEADSET_ANGLE_DEG, TOP_TUBE_OFFSET_DEFAULT_DEG, TOP_TUBE_OFFSET_MIN_DEG, TOP_TUBE_OFFSET_MAX_DEG,
                USE_FIXED_FRAME_SETTING, FIXED_FRAME_SETTING, USE_FIXED_TOP_TUBE_OFFSET,
                SLIDER_MARGIN_MM, USER_HEIGHT_CM, USER_INSEAM_LENGTH_CM, USER_POSITION})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxKickrBikeDimensionsCalculatorInputTypeEnum {
        }
    }
}
