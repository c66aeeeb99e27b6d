package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Java wrapper around a native page handle. Every method forwards this.instance to a static native
 * method and keeps no state of its own, so each read reflects the native object at the time of the
 * call.
 */
public class CruxBoltDisplayPage {

    /**
	 * Graph types of the pedaling monitor page.
	 *
	 */
	public static class CruxBoltDisplayPedalingMonitorGraphType {
	
		/**
		 * SOURCE retention drops this annotation at compile time. It only marks int parameters for
		 * source tools and is not visible to reflection.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxBoltDisplayPedalingMonitorGraphTypeEnum {}
	
		/**
		 * These ints are passed as-is to native calls such as setPedalingMonitorGraphType, so
		 * renumbering them changes what the native side receives. The values run from 0 to 6 with
		 * no gaps.
		 */
		public static final int NONE = 0;
		/**
		 * 1-3 and 4-6 pair the two chart styles with the same three metrics, in the same order:
		 * power, balance, efficiency.
		 */
		public static final int FORCE_VECTORS_POWER_LR = 1;
		public static final int FORCE_VECTORS_BALANCE_LR = 2;
		public static final int FORCE_VECTORS_EFFICIENCY_LR = 3;
		public static final int TORQUE_CHART_POWER_LR = 4;
		public static final int TORQUE_CHART_BALANCE_LR = 5;
		public static final int TORQUE_CHART_EFFICIENCY_LR = 6;
	}

    /**
	 * A reference to the C++ BoltDisplayPage object.
	 */
	private final long instance;

	/**
	 * The handle is returned without transferring ownership. The caller must not destroy it and
	 * must keep this wrapper reachable while using it, because finalizing an owning wrapper
	 * destroys the native object.
	 */
	public long getBorrowedInstance() {
		return (this.instance);
	}

	/**
	 * Decides whether finalize() calls destroy. It is final, so ownership is fixed at construction
	 * and is only chosen through the factory methods.
	 */
	private final boolean instance_is_owned;

	/**
	 * Instantiates a new CruxBoltDisplayPage wrapper.
	 *
	 * @param instance  a handle to a C++ BoltDisplayPage object.
	 * @param instance_is_owned  true if the new wrapper is responsible for releasing the wrapped C++ BoltDisplayPage; false otherwise.
	 */
	private CruxBoltDisplayPage(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}

	/**
	 * Creates a CruxBoltDisplayPage around the given BoltDisplayPage.
	 *
	 * @param instance  a handle to a C++ BoltDisplayPage object to be held by the wrapper. The new wrapper takes ownership of the referenced object and will release it when the wrapper is eventually finalized.
	 * @return the newly created wrapper object.
	 */
	public static CruxBoltDisplayPage createWrapperFromOwnedInstance(long instance) {
		// Use this only for a handle that no other wrapper owns. Two owning wrappers on one handle
		// would each call destroy on it.
		return (new CruxBoltDisplayPage(instance, true));
	}

	/**
	 * Creates a CruxBoltDisplayPage around the given BoltDisplayPage.
	 *
	 * @param instance  a handle to a C++ BoltDisplayPage object to be held by the wrapper. The new wrapper does not have ownership of the referenced object and will not release it when the wrapper is eventually finalized.
	 * @return the newly created wrapper object.
	 */
	public static CruxBoltDisplayPage createWrapperFromBorrowedInstance(long instance) {
		// A borrowed wrapper must not be used after the owner of the handle has released it.
		// Nothing here tracks that.
		return (new CruxBoltDisplayPage(instance, false));
	}

