/*
 * Wraps a native plan-editor handle, held as a long, and forwards each editing method to a public
 * static native method with the snake_case form of its name, passing that handle first. A wrapper
 * either owns its handle, when it comes from createWrapper or createWrapperFromOwnedInstance, and
 * calls destroy on it when the garbage collector finalizes the wrapper, or borrows it and leaves
 * it alone. Several methods return further handles as raw longs rather than wrapper objects, for
 * streams, exploded intervals and graph points, so callers choose the wrapper class and ownership
 * mode themselves. Boolean results come straight from native code and are not checked on the Java
 * side.
 */
package com.ralrevio.cruxjni.crux.plan.editor;

public class CruxPlanEditor {
    /**
     * Native handle passed as the first argument to every native call; it is final, so one wrapper
     * always refers to the same native object.
     */
    private final long       instance;
    /**
     * True only when this wrapper must call destroy during finalization; borrowed handles stay
     * valid or invalid regardless of what happens to this object.
     */
    private final boolean    instance_is_owned;

    /**
     * Returns the raw handle without giving up ownership; if this wrapper owns it, the handle is
     * destroyed once the wrapper is finalized, so keep the wrapper reachable while the returned
     * value is in use.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Private, so ownership is always stated through one of the named factories below.
     */
    private CruxPlanEditor(long instance,
                          boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Adopts a handle the caller already holds; wrap a given handle as owned only once, since each
     * owned wrapper calls destroy on finalization and two of them would destroy the same handle
     * twice.
     */
    public static CruxPlanEditor createWrapperFromOwnedInstance(long instance) {
        return new CruxPlanEditor(instance, true);
    }

    /**
     * Wraps a handle whose lifetime is managed elsewhere; finalize does not free it, so its owner
     * must keep it alive for as long as this wrapper is used.
     */
    public static CruxPlanEditor createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanEditor(instance, false);
    }

    /**
     * Allocates a new native editor through create and takes ownership of it, so it is destroyed
     * when this wrapper is finalized.
     */
    public static CruxPlanEditor createWrapper() {
        long instance =
            CruxPlanEditor.create();
        return new CruxPlanEditor(instance, true);
    }

    /**
     * Runs super.finalize first and then frees an owned handle; when this happens is up to the
     * garbage collector, so an owned editor's native memory is released only after the wrapper
     * becomes unreachable and is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            CruxPlanEditor.destroy(this.instance);
        }
    }

    /**
     * The new stream comes back as a raw long, not a wrapper; nothing in this class frees it.
     */
    public long addNewStream() {
        return CruxPlanEditor.add_new_stream(this.instance);
    }

    /**
     * Returns a raw long rather than an object; the caller decides how to hold on to it.
     */
    public long allocExplodedGraphPoints4dp() {
        return CruxPlanEditor.alloc_exploded_graph_points_4dp(this.instance);
    }

    /**
     * Index-based; the returned flag is the native result, so check it rather than assuming the
     * index was accepted.
     */
    public boolean deleteStream(int stream_index) {
        return CruxPlanEditor.delete_stream(this.instance, stream_index);
    }

    public void enableCommitUndo() {
        CruxPlanEditor.enable_commit_undo(this.instance);
    }

    public void enableUndoRedo(String displayed_string_id) {
        CruxPlanEditor.enable_undo_redo(this.instance, displayed_string_id);
    }

    public boolean explode() {
        return CruxPlanEditor.explode(this.instance);
    }

    /**
     * def_value is forwarded together with the tag, so the caller chooses the fallback the native
     * side can return for that tag.
     */
    public float getActionValueNumDef(int action_value_tag,
                                      float def_value) {
        return CruxPlanEditor.get_action_value_num_def(this.instance, action_value_tag, def_value);
    }

    public String getActionValueStr(int action_value_tag) {
        return CruxPlanEditor.get_action_value_str(this.instance, action_value_tag);
    }

    /**
     * The flag is forwarded unchanged; getExplodedDurationSec takes the same flag, so pass the
     * same value to both to read matching distance and duration.
     */
    public float getExplodedDistanceM(boolean interval_not_segment) {
        return CruxPlanEditor.get_exploded_distance_m(this.instance, interval_not_segment);
    }

    public float getExplodedDurationSec(boolean interval_not_segment) {
        return CruxPlanEditor.get_exploded_duration_sec(this.instance, interval_not_segment);
    }

    /**
     * graph_points is a handle the caller supplies, for example one returned by
     * allocExplodedGraphPoints4dp; the wrapper does not store it.
     */
    public boolean getExplodedGraphPoints(long graph_points) {
        return CruxPlanEditor.get_exploded_graph_points(this.instance, graph_points);
    }

