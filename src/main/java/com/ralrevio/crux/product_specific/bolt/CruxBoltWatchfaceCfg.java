/*
 * Wraps a native watch face configuration object, owned through the CruxObject handle mCppObj, and
 * exposes its display, visibility, type and widget settings. Most getters and setters pass
 * straight to native calls on that handle, and the setters return the native success flag. Widgets
 * are read lazily into a cached list of CruxBoltWatchfaceWidget wrappers. decode, encode and move
 * discard that list, so the next getWidgets call rebuilds it from native state. A successful
 * decode and every encode first run clean, which removes type-3 widgets and duplicate types and
 * then adds a default widget for each type in the VALUES list that is missing.
 */
package com.ralrevio.crux.product_specific.bolt;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

/**
 * Java interface to the native Crux bolt watch face configuration.
 */
public class CruxBoltWatchfaceCfg extends CruxObject {

    private static final String TAG = "CruxBoltWatchfaceCfg";

    /**
     * Int codes for the watch face layout, read and written through getWatchfaceType and
     * setWatchfaceType.
     */
    public static class CruxBoltWatchfaceType {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({ANALOG_UTILITY, ANALOG_SIMPLE, DIGITAL_UTILITY, DIGITAL_SIMPLE})
        public @interface CruxBoltWatchfaceTypeEnum {
        }

        public static final int ANALOG_UTILITY = 0;
        public static final int ANALOG_SIMPLE = 1;
        public static final int DIGITAL_UTILITY = 2;
        public static final int DIGITAL_SIMPLE = 3;
    }