	/**
	 * Instantiates a CruxBoltDisplayPage around a new C++ BoltDisplayPage instance.
	 *
	 * @param pageType  the page type
	 * @param pageId  the page id
	 * @param zoomLevel  the zoom level
	 * @param pedalingMonitorGraphType  the pedaling monitor graph type
	 * @param defn  array of default field ids
	 * @param defnCount  count of default field ids
	 * @return the newly created wrapper user object.
	 */
	public static CruxBoltDisplayPage createWrapperDefault(int pageType,
		int pageId,
		int zoomLevel,
		int pedalingMonitorGraphType,
		long defn,
		int defnCount) {
		// defn is a native handle to defnCount field ids, not a Java array. The returned page is
		// wrapped as owned, so it is destroyed when this wrapper is finalized.
		long create_default = create_default(
			pageType,
			pageId,
			zoomLevel,
			pedalingMonitorGraphType,
			defn,
			defnCount);

		return (new CruxBoltDisplayPage(create_default, true));
	}

	/*
	 * Releases the wrapped object when it is owned by this wrapper.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		// Release happens only during garbage collection and there is no explicit close, so an
		// owned native page lives until the wrapper is collected.
		if (this.instance_is_owned) {
			CruxBoltDisplayPage.destroy(this.instance);
		}
	}
	
	/**
	 * Adds additional default fields that are missing from an existing page
	 *
	 * @param defaultFields the default fields
	 * @param defaultMinFields count of default fields
	 * @return true if fields were added; false otherwise
	 */
	public boolean addDefaultFields(int defaultFields, int defaultMinFields) {
		return add_default_fields(
			this.instance,
			defaultFields,
			defaultMinFields);
	}

	/**
	 * Adds a field definition to the page.
	 *
	 * @param defn the definition value
	 * @return true if the field definition was added; false otherwise.
	 */
	public boolean addDefn(long defn) {
		return add_defn(
			this.instance,
			defn);
	}

	/**
	 * Adds a field of specified type to the page.
	 *
	 * @param defnType the field definition type
	 * @return true if the field was added; false otherwise.
	 */
	public boolean addDefnType(int defnType) {
		return add_defn_type(
			this.instance,
			defnType);
	}

	/**
	 * Clones the field definition at the specified index.
	 *
	 * @param index the index of the field definition
	 * @return a handle to the newly allocated C++ field definition object.
	 */
	public long cloneDefnAt(int index) {
		// The clone is returned as a bare handle that nothing in this class releases. The caller
		// owns it.
		return clone_defn_at(
			this.instance,
			index);
	}

	/**
	 * Determines whether the page contains the specified fields
	 *
	 * @param fields
	 * @param minFields
	 * @return true is page contains field, false otherwise
	 */
	public boolean containsAddedFields( int fields, int minFields) {
		return contains_added_fields(
			this.instance,
			fields,
			minFields);
	}

	/**
	 * Determines whether the page contains a specified field category2
	 *
	 * @param category2
	 * @return true is page contains field, false otherwise
	 */
	public boolean containsDefnCategory2(int category2) {
		return contains_defn_category2(
			this.instance,
			category2);
	}

	/**
	 * Determines whether the page contains the specified field definition.
	 *
	 * @param defnType
	 * @return true if the page contains the specified field definition; false otherwise.
	 */
	public boolean containsDefnType(int defnType) {
		return contains_defn_type(
			this.instance,
			defnType);
	}

	/**
	 * Performs object decoding.
	 *
	 * @param decoder the decoder.
	 * @return true if the decoding was performed successfully; false otherwise.
	 */
	public boolean decode(long decoder) {
		// This resolves to the static two-argument native decode, not to this method, because the
		// argument count differs.
		return decode(
			this.instance,
			decoder);
	}

	/**
	 * Performs object encoding.
	 *
	 * @param encoder the encoder.
	 * @return true if the encoding was performed successfully; false otherwise.
	 */
	public boolean encode(long encoder) {
		// This resolves to the static two-argument native encode, not to this method.
		return encode(
			this.instance,
			encoder);
	}

	/**
	 * Returns the custom page title
	 * 
	 * @return the custom page title
	 * 
	 */
	public String getCustomTitle() {
		return get_custom_title(
			this.instance);
	}

