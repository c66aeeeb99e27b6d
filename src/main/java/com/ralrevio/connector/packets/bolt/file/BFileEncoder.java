/*
 * Reads a byte range of a file on its own worker thread in chunks of at most 4096 bytes,
 * optionally gzips each chunk, splits each chunk into packets with BlobUtils and passes every
 * packet to the subclass through onPacket on that worker thread. The constructor opens the file
 * and seeks to the offset, start launches the worker once, and stop sets a cancel flag and
 * interrupts it. The remaining-byte count and the started flag live in ML and are only touched
 * while holding its lock, so progress queries from other threads see consistent values. When the
 * worker ends it closes the file and posts a result code to the main handler, where the subclass
 * onComplete runs: 0 when the range is used up or data runs out, 1 after cancellation, 2 after an
 * IOException.
 */
package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.GZipHelper;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Chunks and encodes files into a stream of packets.
 */
public abstract class BFileEncoder {

    // =========================================================================
    // ML
    // =========================================================================

    private static class MustLock {
        /**
         * Bytes of the requested range not yet read; starts at bytesToEncode and drops by each
         * read count.
         */
        long bytesRemaining;
        /**
         * Set once the worker is launched, so later start calls only log.
         */
        boolean started;
    }

    /**
     * Lock object; every read and write of its fields happens inside synchronized (ML).
     */
    private final MustLock ML = new MustLock();

    // =========================================================================
    // Fields
    // =========================================================================

    private final String TAG;

    private final int mRequestId;

    private final File mFile;

    /**
     * Fixed denominator for progress; bytesRemaining is subtracted from it to get bytes done.
     */
    private final long mTotalBytesToEncode;

    private final int mMaxPacketSize;

    private final boolean mZip;

    /**
     * Opened and positioned in the constructor and closed by MyThread.onComplete when the worker
     * finishes.
     */
    private final RandomAccessFile mRaf;

    /**
     * Uptime at construction, so the average rate also counts any time before start is called.
     */
    private final long mStartTimeMs;

    // =========================================================================
    // Abstracts
    // =========================================================================

    protected abstract void onPacket(byte[] packet, int idx, int packetNum);

    /**
     * Runs on the main handler thread with the worker's result code.
     */
    protected abstract void onComplete(int result);

    // =========================================================================
    // Constructor
    // =========================================================================

    public BFileEncoder(String tag, int requestId, File file, long offsetBytes, long bytesToEncode, int maxPacketSize,
    		boolean zip) throws IOException {
        mRequestId = requestId;
        mFile = file;
        ML.bytesRemaining = bytesToEncode;
        mTotalBytesToEncode = bytesToEncode;
        mMaxPacketSize = maxPacketSize;
        mZip = zip;

        // If the file cannot be opened or seeked, the constructor throws and no worker thread is
        // created.
        mRaf = new RandomAccessFile(file, "r");
        mRaf.seek(offsetBytes);
        mStartTimeMs = TimePeriod.upTimeMs();

        TAG = tag;
        // Created here but only started by start.
        mThread = new MyThread(tag + "-" + requestId);
    }

    // =========================================================================
    // Public Read-Only Methods
    // =========================================================================

    public int getRequestId() {
        return mRequestId;
    }

    // =========================================================================
    // Public Methods
    // =========================================================================

    public void start() {
        synchronized (ML) {
            if (ML.started) {
                Log.d(TAG, "start already started");
            } else {
                Log.d(TAG, "start");
                mThread.start();
                ML.started = true;
            }
        }
    }

    public void stop() {
        Log.d(TAG, "stop");
        // The worker checks this flag before each chunk and before each packet; the interrupt does
        // not end the loop by itself.
        mThread.mCancelled.set(true);
        mThread.interrupt();
    }

    @Override
    public String toString() {
        return "BFileEncoder [" + mRequestId + " " + mFile + "]";
    }

    // =========================================================================
    // Protected Methods
    // =========================================================================

    protected boolean isThreadCancelled() {
        return mThread.mCancelled.get();
    }

    protected int getProgressPercent() {
        if (mTotalBytesToEncode == 0) {
            return 0;
        } else {
            // Multiplication happens in long before the cast; for example 2500 of 10000 bytes done
            // gives 250000 / 10000 = 25.
            return (int) (getProgressBytes() * 100 / mTotalBytesToEncode);
        }
    }

    protected long getProgressBytes() {
        synchronized (ML) {
            return mTotalBytesToEncode - ML.bytesRemaining;
        }
    }

