/*
 * Builds a horizontal list row in code: an icon, a weighted column of two text lines, and three
 * trailing widgets (value text, switch, chevron). The mode methods show exactly one of those
 * trailing widgets. init creates every child once and applies the defaults; later setters only
 * change text, images and visibility. Text setters go through toText, so they accept a resource
 * id, any CharSequence or any other object's toString. A tap on the row toggles the switch when it
 * is visible and then reaches the click listener, while switch changes reach the checked-changed
 * listener.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

/**
 * A list row: an optional icon, one or two lines of text and, depending on the mode, a value on
 * the right (value mode), a switch (switch mode) or a chevron showing the row opens something
 * (launch mode). Texts are a string resource id (Integer) or text; null or empty hides the line.
 */
public class StdListViewItem extends LinearLayout {

    public interface OnStdListViewItemClickListener {
        void onClick(StdListViewItem view);
    }

    public interface OnStdListViewItemCheckedChangedListener {
        void onCheckedChanged(StdListViewItem view, boolean checked);
    }

    private static final String CHEVRON = "\u203A";

    private ImageView mIcon;

    private TextView mLine1;

    private TextView mLine2;

    private TextView mValue;

    private SwitchCompat mSwitch;

    private TextView mChevron;

    /**
     * Both listeners are optional and are read when each event happens, so replacing one takes
     * effect on the next tap or switch change.
     */
    @Nullable
    private OnStdListViewItemClickListener mClickListener;

    @Nullable
    private OnStdListViewItemCheckedChangedListener mCheckedChangedListener;

    public StdListViewItem(@NonNull Context context) {
        this(context, false);
    }

    /**
     * cardMode is applied after init, so the card margins land on the layout params that init has
     * just set.
     */
    public StdListViewItem(@NonNull Context context, boolean cardMode) {
        super(context);
        init(context);
        setCardMode(cardMode);
    }

