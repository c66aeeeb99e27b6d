/*
 * Maps each workout-detail graph kind to its chart styling and to the CruxDataType it plots, and
 * builds MPAndroidChart line or bar data sets from that styling. createLineDataSet and
 * createBarDataSet pull colors and alpha from the per-constant switch methods, then apply
 * constant-specific overrides in a fixed order. Each returns an empty set labelled with the
 * constant's name for the caller to fill. Every switch covers all twenty constants, so its
 * trailing Log.assert_ and fallback value run only if a constant is added without a matching case.
 * The only outside state read is the device id manager's app product type together with the
 * Context's night-mode flag, and only for CLIMBING colors.
 */
package com.ralrevio.support.workoutdetail;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.database.StdDeviceIdManager;

import java.util.ArrayList;

/**
 * Encapsulates the display configuration for the workout detail line graphs
 */
public enum StdWorkoutDetailsLineGraphType {
    CADENCE_BIKE,
    CADENCE_RUN,
    CLIMBING,
    ELEVATION,
    GEAR,
    GROUND_CONTACT_TIME,
    HEARTRATE,
    HEMOGLOBIN_SATURATED_PERCENT,
    POWER,
    POWER_BIKE_LR_BALANCE,
    POWER_CURVE,
    TORQUE_EFFECTIVENESS,
    PEDAL_SMOOTHNESS,
    RUNNING_SMOOTHNESS,
    SPEED,
    TEMPERATURE,
    VERTICAL_OSCILLATION,
    LEV_TRAVEL_ASSIST_LEVEL,
    STROKE_RATE,
    TRIM_INTERVAL,
    ;

    /**
     * values() builds a new array on every call, whereas this array is built once when the class
     * loads and is shared by every reader.
     */
    public static StdWorkoutDetailsLineGraphType[] VALUES = values();

    /**
     * Used only as the second bar color in createBarDataSet, where Color.rgb drops the top byte,
     * so only the red, green and blue bytes (0x00, 0x78, 0xa4) take effect.
     */
    public int getSecondaryFillColor() {
        return 0x78a4;
    }

    /**
     * Only the RGB bytes are used, because createBarDataSet strips the alpha byte and sets
     * highlight alpha to 255 separately.
     */
    public int getHighlightColor() {
        return 0xff474a4a;
    }

    /**
     * Returns one of three factors: 1 for most types, 60 for bike cadence and heart rate, and 120
     * for run cadence. The value is only returned here, and applying it is up to the caller.
     */
    public float getValueScaleFactor() {
        switch (this) {
            case GROUND_CONTACT_TIME:
            case RUNNING_SMOOTHNESS:
            case VERTICAL_OSCILLATION:
            case TRIM_INTERVAL:
            case POWER:
            case POWER_BIKE_LR_BALANCE:
            case POWER_CURVE:
            case PEDAL_SMOOTHNESS:
            case TORQUE_EFFECTIVENESS:
            case GEAR:
            case TEMPERATURE:
            case STROKE_RATE:
            case HEMOGLOBIN_SATURATED_PERCENT:
            case SPEED:
            case CLIMBING:
            case ELEVATION:
            case LEV_TRAVEL_ASSIST_LEVEL:
                return 1;

            case CADENCE_BIKE:
            case HEARTRATE:
                return 60;

            case CADENCE_RUN:
                return 120;
        }
        // Unreachable while every constant has a case above; the assert flags a newly added
        // constant, and 1 is returned so callers still get a usable factor.
        Log.assert_(this);
        return 1;
    }

    /**
     * Get the primary color associated with this type.
     *
     * @param context context.
     * @return ARGB.
     */
    public int getFillColor(@Nullable Context context) {
        // Most values have a zero top byte and so carry no alpha of their own, because
        // createLineDataSet sets the fill's opacity from getFillAlpha and createBarDataSet
        // discards the top byte. The CLIMBING night value is the only one that includes an alpha
        // byte.
        switch (this) {
            case POWER:
            case POWER_CURVE:
            case GROUND_CONTACT_TIME:
            case PEDAL_SMOOTHNESS:
            case TORQUE_EFFECTIVENESS:
                return 0xffa616;
            case POWER_BIKE_LR_BALANCE:
                return 0x16db16;
            case HEARTRATE:
                return 0xda4242;
            case SPEED:
            case RUNNING_SMOOTHNESS:
                return 0x0098ce;
            case CADENCE_BIKE:
            case CADENCE_RUN:
            case VERTICAL_OSCILLATION:
            case STROKE_RATE:
                return 0x7048ac;
            case TEMPERATURE:
            case HEMOGLOBIN_SATURATED_PERCENT:
                return 0x48bc50;
            case ELEVATION:
            case TRIM_INTERVAL:
                return 0xbcbcbc;
            case CLIMBING:
                // Translucent color in night mode for app product type 7, otherwise clear
                if ((context != null) && StdDeviceIdManager.get().getCruxWahooProductTypeApp() == 7) {
                    final Configuration configuration = context.getResources().getConfiguration();
                    // Masking uiMode isolates the night bits, so other UI mode flags set alongside
                    // them do not affect the comparison.
                    if ((configuration != null) && ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                        return 0xcc77777a;
                    }
                }
                // For a line fill this is fully transparent. In createBarDataSet, Color.rgb(0, 0,
                // 0) turns it into opaque black.
                return 0;
            case GEAR:
            case LEV_TRAVEL_ASSIST_LEVEL:
                return 0x3355ff;
        }

        Log.assert_(this);
        // Fallback reached only for a constant without a case; the value makes the omission
        // visible on the chart.
        return Color.RED;
    }

