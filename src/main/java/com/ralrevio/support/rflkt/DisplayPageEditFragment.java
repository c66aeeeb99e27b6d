/*
 * Shows a display page drawn over a device background image and lets the user edit its widgets by
 * touch. onViewCreated picks a background resource and screen position from the host activity's
 * configuration type, decodes the background and calls render, which draws the page held by the
 * host DisplayPageEditActivity over that background and records the composed bitmap's size. The
 * touch listener maps a press from view coordinates to bitmap coordinates and then to
 * display-screen coordinates, finds the group whose frame contains it and highlights it. On
 * release it offers data, icon or title edits through chained option and text dialogs. Each
 * accepted edit changes the shared page in place, then calls render and save, which puts the page
 * JSON into the activity's result.
 */
package com.ralrevio.support.rflkt;

import static com.ralrevio.support.rflkt.DisplayDataType.getDefaultIconString;
import static com.ralrevio.support.rflkt.DisplayValueResourceMapper.getDefaultWidgetTitleStr;
import static com.ralrevio.support.rflkt.DisplayValueResourceMapper.getDisplayDataTypeStr;
import static com.ralrevio.support.rflkt.DisplayValueResourceMapper.getDisplayIconStr;
import static com.ralrevio.support.view.UserRequest.requestOptions;
import static com.ralrevio.support.view.UserRequest.requestText;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.display.DisplayElementBitmap;
import com.ralrevio.common.display.DisplayElementGroup;
import com.ralrevio.common.display.DisplayElementString;
import com.ralrevio.common.display.DisplayFrame;
import com.ralrevio.common.display.DisplayIcon;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;
import com.ralrevio.support.rflkt.render.DisplayPageRenderer;
import com.ralrevio.support.view.UserRequest;
import com.ralrevio.support.view.UserRequest.Option;
import com.ralrevio.support.view.UserRequest.OptionListener;
import com.ralrevio.support.view.UserRequest.TextListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Must be hosted by DisplayPageEditActivity, because getDisplayPage and getDisplayCfgType cast the
 * activity to that class.
 */
public class DisplayPageEditFragment extends Fragment {

    private static final String TAG = "DisplayPageEditFragment";

    /**
     * The listener matches the chosen entry against these constants with equals, so the same
     * instances are both offered in the first dialog and tested in its callback.
     */
    private static final Option OPT_CHANGE_DATA = new Option(R.drawable.ic_action_favorite, R.string.display_dlg_edit_widget_option_data);
    private static final Option OPT_CHANGE_ICON = new Option(R.drawable.ic_action_picture, R.string.display_dlg_edit_widget_option_icon);
    private static final Option OPT_CHANGE_TITLE = new Option(R.drawable.ic_action_edit, R.string.display_dlg_edit_widget_option_title);

    /**
     * Maps an icon id to its 48x48 bitmap so rebuilt option lists reuse bitmaps; a failed
     * conversion is not stored and is tried again on the next request.
     */
    private final Map<Integer,Bitmap> mIconCache = new HashMap<>();

    private ImageView imageView;
    private View highlight;

    /**
     * Size of the last bitmap composed by render; both coordinate conversions scale between this
     * size and the ImageView's current size, so they need a successful render first.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    private Bitmap mBackground;
    /**
     * Where the display screen sits inside mBackground for the chosen configuration; used to
     * compose the image and to convert between bitmap and screen coordinates.
     */
    private RflktBitmap.ScreenPosWrtBackground mScreenPosWrtBackground;