    /**
     * Int codes for the date, seconds and widget visibility getters and setters, whose int
     * parameters and returns are not annotated with this IntDef.
     */
    public static class CruxBoltWatchfaceVisibility {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NEVER, BUTTON, ALWAYS})
        public @interface CruxBoltWatchfaceVisibilityEnum {
        }

        public static final int NEVER = 0;
        public static final int BUTTON = 1;
        public static final int ALWAYS = 2;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public CruxBoltWatchfaceCfg(boolean defaults) {
        // The native object is created first and passed to initCppObj, which sets up the mCppObj
        // handle that every call below uses; defaults goes through to the native constructor
        // unchanged.
        initCppObj(create_cpp_obj(defaults));
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean decode(@NonNull byte[] bytes) {
        // Normalization runs only after a successful decode. The widget cache is dropped either
        // way, so no wrapper from before the decode is handed out again.
        final boolean success = decode(mCppObj, bytes, bytes.length);
        if (success) {
            clean();
        }
        mWidgets = null;
        return success;
    }

    @Nullable
    public byte[] encode() {
        // clean runs before encoding so the bytes reflect the normalized widget list. Because
        // clean can remove and add widgets, the cache is dropped as well.
        clean();
        mWidgets = null;
        encode(mCppObj);

        // The native encode returns nothing, so its output is read back as response 0 and then the
        // array fetched from it. If either step yields nothing, the method logs an error and
        // returns null.
        final CruxResponse cruxResponse = getCruxResponse(0);
        if (cruxResponse == null) {
            Log.e(TAG, "encode no CruxResponse");
            return null;
        }

        final CruxResponseArray array = cruxResponse.getArray("");
        if (array == null) {
            Log.e(TAG, "encode no CruxResponseArray");
            return null;
        }

        return array.asByteArray();
    }

    public int getDisplayCount() {
        return get_display_count(mCppObj);
    }

    public int getVisibilityDate() {
        return get_date_visibility(mCppObj);
    }

    public int getVisibilitySeconds() {
        return get_seconds_visibility(mCppObj);
    }

    public int getVisibilityWidgets() {
        return get_widget_visibility(mCppObj);
    }

    @CruxBoltWatchfaceType.CruxBoltWatchfaceTypeEnum
    public int getWatchfaceType() {
        return get_type(mCppObj);
    }

    @Nullable
    public CruxBoltWatchfaceWidget getWidget(int widgetType) {
        // Searches the cached list, building it on first use. A type with no widget is logged as
        // an error and returns null.
        final CruxBoltWatchfaceWidget wgt = findWidget(getWidgets(), widgetType);
        if (wgt != null) return wgt;
        Log.e(TAG, "getWidget widgetType not found", widgetType);
        return null;
    }

    /**
     * Lazy cache of widget wrappers in native order. Null means getWidgets must rebuild it from
     * native state.
     */
    private Array<CruxBoltWatchfaceWidget> mWidgets = null;

    @NonNull
    public Array<CruxBoltWatchfaceWidget> getWidgets() {
        // Each wrapper is built from a handle fetched by position, so any reorder, removal or
        // addition on the native side makes the list stale. decode, encode and move reset it for
        // that reason.
        if (mWidgets == null) {
            mWidgets = new Array<>();
            final int widgetCount = get_widget_count(mCppObj);
            Log.v(TAG, "getWidgets", widgetCount);
            for (int i = 0; i < widgetCount; i++) {
                final long widgetHandle = get_widget(mCppObj, i);
                final CruxBoltWatchfaceWidget widget = new CruxBoltWatchfaceWidget(widgetHandle);
                mWidgets.add(widget);
                final String widgetTypeName = CruxBoltWatchfaceWidget.CruxBoltWatchfaceWidgetType.toString(widget.getWidgetType());
                Log.v(TAG, "getWidgets", i, widgetTypeName);
            }
        }
        return mWidgets;
    }

    public boolean isNotifBadgeVisible() {
        return is_notif_badge_visible(mCppObj);
    }

    public void setNotifBadgeVisible(boolean visible) {
        set_notif_badge_visible(mCppObj, visible);
    }

    public void move(int fromPos, int toPos) {
        // Positions shift after a move, so the cached list is discarded.
        move(mCppObj, fromPos, toPos);
        mWidgets = null;
    }

    public boolean setDisplayCount(int pageCount) {
        return set_display_count(mCppObj, pageCount);
    }

    public boolean setVisibilityDate(int evis) {
        return set_date_visibility(mCppObj, evis);
    }

    public boolean setVisibilitySeconds(int evis) {
        return set_seconds_visibility(mCppObj, evis);
    }

    public boolean setVisibilityWidgets(int evis) {
        return set_widget_visibility(mCppObj, evis);
    }

    public boolean setWatchfaceType(@CruxBoltWatchfaceType.CruxBoltWatchfaceTypeEnum int wfType) {
        return set_type(mCppObj, wfType);
    }

    public void setWidgetsPerPage(int widgetsPerPage) {
        set_widgets_per_page(mCppObj, widgetsPerPage);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void clean() {
        // Remove distance widgets and widgets if there are more than 1 of that type.

        final Set<Integer> widgetTypesSeen = new HashSet<>();

        // Each removal shifts later positions and changes the counts, so the scan restarts from
        // position 0 with an empty seen set until a full pass removes nothing. For example, with
        // types [1, 3, 1] the first pass removes the 3 at position 1. The second pass removes the
        // second 1, now at position 1. The third pass over [1] finishes with seen = {1}.
        boolean checking = true;

        while (checking) {
            checking = false;

            // The count is re-read on every pass because removals shrink the native list.
            final int widgetCount = get_widget_count(mCppObj);
            for (int i = 0; i < widgetCount; i++) {
                final long widgetHandle = get_widget(mCppObj, i);
                // These wrappers are temporary and used only to read the type. They are never
                // stored in mWidgets.
                final CruxBoltWatchfaceWidget widget = new CruxBoltWatchfaceWidget(widgetHandle);
                final int widgetType = widget.getWidgetType();

                // 3 = distance widget
                if (widgetType == 3) {
                    Log.w(TAG, "clean distance widget found at", i);
                    removeWidgetAt(i);
                    widgetTypesSeen.clear(); // rescan from the start
                    checking = true;
                    break;
                }

                final String widgetTypeName = CruxBoltWatchfaceWidget.CruxBoltWatchfaceWidgetType.toString(widgetType);
                Log.v(TAG, "clean checking widgetType", widgetTypeName, "at", i);
                if (widgetTypesSeen.contains(widgetType)) {
                    Log.w(TAG, "clean duplicate widgetType", widgetTypeName, "at", i);
                    removeWidgetAt(i);
                    widgetTypesSeen.clear(); // rescan from the start
                    checking = true;
                    break;
                }

                widgetTypesSeen.add(widgetType);
            }
        }

        // Add any missing widgets

        for (int widgetType : CruxBoltWatchfaceWidget.CruxBoltWatchfaceWidgetType.VALUES) {
            if (!widgetTypesSeen.contains(widgetType)){
                Log.w(TAG, "clean adding missing widgetType", CruxBoltWatchfaceWidget.CruxBoltWatchfaceWidgetType.toString(widgetType));
                add_widget_default(mCppObj, widgetType, false);
            }
        }
    }

    private void removeWidgetAt(int pos) {
        remove_widget_at(mCppObj, pos);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Nullable
    private static CruxBoltWatchfaceWidget findWidget(@NonNull Array<CruxBoltWatchfaceWidget> widgets,
                                                      int WidgetType) {
        // Linear scan that returns the first widget of the requested type in list order, or null
        // when none matches.
        for (CruxBoltWatchfaceWidget widget : widgets) {
            if (widget.getWidgetType() == WidgetType) return widget;
        }
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private native long create_cpp_obj(boolean defaults);

    /**
     * Each native method below takes the raw handle as its first argument, and every Java method
     * in this class passes mCppObj.
     */
    private native void destroy_cpp_obj(long cppObj);

    private native boolean decode(long cppObj, @NonNull byte[] bytes, int length);

    private native void encode(long cppObj);

    private native int get_display_count(long cppObj);

    private native int get_seconds_visibility(long cppObj);

    private native int get_date_visibility(long cppObj);

    private native int get_widget_visibility(long cppObj);

    private native int get_type(long cppObj);

    private native int get_widget_count(long cppObj);

    private native long get_widget(long cppObj, int pos);

    private native void move(long cppObj, int fromPos, int toPos);

    private native void remove_widget_at(long cppObj, int pos);

    /**
     * Called only from clean, always with force set to false.
     */
    private native long add_widget_default(long cppObj,
                                           int wft,
                                           boolean force);

    private native boolean is_notif_badge_visible(long cppObj);

    private native void set_notif_badge_visible(long cppObj, boolean val);

    private native boolean set_display_count(long cppObj, int pageCount);

    private native boolean set_widget_visibility(long cppObj, int evis);

    private native boolean set_seconds_visibility(long cppObj, int evis);

    private native boolean set_date_visibility(long cppObj, int evis);

    private native boolean set_type(long cppObj, int wfType);

    private native void set_widgets_per_page(long cppObj, int widgetsPerPage);

}
