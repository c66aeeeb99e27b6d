/*
 * Converts GPS altitudes to mean-sea-level altitudes by subtracting a geoid offset looked up in a
 * quarter-degree grid of signed 16-bit big-endian values. On first use, start copies the raw
 * resource to an app-private file, then opens that file for reading. Lookups seek into the file
 * and cache each value read, keyed by byte position. stop closes the file. Lookups need start
 * first, because an uncached cell with no open file throws IllegalStateException. rafHolder is the
 * lock that guards the open file across threads.
 */
package com.ralrevio.support.location;

import android.content.Context;
import android.util.SparseIntArray;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Converts a GPS altitude to a mean sea level altitude using a geoid offset lookup file, which is copied from the raw resources
 * to the filesystem on first use.
 * 
 */
class StdGpsAltitudeConverter {

    private static final String TAG = "StdGpsAltitudeConverter";

    /**
     * Maps a byte position in the file to the raw stored value. Entries survive stop, so cached
     * cells still resolve without an open file.
     */
    private final SparseIntArray mGeoidOffsetsCm = new SparseIntArray();

    private final RafHolder rafHolder = new RafHolder();

    /**
     * The lock and the file handle live together, so start, stop and reads all synchronize on one
     * object that never changes.
     */
    private static class RafHolder {
        RandomAccessFile accessFile;
    }

    /**
     * The offset is in metres, so 120 m with an offset of 3.0 m gives 117 m. An offset that could
     * not be read counts as 0 and leaves the altitude unchanged.
     */
    public double getAltitudeM_MeanSeaLevel(double latDeg, double lonDeg, double altitudeM) {
        return altitudeM - getGeoidOffset(latDeg, lonDeg);
    }

    public boolean isStarted() {
        synchronized (rafHolder) {
            return rafHolder.accessFile != null;
        }
    }

