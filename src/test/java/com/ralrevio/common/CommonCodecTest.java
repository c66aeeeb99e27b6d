/*
 * Checks the byte codecs used for ids and protocol fields. Encoder writes little-endian integers
 * of several widths, and Decoder reads them back in the same order. Ids start with a format byte
 * and end with a null-terminated string. A decoder refuses an unknown format, and a read past the
 * end throws without consuming anything.
 */
package com.ralrevio.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.route.CruxRouteId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The byte codecs: little endian, the format byte, null-terminated strings, and reads past the
 * end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonCodecTest {

    @Test
    public void idsRoundTripInLittleEndianBytes() {
        // format 0, provider type 0x0102 as uint16 (low byte first), then "ab" and its 0.
        byte[] routeBytes = new CruxRouteId(0x0102, "ab").encode();
        assertArrayEquals(new byte[]{0, 0x02, 0x01, 'a', 'b', 0}, routeBytes);

        CruxPlanId planId = new CruxPlanId(3, "plan-7");
        // The plan id survives an encode and decode round trip, compared by equals.
        assertEquals(planId, CruxPlanId.decode(new Decoder(planId.encode())));

        Encoder enc = new Encoder();
        // 0xFFFFFFFE does not fit a signed int, so uint32 must come back as a long.
        enc.uint32(0xFFFFFFFEL);
        enc.sint16(-2);
        enc.uint24(0x123456);
        Decoder dec = new Decoder(enc.toByteArray());
        assertEquals(0xFFFFFFFEL, dec.uint32());
        assertEquals(-2, dec.sint16());
        assertEquals(0x123456, dec.uint24());
        // 4 + 2 + 3 bytes were written and read, so the decoder ends with nothing left.
        assertEquals(0, dec.remaining());
    }

    @Test
    public void badInputIsRefused() {
        // An unknown format byte: the plan id decoder reports no id.
        assertNull(CruxPlanId.decode(new Decoder(new byte[]{5, 3, 'x', 0})));

        Decoder dec = new Decoder(new byte[]{1});
        try {
            // uint16 needs two bytes and only one is there.
            dec.uint16();
            fail("read past the end");
        } catch (IndexOutOfBoundsException expected) {
            // The failed read consumed nothing: the one byte is still unread.
            assertEquals(1, dec.remaining());
        }
    }
}
