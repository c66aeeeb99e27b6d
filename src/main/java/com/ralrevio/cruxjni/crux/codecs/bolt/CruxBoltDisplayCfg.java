/*
 * Wraps a native CruxBoltDisplayCfg object behind a long handle using the owned or borrowed
 * pattern, in which owned handles are destroyed from finalize. Unlike the Char wrappers, it can
 * also create native objects: createWrapper, createWrapperDefault and
 * createWrapperDefaultFromOther each get a new handle from native code and always mark it owned.
 * Every instance method forwards to a static native with the handle first. Together they cover
 * page lookup, insertion, moving and removal, default and added fields, and decoding from another
 * long value or a byte buffer.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltDisplayCfg {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxBoltDisplayCfg(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBoltDisplayCfg createWrapperFromOwnedInstance(long instance) {
        return new CruxBoltDisplayCfg(instance, true);
    }

    public static CruxBoltDisplayCfg createWrapperFromBorrowedInstance(long instance) {
        return new CruxBoltDisplayCfg(instance, false);
    }

    /**
     * Gets a fresh handle from create() and takes ownership of it, so the native object lives
     * until this wrapper is finalized.
     */
    public static CruxBoltDisplayCfg createWrapper() {
        final long instance = create();
        return new CruxBoltDisplayCfg(instance, true);
    }

    public static CruxBoltDisplayCfg createWrapperDefault(int category, int subCategory, long originalPage, int originalIndex) {
        final long instance = create_default(category, subCategory, originalPage, originalIndex);
        return new CruxBoltDisplayCfg(instance, true);
    }

    /**
     * The returned wrapper owns only the new handle; otherCfg is passed through and stays under
     * whoever owns it.
     */
    public static CruxBoltDisplayCfg createWrapperDefaultFromOther(int category, int subCategory, long originalPage, long otherCfg, int originalIndex) {
        final long instance = create_default_from_other(category, subCategory, originalPage, otherCfg, originalIndex);
        return new CruxBoltDisplayCfg(instance, true);
    }

    /**
     * Destroys only owned handles, which include every handle made by the three create factories.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public long addDefaultPage(int category, int subCategory, int pageId, long defnId, int index) {
        return add_default_page(instance, category, subCategory, pageId, defnId, index);
    }

    public boolean addDefaultFields(int category, int subCategory) {
        return add_default_fields(instance, category, subCategory);
    }

    public boolean containsAddedFields(int category, int subCategory) {
        return contains_added_fields(instance, category, subCategory);
    }

    public int getIndexOfPageId(int pageId) {
        return get_index_of_page_id(instance, pageId);
    }

    /**
     * The argument named pageId fills the native defnType slot, the same slot that pageTypeExists
     * uses for originalPage.
     */
    public int getIndexOfPageType(int pageId) {
        return get_index_of_page_type(instance, pageId);
    }

    public int getNextPageId() {
        return get_next_page_id(instance);
    }

    public int getPageCount() {
        return get_page_count(instance);
    }

    /**
     * Takes two long values and writes nothing back to Java; they are passed by position as the
     * native indexes and types arguments.
     */
    public void getPageIndexesWithTypes(long indexBitset, long pageBitset) {
        get_page_indexes_with_types(instance, indexBitset, pageBitset);
    }

    /**
     * Arguments are passed by position, so attribute lands in the native subCategory slot and the
     * int originalPage in defnType, while the long originalIndex keeps its name. Swapping two
     * arguments of the same type would still compile.
     */
    public long insertDefaultPageAt(int index, int category, int attribute, int originalPage, long originalIndex, int id) {
        return insert_default_page_at(instance, index, category, attribute, originalPage, originalIndex, id);
    }

    public boolean isMissingDefaultFields(int category, int attribute) {
        return is_missing_default_fields(instance, category, attribute);
    }

    /**
     * Both indexes are forwarded without bounds checks; the boolean is the native result.
     */
    public boolean movePage(int oldIndex, int newIndex) {
        return move_page(instance, oldIndex, newIndex);
    }

    public boolean pageExists(int displayId) {
        return page_exists(instance, displayId);
    }

    public boolean pageTypeExists(int originalPage) {
        return page_type_exists(instance, originalPage);
    }

    public boolean removeAddedFields(int category, int attribute) {
        return remove_added_fields(instance, category, attribute);
    }

    public boolean removePageAt(int index) {
        return remove_page_at(instance, index);
    }

    /**
     * All six values are forwarded unchanged after the handle, including the long page.
     */
    public boolean setPageIncluded(int category, int subCategory, int pageId, long page, int pageIndex, boolean included) {
        return set_page_included(instance, category, subCategory, pageId, page, pageIndex, included);
    }

    public boolean updatePage(long page) {
        return update_page(instance, page);
    }

    /**
     * decode(instance, reference) has two arguments, so it resolves to the static native
     * decode(long, long) rather than back to this method; reference is passed as given.
     */
    public boolean decode(long reference) {
        return decode(instance, reference);
    }

    /**
     * The array and offset go to native code unchanged; no length is passed because a Java array
     * carries its own length across JNI.
     */
    public boolean decodeFromBuffer(byte[] buffer, int offset) {
        return decode_from_buffer(instance, buffer, offset);
    }

    public static native long clone(final long dc);

    public static native void destroy(final long dc);

    public static native long create();

    public static native long create_default(int category, int subCategory, long originalPage, int originalIndex);

    public static native long create_default_from_other(int category, int subCategory, long originalPage, long otherCfg, int originalIndex);

    public static native long add_default_page(final long dc, int category, int subCategory, int pageId, long defnId, int index);

    public static native boolean add_default_fields(final long dc, int category, int subCategory);

    public static native boolean contains_added_fields(final long dc, int category, int subCategory);

    public static native int get_index_of_page_id(final long dc, int pageId);

    public static native int get_index_of_page_type(final long dc, int defnType);

    public static native int get_next_page_id(final long dc);

    public static native int get_page_count(final long dc);

    public static native void get_page_indexes_with_types(final long dc, final long indexes, final long types);

    public static native long insert_default_page_at(final long dc, int index, int category, int subCategory, int defnType, long originalIndex, int id);

    public static native boolean is_missing_default_fields(final long dc, int category, int subCategory);

    public static native boolean move_page(final long dc, int pageIndex, int toIndex);

    public static native boolean page_exists(final long dc, int pageId);

    public static native boolean page_type_exists(final long dc, int defnType);

    public static native boolean remove_added_fields(final long dc, int category, int subCategory);

    public static native boolean remove_page_at(final long dc, int pageIndex);

    public static native boolean set_page_included(final long dc, int category, int subCategory, int pageId, long page, int pageIndex, boolean included);

    public static native boolean update_page(final long dc, long pageData);

    public static native boolean decode(final long dc, final long bolt_display_cfg);

    public static native boolean decode_from_buffer(final long dc, final byte[] buffer, final int offset);

}
