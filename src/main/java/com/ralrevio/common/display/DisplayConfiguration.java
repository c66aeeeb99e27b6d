/*
 * Holds a display configuration as an id, a name, custom attributes, a button map and an ordered
 * page list, and converts all of it to and from JSON. fromRawResource reads a resource as text and
 * passes it to fromJson. fromJson builds each part through DisplayCustom, DisplayButtonCfg and
 * DisplayPage, and returns null on any JSON error; toJson reverses the process. Every method that
 * changes the page list, except clearPages, ends with renumber, which keeps each page's index
 * equal to its position in the list.
 */
package com.ralrevio.common.display;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.StreamHelper;
import com.ralrevio.common.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A display configuration: the pages a display (RFLKT, ECHO, Timex) shows and what its buttons
 * do.
 * <p>
 * JSON form (also that of the raw resources it is read from):
 * <pre>
 * {"id":"...", "name":"...", "custom":{"...":"..."}, "buttonCfg":{"1":"FUNCTION",...}, "pages":[page, ...]}
 * page:    {"pageIndex":0, "hidden":false, "editable":true, "comment":"...",
 *           "custom":{"trigger":"..."}, "buttonCfg":{...}, "elements":[element, ...]}
 * element: {"type":"string"|"bitmap"|"rect"|"group", "key":"...",
 *           "frame":{"x":0,"y":0,"w":128,"h":16}, "visible":true, "custom":{...},
 *           string: "value","font","bold","color","alignment","constant"
 *           bitmap: "value" (see DisplayElementBitmap),"transparentColor"
 *           rect:   "color","fillColor"
 *           group:  "editable","elements":[element, ...]}
 * </pre>
 * Pages are numbered by their place in the list (0 first); every change renumbers them.
 */
public class DisplayConfiguration {

    private static final String TAG = "DisplayConfiguration";

    @Nullable
    private String mId;

    @Nullable
    private String mName;

    /**
     * Never null: fromJson replaces it with a parsed map, which is empty when the JSON has no
     * "buttonCfg".
     */
    @NonNull
    private DisplayButtonCfg mButtonCfg = new DisplayButtonCfg();

    /**
     * List position is the page order and, after renumber, the page index.
     */
    private final List<DisplayPage> mPages = new ArrayList<>();

    /** Custom attributes of the configuration (e.g. the device settings of DisplaySettings). */
    private final Map<String, String> mCustom = new TreeMap<>();

    private DisplayConfiguration() {
    }

    //
    // JSON
    //

