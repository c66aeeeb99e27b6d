/*
 * Wraps a native list of indexed float points, made by create for x and y or by create_xyz for x,
 * y and z. Static JNI calls take the raw handle, and the wrapper forwards the one handle it
 * stores. Owned wrappers free the list in finalize, and borrowed ones leave that to the owner.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxVectorXy
{
   public static native long create();
   public static native long create_xyz();
   public static native void destroy(long thisPtr);

   public static native void clear(long thisPtr);

   public static native void insert(long thisPtr, int index, float x, float y);

   public static native void add(long thisPtr, float x, float y);
   public static native void add_xyz(long thisPtr, float x, float y, float z);

   public static native int get_length(long thisPtr);

   public static native float get_x(long thisPtr, int index);
   public static native float get_y(long thisPtr, int index);
   public static native float get_z(long thisPtr, int index);




    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance()
    {
        return instance;
    }

    private CruxVectorXy(long instance, boolean instance_is_owned)
    {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Ownership passes to the wrapper, so its finalize will destroy the handle; the same handle
     * must not be wrapped as owned twice or destroyed by another path.
     */
    public static CruxVectorXy createWrapperFromOwnedInstance(long instance)
    {
        return new CruxVectorXy(instance,true);
    }

    public static CruxVectorXy createWrapperFromBorrowedInstance(long instance)
    {
        return new CruxVectorXy(instance,false);
    }

    public static CruxVectorXy createWrapper()
    {
        long instance = create();
        return new CruxVectorXy(instance, true);
    }

    /**
	 * create a new vectorXy.  Use addXyz if you want to add the z component to the vector
	 */
    public static CruxVectorXy createWrapperXyz()
    {
        long instance = create_xyz();
        return new CruxVectorXy(instance, true);
    }

    /**
     * Calls destroy once per owned wrapper when the garbage collector finalizes it, so the list is
     * freed at an unpredictable time and raw handles obtained through getBorrowedInstance are
     * invalid after that.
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

    /**
     * Like the other instance methods, this resolves to the static overload that takes the long
     * handle, so it forwards instead of recursing.
     */
    public void add(float x, float y)
    {
        add(instance,x,y);
    }

    public void addXyz(float x, float y, float z)
    {
        add_xyz(instance,x,y,z);
    }

    public void clear()
    {
        clear(instance);
    }

    public int getLength()
    {
        return get_length(instance);
    }

    public float getX(int index)
    {
        return get_x(instance,index);
    }

    public float getY(int index)
    {
        return get_y(instance,index);
    }

    public float getZ(int index)
    {
        return get_z(instance,index);
    }

    public void insert(int index, float x, float y)
    {
        insert(instance,index,x,y);
    }
}
