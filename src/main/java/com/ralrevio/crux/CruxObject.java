/*
 * Ties a Java object's life to one native handle and gathers native answers. Subclasses call
 * checkLoadCrux before native work, then call initCppObj with a handle. destroyCppObj zeroes the
 * field, updates the shared counter and calls onDestroyCppObj at most once per handle, either when
 * a handle is replaced or from finalize. Native code reports answers through the typed
 * putCruxResponse methods, which all funnel into putCruxResponseValue and a per-request map
 * guarded by its own lock. getCruxResponse removes the entry, so each response can be taken once.
 */
package com.ralrevio.crux;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;
import com.ralrevio.common.util.PairNonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every Java object that owns a native crux object (the C++ "cpp obj"). It loads the native
 * crux library, holds the native handle (mCppObj), frees it through onDestroyCppObj when the Java
 * object is collected, and receives the values native code sends back through the putCruxResponse
 * methods.
 * <p>
 * Native code answers a request by calling one of the putCruxResponse methods with the request id,
 * a key and a value. Unless a subclass handles them itself, the values are collected per request
 * id into a {@link CruxResponse}: each key holds every value put under it, in order, so a key put
 * once reads as a single value and a key put many times reads as an array. The caller then takes
 * the response with {@link #getCruxResponse(int)}.
 */
public abstract class CruxObject {

    private static final String TAG = "CruxObject";

    /**
     * Name of the native crux library (libcrux.so).
     */
    private static final String CRUX_LIBRARY = "crux";

    /**
     * Shared by every subclass; initCppObj increments it for each nonzero handle taken, and
     * destroyCppObj decrements it for each handle freed.
     */
    private static final LogCounter sAllocCounter = new LogCounter(TAG, 1000);

    /**
     * Serializes the first load, so two threads cannot both call System.loadLibrary and both write
     * sCruxLoaded.
     */
    private static final Object sLoadLock = new Object();

    /**
     * null until the first load attempt, then the result of that attempt.
     */
    @Nullable
    private static Boolean sCruxLoaded;

    /**
     * The native handle, 0 when there is none.
     */
    protected long mCppObj;

    /**
     * Responses collected per request id, until taken by getCruxResponse.
     */
    private final Map<Integer, CruxResponse> mCruxResponses = new HashMap<>();

    //==============================================================================================
    // Library
    //==============================================================================================

    /**
     * Loads the native crux library on the first call.
     *
     * @return true if the library is loaded, false if it could not be loaded; callers then skip
     * the native work.
     */
    public static boolean checkLoadCrux() {
        synchronized (sLoadLock) {
            // sCruxLoaded is boxed so that null can mean not tried yet. Only the first call in the
            // process tries the load, and its outcome, success or failure, is returned to every
            // later call without a retry.
            if (sCruxLoaded == null) {
                boolean loaded;
                try {
                    System.loadLibrary(CRUX_LIBRARY);
                    loaded = true;
                } catch (UnsatisfiedLinkError | SecurityException e) {
                    // A missing or unloadable library and a refused load both count as failure;
                    // the error goes to the platform logger and the method returns false rather
                    // than throwing.
                    android.util.Log.e(TAG, "checkLoadCrux failed to load lib" + CRUX_LIBRARY + ": " + e.getMessage());
                    loaded = false;
                }
                sCruxLoaded = loaded;
            }
            return sCruxLoaded;
        }
    }

    /**
     * @return the counter of native objects held by CruxObjects (current, max and total)
     */
    @NonNull
    public static LogCounter getAllocCounter() {
        return sAllocCounter;
    }

    //==============================================================================================
    // Native object
    //==============================================================================================

    /**
     * Takes ownership of a native object; it is freed through onDestroyCppObj when this object is
     * collected.
     */
    protected void initCppObj(long cppObj) {
        if (mCppObj != 0) {
            // A replaced handle is still owned by this object, so it is freed first
            destroyCppObj();
        }
        mCppObj = cppObj;
        // A zero handle is accepted and simply leaves the object without a native object; only a
        // nonzero handle is counted.
        if (cppObj != 0) {
            sAllocCounter.increment();
        }
    }

    private void destroyCppObj() {
        final long cppObj = mCppObj;
        // The field is cleared before onDestroyCppObj runs, so a second call, whether from
        // initCppObj or finalize, finds 0 and frees nothing twice.
        mCppObj = 0;
        if (cppObj != 0) {
            sAllocCounter.decrement();
            onDestroyCppObj(cppObj);
        }
    }

    /**
     * Frees the native object. Called once per handle.
     */
    protected abstract void onDestroyCppObj(long cppObj);

    /**
     * The subclass's log tag, used when base methods such as getJavaDouble log.
     */
    protected abstract String TAG();

    /**
     * Frees a native object that native code allocated with the crux allocator (FIT messages and
     * other plain native structs).
     */
    protected static native void crux_free(long cppObj);

    @Override
    protected void finalize() throws Throwable {
        // destroyCppObj runs inside try so that super.finalize is still called if the native free
        // throws.
        try {
            destroyCppObj();
        } finally {
            super.finalize();
        }
    }

    //==============================================================================================
    // Responses from native
    //==============================================================================================

    /**
     * Takes the response collected for a request id.
     *
     * @return the response, or null if native code put nothing for that id
     */
    @Nullable
    protected CruxResponse getCruxResponse(int requestId) {
        synchronized (mCruxResponses) {
            // remove both returns the response and forgets it, so a second call for the same id
            // returns null until native code puts more.
            return mCruxResponses.remove(requestId);
        }
    }

    /**
     * Stores one value of a response. All typed putCruxResponse methods end here unless a
     * subclass handles them itself.
     *
     * @return 0
     */
    protected int putCruxResponseValue(int requestId, String key, Object value) {
        // Creates the response on the first value for an id; later values for that id, under any
        // key, join the same response.
        synchronized (mCruxResponses) {
            CruxResponse response = mCruxResponses.get(requestId);
            if (response == null) {
                response = new CruxResponse(requestId);
                mCruxResponses.put(requestId, response);
            }
            response.put(key, value);
        }
        return 0;
    }

    public int putCruxResponseVoid(int requestId, String key) {
        // Stores null, so the key is present with one entry: getArray returns a one-element array,
        // while getString and getInteger see null.
        return putCruxResponseValue(requestId, key, null);
    }

    public int putCruxResponseBoolean(int requestId, String key, boolean value) {
        return putCruxResponseValue(requestId, key, value);
    }

    public int putCruxResponseInteger(int requestId, String key, int value) {
        return putCruxResponseValue(requestId, key, value);
    }

    public int putCruxResponseLong(int requestId, String key, long value) {
        return putCruxResponseValue(requestId, key, value);
    }

    public int putCruxResponseDouble(int requestId, String key, double value) {
        return putCruxResponseValue(requestId, key, value);
    }

    public int putCruxResponseString(int requestId, String key, String value) {
        return putCruxResponseValue(requestId, key, value);
    }

    public int putCruxResponseBytes(int requestId, String key, byte[] value) {
        return putCruxResponseValue(requestId, key, value);
    }

    /**
     * Two doubles, stored as a PairNonNull of Doubles.
     */
    public int putCruxResponseDouble2(int requestId, String key, double value1, double value2) {
        return putCruxResponseValue(requestId, key, new PairNonNull<>(value1, value2));
    }

    /**
     * Four doubles without a key, stored as a double[4] under the empty key.
     */
    public int putCruxResponseDouble4(int requestId, double value1, double value2, double value3, double value4) {
        // Shares the empty key with putCruxResponseLong2 and with null keys, since
        // CruxResponse.put files a null key under the empty string.
        return putCruxResponseValue(requestId, "", new double[]{value1, value2, value3, value4});
    }

    /**
     * Two longs without a key, stored as a PairNonNull of Longs under the empty key.
     */
    public int putCruxResponseLong2(int requestId, long value1, long value2) {
        return putCruxResponseValue(requestId, "", new PairNonNull<>(value1, value2));
    }

    /**
     * Native code asks Java for a value. Subclasses that serve such requests override this.
     *
     * @return the value, 0.0 when the request is not served
     */
    public double getJavaDouble(int requestId) {
        // Logs with the subclass tag from TAG(); native code receives 0.0, the same as a real
        // zero.
        Log.e(TAG(), "getJavaDouble unhandled requestId", requestId);
        return 0.0;
    }

    //==============================================================================================
    // CruxResponse
    //==============================================================================================

    /**
     * The values native code put for one request id, by key.
     */
    public static class CruxResponse {

        private final int mRequestId;

        /**
         * LinkedHashMap keeps keys in first-put order, which toString shows.
         */
        private final Map<String, CruxResponseArray> mValues = new LinkedHashMap<>();

        CruxResponse(int requestId) {
            mRequestId = requestId;
        }

        void put(@Nullable String key, @Nullable Object value) {
            // A null key is filed under the empty string, so getArray with an empty key also
            // returns values put with a null key.
            final String k = key != null ? key : "";
            CruxResponseArray array = mValues.get(k);
            if (array == null) {
                array = new CruxResponseArray();
                mValues.put(k, array);
            }
            array.add(value);
        }

        /**
         * @return every value put under the key, in order, or null if nothing was put under it
         */
        @Nullable
        public CruxResponseArray getArray(@NonNull String key) {
            return mValues.get(key);
        }

        /**
         * @return the last value put under the key, or null
         */
        @Nullable
        private Object get(@NonNull String key) {
            final CruxResponseArray array = mValues.get(key);
            // The last value wins: if native code put a key three times, get and the single-value
            // getters see only the third.
            return array != null && array.size() > 0 ? array.get(array.size() - 1) : null;
        }

        public int getInteger(@NonNull String key, int defaultValue) {
            // toInteger converts any Number or Boolean; a missing key, a null value or a
            // non-number gives defaultValue.
            final Integer value = CruxResponseArray.toInteger(get(key));
            return value != null ? value : defaultValue;
        }

        @Nullable
        public String getString(@NonNull String key) {
            final Object value = get(key);
            // A non-String value under the key, such as an Integer, yields null rather than its
            // text.
            return value instanceof String ? (String) value : null;
        }

        @NonNull
        @Override
        public String toString() {
            return "CruxResponse [" + mRequestId + " " + mValues + "]";
        }
    }

    /**
     * The values put under one key of a CruxResponse, in the order native code put them.
     */
    public static class CruxResponseArray implements Iterable<Object> {

        private final List<Object> mValues = new ArrayList<>();

        void add(@Nullable Object value) {
            mValues.add(value);
        }

        public int size() {
            return mValues.size();
        }

        @Nullable
        private Object get(int index) {
            // Out-of-range indexes give null instead of throwing, so getInteger(5) on three values
            // returns null.
            return index >= 0 && index < mValues.size() ? mValues.get(index) : null;
        }

        @Nullable
        public Integer getInteger(int index) {
            return toInteger(get(index));
        }

        /**
         * The values as bytes: a byte[] value adds all its bytes, a number adds its low 8 bits;
         * other values are skipped.
         */
        @NonNull
        public byte[] asByteArray() {
            // Works in two passes: the first sizes the array and the second fills it. For example,
            // values byte[]{1, 2}, Integer 300 and a String give count 3 and bytes {1, 2, 44},
            // since the low 8 bits of 300 are 44 and the String is skipped.
            int count = 0;
            for (Object value : mValues) {
                if (value instanceof byte[]) {
                    count += ((byte[]) value).length;
                } else if (value instanceof Number) {
                    count++;
                }
            }
            final byte[] bytes = new byte[count];
            int pos = 0;
            for (Object value : mValues) {
                if (value instanceof byte[]) {
                    final byte[] b = (byte[]) value;
                    System.arraycopy(b, 0, bytes, pos, b.length);
                    pos += b.length;
                } else if (value instanceof Number) {
                    bytes[pos++] = ((Number) value).byteValue();
                }
            }
            return bytes;
        }

        @NonNull
        @Override
        public Iterator<Object> iterator() {
            return mValues.iterator();
        }

        @Nullable
        static Integer toInteger(@Nullable Object value) {
            // An Integer is returned as is, and other Numbers go through intValue, so a Double 2.9
            // becomes 2 and a Long outside the int range wraps. true gives 1, false gives 0 and
            // anything else gives null.
            if (value instanceof Integer) return (Integer) value;
            if (value instanceof Number) return ((Number) value).intValue();
            if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return mValues.toString();
        }
    }
}