    @Nullable
    public DisplayPage getDisplayPage() {
        // Returns the host activity's own page object, so every edit made here changes that shared
        // instance; gives null before attach or after detach.
        Activity activity = getActivity();
        if ((activity != null) && !isDetached()) {
            return ((DisplayPageEditActivity)activity).getDisplayPage();
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.display_page_editor_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity activity = getActivity();

        // Case 0, 1 and 2 each pair a background resource with its matching screen position; any
        // other type logs, finishes the activity and returns before the views are wired, so render
        // is not reached.
        int displayCfgType = getDisplayCfgType();
        int bg_resource_id;
        switch (displayCfgType) {
            case 0:
                this.mScreenPosWrtBackground = RflktBitmap.ECHO_BACKROUND_SCREEN_POS;
                bg_resource_id = R.raw.echo_background;
                break;
            case 1:
                this.mScreenPosWrtBackground = RflktBitmap.RFLKT_BACKROUND_SCREEN_POS;
                bg_resource_id = R.raw.rflkt_background;
                break;
            case 2:
                this.mScreenPosWrtBackground = RflktBitmap.TIMEX_BACKROUND_SCREEN_POS;
                bg_resource_id = R.raw.timex_background;
                break;
            default:
                Log.e(TAG, "onCreateView DisplayCfgType unexpected: " + displayCfgType);
                activity.finish();
                return;
        }

        Resources resources = activity.getResources();
        this.mBackground = BitmapFactory.decodeStream(resources.openRawResource(bg_resource_id));

        // The listener goes on the image because touch coordinates are taken relative to this
        // view.
        imageView = (ImageView) view.findViewById(R.id.dpef_image);
        if (imageView != null) {
            imageView.setOnTouchListener(onTouchListener);
        }

        highlight = view.findViewById(R.id.dpef_highlight);
        if (highlight != null) {
            // The highlight stays hidden until a press lands on a group.
            highlight.setVisibility(View.GONE);
        }

        // render needs mBackground and mScreenPosWrtBackground, which are set above.
        render();
    }

    private final OnTouchListener onTouchListener = new OnTouchListener() {

        // Group found at the last ACTION_DOWN, or null when the press missed every group or fell
        // outside the screen; ACTION_UP and the dialog callbacks read it later, so a new press
        // replaces what those callbacks will edit.
        private DisplayElementGroup clickedGroup;

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            final Activity activity = getActivity();

            if ((activity == null) || isDetached()) {
                Log.e(TAG, "onTouch activity is null or detached");
                return false;
            }

            // A press is converted twice: from view pixels to composed-bitmap pixels by
            // proportion, then to display-screen coordinates by RflktBitmap, which gives null for
            // points outside the screen area.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                final Point bitmapPoint = screenPointToBitmapPoint(motionEvent.getX(), motionEvent.getY());
                if (bitmapPoint == null) {
                    Log.e(TAG, "onTouch screenPointToBitmapPoint bitmapPoint is null");
                    return false;
                }

                final Point screenPoint = RflktBitmap.bitmapPointToScreenPoint(bitmapPoint, mScreenPosWrtBackground);
                if (screenPoint == null) {
                    Log.i(TAG, "onTouch " + motionEvent.getX() + " " + motionEvent.getY() + " >> " + bitmapPoint.x + " " + bitmapPoint.y + " not on screen");
                    clickedGroup = null;
                    // Returning true keeps this gesture so ACTION_UP is delivered, but with
                    // clickedGroup cleared the release does nothing.
                    return true;
                }

                Log.i(TAG, "onTouch " + motionEvent.getX() + " " + motionEvent.getY() + " >> " + bitmapPoint.x + " " + bitmapPoint.y + " >> " + screenPoint.x + " " + screenPoint.y);

                // Cleared before the scan so that a press hitting no frame leaves it null.
                clickedGroup = null;

                DisplayPage page = getDisplayPage();
                if (page == null) {
                    Log.e(TAG, "onTough getDisplayPage page is null, unable to get groups");
                    return false;
                }

                // Every group is tested and the last match wins, so where frames overlap the later
                // group in page order is chosen; frames with zero or negative height are skipped.
                for (DisplayElementGroup group : page.getGroups()) {
                    DisplayFrame displayFrame = group.getDisplayFrame();
                    if ((displayFrame != null) && (displayFrame.getHeight() > 0) && displayFrame.contains(screenPoint.x, screenPoint.y)) {
                        clickedGroup = group;
                    }
                }

                if (clickedGroup != null) {
                    Log.i(TAG, "onTouch CLICK", clickedGroup);

                    // Highlight

                    DisplayFrame displayFrame = clickedGroup.getDisplayFrame();
                    if (displayFrame == null) {
                        Log.e(TAG, "onTough getDisplayFrame from clickedGroup is null");
                        return false;
                    }

                    // The highlight is placed by mapping the frame corners the opposite way: these
                    // two results are bitmap coordinates of the top-left and bottom-right corners,
                    // which are then scaled into view pixels.
                    Point screenPointTopLeft = RflktBitmap.screenPointToBitmapPoint(displayFrame.getX(), displayFrame.getY(), mScreenPosWrtBackground);
                    Point screenPointBottomRight = RflktBitmap.screenPointToBitmapPoint(displayFrame.getX()+displayFrame.getWidth(), displayFrame.getY()+displayFrame.getHeight(), mScreenPosWrtBackground);

                    if ((screenPointTopLeft == null) || (screenPointBottomRight == null)) {
                        Log.e(TAG, "onTouch RflktBitmap.screenPointToBitmapPoint is null for topLeft or bottom right bitmap", screenPointTopLeft, screenPointBottomRight);
                        return false;
                    }

                    Point layoutTopLeft = bitmapPointToScreenPoint(screenPointTopLeft);
                    Point layoutBottomRight = bitmapPointToScreenPoint(screenPointBottomRight);
                    if ((layoutTopLeft == null) || (layoutBottomRight == null)) {
                        Log.e(TAG, "onTouch bitmapPointToScreenPoint is null for topLeft or bottom right layout", layoutTopLeft, layoutBottomRight);
                        return false;
                    }

                    // The cast requires the highlight to sit in a RelativeLayout; the margins
                    // place it at the top-left corner and the corner differences give its size,
                    // e.g. view corners (100,40) and (300,90) give a 200 by 50 box at (100,40).
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) highlight.getLayoutParams();
                    layoutParams.leftMargin = layoutTopLeft.x;
                    layoutParams.topMargin = layoutTopLeft.y;
                    layoutParams.width = layoutBottomRight.x - layoutTopLeft.x;
                    layoutParams.height = layoutBottomRight.y - layoutTopLeft.y;
                    highlight.setLayoutParams(layoutParams);
                    highlight.setVisibility(View.VISIBLE);
                }

                // The press is consumed even when no group was hit, so the matching release still
                // reaches this listener.
                return true;
            }

