/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, published on JitPack only, not on
 * Maven Central): a line series, with its line, fill and circle styles. Sizes are given in dp and
 * kept in pixels.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private int mFillColor;
    private int mFillAlpha = 255;
    private boolean mDrawFilled;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private int mCircleColor;
    private float mCircleRadius;
    private float mCubicIntensity;
    private float mLineWidth;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    /** 0 (transparent) to 255 (opaque). */
    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    /**
     * This stub keeps any radius, while MPAndroidChart ignores one below 1 dp.
     */
    public void setCircleRadius(float radiusDp) {
        mCircleRadius = Utils.convertDpToPixel(radiusDp);
    }

    /** How curved a cubic line is, kept within 0..1. */
    public void setCubicIntensity(float intensity) {
        // This clamps to 0..1, while MPAndroidChart clamps to 0.05..1.
        mCubicIntensity = Math.max(0f, Math.min(1f, intensity));
    }

    /** 0 draws no line. */
    public void setLineWidth(float widthDp) {
        // MPAndroidChart also caps the width at 10 dp, and this stub does not.
        mLineWidth = Utils.convertDpToPixel(Math.max(0f, widthDp));
    }
}