    /**
     * Get the series color associated with this type.
     *
     * @param context context.
     * @return ARGB.
     */
    public int getSeriesColor(@Nullable Context context) {
        // Unlike the fill colors, these include an alpha byte because createLineDataSet passes
        // them straight to setColor. For example, 0xbf gives 191 of 255 opacity for the power and
        // heart-rate lines.
        switch (this) {
            case POWER:
            case GROUND_CONTACT_TIME:
            case PEDAL_SMOOTHNESS:
            case TORQUE_EFFECTIVENESS:
                return 0xbfd9ab5f;
            case POWER_CURVE:
                return 0xbfffc66a;
            case POWER_BIKE_LR_BALANCE:
                return 0xbf16db16;
            case HEARTRATE:
                return 0xbfba3939;
            case SPEED:
            case RUNNING_SMOOTHNESS:
                return 0xbf0082b0;
            case CADENCE_BIKE:
            case CADENCE_RUN:
            case VERTICAL_OSCILLATION:
            case STROKE_RATE:
                return 0xff7048ac;
            case TEMPERATURE:
            case HEMOGLOBIN_SATURATED_PERCENT:
                return 0xff000000;
            case ELEVATION:
            case TRIM_INTERVAL:
                return 0xffbcbcbc;
            case CLIMBING:
                // Translucent color in night mode for app product type 7, otherwise black
                if ((context != null) && StdDeviceIdManager.get().getCruxWahooProductTypeApp() == 7) {
                    final Configuration configuration = context.getResources().getConfiguration();
                    if ((configuration != null) && ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                        return 0xcc77777a;
                    }
                }
                return 0xff000000;
            case GEAR:
            case LEV_TRAVEL_ASSIST_LEVEL:
                return 0xff000000;
        }

        Log.assert_(this);
        return Color.RED;
    }

    /**
     * Get the fill alpha associated with this type.
     *
     * @return alpha 0..255.
     */
    public int getFillAlpha() {
        // Returns a value from 0 to 255. A value of 0 leaves the fill invisible even when drawing
        // is enabled, and 255 makes it opaque.
        switch (this) {
            case POWER:
            case POWER_BIKE_LR_BALANCE:
            case POWER_CURVE:
            case HEARTRATE:
            case SPEED:
            case RUNNING_SMOOTHNESS:
            case GROUND_CONTACT_TIME:
            case VERTICAL_OSCILLATION:
            case PEDAL_SMOOTHNESS:
            case TORQUE_EFFECTIVENESS:
                return 192;
            case CADENCE_BIKE:
            case CADENCE_RUN:
            case TEMPERATURE:
            case HEMOGLOBIN_SATURATED_PERCENT:
            case GEAR:
            case LEV_TRAVEL_ASSIST_LEVEL:
                return 0;
            case CLIMBING:
            case STROKE_RATE:
            case TRIM_INTERVAL:
            case ELEVATION:
                return 255;
        }

        Log.assert_(this);
        return 0xff;
    }

