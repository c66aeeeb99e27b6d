/*
 * Keeps a simulated sensor's firmware version in a static map keyed by its name, so every instance
 * made for the same name shares it; a name that was never updated reads FACTORY_VERSION. An update
 * goes startImage, then writeImage once per chunk, then endImage. endImage compares what arrived
 * with the given length and CRC-16 and stores the new version only on a match. reportVersion
 * pushes the current version into the given helper as a FirmwareRevisionPacket.
 */
package com.ralrevio.connector.conn.devices.sim;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.data.BTLEDataStream;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simulates the firmware of a simulated sensor: the version it runs, which it reports as its
 * firmware revision (Device Information 0x2A26), and its bootloader. The bootloader takes a new
 * image in chunks and, at the end, checks the bytes it received against the length and CRC-16
 * the app sends; if they match, the sensor runs the release it was sent from then on. A sensor
 * keeps its version by name, across reconnections. Used on the main thread.
 */
class SIMFirmware {

    private static final String TAG = "SIMFirmware";

    /**
     * The version a simulated sensor runs until it is updated.
     */
    static final String FACTORY_VERSION = "1.0.0";

    private static final Map<String, String> sVersions = new ConcurrentHashMap<>();

    private final String mName;

    private final CharacteristicHelper mRevisionHelper;

    /**
     * The image received so far and the release it is; null when the bootloader takes none.
     */
    private ByteArrayOutputStream mImage;

    private String mImageVersion;

    /**
     * @param revisionHelper the helper the firmware revision goes to
     */
    SIMFirmware(String name, CharacteristicHelper revisionHelper) {
        mName = name;
        mRevisionHelper = revisionHelper;
    }

    String getVersion() {
        final String version = sVersions.get(mName);
        return version != null ? version : FACTORY_VERSION;
    }

    /**
     * Reports the version the sensor runs, as it does once connected or restarted.
     */
    void reportVersion() {
        final FirmwareRevisionPacket packet = new FirmwareRevisionPacket(getVersion());
        Log.v(TAG, "SIMULATING", mName, packet);
        mRevisionHelper.processPacket(packet);
    }

    /**
     * The bootloader starts taking the image of a release.
     */
    void startImage(String version) {
        mImage = new ByteArrayOutputStream();
        mImageVersion = version;
    }

    /**
     * @return the image bytes received so far
     */
    int writeImage(byte[] chunk) {
        // Must follow startImage, because a fresh object and endImage both leave mImage null.
        // Chunks are appended in call order.
        mImage.write(chunk, 0, chunk.length);
        return mImage.size();
    }

    /**
     * The end of the image, with the app's length and CRC-16 of it.
     *
     * @return true if the bytes received match them: the sensor then runs the new release
     */
    boolean endImage(int length, int crc16) {
        final byte[] image = mImage.toByteArray();
        // Cleared before the check, so both a passed and a failed image need a new startImage
        // before more chunks can be written.
        mImage = null;
        // Both must match: 300 bytes received against a stated 300, with equal CRC-16 values,
        // stores the new version. A wrong length or CRC leaves the old version in place.
        final boolean ok = image.length == length && BTLEDataStream.computeCRC16(image) == crc16;
        Log.i(TAG, "endImage", mName, mImageVersion, image.length + " bytes", ok ? "OK" : "FAILED");
        if (ok) {
            sVersions.put(mName, mImageVersion);
        }
        return ok;
    }
}
