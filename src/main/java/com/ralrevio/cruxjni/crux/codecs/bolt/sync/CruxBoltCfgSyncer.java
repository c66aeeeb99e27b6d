/*
 * Wraps a native config syncer handle stored as a long so Java code can drive it. Every instance
 * method forwards the stored handle and its own arguments to a matching static native method, then
 * returns that method's result unchanged. Instances come only from the two factory methods, which
 * differ in whether the wrapper takes ownership. An owning wrapper passes the handle to destroy
 * when it is finalized, and a borrowing one never does. The nested row-type constants are plain
 * ints grouped with a source-only marker annotation.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt.sync;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCfgSyncer {
  /**
   * Final, so one wrapper is bound to one native object for its whole life; no method here checks
   * the value for zero before passing it on.
   */
  private final long instance;
  /**
   * Read only in finalize, where it decides whether this wrapper frees the handle.
   */
  private final boolean instance_is_owned;
  /**
   * Hands out the raw handle without passing on ownership; an owning wrapper may still destroy it
   * once collected, so the value must not be used after this wrapper becomes unreachable.
   */
  public long getBorrowedInstance() { return instance; }
  private CruxBoltCfgSyncer(long instance, boolean instance_is_owned) {
    this.instance = instance;
    this.instance_is_owned = instance_is_owned;
  }
  public static CruxBoltCfgSyncer createWrapperFromOwnedInstance(long instance) {
    return new CruxBoltCfgSyncer(instance, true);
  }
  /**
   * The caller keeps responsibility for the native object and must keep it alive while this
   * wrapper is in use, because finalize will not destroy it.
   */
  public static CruxBoltCfgSyncer createWrapperFromBorrowedInstance(long instance) {
    return new CruxBoltCfgSyncer(instance, false);
  }
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    // Only owned handles are destroyed; freeing a borrowed handle is left to its owner.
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
  public void handleBoltPrefs(
      int prefs_id,
      long mask) {
    handle_bolt_prefs(instance, prefs_id, mask);
  }
  public void handleCommitLocalRowComplete(
      String row_name_opt_native) {
    handle_commit_local_row_complete(instance, row_name_opt_native);
  }
  public void handleFileDeleteComplete(
      boolean success,
      String filename,
      boolean bulkie) {
    handle_file_delete_complete(instance, success, filename, bulkie);
  }
  public void handleFileTransferComplete(
      boolean success,
      String filename,
      boolean bulkie) {
    handle_file_transfer_complete(instance, success, filename, bulkie);
  }
  public void handleQueryLocalRowsComplete(
  ) {
    handle_query_local_rows_complete(instance);
  }
  public void poll(
      long now_ms) {
    poll(instance, now_ms);
  }
  public boolean start(
  ) {
    return start(instance);
  }
  public static native void clear_last_sync_abs_time_ms(long this_instance);
  public static native void destroy(long this_instance);
  public static native long get_last_sync_abs_time_ms(long this_instance);
  public static native int get_state(long this_instance);
  public static native void handle_bolt_prefs(long this_instance, int prefs_id, long mask);
  public static native void handle_commit_local_row_complete(long this_instance, String row_name_opt_native);
  public static native void handle_file_delete_complete(long this_instance, boolean success, String filename, boolean bulkie);
  public static native void handle_file_transfer_complete(long this_instance, boolean success, String filename, boolean bulkie);
  public static native void handle_query_local_rows_complete(long this_instance);
  public static native void poll(long this_instance, long now_ms);
  public static native boolean start(long this_instance);

  public static class CruxBoltCfgSyncerRowType {
    public static final int POI = 0;
    public static final int ROUTES = 1;
    public static final int PLANS = 2;
    public static final int POWER_ZONE_CFGS = 3;
    
    /**
     * SOURCE retention drops this marker at compile time, so it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltCfgSyncerRowTypeEnum {}
  }
}
