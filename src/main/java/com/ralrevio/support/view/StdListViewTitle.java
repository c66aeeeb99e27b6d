/*
 * Builds a centred, vertical title block in code: a 48 dp icon above a bold 18 sp line and a 14 sp
 * line. init creates the three children once and hides them all by default. setIcon, setLine1 and
 * setLine2 then fill each child and show or hide it. setCardMode only changes background and
 * elevation and adds no margins.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The title block shown above a list: an optional icon and two lines, the first in bold. Texts are
 * a string resource id (Integer) or text; null or empty hides the line.
 */
public class StdListViewTitle extends LinearLayout {

    private ImageView mIcon;

    private TextView mLine1;

    private TextView mLine2;

    public StdListViewTitle(@NonNull Context context) {
        super(context);
        init(context);
    }

    public StdListViewTitle(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(@NonNull Context context) {
        setOrientation(VERTICAL);
        // Centres the children horizontally; each text view also centres its own text because it
        // spans the full width.
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(dp(16), dp(16), dp(16), dp(16));

        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(dp(48), dp(48)));

        mLine1 = new TextView(context);
        mLine1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mLine1.setTypeface(Typeface.DEFAULT_BOLD);
        mLine1.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(mLine1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mLine2 = new TextView(context);
        mLine2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mLine2.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(mLine2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setIcon(0);
        setLine1(null);
        setLine2(null);
    }

    /**
     * Card mode draws the title raised on the window background.
     */
    public void setCardMode(boolean cardMode) {
        if (cardMode) {
            TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
            setBackgroundColor(a.getColor(0, 0));
            a.recycle();
            setElevation(dp(2));
        } else {
            // Off resets both background and elevation, so the call can be repeated in either
            // direction.
            setBackground(null);
            setElevation(0);
        }
    }

    public void setIcon(int icon) {
        // 0 hides the icon view entirely, so the lines move up to the top.
        if (icon == 0) {
            mIcon.setImageDrawable(null);
            mIcon.setVisibility(GONE);
        } else {
            mIcon.setImageResource(icon);
            mIcon.setVisibility(VISIBLE);
        }
    }

    public void setLine1(@Nullable Object text) {
        setText(mLine1, text);
    }

    public void setLine2(@Nullable Object text) {
        setText(mLine2, text);
    }

    private void setText(@NonNull TextView textView, @Nullable Object text) {
        CharSequence chars;
        // Null stays null, an Integer is a string resource id (a missing id throws), a
        // CharSequence is kept as it is, and anything else uses toString.
        if (text == null) {
            chars = null;
        } else if (text instanceof Integer) {
            chars = getContext().getText((Integer) text);
        } else if (text instanceof CharSequence) {
            chars = (CharSequence) text;
        } else {
            chars = text.toString();
        }
        textView.setText(chars);
        textView.setVisibility((chars == null || chars.length() == 0) ? GONE : VISIBLE);
    }

    private int dp(int dp) {
        // Converts dp to pixels with rounding; for example, 48 dp at density 2 gives 96 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