    /**
     * @return the configuration described by json, or null when it is not a valid one
     */
    @Nullable
    public static DisplayConfiguration fromJson(@Nullable String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            DisplayConfiguration cfg = new DisplayConfiguration();
            // optString with a null fallback keeps an absent id or name null, and toJson then
            // leaves it out.
            cfg.mId = root.optString("id", null);
            cfg.mName = root.optString("name", null);
            DisplayCustom.fromJson(root, cfg.mCustom);
            cfg.mButtonCfg = DisplayButtonCfg.fromJson(root.optJSONObject("buttonCfg"));
            JSONArray pages = root.optJSONArray("pages");
            if (pages != null) {
                for (int i = 0; i < pages.length(); i++) {
                    // getJSONObject throws when an entry is not an object. The catch turns that,
                    // or any JSONException raised while reading a page, into a null result for the
                    // whole configuration.
                    cfg.mPages.add(DisplayPage.fromJson(pages.getJSONObject(i)));
                }
            }
            // Overwrites each page's index with its list position, so a "pageIndex" in the JSON
            // does not decide order. Pages listed with indexes 3 and 1 become 0 and 1, in list
            // order.
            cfg.renumber();
            return cfg;
        } catch (JSONException e) {
            Log.e(TAG, "fromJson invalid configuration", e);
            return null;
        }
    }

    /**
     * @return the configuration in the raw resource resId, or null when it can't be read or is
     *         not valid
     */
    @Nullable
    public static DisplayConfiguration fromRawResource(@NonNull Resources resources, int resId) {
        try {
            // The resource text goes through fromJson, so content that can't be parsed also gives
            // null.
            return fromJson(StreamHelper.fromStream(resources.openRawResource(resId)));
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "fromRawResource no resource", resId, e);
            return null;
        }
    }

    @NonNull
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            if (mId != null) {
                json.put("id", mId);
            }
            if (mName != null) {
                json.put("name", mName);
            }
            DisplayCustom.toJson(mCustom, json);
            // buttonCfg is always written, as an empty object when no button is set.
            json.put("buttonCfg", mButtonCfg.toJson());
            JSONArray pages = new JSONArray();
            for (DisplayPage page : mPages) {
                pages.put(page.toJson());
            }
            json.put("pages", pages);
            return json;
        } catch (JSONException e) {
            // Only non-finite numbers are refused, and the model holds none.
            throw new IllegalStateException(e);
        }
    }

    //
    // Properties
    //

    @Nullable
    public String getCustom(@NonNull String name) {
        return mCustom.get(name);
    }

    /**
     * Sets a custom attribute; null removes it.
     */
    public void setCustom(@NonNull String name, @Nullable String value) {
        DisplayCustom.set(mCustom, name, value);
    }

    @Nullable
    public String getId() {
        return mId;
    }

    public void setId(@Nullable String id) {
        mId = id;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    public void setName(@Nullable String name) {
        mName = name;
    }

    @NonNull
    public DisplayButtonCfg getButtonCfg() {
        return mButtonCfg;
    }

    //
    // Pages
    //

    /**
     * @return all pages, popups included, in order
     */
    @NonNull
    public List<DisplayPage> getPages() {
        // Returns a read-only snapshot: pages added or removed later do not show in it, though the
        // page objects themselves are shared.
        return Collections.unmodifiableList(new ArrayList<>(mPages));
    }

    /**
     * @return the pages that are not hidden (popups), in order
     */
    @NonNull
    public List<DisplayPage> getVisiblePages() {
        // Built fresh on each call. Hidden pages are skipped but keep their indexes, so the
        // indexes of visible pages can have gaps.
        List<DisplayPage> visible = new ArrayList<>();
        for (DisplayPage page : mPages) {
            if (!page.isHidden()) {
                visible.add(page);
            }
        }
        return visible;
    }

    public int getPageCount() {
        return mPages.size();
    }

    public void addPage(@NonNull DisplayPage page) {
        mPages.add(page);
        renumber();
    }

    /**
     * Inserts page at index, clamped to 0..getPageCount().
     */
    public void insertPage(@NonNull DisplayPage page, int index) {
        // With 4 pages, index -3 inserts the page first and index 10 appends it at position 4.
        mPages.add(Math.max(0, Math.min(index, mPages.size())), page);
        renumber();
    }

    /**
     * Removes page; it keeps the index it had.
     */
    public void removePage(@NonNull DisplayPage page) {
        // Removal matches by equals, and renumbering runs only when a page was actually removed.
        if (mPages.remove(page)) {
            renumber();
        }
    }

    /**
     * Removes the page at index; an index out of range changes nothing.
     */
    public void removePage(int index) {
        // With 3 pages, index 3 or -1 is ignored. Index 1 removes the second page, and the third
        // page becomes index 1.
        if (index >= 0 && index < mPages.size()) {
            mPages.remove(index);
            renumber();
        }
    }

    public void clearPages() {
        mPages.clear();
    }

    private void renumber() {
        // Visits every page, so each change to the list costs time in proportion to the page
        // count.
        for (int i = 0; i < mPages.size(); i++) {
            mPages.get(i).setPageIndex(i);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "DisplayConfiguration[" + mId + " " + mName + " " + mPages.size() + " pages]";
    }
}
