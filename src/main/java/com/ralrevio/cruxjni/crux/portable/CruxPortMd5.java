/*
 * A single static native call taking two native handles and returning a boolean.
 */
package com.ralrevio.cruxjni.crux.portable;

public class CruxPortMd5 {
    public static native boolean string(long str, long out);
}
