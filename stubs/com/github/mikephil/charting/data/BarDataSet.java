/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, published on JitPack only, not on
 * Maven Central): a bar series, with its border and highlight styles. Sizes are given in dp and
 * kept in pixels.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private int mBarBorderColor;
    private float mBarBorderWidth;
    private int mHighLightColor;
    /**
     * This stub starts the alpha at 255, while MPAndroidChart's BarDataSet starts it at 120.
     */
    private int mHighLightAlpha = 255;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setBarBorderColor(int color) {
        mBarBorderColor = color;
    }

    /** 0 draws no border. */
    public void setBarBorderWidth(float widthDp) {
        mBarBorderWidth = Utils.convertDpToPixel(Math.max(0f, widthDp));
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    /** 0 (transparent) to 255 (opaque). */
    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }
}
