/*
 * Exposes a native vector as static JNI calls that take a raw long handle, plus a thin wrapper
 * that stores one handle and passes it as the first argument of each call. A vector is made with
 * create or create_with_capacity from a CruxVectorType code. It is filled with the append, insert
 * and set calls, read with the get calls and shrunk with remove or remove_ptr. The wrapper records
 * whether it owns its handle, but no native destroy is declared here, so its finalizer only logs
 * for owned vectors.
 */
package com.ralrevio.cruxjni.crux.utility;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This is a direct JNI wrapper class for vector
 * 
 * This class makes no attempt to support the clear mechanism of vector.
 */
public class CruxVector
{
    /**
     * Integer codes for a vector's element type, used as the type argument of create,
     * create_with_capacity and get_size_of_vector_type; they are handed to the native side
     * unchanged.
     */
    public static class CruxVectorType 
    { 
      /**
       * Marker for int parameters that take one of the codes below; with SOURCE retention it is
       * dropped at compile time, so nothing checks the value at run time and any int can be
       * passed.
       */
      @Retention(RetentionPolicy.SOURCE)
      public @interface CruxVectorTypeEnum
      {
      } 

      public static final int POINTER = 0; 
      public static final int INT8 = 1; 
      public static final int INT16 = 2;
      public static final int INT32 = 3;
      public static final int INT64 = 4;
      public static final int FLOAT = 5;
    }
    public static native long create(@CruxVectorType.CruxVectorTypeEnum int type);
    public static native long create_with_capacity(@CruxVectorType.CruxVectorTypeEnum int type,int capacity_quiet);

    /**
    * Use this to get the size_t element size of a vector type
    */
    public static native int get_size_of_vector_type(@CruxVectorType.CruxVectorTypeEnum int type);

   // Appends elements to the back of the vector
    public static native  boolean append_int8s(long vector,int value,int length);
    /**
     * Each append variant carries its value in a Java int, long or float wide enough for the
     * native type; nothing on the Java side checks that the variant matches the element type the
     * vector was created with.
     */
    public static native  boolean append_int8(long vector,int value);
    public static native  boolean append_uint8(long vector,int value);
    public static native  boolean append_int16(long vector,int value);
    public static native  boolean append_uint16(long vector,int value);
    public static native  boolean append_int32(long vector,int value);
    public static native  boolean append_int64(long vector,long value);
    public static native  boolean append_float(long vector,float value);

    public static native boolean append_str_clone(long vector,String str);

    // Appends the elements of the other vector
    public static native boolean append_from_vector(long vector,long vector_src);
    
    /**
     * Insert and set variants name the target position place; Java does no bounds check, so range
     * handling is left to the native code.
     */
    public static native boolean insert_int8(long vector,int place,int value);
    public static native boolean set_int8(long vector,int place,int value);
    public static native boolean insert_uint8(long vector,int place,int value);
    public static native boolean set_uint8(long vector,int place,int value);
    public static native boolean insert_int16(long vector,int place,int value);
    public static native boolean set_int16(long vector,int place,int value);
    public static native boolean insert_uint16(long vector,int place,int value);
    public static native boolean insert_int32(long vector,int place,int value);
    public static native boolean set_int32(long vector,int place,int value);
    public static native boolean insert_int64(long vector,int place,long value);
    public static native boolean set_int64(long vector,int place,long value);
    public static native boolean set_uint64(long vector,int place,long value);
    public static native boolean insert_float(long vector,int place,float value);
    public static native boolean set_float(long vector,int place,float value);

    public static native int get_length(long vector);
    public static native int get_capacity(long vector);

    public static native boolean contains_uint16(long vector,int ui);

    /**
     * Each getter passes index and its trailing default straight to the native side; unsigned 8-
     * and 16-bit reads return a Java int, and unsigned 32-bit reads return a long, which can hold
     * the whole unsigned 32-bit range as positive numbers.
     */
    public static native int get_int8_def(long vector, int index, int adef);
    public static native int get_uint8_def(long vector, int index, int adef);
    public static native int get_int16_def(long vector, int index, int adef);
    public static native int get_uint16_def(long vector, int index, int adef);
    public static native int get_int32_def(long vector, int index, int adef);
    public static native long get_uint32_def(long vector, int index, long adef);
    public static native float get_float_def(long vector, int index, float adef);

    /**
     * Both return the element as a raw long that the Java side neither wraps nor owns.
     */
    public static native long get_ptr(long vector,int index);
    public static native long get_ptr_quiet(long vector,int index);

    public static native boolean remove(long vector,int index);
    public static native long remove_ptr(long vector,int index);

   
    /**
     * Returns a new raw handle, not a wrapper; wrap it with createWrapperFromBorrowedInstance to
     * use the instance methods on it.
     */
    public static native long clone(long vector);

    /**
     * Handle that every instance method forwards; it is fixed at construction, so a wrapper always
     * refers to the same native vector.
     */
    private final long instance;
    /**
     * True only for wrappers made by createWrapper or createWrapperWithCapacity; it decides what
     * finalize does.
     */
    private final boolean instance_is_owned;