    /**
     * Returns true when the file is open, including when it was already open. Returns false when
     * the copy left no file or opening the file failed.
     */
    public boolean start(Context ctx) {
        File gpsRafFile = getGpsRafFile(ctx);

        if (!gpsRafFile.exists()) {
            Log.i(TAG, "start not initialized, initializing");
            copyGpsModelFromAssetsToFs(ctx);
            if (!gpsRafFile.exists()) {
                Log.e(TAG, "start file not found after init");
                return false;
            }
        }

        try {
            synchronized (rafHolder) {
                if (rafHolder.accessFile == null) {
                    Log.i(TAG, "start started OK");
                    rafHolder.accessFile = new RandomAccessFile(gpsRafFile, "r");
                } else {
                    Log.w(TAG, "start already started");
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "start FileNotFoundException", e);
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void stop() {
        synchronized (rafHolder) {
            if (rafHolder.accessFile != null) {
                try {
                    rafHolder.accessFile.close();
                    Log.i(TAG, "stop stopped OK");
                } catch (IOException e) {
                    Log.e(TAG, "stop IOException", e.getMessage());
                    e.printStackTrace();
                }
                // Cleared even when close throws, so a later start opens a fresh handle.
                rafHolder.accessFile = null;
            } else {
                Log.w(TAG, "stop already stopped");
            }
        }
    }

    /**
     * Latitude is clamped to [-90, 90] and longitude is wrapped into [0, 360) before indexing.
     */
    private double getGeoidOffset(double latDeg, double lonDeg) {
        if (latDeg > 90) {
            Log.es(TAG, "getGeoidOffset invalid latDeg", latDeg, "setting to 90");
            latDeg = 90;
        } else if (latDeg < -90) {
            Log.es(TAG, "getGeoidOffset invalid latDeg", latDeg, "setting to -90");
            latDeg = -90;
        }

        while (lonDeg >= 360) {
            lonDeg -= 360;
        }

        while (lonDeg < 0) {
            lonDeg += 360;
        }

        // Quarter-degree grid, 1440 values per row, 2 bytes per value
        int northStepsFromNorthPole = (int) Math.floor((90 - latDeg) * 4);
        int eastStepsFromGreenwich = (int) Math.floor((lonDeg >= 0 ? lonDeg : 360 + lonDeg) * 4);
        // Example: lat 45.1 and lon -10, which wraps to 350, give rows floor(44.9·4)=179 and
        // columns floor(350·4)=1400. That makes index 179·1440+1400=259160 and byte position
        // 518320.
        int index = northStepsFromNorthPole * 1440 + eastStepsFromGreenwich;
        int seek = index * 2;

        // Short.MAX_VALUE marks a cell that is not yet in the cache.
        short offset = (short) mGeoidOffsetsCm.get(seek, Short.MAX_VALUE);

        if (offset == Short.MAX_VALUE) {
            try {
                synchronized (rafHolder) {
                    if (rafHolder.accessFile == null) {
                        throw new IllegalStateException("You forgot to call start()");
                    }

                    rafHolder.accessFile.seek(seek);
                    byte[] bytes = new byte[2];
                    rafHolder.accessFile.read(bytes);
                    // Bytes are widened to 0..255 and combined high byte first, then cast to short
                    // to restore the sign. Bytes 1 and 44 give 300, which is 3.00 m after the
                    // division below.
                    int a = bytes[0] < 0 ? 256 + bytes[0] : bytes[0];
                    int b = bytes[1] < 0 ? 256 + bytes[1] : bytes[1];
                    offset = (short) ((a << 8) + b);
                    mGeoidOffsetsCm.put(seek, offset);
                    Log.i(TAG, "getGeoidOffset adding to cache", seek, offset);
                }
            } catch (IOException e) {
                // A read error leaves the sentinel in place. It becomes an offset of 0 below and
                // is not cached, so the next lookup for that cell reads the file again.
                Log.e(TAG, "getGeoidOffset IOException", e.getMessage());
            }
        }

        if (offset == Short.MAX_VALUE) {
            offset = 0;
        }

        return offset / 100.0;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Assets
    // ///////////////////////////////////////////////////////////////////////

    public static void copyGpsModelFromAssetsToFs(Context ctx) {
        long startCopyMs = TimePeriod.upTimeMs();

        Log.i(TAG, "copyGpsModelFromAssetsToFs");

        File gpsRafFile = getGpsRafFile(ctx);

        // An existing file is reused as it is, without checking its size.
        if (gpsRafFile.exists()) {
            Log.i(TAG, "copyGpsModelFromAssetsToFs already initialized");
            return;
        }

        InputStream in = null;
        OutputStream out = null;

        try {
            in = ctx.getResources().openRawResource(R.raw.gps_alt_lookup_ww15mgh);
            out = new BufferedOutputStream(new FileOutputStream(gpsRafFile));

            int byteCount = 0;
            int b = 0;

            // Copies one byte at a time; the buffered output stream keeps this from becoming one
            // file write per byte.
            while (true) {
                b = in.read();

                if (b == -1) {
                    break;
                }

                out.write(b);
                ++byteCount;
            }

            // A size mismatch is only logged; the file is kept and is later opened by start.
            if (byteCount != 2076480) {
                Log.e(TAG, "copyGpsModelFromAssetsToFs invalid byteCount=" + byteCount);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "copyGpsModelFromAssetsToFs unexpected FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "copyGpsModelFromAssetsToFs IOException (read/write)", e.getMessage());
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "copyGpsModelFromAssetsToFs IOException (close input)", e.getMessage());
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "copyGpsModelFromAssetsToFs IOException (close output)", e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        long elapsedCopyMs = TimePeriod.upTimeElapsedMs(startCopyMs);

        Log.i(TAG, "copyGpsModelFromAssetsToFs took", elapsedCopyMs, "ms");
    }

    private static File getGpsRafFile(Context ctx) {
        // getDir creates the private "gps" directory if it does not exist yet.
        File gpsDir = ctx.getDir("gps", Context.MODE_PRIVATE);
        return new File(gpsDir, "gps_alt_lookup_ww15mgh");
    }
}