    public long getExplodedInterval(int exploded_interval_index) {
        return CruxPlanEditor.get_exploded_interval(this.instance, exploded_interval_index);
    }

    public int getExplodedIntervalCount() {
        return CruxPlanEditor.get_exploded_interval_count(this.instance);
    }

    public int getPrimaryActionType() {
        return CruxPlanEditor.get_primary_action_type(this.instance);
    }

    public long getPrimaryStream() {
        return CruxPlanEditor.get_primary_stream(this.instance);
    }

    public int getScalePercent() {
        return CruxPlanEditor.get_scale_percent(this.instance);
    }

    public long getStream(int stream_index) {
        return CruxPlanEditor.get_stream(this.instance, stream_index);
    }

    public int getStreamCount() {
        return CruxPlanEditor.get_stream_count(this.instance);
    }

    /**
     * Takes a position instead of appending like addNewStream; the result is again a raw long.
     */
    public long insertNewStream(int stream_index) {
        return CruxPlanEditor.insert_new_stream(this.instance, stream_index);
    }

    public boolean load(String file_path) {
        return CruxPlanEditor.load(this.instance, file_path);
    }

    /**
     * Both indices go to native code unchecked; a false result means the move was not applied.
     */
    public boolean moveStream(int old_stream_index,
                              int new_stream_index) {
        return CruxPlanEditor.move_stream(this.instance, old_stream_index, new_stream_index);
    }

    public boolean redo() {
        return CruxPlanEditor.redo(this.instance);
    }

    public boolean save(String file_path) {
        return CruxPlanEditor.save(this.instance, file_path);
    }

    public boolean setActionValueNum(int action_value_tag,
                                     float value) {
        return CruxPlanEditor.set_action_value_num(this.instance, action_value_tag, value);
    }

    public boolean setActionValueStr(int action_value_tag,
                                     String value) {
        return CruxPlanEditor.set_action_value_str(this.instance, action_value_tag, value);
    }

    public boolean setScalePercent(int scale_percent) {
        return CruxPlanEditor.set_scale_percent(this.instance, scale_percent);
    }

    public boolean undo() {
        return CruxPlanEditor.undo(this.instance);
    }

    /**
     * The natives are public and static and take the handle explicitly, so they can be called with
     * any handle, including one borrowed from another wrapper; the instance methods above just
     * pass this.instance.
     */
    public static native long add_new_stream(long instance);

    public static native long alloc_exploded_graph_points_4dp(long instance);

    /**
     * Returns a new handle with no Java owner yet; createWrapper is where it gets one.
     */
    public static native long create();

    public static native boolean delete_stream(long instance,
                                               int stream_index);

    /**
     * Called from finalize for owned wrappers; calling it directly on a handle an owned wrapper
     * still holds leaves that wrapper to destroy it a second time.
     */
    public static native void destroy(long instance);

    public static native void enable_commit_undo(long instance);

    public static native void enable_undo_redo(long instance,
                                               String displayed_string_id);

    public static native boolean explode(long instance);

    public static native float get_action_value_num_def(long instance,
                                                        int action_value_tag,
                                                        float def_value);

    public static native String get_action_value_str(long instance,
                                                     int action_value_tag);

    public static native float get_exploded_distance_m(long instance,
                                                       boolean interval_not_segment);

    public static native float get_exploded_duration_sec(long instance,
                                                         boolean interval_not_segment);

    public static native boolean get_exploded_graph_points(long instance,
                                                           long graph_points);

    public static native long get_exploded_interval(long instance,
                                                    int exploded_interval_index);

    public static native int get_exploded_interval_count(long instance);

    public static native int get_primary_action_type(long instance);

    public static native long get_primary_stream(long instance);

    public static native int get_scale_percent(long instance);

    public static native long get_stream(long instance,
                                         int stream_index);

    public static native int get_stream_count(long instance);

    public static native long insert_new_stream(long instance,
                                                int stream_index);

    public static native boolean load(long instance,
                                      String file_path);

    public static native boolean move_stream(long instance,
                                             int old_stream_index,
                                             int new_stream_index);

    public static native boolean redo(long instance);

    public static native boolean save(long instance,
                                      String file_path);

    public static native boolean set_action_value_num(long instance,
                                                      int action_value_tag,
                                                      float value);

    public static native boolean set_action_value_str(long instance,
                                                      int action_value_tag,
                                                      String value);

    public static native boolean set_scale_percent(long instance,
                                                   int scale_percent);

    public static native boolean undo(long instance);
}