    /**
     * Rows inflated from XML start in plain mode; setCardMode has to be called to get a card.
     */
    public StdListViewItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(@NonNull Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(56));
        setPadding(dp(16), dp(8), dp(16), dp(8));
        // These LinearLayout params are margin params, which is what lets setOuterMargins apply
        // card margins.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(dp(32), dp(32));
        iconParams.setMarginEnd(dp(16));
        addView(mIcon, iconParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mLine1 = new TextView(context);
        mLine1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mLine2 = new TextView(context);
        mLine2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texts.addView(mLine1);
        texts.addView(mLine2);
        // Width 0 with weight 1 gives the text column all the space left by the icon and the
        // trailing widget, which keeps the trailing widget at the end edge.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mValue = new TextView(context);
        mValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mValue.setGravity(Gravity.END);
        addView(mValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSwitch = new SwitchCompat(context);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mChevron = new TextView(context);
        mChevron.setText(CHEVRON);
        mChevron.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mChevron.setTypeface(Typeface.DEFAULT_BOLD);
        addView(mChevron, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Fires for user taps and also for setChecked or toggle whenever the state actually
        // changes, because that is how CompoundButton reports changes.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCheckedChangedListener != null) {
                    mCheckedChangedListener.onCheckedChanged(StdListViewItem.this, isChecked);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwitch.getVisibility() == VISIBLE) {
                    // In switch mode a tap on the row toggles the switch
                    mSwitch.toggle();
                }
                // The click listener runs after the toggle, so in switch mode the checked-changed
                // listener has already fired by this point.
                if (mClickListener != null) {
                    mClickListener.onClick(StdListViewItem.this);
                }
            }
        });

        // Defaults: icon and both lines hidden, launch mode.
        setIcon(0);
        setLine1(null);
        setLine2(null);
        setModeLaunch();
    }

    // *********************************************************************************************
    // MODES
    // *********************************************************************************************

    public void setModeLaunch() {
        // Each mode sets all three trailing widgets, so switching modes never leaves two of them
        // visible.
        mValue.setVisibility(GONE);
        mSwitch.setVisibility(GONE);
        mChevron.setVisibility(VISIBLE);
    }

    public void setModeSwitch() {
        mValue.setVisibility(GONE);
        mSwitch.setVisibility(VISIBLE);
        mChevron.setVisibility(GONE);
    }

    public void setModeValue() {
        mValue.setVisibility(VISIBLE);
        mSwitch.setVisibility(GONE);
        mChevron.setVisibility(GONE);
    }

    /**
     * Card mode draws the row raised on the window background, with a margin around it.
     */
    public void setCardMode(boolean cardMode) {
        if (cardMode) {
            // Uses the theme's window background colour, or transparent when the theme has none.
            TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
            setBackgroundColor(a.getColor(0, 0));
            a.recycle();
            setElevation(dp(2));
            // Gives 8 dp at the sides and 4 dp above and below, so two stacked cards sit 8 dp
            // apart.
            setOuterMargins(dp(8));
        } else {
            // Turning card mode off resets background, elevation and margins together, back to the
            // plain-row state.
            setBackground(null);
            setElevation(0);
            setOuterMargins(0);
        }
    }

    // *********************************************************************************************
    // CONTENT
    // *********************************************************************************************

    public void setChecked(boolean checked) {
        // A real change made here also reaches mCheckedChangedListener, even in modes where the
        // switch is hidden.
        mSwitch.setChecked(checked);
    }

    public void setIcon(int icon) {
        // 0 means no icon: the image is cleared and the view collapses, so the text moves to the
        // start edge.
        if (icon == 0) {
            mIcon.setImageDrawable(null);
            mIcon.setVisibility(GONE);
        } else {
            mIcon.setImageResource(icon);
            mIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Tints the icon with the color resource, or removes the tint for 0.
     */
    public void setIconTint(int colorId) {
        // colorId is a color resource id, resolved through ContextCompat against this view's
        // context.
        if (colorId == 0) {
            mIcon.clearColorFilter();
        } else {
            mIcon.setColorFilter(ContextCompat.getColor(getContext(), colorId));
        }
    }

    public void setLine1(@Nullable Object text) {
        setLine1(text, false);
    }

    public void setLine1(@Nullable Object text, boolean allCaps) {
        setText(mLine1, text, allCaps);
    }

    public void setLine2(@Nullable Object text) {
        setLine2(text, false);
    }

    public void setLine2(@Nullable Object text, boolean allCaps) {
        setText(mLine2, text, allCaps);
    }

    public void setValue(@Nullable Object text) {
        setValue(text, false);
    }

    public void setValue(@Nullable Object text, boolean allCaps) {
        // Unlike the two lines, the value never hides itself on empty text; its visibility follows
        // the mode only.
        mValue.setText(toText(text));
        mValue.setAllCaps(allCaps);
    }

    public void setOnStdListViewItemClickListener(@Nullable OnStdListViewItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnStdListViewItemCheckedChangedListener(@Nullable OnStdListViewItemCheckedChangedListener listener) {
        mCheckedChangedListener = listener;
    }

    // *********************************************************************************************
    // PRIVATE
    // *********************************************************************************************

    private void setText(@NonNull TextView textView, @Nullable Object text, boolean allCaps) {
        CharSequence chars = toText(text);
        textView.setText(chars);
        textView.setAllCaps(allCaps);
        textView.setVisibility((chars == null || chars.length() == 0) ? GONE : VISIBLE);
    }

    @Nullable
    private CharSequence toText(@Nullable Object text) {
        // An Integer is taken as a string resource id, so an id that does not exist throws
        // Resources.NotFoundException. Other numbers fall through to toString, so 42L shows as 42.
        if (text == null) {
            return null;
        } else if (text instanceof Integer) {
            return getContext().getText((Integer) text);
        } else if (text instanceof CharSequence) {
            return (CharSequence) text;
        }
        return text.toString();
    }

    private void setOuterMargins(int margin) {
        // Does nothing when the current layout params carry no margins.
        if (getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) getLayoutParams()).setMargins(margin, margin / 2, margin, margin / 2);
        }
    }

    private int dp(int dp) {
        // Rounds dp to pixels; for example, 16 dp at density 1.5 gives 24 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
