/*
 * Wraps a native file-channel handle that takes frames through addPacket and does its work through
 * process, info_process and info_process_traverse. Connect and disconnect events take no
 * timestamp, unlike the config channel. Ownership follows the same owned or borrowed scheme as the
 * other wrappers, and there is no native create.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltCharFile
{
    /**
     * Handle passed to every native call; finalize frees it only when owned.
     */
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxBoltCharFile(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBoltCharFile createWrapperFromOwnedInstance(long instance) {
        return new CruxBoltCharFile(instance, true);
    }

    public static CruxBoltCharFile createWrapperFromBorrowedInstance(long instance) {
        return new CruxBoltCharFile(instance, false);
    }


    /**
     * Destroys the native object only when this wrapper owns it.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        
        if (instance_is_owned) {
            CruxBoltCharFile.destroy(instance);
        }
    }
    
    /**
     * The boolean result comes straight from native code; frame_len gives how many bytes count.
     */
    public boolean addPacket(byte[] bytes, int frame_len) {
        return CruxBoltCharFile.add_packet(instance, bytes, frame_len);
    }
    /**
     * info_process returns a boolean, while info_process_traverse returns nothing.
     */
    public boolean infoProcess() {
        return CruxBoltCharFile.info_process(instance);
    }
    public void infoProcessTraverse() {
        CruxBoltCharFile.info_process_traverse(instance);
    }
    public void onConnect() {
        CruxBoltCharFile.on_connect(instance);
    }
    public void onDisconnect() {
        CruxBoltCharFile.on_disconnect(instance);
    }
    /**
     * Returns the native result unchanged.
     */
    public boolean process() {
        return CruxBoltCharFile.process(instance);
    }
    /**
     * Sets the largest frame native code may send for this file channel.
     */
    public void updateMaxSendBytes(int max_send_bytes) {
        CruxBoltCharFile.update_max_send_bytes(instance, max_send_bytes);
    }

    /**
     * Every native here takes the handle explicitly and none creates one.
     */
    public static native void destroy(long instance);
    public static native boolean add_packet(long instance, byte[] bytes, int frame_len);
    public static native boolean info_process(long instance);
    public static native void info_process_traverse(long instance);
    public static native void on_connect(long instance);
    public static native void on_disconnect(long instance);
    public static native boolean process(long instance);
    public static native void update_max_send_bytes(long instance, int max_send_bytes);
}
