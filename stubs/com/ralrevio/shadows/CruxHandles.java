/*
 * Part of the stand-in for the absent native engine "crux" (see the README's stand-ins): the
 * handles that the engine's Java wrappers hold (the long "instance" or "cpp obj") name the Java
 * objects that the Robolectric shadows in this package keep in its place. A handle is never 0,
 * the value the wrappers read as "none".
 */
package com.ralrevio.shadows;

import java.util.HashMap;
import java.util.Map;

final class CruxHandles {

    private static final Map<Long, Object> OBJECTS = new HashMap<>();

    private static long sLastHandle;

    private CruxHandles() {
    }

    static synchronized long put(Object object) {
        OBJECTS.put(++sLastHandle, object);
        return sLastHandle;
    }

    /**
     * @return the object of the handle, null for 0, a destroyed handle or another type's handle
     */
    static synchronized <T> T get(long handle, Class<T> type) {
        Object object = OBJECTS.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    static synchronized void remove(long handle) {
        OBJECTS.remove(handle);
    }
}
