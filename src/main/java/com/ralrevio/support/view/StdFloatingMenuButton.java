/*
 * Shows a floating action button that, when tapped, fades in a background view and a vertical list
 * of option views and swaps its icon. A second tap, a back key press or an option tap fades them
 * out again. Options come from up to five sfm_option attributes in XML or from
 * setStdFloatingMenuOptions, and refreshItems rebuilds the list views from mOptions each time they
 * change. Tapping an option passes its position and object to the registered listener before the
 * menu closes. Every constructor runs init, which inflates the layout and looks up the views the
 * other methods use.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.R;

import java.util.Collection;

/**
 * A floating action button that opens a list of menu options. Options and icons can be
 * set in XML:
 * <pre>
 *    {@code
 *    <com.ralrevio.support.view.StdFloatingMenuButton
 *      android:id="@+id/fab"
 *      android:layout_width="wrap_content"
 *      android:layout_height="wrap_content"
 *      app:sfm_option0="@string/sfml_option0"
 *      app:sfm_option1="@string/sfml_option1"
 *      app:sfm_closed_icon="@drawable/close_icon"
 *      app:sfm_open_icon="@drawable/open_icon"/>
 *    }
 * </pre>
 */
public class StdFloatingMenuButton extends FrameLayout {

    private static final Logger L = new Logger("StdFloatingMenuLauncher2");

    /**
     * Source of truth for the option list; refreshItems turns each entry into a child view of
     * mLinearLayout.
     */
    private final Array<StdFloatingMenuOption> mOptions = new Array<>();

    private FloatingActionButton mButton;

    private LinearLayout mLinearLayout;

    private Drawable mClosedIcon;

    private Drawable mOpenIcon;

    private View mBackground;

    /**
     * Records whether open or close ran last, so toggle knows which one to call.
     */
    private boolean mOpen = false;

    private OnStdFloatingMenuOptionSelectedListener mListener;

    //------------------------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------------------------

    public StdFloatingMenuButton(Context context) {
        super(context);
        // With no attributes, the default icons are used and the menu starts with no options.
        init(context, null, 0);
    }

    public StdFloatingMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StdFloatingMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    //------------------------------------------------------------------------------------------
    // API
    //------------------------------------------------------------------------------------------

    public void setClosedIcon(int closeIcon) {
        // The new icon is shown at once, and close uses it from then on.
        mClosedIcon = getResources().getDrawable(closeIcon);
        mButton.setImageDrawable(mClosedIcon);
    }

    public void setOnStdFloatingMenuClickListener(OnClickListener clickListener) {
        // Replaces the toggle listener set in init, so after this a tap no longer opens or closes
        // the menu by itself; the caller's listener decides.
        mButton.setOnClickListener(clickListener);
    }

    public void setOnStdFloatingMenuOptionSelectedListener(OnStdFloatingMenuOptionSelectedListener listener) {
        mListener = listener;
    }

    public void setStdFloatingMenuOptions(Collection<StdFloatingMenuOption> options) {
        L.i("setStdFloatingMenuOptions");
        // Existing options are replaced, not merged, and the views rebuilt; the open or closed
        // state is left as it was.
        mOptions.clear();
        mOptions.addAll(options);
        refreshItems();
    }

    //------------------------------------------------------------------------------------------
    // Button
    //------------------------------------------------------------------------------------------

    private void close(boolean animated) {
        L.i("close");
        // animated is passed on to AnimationHelper; init passes false for the initial closed
        // state.
        AnimationHelper.fadeOutGone(animated, new View[]{mBackground, mLinearLayout});
        if (mClosedIcon != null) {
            mButton.setImageDrawable(mClosedIcon);
        }
        // Giving up focus and the key listener means back presses reach other handlers again once
        // the menu is closed.
        setFocusableInTouchMode(false);
        setOnKeyListener(null);
        mOpen = false;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.std_floating_menu_launcher2, this, true);
        mButton = (FloatingActionButton) findViewById(R.id.sfml2_button);
        mLinearLayout = (LinearLayout) findViewById(R.id.sfml2_options);
        mBackground = findViewById(R.id.sfml2_background);

        if (attrs != null) {
            // Reads the five option strings and two icons from the StdFloatingMenu styleable; the
            // TypedArray is recycled once done.
            final TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.StdFloatingMenu, defStyle, 0);

            String option0 = a.getString(R.styleable.StdFloatingMenu_sfm_option0);
            String option1 = a.getString(R.styleable.StdFloatingMenu_sfm_option1);
            String option2 = a.getString(R.styleable.StdFloatingMenu_sfm_option2);
            String option3 = a.getString(R.styleable.StdFloatingMenu_sfm_option3);
            String option4 = a.getString(R.styleable.StdFloatingMenu_sfm_option4);

