/*
 * Wraps a native hex decoder handle. decodeHexLine passes a string to native code and returns its
 * boolean, and finalize destroys the handle only when the wrapper owns it.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmHexDecoder {

    private final long instance;

    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * The constructor is private, so wrappers come only from the two factories, and because both
     * fields are final the ownership choice holds for the wrapper's whole life.
     */
    private CruxClmHexDecoder(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxClmHexDecoder createWrapperFromOwnedInstance(long instance) {
        return new CruxClmHexDecoder(instance, true);
    }

    public static CruxClmHexDecoder createWrapperFromBorrowedInstance(long instance) {
        return new CruxClmHexDecoder(instance, false);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Returns the native boolean unchanged, and Java does no checking of the string.
     */
    public boolean decodeHexLine(String hex_line) {
        return decode_hex_line(instance, hex_line);
    }

    public static native boolean decode_hex_line(long instance, String hex_line);

    public static native void destroy(long instance);

}
