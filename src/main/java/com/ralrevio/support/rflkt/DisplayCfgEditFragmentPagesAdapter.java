/*
 * Shows the visible pages of one display configuration as list rows, each a preview image of the
 * page and, for non-Timex display types, a column of five buttons showing what each hardware
 * button does on that page. getView builds a row once with createView and refills recycled rows
 * with populateView, which finds the child views by position, so both methods must agree on the
 * row structure. Missing page previews are rendered off the UI thread, and mRendering keeps one
 * render per page at a time. Clicks and long clicks on the image or a button reach the Listener
 * through the view tags that populateView sets.
 */
package com.ralrevio.support.rflkt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;
import com.ralrevio.support.rflkt.render.DisplayPageRenderer;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

class DisplayCfgEditFragmentPagesAdapter extends ArrayAdapter<DisplayPage> {

    private static final String TAG = "DisplayCfgEditFragmentPagesAdapter";

    private static final Logger L = new Logger(TAG);

    public interface Listener {
        void onPageClicked(DisplayPage displayPage);

        void onPageButtonClicked(DisplayPage displayPage, int buttonIndex);
    }

    private final LayoutInflater mInflater;

    private final Listener mListener;

    private final DisplayConfiguration mDisplayConfiguration;

    private final int mDisplayCfgType;

    private Bitmap mBackgroundBitmap;