            // Missing attributes give null and are skipped, so options keep their attribute order
            // with no gaps, e.g. setting option0 and option2 yields positions 0 and 1.
            if (option0 != null) mOptions.add(new StdFloatingMenuOptionSimple(option0));
            if (option1 != null) mOptions.add(new StdFloatingMenuOptionSimple(option1));
            if (option2 != null) mOptions.add(new StdFloatingMenuOptionSimple(option2));
            if (option3 != null) mOptions.add(new StdFloatingMenuOptionSimple(option3));
            if (option4 != null) mOptions.add(new StdFloatingMenuOptionSimple(option4));

            mOpenIcon = a.getDrawable(R.styleable.StdFloatingMenu_sfm_open_icon);
            mClosedIcon = a.getDrawable(R.styleable.StdFloatingMenu_sfm_closed_icon);
            a.recycle();
        }

        // Default icons apply when the attribute is absent or attrs is null.
        if (mOpenIcon == null) {
            mOpenIcon = getResources().getDrawable(R.drawable.ic_expand_more_white_48dp);
        }

        if (mClosedIcon == null) {
            mClosedIcon = getResources().getDrawable(R.drawable.ic_add_white_48dp);
        }

        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // Builds views for the XML options, then forces the closed state so the list and
        // background are hidden and the closed icon shows.
        refreshItems();
        close(false);
    }

    private void open() {
        L.i("open");
        AnimationHelper.fadeIn(true, new View[]{mBackground, mLinearLayout});
        if (mOpenIcon != null) {
            mButton.setImageDrawable(mOpenIcon);
        }
        // Focus is taken so this view receives key events and the back key can close the menu.
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    close(true);
                    // Consuming the back key stops it from being handled further while the menu is
                    // open.
                    return true;
                } else {
                    // Other keys are left for normal handling.
                    return false;
                }
            }
        });

        mOpen = true;
    }

    private void refreshItems() {
        Context context = getContext();
        // All child views are discarded and recreated, so per-view state does not survive a change
        // of options.
        mLinearLayout.removeAllViews();
        final int n = mOptions.size();
        for (int iLoop = 0; iLoop < n; iLoop++) {
            // A per-iteration final copy so each click listener reports its own position.
            final int index = iLoop;
            final StdFloatingMenuOption option = mOptions.get(index);
            View view = option.getView(context, mLinearLayout);
            view.setBackgroundResource(option.getBackground());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 10 above and 10 below each option.
            lp.setMargins(0, 10, 0, 10);
            view.setLayoutParams(lp);
            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // index is the position in mOptions at the time of the last rebuild.
                        mListener.onStdFloatingMenuOptionSelected(index, option);
                    }
                    // The menu closes after any option tap, with or without a listener.
                    close(true);
                }
            });

            mLinearLayout.addView(view);
        }
    }

    private void toggle() {
        if (mOpen) {
            close(true);
        } else {
            open();
        }
    }

    //------------------------------------------------------------------------------------------
    // StdFloatingMenuOption
    //------------------------------------------------------------------------------------------

    public interface StdFloatingMenuOption {
        /**
         * A drawable resource id, set as the option view's background in refreshItems.
         */
        int getBackground();

        /**
         * The returned view is added to parent by refreshItems, so it must not already have a
         * parent.
         */
        View getView(Context context, ViewGroup parent);
    }

    public static class StdFloatingMenuOptionSimple implements StdFloatingMenuOption {
        private final Typeface mMenuTypeface;
        private final int mMenuOptionBackground;
        private final Object title;
        private Object tag;

        /**
         * Uses the layout's own typeface and the standard row selector as background.
         */
        public StdFloatingMenuOptionSimple(Object title) {
            this.mMenuTypeface = null;
            this.mMenuOptionBackground = R.drawable.std_listview_row_selector;
            this.title = title;
        }

        public StdFloatingMenuOptionSimple(Typeface menuTypeface, int menuOptionBackground, Object title) {
            this.mMenuTypeface = menuTypeface;
            this.mMenuOptionBackground = menuOptionBackground;
            this.title = title;
        }

        @Override
        public int getBackground() {
            return mMenuOptionBackground;
        }

        public Object getTag() {
            return tag;
        }

        @Override
        public View getView(Context context, ViewGroup parent) {
            // Inflated with attachToRoot false, leaving refreshItems to set its layout params and
            // add it.
            View view = LayoutInflater.from(context).inflate(R.layout.std_floating_menu_option_simple, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.sfmos_text);
            // title is given to ToString.fromStrOrId to produce the displayed text.
            textView.setText(ToString.fromStrOrId(context, title));
            if (mMenuTypeface != null) {
                textView.setTypeface(mMenuTypeface);
            }
            return view;
        }

        /**
         * Returns this for chaining; the tag is stored only for the caller and plays no part in
         * building the view.
         */
        public StdFloatingMenuOption setTag(Object tag) {
            this.tag = tag;
            return this;
        }

    }

    //------------------------------------------------------------------------------------------
    // Interface
    //------------------------------------------------------------------------------------------

    public interface OnStdFloatingMenuOptionSelectedListener {
        /**
         * index is the option's position in the list; option is the object from mOptions.
         */
        void onStdFloatingMenuOptionSelected(int index, StdFloatingMenuOption option);
    }
}
