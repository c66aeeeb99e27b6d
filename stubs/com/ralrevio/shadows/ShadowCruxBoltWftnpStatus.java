/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): cruxjni CruxBoltWftnpStatus's native network status of a bridge. It
 * keeps the host name and the IPv4 and MAC address values of each transport that the app sets.
 */
package com.ralrevio.shadows;

import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltWftnpStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(CruxBoltWftnpStatus.class)
public class ShadowCruxBoltWftnpStatus {

    /** The values set, the addresses by transport index. */
    static final class Status {
        String hostname;
        final Map<Integer, Integer> ipv4Addresses = new HashMap<>();
        final Map<Integer, Integer> macAddresses = new HashMap<>();
    }

    @Implementation
    protected static long create() {
        return CruxHandles.put(new Status());
    }

    @Implementation
    protected static void destroy(long instance) {
        CruxHandles.remove(instance);
    }

    @Implementation
    protected static String clone_hostname(long instance) {
        Status status = CruxHandles.get(instance, Status.class);
        return status != null ? status.hostname : null;
    }

    @Implementation
    protected static void set_hostname(long instance, String hostname) {
        Status status = CruxHandles.get(instance, Status.class);
        if (status != null) status.hostname = hostname;
    }

    @Implementation
    protected static int get_ipv4_address(long instance, int transportIndex) {
        Status status = CruxHandles.get(instance, Status.class);
        Integer address = status != null ? status.ipv4Addresses.get(transportIndex) : null;
        return address != null ? address : 0;
    }

    @Implementation
    protected static void set_ipv4_address(long instance, int transportIndex, int ipv4Address) {
        Status status = CruxHandles.get(instance, Status.class);
        if (status != null) status.ipv4Addresses.put(transportIndex, ipv4Address);
    }

    @Implementation
    protected static int get_mac_address(long instance, int transportIndex) {
        Status status = CruxHandles.get(instance, Status.class);
        Integer address = status != null ? status.macAddresses.get(transportIndex) : null;
        return address != null ? address : 0;
    }

    @Implementation
    protected static void set_mac_address(long instance, int transportIndex, int macAddress) {
        Status status = CruxHandles.get(instance, Status.class);
        if (status != null) status.macAddresses.put(transportIndex, macAddress);
    }
}
