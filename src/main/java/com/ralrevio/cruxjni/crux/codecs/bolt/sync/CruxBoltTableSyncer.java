/*
 * Wraps a native table syncer handle stored as a long, forwarding calls such as start, poll and
 * the row-result handlers to static native methods with that handle first. Ownership works the
 * same way as in the config syncer wrapper: owning wrappers destroy the handle on finalization,
 * and borrowing ones leave it alone. Three nested constant groups list sync types, syncer states
 * and result types. Result types can be turned into text through a static native call that needs
 * no instance, with a fixed fallback when native code returns null.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt.sync;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltTableSyncer {
  private final long instance;
  private final boolean instance_is_owned;
  public long getBorrowedInstance() { return instance; }
  private CruxBoltTableSyncer(long instance, boolean instance_is_owned) {
    this.instance = instance;
    this.instance_is_owned = instance_is_owned;
  }
  public static CruxBoltTableSyncer createWrapperFromOwnedInstance(long instance) {
    return new CruxBoltTableSyncer(instance, true);
  }
  public static CruxBoltTableSyncer createWrapperFromBorrowedInstance(long instance) {
    return new CruxBoltTableSyncer(instance, false);
  }
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    // Borrowed handles are left for their owner to free.
    if (instance_is_owned) {
      destroy(instance);
    }
  }
  public void clearLastSyncAbsTimeMs(
  ) {
    clear_last_sync_abs_time_ms(instance);
  }
  public long getLastSyncAbsTimeMs(
  ) {
    return get_last_sync_abs_time_ms(instance);
  }
  public int getState(
  ) {
    return get_state(instance);
  }
  public void handleQueryRowsComplete(
      boolean success) {
    handle_query_rows_complete(instance, success);
  }
  public boolean handleSyncRowResult(
      int st,
      String row_name,
      boolean success) {
    // Returns whatever boolean the native handler reports for this row; the wrapper does not check
    // row_name or st.
    return handle_sync_row_result(instance, st, row_name, success);
  }
  public void poll(
      long now_ms) {
    poll(instance, now_ms);
  }
  public boolean start(
  ) {
    return start(instance);
  }
  public void startAgainSoon(
      int st) {
    start_again_soon(instance, st);
  }
  public static native void clear_last_sync_abs_time_ms(long this_instance);
  public static native void destroy(long this_instance);
  public static native long get_last_sync_abs_time_ms(long this_instance);
  public static native int get_state(long this_instance);
  public static native void handle_query_rows_complete(long this_instance, boolean success);
  public static native boolean handle_sync_row_result(long this_instance, int st, String row_name, boolean success);
  public static native void poll(long this_instance, long now_ms);
  /**
   * Static and independent of any handle, so result types can be named before any syncer exists.
   */
  public static native String result_type_to_string(int rt);
  public static native boolean start(long this_instance);
  public static native void start_again_soon(long this_instance, int st);

  public static class CruxBoltTableSyncerSyncType {
    public static final int PUSH_FILE = 0;
    public static final int PUSH_DATA = 1;
    public static final int PULL_FILE = 2;
    public static final int PULL_DATA = 3;
    public static final int PULL_FILE_DELETE = 4;
    public static final int PUSH_FILE_DELETE = 5;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltTableSyncerSyncTypeEnum {}
  }
  public static class CruxBoltTableSyncerState {
    /**
     * Each name's numeric prefix is one more than its value; for example, _03_QUERYING_REMOTE_ROWS
     * is 2. Compare against the constant, not the prefix.
     */
    public static final int _01_READY = 0;
    public static final int _02_QUERYING_LOCAL_ROWS = 1;
    public static final int _03_QUERYING_REMOTE_ROWS = 2;
    public static final int _04_QUERYING_LOCAL_EXTRAS = 3;
    public static final int _05_PULLING_ROWS = 4;
    public static final int _06_PUSHING_ROWS = 5;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltTableSyncerStateEnum {}
  }
  public static class CruxBoltTableSyncerResultType {
    public static final int SUCCESS = 0;
    public static final int QUERY_LOCAL_ROWS_TIMEOUT = 1;
    public static final int QUERY_REMOTE_ROWS_TIMEOUT = 2;
    public static final int QUERY_LOCAL_EXTRA_TIMEOUT = 3;
    public static final int PULLING_ROWS_TIMEOUT = 4;
    public static final int PUSHING_ROWS_TIMEOUT = 5;
    /**
     * UNKNOWN sits at 255, apart from the contiguous 0 to 5 run, so a bounds check over 0..5
     * rejects it.
     */
    public static final int UNKNOWN = 255;
    
    public static String toString(@CruxBoltTableSyncerResultTypeEnum int resultType) {
      String string = result_type_to_string(resultType);
      // A null from native code becomes the literal text NULL, so this method returns a non-null
      // string for every input.
      return (string != null) ? string : "NULL";
    }
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltTableSyncerResultTypeEnum {}
  }
}
