/*
 * Every instance gets the same look at construction: both constructors call init, which sets 16sp
 * text, centres it and pads all four sides by 16dp converted to pixels. Since init runs after the
 * super constructor, these values replace any text size, gravity or padding set through XML
 * attributes.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the standard look of the support screens: medium text, centred, with padding.
 */
public class StdTextView extends AppCompatTextView {

    public StdTextView(@NonNull Context context) {
        super(context);
        init();
    }

    public StdTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setGravity(Gravity.CENTER);
        // The result is 16 times the screen density, rounded; at density 2.0 that is 32 pixels on
        // each side.
        final int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
