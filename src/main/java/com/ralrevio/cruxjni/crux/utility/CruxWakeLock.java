/*
 * Wraps a native wake lock whose clients are identified by id: create takes a strategy code, and
 * clients are registered, refreshed and unregistered by id and lane. The is_awake calls query
 * state for a given millis value. Static JNI calls take the raw handle, and the wrapper stores one
 * handle, forwards it and destroys it in finalize only when it owns it.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxWakeLock
{
	/**
       * create a new wakelock
       * @return an opaque ptr.
	 */
    public static native long create(int wake_strattegy);
    public static native void destroy(long thisPtr);

    /*
     * Register a client
     */
    public static native boolean register(long thisPtr, long client_id,int millis_70_10_3,int lane);
    /*
     * Refresh a client
     */
    public static native boolean refresh(long thisPtr, long client_id,int operating_strattegy,int lane);
    public static native boolean is_awake(long thisPtr, long millis);
    public static native boolean is_awake_for_max_age(long thisPtr);
    public static native boolean is_client_awake(long thisPtr, long millis,int operating_strattegy);
    /*
     * Unregister a client
     */
    public static native void unregister(long thisPtr, int client_id);
    /*
     * Unregister all clients
     */
    public static native void unregister_all(long thisPtr);


    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance()
    {
        return instance;
    }

    private CruxWakeLock(long instance, boolean instance_is_owned)
    {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Ownership passes to the wrapper, so its finalize will destroy the handle; do not wrap the
     * same handle as owned twice.
     */
    public static CruxWakeLock createWrapperFromOwnedInstance(long instance)
    {
        return new CruxWakeLock(instance,true);
    }

    public static CruxWakeLock createWrapperFromBorrowedInstance(long instance)
    {
        return new CruxWakeLock(instance,false);
    }

    public static CruxWakeLock createWrapper(int wake_strattegy)
    {
        long instance = create(wake_strattegy);
        return new CruxWakeLock(instance, true);
    }

    /**
     * Releases only owned handles; a borrowed wrapper leaves the native lock alive for its owner
     * to destroy.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        if (instance_is_owned)
        {
            destroy(instance);
        }
    }

    public boolean isAwake(long millis)
    {
        return is_awake(instance,millis);
    }

    public boolean isAwakeForMaxAge()
    {
        return is_awake_for_max_age(instance);
    }

    public boolean isClientAwake(long millis, int operating_strattegy)
    {
        return is_client_awake(instance,millis,operating_strattegy);
    }

    /**
     * With the long handle first, the call resolves to the static native overload rather than to
     * this method.
     */
    public boolean refresh(long client_id, int operating_strattegy, int lane)
    {
        return refresh(instance,client_id,operating_strattegy,lane);
    }

    public boolean register(long client_id, int millis_70_10_3, int lane)
    {
        return register(instance,client_id,millis_70_10_3,lane);
    }

    public void unregister(int client_id)
    {
        unregister(instance,client_id);
    }

    public void unregisterAll()
    {
        unregister_all(instance);
    }
  
  
   
}
