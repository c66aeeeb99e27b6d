/*
 * Wraps a native watchface configuration by long handle. The record holds scalar settings (type,
 * display count, date, seconds and widget visibility, notification badge) plus an indexed list of
 * widget configs that can be added, moved, removed and copied out. Each instance method forwards
 * to a static native function with the handle first, and the setters pass back the native call's
 * boolean. Besides createWrapper and the two adopting factories there is createWrapperDefault,
 * which starts from the native default configuration. Every factory except the borrowed one makes
 * finalize destroy the record.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltWatchfaceCfg {
    // ================= MEMBERS =================
    private final long instance;
    /**
     * False only for createWrapperFromBorrowedInstance; every other factory makes the wrapper
     * destroy the record in finalize.
     */
    private final boolean instance_is_owned;
    public long getBorrowedInstance() {
        return instance;
    }

    // ================= CREATION =================
    private CruxBoltWatchfaceCfg(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBoltWatchfaceCfg createWrapperFromOwnedInstance(long instance) {
        return new CruxBoltWatchfaceCfg(instance, true);
    }

    public static CruxBoltWatchfaceCfg createWrapperFromBorrowedInstance(long instance) {
        return new CruxBoltWatchfaceCfg(instance, false);
    }

    public static CruxBoltWatchfaceCfg createWrapper() {
        long instance = CruxBoltWatchfaceCfg.create();
        return new CruxBoltWatchfaceCfg(instance, true);
    }

    /**
     * Uses create_default instead of create, so the record begins with the native default
     * settings; it is owned either way.
     */
    public static CruxBoltWatchfaceCfg createWrapperDefault() {
        long instance = CruxBoltWatchfaceCfg.create_default();
        return new CruxBoltWatchfaceCfg(instance, true);
    }

    // ================= DESTRUCTION =================
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            CruxBoltWatchfaceCfg.destroy(instance);
        }
    }

    // ================= METHODS =================
    public long addDefaultWidget(int type, boolean enabled) {
        // Forwards the type and enabled flag to add_default_widget and returns the long it hands
        // back unchanged; this class neither wraps nor destroys that value.
        return CruxBoltWatchfaceCfg.add_default_widget(instance, type, enabled);
    }

    /**
     * Passes the widget config handle straight through; no Java wrapper is created or consumed
     * here.
     */
    public void addWidget(long watchfaceWidgetCfg) {
        CruxBoltWatchfaceCfg.add_widget(instance, watchfaceWidgetCfg);
    }

    /*! Copies all the enabled watchface widget cfgs to other */
    public int cloneEnabledWidgets(long watchfaceWidgetsCfg) {
        return CruxBoltWatchfaceCfg.clone_enabled_widgets(instance, watchfaceWidgetsCfg);
    }

    /*! Decode the given packet data. */
    public boolean decode(long boltPacket) {
        return CruxBoltWatchfaceCfg.decode(instance, boltPacket);
    }

    /**
     * The size is passed apart from the array, so fewer bytes than data holds can be decoded;
     * returns the native success flag.
     */
    public boolean decodeFromBuffer(byte[] data, int size) {
        return CruxBoltWatchfaceCfg.decode_from_buffer(instance, data, size);
    }

    public int getDateVisibility() {
        return CruxBoltWatchfaceCfg.get_date_visibility(instance);
    }

    public int getDisplayCount() {
        return CruxBoltWatchfaceCfg.get_display_count(instance);
    }

    /*! Copies all the enabled watchface widget cfgs to the array */
    public int getEnabledWidgets(long watchfaceWidgetsCfgArr) {
        return CruxBoltWatchfaceCfg.get_enabled_widgets(instance, watchfaceWidgetsCfgArr);
    }

    public boolean getNotifBadgeVisible() {
        return CruxBoltWatchfaceCfg.get_notif_badge_visible(instance);
    }

    public int getSecondsVisibility() {
        return CruxBoltWatchfaceCfg.get_seconds_visibility(instance);
    }

    public int getType() {
        return CruxBoltWatchfaceCfg.get_type(instance);
    }

    /**
     * The index is forwarded unchanged, so no bounds check happens on the Java side;
     * getWidgetCount gives the count held natively.
     */
    public long getWidgetCfg(int index) {
        return CruxBoltWatchfaceCfg.get_widget_cfg(instance, index);
    }

    public int getWidgetCount() {
        return CruxBoltWatchfaceCfg.get_widget_count(instance);
    }

    public int getWidgetVisibility() {
        return CruxBoltWatchfaceCfg.get_widget_visibility(instance);
    }

    /**
     * Both indices go unchecked to move_widget.
     */
    public void moveWidget(int fromIndex, int toIndex) {
         CruxBoltWatchfaceCfg.move_widget(instance, fromIndex, toIndex);
    }

    public void removeAllWidgets() {
         CruxBoltWatchfaceCfg.remove_all_widgets(instance);
    }

    /**
     * As in getWidgetCfg, the index is not checked in Java.
     */
    public void removeWidgetAtIndex(int index) {
        CruxBoltWatchfaceCfg.remove_widget_at_index(instance, index);
    }

    /**
     * Returns the native call's boolean rather than nothing, so the caller receives whatever
     * status the native setter reports; the other setters below work the same way.
     */
    public boolean setDateVisibility(int value) {
        return CruxBoltWatchfaceCfg.set_date_visibility(instance, value);
    }

    public boolean setDisplayCount(int value) {
        return CruxBoltWatchfaceCfg.set_display_count(instance, value);
    }

    public boolean setNotifBadgeVisible(boolean value) {
        return CruxBoltWatchfaceCfg.set_notif_badge_visible(instance, value);
    }

    public boolean setSecondsVisibility(int value) {
        return CruxBoltWatchfaceCfg.set_seconds_visibility(instance, value);
    }

    public boolean setType(int value) {
        return CruxBoltWatchfaceCfg.set_type(instance, value);
    }

    public boolean setWidgetVisibility(int value) {
        return CruxBoltWatchfaceCfg.set_widget_visibility(instance, value);
    }

    // ================= JNI =================
    public static native long create();

    /**
     * Native constructor behind createWrapperDefault.
     */
    public static native long create_default();

    /**
     * Called from finalize only for owned wrappers.
     */
    public static native void destroy(long instance);

    public static native long add_default_widget(long instance, int type, boolean enabled);

    public static native void add_widget(long instance, long watchfaceWidgetCfg);

    public static native int clone_enabled_widgets(long instance, long watchfaceWidgetsCfg);

    public static native boolean decode(long instance, long boltPacket);

    public static native boolean decode_from_buffer(long instance, byte[] src, int src_len);


    public static native int get_date_visibility(long instance);

    public static native int get_display_count(long instance);

    /**
     * Native side of getEnabledWidgets; the array argument is itself a native handle, not a Java
     * array.
     */
    public static native int get_enabled_widgets(long instance, long watchfaceWidgetsCfgArr);

    public static native boolean get_notif_badge_visible(long instance);

    public static native int get_seconds_visibility(long instance);

    public static native int get_type(long instance);

    public static native long get_widget_cfg(long instance, int index);

    public static native int get_widget_count(long instance);

    public static native int get_widget_visibility(long instance);

    public static native void move_widget(long instance, int from_index, int to_index);

    public static native void remove_all_widgets(long instance);

    public static native void remove_widget_at_index(long instance, int index);

    public static native boolean set_date_visibility(long instance, int value);

    public static native boolean set_display_count(long instance, int value);

    public static native boolean set_notif_badge_visible(long instance, boolean value);

    public static native boolean set_seconds_visibility(long instance, int value);

    public static native boolean set_type(long instance, int value);

    public static native boolean set_widget_visibility(long instance, int value);
}