	/**
	 * Returns the field definition count.
	 *
	 * @return the field definition count.
	 */
	public int getDefnCount() {
		return get_defn_count(
			this.instance);
	}

	/**
	 * Returns the definition type at the specified index.
	 *
	 * @param index
	 * @return BoltDisplayFieldDefnType of the field definition item at the specified index.
	 */
	public int getDefnTypeAt(int index) {
		return get_defn_type_at(
			this.instance,
			index);
	}

	/**
	 * Return index where specified field type exists in definition array
	 *
	 * @param defnType
	 * @return the index of the definition type if found, otherwise returns -1.
	 */
	public int getIndexOfDefnType(int defnType) {
		return get_index_of_defn_type(
			this.instance,
			defnType);
	}

	/**
	 * Returns the map show elevation profile setting
	 * 
	 * @return true if the map page should display elevation profile
	 */
	public boolean getMapShowElevationProfile() {
		return get_map_show_elevation_profile(
			this.instance);
	}

	/**
	 * Returns the page id
	 * 
	 * @return the page id
	 */
	public int getPageId() {
		return get_page_id(
			this.instance);
	}

	/**
	 * Returns the page type
	 * 
	 * @return the page type
	 */
	public int getPageType() {
		return get_page_type(
			this.instance);
	}

	/**
	 * Returns the pedaling monitor graph type
	 * 
	 * @return pedaling monitor graph type
	 */
	public int getPedalingMonitorGraphType() {
		return get_pedaling_monitor_graph_type(
			this.instance);
	}

	/**
	 * Returns the zoom level
	 * 
	 * @return zoom level
	 */
	public int getZoomLevel() {
		return get_zoom_level(
			this.instance);
	}

	/**
	 * Adds a definition to the field definition array at a specified location.
	 *
	 * @param index
	 * @param defnType
	 * @return true if the definition was inserted; false otherwise.
	 */
	public boolean insertDefnType(int index, int defnType) {
		return insert_defn_type(
			this.instance,
			index,
			defnType);
	}

	/**
	 * Returns if the page (page type) is enabled or disabled
	 *
	 * @return true if page is enabled, false otherwise
	 */
	public boolean isEnabled() {
		return is_enabled(
			this.instance);
	}

	/**
	 *  Returns whether the page is lap page
	 *
	 * @return true if page is lap page
	 */
	public boolean isLapPage() {
		return is_lap_page(
			this.instance);
	}

	/**
	 * Determines if there any default fields that are missing
	 *
	 * @param defaultFields a field
	 * @param defaultMinFields count of fields
	 * @return true if missing fields are need, false otherwise
	 */
	public boolean isMissingDefaultFields(int defaultFields, int defaultMinFields) {
		return is_missing_default_fields(
			this.instance,
			defaultFields,
			defaultMinFields);
	}

	/**
	 *  Returns whether the page is plan page
	 *
	 * @return true if page is plan page
	 */
	public boolean isPlanPage() {
		return is_plan_page(
			this.instance);
	}

	/**
	 * Removes specified fields
	 *
	 * @return true if fields were removed
	 */
	public boolean removeAddedFields(int defaultFields, int defaultMinFields) {
		return remove_added_fields(
			this.instance,
			defaultFields,
			defaultMinFields);
	}

	/**
	 * Removes all defn
	 */
	public void removeAllDefn() {
		remove_all_defn(
			this.instance);
	}

	/**
	 * Removes the field definition item at the specified index.
	 *
	 * @param index
	 * @return true is the field is removed; false otherwise
	 */
	public boolean removeDefnAt(int index) {
		return remove_defn_at(
			this.instance,
			index);
	}

	/**
	 * Removes all instances of a definition type to the field definition array.
	 *
	 * @param defnType
	 * @return  true is the field was removed; false otherwise
	 */
	public boolean removeDefnType(int defnType) {
		return remove_defn_type(
			this.instance,
			defnType);
	}

