/*
 * Wraps a native display configuration, reached through the mCppObj handle, that holds an ordered
 * list of pages. A configuration is built from JSON, from a native default (optionally based on
 * another configuration) or from binary bytes. The page getters wrap native page handles in new
 * CruxDisplayPage objects, and a changed page reaches the configuration again through updatePage.
 * Lookups by id and by type are memoized in two maps, which are emptied after native edits that
 * add default fields, move, remove or update pages. Encoding asks the native side to serialise and
 * then reads the bytes back from a CruxResponse.
 */
package com.ralrevio.crux.display;

import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.sensor.CruxElemntInfo;
import com.ralrevio.crux.track.CruxDefnCategory;
import com.ralrevio.crux.track.CruxDefnType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CruxDisplayCfg extends CruxObject {

	private static final String TAG = "CruxDisplayCfg";

	/**
	 * Passes no base configuration, so the native default is built from scratch.
	 */
	public static CruxDisplayCfg getDefault(CruxElemntInfo elemntInfo, int profile) {
		return new CruxDisplayCfg(elemntInfo, profile, null);
	}

	/**
	 * @param cDobj0 the cfg to base the default on, or null.
	 */
	public static CruxDisplayCfg getDefault(CruxElemntInfo elemntInfo, int profile, CruxDisplayCfg cDobj0) {
		return new CruxDisplayCfg(elemntInfo, profile, cDobj0);
	}

	/**
	 * Creates an empty configuration, restores the next page id, then parses each JSON page into a
	 * CruxDisplayPage and adds its C object natively. Missing or mistyped keys throw JSONException
	 * from the org.json getters, and an empty "pages" array ends in the exception below.
	 */
	public static CruxDisplayCfg fromJson(JSONObject json) throws JSONException {

		CruxDisplayCfg out = new CruxDisplayCfg();

		// Set before any page is added, so the native side has the stored value while the JSON
		// pages are inserted.
		out.set_next_page_id(out.mCppObj, json.getInt("nextPageId"));

		JSONArray pages = json.getJSONArray("pages");

		int pageCount = pages.length();

		for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {

			JSONObject page = pages.getJSONObject(pageIndex);

			if (page == null) {
				Log.e(TAG, "fromJson no page at", pageIndex);
				continue;
			}

			CruxDisplayPage cruxPage = CruxDisplayPage.fromJson(page);

			// The boolean result of the native add is not checked here; the page-count test below
			// is the only failure check.
			out.add_page_v2(out.mCppObj, cruxPage.getCObj());
		}

		// The count comes from the native side, so a page whose add was rejected natively is not
		// counted.
		if (out.getPageCount() == 0) {
			throw new JSONException("CruxDisplayCfg.fromJson no pages");
		}

		return out;
	}

	public static CruxDisplayCfg fromJson(String str) throws JSONException {
		// Malformed text makes the JSONObject constructor throw JSONException before any native
		// work starts.
		JSONObject json = new JSONObject(str);

		CruxDisplayCfg out = fromJson(json);

		// Make sure a page of type 15 is always present
		if (out.getPageWithType(15) == null) {
			// Page id 0 is passed, and the four trailing arguments are passed as 0.
			int pageId = 0;
			out.addDefaultPage(15, pageId, 0, 0, 0);
		}

		return out;
	}

	// ===============================================================================================

	private final Map<Integer, CruxDisplayPage> mCachedPagesById = new Hashtable<Integer, CruxDisplayPage>();
	/**
	 * Filled lazily by getPageWithType and emptied together with the by-id map; Hashtable refuses
	 * null values, so only pages that were found are stored.
	 */
	private final Map<Integer, CruxDisplayPage> mCachedPagesByType = new Hashtable<Integer, CruxDisplayPage>();

	/**
	 * Creates an empty native configuration; fromJson and copy fill one of these.
	 */
	public CruxDisplayCfg() {
		initCppObj(create_cpp_obj());
	}

	/**
	 * @param cDobj0 the cfg to base the default on, or null.
	 */
	CruxDisplayCfg(CruxElemntInfo elemntInfo, int profile, CruxDisplayCfg cDobj0) {
		// If the native library check fails, no native object is created by this constructor.
		if (checkLoadCrux()) {
			// A handle of 0 tells the native side there is no base configuration.
			long cppObj0 = (cDobj0 != null) ? cDobj0.mCppObj : 0;

			initCppObj(create_default_from_other(
					elemntInfo.getCruxBoltType(), 
					profile, 
					cppObj0, 
					elemntInfo.getVersionCode(), 
					elemntInfo.getAppProfile()));
		}
	}

	/** Add default cruxDefnTypes of the category to a page of the given CruxDisplayPageType. **/
	public boolean addDefaultFields(int pageType, CruxDefnCategory defnCategory) {
		boolean out = add_default_fields(mCppObj, pageType, defnCategory.getCode());
		// Cached page wrappers may now hold outdated fields, so both lookup maps are emptied.
		clearCachedPages();
		return out;
	}

	/** Add a default page of the given CruxDisplayPageType. **/
	public CruxDisplayPage addDefaultPage(int pageType, int unused1, int unused2, int unused3, int unused4) {
		// The page is added natively and the returned C object is wrapped in a new page object.
		long cObj = add_default_page(mCppObj, pageType, unused1, unused2, unused3, unused4);

		CruxDisplayPage out = new CruxDisplayPage(cObj);

		Log.i(TAG, "addDefaultPage", pageType, out);

		return out;
	}

	/**
	 * Deep copy by round-tripping through the binary encoding into a fresh configuration. It
	 * returns null if encoding fails, or if decoding fails, which also raises an assertion log.
	 * The copy starts with empty page caches.
	 */
	public CruxDisplayCfg copy() {
		byte[] bytes = encode();

		if (bytes == null) {
			Log.e(TAG(), "CruxDisplayCfg copy encode failed");
			return null;
		}

		CruxDisplayCfg out = new CruxDisplayCfg();

		boolean decoded = out.decode(bytes);

		if (decoded) {
			return out;
		} else {
			Log.assert_("CruxDisplayCfg copy failed");
			return null;
		}
	}

	/** Deserialise from a binary byte array. **/
	public boolean decode(byte[] bytes) {
		// bytes must be non-null because its length is read here; the native decode reports
		// success as a boolean.
		return decode(mCppObj, bytes, bytes.length);
	}

	/** Serialise to a binary byte array. **/
	public byte[] encode() {
		// Returns null when the native library is unavailable, so callers such as copy and
		// encode(Encoder) must handle null.
		if (!checkLoadCrux()) {
			return null;
		}

		// The native call returns nothing; its output is collected from response slot 0 below.
		encode(mCppObj);

		CruxResponse encodeResp = getCruxResponse(0);

		if (encodeResp == null) {
			Log.e(TAG, "encode no CruxResponse");
			return null;
		}
		
		CruxResponseArray array = encodeResp.getArray("");
		
		if (array == null) {
			Log.e(TAG, "encode no CruxResponseArray");
			return null;
		}

		return array.asByteArray();
	}

	public void encode(Encoder encoder) {
		// If encoding fails nothing is written, so the encoder's stream carries no bytes for this
		// configuration.
		byte[] bytes = encode();
		if (bytes != null) {
			encoder.bytes(bytes);
		}
	}

	/** @param index the index in the list of pages (not necessarily the page id). **/
	public CruxDisplayPage getPageAtIndex(int index) {

		// A handle of 0 means there is no page at that index, for example when the index is past
		// the end.
		long cObj = clone_page_at_c_obj(mCppObj, index);

		if (cObj == 0) {
			return null;
		}

		return new CruxDisplayPage(cObj);
	}

	public int getPageCount() {
		return get_page_count(mCppObj);
	}

	/** @param pageId the page id. **/
	public CruxDisplayPage getPageWithId(int pageId) {
		// A hit returns the same wrapper every time until the cache is cleared, so edits made to
		// it are seen by later callers of this method.
		CruxDisplayPage cachedPage = mCachedPagesById.get(pageId);
		if (cachedPage != null) {
			return cachedPage;
		}

		long cObj = clone_page_c_obj(mCppObj, pageId);
		// Misses are not cached, so an unknown id is asked of the native side again on every call.
		if (cObj == 0) {
			return null;
		}

		CruxDisplayPage out = new CruxDisplayPage(cObj);

		mCachedPagesById.put(pageId, out);

		return out;
	}

	public CruxDisplayPage getPageWithType(int pageType) {
		// Same memo scheme as getPageWithId, keyed by page type instead of id.
		CruxDisplayPage cachedPage = mCachedPagesByType.get(pageType);
		if (cachedPage != null) {
			return cachedPage;
		}

		long cObj = clone_page_with_type_c_obj(mCppObj, pageType);
		if (cObj == 0) {
			return null;
		}

		CruxDisplayPage out = new CruxDisplayPage(cObj);

		mCachedPagesByType.put(pageType, out);

		return out;
	}

	/**
	 * Starts from every page and drops each page whose type is in a category whose flag is false,
	 * then drops any disabled page. For example, with show_map false an enabled map page is
	 * removed, and a page in none of the categories survives only if it is enabled.
	 */
	public List<CruxDisplayPage> getPages(
			boolean show_kickr, boolean show_lap, boolean show_climb, boolean show_map, 
			boolean show_segment, boolean show_plannedWorkout, boolean show_elemntLeftRightBalance, 
			boolean show_multisport) {

		List<CruxDisplayPage> pages = getPages();
		Iterator<CruxDisplayPage> iter = pages.iterator();

		while (iter.hasNext()) {
			CruxDisplayPage page = iter.next();
			int pageType = page.getPageType();

			if (CruxDisplayPageType.isKickr(pageType)) {
				if (!show_kickr) {
					iter.remove();
					continue;
				}
			}

			if (CruxDisplayPageType.isLap(pageType)) {
				if (!show_lap) {
					iter.remove();
					continue;
				}
			}

			if (CruxDisplayPageType.isClimb(pageType)) {
				if (!show_climb) {
					iter.remove();
					continue;
				}
			}

			if (CruxDisplayPageType.isSegment(pageType)) {
				if (!show_segment) {
					iter.remove();
					continue;
				}
			}

			if (CruxDisplayPageType.isMap(pageType)) {
				if (!show_map) {
					iter.remove();
					continue;
				}
			}

			if (CruxDisplayPageType.isPlannedWorkout(pageType)) {
				if (!show_plannedWorkout) {
					iter.remove();
					continue;
				}
			}

			if (CruxDisplayPageType.isElemntPedalMonitor(pageType)) {
				if (!show_elemntLeftRightBalance) {
					iter.remove();
					continue;
				}
			}

			if (CruxDisplayPageType.isMultisport(pageType)) {
				if (!show_multisport) {
					iter.remove();
					continue;
				}
			}

			if (!page.isEnabled()) {
				iter.remove();
				continue;
			}
		}
		
		return pages;
	}



	public Array<CruxDisplayPage> getPages() {
		// Does not use or fill the caches, so every call builds new wrappers; indexes whose native
		// handle is 0 are skipped.
		Array<CruxDisplayPage> out = new Array<CruxDisplayPage>();

		int count = get_page_count(mCppObj);
		
		for (int index = 0; index < count; index++) {
			long cObj = clone_page_at_c_obj(mCppObj, index);

			if (cObj != 0) {
				out.add(new CruxDisplayPage(cObj));
			}
		}

		return out;
	}

	/**
	 * Get a collection of the Display Pages corresponding to the specified
	 * page types
	 */
	public Collection<CruxDisplayPage> getPagesWithType(int... pageTypes) {

		// Asking for the same type twice returns the same cached wrapper, so the set holds it
		// once, and iteration order is not the order of the arguments.
		Collection<CruxDisplayPage> pages = new HashSet<CruxDisplayPage>();
		for (int pageType : pageTypes) {
			CruxDisplayPage page = getPageWithType(pageType);
			if (page != null) {
				pages.add(page);
			} else { 
				Log.e(TAG, "getDisplayPages page", pageType, "null");
			}
		}

		return pages;
	}

	/** Index of the page with the specified pageType. **/
	public int indexOf(int pageType) {
		return get_index_of_page_type(mCppObj, pageType);
	}

	public void log(String msg, String TAG) {

		// When debug logging is off, the per-page native queries below are skipped entirely.
		if (!Log.isDebugOrLower()) {
			return;
		}

		Log.d(TAG, "==========", msg, "==========");

		int pageCount = getPageCount();

		Log.d(TAG, "Page Count:", pageCount);

		for (int i = 0; i < pageCount; i++) {
			CruxDisplayPage cruxPage = getPageAtIndex(i);

			String title = cruxPage.getCustomTitle();
			// getCustomTitle never returns null, so trim is called on a string here.
			if (title.trim().isEmpty()) {
				title = "<NoTitle>";
			}

			Log.d(TAG, "  ", title, "id=", cruxPage.getId());
			Log.d(TAG, "  ", cruxPage.getPageType());

			int defnCount = cruxPage.getDefnCount();
			Log.d(TAG, "    Defn Count:", defnCount);

			Log.d(TAG, "    Enabled   :", cruxPage.isEnabled());

			for (int defnIndex = 0; defnIndex < defnCount; defnIndex++) {
				CruxDefnType defn = cruxPage.getDefn(defnIndex);
				Log.d(TAG, "    ", defn);
			}
		}

		Log.d(TAG, "=========================================");
	}

	/** Change the position of the page in the cfg's list of pages. **/
	public boolean movePage(int fromIndex, int toIndex) {
		// Positions are list indexes, not page ids, so cached pages are dropped afterwards.
		boolean out = move_page(mCppObj, fromIndex, toIndex);
		clearCachedPages();
		return out;
	}

	/** Remove added cruxDefnTypes of the category from a page of the given CruxDisplayPageType. **/
	public boolean removeAddedFields(int pageType, CruxDefnCategory cruxDefnCategory) {
		boolean out = remove_added_fields(mCppObj, pageType, cruxDefnCategory.getCode());
		clearCachedPages();
		return out;
	}

	public boolean removePage(CruxDisplayPage cruxPage) {
		// Removes by the page's id, not its index, so a page taken from getPageWithId or
		// getPageAtIndex removes the same native page.
		boolean out = remove_page_with_id(mCppObj, cruxPage.getId());
		clearCachedPages();
		return out;
	}

	/** @param index the index in the list of pages (not necessarily the page id). **/
	public boolean removePage(int index) {
		boolean out = remove_page_at(mCppObj, index);
		clearCachedPages();
		return out;
	}

	/** @param pageType a value of CruxDisplayPageType. **/
	public boolean setPageIncluded(int pageType, int min, int max, boolean include, int unused1, int unused2) {
		// Forwards straight to the native side and leaves the page caches as they are.
		return set_page_included(mCppObj, pageType, min, max, include, unused1, unused2);
	}

	@Override
	public String toString() {
		int pageCount = getPageCount();
		return "CruxDisplayCfg [pages=" + pageCount + "]";
	}

	public boolean updatePage(CruxDisplayPage cruxPage) {
		// Writes the page's fields back into the configuration; only pages that are updated this
		// way change the stored configuration.
		boolean out = update_page(mCppObj, cruxPage.getCObj());
		clearCachedPages();
		return out;
	}

	// ===============================================================================================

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

	private void clearCachedPages() {
		// Both maps are cleared together so a page is never found stale by type yet fresh by id.
		mCachedPagesById.clear();
		mCachedPagesByType.clear();
	}

	/**
	 * Native entry points. Handle-returning calls use 0 for "not found", and the callers check for
	 * it before wrapping.
	 */
	private native long create_cpp_obj();

	private native long clone_page_c_obj(long cppObj, int pageId);

	private native long clone_page_with_type_c_obj(long cppObj, int pageType);

	private native long clone_page_at_c_obj(long cppObj, int index);

	private native long create_default_from_other(int boltType, int profile, long other, int versionCode, int appProfile);

	private native long add_default_page(long cppObj, int pageType, int unused1, int unused2, int unused3, int unused4);
	
	private native boolean add_page_v2(long cppObj, long pageCobj);

	private native boolean add_default_fields(long cppObj, int cruxPageType, int cruxDefnCategory);

	private native boolean remove_page_with_id(long cppObj, int pageId);

	private native boolean remove_page_at(long cppObj, int index);

	private native boolean move_page(long cppObj, int fromIndex, int toIndex);

	private native boolean remove_added_fields(long cppObj, int cruxPageType, int cruxDefnCategory);

	private native boolean update_page(long cppObj, long pageCObj);

	private native boolean set_page_included(long cppObj, int cruxPageType, int min, int max, boolean include, int unused1, int unused2);

	private native int get_page_count(long cppObj);

	private native int get_index_of_page_type(long cppObj, int pageType);

	private native boolean decode(long cppObj, byte[] bytes, int size);

	private native void encode(long cppObj);
	
	private native void set_next_page_id(long cppObj, int pageId);

	private native void destroy_cpp_obj(long cppObj);
}