    /**
     * Several graph types read the same data type: SPEED and TRIM_INTERVAL both read SPEED, and
     * ELEVATION and CLIMBING both read ELEVATION. POWER reads POWER_BIKE while POWER_CURVE reads
     * POWER, and pedal smoothness and torque effectiveness read only the left-side values.
     */
    public CruxDataType getStdDataType() {
        switch (this) {
            case POWER:
                return CruxDataType.POWER_BIKE;
            case POWER_BIKE_LR_BALANCE:
                return CruxDataType.POWER_BIKE_LR_BALANCE;
            case POWER_CURVE:
                return CruxDataType.POWER;
            case HEARTRATE:
                return CruxDataType.HEARTRATE;
            case SPEED:
            case TRIM_INTERVAL:
                return CruxDataType.SPEED;
            case CADENCE_BIKE:
                return CruxDataType.CADENCE;
            case CADENCE_RUN:
                return CruxDataType.CADENCE_RUN;
            case GROUND_CONTACT_TIME:
                return CruxDataType.MA_GCT_MS;
            case ELEVATION:
            case CLIMBING:
                return CruxDataType.ELEVATION;
            case RUNNING_SMOOTHNESS:
                return CruxDataType.MA_SMOOTHNESS;
            case VERTICAL_OSCILLATION:
                return CruxDataType.MA_VERT_OCS_CM;
            case TEMPERATURE:
                return CruxDataType.TEMPERATURE;
            case STROKE_RATE:
                return CruxDataType.SWIM_STROKE_RATE;
            case PEDAL_SMOOTHNESS:
                return CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_LEFT;
            case TORQUE_EFFECTIVENESS:
                return CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT;
            case GEAR:
                return CruxDataType.GEAR_COUNT_FRONT;
            case HEMOGLOBIN_SATURATED_PERCENT:
                return CruxDataType.HEMOGLOBIN_SATURATED_PERCENT;
            case LEV_TRAVEL_ASSIST_LEVEL:
                return CruxDataType.LEV_TRAVEL_ASSIST_LEVEL;
        }
        Log.assert_(this);
        return CruxDataType.HEARTRATE;
    }

    /**
     * Applies the shared styling first and then the per-type overrides. Because later blocks
     * overwrite earlier settings, their order decides the result.
     */
    public LineDataSet createLineDataSet(@Nullable Context context) {
        final int fillColor = getFillColor(context);
        final int seriesColor = getSeriesColor(context);
        final LineDataSet dataSet = new LineDataSet(new ArrayList<>(), name());
        dataSet.setFillColor(fillColor);
        dataSet.setFillAlpha(getFillAlpha());
        dataSet.setColor(seriesColor);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawFilled(true);
        dataSet.setCubicIntensity(0.5f);

        // ELEVATION is drawn as a filled area with no outline on the right axis; every other type
        // uses a 1-pixel line on the left axis.
        if (this == ELEVATION) {
            dataSet.setLineWidth(0);    // elevation is just a fill
            dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        } else {
            dataSet.setLineWidth(1);
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        }
        // Runs after the width block, so POWER_CURVE ends with width 2 instead of 1 and is drawn
        // as a line with no fill.
        if (this == POWER_CURVE) {
            dataSet.setDrawFilled(false);
            dataSet.setLineWidth(2);
        }

        // These types become dots instead of a line. For CADENCE_BIKE, the line color becomes 0
        // (transparent) and the fill is turned off. Circles of radius 2 take the series color
        // 0xff7048ac.
        if ((this == CADENCE_BIKE) ||
                (this == CADENCE_RUN) ||
                (this == GEAR) ||
                (this == LEV_TRAVEL_ASSIST_LEVEL)) {
            dataSet.setDrawCircles(true);
            dataSet.setDrawFilled(false);
            dataSet.setColor(0); // Do not draw lines
            dataSet.setCircleColor(seriesColor);
            dataSet.setCircleRadius(2f);
        }

        return dataSet;
    }

    /**
     * Uses a null Context, so CLIMBING always takes its non-night fill color here.
     */
    public BarDataSet createBarDataSet() {
        final int fillColor = getFillColor(null);
        final int secondaryFillColor = getSecondaryFillColor();
        final int highlightColor = getHighlightColor();
        final BarDataSet dataSet = new BarDataSet(new ArrayList<>(), name());
        // Color.rgb rebuilds the color with full opacity. For example, 0xffa616 splits into 0xff,
        // 0xa6 and 0x16 and becomes 0xffffa616, so alpha-less fill colors still show.
        dataSet.setBarBorderColor(Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
        dataSet.setHighLightColor(Color.rgb(Color.red(highlightColor), Color.green(highlightColor), Color.blue(highlightColor)));
        dataSet.setHighLightAlpha(255);
        // The library cycles through this two-color list by entry index, so bars alternate between
        // the fill color and the secondary color.
        dataSet.setColors(Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)),
                Color.rgb(Color.red(secondaryFillColor), Color.green(secondaryFillColor), Color.blue(secondaryFillColor)));

        if (this == ELEVATION) {
            dataSet.setBarBorderWidth(0); // No border on elevation as just need a fill
            dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        } else {
            dataSet.setBarBorderWidth(1);
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        }
        if (this == POWER_CURVE) {
            dataSet.setBarBorderWidth(2);
        }

        // setColor replaces the two-color list with a single transparent color, so dot-style types
        // draw no visible columns.
        if ((this == CADENCE_BIKE) || (this == CADENCE_RUN) || (this == GEAR) || (this == LEV_TRAVEL_ASSIST_LEVEL)) {
            dataSet.setColor(0); // Do not draw any columns
        }

        return dataSet;
    }

}