	/**
	 * Replaces an existing definition field from the field definition array.
	 *
	 * @param index
	 * @param defnType
	 * @return true is the field was replaced; false otherwise
	 */
	public boolean replaceDefnTypeAt(int index, int defnType) {
		return replace_defn_type_at(
			this.instance,
			index,
			defnType);
	}

	/**
	 * Sets the custom page title
	 * 
	 */
	public void setCustomTitle(String title) {
		set_custom_title(
			this.instance,
			title);
	}

	/**
	 * Sets if the Page is enabled
	 *
	 * @param enabled true to enable page
	 * @return true if page is enabled
	 */
	public boolean setEnabled(boolean enabled) {
		return set_enabled(
			this.instance,
			enabled);
	}

	/**
	 * Sets the map show elevation setting
	 * 
	 */
	public void setMapShowElevationProfile(boolean showElevationProfile) {
		set_map_show_elevation_profile(
			this.instance,
			showElevationProfile);
	}

	/**
	 * Sets the pedaling monitor graph type
	 * 
	 * @param pedaling_monitor_graph_type pedaling monitor graph type
	 */
	public void setPedalingMonitorGraphType(int pedaling_monitor_graph_type) {
		set_pedaling_monitor_graph_type(
			this.instance,
			pedaling_monitor_graph_type);
	}
	
	/**
	 * Sets the map zoom level
	 * 
	 * @param zoom zoom level
	 */
	public void setZoomLevel(int zoom) {
		set_zoom_level(
			this.instance,
			zoom);
	}
	
	/**
	 * All natives are public and static and take the raw handle first. Calling them directly
	 * bypasses the ownership tracking of the wrappers.
	 */
	public static native boolean add_default_fields(long instance, int defaultFields, int defaultMinFields);
	public static native boolean add_defn(long instance, long defn);
	public static native boolean add_defn_type(long instance, int defn_type);
	public static native long clone(long instance);
	public static native long clone_defn_at(long instance, int index);
	public static native boolean contains_added_fields(long instance, int fields, int minFields);
	public static native boolean contains_defn_category2(long instance, int category2);
	public static native boolean contains_defn_type(long instance, int defn_type);
	public static native long create_default(int pageType, int pageId, int zoomLevel, int pedalingMonitorGraphType, long defn, int defnCount);
	public static native boolean decode(long instance, long decoder);
	public static native void destroy(long instance);
	public static native boolean encode(long instance, long encoder);
	public static native String get_custom_title(long instance);
	public static native int get_defn_count(long instance);
	public static native int get_defn_type_at(long instance, int index);
	public static native int get_index_of_defn_type(long instance, int defn_type);
	public static native boolean get_map_show_elevation_profile(long instance);
	public static native int get_page_id(long instance);
	public static native int get_page_type(long instance);
	public static native int get_pedaling_monitor_graph_type(long instance);
	public static native int get_zoom_level(long instance);
	public static native boolean insert_defn_type(long instance, int index, int defn_type);
	public static native boolean is_enabled(long instance);
	public static native boolean is_lap_page(long instance);
	public static native boolean is_missing_default_fields(long instance, int defaultFields, int defaultMinFields);
	public static native boolean is_plan_page(long instance);
	public static native boolean remove_added_fields(long instance, int defaultFields, int defaultMinFields);
	public static native void remove_all_defn(long instance);
	public static native boolean remove_defn_at(long instance, int index);
	public static native boolean remove_defn_type(long instance, int defn_type);
	public static native boolean replace_defn_type_at(long instance, int defn_index, int defn_type);
	public static native void set_custom_title(long instance, String title);
	public static native boolean set_enabled(long instance, boolean enabled);
	public static native void set_map_show_elevation_profile(long instance, boolean showElevationProfile);
	public static native void set_pedaling_monitor_graph_type(long instance, int pedaling_motion_graph_type);
	public static native void set_zoom_level(long instance, int zoom);

}