    protected int getAvgBps() {
        double elapsedMS = TimePeriod.upTimeElapsedMs(mStartTimeMs);
        // Bytes per second from uptime; for example 8192 bytes after 2000 ms gives 8192 / 2.0 =
        // 4096.
        return (int) (getProgressBytes() / (elapsedMS / 1000));
    }

    protected int getEstTimeRemainSec() {
        // getAvgBps re-enters this same lock through getProgressBytes, which Java monitors allow.
        synchronized (ML) {
            int avgBps = getAvgBps();
            if (avgBps == 0) {
                return 0;
            }
            // For example 20480 bytes left at 4096 bytes per second gives 5 seconds.
            return (int) (ML.bytesRemaining / avgBps);
        }
    }

	// =========================================================================
    // Thread
    // =========================================================================

    private class MyThread extends Thread {

        /**
         * Shared between the thread calling stop and the worker; atomic so the worker sees the
         * change without locking.
         */
        final AtomicBoolean mCancelled = new AtomicBoolean(false);

        MyThread(String threadName) {
            super(threadName);
        }

		@Override
		public void run() {

			Log.v(TAG, "run sending", mFile, "using maxPacketSize", mMaxPacketSize);

            int packetNum = 0;

            // One chunk per pass; the loop ends on cancellation or by returning from inside.
            while (!mCancelled.get()) {

                byte[] fileData;
                long bytesRemaining;
                int bytesRead;

                try {
                    synchronized (ML) {
                        // The cast cannot overflow because the value is at most 4096; zero
                        // remaining means the whole range was read.
                        int bytesToRead = (int) Math.min(4096L, ML.bytesRemaining);
                        if (bytesToRead <= 0) {
                            Log.v(TAG, "run no more data needed, COMPLETE");
                            onComplete(0);
                            return;
                        }
                        fileData = new byte[bytesToRead];
                        // The read and the decrement share one lock so progress queries never see
                        // a read without its count.
                        bytesRead = mRaf.read(fileData);
                        ML.bytesRemaining -= bytesRead;
                        // Copied while locked so the log below can use it without holding ML.
                        bytesRemaining = ML.bytesRemaining;
                    }

                    // End of file before the range is used up is still reported with code 0.
                    if (bytesRead <= 0) {
                        Log.e(TAG, "run more data expected, but not available, send COMPLETE");
                        onComplete(0);
                        return;
                    } else if (bytesRead != 4096) {
                        // Trims the buffer to the bytes actually read so no unused trailing bytes
                        // get encoded.
                        fileData = Arrays.copyOf(fileData, bytesRead);
                    }

                    int uncompressedSize = fileData.length;
                    if (mZip) {
                    	fileData = GZipHelper.compress(fileData, fileData);
                    }
                    int compressedSize = fileData.length;
                    // Output size as a percent of input, only for the log; bytesRead is positive
                    // here, so no division by zero. For example 4096 bytes compressing to 1024
                    // gives 25.
                    int pctage = compressedSize * 100 / uncompressedSize;

                    // Each chunk becomes its own blob tagged with mRequestId and split by
                    // mMaxPacketSize.
                    Array<byte[]> packets = BlobUtils.encodeBlobToPackets(fileData, mRequestId, 0, 10,
                            11, mMaxPacketSize);

					int packetCount = packets.size();

                    Log.v(TAG, "run", uncompressedSize + ">" + compressedSize, packetCount + " packets", pctage + "%",
                            ToString.getSizeString(bytesRemaining, "?") + " remain");

                    // i restarts at 0 for each chunk while packetNum keeps counting across the
                    // whole transfer; the cancel check can stop partway through a chunk.
                    for (int i = 0; i < packetCount && !mCancelled.get(); i++, packetNum++) {
                        byte[] packet = packets.get(i);
                        onPacket(packet, i, packetNum);
                    }

                } catch (IOException e) {
                    Log.e(TAG, "run IOException", e);
                    e.printStackTrace();
                    // Code 2 marks a read or compression failure and ends the worker.
                    onComplete(2);
                    return;
                }
            }

            // Reached only after the cancel flag stops the loop.
            onComplete(1);
        }

        /**
         * Closes the file on the worker thread, then hands the result to the main handler so the
         * subclass callback runs there.
         */
        void onComplete(final int result) {
            try {
                mRaf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v(TAG, ">> Handler post in onComplete", BoltFile.BoltFileStopFileTransferResult.toString(result));
            Handler.main(TAG).post(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "<< Handler run in onComplete", BoltFile.BoltFileStopFileTransferResult.toString(result));
                    BFileEncoder.this.onComplete(result);
                }
            });
        }
    }

    /**
     * Assigned in the constructor; stop and isThreadCancelled use its cancel flag.
     */
    private final MyThread mThread;

}
