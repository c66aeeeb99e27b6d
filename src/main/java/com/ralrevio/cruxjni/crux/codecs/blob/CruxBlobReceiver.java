/*
 * Wraps a native blob receiver handle: frames go in through addPacket, getRequestId reads back an
 * int, and encodeRspCustomBytes hands response bytes to the same object. There is no native
 * create, so wrappers are built only from existing handles, either owned, which finalize destroys,
 * or borrowed.
 */
package com.ralrevio.cruxjni.crux.codecs.blob;

// util class to receive some bytes incrementally
// and then get the request id via 'get_request_id'
// and respond using 'encode_rsp_...' functions
public class CruxBlobReceiver
{
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxBlobReceiver(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBlobReceiver createWrapperFromOwnedInstance(long instance) {
        return new CruxBlobReceiver(instance, true);
    }

    public static CruxBlobReceiver createWrapperFromBorrowedInstance(long instance) {
        return new CruxBlobReceiver(instance, false);
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        
        if (instance_is_owned) {
            CruxBlobReceiver.destroy(instance);
        }
    }
    
    /**
     * frame_len is passed apart from the array, so the caller states how many bytes count; the
     * boolean comes straight from native code.
     */
    public boolean addPacket(byte[] bytes, int frame_len) {
        return CruxBlobReceiver.add_packet(instance, bytes, frame_len);
    }
    /**
     * Works on the same handle that addPacket fills, so the response goes to the same receiver
     * state.
     */
    public boolean encodeRspCustomBytes(byte[] bytes, int frame_len) {
        return CruxBlobReceiver.encode_rsp_custom_bytes(instance, bytes, frame_len);
    }
    public int getRequestId() {
        return CruxBlobReceiver.get_request_id(instance);
    }

    /**
     * The instance is always passed explicitly, so these can be called on a bare handle.
     */
    public static native boolean add_packet(long instance, byte[] bytes, int frame_len);
    public static native void destroy(long instance);
    public static native boolean encode_rsp_custom_bytes(long instance, byte[] bytes, int frame_len);
    public static native int get_request_id(long instance);
}
