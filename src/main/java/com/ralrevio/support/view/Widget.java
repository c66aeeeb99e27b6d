/*
 * Shows a large value above small units, as two TextViews built in code and centred horizontally
 * in a vertical LinearLayout. Both constructors run init, which creates and adds both children, so
 * setValue and setUnits work at any time after construction. The two children come first, and any
 * children added later from XML go below them.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A live value in large digits with its units in small text beneath, for example "23.5" over
 * "kph".
 */
public class Widget extends LinearLayout {

    private TextView mValue;

    private TextView mUnits;

    public Widget(@NonNull Context context) {
        super(context);
        init(context);
    }

    public Widget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(@NonNull Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mValue = new TextView(context);
        // 48sp for the value against 14sp for the units, so the number dominates.
        mValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        mValue.setGravity(Gravity.CENTER);
        addView(mValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mUnits = new TextView(context);
        mUnits.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mUnits.setGravity(Gravity.CENTER);
        // Units always show in capitals, so "kph" reads as KPH, while the text set stays as given.
        mUnits.setAllCaps(true);
        addView(mUnits, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setValue(@Nullable String value) {
        // Null clears the value.
        mValue.setText(value);
    }

    public void setUnits(@Nullable String units) {
        // Null clears the units.
        mUnits.setText(units);
    }
}
