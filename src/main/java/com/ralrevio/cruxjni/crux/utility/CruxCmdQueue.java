/*
 * Wraps a native command queue, held as a long handle, whose calls are keyed by a long client id.
 * poll and getCmdCountByClientId take a client id. notifyResult takes the client id with a command
 * id and a completion flag. clear and isEmpty act on the queue as a whole. Ownership follows the
 * same pattern as the other wrappers: only owned wrappers destroy the handle in finalize.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxCmdQueue {
       
    public  native static long        create                          ();
    public  native static void        destroy                         (long instance);
    public  native static void        clear                           (long instance);
    public  native static int         get_cmd_count_by_client_id      (long instance, long client_id);
    public  native static boolean     is_empty                        (long instance);
    public  native static void        notify_result                   (long instance, long client_id, long cmd_id, boolean is_complete);
    public  native static boolean     poll                            (long instance, long client_id);
    
    public long getBorrowedInstance() {
        return instance;
    }    
    
    private final long instance;
    private final boolean instance_is_owned;
    
    private CruxCmdQueue(long instance_, boolean instance_is_owned_) {
        this.instance = instance_;
        this.instance_is_owned = instance_is_owned_;
    }
    
    // wraps pointer, managing it's lifetime
    public static CruxCmdQueue createWrapperFromOwnedInstance(long instance_) {        
        return new CruxCmdQueue(instance_, true);    
    }
    
    // wraps pointer, leaving it's lifetime unmanaged
    public static CruxCmdQueue createWrapperFromBorrowedInstance(long instance_) {
        return new CruxCmdQueue(instance_, false);    
    }
    
    // constructs a new instance, wraps pointer, managing it's lifetime
    public static CruxCmdQueue createWrapper() {        
        // create takes no arguments, and the new wrapper owns the handle it returns.
        long instance_ = CruxCmdQueue.create();
        return new CruxCmdQueue(instance_, true);    
    }
        
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            CruxCmdQueue.destroy(this.instance);
        }
    }
    
    public void clear() {
        CruxCmdQueue.clear(this.instance);
    }
    
    public int getCmdCountByClientId(long client_id) {
        int ret = CruxCmdQueue.get_cmd_count_by_client_id(this.instance, client_id);
        return ret;    
    }
    
    public boolean isEmpty() {
        boolean ret = CruxCmdQueue.is_empty(this.instance);
        return ret;
    }
    
    /**
     * The client id, command id and completion flag are forwarded as given; the wrapper keeps no
     * record of which commands were reported.
     */
    public void notifyResult(long client_id, long cmd_id, boolean is_complete) {
        CruxCmdQueue.notify_result(this.instance, client_id, cmd_id, is_complete);
    }
    
    /**
     * The boolean comes straight from the native poll for this client id; nothing is cached
     * between calls.
     */
    public boolean poll(long client_id) {
        boolean ret = CruxCmdQueue.poll(this.instance, client_id);
        return ret;
    }
    
}
