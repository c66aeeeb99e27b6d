/*
 * Draws a four-bar signal meter whose number of filled bars comes from an RSSI value in dBm.
 * setRssi turns the value into a bar count through getBars and stores it in mBars. It asks for a
 * repaint only when that count changes. onDraw then paints the bars below the count with mOnPaint
 * and the rest with mOffPaint. init gives both paints the theme's primary text colour and sets the
 * minimum size that onMeasure falls back on.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Four bars of rising height showing a radio signal strength (RSSI, in dBm); the stronger the
 * signal, the more bars are filled.
 */
public class SignalStrengthView extends View {

    private static final int BAR_COUNT = 4;

    /** Lowest RSSI that fills 1, 2, 3 and 4 bars. */
    private static final int[] BAR_THRESHOLDS_DBM = {-90, -80, -70, -60};

    private final Paint mOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Number of filled bars, from 0 to BAR_COUNT. It starts at 0, so a first setRssi that also
     * gives 0 does not trigger a repaint.
     */
    private int mBars;

    public SignalStrengthView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SignalStrengthView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(@NonNull Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        // Falls back to opaque black when the theme supplies no colour.
        final int color = a.getColor(0, 0xFF000000);
        a.recycle();
        mOnPaint.setColor(color);
        mOffPaint.setColor(color);
        // Empty bars are drawn at a quarter of the colour's opacity
        mOffPaint.setAlpha(Math.max(1, mOnPaint.getAlpha() / 4));
        setMinimumWidth(dp(20));
        setMinimumHeight(dp(16));
    }

    /**
     * @param rssi signal strength in dBm, for example -65
     */
    public void setRssi(int rssi) {
        final int bars = getBars(rssi);
        if (bars != mBars) {
            mBars = bars;
            invalidate();
        }
        // The content description is refreshed on every call, even when the bar count did not
        // change.
        setContentDescription(bars + "/" + BAR_COUNT);
    }

    /**
     * The number of filled bars for an RSSI: 0 below -90 dBm, up to 4 from -60 dBm.
     */
    private static int getBars(int rssi) {
        // Counts every threshold the value reaches. For example, -75 meets -90 and -80 but not
        // -70, which gives 2 bars; anything below -90 gives 0.
        int bars = 0;
        for (int threshold : BAR_THRESHOLDS_DBM) {
            if (rssi >= threshold) {
                bars++;
            }
        }
        return bars;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the minimum size from init unless the parent's spec is exact or caps
        // it at a smaller size.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float left = getPaddingLeft();
        final float bottom = getHeight() - getPaddingBottom();
        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        final float height = bottom - getPaddingTop();
        // Each bar gets an equal slot and leaves the last quarter of it empty as a gap. With 40 px
        // inside the padding, slot is 10 and bar i covers i*10 to i*10+7.5, with its height rising
        // as height*(i+1)/4.
        final float slot = width / BAR_COUNT;
        final float gap = slot / 4;
        for (int i = 0; i < BAR_COUNT; i++) {
            final float barHeight = height * (i + 1) / BAR_COUNT;
            final float x = left + i * slot;
            canvas.drawRect(x, bottom - barHeight, x + slot - gap, bottom, (i < mBars) ? mOnPaint : mOffPaint);
        }
    }

    private int dp(int dp) {
        // Converts dp to pixels with rounding; for example, 20 dp at density 2.625 is 52.5, which
        // rounds to 53.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
