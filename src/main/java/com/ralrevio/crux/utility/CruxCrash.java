/*
 * Deliberately crashes the native engine, but only after checking that the native library has
 * loaded, so the native method is never called while it is unbound.
 */
package com.ralrevio.crux.utility;

import com.ralrevio.crux.CruxObject;

/**
 * Crashes the native engine on purpose, to test native crash reporting (the adb CRASH_CRUX
 * command). Nothing happens when the native library is not loaded.
 */
public class CruxCrash {

    public static void crash() {
        if (!CruxObject.checkLoadCrux()) {
            return;
        }
        crash_now();
    }

    private static native void crash_now();
}