    /**
     * Reads the Object[]{page, buttonIndex} tag that populateButton puts on each button, so a
     * button can only report a press after it has been populated.
     */
    private final View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object[] o = (Object[]) v.getTag();
            DisplayPage displayPage = (DisplayPage) o[0];
            int index = (int) o[1];
            mListener.onPageButtonClicked(displayPage, index);
        }
    };

    /**
     * Treats a long press like a click and returns true, which consumes the long press so no extra
     * click follows it.
     */
    private final View.OnLongClickListener mOnButtonLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            mOnButtonClickListener.onClick(v);
            return true;
        }
    };

    private final View.OnClickListener mOnPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DisplayPage displayPage = (DisplayPage) v.getTag();
            mListener.onPageClicked(displayPage);
        }
    };

    private final View.OnLongClickListener mOnPageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            mOnPageClickListener.onClick(v);
            return true;
        }
    };

    /**
     * Pages whose preview render is in progress. populateView starts no second task for a page in
     * this set, and the task's completion removes the page again.
     */
    private final Set<DisplayPage> mRendering = new HashSet<>();

    public DisplayCfgEditFragmentPagesAdapter(Context context,
                                              DisplayConfiguration displayConfiguration,
                                              int displayCfgType,
                                              Listener listener) {
        super(context, 0);
        L.d("construct");

        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDisplayConfiguration = displayConfiguration;
        mDisplayCfgType = displayCfgType;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // Counts visible pages only, so positions index into getVisiblePages() and hidden pages
        // never get a row.
        return mDisplayConfiguration.getVisiblePages().size();
    }

    public DisplayPage getItem(int position) {
        return mDisplayConfiguration.getVisiblePages().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to come from createView, because populateView casts its
        // children by position without checking them.
        DisplayPage item = getItem(position);
        if (convertView != null) {
            populateView(item, convertView);
        } else {
            convertView = createView(item, mInflater);
        }
        return convertView;
    }

    private View createView(DisplayPage displayPage,
                            LayoutInflater inflater) {
        Context context = inflater.getContext();

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        ll.setPadding(20, 20, 20, 20);

        // PAGE ImageView

        ImageView pageImageView = new ImageView(context);
        pageImageView.setBackgroundResource(R.drawable.button);
        pageImageView.setOnClickListener(mOnPageClickListener);
        pageImageView.setOnLongClickListener(mOnPageLongClickListener);
        ll.addView(pageImageView);

        // Timex rows hold only the image, which fills the row; populateView then finds no child at
        // index 1 and skips the buttons.
        if (DisplayCfgType.isTimex(mDisplayCfgType)) {
            // TIMEX
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            pageImageView.setLayoutParams(layoutParams);
        } else {
            LinearLayout sideLl = new LinearLayout(context);
            sideLl.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weights makes the image and the button column share the row width by
            // weight: 1.1 against 1.0, so the image gets 1.1/2.1, about 52 percent.
            pageImageView.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1.1f));

            LinearLayout.LayoutParams sideLlLayoutParam = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f);
            sideLl.setLayoutParams(sideLlLayoutParam);
            ll.addView(sideLl);

            // FIVE BUTTONS
            for (int i = 0; i < 5; ++i) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                Button button = new Button(context);

                button.setLayoutParams(param);
                button.setBackgroundResource(R.drawable.button);
                button.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
                button.setEnabled(true);
                button.setOnClickListener(mOnButtonClickListener);
                button.setOnLongClickListener(mOnButtonLongClickListener);
                sideLl.addView(button);
            }
        }

        populateView(displayPage, ll);
        return ll;
    }

    private void populateButton(DisplayPage displayPage,
                                Button button,
                                int buttonIndex) {
        // Alpha and typeface are reset first because a recycled button may still be dimmed and
        // italic from a page that used the fallback.
        button.setAlpha(1f);
        button.setTypeface(null, Typeface.NORMAL);
        String buttonFunctionStr = displayPage.getButtonCfg().getButtonFunction(buttonIndex);

        if (buttonFunctionStr == null) {
            // Fall back to the configuration-wide function, shown dimmed
            buttonFunctionStr = mDisplayConfiguration.getButtonCfg().getButtonFunction(buttonIndex);
            button.setAlpha(0.4f);
            button.setTypeface(null, Typeface.ITALIC);
        }

        DisplayButtonFunction displayButtonFunction = DisplayButtonFunction.fromString(buttonFunctionStr);
        String displayButtonFunctionStr = DisplayValueResourceMapper.getDisplayButtonFunctionStr(button.getContext(),
                displayButtonFunction,
                mDisplayCfgType);
        button.setText(displayButtonFunctionStr);

        int res = DisplayValueResourceMapper.toIcon(displayButtonFunction);
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(res,
                0 /* top */,
                0 /* end */,
                0 /* bottom */);

        // The tag carries the page and the button index, so the one shared click listener can tell
        // which page and button was pressed.
        button.setTag(new Object[]{displayPage, buttonIndex});
    }

    private void populateView(final DisplayPage displayPage,
                              final View view) {
        LinearLayout layout = (LinearLayout) view;

        ImageView pageImageView = (ImageView) layout.getChildAt(0);

        if (displayPage != null) {
            Bitmap bitmap = displayPage.getBitmap();

            // A render starts only when the page has no bitmap and none is already running. The
            // image is hidden and marked with translationX 1.0 so the other branch knows to fade
            // it in later.
            if (bitmap == null && !mRendering.contains(displayPage)) {
                pageImageView.setAlpha(0);
                pageImageView.setTranslationX(1.0f); // Indicator for 'rendering in progress'.
                mRendering.add(displayPage);

                new AsyncTask<Void, Void, Void>("DisplayCfgEditFragmentPagesAdapter", "populateView") {

                    @Override
                    protected Void onBackground(Void[] params) {
                        // The finished bitmap is stored on the page itself, not on this view, so
                        // any row showing the page can use it.
                        refreshPageBitmap(displayPage);
                        return null;
                    }

                    @Override
                    protected void onComplete(Void result,
                                              boolean completedAll) {
                        // Refreshing the list calls getView again, which now finds the bitmap and
                        // takes the else branch.
                        notifyDataSetChanged();
                        mRendering.remove(displayPage);
                    }
                }.start();

            } else {
                // Only a view marked by the render branch is faded in; rows whose page already had
                // a bitmap show it at once.
                if (pageImageView.getTranslationX() == 1.0f) { // Indicator for 'rendering in progress'.
                    pageImageView.animate().alpha(1.0f);
                    pageImageView.setTranslationX(0.0f);
                }
                // While this page's render is still running, bitmap is null here and the image
                // stays empty until notifyDataSetChanged redraws the row.
                pageImageView.setImageBitmap(bitmap);
            }

            pageImageView.setTag(displayPage);
        } else {
            pageImageView.setAlpha(0);
        }

        LinearLayout sideLl = (LinearLayout) layout.getChildAt(1);
        // Null for Timex rows, which have no button column.
        if (sideLl != null) {
            Button button1 = (Button) sideLl.getChildAt(0);
            Button button2 = (Button) sideLl.getChildAt(1);
            Button button3 = (Button) sideLl.getChildAt(2);
            Button button4 = (Button) sideLl.getChildAt(3);
            Button button5 = (Button) sideLl.getChildAt(4);

            // The five buttons, top to bottom, show button indices 2, 1, 16, 4 and 8 in that
            // order.
            populateButton(displayPage, button1, 2);
            populateButton(displayPage, button2, 1);
            populateButton(displayPage, button3, 16);
            // For RFLKT the third button is removed from the layout. The display type is fixed for
            // the adapter's life, so recycled rows never need it shown again.
            if (DisplayCfgType.isRflkt(mDisplayCfgType)) {
                button3.setVisibility(View.GONE);
            }
            populateButton(displayPage, button4, 4);
            populateButton(displayPage, button5, 8);
        }

    }

    private void refreshPageBitmap(DisplayPage displayPage) {
        int backgroundResId;
        RflktBitmap.ScreenPosWrtBackground screenPos;

        // Each display type selects its own background resource and the position of the page on
        // it. The default case has no break, so if Logger.assert_ returns, an unknown type
        // continues into case 1 and uses that background.
        switch (mDisplayCfgType) {
            default:
                Logger.assert_("Unexpected enum constant " + mDisplayCfgType);
            case 1:
                backgroundResId = R.raw.rflkt_background_buttons_side;
                screenPos = RflktBitmap.RFLKT_BACKROUND_BUTTONS_SCREEN_POS;
                break;
            case 0:
                backgroundResId = R.raw.echo_background_buttons_side;
                screenPos = RflktBitmap.ECHO_BACKROUND_BUTTONS_SCREEN_POS;
                break;
            case 2:
                backgroundResId = R.raw.timex_background;
                screenPos = RflktBitmap.TIMEX_BACKROUND_SCREEN_POS;
                break;
        }

        Context context = getContext();

        Bitmap pageBitmap = DisplayPageRenderer.render(context, displayPage, mDisplayCfgType);

        // The background is decoded once and then cached. The display type cannot change, so one
        // background serves every page.
        if (mBackgroundBitmap == null) {
            Resources resources = context.getResources();
            InputStream is = resources.openRawResource(backgroundResId);
            mBackgroundBitmap = BitmapFactory.decodeStream(is);
        }

        // Combines the rendered page with the background at screenPos; populateView picks the
        // result up from the page.
        Bitmap bitmap = RflktBitmap.create(pageBitmap, mBackgroundBitmap, screenPos);
        displayPage.setBitmap(bitmap);
    }

    /**
     * Returning false makes no row selectable as a list item; taps are handled only by the
     * listeners on the image and the buttons.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
