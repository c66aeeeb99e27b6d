/*
 * Wraps a native display page that holds an ordered list of defn type codes plus its id, page
 * type, custom title, enabled flag, zoom level, pedal monitor graph type and map elevation profile
 * flag. A page is built either from a C object handed out by CruxDisplayCfg or from an id and page
 * type. getCObj passes the page back to the configuration for adding or updating. Both addDefn
 * methods check for the type first, so neither inserts a duplicate. Field limits come from
 * CruxDisplayPageType for the page type and a display option.
 */
package com.ralrevio.crux.display;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnCategory;
import com.ralrevio.crux.track.CruxDefnType;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CruxDisplayPage extends CruxObject {

	private static final String TAG = "CruxDisplayPage";

	/** Construct a local CruxDisplayPage based on a C_OBJ retrieved from a CruxDisplayCfg **/
	protected CruxDisplayPage(long cObj) {
		// Builds this wrapper's own native object from the given C object, so edits reach the
		// configuration only after CruxDisplayCfg.updatePage.
		initCppObj(create_cpp_obj_from_c_obj(cObj));
	}

	/** pageType is a value from CruxDisplayPageType. **/
	public CruxDisplayPage(int id, int pageType, int ignore1, int ignore2, int ignore3, int ignore4) {
		// The four ignored arguments are passed to the native constructor unchanged.
		initCppObj(create_default_cpp_obj(id, pageType, ignore1, ignore2, ignore3, ignore4));
	}

	public boolean addDefn(CruxDefnType cruxDefn, int index) {
		// A duplicate is refused before inserting, so the list keeps at most one copy of each
		// type.
		if (contains_defn_type(mCppObj, cruxDefn.getCode())) {
			Log.w(TAG, "addDefn", cruxDefn, "already exists");
			return false;
		}

		Log.i(TAG, "addDefn", cruxDefn, "to index", index);

		// The native insert result is ignored, so true means only that the duplicate check passed.
		insert_defn_type(mCppObj, cruxDefn.getCode(), index);
		return true;
	}

	/**
	 * Will only add a defn if the type is not already present.
	 * 
	 * @return true if the defn was added.
	 **/
	public boolean addDefn(CruxDefnType cruxDefn) {
		int cruxDefnType = cruxDefn.getCode();

		if (contains_defn_type(mCppObj, cruxDefnType)) {
			Log.w(TAG, "addDefn", cruxDefn, "already exists");
			return false;
		}

		// Appends at the end of the defn list, unlike the index-taking overload.
		add_defn_type(mCppObj, cruxDefnType);

		Log.i(TAG, "addDefn", cruxDefn, "size=", getDefnCount());

		return true;
	}

	/** Whether the user may change the defns displayed on this page. **/
	public boolean canEdit() {
		return CruxDisplayPageType.canEdit(getPageType());
	}

	public boolean contains(CruxDefnCategory cruxDefnCategory) {
		return contains_defn_category(mCppObj, cruxDefnCategory.getCode());
	}

	/** Whether the page contains the specified cruxDefnType. **/
	public boolean containsDefn(CruxDefnType cruxDefn) {
		return contains_defn_type(mCppObj, cruxDefn.getCode());
	}

	public Array<CruxDefnType> getCruxDefnTypes() {
		Array<CruxDefnType> out = new Array<CruxDefnType>();

		int count = get_defn_count(mCppObj);

		for (int index = 0; index < count; index++) {
			// Codes with no matching CruxDefnType are skipped, so the result can be shorter than
			// getDefnCount and its indexes may not match the native ones.
			CruxDefnType cruxDefn = CruxDefnType.fromCode(get_defn_type_at(mCppObj, index));
			if (cruxDefn != null) {
				out.add(cruxDefn);
			}
		}

		return out;
	}

	public Array<CruxDefn> getCruxDefns() {
		Array<CruxDefn> out = new Array<CruxDefn>();

		Iterator<CruxDefnType> iter = getCruxDefnTypes().iterator();
		while (iter.hasNext()) {
			CruxDefnType cruxDefnType = iter.next();
			// One CruxDefn per recognised type, in the same order as getCruxDefnTypes.
			out.add(cruxDefnType.getCruxDefn());
		}

		return out;
	}

	public int getCruxPedalMonitorGraphType() {
		return get_pedaling_monitor_graph_type(mCppObj);
	}

	public void setCruxPedalMonitorGraphType(int graphType) {
		set_pedaling_monitor_graph_type(mCppObj, graphType);
	}

	/**
	 * @return a non-null String ("" if there is no custom title).
	 **/
	public String getCustomTitle() {
		String customTitle = get_custom_title(mCppObj);

		// The native side may hand back null, which is turned into "" so callers can trim or
		// compare without a check.
		if (customTitle == null) {
			customTitle = "";
		}

		return customTitle;
	}

	/**
	 * @param customTitle the new custom title.
	 **/
	public void setCustomTitle(String customTitle) {
		set_custom_title(mCppObj, customTitle);
	}

	public CruxDefnType getDefn(int index) {
		// Returns null when the stored code has no CruxDefnType.
		return CruxDefnType.fromCode(get_defn_type_at(mCppObj, index));
	}

	public int getDefnCount() {
		return get_defn_count(mCppObj);
	}

	public int getDefnCountToDisplay(int displayOption) {
		int pageType = getPageType();
		int maxFields = CruxDisplayPageType.getMaxFields(pageType, displayOption);
		// The field count is capped by the page type's maximum; for example, 10 defns with a
		// maximum of 6 gives 6, and 3 defns gives 3.
		return Math.min(getDefnCount(), maxFields);
	}

	/** Returns the ID of this display page. **/
	public int getId() {
		return get_page_id(mCppObj);
	}

	public boolean getMapShowElevationProfile() {
		return get_map_show_elevation_profile(mCppObj);
	}

	public void setMapShowElevationProfile(boolean showElevationProfile) {
		set_map_show_elevation_profile(mCppObj, showElevationProfile);
	}

	/** The number of defns that can be displayed on this page. **/
	public int getMaxFields(int displayOption) {
		return CruxDisplayPageType.getMaxFields(getPageType(), displayOption);
	}

	/** The number of defns required to fill this type of page. **/
	public int getMinFields(int displayOption) {
		return CruxDisplayPageType.getMinFields(getPageType(), displayOption);
	}

	/** Get the page type. **/
	public final int getPageType() {
		return get_page_type(mCppObj);
	}

	public int getZoomLevel() {
		return get_zoom_level(mCppObj);
	}

	public void setZoomLevel(int zoom) {
		set_zoom_level(mCppObj, zoom);
	}

	public int indexOfDefnType(CruxDefnType cruxDefnType) {
		int cruxDefnTypeCode = cruxDefnType.getCode();
		return get_index_of_defn_type(mCppObj, cruxDefnTypeCode);
	}

	public boolean isEnabled() {
		return is_enabled(mCppObj);
	}

	public void setEnabled(boolean enabled) {
		Log.i(TAG, "setEnabled", enabled);
		set_enabled(mCppObj, enabled);
	}

	public void removeAll() {
		remove_all_defn(mCppObj);
	}

	public CruxDefnType removeDefn(int index) {
		// The type is read first; if it is null nothing is removed, so an unrecognised code stays
		// in the list.
		CruxDefnType defn = getDefn(index);

		if (defn != null) {
			remove_defn_at(mCppObj, index);
		}

		return defn;
	}

	public boolean removeDefn(CruxDefnType cruxDefnType) {
		boolean removed = remove_defn_type(mCppObj, cruxDefnType.getCode());

		Log.i(TAG, "removeDefn", cruxDefnType, removed ? "OK" : "NOT FOUND");

		return removed;
	}

	public void replaceDefn(CruxDefnType cruxDefnTypeForReplace, int index) {

		// Read only for the log message and may be null, in which case it prints as "null".
		CruxDefnType cruxDefnTypeToBeReplaced = getDefn(index);
		String desc = "replaceDefn " + cruxDefnTypeToBeReplaced + " with " + cruxDefnTypeForReplace + " at index ";

		boolean replaced = replace_defn_type_at(mCppObj, cruxDefnTypeForReplace.getCode(), index);
		// The replace result is only logged, so callers get no success value.
		Log.ie(TAG, replaced, desc, index);
	}

	@Override
	public String toString() {
		int pageType = getPageType();
		String pageTypeStr = CruxDisplayPageType.toString(pageType);
		int id = getId();
		boolean enabled = isEnabled();
		int defnCount = getDefnCount();
		return "CruxDisplayPage [" + pageTypeStr + " id=" + id + " enabled=" + enabled + " defns=" + defnCount + "]";
	}

	/**
	 * Requires the keys id, type, zoomLevel, enabled, title and defns; a missing key throws
	 * JSONException. The id is also passed as the first ignored constructor argument. Clearing the
	 * defns first means the page ends with only the JSON's defns, in array order.
	 */
	public static CruxDisplayPage fromJson(JSONObject json) throws JSONException {
		int id = json.getInt("id");
		int pageType = json.getInt("type");

		CruxDisplayPage out = new CruxDisplayPage(id, pageType, id, 0, 0, 0);
		out.removeAll();
		out.setZoomLevel(json.getInt("zoomLevel"));
		out.setEnabled(json.getBoolean("enabled"));

		String title = json.getString("title");
		if (title != null) {
			out.setCustomTitle(title);
		}

		JSONArray defns = json.getJSONArray("defns");
		if (defns != null) {
			int defnCount = defns.length();
			for (int defnIndex = 0; defnIndex < defnCount; defnIndex++) {
				int defnCode = defns.getInt(defnIndex);
				CruxDefnType cruxDefnType = CruxDefnType.fromCode(defnCode);
				if (cruxDefnType == null) {
					// An unknown code fails the whole page, and that also fails
					// CruxDisplayCfg.fromJson.
					throw new JSONException("Unexpected defnCode " + defnCode);
				}
				// A repeated code is skipped by addDefn, so defns [a, a] produce a page with one
				// defn.
				out.addDefn(cruxDefnType);
			}
		}

		return out;
	}

	// ===============================================================================================

	protected long getCObj() {
		// Gives the native C object that CruxDisplayCfg passes to its add and update calls.
		return get_c_obj(mCppObj);
	}

	@Override
	protected void onDestroyCppObj(long cppObj) {
		// Called by CruxObject with the handle to release.
		destroy_cpp_obj(cppObj);
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	// ===============================================================================================

	private native long create_cpp_obj_from_c_obj(long cObj);

	private native long create_default_cpp_obj(int id, int cruxDisplayPage, int ignore1, int ignore2, int ignore3, int ignore4);

	private native boolean add_defn_type(long cppObj, int cruxDefnType);

	private native boolean remove_defn_type(long cppObj, int cruxDefnType);

	private native void remove_all_defn(long cppObj);

	private native boolean contains_defn_category(long cppObj, int cruxDefnCategory);

	private native boolean contains_defn_type(long cppObj, int cruxDefnType);

	private native int get_defn_count(long cppObj);

	private native int get_defn_type_at(long cppObj, int defnIndex);

	private native boolean remove_defn_at(long cppObj, int defnIndex);

	private native boolean insert_defn_type(long cppObj, int cruxDefnType, int defnIndex);

	private native boolean replace_defn_type_at(long cppObj, int cruxDefnType, int defnIndex);

	private native int get_index_of_defn_type(long cppObj, int cruxDefnType);

	private native long get_c_obj(long cppObj);

	private native String get_custom_title(long cppObj);

	private native void set_custom_title(long cppObj, String customTitle);

	private native int get_page_id(long cppObj);

	private native int get_page_type(long cppObj);

	private native boolean is_lap_page(long cppObj);

	private native boolean is_enabled(long cppObj);

	private native boolean set_enabled(long cppObj, boolean enabled);

	private native int get_zoom_level(long cppObj);

	private native void set_zoom_level(long cppObj, int zoom);

	private native int get_pedaling_monitor_graph_type(long cppObj);

	private native void set_pedaling_monitor_graph_type(long cppObj, int graphType);

	private native boolean get_map_show_elevation_profile(long cppObj);

	private native void set_map_show_elevation_profile(long cppObj, boolean showElevationProfile);

	private native void destroy_cpp_obj(long cppObj);
}
