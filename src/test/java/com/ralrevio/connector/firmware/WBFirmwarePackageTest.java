/*
 * Builds a firmware package in a temporary zip with one Intel HEX entry per slot. It checks that
 * WBFirmwarePackage reads the image of the slot asked for, at its base address, and rejects a
 * record with a wrong checksum. It also walks WBFirmware's packet encoder through one whole
 * transfer: start block, data, end block with a CRC, and end of image. Each packet is written into
 * a shared buffer and copied out by sent.
 */
package com.ralrevio.connector.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ralrevio.connector.data.BTLEDataStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Reading a two-slot firmware package and streaming an image to the bootloader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WBFirmwarePackageTest {

    /**
     * A new folder for each test. The fixed file name means pkg can be called only once per test,
     * because TemporaryFolder.newFile fails on an existing file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Extended linear address 0x0800, then 4 bytes at 0x0000 and 2 bytes at 0x0006 (gap at 4..5).
    private static final String HEX_A = ":020000040800F2\n:0400000001020304F2\n:020006000506ED\n:00000001FF\n";

    /**
     * Writes a zip holding the single entry name with hex as its ASCII text.
     */
    private File pkg(String name, String hex) throws Exception {
        File f = tmp.newFile("p.wffirmware");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(hex.getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
        return f;
    }

    @Test
    public void readsTheSlotsImageAtItsBaseAddress() throws Exception {
        File f = pkg("A.hex", HEX_A);
        // true asks for slot A, which is the A.hex entry; false asks for slot B, which this zip
        // lacks.
        WBFirmwarePackage p = WBFirmwarePackage.fromFile(f, true);
        assertNotNull(p);
        assertNull(p.getFirmwareEncrypted());
        WBFirmware fw = p.getFirmwarePlain();
        // The extended linear address 0x0800 is the top 16 bits of the base, giving 0x08000000.
        assertEquals(0x08000000L, fw.ulBaseAddress());
        assertEquals(0, fw.getEncryptedByte());
        // slot B is missing from this package
        assertNull(WBFirmwarePackage.fromFile(f, false));
    }

    @Test
    public void badChecksumRejectsThePackage() throws Exception {
        // The first record's checksum is changed, and the whole package is refused.
        File f = pkg("A.hex", HEX_A.replace("F2\n:0200", "F3\n:0200"));
        assertNull(WBFirmwarePackage.fromFile(f, true));
    }

    @Test
    public void streamsBlocksThenTheImageEnd() throws Exception {
        WBFirmware fw = WBFirmwarePackage.fromFile(pkg("A.hex", HEX_A), true).getFirmwarePlain();
        // The image is 8 bytes from 0x0000 to 0x0007, with the gap at 4..5 filled with 0xFF.
        byte[] image = {1, 2, 3, 4, (byte) 0xFF, (byte) 0xFF, 5, 6};

        ByteBuffer b = ByteBuffer.allocate(20);
        // Type 4, then the base address 0x08000000 as four little-endian bytes, then the length 8
        // as two bytes.
        assertEquals(4, fw.encodeDataPacket(b)); // start block: address, length
        assertArrayEquals(new byte[]{4, 0, 0, 0, 8, 8, 0}, sent(b));

        assertEquals(5, fw.encodeDataPacket(b)); // the whole block fits one data packet
        assertEquals(100, fw.blockPercent());
        byte[] data = sent(b);
        // The 8 image bytes plus a one-byte header make 9.
        assertEquals(9, data.length);

        assertEquals(6, fw.encodeDataPacket(b)); // end block with its CRC
        int crc = BTLEDataStream.computeCRC16(image);
        // The CRC16 of the whole image, low byte first.
        assertArrayEquals(new byte[]{6, (byte) crc, (byte) (crc >> 8)}, sent(b));

        assertEquals(7, fw.encodeDataPacket(b)); // end image: length and CRC
        // Type 7, then the image length 8 as four bytes, then the same CRC.
        assertArrayEquals(new byte[]{7, 8, 0, 0, 0, (byte) crc, (byte) (crc >> 8)}, sent(b));
        assertFalse(fw.hasDataToSend());

        // Rewinding the code pointer starts the transfer again from the start block.
        fw.resetCodePointer();
        assertEquals(4, fw.encodeDataPacket(b));
    }

    /**
     * Copies out what was written since the last clear, then clears the buffer so the next packet
     * starts at position 0.
     */
    private static byte[] sent(ByteBuffer b) {
        byte[] out = new byte[b.position()];
        b.flip();
        b.get(out);
        b.clear();
        return out;
    }
}
