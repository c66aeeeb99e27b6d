/*
 * Wraps a native status record, held by long handle. The record has flags for ethernet, link, DHCP
 * or APIPA addressing and TCP, plus a hostname, per-transport IPv4 and MAC values, and a
 * connection state. Most methods forward to static native functions with the handle first. A few
 * helpers build display strings on top of those calls: getHostname maps a missing hostname to an
 * empty string, and getIPv4Address and getMacAddress read transport 0 and format its int byte by
 * byte. Ownership and finalize follow the owned and borrowed factory scheme.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltWftnpStatus {
    // ================= MEMBERS =================
    private final long instance;
    /**
     * True for createWrapper and createWrapperFromOwnedInstance, which makes finalize destroy the
     * record.
     */
    private final boolean instance_is_owned;
    public long getBorrowedInstance() {
        return instance;
    }

    // ================= CREATION =================
    private CruxBoltWftnpStatus(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBoltWftnpStatus createWrapperFromOwnedInstance(long instance) {
        return new CruxBoltWftnpStatus(instance, true);
    }

    public static CruxBoltWftnpStatus createWrapperFromBorrowedInstance(long instance) {
        return new CruxBoltWftnpStatus(instance, false);
    }

    public static CruxBoltWftnpStatus createWrapper() {
        long instance = CruxBoltWftnpStatus.create();
        return new CruxBoltWftnpStatus(instance, true);
    }

    // ================= DESTRUCTION =================
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            CruxBoltWftnpStatus.destroy(instance);
        }
    }

    // ================= METHODS =================
    public String cloneHostname() {
        // Returns the string the native call produces, which may be null; getHostname turns that
        // into an empty string.
        return CruxBoltWftnpStatus.clone_hostname(instance);
    }

    /*! Decode the given packet data. */
    public boolean decode(long boltPacket) {
        return CruxBoltWftnpStatus.decode(instance, boltPacket);
    }

    public boolean encode(long boltPacket) {
        // Writes this record into the packet behind the handle and returns the native success
        // flag.
        return CruxBoltWftnpStatus.encode(instance, boltPacket);
    }

    /**
     * Takes a transport index; the no-argument getIPv4Address, differing only in case, is the
     * formatted view of index 0.
     */
    public int getIpv4Address(int transport_index) {
        return CruxBoltWftnpStatus.get_ipv4_address(instance, transport_index);
    }

    public int getMacAddress(int transport_index) {
        return CruxBoltWftnpStatus.get_mac_address(instance, transport_index);
    }

    public int getWftnpConnectionState() {
        return CruxBoltWftnpStatus.get_wftnp_connection_state(instance);
    }

    /**
     * @return the connection state (CruxBoltWftnpStatusConnectionState)
     */
    public int getWftnpState() {
        // Gives the same value as getWftnpConnectionState; its codes are named in
        // CruxBoltWftnpStatusConnectionState.
        return getWftnpConnectionState();
    }

    /**
     * @return the hostname, "" when there is none
     */
    public String getHostname() {
        final String hostname = cloneHostname();
        return hostname != null ? hostname : "";
    }

    /**
     * @return the IPv4 address of the first transport in dotted form (the address is held most
     * significant byte first), "" while none is assigned
     */
    public String getIPv4Address() {
        // Only transport 0 is read here.
        final int address = getIpv4Address(0);
        if (address == 0) {
            return "";
        }
        // Unsigned shifts and the 0xFF masks keep each byte in 0..255 even when the int is
        // negative. For example, 0xC0A80001, which is -1062731775 as an int, becomes 192.168.0.1.
        return ((address >>> 24) & 0xFF) + "." + ((address >>> 16) & 0xFF) + "." + ((address >>> 8) & 0xFF) + "."
                + (address & 0xFF);
    }

    /**
     * @return the MAC address value of the first transport as colon separated hex bytes, most
     * significant first, "" while unknown
     */
    public String getMacAddress() {
        // Reads transport 0 through the int overload.
        final int address = getMacAddress(0);
        if (address == 0) {
            return "";
        }
        // Prints the four bytes an int can hold as two uppercase hex digits each, so 0x1A2B3C4D
        // becomes 1A:2B:3C:4D; Locale.US keeps the output the same under any default locale.
        return String.format(java.util.Locale.US, "%02X:%02X:%02X:%02X", (address >>> 24) & 0xFF,
                (address >>> 16) & 0xFF, (address >>> 8) & 0xFF, address & 0xFF);
    }

    public boolean isEthernetEnabled() {
        return CruxBoltWftnpStatus.is_ethernet_enabled(instance);
    }

    public boolean isEthernetLinkUp() {
        return CruxBoltWftnpStatus.is_ethernet_link_up(instance);
    }

    public boolean isIpAddressAssignedApipa() {
        return CruxBoltWftnpStatus.is_ip_address_assigned_apipa(instance);
    }

    public boolean isIpAddressAssignedDhcp() {
        return CruxBoltWftnpStatus.is_ip_address_assigned_dhcp(instance);
    }

    public boolean isTcpConnected() {
        return CruxBoltWftnpStatus.is_tcp_connected(instance);
    }

    public void setEthernetEnabled(boolean value) {
        CruxBoltWftnpStatus.set_ethernet_enabled(instance, value);
    }

    public void setEthernetLinkUp(boolean value) {
        CruxBoltWftnpStatus.set_ethernet_link_up(instance, value);
    }

    public void setHostname(String hostname) {
        CruxBoltWftnpStatus.set_hostname(instance, hostname);
    }

    public void setIpAddressAssignedApipa(boolean value) {
        CruxBoltWftnpStatus.set_ip_address_assigned_apipa(instance, value);
    }

    public void setIpAddressAssignedDhcp(boolean value) {
        CruxBoltWftnpStatus.set_ip_address_assigned_dhcp(instance, value);
    }

    public void setIpv4Address(int transport_index, int ipv4_address) {
        CruxBoltWftnpStatus.set_ipv4_address(instance, transport_index, ipv4_address);
    }

    public void setMacAddress(int transport_index, int mac_address) {
        CruxBoltWftnpStatus.set_mac_address(instance, transport_index, mac_address);
    }

    public void setTcpConnected(boolean value) {
        CruxBoltWftnpStatus.set_tcp_connected(instance, value);
    }

    // ================= PACKED CLASSES =================
    public static class CruxBoltWftnpStatusConnectionState {
        /**
         * Unlike the sync state codes in CruxBoltSyncStatus, UNKNOWN here is 5, not 0. Value 0 is
         * CONNECTING_TO_NETWORK, so a zeroed field reads as connecting.
         */
        public final static int CONNECTING_TO_NETWORK = 0;
        public final static int DISCOVERABLE = 1;
        public final static int CONNECTED_NO_NETWORK = 2;
        public final static int PAIRED_TO_APP = 3;
        public final static int NO_NETWORK_ACCESS = 4;
        public final static int UNKNOWN = 5;

        /**
         * Source-only marker for ints holding these codes.
         */
        @Retention(RetentionPolicy.SOURCE) public @interface CruxBoltWftnpStatusConnectionStateEnum {}
    }

    // ================= JNI =================
    public static native long create();

    public static native long clone(long instance);

    public static native void destroy(long instance);

    /**
     * Native side of cloneHostname; it returns a Java string.
     */
    public static native String clone_hostname(long instance);

    public static native int get_ipv4_address(long instance, int transport_index);

    public static native int get_mac_address(long instance, int transport_index);

    public static native int get_wftnp_connection_state(long instance);

    public static native boolean is_ethernet_enabled(long instance);

    public static native boolean is_ethernet_link_up(long instance);

    public static native boolean is_ip_address_assigned_apipa(long instance);

    public static native boolean is_ip_address_assigned_dhcp(long instance);

    public static native boolean is_tcp_connected(long instance);

    public static native boolean decode(long instance, long boltPacket);

    public static native boolean encode(long instance, long boltPacket);

    public static native void set_ethernet_enabled(long instance, boolean value);

    public static native void set_ethernet_link_up(long instance, boolean value);

    public static native void set_hostname(long instance, String hostname);

    public static native void set_ip_address_assigned_apipa(long instance, boolean value);

    public static native void set_ip_address_assigned_dhcp(long instance, boolean value);

    public static native void set_ipv4_address(long instance, int transport_index, int ipv4_address);

    public static native void set_mac_address(long instance, int transport_index, int mac_address);

    public static native void set_tcp_connected(long instance, boolean value);
}
