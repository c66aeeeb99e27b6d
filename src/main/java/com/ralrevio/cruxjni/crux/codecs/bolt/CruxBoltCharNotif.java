/*
 * Wraps a native CruxBoltCharNotif object identified by a long handle, and forwards each Java call
 * to a static native method that takes the handle as its first argument. A wrapper can only be
 * built through the two factories, which record whether Java owns the handle. Owned handles are
 * released from finalize when the wrapper is garbage collected, while borrowed ones are left to
 * their owner. Nested classes hold int constant groups, each with a source-retained IntDef, for
 * the NotificationType, EventType, AncsResult and FindMyElemntResult values.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCharNotif {

    /**
     * Native handle given to a factory and passed unchanged as the first argument of every native
     * call; it is final, so one wrapper always targets the same native object.
     */
    private final long instance;
    /**
     * True only for wrappers made by createWrapperFromOwnedInstance; it decides whether finalize
     * calls destroy.
     */
    private final boolean instance_is_owned;

    /**
     * Returns the raw handle without giving up ownership, so a caller must not destroy it, nor use
     * it after an owning wrapper has been collected and finalized.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxBoltCharNotif(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBoltCharNotif createWrapperFromOwnedInstance(long instance) {
        return new CruxBoltCharNotif(instance, true);
    }

    public static CruxBoltCharNotif createWrapperFromBorrowedInstance(long instance) {
        return new CruxBoltCharNotif(instance, false);
    }

    /**
     * Runs at an unpredictable time after the wrapper becomes unreachable; for an owned handle it
     * calls destroy once, since the JVM finalizes an object at most once.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Passes the bytes, the caller's timestamp and packet_length as a separate int; the boolean
     * comes straight from native add_packet.
     */
    public boolean addPacket(long timestampMsUtc, byte[] packet, int packet_length) {
        return add_packet(instance, timestampMsUtc, packet, packet_length);
    }

    public void onAncsConnectStatus(boolean connected) {
        on_ancs_connect_status(instance, connected);
    }

    public boolean sendEventFindMyPhone() {
        return send_event_find_my_phone(instance);
    }

    public static native boolean add_packet(final long dc, final long timestampMsUtc, byte[] packet, final int packet_length);

    public static native void destroy(final long dc);

    public static native void on_ancs_connect_status(final long dc, boolean connected);

    public static native boolean send_event_find_my_phone(final long dc);

    public static class CruxBoltCharNotifNotificationType {

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                CALL_INCOMING,
                CALL_MISSED,
                SMS,
                EMAIL,
                WHATS_APP
        })
        public @interface CruxBoltCharNotifNotificationTypeEnum {
        }

        public final static int CALL_INCOMING = 0;
        public final static int CALL_MISSED = 1;
        public final static int SMS = 2;
        public final static int EMAIL = 3;
        public final static int WHATS_APP = 4;

    }

    public static class CruxBoltCharNotifEventType {

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                ANGI_CANCEL_EMERGENCY_CALL,
                FIND_MY_PHONE,
        })
        public @interface CruxBoltCharNotifEventTypeEnum {
        }

        /**
         * Event codes start at 1; no constant in this group uses 0.
         */
        public final static int ANGI_CANCEL_EMERGENCY_CALL = 1;
        public final static int FIND_MY_PHONE = 2;

    }

    public static class CruxBoltNotifAncsResult {

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                SUCCESS,
                ALREADY_BONDED,
                FAILED,
        })
        public @interface CruxBoltNotifAncsResultEnum {
        }

        public final static int SUCCESS = 0;
        public final static int ALREADY_BONDED = 1;
        public final static int FAILED = 2;

    }

    public static class CruxBoltNotifFindMyElemntResult {

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                CRUX_BOLT_NOTIF_FIND_MY_ELEMNT_SUCCESS,
                CRUX_BOLT_NOTIF_FIND_MY_ELEMNT_FAILED_UNKNOWN,
        })
        public @interface CruxBoltNotifFindMyElemntResultEnum {
        }

        public final static int CRUX_BOLT_NOTIF_FIND_MY_ELEMNT_SUCCESS = 0;
        public final static int CRUX_BOLT_NOTIF_FIND_MY_ELEMNT_FAILED_UNKNOWN = 1;

    }

}
