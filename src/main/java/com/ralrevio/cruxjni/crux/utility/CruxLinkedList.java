/*
 * Exposes a native linked list through a long handle. It offers length and emptiness queries, head
 * and tail access in two forms each, node navigation and removal from either end. Every node or
 * entry comes back as a raw long that callers must interpret. Wrappers are built from a borrowed
 * handle or through createWrapper. No destroy binding is declared, so finalize releases nothing
 * and only logs an assertion for a wrapper marked owned.
 */
package com.ralrevio.cruxjni.crux.utility;

import com.ralrevio.common.log.Log;

public class CruxLinkedList {
       
    public  native static long      create                          ();
    public  native static long      get_head                        (long instance);
    /**
     * get_head and get_head_ptr are distinct natives, both returning a long, and the tail has the
     * same pair; the wrapper turns neither into a Java object.
     */
    public  native static long      get_head_ptr                    (long instance);
    public  native static int       get_length                      (long instance);
    public  native static long      get_tail                        (long instance);
    public  native static long      get_tail_ptr                    (long instance);
    public  native static boolean   is_empty                        (long instance);
    public  native static long      node_get_next                   (long instance);
    public  native static long      node_get_prev                   (long instance);
    public  native static long      node_get_ptr                    (long instance);
    /**
     * pop_first and pop_last hand back a raw long that the wrapper neither wraps nor frees, so the
     * caller decides what becomes of it.
     */
    public  native static long      pop_first                       (long instance);
    public  native static long      pop_last                        (long instance);
    
    public long getBorrowedInstance() {
        return instance;
    }    
    
    private final long instance;
    private final boolean instance_is_owned;
    
    private CruxLinkedList(long instance_, boolean instance_is_owned_) {
        this.instance = instance_;
        this.instance_is_owned = instance_is_owned_;
    }
    
    // wraps pointer, leaving it's lifetime unmanaged
    public static CruxLinkedList createWrapperFromBorrowedInstance(long instance_) {
        return new CruxLinkedList(instance_, false);    
    }
    
    // constructs a new instance, wraps pointer, managing it's lifetime
    public static CruxLinkedList createWrapper() {        
        // create takes no arguments, and the new handle is marked owned.
        long instance_ = CruxLinkedList.create();
        return new CruxLinkedList(instance_, true);    
    }
        
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
        }
    }
    
    public long getHead() {
        long ret = CruxLinkedList.get_head(this.instance);
        return ret;    
    }
    
    public long getHeadPtr() {
        long ret = CruxLinkedList.get_head_ptr(this.instance);
        return ret;    
    }
    
    public int getLength() {
        int ret = CruxLinkedList.get_length(this.instance);
        return ret;    
    }
    
    public long getTail() {
        long ret = CruxLinkedList.get_tail(this.instance);
        return ret;    
    }
    
    public long getTailPtr() {
        long ret = CruxLinkedList.get_tail_ptr(this.instance);
        return ret;    
    }
    
    public boolean isEmpty() {
        boolean ret = CruxLinkedList.is_empty(this.instance);
        return ret;
    }
    
    public long nodeGetNext() {
        // Like the other node calls, this returns the native long unchanged and leaves the
        // wrapper's handle untouched.
        long ret = CruxLinkedList.node_get_next(this.instance);
        return ret;    
    }
    
    public long nodeGetPrev() {
        long ret = CruxLinkedList.node_get_prev(this.instance);
        return ret;    
    }
    
    public long nodeGetPtr() {
        long ret = CruxLinkedList.node_get_ptr(this.instance);
        return ret;    
    }
    
    public long popFirst() {
        long ret = CruxLinkedList.pop_first(this.instance);
        return ret;    
    }
    
    public long popLast() {
        long ret = CruxLinkedList.pop_last(this.instance);
        return ret;    
    }
    
}