    /**
     * Returns the handle without transferring ownership, for passing this vector to the static
     * calls, for example as the vector_src of another vector's appendFromVector.
     */
    public long getBorrowedInstance()
    {
        return instance;
    }

    private CruxVector(long instance, boolean instance_is_owned)
    {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Wraps a handle owned elsewhere; the native vector must be freed by its owner and must
     * outlive every call made through this wrapper.
     */
    public static CruxVector createWrapperFromBorrowedInstance(long instance)
    {
        return new CruxVector(instance,false);
    }

    public static CruxVector createWrapper(@CruxVectorType.CruxVectorTypeEnum int type)
    {
        long instance = create(type);
        return new CruxVector(instance, true);
    }

    public static CruxVector createWrapperWithCapacity(@CruxVectorType.CruxVectorTypeEnum int type, int capacity_quiet)
    {
        long instance = create_with_capacity(type,capacity_quiet);
        return new CruxVector(instance, true);
    }

    /**
     * Runs when the garbage collector finalizes the wrapper; for an owned handle it calls
     * Log.assert_ rather than freeing anything, and a borrowed handle is left alone.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        if (instance_is_owned)
        {
            Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
        }
    }

    public boolean appendFloat(float value)
    {
        return append_float(instance,value);
    }

    /**
     * The source is a raw handle, not a wrapper; pass another wrapper's getBorrowedInstance().
     */
    public boolean appendFromVector(long vector_src)
    {
        return append_from_vector(instance,vector_src);
    }

    public boolean appendInt16(int value)
    {
        return append_int16(instance,value);
    }

    public boolean appendInt32(int value)
    {
        return append_int32(instance,value);
    }

    public boolean appendInt64(long value)
    {
        return append_int64(instance,value);
    }

    public boolean appendInt8(int value)
    {
        return append_int8(instance,value);
    }

    public boolean appendInt8s(int value, int length)
    {
        return append_int8s(instance,value,length);
    }

    public boolean appendStrClone(String str)
    {
        return append_str_clone(instance,str);
    }

    public boolean appendUint16(int value)
    {
        return append_uint16(instance,value);
    }

    public boolean appendUint8(int value)
    {
        return append_uint8(instance,value);
    }

    /**
     * The trailing underscore is needed because a public no-argument clone() returning long would
     * clash with Object.clone(); the result is a raw handle the caller must wrap or pass to the
     * static calls.
     */
    public long clone_()
    {
        return clone(instance);
    }

    public boolean containsUint16(int ui)
    {
        return contains_uint16(instance,ui);
    }

    public int getCapacity()
    {
        return get_capacity(instance);
    }

    public float getFloatDef(int index, float adef)
    {
        return get_float_def(instance,index,adef);
    }

    public int getInt16Def(int index, int adef)
    {
        return get_int16_def(instance,index,adef);
    }

    public int getInt32Def(int index, int adef)
    {
        return get_int32_def(instance,index,adef);
    }

    public int getInt8Def(int index, int adef)
    {
        return get_int8_def(instance,index,adef);
    }

    public int getLength()
    {
        return get_length(instance);
    }

    public long getPtr(int index)
    {
        return get_ptr(instance,index);
    }

    public long getPtrQuiet(int index)
    {
        return get_ptr_quiet(instance,index);
    }

    public int getUint16Def(int index, int adef)
    {
        return get_uint16_def(instance,index,adef);
    }

    public long getUint32Def(int index, long adef)
    {
        return get_uint32_def(instance,index,adef);
    }

    public int getUint8Def(int index, int adef)
    {
        return get_uint8_def(instance,index,adef);
    }

    public boolean insertFloat(int place, float value)
    {
        return insert_float(instance,place,value);
    }

    public boolean insertInt16(int place, int value)
    {
        return insert_int16(instance,place,value);
    }

    public boolean insertInt32(int place, int value)
    {
        return insert_int32(instance,place,value);
    }

    public boolean insertInt64(int place, long value)
    {
        return insert_int64(instance,place,value);
    }

    public boolean insertInt8(int place, int value)
    {
        return insert_int8(instance,place,value);
    }

    public boolean insertUint16(int place, int value)
    {
        return insert_uint16(instance,place,value);
    }

    public boolean insertUint8(int place, int value)
    {
        return insert_uint8(instance,place,value);
    }

    /**
     * Because instance is a long, this call resolves to the static remove(long, int) overload, so
     * it forwards instead of recursing.
     */
    public boolean remove(int index)
    {
        return remove(instance,index);
    }

    public long removePtr(int index)
    {
        return remove_ptr(instance,index);
    }

    public boolean setFloat(int place, float value)
    {
        return set_float(instance,place,value);
    }

    public boolean setInt16(int place, int value)
    {
        return set_int16(instance,place,value);
    }

    public boolean setInt32(int place, int value)
    {
        return set_int32(instance,place,value);
    }

    public boolean setInt64(int place, long value)
    {
        return set_int64(instance,place,value);
    }

    public boolean setInt8(int place, int value)
    {
        return set_int8(instance,place,value);
    }

    public boolean setUint64(int place, long value)
    {
        return set_uint64(instance,place,value);
    }

    public boolean setUint8(int place, int value)
    {
        return set_uint8(instance,place,value);
    }
  
}