            // The release acts on the group chosen at press time wherever the finger is lifted; a
            // release after a miss falls through to return false.
            if ((motionEvent.getActionMasked() == MotionEvent.ACTION_UP) && (clickedGroup != null)) {
                highlight.setVisibility(View.GONE);
                if (clickedGroup.isEditable()) {
                    // Elements are looked up by the keys "value", "units" and "icon", and the
                    // casts require them to be of these types; the "units" string is the one
                    // edited as the title.
                    final DisplayElementString valueElement = (DisplayElementString) clickedGroup.getElement("value");
                    final DisplayElementString titleElement = (DisplayElementString) clickedGroup.getElement("units");
                    final DisplayElementBitmap iconElement = (DisplayElementBitmap) clickedGroup.getElement("icon");

                    // Only options for elements that exist are offered, in the order data, icon,
                    // title, and the callback's index refers to this list.
                    final List<Option> options = new ArrayList<>();
                    if (valueElement != null) {
                        options.add(OPT_CHANGE_DATA);
                    }
                    if (iconElement != null) {
                        options.add(OPT_CHANGE_ICON);
                    }
                    if (titleElement != null) {
                        options.add(OPT_CHANGE_TITLE);
                    }

                    Context context = highlight.getContext();
                    // The group's key is parsed back to a data type only to name it in the dialog
                    // heading; a key that does not parse ends the release with false before any
                    // dialog opens.
                    Integer dataType = DisplayDataType.fromString(clickedGroup.getKey());

                    if ((context == null) || (dataType == null)) {
                        Log.e(TAG, "onTouch highlight context or DisplayDataType is null", context, dataType);
                        return false;
                    }

                    final String dataStr = getDisplayDataTypeStr(context, dataType);

                    requestOptions(
                            activity,
                            0,
                            context.getString(R.string.display_dlg_edit_widget_title) + "\n" + dataStr,
                            options,
                            new OptionListener() {
                                @Override public void onOptionSelected(int index) {

                                    final Option sel = options.get(index);
                                    if (sel == null) {
                                        Log.e(TAG, "onTouch onOptionListener onOptionSelected option is null for index: " + index);
                                        return;
                                    }

                                    // The data choice lists the remaining entries of
                                    // DisplayDataType.VALUES, each with its default icon,
                                    // localized name and the type number as tag for the inner
                                    // callback.
                                    if (sel.equals(OPT_CHANGE_DATA)) {
                                        final List<Option> types = new ArrayList<>();
                                        for (int type : DisplayDataType.VALUES) {
                                            // Type 44 is not offered as a choice
                                            if (type == 44) {
                                                continue;
                                            }

                                            final int icon = DisplayDataType.getDefaultIcon(type);
                                            final Bitmap iconBitmap = getIconBitmap(icon);
                                            if (iconBitmap == null) {
                                                Log.e(TAG, "onTouch getIconBitmap iconBitmap is null for type:" + type);
                                                // One icon that cannot be drawn abandons the whole
                                                // data-type dialog rather than showing a shorter
                                                // list.
                                                return;
                                            }

                                            final String title = getDisplayDataTypeStr(activity, type);
                                            types.add(new Option(iconBitmap, title, type));
                                        }

                                        requestOptions(
                                                activity,
                                                sel.getIcon(),
                                                sel.getText(activity),
                                                types,
                                                new OptionListener() {
                                                    @Override public void onOptionSelected(int index) {
                                                        Option option = types.get(index);
                                                        if (option == null) {
                                                            Log.e(TAG, "onOptionSelected type option is null for index: " + index);
                                                            return;
                                                        }
                                                        // The tag is the type number stored when the option
                                                        // was built.
                                                        int selType = (Integer) option.getTag();
                                                        // Type 54 takes free text entered by the user
                                                        if (selType == 54) {
                                                            requestText(
                                                                    activity,
                                                                    sel.getIcon(),
                                                                    sel.getText(activity),
                                                                    "Enter plain text",
                                                                    "",
                                                                    "Enter plain text",
                                                                    new TextListener() {
                                                                        @Override public void onText(String s) {
                                                                            // Free text changes only the key and the value: "
                                                                            // hello " becomes "HELLO"; the title and icon
                                                                            // elements keep their current values.
                                                                            clickedGroup.setKey(DisplayDataType.toString(54));
                                                                            if (valueElement != null) {
                                                                                valueElement.setValue(s.toUpperCase(Locale.US).trim());
                                                                            }
                                                                            render();
                                                                            save();
                                                                        }
                                                                    });
                                                        } else {
                                                            // Any other type resets the key, the sample value,
                                                            // the default title for the current configuration
                                                            // type and the default icon, so the widget is
                                                            // rebuilt as that type; null lookups become empty
                                                            // strings.
                                                            clickedGroup.setKey(DisplayDataType.toString(selType));

                                                            if (valueElement != null) {
                                                                String sampleValue = DisplayDataType.getSampleValue(selType);
                                                                if (sampleValue == null) {
                                                                    Log.e(TAG, "DisplayDataType getSampleValue is null for selType: " + selType);
                                                                    sampleValue = "";
                                                                }
                                                                valueElement.setValue(sampleValue);
                                                            }

                                                            if (titleElement != null) {
                                                                String title = getDefaultWidgetTitleStr(activity, selType, getDisplayCfgType());
                                                                titleElement.setValue(title);
                                                            }

                                                            if (iconElement != null) {
                                                                String iconStr = getDefaultIconString(selType);
                                                                if (iconStr == null) {
                                                                    Log.e(TAG, "DisplayDataType getDefaultIconString is null for selType: " + selType);
                                                                    iconStr = "";
                                                                }
                                                                iconElement.setValue(iconStr);
                                                            }
                                                        }
                                                        // The shared page is redrawn and then written into
                                                        // the activity result.
                                                        render();
                                                        save();
                                                    }
                                                });
                                    } else if (sel.equals(OPT_CHANGE_ICON)) {
                                        // Only icons whose bitmap could be created are offered, so
                                        // the callback's index points into this filtered list and
                                        // the tag carries the icon id.
                                        final List<Option> iconOptions = new ArrayList<>();
                                        for (int displayIcon : DisplayIcon.VALUES) {
                                            Bitmap iconBitmap = getIconBitmap(displayIcon);
                                            if (iconBitmap != null) {
                                                String title = getDisplayIconStr(activity, displayIcon);
                                                iconOptions.add(new Option(iconBitmap, title, displayIcon));
                                            }
                                        }

                                        requestOptions(
                                                activity,
                                                sel.getIcon(),
                                                sel.getText(activity),
                                                iconOptions,
                                                new OptionListener() {
                                                    @Override public void onOptionSelected(int index) {
                                                        Option option = iconOptions.get(index);
                                                        if (option != null) {
                                                            // The id is encoded to the string form stored in the
                                                            // bitmap element; a null encoding is stored as an
                                                            // empty string.
                                                            String iconStr = DisplayIcon.encode((Integer) option.getTag());
                                                            if (iconStr == null) {
                                                                Log.e(TAG, "DisplayIconEnum DisplayIcon.encode is null for icon:" + option);
                                                                iconStr = "";
                                                            }

                                                            if (iconElement != null) {
                                                                iconElement.setValue(iconStr);
                                                            }
                                                            render();
                                                            save();
                                                        }
                                                    }
                                                });
                                    } else if (sel.equals(OPT_CHANGE_TITLE)) {
                                        if (titleElement != null) {
                                            // The text dialog opens prefilled with the current
                                            // title; the entry is uppercased with US rules and
                                            // trimmed, e.g. "Avg hr " becomes "AVG HR".
                                            requestText(
                                                    activity,
                                                    sel.getIcon(),
                                                    sel.getText(activity),
                                                    "Change title",
                                                    titleElement.getValue(),
                                                    "Enter title",
                                                    new TextListener() {
                                                        @Override public void onText(String s) {
                                                            titleElement.setValue(s.toUpperCase(Locale.US).trim());
                                                            render();
                                                            save();
                                                        }
                                                    });
                                        }
                                    }
                                }
                            });
                    return true;
                } else {
                    // A group that is not editable gets an explanatory message instead of the
                    // option dialog, and the release is still consumed.
                    UserRequest.showMessage(activity, 0, R.string.display_dlg_element_no_edit_title, R.string.display_dlg_element_no_edit_desc);
                    return true;
                }
            }

