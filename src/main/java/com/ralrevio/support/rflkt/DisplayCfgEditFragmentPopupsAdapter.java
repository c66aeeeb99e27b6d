/*
 * Shows display pages in a list, each row pairing a preview of the page placed on the device's
 * background picture with the page's comment text. The constructor decodes the background bitmap
 * for the chosen device type once. getView either builds a row through createView or reuses one,
 * and both paths end in populateView. When a page has no cached bitmap, populateView shows the
 * bare background, starts a background render and records the page in mRendering so later binds
 * don't start a second render. On completion the bitmap is stored on the page and
 * notifyDataSetChanged rebinds the rows; refresh replaces the whole item list.
 */
package com.ralrevio.support.rflkt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;
import com.ralrevio.support.rflkt.render.DisplayPageRenderer;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The layout resource id passed to super is 0 because rows are built in code by createView and
 * getView is overridden.
 */
class DisplayCfgEditFragmentPopupsAdapter extends ArrayAdapter<DisplayPage> {

    private static final String TAG = "DisplayCfgEditFragmentPopupsAdapter";

    private final static Logger L = new Logger(TAG);

    /**
     * Pages whose preview render is in flight: a page is added just before its task starts and
     * removed in onComplete. Membership depends on DisplayPage's equals and hashCode.
     */
    private final Set<DisplayPage> mRendering = new HashSet<>();

    /**
     * When true, the text column comes before the image in each row; otherwise the image comes
     * first.
     */
    private final boolean mTextFirst;

    @DisplayCfgType.DisplayCfgTypeEnum
    private final int mDisplayCfgType;

    /**
     * One bitmap shared by every row: it is the placeholder shown while a page renders and is
     * passed to RflktBitmap.create with each rendered page.
     */
    private final Bitmap mBackgroundBitmap;

    public DisplayCfgEditFragmentPopupsAdapter(@NonNull Context context, boolean textFirst, @DisplayCfgType.DisplayCfgTypeEnum int displayCfgType) {
        super(context, 0);

        L.d("construct");

        mTextFirst = textFirst;
        mDisplayCfgType = displayCfgType;

        final Resources resources = context.getResources();

        final InputStream in;

        // Each device type has its own raw background image; the same type later picks the
        // matching screen position in the render task.
        switch (displayCfgType) {
            case DisplayCfgType.ECHO:
                in = resources.openRawResource(R.raw.echo_background);
                break;
            case DisplayCfgType.RFLKT:
                in = resources.openRawResource(R.raw.rflkt_background);
                break;
            case DisplayCfgType.TIMEX:
                in = resources.openRawResource(R.raw.timex_background);
                break;
            default:
                Log.assert_("Unexpected enum constant " + mDisplayCfgType);
                in = null;
                break;
        }

        // Decoded once here, so all rows and all renders share this single bitmap instance.
        mBackgroundBitmap = BitmapFactory.decodeStream(in);
    }

    //*********************************************************************************************
    // ArrayAdapter - Views
    //*********************************************************************************************

