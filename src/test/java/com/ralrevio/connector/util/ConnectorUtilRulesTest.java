/*
 * Pins the arithmetic of the connector's small utilities with worked values. It covers rollover
 * handling in CodedTimeAccumulator, confirmation in PendingValue, the CRC-16 in BTLEDataStream,
 * the trimmed mean of ValueList, query building in UrlBuilder and feature key checks. Each test
 * uses its own fresh instance, except Features, whose methods are static.
 */
package com.ralrevio.connector.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralrevio.connector.data.BTLEDataStream;
import com.ralrevio.connector.util.net.UrlBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/**
 * Rules of the connector's small utilities that sensor jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectorUtilRulesTest {

    @Test
    public void codedTimeAddsRolloversIncludingMissedPeriods() {
        // 1/4 s ticks in one byte: rolls over every 64 s.
        CodedTimeAccumulator acc = new CodedTimeAccumulator(64000, 4, "test");
        // The first sample only sets the baseline, so nothing accumulates yet.
        acc.add(250, 0);
        assertEquals(0, acc.getAccumDeviceTimeMs());

        // 6 - 250 + 256 = 12 ticks, at 250 ms each 3000 ms.
        acc.add(6, 3000); // 250 -> 6 rolls over: 12 ticks
        assertEquals(3000, acc.getDeltaDeviceTimeMs());

        // 10 - 6 = 4 ticks is 1000 ms, but the second argument advanced by 65000 ms, more than one
        // 64000 ms period. One period is added, giving 64000 + 1000 = 65000, and the total becomes
        // 3000 + 65000.
        acc.add(10, 3000 + 65000); // 4 ticks, but 65 s passed: one whole period missed
        assertEquals(65000, acc.getDeltaDeviceTimeMs());
        assertEquals(68000, acc.getAccumDeviceTimeMs());
    }

    @Test
    public void pendingValueConfirmsWhatWasSentOrWhatTheDeviceTook() {
        PendingValue<Integer> value = new PendingValue<>();
        // Confirming with nothing pending leaves the value unconfirmed.
        value.confirm();
        assertFalse(value.isConfirmed());

        value.pending(200);
        assertFalse(value.isConfirmed());
        value.confirm();
        assertEquals(Integer.valueOf(200), value.getConfirmed());

        value.pending(250);
        // confirm(240) takes the device's value over the pending 250, and the bare confirm after
        // it keeps 240.
        value.confirm(240);
        value.confirm();
        assertEquals(Integer.valueOf(240), value.getConfirmed());
    }

    @Test
    public void crc16IsCcittFalse() {
        // 0x29B1 is the CRC-16/CCITT-FALSE check value for "123456789"; empty input returns the
        // initial value 0xFFFF untouched.
        assertEquals(0x29B1, BTLEDataStream.computeCRC16("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0xFFFF, BTLEDataStream.computeCRC16(new byte[0]));
    }

    @Test
    public void meanTailDropsOutliersAndNeedsEnoughValues() {
        ValueList list = new ValueList();
        for (double v : new double[]{1, 2, 3, 4}) {
            list.add(v);
        }
        // Four values are fewer than the five the tail needs, so the result is null.
        assertNull(list.getMeanTail(5, 1, 1));
        // With five values, one highest and one lowest are dropped, leaving (2 + 3 + 4) / 3 = 3.
        list.add(100);
        // last five: 1 2 3 4 100, without 100 and 1
        assertEquals(3.0, list.getMeanTail(5, 1, 1), 1e-9);
    }

    @Test
    public void urlBuilderEncodesAndJoinsQueries() {
        UrlBuilder b = new UrlBuilder().setUrl("https://example.com/a?x=1");
        // The builder joins onto the query already in the URL with &, and encodes a space as + and
        // & as %26.
        b.addQuery("q", "a b&c");
        b.addQuery("redirect_uri", "");
        assertEquals("?q=a+b%26c&redirect_uri=", b.buildQuery());
        assertEquals("https://example.com/a?x=1&q=a+b%26c&redirect_uri=", b.buildUrl());
    }

    @Test
    public void featureKeysNotIssuedUnlockNothing() {
        // Enabling this key returns false and leaves feature ids 16 and 0 disabled.
        assertFalse(Features.enable("00000000-0000-0000-0000-000000000000"));
        assertFalse(Features.isEnabled(16));
        assertFalse(Features.isEnabled(0));
    }
}
