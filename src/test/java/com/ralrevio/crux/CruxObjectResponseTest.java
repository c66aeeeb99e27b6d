/*
 * Exercises the putCruxResponse methods of CruxObject through a Probe subclass that needs no
 * native object. Values put under one request id and key accumulate. getCruxResponse hands the
 * collected response out and removes it. Each typed put passes through putCruxResponseValue, which
 * Probe overrides to record the last value.
 */
package com.ralrevio.crux;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ralrevio.common.util.PairNonNull;

import org.junit.Test;

/**
 * The values native code sends back through the putCruxResponse methods are collected per request
 * id, read back once with getCruxResponse.
 */
public class CruxObjectResponseTest {

    /**
     * Overrides only what CruxObject requires, and forwards putCruxResponseValue to super after
     * recording, so collection still happens.
     */
    private static class Probe extends CruxObject {
        Object lastValue;

        @Override
        protected void onDestroyCppObj(long cppObj) {
        }

        @Override
        protected String TAG() {
            return "Probe";
        }

        @Override
        protected int putCruxResponseValue(int requestId, String key, Object value) {
            lastValue = value;
            return super.putCruxResponseValue(requestId, key, value);
        }

        /**
         * Exposes the protected getCruxResponse to the tests.
         */
        CruxResponse take(int requestId) {
            return getCruxResponse(requestId);
        }
    }

    @Test
    public void responsesAreCollectedPerRequestAndTakenOnce() {
        Probe probe = new Probe();
        probe.putCruxResponseInteger(3, "smType", 2);
        probe.putCruxResponseString(3, "localPath", "/a");
        probe.putCruxResponseString(3, "localPath", "/b");
        // Request 4 is kept apart from request 3 and survives the taking of 3.
        probe.putCruxResponseLong(4, "get_streams", 11L);

        CruxObject.CruxResponse response = probe.take(3);
        assertNotNull(response);
        assertEquals(2, response.getInteger("smType", 0));
        // A missing key returns the caller's default.
        assertEquals(7, response.getInteger("missing", 7));
        // A key put twice reads as its last value and as an array of both
        assertEquals("/b", response.getString("localPath"));
        assertEquals(2, response.getArray("localPath").size());
        // Taking a response removes it, so a second take of 3 returns null.
        assertNull(probe.take(3));

        CruxObject.CruxResponseArray streams = probe.take(4).getArray("get_streams");
        // A key put once still reads as a one-element array.
        assertEquals(Long.valueOf(11L), streams.iterator().next());
    }

    @Test
    public void encodedBytesAndPairsComeBackAsTheyWereSent() {
        Probe probe = new Probe();
        probe.putCruxResponseInteger(0, "", 200);
        probe.putCruxResponseBytes(0, "", new byte[]{1, 2});
        // On one key, the integer 200 narrows to a single byte and the byte array's elements
        // follow in order, so asByteArray joins them as 200, 1, 2.
        assertArrayEquals(new byte[]{(byte) 200, 1, 2}, probe.take(0).getArray("").asByteArray());

        probe.putCruxResponseDouble2(1, "event", 4.0, 30.0);
        @SuppressWarnings("unchecked")
        PairNonNull<Double, Double> pair = (PairNonNull<Double, Double>) probe.lastValue;
        assertEquals(4, pair.first.intValue());
        assertEquals(30, pair.second.intValue());
    }
}