            // Other actions such as moves and cancels, and a release after a miss, are not handled
            // here.
            return false;
        }

        @Nullable
        private Bitmap getIconBitmap(int icon) {
            // Checks the cache first and converts with DisplayIcon.toBitmap only on a miss.
            Bitmap bitmap = mIconCache.get(icon);
            if (bitmap == null) {
                bitmap = DisplayIcon.toBitmap(icon, 48, 48);
                if (bitmap == null) {
                    Log.e(TAG, "getIconBitmap failed to create bitmap for", icon);
                } else {
                    mIconCache.put(icon, bitmap);
                }
            }
            return bitmap;
        }

        @Nullable
        private Point bitmapPointToScreenPoint(@NonNull final Point bitmapPoint) {
            // Scales composed-bitmap pixels to view pixels by proportion, treating the bitmap as
            // stretched over the whole view; e.g. bitmap width 200, view width 400, x 50 gives
            // fraction 0.25 and view x 100. The int cast truncates.
            float width = bitmapWidth;
            float height = bitmapHeight;

            float fractionX = bitmapPoint.x / width;
            float fractionY = bitmapPoint.y / height;

            Point screenPoint = new Point();
            screenPoint.x = (int)(imageView.getWidth() * fractionX);
            screenPoint.y = (int)(imageView.getHeight() * fractionY);

            return screenPoint;
        }

        @Nullable
        private Point screenPointToBitmapPoint(float x, float y) {

            // The inverse of the mapping above: a touch at x 100 in a 400-pixel-wide view over a
            // 200-pixel-wide bitmap gives bitmap x 50.
            float width = imageView.getWidth();
            float height = imageView.getHeight();

            float fractionX = x / width;
            float fractionY = y / height;

            Point bitmapPoint = new Point();
            bitmapPoint.x = (int) (bitmapWidth * fractionX);
            bitmapPoint.y = (int) (bitmapHeight * fractionY);

            return bitmapPoint;
        }

    };

    /**
     * Draws the page's widgets with DisplayPageRenderer for the current configuration type, then
     * composes them onto the background at the screen position. On success it stores the new
     * bitmap size used by the touch conversions; on failure the previous image and size stay.
     */
    private void render() {
        final DisplayPage displayPage = getDisplayPage();
        final Activity activity = getActivity();

        if (displayPage == null) {
            Log.e(TAG, "render displayPage is null");
            return;
        }
        final Bitmap widgetsBitmap = DisplayPageRenderer.render(activity, displayPage, getDisplayCfgType());
        final Bitmap fullBitmap = RflktBitmap.create(widgetsBitmap, mBackground, mScreenPosWrtBackground);

        if (fullBitmap != null) {
            bitmapWidth = fullBitmap.getWidth();
            bitmapHeight = fullBitmap.getHeight();
            imageView.setImageBitmap(fullBitmap);
        } else {
            Log.e(TAG, "render RflktBitmap create bitmap is null");
        }
    }

    /**
     * Reads the type from the host activity; when detached it logs and returns 1, which
     * onViewCreated maps to its second background.
     */
    private int getDisplayCfgType() {
        Activity activity = getActivity();
        if ((activity != null) && !isDetached()) {
            return ((DisplayPageEditActivity)activity).getDisplayConfigurationType();
        } else {
            Log.e(TAG, "getDisplayCfgType activity is null or detached");
            return 1;
        }
    }

    /**
     * Serializes the whole page into the result under "EDITED_PAGE_JSON_KEY" with RESULT_OK
     * without finishing the activity; each edit calls it again and replaces the earlier result. It
     * returns without touching the result when detached or when the page or its JSON is null.
     */
    private void save() {
        Activity activity = getActivity();
        if ((activity == null) || isDetached()) {
            Log.e(TAG, "save activity is null or detached");
            return;
        }

        Intent intent = new Intent();

        final DisplayPage displayPage = getDisplayPage();
        if (displayPage == null) {
            Log.e(TAG, "save display page is null");
            return;
        }

        final JSONObject json = displayPage.toJson();
        if (json == null) {
            Log.e(TAG, "save display page json is null");
            return;
        }

        intent.putExtra("EDITED_PAGE_JSON_KEY", json.toString());

        activity.setResult(Activity.RESULT_OK, intent);
    }
}
