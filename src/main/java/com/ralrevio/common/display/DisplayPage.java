/*
 * Models one page: its flags, comment, custom attributes, button settings and tree of elements,
 * with conversion to and from JSON. fromJson builds a page from a string or a JSONObject and gives
 * each absent field a default, and toJson writes the same fields back, so a page survives a round
 * trip except for its preview bitmap. Element lookups walk the tree depth first through addAll, so
 * getAllElements, getGroups and findElementsWithUpdateKey all see nested group members in one
 * order. The page index can be set only from this package.
 */
package com.ralrevio.common.display;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
 * One page of a display configuration.
 * <p>
 * JSON form: {"pageIndex":0, "hidden":false, "editable":true, "comment":"...",
 * "custom":{"trigger":"..."}, "buttonCfg":{...}, "elements":[...]}. A hidden page is a popup:
 * the display shows it only on its trigger. The page index is the page's place in its
 * configuration, kept up to date by the configuration. The preview bitmap is not saved.
 */
public class DisplayPage {

    private static final String TAG = "DisplayPage";

    private int mPageIndex;

    private boolean mHidden;

    private boolean mEditable = true;

    @Nullable
    private String mComment;

    /**
     * A TreeMap, so iterating the custom attributes always goes in name order.
     */
    private final Map<String, String> mCustom = new TreeMap<>();

    @NonNull
    private DisplayButtonCfg mButtonCfg = new DisplayButtonCfg();

    /**
     * Top-level elements only; children of groups stay in their group's own list.
     */
    private final List<DisplayElement> mElements = new ArrayList<>();

    @Nullable
    private Bitmap mBitmap;

    /**
     * An empty page: no elements, visible and editable.
     */
    public DisplayPage() {
    }

    /**
     * @return the page described by json, or null when it is not a valid page
     */
    @Nullable
    public static DisplayPage fromJson(@Nullable String json) {
        // A null string is treated like invalid text: null is returned, but nothing is logged.
        if (json == null) {
            return null;
        }
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException e) {
            // Malformed text, or a JSONException from any nested read such as an element entry
            // that is not an object, gives null rather than a partial page.
            Log.e(TAG, "fromJson invalid page", e);
            return null;
        }
    }

    @NonNull
    static DisplayPage fromJson(@NonNull JSONObject json) throws JSONException {
        DisplayPage page = new DisplayPage();
        page.mPageIndex = json.optInt("pageIndex", 0);
        page.mHidden = json.optBoolean("hidden", false);
        page.mEditable = json.optBoolean("editable", true);
        // With null as the fallback, a page without a comment keeps null, and toJson then leaves
        // the key out, so the absence survives a round trip.
        page.mComment = json.optString("comment", null);
        DisplayCustom.fromJson(json, page.mCustom);
        // optJSONObject gives null when the key is missing or is not an object, and that null is
        // passed to DisplayButtonCfg.fromJson as is.
        page.mButtonCfg = DisplayButtonCfg.fromJson(json.optJSONObject("buttonCfg"));
        JSONArray elements = json.optJSONArray("elements");
        if (elements != null) {
            for (int i = 0; i < elements.length(); i++) {
                // Top-level elements get no setParent call here, unlike the children that
                // DisplayElementGroup.readJson reads.
                page.mElements.add(DisplayElement.fromJson(elements.getJSONObject(i)));
            }
        }
        return page;
    }

    @NonNull
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("pageIndex", mPageIndex);
            json.put("hidden", mHidden);
            json.put("editable", mEditable);
            if (mComment != null) {
                json.put("comment", mComment);
            }
            DisplayCustom.toJson(mCustom, json);
            json.put("buttonCfg", mButtonCfg.toJson());
            json.put("elements", DisplayElement.toJsonArray(mElements));
            return json;
        } catch (JSONException e) {
            // Only non-finite numbers are refused, and the model holds none.
            throw new IllegalStateException(e);
        }
    }

    //
    // Page
    //

    public int getPageIndex() {
        return mPageIndex;
    }

    void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public boolean isEditable() {
        return mEditable;
    }

    @Nullable
    public String getComment() {
        return mComment;
    }

    public void setComment(@Nullable String comment) {
        mComment = comment;
    }

    @Nullable
    public String getCustom(@NonNull String name) {
        return mCustom.get(name);
    }

    /**
     * Sets a custom attribute (e.g. "trigger"); null removes it.
     */
    public void setCustom(@NonNull String name, @Nullable String value) {
        DisplayCustom.set(mCustom, name, value);
    }

    @NonNull
    public DisplayButtonCfg getButtonCfg() {
        return mButtonCfg;
    }

    /**
     * @return the preview picture of the page, or null when none was made since the last change
     */
    @Nullable
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        mBitmap = bitmap;
    }

    //
    // Elements
    //

    /**
     * @return the top level elements in drawing order
     */
    @NonNull
    public List<DisplayElement> getElements() {
        // A read-only view of the live list, not a snapshot.
        return Collections.unmodifiableList(mElements);
    }

    /**
     * @return every element, the elements of groups (and the groups) included
     */
    @NonNull
    public List<DisplayElement> getAllElements() {
        List<DisplayElement> all = new ArrayList<>();
        addAll(mElements, all);
        return all;
    }

    /**
     * Pre-order walk: each group is added before its children, so a page [A, G(B, C), D] gives A,
     * G, B, C, D. Recursion goes one level deeper for each level of group nesting.
     */
    private static void addAll(@NonNull List<DisplayElement> elements, @NonNull List<DisplayElement> out) {
        for (DisplayElement element : elements) {
            out.add(element);
            if (element instanceof DisplayElementGroup) {
                addAll(((DisplayElementGroup) element).getElements(), out);
            }
        }
    }

    /**
     * @return every group on the page, nested ones included
     */
    @NonNull
    public List<DisplayElementGroup> getGroups() {
        List<DisplayElementGroup> groups = new ArrayList<>();
        // Built on getAllElements, so groups come out in the same pre-order, each outer group
        // before the groups nested in it.
        for (DisplayElement element : getAllElements()) {
            if (element instanceof DisplayElementGroup) {
                groups.add((DisplayElementGroup) element);
            }
        }
        return groups;
    }

    /**
     * @return the elements whose update key is updateKey (e.g. "PageNo.value")
     */
    @NonNull
    public List<DisplayElement> findElementsWithUpdateKey(@NonNull String updateKey) {
        List<DisplayElement> found = new ArrayList<>();
        // Checks every element in the tree, groups included, and keeps all matches in pre-order,
        // so two elements with the same update key are both returned.
        for (DisplayElement element : getAllElements()) {
            if (updateKey.equals(element.getUpdateKey())) {
                found.add(element);
            }
        }
        return found;
    }

    @NonNull
    @Override
    public String toString() {
        return "DisplayPage[" + mPageIndex + (mHidden ? " hidden" : "") + " " + mElements.size() + " elements]";
    }
}