    public View createView(@NonNull Context context, @Nullable DisplayPage item) {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        final ImageView image = new ImageView(context);
        final TextView text = new TextView(context);

        // setPadding takes raw pixels, so this padding does not scale with screen density.
        layout.setPadding(40, 40, 40, 40);

        if (mTextFirst) {
            layout.addView(text);
            layout.addView(image);
        } else {
            layout.addView(image);
            layout.addView(text);
        }

        layout.setGravity(Gravity.CENTER_VERTICAL);

        // Zero widths with weights 1 and 1.3 split the row's width: the image gets 1/2.3 (about
        // 43%) and the text 1.3/2.3 (about 57%), whichever order they were added in.
        image.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.3f));
        text.setGravity(Gravity.CENTER_VERTICAL);

        populateView(layout, item);
        return layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final DisplayPage item = getItem(position);
        // A recycled row already has its image and text children, so only its content is rebound;
        // a new row comes from createView, which binds as well.
        if (view != null) {
            populateView(view, item);
        } else {
            view = createView(getContext(), item);
        }
        return view;
    }

    /**
     * Finds the children by type rather than by position, so it works for either order chosen by
     * mTextFirst.
     */
    public void populateView(@NonNull View view, @Nullable final DisplayPage displayPage) {
        LinearLayout layout = (LinearLayout) view;
        for (int i = 0, n = layout.getChildCount(); i < n; ++i) {
            final View child = layout.getChildAt(i);
            if (child instanceof ImageView) {
                ImageView image = (ImageView) child;

                if (displayPage != null) {
                    final Bitmap bitmap = displayPage.getBitmap();

                    // Three cases: a cached bitmap is shown directly; a page without one that is
                    // not yet rendering gets the background placeholder and a new render; a page
                    // already rendering is left as it is until onComplete triggers a rebind.
                    if (bitmap != null) {
                        image.setImageBitmap(bitmap);
                    } else if (!mRendering.contains(displayPage)) {
                        image.setImageBitmap(mBackgroundBitmap);
                        L.i("populateView render page", displayPage.getPageIndex());
                        mRendering.add(displayPage);
                        new AsyncTask<Void, Void, Bitmap>(TAG, "populateView") {

                            @Override
                            protected Bitmap onBackground(@NonNull Void[] params) {
                                // Runs off the UI thread: the page is rendered for this device
                                // type, then combined with the background at the screen position
                                // for the same type.
                                final Bitmap scaleBitmap = DisplayPageRenderer.render(getContext(), displayPage, mDisplayCfgType);

                                // Where the rendered page sits on the device background image
                                final RflktBitmap.ScreenPosWrtBackground screenPos;

                                // This switch must stay in step with the constructor's switch, so
                                // the position matches the background image decoded there.
                                switch (mDisplayCfgType) {
                                    case DisplayCfgType.ECHO:
                                        screenPos = RflktBitmap.ECHO_BACKROUND_SCREEN_POS;
                                        break;
                                    case DisplayCfgType.RFLKT:
                                        screenPos = RflktBitmap.RFLKT_BACKROUND_SCREEN_POS;
                                        break;
                                    case DisplayCfgType.TIMEX:
                                        screenPos = RflktBitmap.TIMEX_BACKROUND_BUTTONS_SCREEN_POS;
                                        break;
                                    default:
                                        throw new AssertionError("Unexpected enum constant " + mDisplayCfgType);
                                }

                                return RflktBitmap.create(scaleBitmap, mBackgroundBitmap, screenPos);
                            }

                            @Override
                            protected void onComplete(@NonNull Bitmap bitmap, final boolean success) {
                                // Caching the bitmap on the page makes the next bind take the
                                // first branch; removing the page from mRendering and then
                                // notifying makes the visible rows rebind with the finished image.
                                displayPage.setBitmap(bitmap);
                                mRendering.remove(displayPage);
                                notifyDataSetChanged();
                            }
                        }.start();
                    }

                    image.setTag(displayPage);
                } else {
                    // With no page the image is hidden by making it fully transparent rather than
                    // by clearing it.
                    image.setAlpha(0f);
                }
            } else if (child instanceof TextView) {
                TextView text = (TextView) child;

                final String comment = displayPage.getComment();
                if (comment != null) {
                    // The first line becomes bold and the rest italic, each on its own line:
                    // "Lap\nSpeed\nCadence" becomes <b>Lap</b><i><br>Speed<br>Cadence</i>, and a
                    // single line "Lap" gives <b>Lap</b><i></i>.
                    final String[] tokens = comment.split("\n");
                    final StringBuilder builder = new StringBuilder();
                    for (int j = 0; j < tokens.length; j++) {
                        if (j == 0) {
                            builder.append("<b>").append(tokens[0]).append("</b>");
                            builder.append("<i>");
                        } else {
                            builder.append("<br>").append(tokens[j]);
                        }
                    }
                    final String htmlText = builder.append("</i>").toString();
                    text.setText(Html.fromHtml(htmlText));
                } else {
                    text.setText("");
                }
            } else {
                Log.assert_("Unexptected child " + child.getClass().getSimpleName());
            }
        }
    }

    /**
     * Replaces all items with the given pages, in the collection's iteration order.
     */
    public void refresh(@NonNull final Collection<DisplayPage> displayPages) {
        L.d("refresh", displayPages.size(), "pages");
        clear();
        addAll(displayPages);
        notifyDataSetChanged();
    }
}
